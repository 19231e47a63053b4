/*
 * Logs fixed event names for a save flow: created, save tapped, save started, success and failure.
 * Each is passed to Reporter.report as a bare string.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class SpeedReporter {

    public static void reportSpeedCreated() {
        Reporter.report("SpeedCreated");
    }

    public static void reportSpeedSaveClicked() {
        Reporter.report("SpeedSaveClicked");
    }

    public static void reportSpeedSaveStart() {
        Reporter.report("SpeedSaveStart");
    }

    public static void reportSpeedSaveSuccess() {
        Reporter.report("SpeedSaveSuccess");
    }

    public static void reportSpeedSaveFailure() {
        Reporter.report("SpeedSaveFailure");
    }
}
