/*
 * Gives fragments a title and a fixed two-step setup, run when the host activity has been created:
 * initUI first, then initData, so data loading can rely on views that are already set up.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public abstract String getTitle();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        initUI();
        initData();
    }

    protected abstract void initUI();

    protected abstract void initData();
}
