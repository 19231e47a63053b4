package com.jalrazo.audioeditor.mp3editor.musiceditor.launcher;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.launcher.presenter.LauncherPresenter;

/**
 * Launch screen. It shows for about a second, then the presenter opens the main screen and closes
 * this one; isFinishing, isDestroyed and finish of ILauncherView are Activity's own.
 */
public class LauncherActivity extends BaseActivity implements ILauncherView {

    private LauncherPresenter launcherPresenter;

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_launcher);
    }

    @Override
    protected void initData() {
        launcherPresenter = new LauncherPresenter(this);
        launcherPresenter.initData();
    }

}
