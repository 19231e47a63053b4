package com.jalrazo.audioeditor.mp3editor.musiceditor.base.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus of the app. Every registered object must have a @Subscribe method, or
 * EventBus throws on register.
 */
public class Bus {

    public static void registerEventFor(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregisterEventFor(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
