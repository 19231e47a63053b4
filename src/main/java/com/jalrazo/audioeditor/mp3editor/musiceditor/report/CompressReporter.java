/*
 * Logs fixed event names for one editing screen: created, save tapped, save started, and save
 * success or failure. Each goes to Reporter.report as a bare string, and nothing here enforces
 * their order.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class CompressReporter {

    public static void reportCompressCreated() {
        Reporter.report("CompressCreated");
    }

    public static void reportCompressSaveClicked() {
        Reporter.report("CompressSaveClicked");
    }

    public static void reportCompressSaveStart() {
        Reporter.report("CompressSaveStart");
    }

    public static void reportCompressSaveSuccess() {
        Reporter.report("CompressSaveSuccess");
    }

    public static void reportCompressSaveFailure() {
        Reporter.report("CompressSaveFailure");
    }
}
