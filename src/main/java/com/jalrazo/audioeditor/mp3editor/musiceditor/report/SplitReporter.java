/*
 * Logs fixed event names for a save flow: created, save tapped, save started, success and failure.
 * Each is passed to Reporter.report as a bare string.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class SplitReporter {

    public static void reportSplitCreated() {
        Reporter.report("SplitCreated");
    }

    public static void reportSplitSaveClicked() {
        Reporter.report("SplitSaveClicked");
    }

    public static void reportSplitSaveStart() {
        Reporter.report("SplitSaveStart");
    }

    public static void reportSplitSaveSuccess() {
        Reporter.report("SplitSaveSuccess");
    }

    public static void reportSplitSaveFailure() {
        Reporter.report("SplitSaveFailure");
    }
}
