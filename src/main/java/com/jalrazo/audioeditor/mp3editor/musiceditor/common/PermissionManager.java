package com.jalrazo.audioeditor.mp3editor.musiceditor.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage access for the tools: the audio and video lists read MediaStore, the tag editor reads
 * picked pictures, and before Android 11 the saves go to the public Music folder.
 */
public class PermissionManager {

    private static final int REQUEST_CODE_STORAGE = 10001;

    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private static boolean isStoragePermissionGranted(Activity activity) {
        for (String permission : storagePermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Access granted in the system settings since the last refusal lifts the "don't ask again"
     * state.
     */
    public static void refresh(Activity activity) {
        if (isStoragePermissionGranted(activity)) {
            PreferenceManager.getInstance().setDoNotAskStoragePermissionAgain(false);
        }
    }

    /**
     * True when access is granted. Otherwise it asks for it, or, once the user has refused for
     * good, opens the app's system settings page, and returns false.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if (isStoragePermissionGranted(activity)) {
            return true;
        }

        if (PreferenceManager.getInstance().doNotAskStoragePermissionAgain()) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                CommonException.crash(e);
            }
            return false;
        }

        ActivityCompat.requestPermissions(activity, storagePermissions(), REQUEST_CODE_STORAGE);
        return false;
    }

    /**
     * A refusal the system will no longer ask about (no rationale to show) is remembered, so the
     * next check goes to the settings page instead of a request that would fail silently.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_STORAGE) {
            return;
        }

        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                PreferenceManager.getInstance().setDoNotAskStoragePermissionAgain(true);
                return;
            }
        }
    }
}
