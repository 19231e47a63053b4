/*
 * Logs constant event names for a screen's creation and its save steps through Reporter.report.
 * Callers choose when each fires; this class only names the events.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class TagReporter {

    public static void reportTagCreated() {
        Reporter.report("TagCreated");
    }

    public static void reportTagSaveClicked() {
        Reporter.report("TagSaveClicked");
    }

    public static void reportTagSaveStart() {
        Reporter.report("TagSaveStart");
    }

    public static void reportTagSaveSuccess() {
        Reporter.report("TagSaveSuccess");
    }

    public static void reportTagSaveFailure() {
        Reporter.report("TagSaveFailure");
    }
}
