/*
 * Logs fixed event names for one screen's save flow: created, save tapped, save started, then
 * success or failure. Each call writes one info line through Reporter.report, and nothing here
 * checks the order.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class VideoToAudioReporter {

    public static void reportVideoToAudioCreated() {
        Reporter.report("VideoToAudioCreated");
    }

    public static void reportVideoToAudioSaveClicked() {
        Reporter.report("VideoToAudioSaveClicked");
    }

    public static void reportVideoToAudioSaveStart() {
        Reporter.report("VideoToAudioSaveStart");
    }

    public static void reportVideoToAudioSaveSuccess() {
        Reporter.report("VideoToAudioSaveSuccess");
    }

    public static void reportVideoToAudioSaveFailure() {
        Reporter.report("VideoToAudioSaveFailure");
    }
}
