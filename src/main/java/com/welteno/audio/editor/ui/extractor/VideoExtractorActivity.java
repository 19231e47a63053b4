/*
 * Lets the user pick a video, copies it into the app audio directory on a single background
 * thread, reads its duration and a 400-point waveform, and then plays it in ExoPlayer next to a
 * WaveformView. The WaveformView holds the trim selection and the playback cursor as fractions
 * from 0 to 1, and multiplying by videoDurationMs turns them into milliseconds for seeking,
 * clamping and export. While the video plays, a 50 ms polling runnable moves the cursor and stops
 * playback at the selection end. Export passes the selection, the volume factor, the fades and the
 * chosen format to AudioEngine, saves a project record on the executor and opens
 * SaveResultActivity. Main-thread callbacks that arrive late are dropped by isUiAlive, which turns
 * false once binding is cleared in onDestroy.
 */
package com.welteno.audio.editor.ui.extractor;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.files.MediaUtils;
import utils.PermissionUtils;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityVideoExtractorBinding;
import com.welteno.audio.editor.databinding.IncludeVideoAudioSliderBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.ui.saveresult.SaveResultActivity;
import com.welteno.audio.editor.view.FlowLayout;
import com.welteno.audio.editor.view.WaveformView;

import dialog.ConversionDialog;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every field is read and written on the main thread, apart from the copy-and-analyse task and the
 * database insert, which run on executor and report back through mainHandler.
 */
public class VideoExtractorActivity extends AdAwareActivity {
    /**
     * String resource used as the fallback base name when the copied video's name sanitizes to
     * nothing on export.
     */
    private static final int MODULE_NAME_RES = R.string.feature_video_extractor;
    /**
     * Parallel arrays: chips are built from FORMAT_OPTIONS, and the same index then picks the
     * lowercase value from FORMAT_VALUES, so both must keep the same length and order.
     */
    private static final String[] FORMAT_OPTIONS = {"MP3", "WAV", "AAC", "M4A", "FLAC", "OGG", "OPUS"};
    private static final String[] FORMAT_VALUES = {"mp3", "wav", "aac", "m4a", "flac", "ogg", "opus"};
    private static final int COLOR_CHIP_TEXT_NORMAL = 0xFF999999;
    private static final int COLOR_CHIP_TEXT_SELECTED = 0xFF14A3FF;
    private static final int COLOR_BACKGROUND = 0xFF121218;
    /**
     * Alpha the overlay is set to whenever it is shown; togglePlayOverlay treats an alpha of 0 as
     * hidden.
     */
    private static final float PLAY_OVERLAY_ALPHA = 0.85f;
    /**
     * Delay before a shown overlay starts fading while the video plays, followed by a fade lasting
     * PLAY_OVERLAY_FADE_MS.
     */
    private static final long PLAY_OVERLAY_HIDE_DELAY_MS = 1200L;
    private static final long PLAY_OVERLAY_FADE_MS = 500L;

    private ActivityVideoExtractorBinding binding;
    private ExoPlayer player;
    /**
     * Carries background results back to the UI and drives the progress poll and the overlay hide;
     * onDestroy clears every pending message on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so the copy-and-analyse task and the later project insert run one after another,
     * never in parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Absolute path of the private copy; the old copy is deleted when a new video replaces it and
     * again in onDestroy.
     */
    private String videoFilePath;
    /**
     * Comes first from metadata, then AudioEngine, then the player's own duration once ready; it
     * divides every fraction conversion, which is why many methods return early when it is 0 or
     * less.
     */
    private long videoDurationMs;
    private float[] audioWaveform;
    /**
     * False until the player reports STATE_READY for the current item, and reset to false on every
     * new load.
     */
    private boolean videoReady = false;
    /**
     * Follows the player's playing state; the progress poll and the overlay fade both stop once it
     * is false.
     */
    private boolean isVideoPlaying = false;

    /**
     * Ranges kept by the step buttons: volume 0 to 300 percent, fades 0 to 10000 ms.
     */
    private int volumePercent = 100;
    private int fadeInMs = 0;
    private int fadeOutMs = 0;

    private int selectedFormatIndex = 0;
    private TextView[] formatChips;
    /**
     * True only for the duration of a waveform seek, so the progress poll skips reading a player
     * position that has not settled yet.
     */
    private boolean seekFromWaveform = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVideoExtractorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Order matters: setupEffectControls writes the initial slider labels straight away, so
        // the binding must already be set.
        setupSystemBars();
        setupToolbar();
        setupVideoPlayer();
        setupWaveform();
        setupFormatChips();
        setupEffectControls();

