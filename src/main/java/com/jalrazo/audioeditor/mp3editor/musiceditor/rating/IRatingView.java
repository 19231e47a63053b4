/*
 * Declares dismissal of the view and access to its Android Context.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.rating;

import android.content.Context;

public interface IRatingView {

    void doDismiss();

    Context getContext();

}
