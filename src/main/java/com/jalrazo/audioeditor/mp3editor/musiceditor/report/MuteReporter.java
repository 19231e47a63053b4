/*
 * Logs constant event names for a screen's creation and its save steps through Reporter.report.
 * Callers choose when each fires; this class only names the events.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class MuteReporter {

    public static void reportMuteCreated() {
        Reporter.report("MuteCreated");
    }

    public static void reportMuteSaveClicked() {
        Reporter.report("MuteSaveClicked");
    }

    public static void reportMuteSaveStart() {
        Reporter.report("MuteSaveStart");
    }

    public static void reportMuteSaveSuccess() {
        Reporter.report("MuteSaveSuccess");
    }

    public static void reportMuteSaveFailure() {
        Reporter.report("MuteSaveFailure");
    }
}
