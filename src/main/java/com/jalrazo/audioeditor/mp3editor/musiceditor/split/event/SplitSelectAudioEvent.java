/*
 * Event that carries an Audio chosen elsewhere; SplitPresenter.onSplitSelectAudioEvent swaps in
 * its audio, ignoring a null event or a null audio.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.split.event;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.BaseEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public class SplitSelectAudioEvent extends BaseEvent {

    private Audio audio;

    public SplitSelectAudioEvent(Audio audio) {
        this.audio = audio;
    }

    public Audio getAudio() {
        return audio;
    }
}
