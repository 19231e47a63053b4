/*
 * Selection screen contract: receive the fragment pages once data is ready, set the title, close,
 * and show the selected audio.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseFragment;

import java.util.List;

public interface ISelectView {

    public void onInitDataFinish(List<BaseFragment> fragmentList);

    public void setTitle(String title);

    public void doFinish();

    public void showAudioSelected();
}
