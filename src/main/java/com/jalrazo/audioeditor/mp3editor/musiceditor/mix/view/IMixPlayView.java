/*
 * Mix playback surface: start and end times, seek bar range and position, play/pause state, and
 * closing.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.mix.view;

public interface IMixPlayView {

    void doDismiss();

    void setStartTime(String startTime);

    void setEndTime(String endTime);

    void setSeekBarMax(int max);

    void setSeekBarProgress(int progress);

    void setPause();

    void setPlay();

}
