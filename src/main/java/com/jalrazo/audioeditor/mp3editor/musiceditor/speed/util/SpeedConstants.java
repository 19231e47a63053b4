/*
 * Holds the DecimalFormat pattern that shows speed with one decimal.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.speed.util;

public class SpeedConstants {
    public static final String SPEED_FORMAT = "0.0";
}
