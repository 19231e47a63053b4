/*
 * Declares the calls a screen takes to show an audio's title, duration and path, a selectable
 * range with its two handle values and time labels, and to stop playback or finish.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.mute;

import android.app.Activity;

public interface IMuteView {

    void doFinish();

    void setTitle(String title);

    void setDuration(String duration);

    void setPath(String path);

    void setMuteRange(float min, float max);

    void setMuteValue(float left, float right);

    void setStartDuration(String duration);

    void setEndDuration(String duration);

    void stopPlay();

    Activity getActivity();

    boolean isFinishing();

}
