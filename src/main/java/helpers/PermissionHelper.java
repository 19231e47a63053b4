package helpers;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import app.files.StoragePermissions;

/**
 * Gate before an export: true when the app may read the device's audio. Otherwise the system prompt
 * is shown and false returned; the user presses export again once access is granted.
 */
public final class PermissionHelper {

    private static final int REQUEST_STORAGE_PERMISSION = 3001;

    private PermissionHelper() {}

    public static boolean checkStoragePermission(Activity activity) {
        if (StoragePermissions.hasAccess(activity)) return true;
        ActivityCompat.requestPermissions(activity, StoragePermissions.getPermissions(), REQUEST_STORAGE_PERMISSION);
        return false;
    }
}
