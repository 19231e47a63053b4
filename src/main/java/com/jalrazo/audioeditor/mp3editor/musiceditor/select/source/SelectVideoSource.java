/*
 * Runs on AsyncSource's background side. It queries MediaStore's external video table sorted by
 * date added, newest first, and builds one Video per row with title, path, duration, size and an
 * upper-cased extension. Unlike the audio source it keeps every row that has a non-empty path. A
 * failed query or read ends the loop and returns whatever was collected.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select.source;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.source.AsyncSource;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the device's video files from MediaStore, newest first.
 */
public class SelectVideoSource extends AsyncSource<Void, List<Video>> {

    @Override
    protected List<Video> onBackground(Void... data) {
        List<Video> videoList = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE
        };
        Cursor cursor = null;
        try {
            // A null cursor skips the loop and yields an empty list.
            cursor = MusicEditorApplication.applicationContext().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                // Indexes follow the projection: 0 title, 1 path, 2 duration, 3 size.
                String path = cursor.getString(1);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                // "clip.mp4" gives "MP4".
                String extension = path.substring(path.lastIndexOf(".") + 1);
                Video video = new Video();
                video.setTitle(cursor.getString(0));
                video.setPath(path);
                video.setDuration(cursor.getInt(2));
                video.setSize(cursor.getLong(3));
                video.setExtension(extension.toUpperCase());
                videoList.add(video);
            }
        } catch (Exception e) {
            CommonException.crash(e);
        } finally {
            // Closed in finally so that the cursor is freed on both the normal path and the
            // failure path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoList;
    }
}
