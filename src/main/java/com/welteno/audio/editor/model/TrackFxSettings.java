/*
 * Holds the effect parameters of one multitrack lane and the state of its pre-rendered file.
 * copy() duplicates every value and clones the band array, so snapshots do not share gains. The
 * copy keeps the render flag and path, so it points at the same rendered file. invalidateRender()
 * clears both at once. hasAnyEnabled() reports whether any of the three effects is on.
 */
package com.welteno.audio.editor.model;

/**
 * The effects of one multitrack lane (equalizer, reverb, vocal style; read by AudioFilterBuilder) and the state of
 * its pre-rendered FX file, which AudioEngine uses instead of the clips while it is valid.
 */
public class TrackFxSettings {

    private boolean equalizerEnabled;
    private boolean reverbEnabled;
    private boolean vocalEffectsEnabled;

    // dB for 60/230/910/3600/14000 Hz, as the rows of AudioFilterBuilder.EQ_GAIN_PRESETS.
    private int[] equalizerBandGains = new int[5];
    /**
     * 0..100, the range of the equalizer page's slider.
     */
    private int equalizerBassBoostPercent;
    /**
     * 0..100, the range of the equalizer page's slider.
     */
    private int equalizerVirtualizerPercent;

    // 0..100 each; gain 50 is 0 dB.
    private int reverbMix = 50;
    private int reverbDamp = 50;
    private int reverbRoomSize = 50;
    private int reverbGain = 50;

    // Index into AudioFilterBuilder's vocal presets (0 = none), intensity 0..100.
    private int vocalStyleIndex;
    /**
     * Defaults to full strength, so picking a style applies it completely until the intensity is
     * lowered.
     */
    private int vocalIntensity = 100;

    /**
     * Paired with renderedTrackPath, and the two are meant to change together. A true flag means
     * the file at that path matches the current settings.
     */
    private boolean renderValid;
    private String renderedTrackPath;

    public TrackFxSettings copy() {
        TrackFxSettings c = new TrackFxSettings();
        c.equalizerEnabled = equalizerEnabled;
        c.reverbEnabled = reverbEnabled;
        c.vocalEffectsEnabled = vocalEffectsEnabled;
        // The band array is cloned because the equalizer page replaces it, and without a clone a
        // snapshot would see later gains.
        c.equalizerBandGains = equalizerBandGains.clone();
        c.equalizerBassBoostPercent = equalizerBassBoostPercent;
        c.equalizerVirtualizerPercent = equalizerVirtualizerPercent;
        c.reverbMix = reverbMix;
        c.reverbDamp = reverbDamp;
        c.reverbRoomSize = reverbRoomSize;
        c.reverbGain = reverbGain;
        c.vocalStyleIndex = vocalStyleIndex;
        c.vocalIntensity = vocalIntensity;
        // The render state travels with the copy, so a copied lane reuses the same rendered file
        // until it is invalidated.
        c.renderValid = renderValid;
        c.renderedTrackPath = renderedTrackPath;
        return c;
    }

    public boolean hasAnyEnabled() {
        // This is true if any one of the three flags is set, whatever the parameter values.
        return equalizerEnabled || reverbEnabled || vocalEffectsEnabled;
    }

    public boolean isRenderValid() { return renderValid; }
    public void setRenderValid(boolean renderValid) { this.renderValid = renderValid; }
    public String getRenderedTrackPath() { return renderedTrackPath; }
    public void setRenderedTrackPath(String renderedTrackPath) { this.renderedTrackPath = renderedTrackPath; }

    /** After any change of the effects the pre-rendered file no longer matches them. */
    public void invalidateRender() {
        // The path is cleared along with the flag, so a stale file is never paired with a true
        // flag.
        renderValid = false;
        renderedTrackPath = null;
    }

    public boolean isEqualizerEnabled() { return equalizerEnabled; }
    public void setEqualizerEnabled(boolean equalizerEnabled) { this.equalizerEnabled = equalizerEnabled; }
    public boolean isReverbEnabled() { return reverbEnabled; }
    public void setReverbEnabled(boolean reverbEnabled) { this.reverbEnabled = reverbEnabled; }
    public boolean isVocalEffectsEnabled() { return vocalEffectsEnabled; }
    public void setVocalEffectsEnabled(boolean vocalEffectsEnabled) { this.vocalEffectsEnabled = vocalEffectsEnabled; }

    public int[] getEqualizerBandGains() { return equalizerBandGains; }
    /**
     * The array is stored as given, without a copy. The equalizer page always passes a fresh or
     * cloned array.
     */
    public void setEqualizerBandGains(int[] equalizerBandGains) { this.equalizerBandGains = equalizerBandGains; }
    public int getEqualizerBassBoostPercent() { return equalizerBassBoostPercent; }
    public void setEqualizerBassBoostPercent(int percent) { this.equalizerBassBoostPercent = percent; }
    public int getEqualizerVirtualizerPercent() { return equalizerVirtualizerPercent; }
    public void setEqualizerVirtualizerPercent(int percent) { this.equalizerVirtualizerPercent = percent; }

    public int getReverbMix() { return reverbMix; }
    public void setReverbMix(int reverbMix) { this.reverbMix = reverbMix; }
    public int getReverbDamp() { return reverbDamp; }
    public void setReverbDamp(int reverbDamp) { this.reverbDamp = reverbDamp; }
    public int getReverbRoomSize() { return reverbRoomSize; }
    public void setReverbRoomSize(int reverbRoomSize) { this.reverbRoomSize = reverbRoomSize; }
    public int getReverbGain() { return reverbGain; }
    public void setReverbGain(int reverbGain) { this.reverbGain = reverbGain; }

    public int getVocalStyleIndex() { return vocalStyleIndex; }
    public void setVocalStyleIndex(int vocalStyleIndex) { this.vocalStyleIndex = vocalStyleIndex; }
    public int getVocalIntensity() { return vocalIntensity; }
    public void setVocalIntensity(int vocalIntensity) { this.vocalIntensity = vocalIntensity; }
}
