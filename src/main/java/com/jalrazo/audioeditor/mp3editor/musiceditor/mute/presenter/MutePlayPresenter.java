/*
 * Drives a preview dialog that plays an audio file while silencing a chosen time range. initData
 * fills the view from the Audio and starts preparing an AudioProgressPlayer. The player's callback
 * starts playback once it is prepared, and on each progress report it switches the volume between
 * 0 and 1 and pushes the position to the view. Callback work that touches the view is posted to a
 * main-looper Handler. Play/pause and seeking come in from the view, and onDismiss releases the
 * player.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.mute.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.SizeFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mute.view.IMutePlayView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.player.AudioProgressPlayer;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public class MutePlayPresenter {
    /**
     * Bound to the main looper in the constructor, so callback code that reaches the view runs on
     * the UI thread.
     */
    private Handler handler;

    private IMutePlayView mutePlayView;

    private Audio audio;
    /**
     * Inclusive bounds of the silenced range, in the same units as the progress values and the
     * seek bar maximum, which is set from the audio duration.
     */
    private int startTime;
    private int endTime;

    private AudioProgressPlayer audioProgressPlayer;

    private AudioProgressPlayer.Callback audioProgressPlayerCallback = new AudioProgressPlayer.Callback() {
        @Override
        public void onPrepared() {
            // Playback starts by itself as soon as preparation finishes, and the view is switched
            // to the playing state in the same posted step.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    audioProgressPlayer.play();
                    mutePlayView.setPlay();
                }
            });
        }

        // The volume is changed directly on the callback's thread, and only the view updates are
        // posted. Both bounds are inclusive: with startTime 3000 and endTime 7000, progress 7000
        // plays at volume 0 and progress 7001 plays at full volume.
        @Override
        public void onProgress(final int progress) {
            // Silence playback while inside the selected mute range
            if (progress >= startTime && progress <= endTime) {
                audioProgressPlayer.setVolume(0.0f);
            } else {
                audioProgressPlayer.setVolume(1.0f);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    mutePlayView.setSeekBarProgress(progress);
                    mutePlayView.setStartTime(DurationFormatter.format(progress));
                }
            });
        }

        @Override
        public void onError(int errorCode) {
            // A player error shows a toast and closes the dialog.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MusicEditorApplication.applicationContext(),
                            R.string.audio_play_play_error, Toast.LENGTH_LONG).show();

                    mutePlayView.doDismiss();
                }
            });
        }

        @Override
        public void onCompletion() {
            // Reaching the end of the audio closes the dialog instead of rewinding.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mutePlayView.doDismiss();
                }
            });
        }

        @Override
        public void onStart() {

        }
    };

    public MutePlayPresenter(IMutePlayView mutePlayView, Audio audio, int startTime, int endTime) {
        this.mutePlayView = mutePlayView;

        this.audio = audio;
        this.startTime = startTime;
        this.endTime = endTime;

        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Must run before the play/pause and seek handlers, because they use the player created here.
     * A null audio or an empty path dismisses the view without creating a player.
     */
    public void initData() {
        if (audio == null) {
            mutePlayView.doDismiss();
            return;
        }

        String path = audio.getPath();
        if (TextUtils.isEmpty(path)) {
            mutePlayView.doDismiss();
            return;
        }

        mutePlayView.setCover(audio.getPath());
        mutePlayView.setTitle(audio.getTitle());

        String size = SizeFormatter.format(audio.getSize());
        final String duration = DurationFormatter.format(audio.getDuration());
        String extension = audio.getExtension();
        // Joins size, formatted duration and extension into one line, separated by three spaces
        // each.
        String description = String.format("%s   %s   %s", size, duration, extension);
        mutePlayView.setDescription(description);

        // The seek bar runs from 0 to the audio duration, so its progress shares units with
        // startTime and endTime.
        mutePlayView.setSeekBarMax(audio.getDuration());
        mutePlayView.setSeekBarProgress(0);
        mutePlayView.setStartTime(DurationFormatter.format(0));
        mutePlayView.setEndTime(duration);

        audioProgressPlayer = new AudioProgressPlayer();
        // The callback is attached before prepared() so that the onPrepared notification that
        // starts playback is not missed.
        audioProgressPlayer.setCallback(audioProgressPlayerCallback);
        audioProgressPlayer.setPath(path);
        audioProgressPlayer.prepared();
    }

    public void onViewClicked(int id) {
        switch (id) {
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

    private void onRootClicked() {
        mutePlayView.doDismiss();
    }

    /**
     * Toggles only once the player reports that it is prepared; taps before that are ignored.
     */
    private void onPlayPauseClicked() {
        if (audioProgressPlayer.isPrepared()) {
            if (audioProgressPlayer.isPlaying()) {
                audioProgressPlayer.pause();
                mutePlayView.setPause();

            } else {
                audioProgressPlayer.resume();
                mutePlayView.setPlay();
            }
        }
    }

    /**
     * Only user-driven changes seek the player and update the time label; other changes are
     * ignored.
     */
    public void onProgressChanged(int progress, boolean isUser) {
        if (isUser) {
            audioProgressPlayer.seekTo(progress);
            mutePlayView.setStartTime(DurationFormatter.format(progress));
        }
    }

    /**
     * The player is null when initData exited early, hence the check.
     */
    public void onDismiss() {
        if (audioProgressPlayer != null) {
            audioProgressPlayer.release();
        }
    }
}
