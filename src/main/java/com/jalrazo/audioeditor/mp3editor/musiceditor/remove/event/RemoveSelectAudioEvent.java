/*
 * Holds a single Audio for whoever receives this event; nothing changes it after the constructor,
 * and getAudio returns it as given.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.remove.event;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.BaseEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public class RemoveSelectAudioEvent extends BaseEvent {

    private Audio audio;

    public RemoveSelectAudioEvent(Audio audio) {
        this.audio = audio;
    }

    public Audio getAudio() {
        return audio;
    }
}
