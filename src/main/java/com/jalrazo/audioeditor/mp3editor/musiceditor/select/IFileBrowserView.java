/*
 * Gives the file browser presenter the child fragment manager, the hosting activity, and a way to
 * close it.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public interface IFileBrowserView {

    public FragmentManager getChildFragmentManager();

    public void doFinish();

    public Activity getActivity();
}
