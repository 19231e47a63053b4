package com.welteno.audio.editor.ui.multitrack.fx;

import android.widget.SeekBar;

import com.welteno.audio.editor.R;

/**
 * Reverb page of a multitrack lane: mix, damping, room size and gain, each 0..100 as
 * AudioFilterBuilder reads them (gain 50 is 0 dB).
 */
public class MultiTrackFxReverbActivity extends MultiTrackFxBaseActivity {

    private interface ValueSetter {
        void set(int value);
    }

    @Override
    protected int getPageTitle() {
        return R.string.feature_reverb;
    }

    @Override
    protected boolean isFxEnabled() {
        return fxSettings.isReverbEnabled();
    }

    @Override
    protected void setFxEnabled(boolean enabled) {
        fxSettings.setReverbEnabled(enabled);
    }

    @Override
    protected FxRenderMode.FxType getRenderMode() {
        return FxRenderMode.FxType.REVERB;
    }

    @Override
    protected void buildContent() {
        addSlider(R.string.mt_fx_reverb_mix, fxSettings.getReverbMix(), fxSettings::setReverbMix);
        addSlider(R.string.mt_fx_reverb_damp, fxSettings.getReverbDamp(), fxSettings::setReverbDamp);
        addSlider(R.string.mt_fx_reverb_room_size, fxSettings.getReverbRoomSize(),
                fxSettings::setReverbRoomSize);
        addSlider(R.string.mt_fx_reverb_gain, fxSettings.getReverbGain(), fxSettings::setReverbGain);
    }

    private void addSlider(int titleRes, int value, ValueSetter setter) {
        binding.contentContainer.addView(createSectionTitle(getString(titleRes), dp(16)));
        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(100);
        seekBar.setProgress(value);
        seekBar.setPadding(dp(16), 0, dp(16), 0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    setter.set(progress);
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
        binding.contentContainer.addView(seekBar);
    }
}
