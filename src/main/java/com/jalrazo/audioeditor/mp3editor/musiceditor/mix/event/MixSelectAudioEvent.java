/*
 * Sent through Bus like every BaseEvent: send() posts it, and subscribers read the picked list
 * through getAudioList.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.mix.event;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.BaseEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.util.ArrayList;

/**
 * Carries the audios picked for an open mix screen.
 */
public class MixSelectAudioEvent extends BaseEvent {

    private ArrayList<Audio> audioList;

    public MixSelectAudioEvent(ArrayList<Audio> audioList) {
        // The list is kept as given, not copied, so later changes by the sender show through.
        this.audioList = audioList;
    }

    public ArrayList<Audio> getAudioList() {
        return audioList;
    }
}
