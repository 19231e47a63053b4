/*
 * Reads screen size and density from the application context to give the screen width and height
 * in pixels and to convert density-independent units to pixels.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.common;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;

public class ScreenManager {

    @SuppressWarnings("deprecation")
    public static int getScreenWidth() {
        Point point = new Point();
        WindowManager wm = (WindowManager) MusicEditorApplication.applicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);
        return point.x;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight() {
        Point point = new Point();
        WindowManager wm = (WindowManager) MusicEditorApplication.applicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);
        return point.y;
    }

    public static int dp2px(int dp) {
        float density = MusicEditorApplication.applicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.625 gives 26.25 + 0.5, cast to 26.
        return (int) (dp * density + 0.5f);
    }
}
