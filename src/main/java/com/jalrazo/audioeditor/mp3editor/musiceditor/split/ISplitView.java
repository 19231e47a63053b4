/*
 * Lists what the split presenter needs from its screen: the hosting activity and its finishing
 * state, text for title, duration, path and selection, seek bar range and position, the split time
 * in seconds, and playback start and stop.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.split;

import android.app.Activity;

import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public interface ISplitView {
    Activity getActivity();

    void doFinish();

    void setTitle(String title);

    void setDuration(String duration);

    void setPath(String path);

    void setSplitSeekBarMaxProgress(int max);

    void setSplitSeekBarProgress(int progress);

    void setSelected(String selected);

    boolean isFinishing();

    float getSplitTime();

    void startPlay(Audio audio);

    void stopPlay();
}
