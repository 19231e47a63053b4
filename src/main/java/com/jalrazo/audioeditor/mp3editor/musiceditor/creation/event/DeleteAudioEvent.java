/*
 * Carries two values to subscribers after a single file is deleted: the deleted audio's position
 * within its list, and the from value identifying that list, so the row can be removed.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation.event;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.BaseEvent;

public class DeleteAudioEvent extends BaseEvent {

    private int position;
    private int from;

    public DeleteAudioEvent(int position, int from){
        this.position = position;
        this.from = from;
    }

    public int getPosition(){
        return position;
    }

    public int getFrom(){
        return from;
    }

}
