/*
 * Queries MediaStore's external audio table on the background side of AsyncSource and turns each
 * row into an Audio, newest added first. The constructor's extensions decide whether rows are
 * filtered by file extension, and rows with an empty path are skipped. Any failure ends the loop
 * and returns the rows read so far.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select.source;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.source.AsyncSource;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads the device's audio files from MediaStore, newest first.
 */
public class SelectAudioSource extends AsyncSource<Void, List<Audio>> {

    /**
     * Lower-case extensions to keep; null keeps every audio.
     */
    private List<String> extensions;

    /**
     * Calling it with no arguments, as in new SelectAudioSource(), gives an empty array, so the
     * field stays null and nothing is filtered.
     */
    public SelectAudioSource(String... extensions) {
        if (extensions != null && extensions.length > 0) {
            this.extensions = Arrays.asList(extensions);
        }
    }

    @Override
    protected List<Audio> onBackground(Void... data) {
        List<Audio> audioList = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE
        };
        Cursor cursor = null;
        try {
            cursor = MusicEditorApplication.applicationContext().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Audio.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes 0 to 3 follow the projection order: title, data path, duration,
                // size.
                String path = cursor.getString(1);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                // "song.mp3" gives "MP3", the same case the creations list uses.
                String extension = path.substring(path.lastIndexOf(".") + 1);
                // The extension is lower-cased before the check, so "MP3" and "mp3" both match an
                // entry "mp3".
                if (extensions != null && !extensions.contains(extension.toLowerCase())) {
                    continue;
                }
                Audio audio = new Audio();
                audio.setTitle(cursor.getString(0));
                audio.setPath(path);
                audio.setDuration(cursor.getInt(2));
                audio.setSize(cursor.getLong(3));
                audio.setExtension(extension.toUpperCase());
                audioList.add(audio);
            }
        } catch (Exception e) {
            CommonException.crash(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return audioList;
    }
}
