/*
 * Logs fixed event names for one screen's save flow: created, save tapped, save started, then
 * success or failure. Each call writes one info line through Reporter.report; the order is up to
 * callers.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class ReverseReporter {

    public static void reportReverseCreated() {
        Reporter.report("ReverseCreated");
    }

    public static void reportReverseSaveClicked() {
        Reporter.report("ReverseSaveClicked");
    }

    public static void reportReverseSaveStart() {
        Reporter.report("ReverseSaveStart");
    }

    public static void reportReverseSaveSuccess() {
        Reporter.report("ReverseSaveSuccess");
    }

    public static void reportReverseSaveFailure() {
        Reporter.report("ReverseSaveFailure");
    }
}
