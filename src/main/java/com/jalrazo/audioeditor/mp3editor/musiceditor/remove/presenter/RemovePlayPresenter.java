/*
 * Previews an audio file as if the span between startTime and endTime were cut out. initData fills
 * the view and prepares an AudioProgressPlayer. Its callbacks jump playback over the removed span
 * and turn player positions into a shorter seek-bar timeline of length startTime + (duration −
 * endTime). onProgressChanged maps user drags back onto player positions. Callback work that
 * touches the view is posted through a main-looper Handler, and onDismiss releases the player if
 * one was created.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.remove.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.player.AudioProgressPlayer;
import com.jalrazo.audioeditor.mp3editor.musiceditor.remove.view.IRemovePlayView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public class RemovePlayPresenter {

    private IRemovePlayView removePlayView;
    private Audio audio;
    private int startTime;
    private int endTime;
    private Handler handler;
    private AudioProgressPlayer audioProgressPlayer;
    /**
     * Set once a jump to endTime is issued, so later progress reports still inside the removed
     * span don't issue it again; only a user drag in onProgressChanged clears it.
     */
    private boolean isSeek;

    public RemovePlayPresenter(IRemovePlayView removePlayView, Audio audio, int startTime, int endTime) {
        this.removePlayView = removePlayView;
        this.audio = audio;
        this.startTime = startTime;
        this.endTime = endTime;
        this.handler = new Handler(Looper.getMainLooper());
        this.isSeek = false;
    }

    public void initData() {
        // A missing audio or empty path closes the view before any player is made, which leaves
        // audioProgressPlayer null.
        if (audio == null) {
            removePlayView.doDismiss();
            return;
        }
        String path = audio.getPath();
        if (TextUtils.isEmpty(path)) {
            removePlayView.doDismiss();
            return;
        }
        removePlayView.setCover(audio.getPath());
        removePlayView.setTitle(audio.getTitle());
        // Kept length: with duration 10000, startTime 3000 and endTime 7000 this is 3000 + 3000 =
        // 6000. It serves as both the end label and the seek-bar max. This local shadows the
        // endTime field.
        String endTime = DurationFormatter.format(this.startTime + (audio.getDuration() - this.endTime));
        String description = String.format("%s   %s", endTime, audio.getExtension());
        removePlayView.setDescription(description);

        removePlayView.setSeekBarMax(this.startTime + (audio.getDuration() - this.endTime));
        removePlayView.setSeekBarProgress(0);
        removePlayView.setStartTime(DurationFormatter.format(0));
        removePlayView.setEndTime(endTime);

        audioProgressPlayer = new AudioProgressPlayer();
        audioProgressPlayer.setCallback(audioProgressPlayerCallback);
        audioProgressPlayer.setPath(path);
        audioProgressPlayer.prepared();
    }

    private AudioProgressPlayer.Callback audioProgressPlayerCallback = new AudioProgressPlayer.Callback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onPrepared() {
            // When the removed span starts at the beginning, playback has to begin at endTime
            // instead of 0.
            if (startTime <= 0) {
                audioProgressPlayer.seekTo(endTime);
            }
            // play and setPlay are posted to the main looper so the view is only touched on the
            // main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    audioProgressPlayer.play();
                    removePlayView.setPlay();
                }
            });
        }

        @Override
        public void onProgress(final int progress) {
            // First entry into the removed span triggers a single jump to endTime, and that report
            // makes no UI update.
            if (progress > startTime && progress < endTime && !isSeek) {
                isSeek = true;
                audioProgressPlayer.seekTo(endTime);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int newProgress;
                        // Maps player time to bar time, using the numbers above: player 8000
                        // becomes 3000 + (8000 − 7000) = 4000. Anything inside the span is pinned
                        // to 3000, and anything before startTime is left unchanged.
                        if (progress > endTime) {
                            newProgress = startTime + (progress - endTime);
                        } else if (progress > startTime && progress <= endTime) {
                            newProgress = startTime;
                        } else {
                            newProgress = progress;
                        }
                        // Reaching the end of the kept timeline (6000 in the example) closes the
                        // view.
                        if (newProgress >= startTime + (audio.getDuration() - endTime)) {
                            removePlayView.doDismiss();
                            return;
                        }
                        removePlayView.setSeekBarProgress(newProgress);
                        removePlayView.setStartTime(DurationFormatter.format(newProgress));
                    }
                });
            }
        }

        @Override
        public void onError(int errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MusicEditorApplication.applicationContext(), R.string.audio_play_play_error, Toast.LENGTH_LONG).show();
                    removePlayView.doDismiss();
                }
            });

        }

        @Override
        public void onCompletion() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removePlayView.doDismiss();
                }
            });
        }
    };

    public void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.root_layout:
                onRootClicked();
                break;
            case R.id.play_pause_view:
                onPlayPauseClicked();
                break;
        }
    }

    private void onRootClicked() {
        removePlayView.doDismiss();
    }

    private void onPlayPauseClicked() {
        // Clicks that arrive before preparation finishes are ignored.
        if (audioProgressPlayer.isPrepared()) {
            if (audioProgressPlayer.isPlaying()) {
                audioProgressPlayer.pause();
                removePlayView.setPause();
            } else {
                audioProgressPlayer.resume();
                removePlayView.setPlay();
            }
        }
    }

    public void onProgressChanged(int progress, boolean fromUser) {
        if (fromUser) {
            // Clearing isSeek lets the skip fire again if playback later runs back into the
            // removed span, as it does after a drag to exactly startTime.
            isSeek = false;
            // Inverse mapping: bar 5000, past startTime 3000, seeks the player to 5000 − 3000 +
            // 7000 = 9000. Bar positions up to startTime map one to one.
            if (progress > startTime) {
                audioProgressPlayer.seekTo(progress - startTime + endTime);
            } else {
                audioProgressPlayer.seekTo(progress);
            }
            removePlayView.setStartTime(DurationFormatter.format(progress));
        }
    }

    public void onDismiss() {
        // The player is null when initData returned early, and then release is skipped.
        if (audioProgressPlayer != null) {
            audioProgressPlayer.release();
        }
    }
}
