/*
 * Shows a title-less dialog at the bottom of the screen for choosing a mix track's offset in
 * seconds, using a slider or ±0.1 s buttons, and reports it in milliseconds to a listener on
 * Apply. The constructor clamps the given values. show() builds the window and views, and each
 * control keeps the offset field and the value label in step with the slider. Close dismisses
 * without calling the listener.
 */
package com.welteno.audio.editor.ui.mixer;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welteno.audio.editor.databinding.DialogMixOffsetBinding;

import java.util.Locale;

public class MixOffsetDialog {

    public interface OnApplyListener {
        void onApply(long offsetMs);
    }

    private final Context context;
    private final OnApplyListener listener;
    private final float maxOffset;

    private Dialog dialog;
    private DialogMixOffsetBinding binding;
    /**
     * Current offset in seconds; Apply reports this value.
     */
    private float offset;

    public MixOffsetDialog(
            Context context,
            long currentOffsetMs,
            long maxOffsetMs,
            OnApplyListener listener
    ) {
        this.context = context;
        this.listener = listener;
        // Maximum offset is limited to 60 seconds
        this.maxOffset = Math.max(0f, Math.min(60f, maxOffsetMs / 1000f));
        // This needs maxOffset set just above. For example, 90000 ms with a 60 s maximum starts at
        // 60f, and a negative value starts at 0f.
        this.offset = Math.max(0f, Math.min(maxOffset, currentOffsetMs / 1000f));
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DialogMixOffsetBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot());
        configureWindow();

        setupViews();
        dialog.show();
        // The layout settings are applied again after show, so the displayed window keeps its
        // bottom placement and full width.
        configureWindow();
    }

    private void setupViews() {
        binding.offsetSlider.setVolumeRange(0f, maxOffset);
        binding.offsetSlider.setStep(0.1f);
        // The change listener is attached later, so this initial value does not trigger
        // onOffsetChanged; the label is refreshed directly.
        binding.offsetSlider.setVolume(offset);
        updateValueText();

        binding.offsetSlider.setOnVolumeChangeListener(this::onOffsetChanged);
        binding.btnOffsetMinus.setOnClickListener(this::onMinusClicked);
        binding.btnOffsetPlus.setOnClickListener(this::onPlusClicked);
        binding.btnClose.setOnClickListener(this::onCloseClicked);
        binding.btnApply.setOnClickListener(this::onApplyClicked);
    }

    private void configureWindow() {
        Window window = dialog.getWindow();
        if (window == null) return;

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);

        window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
        );
    }

    private void onOffsetChanged(float value) {
        offset = value;
        updateValueText();
    }

    private void onMinusClicked(View view) {
        binding.offsetSlider.changeVolumeBy(-0.1f);
        // Reading the slider back keeps offset equal to what the slider holds, including when the
        // step would pass a range end.
        offset = binding.offsetSlider.getVolume();
        updateValueText();
    }

    private void onPlusClicked(View view) {
        binding.offsetSlider.changeVolumeBy(0.1f);
        offset = binding.offsetSlider.getVolume();
        updateValueText();
    }

    private void onCloseClicked(View view) {
        dialog.dismiss();
    }

    private void onApplyClicked(View view) {
        if (listener != null) {
            // Converts seconds to whole milliseconds; for example 12.5f * 1000 gives 12500.
            listener.onApply(Math.round(offset * 1000f));
        }
        dialog.dismiss();
    }

    private void updateValueText() {
        // Locale.US fixes the decimal dot, so 12.5f shows as "12.5s".
        binding.tvOffsetValue.setText(String.format(Locale.US, "%.1fs", offset));
    }
}