        // Export stays dimmed and disabled until handleSelectedVideo has loaded a video.
        binding.btnExport.setEnabled(false);
        binding.btnExport.setAlpha(0.3f);

        // Asks for the permissions first when they are missing; permissionLauncher opens the
        // picker only after every required permission is granted.
        if (!filePickerLaunched) {
            filePickerLaunched = true;
            if (!PermissionUtils.hasPermissions(this)) {
                permissionLauncher.launch(PermissionUtils.requiredPermissions());
            } else {
                launchFilePicker();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending results, polls and overlay hides; anything posted later is still ignored
        // because binding becomes null below.
        mainHandler.removeCallbacksAndMessages(null);
        stopVideoUpdater();
        if (player != null) {
            player.release();
            player = null;
        }
        // Removes the private copy so it does not outlive the screen.
        if (videoFilePath != null) new File(videoFilePath).delete();
        // shutdown lets an already queued task, such as a project insert, finish while refusing
        // new ones.
        executor.shutdown();
        binding = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the player and the progress poll whenever the screen leaves the foreground.
        pauseVideo();
    }

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        // With false, the bar icons suit the dark COLOR_BACKGROUND set just above.
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> { pauseVideo(); finish(); });
        binding.btnExport.setOnClickListener(v -> onExportClicked());
    }

    private void setupVideoPlayer() {
        // Play, skip-to-start and skip-to-end stay disabled until a video has been loaded.
        setPlaybackControlsEnabled(false);
        player = new ExoPlayer.Builder(this).build();
        // 0 is Player.REPEAT_MODE_OFF, so playing to the end of the file reaches STATE_ENDED
        // instead of looping.
        player.setRepeatMode(0);
        binding.videoView.setPlayer(player);

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (!isUiAlive()) return;
                // 3 is Player.STATE_READY; a positive player duration replaces the metadata value
                // so later fraction conversions match what the player seeks over.
                if (playbackState == 3) {
                    long playerDuration = player.getDuration();
                    if (playerDuration > 0) {
                        videoDurationMs = playerDuration;
                    }
                    videoReady = true;
                    binding.btnPlayPause.setImageResource(
                            player.isPlaying() ? R.drawable.ic_play
                                    : R.drawable.ic_pause);
                    showPlayOverlay(player.isPlaying());
                } else if (playbackState == 4) {
                    isVideoPlaying = false;
                    stopVideoUpdater();
                    binding.btnPlayPause.setImageResource(R.drawable.ic_pause);
                    showPlayOverlay(false);
                    binding.waveformView.setPlaybackProgress(
                            (float) getSelectionStartMs() / videoDurationMs);
                    binding.waveformView.setPlaybackCursorVisible(true);
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Set before the isUiAlive check so the flag still follows the player after the UI
                // is gone.
                isVideoPlaying = isPlaying;
                if (!isUiAlive()) return;
                binding.btnPlayPause.setImageResource(
                        isPlaying ? R.drawable.ic_play
                                : R.drawable.ic_pause);
                if (isPlaying) {
                    showPlayOverlay(true);
                    startVideoUpdater();
                } else {
                    showPlayOverlay(false);
                    stopVideoUpdater();
                }
            }
        });

        binding.btnPlayPause.setOnClickListener(v -> toggleVideoPlayback());
        binding.btnSkipStart.setOnClickListener(v -> seekToSelectionStart());
        binding.btnSkipEnd.setOnClickListener(v -> seekToSelectionEnd());
        // Tapping the video area before a video is ready opens the picker again; while playing it
        // re-shows the overlay with auto-hide, and while paused it toggles the overlay.
        binding.videoContainer.setOnClickListener(v -> {
            if (!videoReady) {
                launchFilePicker();
                return;
            }
            if (player != null && player.isPlaying()) {
                showPlayOverlay(true);
            } else {
                togglePlayOverlay();
            }
        });
    }

    private void setupWaveform() {
        binding.waveformView.setShowSelection(true);
        // Starts with the whole clip selected, from fraction 0 to 1.
        binding.waveformView.setSelection(0f, 1f);
        binding.waveformView.setPlaybackCursorVisible(true);
        binding.waveformView.setPlaybackProgress(0f);

        binding.waveformView.setOnWaveformTouchListener(new WaveformView.OnWaveformTouchListener() {
            @Override
            public void onSeek(float position) {
                // Example: duration 60000 ms, touch at 0.5 gives 30000 ms; with a selection of 0.6
                // to 0.9 it is clamped to 36000 ms before seeking.
                if (!videoReady || videoDurationMs <= 0 || player == null) return;
                seekFromWaveform = true;
                long targetMs = normalizeSeekMsToSelection((long) (position * videoDurationMs));
                player.seekTo(targetMs);
                binding.waveformView.setPlaybackProgress((float) targetMs / videoDurationMs);
                binding.waveformView.setPlaybackCursorVisible(true);
                seekFromWaveform = false;
            }

            @Override
            public void onDragStart() {
                // Pausing while a selection handle is dragged keeps the poll from moving the
                // cursor or stopping at a moving end.
                if (isVideoPlaying) pauseVideo();
            }

            @Override
            public void onDragEnd() {
                clampPlaybackCursorToSelection();
            }

            @Override
            public void onSelectionChanged(float startFraction, float endFraction) {
                // Refreshes the start, end and length labels and pulls the cursor back inside the
                // new selection.
                updateTrimDisplay();
                clampPlaybackCursorToSelection();
            }
        });
    }

    private void setupFormatChips() {
        // A chip tap stores its index and then restyles every chip so exactly one appears
        // selected.
        formatChips = buildChips(binding.flowFormat, FORMAT_OPTIONS, index -> {
            selectedFormatIndex = index;
            updateFormatSelection();
        });
        // First styling pass, marking the default index 0 (MP3).
        updateFormatSelection();
    }

    private void setupEffectControls() {
        setupVolumeSlider(binding.volumeSlider, R.string.label_volume, 0f,
                300f, 1f, volumePercent,
                value -> {
                    // The slider's own range caps the top; only the bottom is clamped here.
                    volumePercent = Math.max(0, Math.round(value));
                    binding.volumeSlider.tvSliderValue.setText(volumePercent + "%");
                },
                delta -> {
                    // Minus and plus change the value by 1 percent within 0 to 300 and move the
                    // slider to match.
                    volumePercent = Math.max(0, Math.min(300, volumePercent + delta));
                    binding.volumeSlider.sliderView.setVolume(volumePercent);
                    binding.volumeSlider.tvSliderValue.setText(volumePercent + "%");
                });
        setupVolumeSlider(binding.fadeInSlider, R.string.audio_editor_fade_in, 0f,
                10000f, 100f, fadeInMs,
                value -> {
                    fadeInMs = Math.max(0, Math.round(value));
                    binding.fadeInSlider.tvSliderValue.setText(formatSeconds(fadeInMs));
                },
                delta -> {
                    // Each button press is 100 ms; for example 9950 plus 100 is clamped to 10000.
                    fadeInMs = Math.max(0, Math.min(10000, fadeInMs + delta * 100));
                    binding.fadeInSlider.sliderView.setVolume(fadeInMs);
                    binding.fadeInSlider.tvSliderValue.setText(formatSeconds(fadeInMs));
                });
        setupVolumeSlider(binding.fadeOutSlider, R.string.audio_editor_fade_out, 0f,
                10000f, 100f, fadeOutMs,
                value -> {
                    fadeOutMs = Math.max(0, Math.round(value));
                    binding.fadeOutSlider.tvSliderValue.setText(formatSeconds(fadeOutMs));
                },
                delta -> {
                    fadeOutMs = Math.max(0, Math.min(10000, fadeOutMs + delta * 100));
                    binding.fadeOutSlider.sliderView.setVolume(fadeOutMs);
                    binding.fadeOutSlider.tvSliderValue.setText(formatSeconds(fadeOutMs));
                });
    }

    private void setupVolumeSlider(
            IncludeVideoAudioSliderBinding section,
            int titleRes,
            float minValue,
            float maxValue,
            float step,
            float initialValue,
            FloatChangeListener onSliderChanged,
            StepListener onStepClicked) {
        section.tvSliderTitle.setText(titleRes);
        section.sliderView.setVolumeRange(minValue, maxValue);
        section.sliderView.setStep(step);
        section.sliderView.setVolume(initialValue);
        // Calls the change callback once with the starting value so the label shows text before
        // any user input.
        onSliderChanged.onChanged(initialValue);
        section.sliderView.setOnVolumeChangeListener(onSliderChanged::onChanged);
        // Minus and plus pass -1 and 1; each StepListener scales and clamps that delta itself.
        section.btnSliderMinus.setOnClickListener(v -> onStepClicked.onStep(-1));
        section.btnSliderPlus.setOnClickListener(v -> onStepClicked.onStep(1));
    }

    private void updateFormatSelection() {
        // Returns early while the chips are not built yet.
        if (formatChips == null) return;
        for (int i = 0; i < formatChips.length; i++) {
            boolean selected = i == selectedFormatIndex;
            formatChips[i].setBackgroundResource(selected ? R.drawable.bg_chip_selected : R.drawable.bg_chip_normal);
            formatChips[i].setTextColor(selected ? COLOR_CHIP_TEXT_SELECTED : COLOR_CHIP_TEXT_NORMAL);
        }
    }

    private void launchFilePicker() {
        // Filters the document picker to video MIME types.
        filePickerLauncher.launch(new String[]{"video/*"});
    }

    /**
     * Kept as a single instance so removeCallbacks can cancel the exact pending hide.
     */
    private final Runnable hidePlayOverlayRunnable = this::hidePlayOverlayAnimated;

    private boolean filePickerLaunched = false;
    /**
     * Registered in a field initializer, which runs before the activity starts, as activity result
     * registration requires.
     */
    private final ActivityResultLauncher<String[]> filePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(), uri -> {
                // Cancelling with no video loaded closes the screen; cancelling after a load keeps
                // the current video.
                if (uri != null) handleSelectedVideo(uri);
                else if (!videoReady) finish();
            });
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                for (String permission : PermissionUtils.requiredPermissions()) {
                    // A single missing or denied permission shows a toast and closes the screen.
                    if (!Boolean.TRUE.equals(result.get(permission))) {
                        Toast.makeText(this, R.string.permission_required, Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                }
                launchFilePicker();
            });

    private void handleSelectedVideo(Uri uri) {
        // Shown on the main thread before the background work starts.
        showLoading(getString(R.string.audio_editor_loading) + " 0%");
        pauseVideo();
        // Copying, reading metadata and extracting the waveform all run on executor; only the
        // final state swap is posted back to the main thread.
        executor.execute(() -> {
            File videoFile = null;
            try {
                File outDir = MediaUtils.getAppAudioDir(this);
                String displayName = getDisplayName(uri);
                if (displayName == null || displayName.isEmpty()) {
                    // When the provider gives no display name, a timestamp-based name is used.
                    displayName = "video_" + System.currentTimeMillis();
                }
                // Keep the copy inside the app directory
                displayName = displayName.replace('/', '_');
                // The timestamp prefix keeps the names of repeated picks of the same file apart.
                videoFile = new File(outDir, "vta_src_" + System.currentTimeMillis()
                        + "_" + displayName);
                // A failed copy shows an error and leaves the current video and player untouched.
                if (!MediaUtils.copyUriToFile(this, uri, videoFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.old_error, Toast.LENGTH_SHORT).show();
                    });
                    return;
                }
                String videoPath = videoFile.getAbsolutePath();
                long duration = 0;
                MediaMetadataRetriever retriever = null;
                // The retriever is released in finally even if reading the metadata throws.
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                    String durStr = retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A non-numeric value throws here and reaches the outer catch, which deletes
                    // the copy.
                    if (durStr != null) duration = Long.parseLong(durStr);
                } finally {
                    if (retriever != null) {
                        try { retriever.release(); } catch (Exception ignored) {}
                    }
                }
                // Falls back to AudioEngine when the metadata held no usable duration.
                if (duration <= 0) {
                    duration = AudioEngine.getDurationMs(videoPath);
                }
                // 400 amplitude samples for the whole clip, whatever its length.
                float[] amplitudes = AudioEngine.extractWaveform(
                        videoPath, 400);
                long finalDuration = duration;
                mainHandler.post(() -> {
                    // If the screen is gone, the new copy is deleted so it is not left behind.
                    if (!isUiAlive()) {
                        new File(videoPath).delete();
                        return;
                    }
                    hideLoading();
                    // The previous copy is deleted only now, once the new one is ready to replace
                    // it.
                    if (videoFilePath != null) new File(videoFilePath).delete();
                    videoFilePath = videoPath;
                    videoDurationMs = finalDuration;
                    // Playback stays blocked until the player reports STATE_READY for the new
                    // item.
                    videoReady = false;
                    audioWaveform = amplitudes;
                    if (player != null) {
                        // Stopping and clearing first means the old item never plays while the new
                        // one prepares.
                        player.stop();
                        player.clearMediaItems();
                        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(videoPath))));
                        player.prepare();
                        player.seekTo(0L);
                    }
                    binding.waveformView.setAmplitudes(audioWaveform);
                    binding.waveformView.setTotalDurationMs(videoDurationMs);
                    binding.waveformView.setShowSelection(true);
                    binding.waveformView.setPlaybackCursorVisible(true);
                    // A new video always starts with the full selection and the cursor at 0.
                    binding.waveformView.setSelection(0f, 1f);
                    binding.waveformView.setPlaybackProgress(0f);
                    updateTrimDisplay();
                    setPlaybackControlsEnabled(true);
                    binding.btnExport.setEnabled(true);
                    binding.btnExport.setAlpha(1f);
                });
            } catch (Exception e) {
                // Any failure after the file was created removes the partial copy.
                if (videoFile != null) videoFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, R.string.old_error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private String getDisplayName(Uri uri) {
        // Reads OpenableColumns.DISPLAY_NAME; try-with-resources closes the cursor on every path.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{
                android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(
                        android.provider.OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) return cursor.getString(idx);
            }
        } catch (Exception ignored) {
        }
        // Also returns null on a missing cursor, an empty result, a missing column or any
        // exception.
        return null;
    }

    private void toggleVideoPlayback() {
        if (!videoReady || player == null) return;
        if (player.isPlaying()) {
            pauseVideo();
            return;
        }
        // Taken from the waveform cursor rather than the player position, and already clamped into
        // the selection.
        long startMs = getCurrentPlaybackCursorMs();
        // A cursor at or past the selection end restarts playback from the selection start, and so
        // does a getPlaybackState() result of 4 (STATE_ENDED).
        if (startMs >= getSelectionEndMs() || player.getPlaybackState() == 4) {
            startMs = getSelectionStartMs();
        }
        // Seeks before play so playback starts at the cursor; example: selection 10000 to 20000 ms
        // with the cursor at 20000 restarts at 10000.
        player.seekTo(startMs);
        binding.waveformView.setPlaybackProgress((float) startMs / videoDurationMs);
        binding.waveformView.setPlaybackCursorVisible(true);
        startPlaybackNow();
    }

    private void startPlaybackNow() {
        if (!videoReady || binding == null || player == null) return;
        player.play();
        // Set here rather than waiting for onIsPlayingChanged, so the poll's guard passes on its
        // first run.
        isVideoPlaying = true;
        startVideoUpdater();
    }

    private void pauseVideo() {
        if (player == null) return;
        player.pause();
        isVideoPlaying = false;
        // Cancels any pending fade so the overlay stays visible while paused.
        mainHandler.removeCallbacks(hidePlayOverlayRunnable);
        stopVideoUpdater();
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause);
            showPlayOverlay(false);
        }
    }

    private void seekToSelectionStart() {
        if (!videoReady || videoDurationMs <= 0) return;
        jumpPlaybackCursorTo(getSelectionStartMs());
        // Also scrolls the waveform view so the jumped-to edge is on screen.
        binding.waveformView.scrollToStart();
    }

    private void seekToSelectionEnd() {
        if (!videoReady || videoDurationMs <= 0) return;
        jumpPlaybackCursorTo(getSelectionEndMs());
        binding.waveformView.scrollToEnd();
    }

    private long getCurrentPlaybackCursorMs() {
        if (videoDurationMs <= 0) return 0;
        // Example: progress 0.25 of 80000 ms gives 20000 ms, then clamped into the selection.
        return normalizeSeekMsToSelection(
                (long) (binding.waveformView.getPlaybackProgress() * videoDurationMs));
    }

    private void jumpPlaybackCursorTo(long positionMs) {
        if (videoDurationMs <= 0) return;
        // Clamps to the clip only, not to the selection; callers pass selection edges, which are
        // already inside.
        long clampedMs = Math.max(0, Math.min(videoDurationMs, positionMs));
        if (player != null) player.seekTo(clampedMs);
        binding.waveformView.setPlaybackCursorVisible(true);
        binding.waveformView.setPlaybackProgress((float) clampedMs / videoDurationMs);
    }

    private void clampPlaybackCursorToSelection() {
        if (videoDurationMs <= 0) return;
        long oldMs = (long) (binding.waveformView.getPlaybackProgress() * videoDurationMs);
        long clampedMs = normalizeSeekMsToSelection(oldMs);
        // Seeks only when clamping moved the cursor, which avoids needless seeks after every drag.
        if (clampedMs != oldMs) {
            binding.waveformView.setPlaybackProgress((float) clampedMs / videoDurationMs);
            if (player != null) player.seekTo(clampedMs);
        }
        binding.waveformView.setPlaybackCursorVisible(true);
    }

    private long normalizeSeekMsToSelection(long positionMs) {
        if (videoDurationMs <= 0) return 0;
        // Clamps to the clip first and then to the selection; example: duration 60000 ms,
        // selection 0.2 to 0.5 (12000 to 30000 ms), input 70000 becomes 60000 and then 30000.
        return Math.max(getSelectionStartMs(),
                Math.min(getSelectionEndMs(), Math.max(0, Math.min(videoDurationMs, positionMs))));
    }

    private long getSelectionStartMs() {
        // The cast truncates, so 0.3333 of 1000 ms gives 333 ms.
        return Math.max(0, (long) (binding.waveformView.getSelectionStart() * videoDurationMs));
    }

    private long getSelectionEndMs() {
        // The min keeps the end inside the clip even if the fraction exceeds 1.
        return Math.min(videoDurationMs, (long) (binding.waveformView.getSelectionEnd() * videoDurationMs));
    }

    private void setPlaybackControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        // Disabled controls are dimmed to 0.3 alpha, as is the export button before a load.
        float alpha = enabled ? 1f : 0.3f;
        binding.btnPlayPause.setEnabled(enabled); binding.btnPlayPause.setAlpha(alpha);
        binding.btnSkipStart.setEnabled(enabled); binding.btnSkipStart.setAlpha(alpha);
        binding.btnSkipEnd.setEnabled(enabled); binding.btnSkipEnd.setAlpha(alpha);
    }

    private void startVideoUpdater() {
        // Removing first guarantees a single polling chain even when this is called repeatedly.
        mainHandler.removeCallbacks(videoProgressUpdater);
        mainHandler.post(videoProgressUpdater);
    }

    // Polls the player position and stops playback at the selection end
    private final Runnable videoProgressUpdater = new Runnable() {
        @Override public void run() {
            // Returning without reposting is the only way the chain ends on its own.
            if (!isVideoPlaying || !videoReady || binding == null || player == null) return;
            if (!seekFromWaveform) {
                try {
                    long posMs = player.getCurrentPosition();
                    long durMs = player.getDuration();
                    if (durMs > 0) {
                        long selectionEndMs = getSelectionEndMs();
                        // At or past the selection end, playback pauses and the cursor returns to
                        // the selection start; the return skips the repost.
                        if (posMs >= selectionEndMs) {
                            pauseVideo();
                            long startMs = getSelectionStartMs();
                            player.seekTo(startMs);
                            binding.waveformView.setPlaybackProgress((float) startMs / videoDurationMs);
                            binding.waveformView.setPlaybackCursorVisible(true);
                            return;
                        } else {
                            // Uses the player's own duration for the fraction while playing.
                            binding.waveformView.setPlaybackProgress((float) posMs / durMs);
                            binding.waveformView.setPlaybackCursorVisible(true);
                        }
                    }
                } catch (Exception ignored) {}
            }
            // Reposts itself every 50 ms.
            mainHandler.postDelayed(this, 50);
        }
    };

    private void stopVideoUpdater() {
        mainHandler.removeCallbacks(videoProgressUpdater);
    }

    // ---- Play overlay ----
    private void showPlayOverlay(boolean autoHide) {
        if (!isUiAlive()) return;
        // Cancels a pending hide and any fade in progress before making the overlay fully visible
        // again.
        mainHandler.removeCallbacks(hidePlayOverlayRunnable);
        binding.playbackControls.animate().cancel();
        binding.playbackControls.setVisibility(View.VISIBLE);
        binding.playbackControls.setAlpha(PLAY_OVERLAY_ALPHA);
        // Auto-hide is requested only while playing; when paused, the overlay stays up.
        if (autoHide) {
            mainHandler.postDelayed(hidePlayOverlayRunnable, PLAY_OVERLAY_HIDE_DELAY_MS);
        }
    }

    private void hidePlayOverlayAnimated() {
        // The fade runs only while playing; the end action checks again because playback may stop
        // during the 500 ms fade.
        if (binding == null || !isVideoPlaying) return;
        binding.playbackControls.animate()
                .alpha(0f).setDuration(PLAY_OVERLAY_FADE_MS)
                .withEndAction(() -> {
                    if (binding != null && isVideoPlaying) {
                        binding.playbackControls.setVisibility(View.GONE);
                    }
                }).start();
    }

    private void togglePlayOverlay() {
        if (!isUiAlive()) return;
        mainHandler.removeCallbacks(hidePlayOverlayRunnable);
        binding.playbackControls.animate().cancel();
        // An overlay that is visible but fully transparent counts as hidden and is brought back.
        if (binding.playbackControls.getVisibility() != View.VISIBLE
                || binding.playbackControls.getAlpha() <= 0f) {
            binding.playbackControls.setVisibility(View.VISIBLE);
            binding.playbackControls.setAlpha(PLAY_OVERLAY_ALPHA);
        } else {
            binding.playbackControls.setVisibility(View.GONE);
        }
    }

    // ---- Export ----
    private void onExportClicked() {
        // Export needs a loaded copy and a player that has reached STATE_READY.
        if (videoFilePath == null || !videoReady) {
            Toast.makeText(this, R.string.audio_editor_no_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        // A video without an audio stream is rejected before the name dialog opens.
        if (!AudioEngine.hasAudioStream(videoFilePath)) {
            Toast.makeText(this, R.string.video_has_no_audio, Toast.LENGTH_LONG).show();
            return;
        }
        pauseVideo();
        // The default name comes from the copy's base name, sanitized, with the module name as
        // fallback.
        String defaultName = MediaUtils.sanitizeFileName(
                MediaUtils.getBaseName(videoFilePath), getString(MODULE_NAME_RES));
        new ConversionDialog(this, defaultName,
                outputNameInput -> exportAudioWithBaseName(
                        MediaUtils.sanitizeFileName(outputNameInput, defaultName))
        ).show();
    }

    private void exportAudioWithBaseName(String outputBaseName) {
        float selStart = binding.waveformView.getSelectionStart();
        float selEnd = binding.waveformView.getSelectionEnd();
        // Uses the raw selection fractions; example: 0.1 to 0.4 of 50000 ms exports 5000 to 20000
        // ms.
        long startMs = (long) (selStart * videoDurationMs);
        long endMs = (long) (selEnd * videoDurationMs);
        // Rejects an empty selection, where both handles map to the same millisecond.
        if (endMs <= startMs) {
            Toast.makeText(this, R.string.audio_editor_invalid_selection, Toast.LENGTH_SHORT).show();
            return;
        }
        String format = getSelectedFormat();
        File outDir = MediaUtils.getAppAudioDir(this);
        File outputFile = new File(outDir, MediaUtils.buildFileName(outputBaseName, format));
        // Converts the percentage to a gain factor, so 150 becomes 1.5.
        float volume = volumePercent / 100f;
        showLoading(getString(R.string.audio_editor_exporting) + " 0%");
        AudioEngine.extractAudioFromVideoAsync(videoFilePath, outputFile.getAbsolutePath(),
                format, startMs, endMs, volume, fadeInMs, fadeOutMs,
                new AudioEngine.ProcessCallback() {
                    @Override public void onSuccess(String outputPath) {
                        // Each callback is posted to the main thread and ignored once the UI is
                        // gone.
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            binding.tvLoadingText.setText(getString(R.string.audio_editor_exporting) + " 100%");
                            hideLoading();
                            // The selection length is passed as the fallback duration for the
                            // project record.
                            String path = saveProject(outputPath, format, endMs - startMs);
                            Toast.makeText(VideoExtractorActivity.this, R.string.video_saved_successfully,
                                    Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            openSaveResult(path);
                        });
                    }
                    @Override public void onError(String message) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            hideLoading();
                            Toast.makeText(VideoExtractorActivity.this,
                                    message != null ? message : getString(R.string.old_error),
                                    Toast.LENGTH_LONG).show();
                        });
                    }
                    @Override public void onProgress(int percent) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            binding.tvLoadingText.setText(
                                    getString(R.string.audio_editor_exporting) + " " + percent + "%");
                        });
                    }
                });
    }

    private String saveProject(String outputPath, String format, long durationMs) {
        // The path is resolved first so the project record, the size and the result screen all
        // refer to the same file.
        String resolvedPath = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            File file = new File(resolvedPath);
            long size = file.length();
            long duration = MediaUtils.getDuration(this, Uri.fromFile(file));
            // Uses the selection length when the exported file's duration cannot be read.
            if (duration <= 0) duration = durationMs;
            AudioProject project = new AudioProject(
                    MediaUtils.getBaseName(resolvedPath),
                    resolvedPath, duration, format, size);
            // The insert runs on the executor, off the main thread.
            executor.execute(() ->
                    AppDatabase.getInstance(this).projectDao().insert(project));
        } catch (Exception ignored) {}
        // Returns the resolved path even when building or saving the record fails.
        return resolvedPath;
    }

    private void openSaveResult(String resolvedPath) {
        Intent intent = new Intent(this, SaveResultActivity.class);
        // SaveResultActivity receives the exported file path and this activity's class name as
        // extras.
        intent.putExtra("save_result_file_path", resolvedPath);
        intent.putExtra("save_result_source_activity", getClass().getName());
        startActivity(intent);
    }

    // ---- Loading ----
    private void showLoading(String text) {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.tvLoadingText.setText(text);
    }
    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }
    private boolean isUiAlive() {
        // False after onDestroy has cleared binding, or while the activity is finishing or
        // destroyed.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    // ---- Utils ----
    private String getSelectedFormat() { return FORMAT_VALUES[selectedFormatIndex]; }
    private void updateTrimDisplay() {
        // Leaves the labels as they are until a duration is known.
        if (videoDurationMs <= 0) return;
        float s = binding.waveformView.getSelectionStart();
        float end = binding.waveformView.getSelectionEnd();
        long startMs = (long) (s * videoDurationMs);
        long endMs = (long) (end * videoDurationMs);
        binding.tvTrimStart.setText(formatDurationWithTenths(startMs));
        binding.tvTrimEnd.setText(formatDurationWithTenths(endMs));
        binding.tvTrimDuration.setText(formatDurationWithTenths(endMs - startMs));
    }
    private String formatDurationWithTenths(long ms) {
        // Example: 83456 ms gives 83 s, so 1 min, 23 s and 4 tenths, shown as "1:23.4".
        long s = ms / 1000, min = s / 60, sec = s % 60, tenths = (ms % 1000) / 100;
        // Locale.US keeps the decimal point and digits the same on every device.
        return String.format(Locale.US, "%d:%02d.%d", min, sec, tenths);
    }
    private String formatSeconds(int ms) {
        // Example: 1500 ms shows "1.5s"; zero or negative shows "0s".
        if (ms <= 0) return "0s";
        return String.format(Locale.US, "%.1fs", ms / 1000.0);
    }

    // ---- Helpers ----
    private TextView[] buildChips(FlowLayout container, String[] options, ChipClickListener clickListener) {
        // Clears the container first, so rebuilding does not duplicate chips.
        container.removeAllViews();
        float dp = getResources().getDisplayMetrics().density;
        // Converts dp to pixels: height 32, side padding 14 and spacing 10; at a density of 2.0
        // the height is 64 px.
        int h = (int) (32 * dp), ph = (int) (14 * dp), gap = (int) (10 * dp);
        container.setHorizontalSpacing(gap); container.setVerticalSpacing(gap);
        TextView[] chips = new TextView[options.length];
        for (int i = 0; i < options.length; i++) {
            // Copies the loop index into a final variable so each click listener reports its own
            // chip.
            final int idx = i;
            TextView chip = new TextView(this);
            chip.setLayoutParams(new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, h));
            chip.setGravity(Gravity.CENTER); chip.setPadding(ph, 0, ph, 0);
            chip.setText(options[i]); chip.setTextColor(COLOR_CHIP_TEXT_NORMAL);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            chip.setBackgroundResource(R.drawable.bg_chip_normal);
            chip.setClickable(true); chip.setFocusable(true);
            chip.setOnClickListener(v -> clickListener.onChipSelected(idx));
            container.addView(chip); chips[i] = chip;
        }
        return chips;
    }

    private interface ChipClickListener { void onChipSelected(int index); }
    private interface FloatChangeListener { void onChanged(float value); }
    private interface StepListener { void onStep(int delta); }
}
