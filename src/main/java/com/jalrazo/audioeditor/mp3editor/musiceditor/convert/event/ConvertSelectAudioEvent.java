/*
 * Bus message carrying a newly chosen Audio to ConvertActivity, whose presenter swaps in that
 * audio and refreshes the screen; a null audio is ignored.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.convert.event;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.BaseEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public class ConvertSelectAudioEvent extends BaseEvent {

    private Audio audio;

    public ConvertSelectAudioEvent(Audio audio) {
        this.audio = audio;
    }

    public Audio getAudio() {
        return audio;
    }

}
