package com.jalrazo.audioeditor.mp3editor.musiceditor.base.event;

/**
 * Base of every event; send() posts the event to the subscribers registered on Bus.
 */
public abstract class BaseEvent {

    public void send() {
        Bus.post(this);
    }
}
