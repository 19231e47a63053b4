package com.jalrazo.audioeditor.mp3editor.musiceditor.common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a callback every 100 ms on a java.util.Timer thread, starting at once. start replaces any
 * running timer, and cancel stops it and can be repeated. The callback field is read at each tick,
 * so it can be set or swapped while running.
 */
public class CommonTimer {
    private Timer timer;
    private Callback callback;

    public void start() {
        cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onTime();
                }
            }
        }, 0, 100);
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onTime();
    }
}
