package com.jalrazo.audioeditor.mp3editor.musiceditor.select.event;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.BaseEvent;

/**
 * Sent when the selected-audio cache changes; add is false for a removal.
 */
public class SelectAudioEvent extends BaseEvent {

    private boolean add;

    public SelectAudioEvent(boolean add) {
        this.add = add;
    }

    public boolean isAdd() {
        return add;
    }
}
