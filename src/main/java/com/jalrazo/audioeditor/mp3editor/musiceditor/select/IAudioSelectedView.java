/*
 * Lets the selected-audio presenter set the list's layout height.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select;

public interface IAudioSelectedView {

    public void setAudioSelectedListHeight(int height);
}
