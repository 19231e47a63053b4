/*
 * Drives the video playback dialog. It fills the view from a Video bean, creates a
 * VideoProgressPlayer for its path, and turns clicks, seek bar moves and player events into view
 * updates. The click and seek handlers use the player made in initData, and onDismiss releases it.
 * Player events are posted to a main-looper Handler, so every view call runs on the UI thread.
 * Playback starts automatically once preparation ends, and completion or any error closes the
 * dialog.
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
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.player.VideoProgressPlayer;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.view.IVideoPlayDialogView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;

public class VideoPlayDialogPresenter {

    private IVideoPlayDialogView videoPlayDialogView;
    private Video video;
    private String outputFormat;
    /**
     * Created only in initData, and only when the video has a non-empty path.
     */
    private VideoProgressPlayer videoProgressPlayer;

    private Handler handler;

    public VideoPlayDialogPresenter(IVideoPlayDialogView videoPlayDialogView, Video video, String outputFormat) {
        this.videoPlayDialogView = videoPlayDialogView;
        this.video = video;
        this.outputFormat = outputFormat;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A null video or an empty path closes the dialog before any player exists. Otherwise the
     * description joins size, duration and output format with three spaces, and the seek bar spans
     * 0 to the video duration.
     */
    public void initData() {
        if (video == null) {
            videoPlayDialogView.doDismiss();
            return;
        }

        String path = video.getPath();
        if (TextUtils.isEmpty(path)) {
            videoPlayDialogView.doDismiss();
            return;
        }

        videoPlayDialogView.setCover(video.getPath());
        videoPlayDialogView.setTitle(video.getTitle());

        String size = SizeFormatter.format(video.getSize());
        String duration = DurationFormatter.format(video.getDuration());
        String description = String.format("%s   %s   %s", size, duration, outputFormat);
        videoPlayDialogView.setDescription(description);

        videoPlayDialogView.setSeekBarMax(video.getDuration());
        videoPlayDialogView.setSeekBarProgress(0);
        videoPlayDialogView.setStartTime(DurationFormatter.format(0));
        videoPlayDialogView.setEndTime(duration);

        videoProgressPlayer = new VideoProgressPlayer();
        videoProgressPlayer.setCallback(videoProgressPlayerCallback);
        videoProgressPlayer.setPath(path);
        // Only starts asynchronous preparation; playback begins in the callback's onPrepared, not
        // here.
        videoProgressPlayer.prepared();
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

    private void onRootClicked() {
        videoPlayDialogView.doDismiss();
    }

    /**
     * Clicks are ignored until onPrepared has set the player's prepared flag. After that, the
     * button pauses or resumes based on the player's own isPlaying state.
     */
    private void onPlayPauseClicked() {
        if (videoProgressPlayer.isPrepared()) {
            if (videoProgressPlayer.isPlaying()) {
                videoProgressPlayer.pause();
                videoPlayDialogView.setPause();
            } else {
                videoProgressPlayer.resume();
                videoPlayDialogView.setPlay();
            }
        }
    }

    /**
     * The bar value goes straight to seekTo as milliseconds, so the bar maximum from getDuration
     * must be in the same unit. Progress set from onProgress is excluded so it cannot seek again.
     */
    public void onProgressChanged(int progress, boolean fromUser) {
        if (fromUser) {
            videoProgressPlayer.seekTo(progress);
            videoPlayDialogView.setStartTime(DurationFormatter.format(progress));
        }
    }

    /**
     * Releasing also cancels the progress timer, so no new ticks are reported after dismissal.
     */
    public void onDismiss() {
        if (videoProgressPlayer != null) {
            videoProgressPlayer.release();
        }
    }

    private VideoProgressPlayer.Callback videoProgressPlayerCallback = new VideoProgressPlayer.Callback() {
        @Override
        public void onPrepared() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // play() still does nothing if pause() was called before preparation finished.
                    videoProgressPlayer.play();
                    videoPlayDialogView.setPlay();
                }
            });
        }

        @Override
        public void onProgress(final int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    videoPlayDialogView.setSeekBarProgress(progress);
                    videoPlayDialogView.setStartTime(DurationFormatter.format(progress));
                }
            });
        }

        @Override
        public void onError(final int errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Uses the same error string as the audio dialog; the error code itself is not
                    // shown.
                    Toast.makeText(MusicEditorApplication.applicationContext(), R.string.audio_play_play_error, Toast.LENGTH_LONG).show();
                    videoPlayDialogView.doDismiss();
                }
            });
        }

        @Override
        public void onCompletion() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // When playback finishes, the dialog closes instead of rewinding.
                    videoPlayDialogView.doDismiss();
                }
            });
        }

        // Empty because the onPrepared path already switches the view to the playing state.
        @Override
        public void onStart() {

        }
    };
}
