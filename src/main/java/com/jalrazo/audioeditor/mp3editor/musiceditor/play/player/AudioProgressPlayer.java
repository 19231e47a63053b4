/*
 * Extends the audio MediaPlayer wrapper with a CommonTimer that reports the playback position
 * through Callback.onProgress during playback, and adds speed and volume control and a playing
 * query. prepared() creates the timer with the player, play and resume start it, and pause and
 * release cancel it, so progress ticks follow the play state. The call order is the same: set path
 * and callback, call prepared(), wait for onPrepared, then play.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.play.player;

import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonTimer;

import java.io.File;

public class AudioProgressPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        CommonTimer.Callback {

    private boolean prepared;
    private boolean paused;
    private CommonTimer progressTimer;
    private String path;
    private MediaPlayer mediaPlayer;
    private Callback callback;

    /**
     * A null or empty path gives -10001 without touching the current player; otherwise release()
     * cancels the old timer and frees the old player before both are recreated.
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
            // The timer is created together with the player but not started; ticks begin only in
            // play or resume.
            progressTimer = new CommonTimer();
            progressTimer.setCallback(this);
        } catch (Exception e) {
            // The report carries the path, whether that file exists and its size; the callback
            // then receives -10002.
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
        // Returning true marks the error as handled, so no onCompletion follows it.
        return true;
    }

    @Override
    public void onTime() {
        // Ticks that arrive before preparation or after release are dropped, so onProgress never
        // receives the -1 that getCurrentPosition returns in those states.
        if(mediaPlayer != null && prepared){
            if(callback != null){
                callback.onProgress(getCurrentPosition());
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if(callback != null){
            callback.onCompletion();
        }
    }

    public void play(){
        try {
            // The progress timer starts only after start succeeds. Nothing happens before
            // onPrepared or while paused, and an exception becomes -10003.
            if (mediaPlayer != null && prepared && !paused) {
                mediaPlayer.start();
                if(callback != null){
                    callback.onStart();
                }
                if(progressTimer != null){
                    progressTimer.start();
                }
            }
        } catch (Exception e) {
            CommonException.crash(e);
            if(callback != null){
                callback.onError(-10003);
            }
        }
    }

    /**
     * The timer is cancelled along with the player, so progress stops ticking until resume
     * restarts it.
     */
    public void pause(){
        paused = true;
        if(mediaPlayer != null){
            mediaPlayer.pause();
        }
        if(progressTimer != null){
            progressTimer.cancel();
        }
    }

    /**
     * With a prepared player, playback and progress ticks restart at once; otherwise preparation
     * begins again, and play must be called after onPrepared.
     */
    public void resume(){
        paused = false;
        if(mediaPlayer != null && prepared){
            mediaPlayer.start();
            if(progressTimer != null){
                progressTimer.start();
            }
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
        if(mediaPlayer != null && prepared){
            mediaPlayer.seekTo(time);
        }
    }

    public void setSpeed(float speed) {
        // PlaybackParams exist only from API 23, so on older devices, or before prepared() has
        // created a player, the speed is not applied; failures are reported rather than thrown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mediaPlayer != null){
            try {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            } catch (Exception e) {
                CommonException.crash(e);
            }
        }
    }

    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (Exception e) {
                CommonException.crash(e);
            }
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Asks MediaPlayer directly, so unlike isPrepared it is false both while paused and before a
     * player exists.
     */
    public boolean isPlaying() {
        if(mediaPlayer != null){
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public void release(){
        prepared = false;
        paused = false;
        if(progressTimer != null){
            progressTimer.cancel();
        }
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

        void onProgress(int progress);

        void onError(int error);

        void onCompletion();

    }

}
