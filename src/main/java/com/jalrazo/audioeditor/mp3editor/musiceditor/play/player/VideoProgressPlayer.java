/*
 * Wraps one Android MediaPlayer for a file path, passes its prepare, error and completion events
 * to a single Callback, and reports the play position on each CommonTimer tick while playing.
 * Callers set the path and callback, then call prepared(), which starts asynchronous preparation.
 * The prepared flag turns true only in onPrepared, and until then play, seek and the position
 * queries do nothing or return -1. The paused flag blocks play() until resume() clears it, and
 * release() resets both flags and frees the player.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.play.player;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonTimer;

import java.io.File;

/**
 * 1.对播放进行回调
 * 2.定时刷新播放的进度
 */
public class VideoProgressPlayer
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, CommonTimer.Callback {

    /**
     * Every call site checks this for null, so leaving it unset just silences events.
     */
    private Callback callback;
    private MediaPlayer mediaPlayer;
    private CommonTimer progressTimer;

    private String path;
    private boolean prepared;
    /**
     * Set by pause() and cleared by resume() or release(); while set, play() does nothing.
     */
    private boolean paused;

    /**
     * An empty path reports -10001 and builds nothing. release() runs first, so any earlier player
     * and timer are freed before new ones are made. prepareAsync returns at once and onPrepared
     * fires later. A setup failure goes to the crash handler with the message, path, file
     * existence and file length, then reaches the callback as -10002.
     */
    public void prepared() {
        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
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
            progressTimer = new CommonTimer();
            progressTimer.setCallback(this);
        } catch (Exception e) {
            StringBuffer stringBuilder = new StringBuffer();
            stringBuilder.append(e.getMessage()).append("/").append(path);
            File file = new File(path);
            stringBuilder.append("/").append(file.exists()).append("/").append(file.length());
            CommonException.crash(new Exception(stringBuilder.toString()));
            if (callback != null) {
                callback.onError(-10002);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (callback != null) {
            callback.onPrepared();
        }
    }

    /**
     * The callback gets MediaPlayer's what code. Returning true marks the error handled, so
     * MediaPlayer does not follow it with onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (callback != null) {
            callback.onError(what);
        }
        return true;
    }

    /**
     * Ticks that arrive before preparation are dropped, so -1 is never sent as progress.
     */
    @Override
    public void onTime() {
        if (mediaPlayer != null && prepared) {
            if (callback != null) {
                callback.onProgress(getCurrentPosition());
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callback != null) {
            callback.onCompletion();
        }
    }

    /**
     * A failure from start() is logged and reported as -10003.
     */
    public void play() {
        try {
            if (mediaPlayer != null && prepared && !paused) {
                mediaPlayer.start();

                if (callback != null) {
                    callback.onStart();
                }

                if (progressTimer != null) {
                    progressTimer.start();
                }
            }
        } catch (Exception e) {
            CommonException.crash(e);

            if (callback != null) {
                callback.onError(-10003);
            }
        }
    }

    /**
     * The flag is set even when there is no player, so a later play() stays blocked until
     * resume().
     */
    public void pause() {
        paused = true;

        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /**
     * A prepared player restarts along with the timer, but onStart is not called. Without one,
     * prepared() rebuilds the player, and playback then waits on the onPrepared callback.
     */
    public void resume() {
        paused = false;

        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();

            if (progressTimer != null) {
                progressTimer.start();
            }
        } else {
            prepared();
        }
    }

    public int getDuration() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getDuration();
        }
        return -1;
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return -1;
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);

        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Asks MediaPlayer directly, without waiting for the prepared flag.
     */
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Can be called more than once; the null check skips the player once it has been freed.
     */
    public void release() {
        prepared = false;
        paused = false;

        if (progressTimer != null) {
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

    /**
     * Error types are -10001 for an empty path, -10002 for a setup failure, -10003 for a start
     * failure, or else MediaPlayer's own what code.
     */
    public interface Callback {

        void onPrepared();

        void onError(int errorType);

        void onProgress(int progress);

        void onCompletion();

        void onStart();
    }
}
