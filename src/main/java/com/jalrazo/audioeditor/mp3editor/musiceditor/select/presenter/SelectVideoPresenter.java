/*
 * Presenter for the video list page of the picker. The constructor builds one list source and
 * binds its listener, which relays start, finish and error to the view and turns a null list into
 * an empty one. initData runs that source for any caller code except the no-caller code 10001.
 * Previews work as on the audio side: one video at a time, state 2 while playing and 1 when
 * stopped, and the player is released on each stop. A tapped video either opens the video-to-audio
 * screen or goes back to the caller as an event, then the page finishes.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select.presenter;

import android.os.Bundle;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.source.AsyncSource;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.player.VideoPlayer;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.ISelectVideoView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.source.SelectVideoSource;
import com.jalrazo.audioeditor.mp3editor.musiceditor.video.VideoToAudioActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.video.event.VideoSelectVideoEvent;

import java.util.ArrayList;
import java.util.List;

public class SelectVideoPresenter {
    private ISelectVideoView selectVideoView;
    /**
     * One source per presenter. Beyond the 10001 check, the caller code does not affect what is
     * loaded.
     */
    private SelectVideoSource selectVideoSource;
    private VideoPlayer videoPlayer;

    private Video currentVideo;
    private int from;

    public SelectVideoPresenter(ISelectVideoView selectVideoView) {
        this.selectVideoView = selectVideoView;
        this.selectVideoSource = new SelectVideoSource();
        // Instance field initializers run before the constructor body, so
        // selectVideoSourceListener, though declared below, is already set here.
        this.selectVideoSource.setAsyncSourceListener(selectVideoSourceListener);
    }

    private AsyncSource.AsyncSourceListener<List<Video>> selectVideoSourceListener = new AsyncSource.AsyncSourceListener<List<Video>>() {
        @Override
        public void onStart() {
            selectVideoView.onInitStart();
        }

        @Override
        public void onFinish(List<Video> videoList) {
            if (videoList == null) {
                videoList = new ArrayList<>();
            }

            selectVideoView.onInitSuccess(videoList);
        }

        @Override
        public void onError() {
            selectVideoView.onInitFailure();
        }
    };

    public void initData(Bundle arguments) {
        if (arguments == null) {
            return;
        }

        from = arguments.getInt("FROM", 10001);

        // 10001: no caller given
        if (10001 == from) {
            return;
        }

        // Loads again on every initData call with a known code.
        selectVideoSource.execute();
    }

    public void startPlay(Video video) {
        if (video == null) {
            return;
        }

        // Stops the previous preview first so its row drops back to state 1 before the new one is
        // marked 2.
        if (currentVideo != null) {
            stopPlay(currentVideo);
        }

        currentVideo = video;
        currentVideo.setState(2);
        selectVideoView.refreshVideoList();

        releasePlay();

        videoPlayer = new VideoPlayer();
        videoPlayer.setPath(video.getPath());
        videoPlayer.setCallback(new VideoPlayer.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onPrepared() {
                // Playback starts only once the player reports prepared, which the prepared() call
                // below asks for.
                videoPlayer.play();
            }

            @Override
            public void onError(int msgId) {
                // Once the view is finishing, the callback returns early and leaves the closing
                // screen alone.
                if (selectVideoView.isFinishing()) {
                    return;
                }

                stopPlay(currentVideo);
            }

            @Override
            public void onCompletion() {
                if (selectVideoView.isFinishing()) {
                    return;
                }

                stopPlay(currentVideo);
            }
        });
        videoPlayer.prepared();
    }

    private void releasePlay() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    public void stopPlay(Video video) {
        if (video == null) {
            return;
        }

        video.setState(1);
        selectVideoView.refreshVideoList();

        releasePlay();
    }

    /**
     * Stops any preview when the page pauses; with nothing played yet, stopPlay returns at once.
     */
    public void onPause() {
        stopPlay(currentVideo);
    }

    public void onVideoListItemClicked(Video video) {
        if (video == null) {
            return;
        }

        // Only 10005 and 20005 act; any other stored code, including 0 before initData, leaves the
        // page open. This path uses the view's context, where the audio page uses the application
        // context.
        switch (from) {
            case 10005:
                VideoToAudioActivity.start(selectVideoView.getContext(), video);
                selectVideoView.doFinish();
                break;
            case 20005:
                new VideoSelectVideoEvent(video).send();
                selectVideoView.doFinish();
                break;
        }
    }
}
