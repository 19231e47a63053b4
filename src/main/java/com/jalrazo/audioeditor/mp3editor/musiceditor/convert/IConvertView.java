/*
 * Contract between ConvertPresenter and its screen: setters for the audio info lines,
 * output-format radio controls, playback start and stop, and finishing. getOutputFormatId returns
 * a radio button view id, which the presenter maps to a file extension.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.convert;

import android.app.Activity;

import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public interface IConvertView {

    Activity getActivity();

    boolean isFinishing();

    void doFinish();

    void setTitle(String title);

    void setDuration(String duration);

    void setPath(String path);

    void showAllRadioButton();

    void hideMP3RadioButton();

    void hideAACRadioButton();

    void hideM4ARadioButton();

    void hideWAVRadioButton();

    int getOutputFormatId();

    void startPlay(Audio audio);

    void startPlay(Audio audio, String type);

    void stopPlay();

}
