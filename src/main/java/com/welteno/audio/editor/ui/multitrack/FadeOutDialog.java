/*
 * Presents a full-width dialog at the bottom of the screen for choosing a fade-out length in
 * seconds, and returns the choice to a listener in milliseconds. The constructor clamps the limit
 * to at most 10 seconds and clamps the current value into that limit. show() then creates the
 * dialog, sets the window before and after showing it, and attaches the handlers. The slider and
 * the minus and plus buttons all update the seconds field and the label together, so Apply always
 * sends the value the label shows.
 */
package com.welteno.audio.editor.ui.multitrack;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welteno.audio.editor.databinding.DialogMultitrackFadeOutBinding;

import java.util.Locale;

public class FadeOutDialog {

    public interface OnFadeOutSelectedListener {
        void onFadeOutSelected(long fadeOutMs);
    }

    private final Context context;
    private final OnFadeOutSelectedListener listener;
    private final float maxSeconds;
    private Dialog dialog;
    private DialogMultitrackFadeOutBinding binding;
    private float seconds;

    public FadeOutDialog(Context context, long currentFadeOutMs, long maxFadeDurationMs, OnFadeOutSelectedListener listener) {
        this.context = context;
        // Converts the limit to seconds and bounds it to 0 through 10; 7500 ms becomes 7.5 and
        // 60000 ms becomes 10.
        this.maxSeconds = Math.max(0f, Math.min(10f, maxFadeDurationMs / 1000f));
        // Out-of-range starting values are pulled inside, so a 12000 ms fade with a 7.5 s limit
        // starts at 7.5.
        this.seconds = Math.max(0f, Math.min(maxSeconds, currentFadeOutMs / 1000f));
        this.listener = listener;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DialogMultitrackFadeOutBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot());
        configureWindow();
        setupControls();
        dialog.show();
        configureWindow();
    }

    private void setupControls() {
        binding.fadeOutSlider.setVolumeRange(0f, maxSeconds);
        binding.fadeOutSlider.setStep(0.1f);
        binding.fadeOutSlider.setVolume(seconds);
        updateValueText();

        binding.fadeOutSlider.setOnVolumeChangeListener(this::onSliderChanged);
        binding.btnFadeOutMinus.setOnClickListener(this::onMinusClicked);
        binding.btnFadeOutPlus.setOnClickListener(this::onPlusClicked);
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
        // The value is read back from the slider after the step rather than subtracted here, so
        // seconds matches whatever value the slider settled on.
        binding.fadeOutSlider.changeVolumeBy(-0.1f);
        seconds = binding.fadeOutSlider.getVolume();
        updateValueText();
    }

    private void onPlusClicked(View view) {
        binding.fadeOutSlider.changeVolumeBy(0.1f);
        seconds = binding.fadeOutSlider.getVolume();
        updateValueText();
    }

    private void onCloseClicked(View view) {
        dialog.dismiss();
    }

    private void onApplyClicked(View view) {
        if (listener != null) {
            // Converts seconds to whole milliseconds, for example 2.5 s to 2500. The listener is
            // optional, and the dialog closes either way.
            listener.onFadeOutSelected(Math.round(seconds * 1000f));
        }
        dialog.dismiss();
    }

    private void updateValueText() {
        binding.tvFadeOutValue.setText(String.format(Locale.US, "%.1fs", seconds));
    }
}
