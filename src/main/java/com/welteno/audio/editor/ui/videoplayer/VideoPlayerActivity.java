/*
 * Plays a local video file whose path arrives in the "save_result_file_path" extra, and finishes
 * at once if the path is missing or the file does not exist. onCreate wires up labels, buttons and
 * the seek bar, then prepareVideo hands the path to the VideoView. The prepared callback sizes the
 * view and starts playback only on the first prepare. While playing, a main-thread runnable
 * repeats every 250 ms to copy the position into the seek bar and time label, except while the
 * user drags. onPause stores the position so that a later prepare can seek back to it, and
 * isUiAlive stops callbacks that arrive after the activity has finished.
 */
package com.welteno.audio.editor.ui.videoplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import app.files.FileUriHelper;
import app.files.MediaUtils;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityVideoPlayerBinding;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import java.io.File;

public class VideoPlayerActivity extends AdAwareActivity {

    private static final int PROGRESS_INTERVAL_MS = 250;
    /**
     * Used for rewind and forward jumps. seekTo clamps the result, so rewinding from 3,000 ms
     * lands at 0.
     */
    private static final int SEEK_STEP_MS = 5000;

    private ActivityVideoPlayerBinding binding;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String filePath;

    /**
     * Playback state as the UI sees it, set by startPlayback, pausePlayback and the non-looping
     * completion path. togglePlayback reads this flag and not VideoView.isPlaying().
     */
    private boolean isPlaying;
    /**
     * True while a finger is on the seek bar, so the progress runnable does not move the thumb
     * under the user.
     */
    private boolean userSeeking;
    private boolean loopEnabled = true;

    /**
     * Stays 0 until the first prepare, so any seekTo before then clamps to 0.
     */
    private int durationMs;

    /**
     * Separates the first prepare, which auto-plays, from later prepares, which only restore
     * resumePositionMs as saved in onPause.
     */
    private boolean hasPrepared;
    private int resumePositionMs;

