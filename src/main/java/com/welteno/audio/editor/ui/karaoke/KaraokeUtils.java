/*
 * Holds one static method that takes no arguments and does nothing.
 */
package com.welteno.audio.editor.ui.karaoke;

public final class KaraokeUtils {

    @SuppressWarnings("unused")
    public static void noOp() {
    }
}
