package app.files;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * content:// Uris for the app's own files, so share / open-with targets can read them. The manifest
 * declares the FileProvider under "<package>.fileprovider".
 */
public final class FileUriHelper {

    private FileUriHelper() {}

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /** Throws IllegalArgumentException when the file lies outside the provider's paths; callers catch it. */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, getAuthority(context), file);
    }
}
