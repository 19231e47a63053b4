package com.jalrazo.audioeditor.mp3editor.musiceditor.merge.event;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.BaseEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.util.ArrayList;

/**
 * Carries the audios picked for an open merge screen, in the order they were picked.
 */
public class MergeSelectAudioEvent extends BaseEvent {

    private ArrayList<Audio> audioList;

    public MergeSelectAudioEvent(ArrayList<Audio> audioList) {
        this.audioList = audioList;
    }

    public ArrayList<Audio> getAudioList() {
        return audioList;
    }
}
