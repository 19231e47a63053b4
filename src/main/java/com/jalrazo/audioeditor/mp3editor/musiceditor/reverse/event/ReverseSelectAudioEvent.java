/*
 * Carries an Audio over the event bus to the reverse screen; ReversePresenter ignores the event
 * when the audio is null.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.reverse.event;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.BaseEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public class ReverseSelectAudioEvent extends BaseEvent {

    private Audio audio;

    public ReverseSelectAudioEvent(Audio audio) {
        this.audio = audio;
    }

    public Audio getAudio() {
        return audio;
    }
}
