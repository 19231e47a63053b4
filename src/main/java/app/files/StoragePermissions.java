/*
 * Picks the audio-read permission for the running Android version and checks whether every
 * permission in that set is granted.
 */
package app.files;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * The runtime permission that lets the app read the device's audio files: READ_MEDIA_AUDIO from
 * Android 13, READ_EXTERNAL_STORAGE before.
 */
public final class StoragePermissions {

    private StoragePermissions() {}

    public static String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * Returns false at the first permission not granted and true only when all pass, so with the
     * one-element arrays here it reports that single permission.
     */
    public static boolean hasAccess(Context context) {
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
