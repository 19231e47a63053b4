/*
 * Defines the compress tab, which lists files saved under key 10007 with a localized title from
 * application resources.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation;

import android.os.Build;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPath;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPathForR;

public class CompressFragment extends AudioListFragment {

    @Override
    public String getTitle() {
        return MusicEditorApplication.applicationContext().getString(R.string.creation_compress_title);
    }

    public static CompressFragment instance() {
        return new CompressFragment();
    }

    @Override
    public String getPath() {
        // Build level 30 and above take the directory from AudioPathForR and older levels from
        // AudioPath, both by this tab's key.
        if (Build.VERSION.SDK_INT >= 30) {
            return AudioPathForR.getSaveDirBy(getFrom());
        }
        return AudioPath.getSaveDirBy(getFrom());
    }

    @Override
    public int getFrom() {
        // Chooses both the folder and which delete events this tab handles.
        return 10007;
    }
}
