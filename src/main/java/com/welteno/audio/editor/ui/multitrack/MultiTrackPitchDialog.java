/*
 * Lets the user pick a pitch shift in whole semitones from -12 to 12 in a bottom-anchored dialog
 * with a slider and minus and plus buttons. The constructor clamps the starting value, and show()
 * builds the dialog, wires the controls and then displays it. Each change path stores the slider
 * value, rounded, in pitchSemitones and refreshes the label. Only Apply passes the value to the
 * listener; Close dismisses without reporting.
 */
package com.welteno.audio.editor.ui.multitrack;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welteno.audio.editor.databinding.DialogMultitrackPitchBinding;

import java.util.Locale;

class MultiTrackPitchDialog {

    interface PitchAppliedListener {
        void onPitchApplied(int semitones);
    }

    private final Context context;
    private final PitchAppliedListener pitchListener;

    private DialogMultitrackPitchBinding binding;
    private Dialog dialog;
    private int pitchSemitones;

    MultiTrackPitchDialog(Context context,
                          int initialPitchSemitones,
                          PitchAppliedListener pitchListener) {
        this.context = context;
        // Clamps to the slider's range, so 20 becomes 12 and -15 becomes -12.
        this.pitchSemitones = Math.max(
                -12,
                Math.min(12, initialPitchSemitones)
        );
        this.pitchListener = pitchListener;
    }

    void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DialogMultitrackPitchBinding.inflate(
                dialog.getLayoutInflater()
        );
        dialog.setContentView(binding.getRoot());

        configureWindow();
        setupControls();
        dialog.show();
        // Repeated after dialog.show() so the full-width bottom layout is also set on the window
        // as it is displayed.
        configureWindow();
    }

    private void setupControls() {
        // Step and range are set before the initial value is placed on the slider.
        binding.pitchSlider.setStep(1f);
        binding.pitchSlider.setVolumeRange(-12f, 12f);
        binding.pitchSlider.setVolume(pitchSemitones);

        updatePitchLabel();

        binding.pitchSlider.setOnVolumeChangeListener(this::onSliderChanged);
        binding.btnPitchMinus.setOnClickListener(this::onMinusClick);
        binding.btnPitchPlus.setOnClickListener(this::onPlusClick);
        binding.btnClose.setOnClickListener(this::onCloseClick);
        binding.btnApply.setOnClickListener(this::onApplyClick);
    }

    private void configureWindow() {
        Window window = dialog.getWindow();

        if (window == null) {
            return;
        }

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    private void onSliderChanged(float volumePercent) {
        // Rounds to a whole semitone: 3.6 becomes 4, and -2.5 becomes -2 because Math.round rounds
        // halves upward.
        pitchSemitones = Math.round(volumePercent);
        updatePitchLabel();
    }

    private void onMinusClick(View view) {
        binding.pitchSlider.changeVolumeBy(-1f);
        // Reads the value back from the slider rather than adding to pitchSemitones, so the stored
        // value always matches what the slider holds.
        pitchSemitones = Math.round(binding.pitchSlider.getVolume());
        updatePitchLabel();
    }

    private void onPlusClick(View view) {
        binding.pitchSlider.changeVolumeBy(1f);
        pitchSemitones = Math.round(binding.pitchSlider.getVolume());
        updatePitchLabel();
    }

    private void onCloseClick(View view) {
        dialog.dismiss();
    }

    private void onApplyClick(View view) {
        // A null listener is allowed; the dialog still closes.
        if (pitchListener != null) {
            pitchListener.onPitchApplied(pitchSemitones);
        }

        dialog.dismiss();
    }

    private void updatePitchLabel() {
        // No plus sign is added, so 5 shows as "5st" and -3 as "-3st".
        binding.tvPitchValue.setText(
                String.format(Locale.US, "%dst", pitchSemitones)
        );
    }
}
