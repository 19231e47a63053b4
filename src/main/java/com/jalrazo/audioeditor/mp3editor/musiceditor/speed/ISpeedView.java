/*
 * Calls the speed screen's view answers: showing title, duration, path, seek bar and speed text,
 * playing an Audio at a given rate, and closing the screen.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.speed;

import android.app.Activity;

import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public interface ISpeedView {

    void doFinish();

    void setTitle(String title);

    void setDuration(String duration);

    void setPath(String path);

    void setSeekBarMax(int max);

    void setSeekBarProgress(int progress);

    void setSpeed(String speed);

    void startPlay(Audio audio, float speed);

    Activity getActivity();

    boolean isFinishing();

}
