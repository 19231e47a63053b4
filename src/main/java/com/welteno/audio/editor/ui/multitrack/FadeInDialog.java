/*
 * Shows a bottom-anchored, full-width dialog where the user picks a fade-in length in seconds,
 * using a slider or minus and plus buttons, and reports the choice in milliseconds. The
 * constructor clamps the starting value and the limit. show() builds the dialog and wires the
 * controls, and every handler keeps the seconds field and the value label in step with the slider.
 * Apply passes the rounded millisecond value to the listener and dismisses the dialog; close
 * dismisses it without any callback.
 */
package com.welteno.audio.editor.ui.multitrack;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welteno.audio.editor.databinding.DialogMultitrackFadeInBinding;

import java.util.Locale;

public class FadeInDialog {

    public interface OnFadeInSelectedListener {
        void onFadeInSelected(long fadeInMs);
    }

    private final Context context;
    private final OnFadeInSelectedListener listener;
    private final float maxSeconds;
    private Dialog dialog;
    private DialogMultitrackFadeInBinding binding;
    private float seconds;

    public FadeInDialog(Context context, long currentFadeInMs, long maxFadeDurationMs, OnFadeInSelectedListener listener) {
        this.context = context;
        // Caps the range at 10 seconds and floors it at 0. For example, 25000 ms gives 10.0, 4000
        // ms gives 4.0, and a negative limit gives 0, which leaves the slider a 0 to 0 range.
        this.maxSeconds = Math.max(0f, Math.min(10f, maxFadeDurationMs / 1000f));
        // A current value of 3450 ms becomes 3.45 s, clamped into 0 to maxSeconds so that the
        // slider starts inside its range.
        this.seconds = Math.max(0f, Math.min(maxSeconds, currentFadeInMs / 1000f));
        this.listener = listener;
    }

    public void show() {
        dialog = new Dialog(context);
        // This must come before setContentView, because Android only accepts window features
        // before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DialogMultitrackFadeInBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot());
        configureWindow();
        setupControls();
        dialog.show();
        // Called a second time once the dialog is showing, so the transparent background, bottom
        // gravity and full width are applied to the displayed window.
        configureWindow();
    }

    private void setupControls() {
        binding.fadeInSlider.setVolumeRange(0f, maxSeconds);
        binding.fadeInSlider.setStep(0.1f);
        binding.fadeInSlider.setVolume(seconds);
        updateValueText();

        binding.fadeInSlider.setOnVolumeChangeListener(this::onSliderChanged);
        binding.btnFadeInMinus.setOnClickListener(this::onMinusClicked);
        binding.btnFadeInPlus.setOnClickListener(this::onPlusClicked);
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
        seconds = value;
        updateValueText();
    }

    private void onMinusClicked(View view) {
        binding.fadeInSlider.changeVolumeBy(-0.1f);
        seconds = binding.fadeInSlider.getVolume();
        updateValueText();
    }

    private void onPlusClicked(View view) {
        binding.fadeInSlider.changeVolumeBy(0.1f);
        seconds = binding.fadeInSlider.getVolume();
        updateValueText();
    }

    private void onCloseClicked(View view) {
        dialog.dismiss();
    }

    private void onApplyClicked(View view) {
        if (listener != null) {
            listener.onFadeInSelected(Math.round(seconds * 1000f));
        }
        dialog.dismiss();
    }

    private void updateValueText() {
        binding.tvFadeInValue.setText(String.format(Locale.US, "%.1fs", seconds));
    }
}
