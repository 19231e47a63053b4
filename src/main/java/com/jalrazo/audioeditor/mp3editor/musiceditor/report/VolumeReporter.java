/*
 * Logs fixed event names for a save flow: created, save tapped, save started, success and failure.
 * Each is passed to Reporter.report as a bare string.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class VolumeReporter {

    public static void reportVolumeCreated() {
        Reporter.report("VolumeCreated");
    }

    public static void reportVolumeSaveClicked() {
        Reporter.report("VolumeSaveClicked");
    }

    public static void reportVolumeSaveStart() {
        Reporter.report("VolumeSaveStart");
    }

    public static void reportVolumeSaveSuccess() {
        Reporter.report("VolumeSaveSuccess");
    }

    public static void reportVolumeSaveFailure() {
        Reporter.report("VolumeSaveFailure");
    }
}
