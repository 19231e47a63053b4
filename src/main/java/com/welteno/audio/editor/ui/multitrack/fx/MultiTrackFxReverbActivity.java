/*
 * Builds the reverb page of one lane: four 0..100 sliders, each writing straight into the matching
 * fxSettings field.
 */
package com.welteno.audio.editor.ui.multitrack.fx;

import com.welteno.audio.editor.R;

/**
 * Reverb page of a multitrack lane: mix, damping, room size and gain, each 0..100 as
 * AudioFilterBuilder reads them (gain 50 is 0 dB).
 */
public class MultiTrackFxReverbActivity extends MultiTrackFxBaseActivity {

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
        // The method references make each slider's value the stored setting, with no scaling or
        // offset.
        addSlider(getString(R.string.mt_fx_reverb_mix), 100, fxSettings.getReverbMix(), fxSettings::setReverbMix);
        addSlider(getString(R.string.mt_fx_reverb_damp), 100, fxSettings.getReverbDamp(),
                fxSettings::setReverbDamp);
        addSlider(getString(R.string.mt_fx_reverb_room_size), 100, fxSettings.getReverbRoomSize(),
                fxSettings::setReverbRoomSize);
        addSlider(getString(R.string.mt_fx_reverb_gain), 100, fxSettings.getReverbGain(),
                fxSettings::setReverbGain);
    }
}
