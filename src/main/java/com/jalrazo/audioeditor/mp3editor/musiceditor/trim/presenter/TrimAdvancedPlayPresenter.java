/*
 * Plays only the trimmed stretch from startTime to endTime of an Audio inside a dismissable view,
 * with a seek bar measured from startTime. initData checks the audio, fills the view and prepares
 * an AudioProgressPlayer. The player's callbacks then seek to the start and play, advance the bar,
 * and dismiss at the end, on error or on completion. Callbacks are re-posted to a main-looper
 * handler so view calls run on the UI thread. initData must run before clicks or seeks reach the
 * player, and onDismiss releases the player.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.trim.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.player.AudioProgressPlayer;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.view.ITrimAdvancedPlayView;

public class TrimAdvancedPlayPresenter {

    private ITrimAdvancedPlayView trimAdvancedPlayView;
    private Audio audio;
    /**
     * Absolute positions within the file, in the same unit as the player's progress and
     * DurationFormatter's input.
     */
    private int startTime;
    private int endTime;

    private Handler handler;
    private AudioProgressPlayer audioProgressPlayer;

    public TrimAdvancedPlayPresenter(ITrimAdvancedPlayView trimAdvancedPlayView, Audio audio, int startTime, int endTime) {
        this.trimAdvancedPlayView = trimAdvancedPlayView;
        this.audio = audio;
        this.startTime = startTime;
        this.endTime = endTime;
        handler = new Handler(Looper.getMainLooper());
    }

    public void initData() {
        // Bailing out here leaves audioProgressPlayer null, which is why onDismiss checks it.
        if (audio == null) {
            trimAdvancedPlayView.doDismiss();
            return;
        }

        String path = audio.getPath();
        if (TextUtils.isEmpty(path)) {
            trimAdvancedPlayView.doDismiss();
            return;
        }

        trimAdvancedPlayView.setCover(audio.getPath());
        trimAdvancedPlayView.setTitle(audio.getTitle());
        // The span, not the file length, is shown: with startTime 15000 and endTime 45000, 30000
        // is formatted, then joined to the extension with three spaces.
        String duration = DurationFormatter.format(endTime - startTime);
        String info = String.format("%s   %s", duration, audio.getExtension());
        trimAdvancedPlayView.setDescription(info);
        // The bar covers only the selection, so progress 0 stands for startTime.
        trimAdvancedPlayView.setSeekBarMax(endTime - startTime);
        trimAdvancedPlayView.setSeekBarProgress(0);
        trimAdvancedPlayView.setStartTime(DurationFormatter.format(0));
        trimAdvancedPlayView.setEndTime(duration);
        audioProgressPlayer = new AudioProgressPlayer();
        audioProgressPlayer.setCallback(audioProgressPlayerCallback);
        audioProgressPlayer.setPath(path);
        // Playback does not start here; it begins in onPrepared once the player reports it is
        // ready.
        audioProgressPlayer.prepared();
    }

    public void onViewClicked(int id) {
        if (id == R.id.root_layout) {
            onRootClicked();
        } else if (id == R.id.play_pause_view) {
            onPlayPauseClicked();
        }
    }

    private void onRootClicked() {
        trimAdvancedPlayView.doDismiss();
    }

    private void onPlayPauseClicked() {
        // Taps that arrive before preparation finishes are ignored.
        if (audioProgressPlayer.isPrepared()) {
            if (audioProgressPlayer.isPlaying()) {
                audioProgressPlayer.pause();
                trimAdvancedPlayView.setPause();
            } else {
                audioProgressPlayer.resume();
                trimAdvancedPlayView.setPlay();
            }
        }
    }

    public void onProgressChanged(int progress, boolean fromUser) {
        // Only user drags seek; progress set by the callback below would otherwise loop back into
        // the player.
        if (fromUser) {
            // Bar progress is relative: with startTime 15000, progress 5000 seeks to 20000 in the
            // file.
            audioProgressPlayer.seekTo(startTime + progress);
            trimAdvancedPlayView.setStartTime(DurationFormatter.format(progress));
        }
    }

    private AudioProgressPlayer.Callback audioProgressPlayerCallback = new AudioProgressPlayer.Callback() {

        @Override
        public void onStart() {

        }

        @Override
        public void onPrepared() {
            // Seeking before play makes playback begin at the trim start instead of at the file
            // start.
            audioProgressPlayer.seekTo(startTime);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    audioProgressPlayer.play();

                    trimAdvancedPlayView.setPlay();
                }
            });
        }

        @Override
        public void onProgress(final int progress) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Playback stops only when a progress report lands at or past the end: with
                    // startTime 15000 and endTime 45000, progress 47000 gives position 32000,
                    // which is at least 30000, so the view is dismissed.
                    int position = progress - startTime;
                    if (position >= (endTime - startTime)) {
                        trimAdvancedPlayView.doDismiss();
                    } else {
                        trimAdvancedPlayView.setSeekBarProgress(position);
                        trimAdvancedPlayView.setStartTime(DurationFormatter.format(position));
                    }
                }
            });
        }

        @Override
        public void onError(int errorCode) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The application context is used so the toast does not depend on the view
                    // being dismissed.
                    Toast.makeText(MusicEditorApplication.applicationContext(), R.string.audio_play_play_error, Toast.LENGTH_LONG).show();
                    trimAdvancedPlayView.doDismiss();
                }
            });
        }

        @Override
        public void onCompletion() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Reaching the end of the file also dismisses, which covers a trim that ends
                    // at the file's end before any report crosses endTime.
                    trimAdvancedPlayView.doDismiss();
                }
            });
        }
    };

    public void onDismiss() {
        // The player is null when initData returned early or never ran.
        if (audioProgressPlayer != null) {
            audioProgressPlayer.release();
        }
    }
}
