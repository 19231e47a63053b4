/*
 * Declares what the view exposes to its caller: a way to finish it and its Android Context.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.more;

import android.content.Context;

public interface IMoreView {

    void doFinish();

    Context getContext();

}
