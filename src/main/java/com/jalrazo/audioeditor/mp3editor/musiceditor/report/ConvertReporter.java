/*
 * Logs fixed event names for one screen's save flow: created, save tapped, save started, then
 * success or failure. Each call writes one info line through Reporter.report; the order is up to
 * callers.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class ConvertReporter {

    public static void reportConvertCreated() {
        Reporter.report("ConvertCreated");
    }

    public static void reportConvertSaveClicked() {
        Reporter.report("ConvertSaveClicked");
    }

    public static void reportConvertSaveStart() {
        Reporter.report("ConvertSaveStart");
    }

    public static void reportConvertSaveSuccess() {
        Reporter.report("ConvertSaveSuccess");
    }

    public static void reportConvertSaveFailure() {
        Reporter.report("ConvertSaveFailure");
    }
}
