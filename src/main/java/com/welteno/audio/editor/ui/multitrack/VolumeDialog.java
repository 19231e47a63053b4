/*
 * Displays a full-width bottom dialog for adjusting a volume value with a slider and minus and
 * plus buttons, then reports the result to a listener. The constructor stores the starting value
 * without changing it. show() builds the dialog, applies the window settings around dialog.show(),
 * and attaches the handlers. Each handler writes the current slider value into the volume field
 * and refreshes the label, and Apply sends that field as it stands.
 */
package com.welteno.audio.editor.ui.multitrack;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welteno.audio.editor.databinding.DialogMultitrackVolumeBinding;

import java.util.Locale;

public class VolumeDialog {

    public interface OnVolumeSelectedListener {
        void onVolumeSelected(float volume);
    }

    private final Context context;
    private final OnVolumeSelectedListener listener;
    private Dialog dialog;
    private DialogMultitrackVolumeBinding binding;
    private final float initialVolume;
    private float volume;

    /**
     * The starting volume is not clamped; it goes to the slider exactly as given.
     */
    public VolumeDialog(Context context, float initialVolume, OnVolumeSelectedListener listener) {
        this.context = context;
        this.initialVolume = initialVolume;
        this.listener = listener;
        this.volume = initialVolume;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DialogMultitrackVolumeBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot());
        configureWindow();
        setupControls();
        dialog.show();
        configureWindow();
    }

    private void setupControls() {
        // No range or step is applied in this dialog. The label is filled right away so it shows
        // the starting value before any change.
        binding.volumeSlider.setVolume(volume);
        updateValueText();

        binding.volumeSlider.setOnVolumeChangeListener(this::onSliderChanged);
        binding.btnVolumeMinus.setOnClickListener(this::onMinusClicked);
        binding.btnVolumePlus.setOnClickListener(this::onPlusClicked);
        binding.btnClose.setOnClickListener(this::onCloseClicked);
        binding.btnApply.setOnClickListener(this::onApplyClicked);
    }

    private void configureWindow() {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void onSliderChanged(float value) {
        volume = value;
        updateValueText();
    }

    private void onMinusClicked(View view) {
        binding.volumeSlider.changeVolumeBy(-0.1f);
        // The value is taken back from the slider after the step, so the field follows whatever
        // value the slider holds instead of a locally computed volume minus 0.1.
        volume = binding.volumeSlider.getVolume();
        updateValueText();
    }

    private void onPlusClicked(View view) {
        binding.volumeSlider.changeVolumeBy(0.1f);
        volume = binding.volumeSlider.getVolume();
        updateValueText();
    }

    private void onCloseClicked(View view) {
        dialog.dismiss();
    }

    private void onApplyClicked(View view) {
        if (listener != null) {
            // The float passes through unrounded. The listener may be null, and the dialog is
            // dismissed in both cases.
            listener.onVolumeSelected(volume);
        }
        dialog.dismiss();
    }

    private void updateValueText() {
        // Plain one-decimal text with no unit, so 0.8 shows as 0.8. Locale.US guarantees a dot as
        // the decimal separator.
        binding.tvVolumeValue.setText(String.format(Locale.US, "%.1f", volume));
    }
}
