/*
 * Wraps one MediaPlayer for a file path, preparing it asynchronously and reporting preparation,
 * start, errors and completion through a Callback. Callers set the path and callback, call
 * prepared(), wait for onPrepared, then call play. pause and resume toggle a paused flag that play
 * respects, and release frees the player and resets both flags. Until preparation finishes, the
 * queries return -1 and seeks are ignored.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.play.player;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;

import java.io.File;

public class AudioPlayer implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    private boolean prepared;
    private boolean paused;
    private String path;
    private MediaPlayer mediaPlayer;
    private Callback callback;

    /**
     * A null or empty path reports -10001 and leaves any existing player as it is; otherwise the
     * previous player is released first, so only one MediaPlayer is alive and the flags start
     * cleared.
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
            // The reported message adds the path, whether that file exists and its length; the
            // callback then gets -10002.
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
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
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
            // Does nothing before onPrepared or while paused; a failing start is reported as
            // -10003.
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
     * When there is no prepared player, resume starts preparation over instead of playing. Calling
     * it during preparation releases that player and begins again, and playback then waits for a
     * later play call.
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