    /**
     * Reposts itself after each update, so it keeps running until stopProgressUpdates removes it.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updatePlaybackProgress();
            mainHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityVideoPlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Same extra key that VideoSaveResultActivity puts on the intent when it opens this
        // screen.
        filePath = getIntent().getStringExtra("save_result_file_path");

        // Returns after finish() so none of the setup runs with a null or stale path.
        if (filePath == null || !new File(filePath).exists()) {
            finish();
            return;
        }

        setupSystemBars();
        setupInfo();
        setupControls();
        prepareVideo();
    }

    private void setupSystemBars() {
        // Dark background colour for both system bars
        getWindow().setNavigationBarColor(0xFF121218);
        getWindow().setStatusBarColor(0xFF121218);

        WindowInsetsControllerCompat insetsController =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());

        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
    }

    private void setupInfo() {
        binding.tvFileName.setText(MediaUtils.getBaseName(filePath));
        // Both times read 00:00 until the prepared callback sets the total.
        binding.tvCurrentTime.setText(formatDuration(0));
        binding.tvTotalTime.setText(formatDuration(0));

        updateLoopButton();
    }

    private void setupControls() {
        binding.btnBack.setOnClickListener(v -> finish());

        binding.btnPlayPause.setOnClickListener(v -> togglePlayback());

        binding.btnRewind.setOnClickListener(v -> seekBy(-SEEK_STEP_MS));

        binding.btnForward.setOnClickListener(v -> seekBy(SEEK_STEP_MS));

        binding.btnLoop.setOnClickListener(v -> {
            loopEnabled = !loopEnabled;
            updateLoopButton();

            Toast.makeText(
                    this,
                    loopEnabled ? R.string.loop_on : R.string.loop_off,
                    Toast.LENGTH_SHORT
            ).show();
        });

        binding.btnMore.setOnClickListener(v -> showMoreDialog());

        binding.seekPlayback.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(
                            SeekBar seekBar,
                            int progress,
                            boolean fromUser
                    ) {
                        // Only drags by the user update the label here. The actual seek waits for
                        // release in onStopTrackingTouch, so dragging does not issue a seek per
                        // step.
                        if (fromUser) {
                            binding.tvCurrentTime.setText(formatDuration(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        userSeeking = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The flag is cleared before seeking so the progress runnable resumes
                        // updating from the new position.
                        userSeeking = false;
                        seekTo(seekBar.getProgress());
                    }
                }
        );
    }

    private void updateLoopButton() {
        binding.btnLoop.setImageResource(
                loopEnabled
                        ? com.welteno.audio.editor.R.drawable.ic_loop
                        : com.welteno.audio.editor.R.drawable.ic_loop_off
        );
    }

    private void prepareVideo() {
        binding.videoView.setOnPreparedListener(mediaPlayer -> {
            if (!isUiAlive()) return;
            durationMs = binding.videoView.getDuration();
            // Keeps the seek bar maximum at least 1 when the reported duration is 0 or negative.
            binding.seekPlayback.setMax(Math.max(1, durationMs));
            binding.tvTotalTime.setText(formatDuration(durationMs));

            adjustVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
            // A later prepare comes from surface recreation: restore the position and stay paused.
            if (hasPrepared) {
                // isPlaying is still false from the pausePlayback call in onPause, so the button
                // shows play and the user resumes by hand.
                seekTo(resumePositionMs);
                return;
            }
            hasPrepared = true;
            startPlayback();
        });

        binding.videoView.setOnCompletionListener(mediaPlayer -> {
            if (!isUiAlive()) return;
            // Looping restarts from 0 and calls startPlayback, which reposts the progress
            // runnable.
            if (loopEnabled) {
                binding.videoView.seekTo(0);
                startPlayback();
                return;
            }

            // Without looping, the UI goes back to the start in a stopped state and the progress
            // updates stop.
            isPlaying = false;
            binding.btnPlayPause.setImageResource(
                    com.welteno.audio.editor.R.drawable.ic_play
            );
            binding.seekPlayback.setProgress(0);
            binding.tvCurrentTime.setText(formatDuration(0));
            stopProgressUpdates();
        });

        binding.videoView.setVideoPath(filePath);
    }

    // Fits the video inside its container while keeping the aspect ratio
    private void adjustVideoSize(int videoWidth, int videoHeight) {
        // Zero or negative video sizes leave the current layout as it is.
        if (!isUiAlive() || videoWidth <= 0 || videoHeight <= 0) return;

        // Posted so the container's size is read on a later main-thread pass, after layout may
        // have run. If it still reads 0, the resize is skipped.
        binding.videoContainer.post(() -> {
            if (!isUiAlive()) return;

            int containerWidth = binding.videoContainer.getWidth();
            int containerHeight = binding.videoContainer.getHeight();

            if (containerWidth <= 0 || containerHeight <= 0) return;

            float videoRatio = (float) videoWidth / videoHeight;
            float containerRatio = (float) containerWidth / containerHeight;

            int targetWidth;
            int targetHeight;

            // Fits whichever side is relatively wider. A 1600x900 video (1.78) in an 800x800
            // container (1.0) becomes 800x450; a 720x1280 video (0.5625) in the same container
            // becomes 450x800.
            if (videoRatio > containerRatio) {
                targetWidth = containerWidth;
                targetHeight = Math.round(containerWidth / videoRatio);
            } else {
                targetHeight = containerHeight;
                targetWidth = Math.round(containerHeight * videoRatio);
            }

            // With CENTER gravity the video is centred in the container, leaving even bars on the
            // unused sides.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    targetWidth,
                    targetHeight,
                    Gravity.CENTER
            );

            binding.videoView.setLayoutParams(params);
        });
    }

    private boolean isUiAlive() {
        // binding is set to null in onDestroy, so this also rejects prepare, completion and posted
        // callbacks that run after destruction.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private void togglePlayback() {
        if (isPlaying) {
            pausePlayback();
            return;
        }

        startPlayback();
    }

    private void startPlayback() {
        if (!isUiAlive()) return;
        // Sets the pause icon and starts progress polling even if the view cannot play yet; the
        // player state only follows VideoView.
        binding.videoView.start();

        isPlaying = true;
        binding.btnPlayPause.setImageResource(
                com.welteno.audio.editor.R.drawable.ic_pause
        );

        startProgressUpdates();
    }

    private void pausePlayback() {
        if (!isUiAlive()) return;

        // Pauses the player only if it is actually playing, but always resets the button and stops
        // polling.
        if (binding.videoView.isPlaying()) {
            binding.videoView.pause();
        }

        isPlaying = false;
        binding.btnPlayPause.setImageResource(
                com.welteno.audio.editor.R.drawable.ic_play
        );

        stopProgressUpdates();
    }

    private void seekBy(int deltaMs) {
        // At 2,000 ms a rewind asks for -3,000 ms, which seekTo clamps to 0.
        int current = binding.videoView.getCurrentPosition();
        seekTo(current + deltaMs);
    }

    private void seekTo(int positionMs) {
        // Clamps to the range 0 to durationMs. With a duration of 60,000 ms, a request for 63,000
        // gives 60,000, and a negative duration is treated as 0.
        int safePosition = Math.max(
                0,
                Math.min(positionMs, Math.max(0, durationMs))
        );

        binding.videoView.seekTo(safePosition);
        binding.seekPlayback.setProgress(safePosition);
        binding.tvCurrentTime.setText(formatDuration(safePosition));
    }

    private void startProgressUpdates() {
        // Removing the runnable before posting keeps repeated starts, such as loop restarts, from
        // running two update chains at once.
        mainHandler.removeCallbacks(progressRunnable);
        mainHandler.post(progressRunnable);
    }

    private void stopProgressUpdates() {
        mainHandler.removeCallbacks(progressRunnable);
    }

    private void updatePlaybackProgress() {
        // Skips the update while the user drags, but the runnable still reposts itself.
        if (!isUiAlive() || userSeeking) return;

        int position = binding.videoView.getCurrentPosition();
        binding.seekPlayback.setProgress(position);
        binding.tvCurrentTime.setText(formatDuration(position));
    }

    private void showMoreDialog() {
        // Builds a new dialog on each tap; its share row calls shareFile.
        new MoreOptionsDialog(this, this::shareFile).show();
    }

    private void shareFile() {
        Uri uri = getFileUri();
        // getFileUri has already shown a toast when it returns null.
        if (uri == null) return;

        Intent shareIntent =
                new Intent(Intent.ACTION_SEND);

        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Gives the app the user picks read access to the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(
                Intent.createChooser(
                        shareIntent,
                        getString(com.welteno.audio.editor.R.string.share)
                )
        );
    }

    private Uri getFileUri() {
        try {
            return FileUriHelper.getUriForFile(
                    this,
                    new File(filePath)
            );
        } catch (Exception exception) {
            Toast.makeText(this, R.string.cannot_open_file, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    private String formatDuration(long millis) {
        // Integer division rounds down to whole seconds and negative values become 0. For example,
        // 3,725,000 ms gives 01:02:05 and 65,000 ms gives 01:05.
        long totalSeconds = Math.max(0L, millis / 1000L);

        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;

        if (hours > 0) {
            return String.format(
                    java.util.Locale.US,
                    "%02d:%02d:%02d",
                    hours,
                    minutes,
                    seconds
            );
        }

        return String.format(
                java.util.Locale.US,
                "%02d:%02d",
                minutes,
                seconds
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (binding != null) {
            // The position is saved before pausing because a later prepare, after the surface is
            // recreated, seeks back to this value.
            resumePositionMs = binding.videoView.getCurrentPosition();
        }
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the self-reposting runnable so it does not outlive the activity, then releases
        // the player before the binding is cleared.
        stopProgressUpdates();
        if (binding != null) {
            binding.videoView.stopPlayback();
        }
        binding = null;
    }
}
