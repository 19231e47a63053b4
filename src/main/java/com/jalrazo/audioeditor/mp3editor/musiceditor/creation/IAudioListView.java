/*
 * Callbacks a presenter uses to drive an audio list: load states, refresh, and whether the
 * activity is finishing.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation;

import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.util.List;

public interface IAudioListView {

    void onInitStart();

    void onInitSuccess(List<Audio> datas);

    void onInitFailure();

    void refreshAudioList();

    boolean isFinishing();
}
