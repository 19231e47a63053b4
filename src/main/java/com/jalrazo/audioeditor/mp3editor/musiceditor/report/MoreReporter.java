/*
 * Logs fixed event names through Reporter.report: one creation event and nine tap events, one per
 * tool entry. Each name is a plain string, so renaming one changes what appears in the log and any
 * filter keyed on it. The tap names end in "Clicked" and do not clash with the "SaveClicked" names
 * of the per-screen reporters.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class MoreReporter {

    public static void reportMoreCreated() {
        Reporter.report("MoreCreated");
    }

    public static void reportCompressClicked() {
        Reporter.report("CompressClicked");
    }

    public static void reportMixClicked() {
        Reporter.report("MixClicked");
    }

    public static void reportMuteClicked() {
        Reporter.report("MuteClicked");
    }

    public static void reportRemoveClicked() {
        Reporter.report("RemoveClicked");
    }

    public static void reportReverseClicked() {
        Reporter.report("ReverseClicked");
    }

    public static void reportSpeedClicked() {
        Reporter.report("SpeedClicked");
    }

    public static void reportSplitClicked() {
        Reporter.report("SplitClicked");
    }

    public static void reportTagClicked() {
        Reporter.report("TagClicked");
    }

    public static void reportVolumeClicked() {
        Reporter.report("VolumeClicked");
    }
}
