/*
 * Logs fixed event names through Reporter.report: one creation event and six tap events, one per
 * entry. Each is a constant string with no parameters, so the log order is the only context around
 * a tap.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class MainReporter {

    public static void reportMainCreated() {
        Reporter.report("MainCreated");
    }

    public static void reportConvertClicked() {
        Reporter.report("ConvertClicked");
    }

    public static void reportMergeClicked() {
        Reporter.report("MergeClicked");
    }

    public static void reportMoreClicked() {
        Reporter.report("MoreClicked");
    }

    public static void reportMyCreationsClicked() {
        Reporter.report("MyCreationsClicked");
    }

    public static void reportTrimClicked() {
        Reporter.report("TrimClicked");
    }

    public static void reportVideoToAudioClicked() {
        Reporter.report("VideoToAudioClicked");
    }
}
