/*
 * Event-bus message carrying one selected Audio for the trim flow; it only stores the reference it
 * is given, which may be null.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.trim.event;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.BaseEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public class TrimSelectAudioEvent extends BaseEvent {

    private Audio audio;

    public TrimSelectAudioEvent(Audio audio) {
        this.audio = audio;
    }

    public Audio getAudio() {
        return audio;
    }
}
