/*
 * Hosts audio playback by passing each play and stop request, with an optional file path or
 * playback speed, to an AudioPlayPresenter that initData creates with this activity as its view.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.play;

import android.app.Activity;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.presenter.AudioPlayPresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public class AudioPlayActivity extends BaseActivity implements IAudioPlayView {

    private AudioPlayPresenter audioPlayPresenter;

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {
        // The presenter stays null until this runs, so startPlay and stopPlay need initData to
        // have been called first.
        audioPlayPresenter = new AudioPlayPresenter(this);
    }

    public void startPlay(Audio audio){
        audioPlayPresenter.startPlay(audio);
    }

    public void startPlay(Audio audio, String path){
        audioPlayPresenter.startPlay(audio, path);
    }

    public void startPlay(Audio audio, float speed){
        audioPlayPresenter.startPlay(audio, speed);
    }

    public void stopPlay(){
        audioPlayPresenter.stopPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback each time the activity pauses, so audio does not keep playing once the
        // screen leaves the foreground.
        audioPlayPresenter.stopPlay();
    }

    @Override
    public Activity getActivity() {
        return AudioPlayActivity.this;
    }

}
