/*
 * Logs fixed event names for a save flow: created, save tapped, save started, success and failure.
 * Each is passed to Reporter.report as a bare string.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class RemoveReporter {

    public static void reportRemoveCreated() {
        Reporter.report("RemoveCreated");
    }

    public static void reportRemoveSaveClicked() {
        Reporter.report("RemoveSaveClicked");
    }

    public static void reportRemoveSaveStart() {
        Reporter.report("RemoveSaveStart");
    }

    public static void reportRemoveSaveSuccess() {
        Reporter.report("RemoveSaveSuccess");
    }

    public static void reportRemoveSaveFailure() {
        Reporter.report("RemoveSaveFailure");
    }
}
