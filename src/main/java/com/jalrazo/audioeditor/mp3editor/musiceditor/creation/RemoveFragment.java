/*
 * Defines the remove tab, which lists files saved under key 10012, with a localized title from
 * application resources.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation;

import android.os.Build;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPath;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPathForR;

import java.io.File;

public class RemoveFragment extends AudioListFragment {

    @Override
    public String getTitle() {
        return MusicEditorApplication.applicationContext().getString(R.string.creation_remove_title);
    }

    public static RemoveFragment instance() {
        return new RemoveFragment();
    }

    @Override
    public String getPath() {
        // On level 30 and above the save directory is used as it is, while below it an "Audio"
        // subfolder is added. For example, a save directory D gives D on new builds and D/Audio on
        // old ones.
        if (Build.VERSION.SDK_INT >= 30) {
            return AudioPathForR.getSaveDirBy(getFrom());
        }
        return new File(AudioPath.getSaveDirBy(getFrom()), "Audio").getAbsolutePath();
    }

    @Override
    public int getFrom() {
        // Chooses both the folder and which delete events this tab handles.
        return 10012;
    }
}
