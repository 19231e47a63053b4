/*
 * Declares what a playback dialog shows: cover, title, description, start and end time labels,
 * seek bar maximum and progress, a play or pause state, and dismissal.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.mute.view;

public interface IMutePlayView {

    void doDismiss();

    void setCover(String cover);

    void setTitle(String title);

    void setDescription(String description);

    void setStartTime(String startTime);

    void setEndTime(String endTime);

    void setSeekBarMax(int max);

    void setSeekBarProgress(int progress);

    /**
     * In RemovePlayDialog, setPause shows the play icon and setPlay shows the pause icon.
     */
    void setPause();

    void setPlay();

}
