/*
 * Carries the Audio chosen for the speed screen; SpeedActivity receives it on the main thread and
 * passes it to its presenter.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.speed.event;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.BaseEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public class SpeedSelectAudioEvent extends BaseEvent {

    private Audio audio;

    public SpeedSelectAudioEvent(Audio mAudio) {
        this.audio = mAudio;
    }

    public Audio getAudio() {
        return audio;
    }
}
