/*
 * Merge screen surface: an initial audio list, later additions, a list refresh, closing, and the
 * host activity.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.merge;

import android.app.Activity;

import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.util.ArrayList;

public interface IMergeView {

    void doFinish();

    void onInitFinish(ArrayList<Audio> audioList);

    void addAudioList(ArrayList<Audio> audioList);

    void refreshMergeList();

    Activity getActivity();

    boolean isFinishing();

}
