/*
 * Plays a preview of two audio files mixed together and keeps a view's seek bar, time labels and
 * play state in step with it. initData checks both audios, works out the preview length from their
 * durations and the length mode, fills in the view, then creates a MixAudioPlayer and starts
 * preparing it. Playback itself begins only in the player callback, which applies the volumes and
 * starts play on the main thread. initData must run before any click or seek handler, because
 * those handlers use the player it creates. onDismiss releases the player.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.mix.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mix.player.MixAudioPlayer;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mix.view.IMixPlayView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public class MixPlayPresenter {

    private IMixPlayView mixPlayView;
    private Audio audio1;
    private Audio audio2;
    /**
     * Mode string: "longest" makes the preview as long as the longer audio, and any other value is
     * treated as shortest.
     */
    private String length;
    /**
     * Volumes are kept as whole percentages and turned into gains only when playback starts.
     */
    private int audio1Volume;
    private int audio2Volume;

    private MixAudioPlayer mixAudioPlayer;

    /**
     * Bound to the main looper, so every posted block touches the view and player on the main
     * thread.
     */
    private Handler handler;

    private MixAudioPlayer.Callback mixAudioPlayerCallback = new MixAudioPlayer.Callback() {

        @Override
        public void onPrepared() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A volume of 80 becomes a gain of 0.8 here, and 100 becomes 1.0.
                    mixAudioPlayer.setAudio1Volume(audio1Volume * 0.01f);
                    mixAudioPlayer.setAudio2Volume(audio2Volume * 0.01f);
                    mixAudioPlayer.play();
                    mixPlayView.setPlay();
                }
            });
        }

        @Override
        public void onProgress(final int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mixPlayView.setSeekBarProgress(progress);
                    mixPlayView.setStartTime(DurationFormatter.format(progress));
                }
            });
        }

        @Override
        public void onAudio1Error(int what) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MusicEditorApplication.applicationContext(), R.string.audio_play_play_error, Toast.LENGTH_LONG).show();
                    mixPlayView.doDismiss();
                }
            });
        }

        @Override
        public void onAudio1Completion() {
            int d1 = audio1.getDuration();
            int d2 = audio2.getDuration();
            // The preview ends only when the audio that sets its length finishes. In longest mode,
            // with d1 = 30000 and d2 = 20000, audio 1 finishing dismisses the view and audio 2
            // finishing does not. Equal durations dismiss from either track.
            if ("longest".equals(length)) {
                if (d1 >= d2) {
                    mixPlayView.doDismiss();
                }
            } else {
                // In shortest mode the shorter track decides. With d1 = 20000 and d2 = 30000,
                // audio 1 finishing dismisses the view.
                if (d1 <= d2) {
                    mixPlayView.doDismiss();
                }
            }
        }

        @Override
        public void onAudio2Error(int what) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MusicEditorApplication.applicationContext(), R.string.audio_play_play_error, Toast.LENGTH_LONG).show();
                    mixPlayView.doDismiss();
                }
            });
        }

        @Override
        public void onAudio2Completion() {
            int d1 = audio1.getDuration();
            int d2 = audio2.getDuration();
            // This mirrors onAudio1Completion with the two durations swapped.
            if ("longest".equals(length)) {
                if (d2 >= d1) {
                    mixPlayView.doDismiss();
                }
            } else {
                if (d2 <= d1) {
                    mixPlayView.doDismiss();
                }
            }
        }
    };

    public MixPlayPresenter(IMixPlayView mixPlayView, Audio audio1, Audio audio2, String length, int audio1Volume, int audio2Volume) {
        this.mixPlayView = mixPlayView;
        this.audio1 = audio1;
        this.audio2 = audio2;
        this.length = length;
        this.audio1Volume = audio1Volume;
        this.audio2Volume = audio2Volume;

        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A missing audio or an empty path on either input dismisses the view before any player is
     * created, so mixAudioPlayer stays null.
     */
    public void initData() {
        if (audio1 == null) {
            mixPlayView.doDismiss();
            return;
        }

        String path1 = audio1.getPath();
        if (TextUtils.isEmpty(path1)) {
            mixPlayView.doDismiss();
            return;
        }

        if (audio2 == null) {
            mixPlayView.doDismiss();
            return;
        }

        String path2 = audio2.getPath();
        if (TextUtils.isEmpty(path2)) {
            mixPlayView.doDismiss();
            return;
        }

        int d1 = audio1.getDuration();
        int d2 = audio2.getDuration();

        // With d1 = 90000 and d2 = 60000, longest gives 90000 and shortest gives 60000.
        int duration;
        if ("longest".equals(length)) {
            duration = Math.max(d1, d2);
        } else {
            duration = Math.min(d1, d2);
        }

        mixPlayView.setStartTime(DurationFormatter.format(0));
        mixPlayView.setEndTime(DurationFormatter.format(duration));
        // The seek bar runs from 0 to the preview duration, in the same units as getDuration, so
        // progress values map directly onto it.
        mixPlayView.setSeekBarMax(duration);

        mixAudioPlayer = new MixAudioPlayer();
        mixAudioPlayer.setCallback(mixAudioPlayerCallback);
        mixAudioPlayer.setAudio1Path(path1);
        mixAudioPlayer.setAudio2Path(path2);
        // This only starts preparation. Volumes, play and the play-state icon follow in
        // onPrepared.
        mixAudioPlayer.prepared();
    }

    public void onViewClicked(int id) {
        switch (id) {
            case R.id.play_pause_view:
                onPlayPauseClicked();
                break;
            case R.id.root_layout:
                onRootClicked();
                break;
            default:
                break;
        }
    }

    private void onRootClicked() {
        mixPlayView.doDismiss();
    }

    private void onPlayPauseClicked() {
        // Clicks before preparation finishes are ignored, so play/pause cannot act on an
        // unprepared player.
        if (mixAudioPlayer.isPrepared()) {
            if (mixAudioPlayer.isPlaying()) {
                mixAudioPlayer.pause();
                mixPlayView.setPause();
            } else {
                mixAudioPlayer.resume();
                mixPlayView.setPlay();
            }
        }
    }

    public void onProgressChanged(int progress, boolean fromUser) {
        // Only user drags seek the player. Progress set from playback is not sent back as a seek.
        if (fromUser) {
            mixAudioPlayer.seekTo(progress);
            mixPlayView.setStartTime(DurationFormatter.format(progress));
        }
    }

    public void onDismiss() {
        // The null check covers the case where initData dismissed early and never created a
        // player.
        if (mixAudioPlayer != null) {
            mixAudioPlayer.release();
        }
    }
}
