/*
 * Builds the equalizer page of one lane. It shows preset chips, five band sliders, and bass boost
 * and virtualizer sliders, all writing into the inherited fxSettings. Band sliders run 0..24 and
 * are shifted by 12 to give -12..+12 dB. A preset clones its gain row into the settings, moves the
 * sliders and reports the change. A band edit rebuilds the gain array with one entry replaced.
 */
package com.welteno.audio.editor.ui.multitrack.fx;

import android.widget.SeekBar;
import android.widget.TextView;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.FlowLayout;

import java.util.Locale;

import app.filter.AudioFilterBuilder;

/**
 * Equalizer page of a multitrack lane: a preset row (rows of AudioFilterBuilder.EQ_GAIN_PRESETS),
 * five band gains, bass boost and virtualizer, as AudioFilterBuilder reads them.
 */
public class MultiTrackFxEqualizerActivity extends MultiTrackFxBaseActivity {

    // Centre frequencies of the five bands, in the order of the gain array.
    private static final int[] BAND_FREQUENCIES = {60, 230, 910, 3600, 14000};
    /**
     * Band sliders are offset by this value: a progress of 0..24 means -12..+12 dB.
     */
    private static final int MAX_BAND_GAIN_DB = 12;

    /**
     * The slider references are kept so a preset can move all five at once.
     */
    private final SeekBar[] bandBars = new SeekBar[BAND_FREQUENCIES.length];

    @Override
    protected int getPageTitle() {
        return R.string.feature_equalizer;
    }

    @Override
    protected boolean isFxEnabled() {
        return fxSettings.isEqualizerEnabled();
    }

    @Override
    protected void setFxEnabled(boolean enabled) {
        fxSettings.setEqualizerEnabled(enabled);
    }

    @Override
    protected FxRenderMode.FxType getRenderMode() {
        return FxRenderMode.FxType.EQUALIZER;
    }

    @Override
    protected void buildContent() {
        binding.contentContainer.addView(
                createSectionTitle(getString(R.string.mt_fx_eq_presets_title), dp(16)));
        FlowLayout presets = new FlowLayout(this);
        presets.setHorizontalSpacing(dp(8));
        presets.setVerticalSpacing(dp(8));
        presets.setPadding(dp(16), 0, dp(16), 0);
        String[] names = getResources().getStringArray(R.array.eq_preset_names);
        // Only rows that have both a name and a gain preset get a chip, so a length mismatch
        // cannot index past either array.
        int count = Math.min(names.length, AudioFilterBuilder.EQ_GAIN_PRESETS.length);
        for (int i = 0; i < count; i++) {
            final int[] gains = AudioFilterBuilder.EQ_GAIN_PRESETS[i];
            TextView chip = new TextView(this);
            chip.setText(names[i]);
            chip.setTextColor(0xFFFFFFFF);
            chip.setPadding(dp(12), dp(6), dp(12), dp(6));
            chip.setBackgroundColor(0xFF252536);
            // Each chip holds its own preset row, which is captured at build time.
            chip.setOnClickListener(v -> applyPreset(gains));
            presets.addView(chip);
        }
        binding.contentContainer.addView(presets);

        int[] current = fxSettings.getEqualizerBandGains();
        for (int i = 0; i < BAND_FREQUENCIES.length; i++) {
            final int band = i;
            // A missing or short gain array shows that band at 0 dB, which is the middle of the
            // slider.
            int gain = current != null && current.length > i ? current[i] : 0;
            // A stored gain of -3 dB starts at progress 9. Dragging to 20 stores 20 - 12 = +8 dB.
            bandBars[i] = addSlider(formatBand(BAND_FREQUENCIES[i]), 2 * MAX_BAND_GAIN_DB,
                    gain + MAX_BAND_GAIN_DB, progress -> setBandGain(band, progress - MAX_BAND_GAIN_DB));
        }
        // The percentage is written straight into the settings on each slider change.
        addSlider(getString(R.string.mt_fx_eq_bass_boost), 100,
                fxSettings.getEqualizerBassBoostPercent(), fxSettings::setEqualizerBassBoostPercent);
        addSlider(getString(R.string.mt_fx_eq_virtualizer), 100,
                fxSettings.getEqualizerVirtualizerPercent(), fxSettings::setEqualizerVirtualizerPercent);
    }

    private void applyPreset(int[] gains) {
        // A copy, so later band edits never change the shared preset table.
        fxSettings.setEqualizerBandGains(gains.clone());
        // Both lengths bound the loop, so a shorter preset row leaves the remaining sliders where
        // they were.
        for (int i = 0; i < bandBars.length && i < gains.length; i++) {
            bandBars[i].setProgress(gains[i] + MAX_BAND_GAIN_DB);
        }
        // One change is reported per preset, after all the gains are stored.
        markSettingsChangedAndRestartIfPlaying();
    }

    private void setBandGain(int band, int gainDb) {
        int[] gains = fxSettings.getEqualizerBandGains();
        // A fresh five-entry array is built each time. Bands missing from the old array are padded
        // with 0 dB.
        int[] updated = new int[BAND_FREQUENCIES.length];
        if (gains != null) {
            System.arraycopy(gains, 0, updated, 0, Math.min(gains.length, updated.length));
        }
        updated[band] = gainDb;
        fxSettings.setEqualizerBandGains(updated);
    }

    private static String formatBand(int hz) {
        // 14000 gives "14.0 kHz", 3600 gives "3.6 kHz", and 910 gives "910 Hz".
        return hz >= 1000
                ? String.format(Locale.US, "%.1f kHz", hz / 1000f)
                : String.format(Locale.US, "%d Hz", hz);
    }
}
