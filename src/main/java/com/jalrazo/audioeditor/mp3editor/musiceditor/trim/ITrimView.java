/*
 * Contract for a basic trim screen: a presenter loads an Audio into it, reads the chosen start and
 * end times, and can stop playback or close it.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.trim;

import android.app.Activity;

import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public interface ITrimView {
    Activity getActivity();

    void initAudio(Audio audio);

    boolean isWaveformInitialized();

    void setTitle(String title);

    float getStartTime();

    float getEndTime();

    boolean isFinishing();

    void doFinish();

    void stopPlay();
}
