/*
 * Shows a bottom-anchored dialog for picking a speed factor between 0.1 and 5, using a slider and
 * step buttons, and hands the chosen value to a listener. The constructor clamps the starting
 * speed. show() creates the dialog, applies the window settings and wires the controls, and each
 * control handler updates the speed field and the label together. Apply reports the speed as an
 * unrounded float, while close discards it.
 */
package com.welteno.audio.editor.ui.multitrack;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welteno.audio.editor.databinding.DialogMultitrackSpeedBinding;

import java.util.Locale;

class SpeedDialogController {

    interface OnSpeedSelectedListener {
        void onSpeedSelected(float speed);
    }

    private final Context context;
    private final OnSpeedSelectedListener listener;
    private Dialog dialog;
    private DialogMultitrackSpeedBinding binding;
    private float speed;

    SpeedDialogController(Context context, float initialSpeed, OnSpeedSelectedListener listener) {
        this.context = context;
        // Clamps into 0.1 to 5, the same range given to the slider, so 8 becomes 5 and 0 becomes
        // 0.1.
        this.speed = Math.max(0.1f, Math.min(5f, initialSpeed));
        this.listener = listener;
    }

    void show() {
        dialog = new Dialog(context);
        // Requested before setContentView, because window features cannot be added once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DialogMultitrackSpeedBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot());
        configureWindow();
        setupControls();
        dialog.show();
        // Repeated after show() so the transparent background, bottom gravity and full-width
        // layout hold on the window that is now displayed.
        configureWindow();
    }

    private void setupControls() {
        binding.speedSlider.setVolumeRange(0.1f, 5f);
        binding.speedSlider.setVolume(speed);
        updateValueText();

        binding.speedSlider.setOnVolumeChangeListener(this::onSliderChanged);
        binding.btnSpeedMinus.setOnClickListener(this::onMinusClicked);
        binding.btnSpeedPlus.setOnClickListener(this::onPlusClicked);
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
        speed = value;
        updateValueText();
    }

    private void onMinusClicked(View view) {
        binding.speedSlider.changeVolumeBy(-0.1f);
        speed = binding.speedSlider.getVolume();
        updateValueText();
    }

    private void onPlusClicked(View view) {
        binding.speedSlider.changeVolumeBy(0.1f);
        speed = binding.speedSlider.getVolume();
        updateValueText();
    }

    private void onCloseClicked(View view) {
        dialog.dismiss();
    }

    private void onApplyClicked(View view) {
        if (listener != null) {
            listener.onSpeedSelected(speed);
        }
        dialog.dismiss();
    }

    private void updateValueText() {
        // Shows one decimal with a trailing X, so 1.5 reads as 1.5X. Locale.US keeps a dot as the
        // separator whatever the device locale is.
        binding.tvSpeedValue.setText(String.format(Locale.US, "%.1fX", speed));
    }
}
