package com.jalrazo.audioeditor.mp3editor.musiceditor;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.jalrazo.audioeditor.mp3editor.musiceditor.glide.AudioCover;
import com.jalrazo.audioeditor.mp3editor.musiceditor.glide.AudioCoverModelLoader;

import java.nio.ByteBuffer;

/**
 * Keeps the application context for the many places that need a Context outside an Activity
 * (strings, toasts, preferences, starting screens with NEW_TASK).
 */
public class MusicEditorApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // Glide has no loader for AudioCover of its own; this one reads the picture embedded in
        // the audio file. Registered here because no generated Glide module is built.
        Glide.get(this).getRegistry().prepend(AudioCover.class, ByteBuffer.class, new AudioCoverModelLoader.Factory());
    }

    public static Context applicationContext() {
        return context;
    }
}
