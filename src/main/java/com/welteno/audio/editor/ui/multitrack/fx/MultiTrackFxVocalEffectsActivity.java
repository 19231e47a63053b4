/*
 * Builds the vocal effects page of one lane: a row of style chips and an intensity slider. A chip
 * tap stores its index, recolours all chips and reports the change at once. The slider stores its
 * value while dragging but reports only when the touch ends. styleChips is filled in
 * buildContent(), and updateChips() relies on that array.
 */
package com.welteno.audio.editor.ui.multitrack.fx;

import android.widget.SeekBar;
import android.widget.TextView;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.FlowLayout;

/**
 * Vocal effects page of a multitrack lane: the vocal style (index into AudioFilterBuilder's vocal
 * presets, 0 = none) and its intensity 0..100.
 */
public class MultiTrackFxVocalEffectsActivity extends MultiTrackFxBaseActivity {

    private static final int COLOR_SELECTED = 0xFF6C5CE7;
    private static final int COLOR_NORMAL = 0xFF252536;

    /**
     * Indexed by style index, matching the order of the style name array.
     */
    private TextView[] styleChips;

    @Override
    protected int getPageTitle() {
        return R.string.mt_fx_vocal_effects;
    }

    @Override
    protected boolean isFxEnabled() {
        return fxSettings.isVocalEffectsEnabled();
    }

    @Override
    protected void setFxEnabled(boolean enabled) {
        fxSettings.setVocalEffectsEnabled(enabled);
    }

    @Override
    protected FxRenderMode.FxType getRenderMode() {
        return FxRenderMode.FxType.VOCAL_EFFECTS;
    }

    @Override
    protected void buildContent() {
        binding.contentContainer.addView(
                createSectionTitle(getString(R.string.mt_fx_vocal_style), dp(16)));
        FlowLayout styles = new FlowLayout(this);
        styles.setHorizontalSpacing(dp(8));
        styles.setVerticalSpacing(dp(8));
        styles.setPadding(dp(16), 0, dp(16), 0);
        String[] names = getResources().getStringArray(R.array.mt_fx_vocal_styles);
        // The chip array has exactly as many slots as style names, so updateChips() can walk it by
        // index.
        styleChips = new TextView[names.length];
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            TextView chip = new TextView(this);
            chip.setText(names[i]);
            chip.setTextColor(0xFFFFFFFF);
            chip.setPadding(dp(12), dp(6), dp(12), dp(6));
            chip.setOnClickListener(v -> {
                // The order matters: the index is stored first so updateChips() reads the new
                // choice, and the change is reported last.
                fxSettings.setVocalStyleIndex(index);
                updateChips();
                markSettingsChangedAndRestartIfPlaying();
            });
            styleChips[i] = chip;
            styles.addView(chip);
        }
        // This colours the chips from the stored index before they are shown. An index outside the
        // names highlights no chip.
        updateChips();
        binding.contentContainer.addView(styles);

        binding.contentContainer.addView(
                createSectionTitle(getString(R.string.mt_fx_vocal_intensity), dp(16)));
        SeekBar intensity = new SeekBar(this);
        intensity.setMax(100);
        intensity.setProgress(fxSettings.getVocalIntensity());
        intensity.setPadding(dp(16), 0, dp(16), 0);
        intensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags are stored. A programmatic setProgress does not write back into
                // the settings.
                if (fromUser) {
                    // The value is stored on every step of the drag, but no change is reported
                    // until the touch ends.
                    fxSettings.setVocalIntensity(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            // One change per drag, so the edit screen records one undo step and one render.
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                markSettingsChangedAndRestartIfPlaying();
            }
        });
        binding.contentContainer.addView(intensity);
    }

    private void updateChips() {
        // Exactly one chip, the one at the stored index, gets the selected colour. All others get
        // the normal colour.
        int selected = fxSettings.getVocalStyleIndex();
        for (int i = 0; i < styleChips.length; i++) {
            styleChips[i].setBackgroundColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
