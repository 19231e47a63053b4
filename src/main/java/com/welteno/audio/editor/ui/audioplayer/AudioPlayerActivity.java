/*
 * Plays one audio file whose path comes from the save_result_file_path intent extra, and shows its
 * name, cover art, elapsed and total time and a seek bar. It also offers sharing the file and
 * setting it as the ringtone. onCreate checks the path, fills the info from file metadata, wires
 * the controls, and posts startPlayback so playback starts on its own. One MediaPlayer is created
 * on first use and kept across pause and resume. isPlaying drives the play/pause toggle, and a
 * self-reposting Runnable refreshes the seek bar while audio plays. onPause pauses playback, and
 * onDestroy releases the player and clears binding, which the callbacks check.
 */
package com.welteno.audio.editor.ui.audioplayer;

import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityAudioPlayerBinding;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import app.files.FileUriHelper;
import app.files.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Locale;

public class AudioPlayerActivity extends AdAwareActivity {
    /**
     * Step used by rewind and forward. seekTo clamps the result to the range from 0 to durationMs.
     */
    private static final int SEEK_STEP_MS = 5_000;
    /**
     * The time label has one-second resolution, so this gives it about four refreshes per second.
     */
    private static final int PROGRESS_INTERVAL_MS = 250;
    /**
     * Time the cover takes to make one full turn.
     */
    private static final long COVER_ROTATION_DURATION_MS = 12_000;

    private ActivityAudioPlayerBinding binding;

    private String filePath;
    private MediaPlayer mediaPlayer;
    private ObjectAnimator coverRotationAnimator;

    /**
     * Whether this screen treats audio as running. Start, pause, completion and release set it,
     * and togglePlayback reads it.
     */
    private boolean isPlaying;
    /**
     * True while the seek bar thumb is being dragged. updatePlaybackProgress skips updates then so
     * the poller cannot pull the thumb away from the finger.
     */
    private boolean userSeeking;
    private boolean loopEnabled;
    /**
     * First read from file metadata in setupInfo, then replaced by the player's own duration after
     * prepare(). It is the seek bar maximum and the upper clamp in seekTo.
     */
    private int durationMs = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after every run, so it keeps going until stopProgressUpdates or releasePlayer
     * removes it.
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

        // Layout
        binding = ActivityAudioPlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Đọc path
        filePath = getIntent().getStringExtra("save_result_file_path");

        // A missing extra or a deleted file closes the screen. The return is needed because
        // finish() does not stop the rest of onCreate from running.
        if (filePath == null || !new File(filePath).exists()) {
            finish();
            return;
        }

        // UI
        setupSystemBars();
        setupInfo();
        setupControls();

