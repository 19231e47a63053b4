/*
 * The same callbacks as the audio selection view, for videos, plus getContext so the presenter can
 * obtain a Context.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select;

import android.content.Context;

import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;

import java.util.List;

public interface ISelectVideoView {

    public void onInitStart();

    public void onInitFailure();

    public void onInitSuccess(List<Video> videoList);

    public void refreshVideoList();

    public void doFinish();

    public Context getContext();

    public boolean isFinishing();
}
