/*
 * Lets a presenter check and close the launcher screen.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.launcher;

public interface ILauncherView {

    boolean isFinishing();

    boolean isDestroyed();

    void finish();

}
