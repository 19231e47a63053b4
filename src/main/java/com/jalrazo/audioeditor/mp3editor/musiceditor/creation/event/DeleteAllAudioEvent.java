package com.jalrazo.audioeditor.mp3editor.musiceditor.creation.event;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.BaseEvent;

/**
 * Sent when delete all is confirmed. from tells which tab's folder was emptied.
 */
public class DeleteAllAudioEvent extends BaseEvent {

    private int from;

    public DeleteAllAudioEvent(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }
}
