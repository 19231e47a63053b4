/*
 * Abstract base for screens that play video, passing each play and stop request, with an optional
 * path, to a VideoPlayPresenter that initData builds with this activity as its view.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.play;

import android.app.Activity;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.presenter.VideoPlayPresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;

public abstract class VideoPlayActivity extends BaseActivity implements IVideoPlayView {

    private VideoPlayPresenter videoPlayPresenter;

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {
        videoPlayPresenter = new VideoPlayPresenter(this);
    }

    public void startPlay(Video video){
        videoPlayPresenter.startPlay(video);
    }

    public void startPlay(Video video, String path){
        videoPlayPresenter.startPlay(video, path);
    }

    public void stopPlay(){
        videoPlayPresenter.stopPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback each time the activity pauses; like the other methods, this needs
        // initData to have created the presenter first.
        videoPlayPresenter.stopPlay();
    }

    @Override
    public Activity getActivity() {
        return VideoPlayActivity.this;
    }

}
