/*
 * Logs fixed event names for one screen's save flow: created, save tapped, save started, then
 * success or failure. Each call writes one info line through Reporter.report, and nothing here
 * checks the order.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class TrimAdvancedReporter {

    public static void reportTrimAdvancedCreated() {
        Reporter.report("TrimAdvancedCreated");
    }

    public static void reportTrimAdvancedSaveClicked() {
        Reporter.report("TrimAdvancedSaveClicked");
    }

    public static void reportTrimAdvancedSaveStart() {
        Reporter.report("TrimAdvancedSaveStart");
    }

    public static void reportTrimAdvancedSaveSuccess() {
        Reporter.report("TrimAdvancedSaveSuccess");
    }

    public static void reportTrimAdvancedSaveFailure() {
        Reporter.report("TrimAdvancedSaveFailure");
    }
}
