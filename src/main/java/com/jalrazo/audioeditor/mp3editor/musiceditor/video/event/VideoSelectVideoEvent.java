/*
 * Holds one Video, fixed at construction; FileBrowserPresenter builds it when a video is picked
 * and calls send() on it.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.video.event;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.BaseEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;

/**
 * Carries a newly picked video to the video-to-audio screen.
 */
public class VideoSelectVideoEvent extends BaseEvent {

    private Video video;

    public VideoSelectVideoEvent(Video video) {
        this.video = video;
    }

    public Video getVideo() {
        return video;
    }
}
