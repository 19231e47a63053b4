/*
 * Calls the trim screen's playback view answers: cover, title, description, start and end times,
 * seek bar range and position, the play or pause state, and dismissal.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.trim.view;

public interface ITrimAdvancedPlayView {

    void doDismiss();

    void setCover(String cover);

    void setTitle(String title);

    void setDescription(String description);

    void setStartTime(String startTime);

    void setEndTime(String endTime);

    void setSeekBarMax(int max);

    void setSeekBarProgress(int progress);

    void setPause();

    void setPlay();

}
