/*
 * Plays two audio files side by side, with one MediaPlayer for each. prepared() checks both paths,
 * frees any earlier players and starts an asynchronous prepare on each. Each prepared listener
 * sets its own flag, and Callback.onPrepared fires only once both flags are true. play, resume,
 * seekTo and the progress timer act only while both players exist and are prepared, and pause sets
 * a flag that stops play until resume clears it. Errors and completions are reported per track,
 * and progress is the later of the two positions.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.mix.player;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonTimer;

import java.io.File;

public class MixAudioPlayer {

    /**
     * Set by pause and cleared by resume and release; while it is true, play() returns without
     * starting anything.
     */
    private boolean paused;

    private boolean audio1Prepared;
    private String audio1Path;
    private MediaPlayer audio1Player;
    private MediaPlayer.OnPreparedListener audio1PreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            audio1Prepared = true;
            MixAudioPlayer.this.onPrepared();
        }
    };
    /**
     * Returning true marks the error as handled, which under MediaPlayer's contract keeps the
     * completion listener from also being called for that failure.
     */
    private MediaPlayer.OnErrorListener audio1ErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            if(callback != null) {
                callback.onAudio1Error(i);
            }
            return true;
        }
    };
    private MediaPlayer.OnCompletionListener audio1CompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if(callback != null){
                callback.onAudio1Completion();
            }
        }
    };

    private boolean audio2Prepared;
    private String audio2Path;
    private MediaPlayer audio2Player;
    private MediaPlayer.OnPreparedListener audio2PreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            audio2Prepared = true;
            MixAudioPlayer.this.onPrepared();
        }
    };
    private MediaPlayer.OnErrorListener audio2ErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            if(callback != null) {
                callback.onAudio2Error(i);
            }
            return true;
        }
    };
    private MediaPlayer.OnCompletionListener audio2CompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if(callback != null){
                callback.onAudio2Completion();
            }
        }
    };

    private CommonTimer progressTimer;

    /**
     * Reports the farther-ahead of the two positions and skips ticks until both tracks are
     * prepared; positions of 12000 and 9500 ms report 12000.
     */
    private CommonTimer.Callback progressTimerCallback = new CommonTimer.Callback() {
        @Override
        public void onTime() {
            if (audio1Player == null || !audio1Prepared || audio2Player == null || !audio2Prepared) {
                return;
            }
            int audio1CurrentPosition = audio1Player.getCurrentPosition();
            int audio2CurrentPosition = audio2Player.getCurrentPosition();
            int currentPosition = Math.max(audio1CurrentPosition, audio2CurrentPosition);
            if(callback != null){
                callback.onProgress(currentPosition);
            }
        }
    };

    private Callback callback;

    public MixAudioPlayer() {
    }

    /**
     * Both paths are checked before anything is released, so an empty path leaves the current
     * players untouched. Only the first missing track is reported with -10001, because an empty
     * first path returns before the second is checked.
     */
    public void prepared() {
        if(TextUtils.isEmpty(audio1Path)){
            if(callback != null){
                callback.onAudio1Error(-10001);
            }
            return;
        }
        if(TextUtils.isEmpty(audio2Path)){
            if(callback != null){
                callback.onAudio2Error(-10001);
            }
            return;
        }
        // Clears the flags and frees players left from an earlier call before new ones replace
        // them, as when resume re-prepares.
        release();
        try {
            audio1Player = new MediaPlayer();
            audio1Player.setDataSource(audio1Path);
            audio1Player.setOnPreparedListener(audio1PreparedListener);
            audio1Player.setOnErrorListener(audio1ErrorListener);
            audio1Player.setOnCompletionListener(audio1CompletionListener);
            audio1Player.prepareAsync();
        } catch (Exception e) {
            // A failure in setup is logged through CommonException with the path, whether the file
            // exists and its length, and is then reported as -10002; the second track is still set
            // up.
            String errorInfo = e.getMessage() + "/" + audio1Path;
            File file = new File(audio1Path);
            errorInfo = errorInfo + "/" + file.exists() + "/" + file.length();
            CommonException.crash(new Exception(errorInfo));
            if(callback != null){
                callback.onAudio1Error(-10002);
            }
        }
        try {
            audio2Player = new MediaPlayer();
            audio2Player.setDataSource(audio2Path);
            audio2Player.setOnPreparedListener(audio2PreparedListener);
            audio2Player.setOnErrorListener(audio2ErrorListener);
            audio2Player.setOnCompletionListener(audio2CompletionListener);
            audio2Player.prepareAsync();
        } catch (Exception e) {
            String errorInfo = e.getMessage() + "/" + audio2Path;
            File file = new File(audio2Path);
            errorInfo = errorInfo + "/" + file.exists() + "/" + file.length();
            CommonException.crash(new Exception(errorInfo));
            if(callback != null){
                callback.onAudio2Error(-10002);
            }
        }
        // A fresh timer is made on each prepare; it is started only when playback starts.
        progressTimer = new CommonTimer();
        progressTimer.setCallback(progressTimerCallback);
    }

    /**
     * Needs both tracks prepared and no pause in effect. Any exception while starting is reported
     * through onAudio1Error with -10003, whichever track raised it.
     */
    public void play() {
        try {
            if (audio1Player == null || !audio1Prepared || audio2Player == null || !audio2Prepared || paused) {
                return;
            }
            audio1Player.start();
            audio2Player.start();
            if (progressTimer != null) {
                progressTimer.start();
            }
        } catch (Exception e) {
            CommonException.crash(e);
            if(callback != null){
                callback.onAudio1Error(-10003);
            }
        }
    }

    /**
     * Pauses the players only when both exist, but sets the flag regardless, so a later play()
     * waits for resume().
     */
    public void pause() {
        paused = true;
        if (audio1Player != null && audio2Player != null) {
            audio1Player.pause();
            audio2Player.pause();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /**
     * When both tracks are ready it restarts them directly. Otherwise it runs prepared() again,
     * and nothing plays until play() is called after the next onPrepared.
     */
    public void resume() {
        paused = false;
        if (audio1Player != null && audio1Prepared && audio2Player != null && audio2Prepared) {
            audio1Player.start();
            audio2Player.start();
            if (progressTimer != null) {
                progressTimer.start();
            }
            return;
        }
        prepared();
    }

    /**
     * Takes a position in milliseconds, as MediaPlayer.seekTo does. A track shorter than the
     * target stays where it is: with lengths 60000 and 30000, seekTo(45000) moves only the first.
     * Each track that moves is started first if it was idle, so seeking also sets it playing.
     */
    public void seekTo(int duration) {
        if (audio1Player == null || !audio1Prepared || audio2Player == null || !audio2Prepared) {
            return;
        }
        if(duration < audio1Player.getDuration()) {
            if (!audio1Player.isPlaying()) {
                audio1Player.start();
            }
            audio1Player.seekTo(duration);
        }
        if(duration < audio2Player.getDuration()) {
            if (!audio2Player.isPlaying()) {
                audio2Player.start();
            }
            audio2Player.seekTo(duration);
        }
    }

    /**
     * Also clears paused, so after release a new prepared() followed by play() starts without a
     * resume.
     */
    public void release() {
        audio1Prepared = false;
        audio2Prepared = false;
        paused = false;
        if (audio1Player != null) {
            audio1Player.release();
            audio1Player = null;
        }
        if (audio2Player != null) {
            audio2Player.release();
            audio2Player = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /**
     * Only the second of the two prepared signals reaches the callback, whichever track finishes
     * preparing last.
     */
    private void onPrepared() {
        if (!isPrepared()) {
            return;
        }
        if (callback != null) {
            callback.onPrepared();
        }
    }

    public boolean isPrepared() {
        return audio1Prepared && audio2Prepared;
    }

    /**
     * Reports the first player's state whenever that player exists; the second is consulted only
     * when the first is null.
     */
    public boolean isPlaying() {
        if (audio1Player != null) {
            return audio1Player.isPlaying();
        }
        if (audio2Player != null) {
            return audio2Player.isPlaying();
        }
        return false;
    }

    public void setAudio1Path(String audio1Path) {
        this.audio1Path = audio1Path;
    }

    public void setAudio2Path(String audio2Path) {
        this.audio2Path = audio2Path;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    /**
     * MediaPlayer takes a scalar from 0.0 to 1.0 for each channel. Before prepared() creates the
     * player this does nothing, so the volume has to be set again after each prepare.
     */
    public void setAudio1Volume(float volume) {
        if(audio1Player != null){
            audio1Player.setVolume(volume, volume);
        }
    }

    public void setAudio2Volume(float volume) {
        if(audio2Player != null){
            audio2Player.setVolume(volume, volume);
        }
    }

    /**
     * Error codes are either MediaPlayer's error value or the negative codes this class sets
     * itself.
     */
    public interface Callback {

        void onPrepared();

        void onAudio1Completion();

        void onAudio2Completion();

        void onAudio1Error(int errorCode);

        void onAudio2Error(int errorCode);

        void onProgress(int progress);

    }

}
