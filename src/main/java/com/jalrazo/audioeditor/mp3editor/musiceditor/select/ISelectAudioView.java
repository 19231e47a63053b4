/*
 * Callbacks for loading the audio list (start, failure, or success with the list) plus refresh,
 * close and a finishing check.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select;

import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.util.List;

public interface ISelectAudioView {

    public void onInitStart();

    public void onInitFailure();

    public void onInitSuccess(List<Audio> audioList);

    public void refreshAudioList();

    public void doFinish();

    public boolean isFinishing();
}
