package com.welteno.audio.editor.ui.recorder;

/**
 * The settings of one take, as chosen in RecorderActivity's settings popup. RecorderService
 * records a 16-bit mono WAV at sampleRate; format and bitRate are kept with the take for the save
 * step, which copies the WAV or encodes it.
 */
public final class RecordingConfig {
    /** "MP3", "WAV", "M4A" or "AAC". */
    public final String format;
    public final int sampleRate;
    /** Bits per second, e.g. 128000. */
    public final int bitRate;
    public final boolean noiseSuppression;
    public final boolean autoGain;
    public final boolean skipSilence;
    /**
     * With skipSilence on, a silent stretch is kept up to this many seconds (a natural pause);
     * anything longer is left out of the take.
     */
    public final int silenceKeepSeconds;

    public RecordingConfig(String format, int sampleRate, int bitRate, boolean noiseSuppression,
                           boolean autoGain, boolean skipSilence, int silenceKeepSeconds) {
        this.format = format;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.noiseSuppression = noiseSuppression;
        this.autoGain = autoGain;
        this.skipSilence = skipSilence;
        this.silenceKeepSeconds = silenceKeepSeconds;
    }
}
