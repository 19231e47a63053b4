/*
 * Works out the folder where an editing feature saves its output, keyed by an integer feature id.
 * getAudioDir maps each id to a subfolder name, and getSaveDirBy picks a base storage directory by
 * Android version, then creates base/app name/subfolder. Any step that cannot produce an existing
 * directory ends with an empty string rather than an exception, so callers must check for "".
 * getSaveDate supplies a timestamp suited to building unique file names.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.common;

import android.os.Build;
import android.os.Environment;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioPath {
    /**
     * Ids 10002 to 10014 each have their own folder name; any other id, including 10001 or 0,
     * shares the "Default" folder.
     */
    public static String getAudioDir(int fragmentId) {
        switch (fragmentId) {
            case 10002:
                return "Trim";
            case 10003:
                return "Merge";
            case 10004:
                return "Convert";
            case 10005:
                return "Video";
            case 10006:
                return "Mix";
            case 10007:
                return "Compress";
            case 10008:
                return "Tag";
            case 10009:
                return "Split";
            case 10010:
                return "Reverse";
            case 10011:
                return "Speed";
            case 10012:
                return "Remove";
            case 10013:
                return "Mute";
            case 10014:
                return "Volume";
            default:
                return "Default";
        }
    }

    public static String getSaveDirBy(int fragmentId) {
        String saveDir;
        File externalDir;
        // From Android R (API 30) the app-specific Music directory is tried first, and then the
        // internal files directory; the public Music directory is not used in this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            externalDir = MusicEditorApplication.applicationContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);

            if (externalDir == null || !externalDir.exists()) {
                externalDir = MusicEditorApplication.applicationContext().getFilesDir();

                if (externalDir == null || !externalDir.exists()) {
                    return "";
                }
            }
        } else {
            // Below Android R the chain is public Music, then app-specific Music, then internal
            // files, stopping at the first directory that exists.
            externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);

            if (externalDir == null || !externalDir.exists()) {
                externalDir = MusicEditorApplication.applicationContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);

                if (externalDir == null || !externalDir.exists()) {
                    externalDir = MusicEditorApplication.applicationContext().getFilesDir();

                    if (externalDir == null || !externalDir.exists()) {
                        return "";
                    }
                }
            }
        }

        File appDir;
        String appName = MusicEditorApplication.applicationContext().getString(R.string.app_name);
        appDir = new File(externalDir, appName);

        // mkdirs can fail silently, so existence is checked again after it instead of trusting its
        // return value.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        if (!appDir.exists()) {
            return "";
        }

        File audioDir;
        String audioName = getAudioDir(fragmentId);
        audioDir = new File(appDir, audioName);

        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }

        if (!audioDir.exists()) {
            return "";
        }

        // For id 10002 and an existing app-specific Music base, the result is that base plus the
        // app name folder plus "Trim".
        saveDir = audioDir.getAbsolutePath();
        return saveDir;
    }

    public static String getSaveDate() {
        // Fields from year down to milliseconds are joined by underscores, so names made within
        // the same second still differ. A new formatter is built on each call, so no instance is
        // shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
        return sdf.format(new Date());
    }
}
