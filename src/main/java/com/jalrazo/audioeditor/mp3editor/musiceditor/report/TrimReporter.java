/*
 * Logs constant event names for a screen's creation and its save steps through Reporter.report.
 * Callers choose when each fires; this class only names the events.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class TrimReporter {

    public static void reportTrimCreated() {
        Reporter.report("TrimCreated");
    }

    public static void reportTrimSaveClicked() {
        Reporter.report("TrimSaveClicked");
    }

    public static void reportTrimSaveStart() {
        Reporter.report("TrimSaveStart");
    }

    public static void reportTrimSaveSuccess() {
        Reporter.report("TrimSaveSuccess");
    }

    public static void reportTrimSaveFailure() {
        Reporter.report("TrimSaveFailure");
    }
}
