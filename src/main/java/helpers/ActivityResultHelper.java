package helpers;

import android.app.Activity;
import android.content.Intent;

import com.welteno.audio.editor.ui.saveresult.SaveResultActivity;

import dialog.ConversionDialog;

/**
 * The three steps every feature screen shares around an export: ask for the output name, open the
 * result screen for the saved file, and tell from the result screen's answer whether the feature
 * screen should close (the result screen asks for that when it hands the file to another editor).
 */
public final class ActivityResultHelper {

    /** Same request code AudioEditorActivity uses for its own result screen. */
    public static final int REQUEST_SAVE_RESULT = 1002;

    private ActivityResultHelper() {}

    public static void showSaveDialog(Activity activity, String defaultName,
                                      ConversionDialog.OnNameListener onConfirmed) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        new ConversionDialog(activity, defaultName, onConfirmed).show();
    }

    public static void openResult(Activity activity, String outputPath) {
        Intent intent = new Intent(activity, SaveResultActivity.class);
        intent.putExtra(SaveResultActivity.EXTRA_FILE_PATH, outputPath);
        intent.putExtra(SaveResultActivity.EXTRA_SOURCE_ACTIVITY, activity.getClass().getName());
        activity.startActivityForResult(intent, REQUEST_SAVE_RESULT);
    }

    public static boolean shouldFinish(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_SAVE_RESULT
                && resultCode == Activity.RESULT_OK
                && data != null
                && data.getBooleanExtra(SaveResultActivity.EXTRA_CLOSE_SOURCE_ACTIVITY, false);
    }
}
