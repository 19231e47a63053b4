/*
 * Declares two public static int constants, 6000 and 1000, for other classes.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.trim.util;

public class TrimConstants {
    public static final int MOCK_PROCESSING_COUNT_DOWN_FUTURE = 6000;
    public static final int MOCK_PROCESSING_COUNT_DOWN_INTERVAL = 1000;
}
