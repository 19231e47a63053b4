/*
 * Declares what a screen exposes to show an audio's title, duration and path, to start and stop
 * its playback, to finish, and to report whether it is finishing.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.reverse;

import android.app.Activity;

import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public interface IReverseView {

    void doFinish();

    void setTitle(String title);

    void setDuration(String duration);

    void setPath(String path);

    void startPlay(Audio audio);

    void stopPlay();

    Activity getActivity();

    boolean isFinishing();

}
