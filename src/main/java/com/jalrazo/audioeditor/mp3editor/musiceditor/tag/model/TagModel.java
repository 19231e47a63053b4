/*
 * Resolves an image content URI to a file path by reading the MediaStore DATA column of the first
 * row.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.tag.model;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;

public class TagModel {

    /**
     * Returns null when the query gives no cursor or no rows, or when anything throws, such as a
     * missing DATA column in getColumnIndexOrThrow, after passing the error to
     * CommonException.crash. The finally block closes the cursor on every path.
     */
    public String queryPhotoPathBy(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = MusicEditorApplication.applicationContext().getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } catch (Exception e) {
            CommonException.crash(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
