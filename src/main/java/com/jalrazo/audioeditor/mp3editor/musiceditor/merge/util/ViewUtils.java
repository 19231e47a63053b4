package com.jalrazo.audioeditor.mp3editor.musiceditor.merge.util;

import android.view.View;

public class ViewUtils {

    /**
     * Tells whether (x, y), in the parent's coordinates, falls inside the view as it is drawn,
     * that is with its translation added to its layout bounds.
     */
    public static boolean hitTest(View v, int x, int y) {
        final int tx = (int) (v.getTranslationX() + 0.5f);
        final int ty = (int) (v.getTranslationY() + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;

        return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
    }
}
