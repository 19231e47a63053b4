/*
 * Waits one second after initData, then opens the main screen and closes the launcher view. Both
 * steps are skipped if that view is already finishing or destroyed by then.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.launcher.presenter;

import android.os.Handler;
import android.os.Looper;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.launcher.ILauncherView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.main.MainActivity;

public class LauncherPresenter {

    private ILauncherView launcherView;

    public LauncherPresenter(ILauncherView launcherView) {
        this.launcherView = launcherView;
    }

    public void initData() {
        delayForEnterMain();
    }

    private void delayForEnterMain() {
        // Posting to the main looper runs enterMain on the UI thread after 1000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                enterMain();
            }
        }, 1000);
    }

    private void enterMain() {
        // The launcher may have closed during the delay, and this check stops the main screen from
        // opening after that.
        if (!launcherView.isFinishing() && !launcherView.isDestroyed()) {
            // The application context works here because MainActivity.start adds
            // FLAG_ACTIVITY_NEW_TASK.
            MainActivity.start(MusicEditorApplication.applicationContext());
            launcherView.finish();
        }
    }

}
