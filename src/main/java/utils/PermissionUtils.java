/*
 * Checks runtime permissions through ContextCompat: hasPermissions needs every video-read
 * permission that requiredPermissions picks for the running Android version, and
 * hasRecordPermission checks the microphone alone.
 */
package utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Runtime permissions outside the audio-read gate: reading videos (video extractor) and recording
 * (recorder).
 */
public final class PermissionUtils {

    private PermissionUtils() {}

    /** READ_MEDIA_VIDEO from Android 13, READ_EXTERNAL_STORAGE before. */
    public static String[] requiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * Returns false at the first permission that is not granted, so true means the whole list is
     * granted.
     */
    public static boolean hasPermissions(Context context) {
        for (String permission : requiredPermissions()) {
            if (!isGranted(context, permission)) return false;
        }
        return true;
    }

    public static boolean hasRecordPermission(Context context) {
        return isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as not granted.
     */
    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
