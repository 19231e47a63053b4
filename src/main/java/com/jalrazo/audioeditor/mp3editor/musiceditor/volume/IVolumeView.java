/*
 * Calls the volume screen's view answers: labels, seek bar, volume text, playback of an Audio and
 * closing; getDB reads back the chosen decibel change as an int.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.volume;

import android.app.Activity;

import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public interface IVolumeView {

    void doFinish();

    void setTitle(String title);

    void setDuration(String duration);

    void setPath(String path);

    void setSeekBarMax(int max);

    void setSeekBarProgress(int progress);

    void setVolume(String volume);

    int getDB();

    void startPlay(Audio audio);

    void stopPlay();

    Activity getActivity();

    boolean isFinishing();

}
