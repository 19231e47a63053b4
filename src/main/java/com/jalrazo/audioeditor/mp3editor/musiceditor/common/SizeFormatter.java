/*
 * Turns a byte count into a short readable size string using the platform file-size formatter and
 * the application context.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.common;

import android.text.format.Formatter;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;

public class SizeFormatter {
    public static String format(long size) {
        return Formatter.formatFileSize(MusicEditorApplication.applicationContext(), size);
    }
}
