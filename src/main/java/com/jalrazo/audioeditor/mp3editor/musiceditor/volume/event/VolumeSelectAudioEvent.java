/*
 * Carries an Audio chosen for the volume screen over the event bus; the presenter ignores the
 * event when it or its audio is null and otherwise reloads the screen with it.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.volume.event;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.BaseEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public class VolumeSelectAudioEvent extends BaseEvent {

    private Audio audio;

    public VolumeSelectAudioEvent(Audio audio) {
        this.audio = audio;
    }

    public Audio getAudio() {
        return audio;
    }
}
