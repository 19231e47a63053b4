/*
 * Logs fixed event names for a save flow: created, save tapped, save started, success and failure.
 * Each is passed to Reporter.report as a bare string with no parameters.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class MergeReporter {

    public static void reportMergeCreated() {
        Reporter.report("MergeCreated");
    }

    public static void reportMergeSaveClicked() {
        Reporter.report("MergeSaveClicked");
    }

    public static void reportMergeSaveStart() {
        Reporter.report("MergeSaveStart");
    }

    public static void reportMergeSaveSuccess() {
        Reporter.report("MergeSaveSuccess");
    }

    public static void reportMergeSaveFailure() {
        Reporter.report("MergeSaveFailure");
    }
}
