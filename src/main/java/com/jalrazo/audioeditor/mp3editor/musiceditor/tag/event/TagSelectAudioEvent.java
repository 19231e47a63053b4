/*
 * Carries the Audio chosen on another screen; TagPresenter.onTagSelectAudioEvent reads it and
 * re-parses the tags for that file.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.tag.event;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.BaseEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public class TagSelectAudioEvent extends BaseEvent {

    private final Audio audio;

    public TagSelectAudioEvent(Audio audio) {
        this.audio = audio;
    }

    public Audio getAudio() {
        return audio;
    }

}
