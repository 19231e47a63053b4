/*
 * Callbacks the creation presenter uses on its screen: finish it, supply tabs, select a tab, play
 * audio, reach its activity.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation;

import android.app.Activity;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.util.List;

public interface ICreationView {

    void doFinish();

    void onInitFinish(List<BaseFragment> fragments);

    void startPlay(Audio audio);

    void setCurrentItem(int position);

    Activity getActivity();

}
