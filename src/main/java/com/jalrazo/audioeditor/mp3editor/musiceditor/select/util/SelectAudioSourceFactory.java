package com.jalrazo.audioeditor.mp3editor.musiceditor.select.util;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.source.AsyncSource;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.source.SelectAudioSource;

import java.util.List;

public class SelectAudioSourceFactory {

    /**
     * The waveform trim screen reads only the formats its sound file reader knows, so its list
     * keeps those; every other tool goes through ffmpeg and gets every audio.
     */
    public static AsyncSource<Void, List<Audio>> create(int from) {
        switch (from) {
            case SelectConstants.FROM_TRIM_AUDIO:
            case SelectConstants.FROM_TRIM_AUDIO_FOR_ADD:
                return new SelectAudioSource(
                        SelectConstants.EXTENSION_AUDIO_MP3,
                        SelectConstants.EXTENSION_AUDIO_AAC,
                        SelectConstants.EXTENSION_AUDIO_WAV,
                        SelectConstants.EXTENSION_AUDIO_M4A,
                        SelectConstants.EXTENSION_AUDIO_3GPP,
                        SelectConstants.EXTENSION_AUDIO_AMR);
            default:
                return new SelectAudioSource();
        }
    }
}
