/*
 * Hosts a file browser page whose behaviour lives in FileBrowserPresenter; the fragment supplies
 * the layout, applies the file manager theme to its activity, and forwards visibility, back
 * presses and destruction. The "FROM" value that instance() puts in the arguments reaches the
 * presenter through initData(getArguments()). A visibility hint reaches the presenter only after
 * initData has created it.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.presenter.FileBrowserPresenter;

import org.openintents.filemanager.util.UIUtils;

public class FileBrowserFragment extends BaseFragment implements IFileBrowserView {

    private FileBrowserPresenter fileBrowserPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_browser, container, false);
    }

    @Override
    protected void initUI() {
        UIUtils.setThemeFor(getActivity());
    }

    @Override
    protected void initData() {
        fileBrowserPresenter = new FileBrowserPresenter(this);
        fileBrowserPresenter.initData(getArguments());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint can arrive before initData, while the presenter is still null; such early hints
        // are dropped.
        if (isVisibleToUser) {
            if (fileBrowserPresenter != null) {
                fileBrowserPresenter.setUserVisibleHint();
            }
        }
    }

    @Override
    public String getTitle() {
        String title =
                MusicEditorApplication.applicationContext().getString(R.string.select_audio_file_browser);
        return title;
    }

    public boolean pressBack() {
        // Any exception, including a presenter not yet created, is reported as false, the same as
        // a press the presenter did not consume.
        try {
            return fileBrowserPresenter.pressBack();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void doFinish() {
        // Finishes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        fileBrowserPresenter.onDestroy();
    }

    public static FileBrowserFragment instance(int type) {
        FileBrowserFragment fileBrowserFragment = new FileBrowserFragment();

        Bundle args = new Bundle();
        // Read back by the presenter through getArguments() in initData.
        args.putInt("FROM", type);
        fileBrowserFragment.setArguments(args);

        return fileBrowserFragment;
    }
}
