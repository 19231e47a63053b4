package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

import android.util.Log;

/**
 * The one point every screen's events are reported through. Events are names only, with no
 * parameters, and go to the log; no analytics service is used.
 */
public class Reporter {

    private static final String TAG = "Reporter";

    public static void report(String event) {
        Log.i(TAG, event);
    }
}
