/*
 * Resolves the same feature output folder as AudioPath but always tries the public Music directory
 * first, whatever the Android version, falling back to app-specific Music and then internal files.
 * DeviceManager uses it on Android R and later as the place to copy finished files. It builds
 * base/app name/feature subfolder with the same folder names and the same rule: "" when any
 * directory cannot be made to exist.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.common;

import android.os.Environment;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;

import java.io.File;

public class AudioPathForR {
    public static String getSaveDirBy(int fragmentId) {
        String saveDir;

        File externalDir;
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

        File appDir;
        String appName = MusicEditorApplication.applicationContext().getString(R.string.app_name);
        appDir = new File(externalDir, appName);

        // Created only when missing, then rechecked, because mkdirs may fail without throwing.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        if (!appDir.exists()) {
            return "";
        }

        File audioDir;
        String audioName = AudioPath.getAudioDir(fragmentId);
        audioDir = new File(appDir, audioName);

        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }

        if (!audioDir.exists()) {
            return "";
        }

        saveDir = audioDir.getAbsolutePath();
        return saveDir;
    }
}
