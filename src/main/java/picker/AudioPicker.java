package picker;

import android.content.Context;
import android.content.Intent;

import com.welteno.audio.editor.ui.audiopicker.AudioPickerActivity;

/**
 * Opens the app's own audio picker for one file and has it return the choice (extra "audio_uri")
 * instead of starting an editor.
 */
public final class AudioPicker {

    private AudioPicker() {}

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AudioPickerActivity.class);
        intent.putExtra(AudioPickerActivity.EXTRA_MODE, AudioPickerActivity.MODE_SINGLE);
        intent.putExtra(AudioPickerActivity.EXTRA_TARGET, AudioPickerActivity.TARGET_RETURN_SELECTION);
        return intent;
    }
}
