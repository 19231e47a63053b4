/*
 * Runs a MediaPlayer over a video file path with the same life cycle as the audio wrapper: set the
 * path and Callback, call prepared() to begin asynchronous preparation, then call play once
 * onPrepared arrives. A paused flag set by pause blocks play until resume clears it, and release
 * frees the player and clears both flags. Until preparation completes, duration and position read
 * as -1 and seeks do nothing.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.play.player;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;

import java.io.File;

public class VideoPlayer implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    private boolean prepared;
    private boolean paused;
    private String path;
    private MediaPlayer mediaPlayer;
    private Callback callback;

    /**
     * With a null or empty path the callback gets -10001 and nothing else changes; otherwise any
     * earlier player is released first, which resets the flags, before a new one is built.
     */
    public void prepared(){
        if(TextUtils.isEmpty(path)){
            if(callback != null){
                callback.onError(-10001);
            }
            return;
        }
        release();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure while setting the source or starting preparation is reported with the
            // path, whether the file exists and its size appended, then passed to the callback as
            // -10002.
            CommonException.crash(
                    new Exception(
                            e.getMessage()
                                    + "/" + path
                                    + "/" + new File(path).exists()
                                    + "/" + new File(path).length()
                    )
            );
            if(callback != null){
                callback.onError(-10002);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if(callback != null){
            callback.onPrepared();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if(callback != null){
            callback.onError(what);
        }
        // Returning true tells MediaPlayer the error is handled, which keeps it from calling
        // onCompletion afterwards.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if(callback != null){
            callback.onCompletion();
        }
    }

    public void play(){
        try {
            // A start before onPrepared or after pause is silently skipped; an exception from
            // start becomes error -10003.
            if (mediaPlayer != null && prepared && !paused) {
                mediaPlayer.start();
                if(callback != null){
                    callback.onStart();
                }
            }
        } catch (Exception e) {
            CommonException.crash(e);
            if(callback != null){
                callback.onError(-10003);
            }
        }
    }

    public void pause(){
        paused = true;
        if(mediaPlayer != null){
            mediaPlayer.pause();
        }
    }

    /**
     * Without a prepared player this runs prepared() again and discards any preparation in
     * progress; playback then needs another play call after onPrepared.
     */
    public void resume(){
        paused = false;
        if(mediaPlayer != null && prepared){
            mediaPlayer.start();
        }
        else{
            prepared();
        }
    }

    public int getDuration(){
        if(mediaPlayer != null && prepared){
            return mediaPlayer.getDuration();
        }
        return -1;
    }

    public int getCurrentPosition(){
        if(mediaPlayer != null && prepared){
            return mediaPlayer.getCurrentPosition();
        }
        return -1;
    }

    public void seekTo(int time){
        if(mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(time);
        }
    }

    public void release(){
        prepared = false;
        paused = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    public interface Callback{

        void onPrepared();

        void onStart();

        void onError(int error);

        void onCompletion();

    }
}
