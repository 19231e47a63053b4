/*
 * Lets a caller close this view and declares nothing else.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.merge.view;

public interface IMergeMoreView {

    void doDismiss();

}
