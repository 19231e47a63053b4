/*
 * Surface of the compress screen: setters for the source's title, duration and path, getters for
 * the chosen channel, bitrate and sampling-rate ids, and playback control.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.compress;

import android.app.Activity;

import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public interface ICompressView {

    void doFinish();

    void setTitle(String title);

    void setDuration(String duration);

    void setPath(String path);

    void setDefaultOutputFormat();

    int getChannelId();

    int getBitrateId();

    int getSamplingRateId();

    void startPlay(Audio audio);

    void stopPlay();

    Activity getActivity();

    boolean isFinishing();

}