        // Mở player và autoplay sau khi view đã có kích thước
        binding.getRoot().post(() -> {
            startPlayback();
        });
    }

    private void setupSystemBars() {
        Window window = getWindow();

        int barColor = 0xFF121218;

        window.setStatusBarColor(barColor);
        window.setNavigationBarColor(barColor);

        WindowInsetsControllerCompat insetsController =
                new WindowInsetsControllerCompat(window, window.getDecorView());

        // Both system bars use the non-light icon appearance.
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
    }

    private void setupInfo() {
        File file = new File(filePath);
        Uri audioUri = Uri.fromFile(file);

        // A negative duration is clamped to 0. Lengths are kept in int milliseconds, which covers
        // about 24.8 days.
        durationMs = (int) Math.max(0L, MediaUtils.getDuration(this, audioUri));

        binding.tvFileName.setText(
                MediaUtils.getBaseName(filePath)
        );

        // Falls back to the placeholder image when the file has no readable album art.
        Bitmap coverBitmap = MediaUtils.loadAlbumArtFromPath(filePath);

        if (coverBitmap != null) {
            binding.ivCover.setImageBitmap(coverBitmap);
        } else {
            binding.ivCover.setImageResource(R.drawable.ic_audio_placeholder);
        }

        // A floor of 1 keeps the seek bar range valid when the duration is 0 or unknown.
        binding.seekPlayback.setMax(Math.max(1, durationMs));
        binding.tvCurrentTime.setText(formatDuration(0L));
        binding.tvTotalTime.setText(formatDuration(durationMs));
    }

    private void setupControls() {
        // Back
        binding.btnBack.setOnClickListener(v -> finish());

        // Play/Pause
        binding.btnPlayPause.setOnClickListener(v -> togglePlayback());

        // Rewind 5s
        binding.btnRewind.setOnClickListener(v -> seekBy(-SEEK_STEP_MS));

        // Forward 5s
        binding.btnForward.setOnClickListener(v -> seekBy(SEEK_STEP_MS));

        // Loop
        loopEnabled = true;

        // Toggling changes the icon and applies to a live player at once. startPlayback also reads
        // the flag when it builds a later player.
        binding.btnLoop.setOnClickListener(v -> {
            loopEnabled = !loopEnabled;
            updateLoopButton();

            if (mediaPlayer != null) {
                mediaPlayer.setLooping(loopEnabled);
            }

            Toast.makeText(
                    this,
                    loopEnabled
                            ? R.string.audio_player_loop_on
                            : R.string.audio_player_loop_off,
                    Toast.LENGTH_SHORT
            ).show();
        });

        // Makes the icon match the initial loop state of true.
        updateLoopButton();

        // More
        binding.btnMore.setOnClickListener(v -> showMoreDialog());

        // Playback seekbar
        binding.seekPlayback.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(
                    SeekBar seekBar,
                    int progress,
                    boolean fromUser
            ) {
                // Only drags update the label here, because this class's own setProgress calls set
                // the label themselves.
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
                // Clearing the flag before the seek lets the next poll carry on from the new
                // position. The player seeks only when the finger lifts, not while dragging.
                userSeeking = false;
                seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * Builds and prepares a player only when none exists, on the first call or after a release,
     * and otherwise just resumes it. prepare() is synchronous, so the main thread waits until the
     * file is ready. Any failure releases the player, shows a toast and leaves the button in its
     * play state.
     */
    private void startPlayback() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.setLooping(loopEnabled);

                mediaPlayer.setOnCompletionListener(mp -> {
                    // Nếu loop đang bật thì MediaPlayer tự lặp.
                    if (loopEnabled) {
                        return;
                    }

                    // The flag is cleared before the UI check so the state stays correct even
                    // while the screen is finishing.
                    isPlaying = false;

                    if (!isUiAlive()) {
                        return;
                    }

                    binding.btnPlayPause.setImageResource(R.drawable.ic_play);
                    binding.seekPlayback.setProgress(0);
                    binding.tvCurrentTime.setText(formatDuration(0L));

                    pauseCoverRotation();
                    stopProgressUpdates();
                });

                // Listeners and looping are set before prepare(), so they are already in place
                // when start() first plays.
                mediaPlayer.prepare();

                // The player's duration replaces the metadata value, so the seek bar maximum and
                // the clamp follow what will actually play.
                durationMs = mediaPlayer.getDuration();
                binding.seekPlayback.setMax(Math.max(1, durationMs));
                binding.tvTotalTime.setText(formatDuration(durationMs));
            }

            // On resume, playback continues from the paused position, or from any seek made while
            // paused. After a completion with looping off, it plays from the start.
            mediaPlayer.start();
            isPlaying = true;

            binding.btnPlayPause.setImageResource(R.drawable.ic_pause);

            startCoverRotation();
            startProgressUpdates();
        } catch (Exception e) {
            releasePlayer();
            Toast.makeText(this, R.string.audio_player_action_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works whether or not a player exists. An exception from pause() is ignored, and the UI still
     * switches to its paused state.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (Exception ignored) {}
        }

        isPlaying = false;

        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        }

        pauseCoverRotation();
        stopProgressUpdates();
    }

    private void togglePlayback() {
        if (isPlaying) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * The animator is created only once and turns the cover from its current angle through one
     * full turn, repeating forever; from 90° it runs 90° to 450°. Later calls resume the paused
     * animator rather than restarting it, so the cover continues from where it stopped.
     */
    private void startCoverRotation() {
        if (coverRotationAnimator == null) {
            coverRotationAnimator = ObjectAnimator.ofFloat(
                    binding.ivCover,
                    "rotation",
                    binding.ivCover.getRotation(),
                    binding.ivCover.getRotation() + 360f
            );

            coverRotationAnimator.setDuration(COVER_ROTATION_DURATION_MS);
            coverRotationAnimator.setInterpolator(new LinearInterpolator());
            coverRotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }

        if (coverRotationAnimator.isPaused()) {
            coverRotationAnimator.resume();
        } else if (!coverRotationAnimator.isStarted()) {
            coverRotationAnimator.start();
        }
    }

    private void pauseCoverRotation() {
        // Only a started animator is paused, so pausing before the first play does nothing.
        if (coverRotationAnimator != null && coverRotationAnimator.isStarted()) {
            coverRotationAnimator.pause();
        }
    }

    private void startProgressUpdates() {
        // Removing first stops repeated starts from stacking two self-reposting chains, which
        // would double the refresh rate.
        mainHandler.removeCallbacks(progressRunnable);
        mainHandler.post(progressRunnable);
    }

    private void stopProgressUpdates() {
        mainHandler.removeCallbacks(progressRunnable);
    }

    private void updatePlaybackProgress() {
        if (binding == null || mediaPlayer == null || userSeeking) {
            return;
        }

        try {
            int currentPosition = mediaPlayer.getCurrentPosition();

            // Both progress and the seek bar maximum are in milliseconds, so the position maps
            // straight onto the bar.
            binding.seekPlayback.setProgress(currentPosition);
            binding.tvCurrentTime.setText(formatDuration(currentPosition));
        } catch (Exception ignored) {}
    }

    /**
     * Takes its base from the player when one exists, and from the seek bar otherwise. At 3000 ms,
     * a rewind targets -2000, which seekTo clamps to 0.
     */
    private void seekBy(int deltaMs) {
        int currentPosition = mediaPlayer != null
                ? mediaPlayer.getCurrentPosition()
                : binding.seekPlayback.getProgress();

        int targetPosition = currentPosition + deltaMs;

        seekTo(targetPosition);
    }

    /**
     * Clamps the target to the range from 0 to durationMs; with a duration of 60000, 63000 becomes
     * 60000 and -2000 becomes 0. The seek bar and label move even when no player exists.
     */
    private void seekTo(int targetPositionMs) {
        int safeTargetMs = Math.max(
                0,
                Math.min(targetPositionMs, Math.max(0, durationMs))
        );

        if (mediaPlayer != null) {
            mediaPlayer.seekTo(safeTargetMs);
        }

        binding.seekPlayback.setProgress(safeTargetMs);
        binding.tvCurrentTime.setText(formatDuration(safeTargetMs));
    }

    private void updateLoopButton() {
        binding.btnLoop.setImageResource(
                loopEnabled
                        ? R.drawable.ic_loop
                        : R.drawable.ic_loop_off
        );
    }

    /**
     * Each option goes to a method of this activity, and the dialog closes itself after calling
     * it.
     */
    private void showMoreDialog() {
        MoreOptionsDialog dialog = new MoreOptionsDialog(
                this,
                new MoreOptionsDialog.MoreOptionsListener() {
                    @Override
                    public void onShare() {
                        shareFile();
                    }

                    @Override
                    public void onRingtone() {
                        setAsRingtone();
                    }
                }
        );

        dialog.show();
    }

    /**
     * getFileUri has already shown a toast when it returns null. The read-grant flag lets the
     * receiving app open the content URI.
     */
    private void shareFile() {
        Uri fileUri = getFileUri();
        if (fileUri == null) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(
                Intent.createChooser(
                        shareIntent,
                        getString(R.string.common_share_file)
                )
        );
    }

    /**
     * Without permission to write system settings, this opens that settings page for this package
     * and stops, so the user has to choose the action again after granting it. Otherwise it adds a
     * new MediaStore audio entry marked as a ringtone, copies the file's bytes into it and makes
     * that entry the default ringtone. Each successful call adds another entry. Any failure shows
     * the generic failure toast.
     */
    private void setAsRingtone() {
        try {
            if (!Settings.System.canWrite(this)) {

                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName())
                );

                startActivity(intent);
                return;
            }

            File sourceFile = new File(filePath);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, sourceFile.getName());
            values.put(MediaStore.Audio.Media.TITLE, MediaUtils.getBaseName(filePath));
            values.put(
                    MediaStore.Audio.Media.MIME_TYPE,
                    MediaUtils.getAudioMimeType(
                            MediaUtils.getExtension(filePath)
                    )
            );
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // RELATIVE_PATH is only available from Android 10 (API 29) on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(
                        MediaStore.Audio.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_RINGTONES
                );
            }

            Uri itemUri = getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values
            );

            // Throwing sends a failed insert to the shared failure toast in the catch block.
            if (itemUri == null) {
                throw new IllegalStateException();
            }

            try (
                    OutputStream outputStream = getContentResolver().openOutputStream(itemUri);
                    FileInputStream inputStream = new FileInputStream(sourceFile)
            ) {
                // Copies in 8 KiB chunks until read() returns -1. Both streams are closed before
                // the new entry is set as the ringtone.
                byte[] buffer = new byte[8 * 1024];
                int readCount;

                while ((readCount = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, readCount);
                }
            }

            RingtoneManager.setActualDefaultRingtoneUri(
                    this,
                    RingtoneManager.TYPE_RINGTONE,
                    itemUri
            );

            Toast.makeText(
                    this,
                    R.string.audio_player_set_as_ringtone_success,
                    Toast.LENGTH_SHORT
            ).show();
        } catch (Exception e) {
            Toast.makeText(
                    this,
                    R.string.audio_player_action_failed,
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Any exception from the helper shows the share-failed toast and returns null. shareFile
     * treats null as "stop".
     */
    private Uri getFileUri() {
        try {
            return FileUriHelper.getUriForFile(this, new File(filePath));
        } catch (Exception e) {
            Toast.makeText(this, R.string.audio_player_share_failed, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Whole seconds only, with any fraction of a second dropped. 3725000 ms gives 3725 s, shown as
     * 01:02:05, and 65000 ms gives 01:05. Negative input is shown as 00:00.
     */
    private String formatDuration(long milliseconds) {
        long totalSeconds = Math.max(0L, milliseconds / 1000L);

        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;

        if (hours > 0L) {
            return String.format(
                    Locale.US,
                    "%02d:%02d:%02d",
                    hours,
                    minutes,
                    seconds
            );
        }

        return String.format(
                Locale.US,
                "%02d:%02d",
                minutes,
                seconds
        );
    }

    /**
     * Guards the UI updates that can run while the activity is finishing or after onDestroy.
     */
    private boolean isUiAlive() {
        return binding != null
                && !isFinishing()
                && !isDestroyed();
    }

    /**
     * Updates stop first so the poller never reads a player that has been released. The player is
     * set to null so that the next startPlayback builds a fresh one. The animator is cancelled and
     * set to null so any new rotation starts from the cover's current angle.
     */
    private void releasePlayer() {
        stopProgressUpdates();

        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {}

            mediaPlayer = null;
        }

        isPlaying = false;

        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        }

        if (coverRotationAnimator != null) {
            coverRotationAnimator.cancel();
            coverRotationAnimator = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Thoát màn phải im.
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // binding is cleared last. After that, callbacks such as updatePlaybackProgress and the
        // completion handler see the UI as gone and skip their view updates.
        releasePlayer();
        binding = null;
    }
}
