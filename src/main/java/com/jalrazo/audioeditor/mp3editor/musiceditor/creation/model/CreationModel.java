/*
 * Builds Audio entries from the files in one directory. Title and extension come from each file
 * name, and duration comes from the file's media metadata. It can also delete every file in such a
 * directory. Files whose metadata cannot be read are left out, and the list is returned in the
 * reverse of the order listFiles gave.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation.model;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreationModel {

    /**
     * Returns null when the directory does not exist or listFiles yields null or nothing. A
     * directory whose files all fail to read yields an empty list instead.
     */
    public List<Audio> getAudioListBy(String audioPath){
        File creationDir = new File(audioPath);
        if (creationDir != null && creationDir.exists()){
            File[] files = creationDir.listFiles();

            if (files != null && files.length > 0){
                List<Audio> audioList = new ArrayList<>();
                for (File f : files){
                    Audio audio = new Audio();

                    try {
                        String title = f.getName();
                        // For "song.mp3" the title is "song" and the extension "MP3". For a name
                        // with no dot, lastIndexOf returns -1 and substring(0, -1) throws. Both
                        // fields then fall back to "", so the metadata title is used below.
                        audio.setTitle(title.substring(0, title.lastIndexOf(".")));
                        audio.setExtension(title.substring(title.lastIndexOf(".") + 1, title.length()).toUpperCase());
                    } catch (Exception e){
                        audio.setTitle("");
                        audio.setExtension("");
                        CommonException.crash(e);
                    }

                    MediaMetadataRetriever mmr = null;
                    try {
                        mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(f.getAbsolutePath());

                        if (TextUtils.isEmpty(audio.getTitle())){
                            audio.setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
                        }
                        // For a file with no duration metadata, extractMetadata returns null and
                        // parseInt throws. The file is then skipped like any other unreadable
                        // file.
                        audio.setDuration(Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));

                        // The retriever is released here on success, and in the catch block on
                        // failure.
                        mmr.release();
                    } catch (Exception e) {
                        // 无法读取的文件不加入列表
                        if (mmr != null) {
                            try {
                                mmr.release();
                            } catch (Exception ignored) {
                            }
                        }
                        continue;
                    }

                    audio.setSize(f.length());
                    audio.setPath(f.getAbsolutePath());

                    audioList.add(audio);
                }

                // Reverses the order listFiles returned; File does not guarantee that order to be
                // any particular one.
                Collections.reverse(audioList);
                return audioList;
            }
        }
        return null;
    }

    /**
     * Deletes the files directly inside the directory and ignores each delete result. Any
     * exception is reported through CommonException, and the method returns null in every case.
     */
    public Void deleteAllAudioBy(String audioPath){
        try {
            File creationDir = new File(audioPath);
            if (creationDir != null && creationDir.exists()){
                File[] files = creationDir.listFiles();

                if (files != null && files.length > 0){
                    for (File f : files){
                        if (f.exists()){
                            f.delete();
                        }
                    }
                }
            }
        } catch (Exception e){
            CommonException.crash(e);
        }

        return null;
    }

}
