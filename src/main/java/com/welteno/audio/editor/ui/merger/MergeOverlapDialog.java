/*
 * Shows a title-less dialog pinned to the bottom of the screen where the user picks a track
 * overlap in seconds, using a slider or ±0.1 s buttons, and reports it in milliseconds to a
 * listener on Apply. The constructor clamps the incoming millisecond values into seconds. show()
 * builds the dialog, binds the views and wires handlers that keep the overlap field and the value
 * label in step with the slider. Close dismisses without calling the listener.
 */
package com.welteno.audio.editor.ui.merger;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welteno.audio.editor.databinding.DialogMergeOverlapBinding;

import java.util.Locale;

public class MergeOverlapDialog {

    public interface OnApplyListener {
        void onApply(long overlapMs);
    }

    private final Context context;
    private final OnApplyListener listener;
    private final float maxOverlap;

    private Dialog dialog;
    private DialogMergeOverlapBinding binding;
    /**
     * Current overlap in seconds; Apply reports this value.
     */
    private float overlap;

    public MergeOverlapDialog(
            Context context,
            long overlapMs,
            long maxOverlapMs,
            OnApplyListener listener
    ) {
        this.context = context;
        // Maximum overlap is limited to 10 seconds
        this.maxOverlap = Math.max(0f, Math.min(10f, maxOverlapMs / 1000f));
        // This relies on maxOverlap already being set just above. A start of 3500 ms with a 2 s
        // maximum starts at 2.0f, and a negative start becomes 0f.
        this.overlap = Math.max(0f, Math.min(maxOverlap, overlapMs / 1000f));
        this.listener = listener;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Each show() call makes a fresh Dialog and binding and replaces both fields.
        binding = DialogMergeOverlapBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot());
        configureWindow();

        setupViews();
        dialog.show();
        // The layout settings are applied again once the dialog is shown, so the bottom gravity
        // and full width also hold for the displayed window.
        configureWindow();
    }

    private void setupViews() {
        binding.overlapSlider.setVolumeRange(0f, maxOverlap);
        binding.overlapSlider.setStep(0.1f);
        // The change listener is attached only after this call, so setting the initial value
        // cannot reach onOverlapChanged. The label is therefore refreshed directly.
        binding.overlapSlider.setVolume(overlap);
        updateValueText();

        binding.overlapSlider.setOnVolumeChangeListener(this::onOverlapChanged);
        binding.btnOverlapMinus.setOnClickListener(this::onMinusClicked);
        binding.btnOverlapPlus.setOnClickListener(this::onPlusClicked);
        binding.btnClose.setOnClickListener(this::onCloseClicked);
        binding.btnApply.setOnClickListener(this::onApplyClicked);
    }

    private void configureWindow() {
        Window window = dialog.getWindow();
        // With no window, the layout is left unchanged.
        if (window == null) return;

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);

        window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
        );
    }

    private void onOverlapChanged(float value) {
        overlap = value;
        updateValueText();
    }

    private void onMinusClicked(View view) {
        binding.overlapSlider.changeVolumeBy(-0.1f);
        // The value is read back from the slider rather than adding 0.1 here, so overlap always
        // matches what the slider holds, including at the range ends.
        overlap = binding.overlapSlider.getVolume();
        updateValueText();
    }

    private void onPlusClicked(View view) {
        binding.overlapSlider.changeVolumeBy(0.1f);
        overlap = binding.overlapSlider.getVolume();
        updateValueText();
    }

    private void onCloseClicked(View view) {
        dialog.dismiss();
    }

    private void onApplyClicked(View view) {
        if (listener != null) {
            // Converts seconds to whole milliseconds; for example 1.3f * 1000 rounds to 1300.
            listener.onApply(Math.round(overlap * 1000f));
        }
        dialog.dismiss();
    }

    private void updateValueText() {
        // Locale.US keeps a dot as the decimal separator, so 2.0f shows as "2.0s" in every locale.
        binding.tvOverlapValue.setText(String.format(Locale.US, "%.1fs", overlap));
    }
}
