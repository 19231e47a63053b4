/*
 * Event-bus message carrying the Audio picked for the advanced trim screen; TrimAdvancedActivity
 * receives it on the main thread and hands it to its presenter.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.trim.event;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.BaseEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public class TrimAdvancedSelectAudioEvent extends BaseEvent {

    private Audio audio;

    public TrimAdvancedSelectAudioEvent(Audio audio) {
        this.audio = audio;
    }

    public Audio getAudio() {
        return audio;
    }
}
