/*
 * Logs constant event names for a screen's creation and its save steps through Reporter.report.
 * Callers choose when each fires; this class only names the events.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class MixReporter {

    public static void reportMixCreated() {
        Reporter.report("MixCreated");
    }

    public static void reportMixSaveClicked() {
        Reporter.report("MixSaveClicked");
    }

    public static void reportMixSaveStart() {
        Reporter.report("MixSaveStart");
    }

    public static void reportMixSaveSuccess() {
        Reporter.report("MixSaveSuccess");
    }

    public static void reportMixSaveFailure() {
        Reporter.report("MixSaveFailure");
    }
}
