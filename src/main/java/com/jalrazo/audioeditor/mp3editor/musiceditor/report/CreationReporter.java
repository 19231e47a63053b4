/*
 * Logs one fixed event name through Reporter.report when called.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.report;

public class CreationReporter {

    public static void reportCreationCreated() {
        Reporter.report("CreationCreated");
    }
}
