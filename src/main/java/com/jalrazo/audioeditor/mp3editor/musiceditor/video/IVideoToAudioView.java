/*
 * Calls the video-to-audio screen's view answers: showing a video's title, duration and path,
 * reading or resetting the chosen output format, and starting or stopping playback.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.video;

import android.app.Activity;

import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;

public interface IVideoToAudioView {

    void doFinish();

    void setTitle(String title);

    void setDuration(String duration);

    void setPath(String path);

    int getOutputFormatId();

    void setDefaultOutputFormat();

    void startPlay(Video video, String outputFormat);

    void stopPlay();

    Activity getActivity();

    boolean isFinishing();

}
