/*
 * Drives the audio playback dialog. It fills the view from an Audio bean, creates an
 * AudioProgressPlayer for its path, and turns clicks, seek bar moves and player events into view
 * updates. initData must run before the click and seek handlers, which use the player it creates,
 * and onDismiss releases that player. Player events are posted to a main-looper Handler, so every
 * view call runs on the UI thread whichever thread raised the event. Preparation starts playback
 * on its own, and completion or any error closes the dialog.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.play.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.SizeFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.player.AudioProgressPlayer;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.view.IAudioPlayDialogView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

/**
 * 音频播放Dialog的Presenter类
 */
public class AudioPlayDialogPresenter {

    private IAudioPlayDialogView audioPlayDialogView;
    private Audio audio;
    private String outputFormat;
    /**
     * Float.MIN_VALUE means no speed was requested; any other value is passed to the player.
     */
    private float speed;
    private AudioProgressPlayer audioProgressPlayer;
    /**
     * Bound to the main looper in the constructor, so the runnables posted by the callbacks run on
     * the UI thread.
     */
    private Handler handler;

    public AudioPlayDialogPresenter(IAudioPlayDialogView audioPlayDialogView, Audio audio, String outputFormat, float speed) {
        this.audioPlayDialogView = audioPlayDialogView;
        this.audio = audio;
        this.outputFormat = outputFormat;
        this.speed = speed;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A null audio or an empty path closes the dialog before any player exists. The description
     * joins size, duration and output format with three spaces. The seek bar runs from 0 to the
     * audio duration, and the end time shows that same duration, formatted.
     */
    public void initData() {
        if (audio == null) {
            audioPlayDialogView.doDismiss();
            return;
        }

        String path = audio.getPath();

        if (TextUtils.isEmpty(path)) {
            audioPlayDialogView.doDismiss();
            return;
        }
        //封面，标题和其他信息
        audioPlayDialogView.setCover(audio.getPath());
        audioPlayDialogView.setTitle(audio.getTitle());
        //设置文件大小、时间、输出格式
        String size = SizeFormatter.format(audio.getSize());
        String duration = DurationFormatter.format(audio.getDuration());
        String description = String.format("%s   %s   %s", size, duration, outputFormat);
        audioPlayDialogView.setDescription(description);
        //设置seekBar的最大值，时间
        audioPlayDialogView.setSeekBarMax(audio.getDuration());
        audioPlayDialogView.setSeekBarProgress(0);
        audioPlayDialogView.setStartTime(DurationFormatter.format(0));
        audioPlayDialogView.setEndTime(duration);
        //播放路径
        audioProgressPlayer = new AudioProgressPlayer();
        audioProgressPlayer.setCallback(audioProgressPlayerCallback);
        audioProgressPlayer.setPath(path);
        audioProgressPlayer.prepared();
        // Skipped for the Float.MIN_VALUE sentinel, which is passed when no speed was chosen.
        if (speed != Float.MIN_VALUE) {
            audioProgressPlayer.setSpeed(speed);
        }
    }

    public void onViewClicked(int resId) {
        switch (resId) {
            case R.id.root_layout:
                onRootClicked();
                break;
            case R.id.play_pause_view:
                onPlayPauseClicked();
                break;
            default:
                break;
        }
    }

    /**
     * 点击背景之外的任何地方都会直接隐藏布局。
     */
    private void onRootClicked() {
        audioPlayDialogView.doDismiss();
    }

    /**
     * Clicks before preparation finishes are ignored. After that, the button toggles based on
     * whether the player reports it is playing, and the icon is updated to match.
     */
    private void onPlayPauseClicked() {
        if (audioProgressPlayer.isPrepared()) {
            if (audioProgressPlayer.isPlaying()) {
                audioProgressPlayer.pause();
                audioPlayDialogView.setPause();
            } else {
                audioProgressPlayer.resume();
                audioPlayDialogView.setPlay();
            }
        }
    }

    /**
     * Only user drags seek the player. Progress set from the player's onProgress is excluded, so
     * it does not feed back into seekTo.
     */
    public void onProgressChanged(int progress, boolean fromUser) {
        if (fromUser) {
            audioProgressPlayer.seekTo(progress);
            audioPlayDialogView.setStartTime(DurationFormatter.format(progress));
        }
    }

    /**
     * 资源的释放。
     */
    public void onDismiss() {
        if (audioProgressPlayer != null) {
            audioProgressPlayer.release();
        }
    }

    /**
     * Each method re-posts its work to the handler before touching the view.
     */
    private AudioProgressPlayer.Callback audioProgressPlayerCallback = new AudioProgressPlayer.Callback() {
        @Override
        public void onPrepared() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Playback starts as soon as preparation ends, and the button switches to the
                    // playing state.
                    audioProgressPlayer.play();
                    audioPlayDialogView.setPlay();
                }
            });
        }

        @Override
        public void onProgress(final int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    audioPlayDialogView.setSeekBarProgress(progress);
                    audioPlayDialogView.setStartTime(DurationFormatter.format(progress));
                }
            });
        }

        @Override
        public void onError(final int errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The error code is not used; every error shows the same toast and closes the
                    // dialog.
                    Toast.makeText(MusicEditorApplication.applicationContext(), R.string.audio_play_play_error, Toast.LENGTH_LONG).show();
                    audioPlayDialogView.doDismiss();
                }
            });
        }

        @Override
        public void onCompletion() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // When playback finishes, the dialog closes instead of rewinding.
                    audioPlayDialogView.doDismiss();
                }
            });
        }

        // No UI work is needed, since the onPrepared path already sets the play state.
        @Override
        public void onStart() {

        }
    };
}
