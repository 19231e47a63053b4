/*
 * Lets the user load one audio file, set fade-in and fade-out lengths in whole seconds, preview
 * the result and export it as MP3. A picked URI is copied into the app audio directory on a single
 * background thread, which also probes its duration, format and cover; the result is then applied
 * on the main thread, which deletes any earlier working copy. Previews and exports both run
 * AudioEngine.runFFmpegWithDuration with an afade filter built from the current seconds and the
 * duration. Previews are WAV files cached together with the seconds they were rendered for, and a
 * render token lets user actions drop the results of renders still running.
 */
package com.welteno.audio.editor.ui.fade;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityFadeBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.PermissionHelper;

import app.files.MediaUtils;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FadeActivity extends AdAwareActivity {

    /**
     * Upper bound in seconds for each fade, shared by the slider ranges and the plus buttons.
     */
    private static final int MAX_FADE = 30;

    /**
     * Applied to both the status bar and the navigation bar, which are set to dark appearance
     * below.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;

    /**
     * Used as the fallback base name in the save dialog when the display name gives nothing
     * usable.
     */
    private static final int MODULE_NAME_RES = R.string.tool_fade;

    private ActivityFadeBinding binding;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so loading jobs from successive picks run one after another in the order
     * they were started.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private MediaPlayer mediaPlayer;

    /**
     * Absolute path of the working copy in the app audio directory. It is null until the first
     * file loads, and the handlers treat null as "nothing loaded". The copy is deleted when it is
     * replaced and in onDestroy.
     */
    private String audioFilePath;
    private String displayName;
    private String exportName;
    /**
     * Drives the fade-out start time and is also passed to the engine as the total for progress.
     */
    private long audioDurationMs;

    /**
     * isPlaying tracks whether the player is started.
     */
    private boolean isPlaying = false;
    /**
     * playIntent records that the user wants playback. It outlives a render so that onSuccess can
     * start playing the new preview.
     */
    private boolean playIntent = false;
    // Incremented to invalidate renders that are still in flight.
    private int renderToken = 0;

    /**
     * A cached preview is reused only when it is valid and previewIn/previewOut equal the current
     * seconds. MIN_VALUE can never equal a slider value in 0..MAX_FADE, so a cleared cache never
     * matches.
     */
    private boolean previewValid = false;
    private int previewIn = Integer.MIN_VALUE;
    private int previewOut = Integer.MIN_VALUE;
    private String previewPath;
    /**
     * The file that cleanupPreview deletes; previewPath holds the path reported by the engine.
     */
    private java.io.File previewFile;

    private int fadeInSeconds = 0;
    private int fadeOutSeconds = 0;

    /**
     * It is final and assigned in the constructor because registerForActivityResult has to be
     * called before the activity is started.
     */
    private final ActivityResultLauncher<String[]> audioPickerLauncher;

    public FadeActivity() {
        audioPickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(),
                uri -> {
                    // A null URI means the picker was cancelled. The activity finishes only when
                    // no audio is loaded yet, so cancelling a change of audio keeps the current
                    // file.
                    if (uri != null) {
                        processSelectedAudio(uri);
                    } else if (audioFilePath == null) {
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFadeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupFadeInControls();
        setupFadeOutControls();

        // Play and export stay disabled until a file has loaded successfully.
        setControlsEnabled(false);

        // When an "audio_uri" string extra is present, loading starts right away. Without it the
        // controls stay disabled until a file is chosen through the change button.
        String extra = getIntent().getStringExtra("audio_uri");
        if (extra == null) extra = getIntent().getStringExtra("audio_uri");
        if (extra != null) processSelectedAudio(Uri.parse(extra));
    }

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        // Each leaving action clears playIntent and bumps the render token before stopping. A
        // render that finishes later is then discarded and cannot start playback.
        binding.btnBack.setOnClickListener(v -> {
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            finish();
        });

        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            // A failed storage check ends the export here, before playback is stopped or the
            // dialog is shown.
            if (!PermissionHelper.checkStoragePermission(this)) return;
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            String base = MediaUtils.sanitizeFileName(
                    MediaUtils.getBaseName(displayName), getString(MODULE_NAME_RES));
            ActivityResultHelper.showSaveDialog(this, base,
                    name -> {
                        // Kept for exportAsMp3, which sanitizes it again to build the output file
                        // name.
                        exportName = name;
                        onExportClicked();
                    });
        });

        binding.btnChangeAudio.setOnClickListener(v -> {
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            launchFilePicker();
        });
    }

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * Runs on the executor: it copies the URI to a temp file, rejects files with no usable
     * duration, then posts the switch to the main thread. Every failure path deletes the copy and
     * shows the error.
     */
    private void processSelectedAudio(Uri uri) {
        executor.execute(() -> {
            java.io.File tempSrc = null;
            try {
                java.io.File appDir = MediaUtils.getAppAudioDir(this);
                String rawName = getDisplayName(uri);
                // A provider that gives no name gets a generated "audio_<millis>" name.
                final String name = rawName == null || rawName.isEmpty()
                        ? "audio_" + System.currentTimeMillis() : rawName;
                // getName drops any directory part of the provider's name, so the temp file stays
                // directly inside appDir.
                String fileComponent = new java.io.File(name).getName();
                tempSrc = new java.io.File(appDir, "fd_src_" + System.currentTimeMillis() + "_" + fileComponent);
                boolean copied = MediaUtils.copyUriToFile(this, uri, tempSrc);
                if (!copied) {
                    mainHandler.post(this::failAndMaybeFinish);
                    return;
                }

                String path = tempSrc.getAbsolutePath();

                // The MediaUtils duration is tried first and the engine duration second. If both
                // are zero or negative, the file is rejected.
                final long durationMs = MediaUtils.getDuration(this, Uri.fromFile(tempSrc));
                long finalDuration = durationMs > 0 ? durationMs : AudioEngine.getDurationMs(path);
                if (finalDuration <= 0) {
                    tempSrc.delete();
                    mainHandler.post(this::failAndMaybeFinish);
                    return;
                }

                final String formatName = AudioEngine.probeAudioInfo(path).describe();
                final Bitmap coverBitmap = loadAudioCover(path);

                mainHandler.post(() -> {
                    // If the activity is closing, the new copy is deleted instead of being
                    // adopted.
                    if (!isUiAlive()) {
                        new java.io.File(path).delete();
                        return;
                    }

                    // Playback and the old preview are stopped and cleared first, because that
                    // preview was rendered from the previous source.
                    playIntent = false;
                    cancelPendingRender();
                    stopPlayback();
                    cleanupPreview();

                    // The previous working copy is deleted before the new path replaces it, so
                    // only one copy is kept at a time.
                    if (audioFilePath != null) new java.io.File(audioFilePath).delete();
                    audioFilePath = path;
                    audioDurationMs = finalDuration;
                    displayName = name;

                    binding.tvFileName.setText(name);
                    binding.tvAudioInfo.setText(formatName);
                    if (coverBitmap != null) {
                        Glide.with(this)
                                .load(coverBitmap)
                                .placeholder(R.drawable.default_cover)
                                .error(R.drawable.default_cover)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.default_cover);
                    }

                    binding.btnPlayPause.setImageResource(R.drawable.play_ic);
                    setControlsEnabled(true);
                });
            } catch (Exception e) {
                if (tempSrc != null) tempSrc.delete();
                mainHandler.post(this::failAndMaybeFinish);
            }
        });
    }

    /**
     * An error only finishes the activity when nothing is loaded yet; otherwise the current file
     * stays usable.
     */
    private void failAndMaybeFinish() {
        hideLoading();
        Toast.makeText(this, R.string.error_processing, Toast.LENGTH_SHORT).show();
        if (audioFilePath == null) {
            finish();
        }
    }

    /**
     * Returns null when the query throws, returns no cursor or row, or lacks the column; the
     * caller then generates a name.
     */
    private String getDisplayName(Uri uri) {
        String name = null;
        try {
            try (Cursor c = getContentResolver()
                    .query(uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME},
                            null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    int col = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                    if (col >= 0) name = c.getString(col);
                }
            }
        } catch (Exception ignored) {
        }
        return name;
    }

    /**
     * Returns the decoded embedded picture, or null when there is none or reading fails. The
     * retriever is released in every case.
     */
    private Bitmap loadAudioCover(String path) {
        android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            byte[] art = mmr.getEmbeddedPicture();
            if (art != null && art.length > 0) {
                return android.graphics.BitmapFactory.decodeByteArray(art, 0, art.length);
            }
        } catch (Exception ignored) {
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Used while a slider is being dragged. It stops audio and invalidates the cache, but leaves
     * rendering to the slide-finished listener, so a drag does not start one render per step.
     */
    private void markPreviewStaleNoRender() {
        cancelPendingRender();
        previewValid = false;
        stopMediaPlayerOnly();
        binding.btnPlayPause.setImageResource(R.drawable.play_ic);
    }

    /**
     * Used by the plus and minus buttons. When the user still wants playback, it renders again
     * with the new seconds straight away.
     */
    private void markPreviewStaleAndMaybeRender() {
        cancelPendingRender();
        previewValid = false;
        stopMediaPlayerOnly();
        binding.btnPlayPause.setImageResource(R.drawable.play_ic);
        if (playIntent && audioFilePath != null) {
            startRender();
        }
    }

    private void cancelPendingRender() {
        renderToken++;
    }

    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) return;
            togglePlayback();
        });
    }

    /**
     * Takes one of three paths. With both fades at 0 it plays the source. With fades 5/3 and a
     * valid preview cached for 5/3 it plays that preview. Otherwise it renders first, and
     * onSuccess starts playback.
     */
    private void togglePlayback() {
        if (audioFilePath == null) return;

        if (isPlaying) {
            playIntent = false;
            pausePlayback();
            return;
        }

        playIntent = true;

        if (fadeInSeconds == 0 && fadeOutSeconds == 0) {
            startPlaying(audioFilePath);
            return;
        }

        if (previewValid && previewPath != null
                && previewIn == fadeInSeconds
                && previewOut == fadeOutSeconds) {
            startPlaying(previewPath);
            return;
        }

        startRender();
    }

    private void startRender() {
        if (audioFilePath == null) return;
        String filter = buildFadeFilter();
        // The filter is null when both fades are zero, so the untouched source is played instead.
        if (filter == null) {
            startPlaying(audioFilePath);
            return;
        }

        // The token and the seconds are captured now, so the cache records what was actually
        // rendered even if the sliders move while the render runs.
        final int token = ++renderToken;
        final int renderedIn = fadeInSeconds;
        final int renderedOut = fadeOutSeconds;

        showLoading(getString(R.string.rendering_preview) + " 0%");

        // The preview is written as 16-bit PCM WAV under a timestamped name in the app audio
        // directory.
        java.io.File outFile = new java.io.File(MediaUtils.getAppAudioDir(this),
                "fd_preview_" + System.currentTimeMillis() + ".wav");

        String[] cmd;
        cmd = new String[]{
                "-y",
                "-i", audioFilePath,
                "-vn",
                "-af", filter,
                "-acodec", "pcm_s16le",
                outFile.getAbsolutePath()
        };

        AudioEngine.runFFmpegWithDuration(cmd, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                // Progress from a superseded render is ignored so that it cannot overwrite the
                // current loading text.
                if (token != renderToken) return;
                updateLoadingText(getString(R.string.rendering_preview) + " " + percent + "%");
            }

            @Override
            public void onSuccess(String path) {
                mainHandler.post(() -> {
                    // If the activity is gone, the output is deleted and nothing else is touched.
                    if (!isUiAlive()) {
                        outFile.delete();
                        return;
                    }
                    // A newer action has bumped the token, so this result is stale and its file is
                    // dropped.
                    if (token != renderToken) {
                        new java.io.File(path).delete();
                        return;
                    }
                    updateLoadingText(getString(R.string.rendering_preview) + " 100%");
                    hideLoading();

                    // The previous preview file is deleted before the new one is stored, so at
                    // most one preview file is kept.
                    cleanupPreview();
                    previewFile = outFile;
                    previewPath = path;
                    previewValid = true;
                    previewIn = renderedIn;
                    previewOut = renderedOut;

                    // Playback starts only if the user still wants it; onPause, for example,
                    // clears playIntent.
                    if (playIntent) {
                        startPlaying(previewPath);
                    }
                });
            }

            @Override
            public void onError(String error) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    // Errors from stale renders are dropped without a toast, but their partial
                    // output is still removed.
                    if (token != renderToken) {
                        if (outFile.exists()) outFile.delete();
                        return;
                    }
                    hideLoading();
                    if (outFile.exists()) outFile.delete();
                    Toast.makeText(FadeActivity.this,
                            error != null ? error : getString(R.string.error_processing),
                            Toast.LENGTH_LONG).show();
                });
            }
        }, outFile.getAbsolutePath(), audioDurationMs);
    }

    /**
     * Prepares synchronously on the main thread. On failure it hides the overlay and shows a
     * toast, and isPlaying stays false because stopMediaPlayerOnly cleared it.
     */
    private void startPlaying(String path) {
        stopMediaPlayerOnly();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // Natural completion clears both flags, so the next tap goes through togglePlayback
            // from the start.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                playIntent = false;
                if (isUiAlive()) {
                    binding.btnPlayPause.setImageResource(R.drawable.play_ic);
                }
            });
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_stop);
        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.error_processing, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pausing releases the player, so the next play starts again from the beginning rather than
     * resuming.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            stopMediaPlayerOnly();
            isPlaying = false;
            binding.btnPlayPause.setImageResource(R.drawable.play_ic);
        }
    }

    /**
     * Unlike stopMediaPlayerOnly, this also resets the button icon, but only while the views are
     * still alive.
     */
    private void stopPlayback() {
        stopMediaPlayerOnly();
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.play_ic);
        }
    }

    /**
     * Errors from stop or release are ignored. The player reference and isPlaying are cleared
     * either way.
     */
    private void stopMediaPlayerOnly() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
        isPlaying = false;
    }

    /**
     * Resets the cache to its sentinel state so that no seconds pair can match until a new render
     * succeeds.
     */
    private void cleanupPreview() {
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
            previewFile = null;
        }
        previewPath = null;
        previewValid = false;
        previewIn = Integer.MIN_VALUE;
        previewOut = Integer.MIN_VALUE;
    }

    /**
     * Dragging only marks the preview stale. Lifting the finger renders again when playIntent is
     * still set from before the drag, so playback resumes with the new fade.
     */
    private void setupFadeInControls() {
        binding.seekFadeIn.setVolumeRange(0f, MAX_FADE);
        binding.seekFadeIn.setStep(1f);
        binding.seekFadeIn.setVolume(fadeInSeconds);

        binding.seekFadeIn.setOnVolumeChangeListener(v -> {
            // Slider values are rounded to whole seconds, for example 4.6 becomes 5. Repeated
            // callbacks within the same second return early.
            int sec = Math.round(v);
            if (sec == fadeInSeconds) return;
            fadeInSeconds = sec;
            updateFadeInLabel();
            markPreviewStaleNoRender();
        });

        binding.seekFadeIn.setOnSlideFinishedListener(v -> {
            int sec = Math.round(v);
            if (sec != fadeInSeconds) {
                fadeInSeconds = sec;
                updateFadeInLabel();
            }
            if (playIntent && audioFilePath != null) {
                startRender();
            }
        });

        binding.btnFadeInMinus.setOnClickListener(v -> {
            // The buttons keep the value within 0..MAX_FADE and move the slider to match.
            if (fadeInSeconds > 0) {
                fadeInSeconds--;
                binding.seekFadeIn.setVolume(fadeInSeconds);
                updateFadeInLabel();
                markPreviewStaleAndMaybeRender();
            }
        });

        binding.btnFadeInPlus.setOnClickListener(v -> {
            if (fadeInSeconds < MAX_FADE) {
                fadeInSeconds++;
                binding.seekFadeIn.setVolume(fadeInSeconds);
                updateFadeInLabel();
                markPreviewStaleAndMaybeRender();
            }
        });

        updateFadeInLabel();
    }

    /**
     * Works the same way as the fade-in controls, but acts on fadeOutSeconds and its own views.
     */
    private void setupFadeOutControls() {
        binding.seekFadeOut.setVolumeRange(0f, MAX_FADE);
        binding.seekFadeOut.setStep(1f);
        binding.seekFadeOut.setVolume(fadeOutSeconds);

        binding.seekFadeOut.setOnVolumeChangeListener(v -> {
            int sec = Math.round(v);
            if (sec == fadeOutSeconds) return;
            fadeOutSeconds = sec;
            updateFadeOutLabel();
            markPreviewStaleNoRender();
        });

        binding.seekFadeOut.setOnSlideFinishedListener(v -> {
            int sec = Math.round(v);
            if (sec != fadeOutSeconds) {
                fadeOutSeconds = sec;
                updateFadeOutLabel();
            }
            if (playIntent && audioFilePath != null) {
                startRender();
            }
        });

        binding.btnFadeOutMinus.setOnClickListener(v -> {
            if (fadeOutSeconds > 0) {
                fadeOutSeconds--;
                binding.seekFadeOut.setVolume(fadeOutSeconds);
                updateFadeOutLabel();
                markPreviewStaleAndMaybeRender();
            }
        });

        binding.btnFadeOutPlus.setOnClickListener(v -> {
            if (fadeOutSeconds < MAX_FADE) {
                fadeOutSeconds++;
                binding.seekFadeOut.setVolume(fadeOutSeconds);
                updateFadeOutLabel();
                markPreviewStaleAndMaybeRender();
            }
        });

        updateFadeOutLabel();
    }

    private void updateFadeInLabel() {
        binding.tvFadeInValue.setText(fadeInSeconds + "s");
    }

    private void updateFadeOutLabel() {
        binding.tvFadeOutValue.setText(fadeOutSeconds + "s");
    }

    /**
     * Stops any playback or pending preview render before exporting, because export reads the same
     * source file.
     */
    private void onExportClicked() {
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.select_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        playIntent = false;
        cancelPendingRender();
        stopPlayback();
        exportAsMp3();
    }

    /**
     * Example: for a 125000 ms file with fade-in 5 and fade-out 10 this gives
     * "afade=t=in:st=0:d=5,afade=t=out:st=115.00:d=10". For an 8000 ms file with fade-out 10, the
     * start is clamped to 0.00. Locale.US keeps the decimal point a dot.
     */
    private String buildFadeFilter() {
        if (fadeInSeconds <= 0 && fadeOutSeconds <= 0) return null;

        StringBuilder filter = new StringBuilder();
        if (fadeInSeconds > 0) {
            filter.append(String.format(Locale.US, "afade=t=in:st=0:d=%d", fadeInSeconds));
        }
        if (fadeOutSeconds > 0) {
            if (filter.length() > 0) filter.append(",");
            float startTime = Math.max(0f, (audioDurationMs / 1000f) - fadeOutSeconds);
            filter.append(String.format(Locale.US,
                    "afade=t=out:st=%.2f:d=%d", startTime, fadeOutSeconds));
        }
        return filter.length() > 0 ? filter.toString() : null;
    }

    private void exportAsMp3() {
        if (audioFilePath == null) return;
        showLoading(getString(R.string.exporting_mp3) + " 0%");

        java.io.File outputDir = MediaUtils.getAppAudioDir(this);
        String baseName = displayName != null ? displayName : "fade_audio";
        // The extension is stripped only when the dot is not the first character, so a name like
        // ".mp3" stays whole.
        if (baseName.lastIndexOf('.') > 0) {
            baseName = baseName.substring(0, baseName.lastIndexOf('.'));
        }
        // The name from the save dialog wins, and the display-based name is passed as the
        // sanitizing fallback.
        if (exportName != null) baseName = MediaUtils.sanitizeFileName(exportName, baseName);
        java.io.File outputFile = new java.io.File(outputDir,
                MediaUtils.buildFileName(baseName + "_fade", "mp3"));
        String filter = buildFadeFilter();
        String[] cmd;
        // Without a filter the whole track is only re-encoded to MP3 at 192k.
        if (filter != null) {
            cmd = new String[]{
                    "-y", "-i", audioFilePath,
                    "-vn",
                    "-af", filter,
                    "-acodec", "libmp3lame", "-b:a", "192k",
                    outputFile.getAbsolutePath()
            };
        } else {
            cmd = new String[]{
                    "-y", "-i", audioFilePath,
                    "-vn",
                    "-acodec", "libmp3lame", "-b:a", "192k",
                    outputFile.getAbsolutePath()
            };
        }
        // Export results are not token-checked, so only the isUiAlive checks stop them from
        // touching the views.
        AudioEngine.runFFmpegWithDuration(cmd, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                updateLoadingText(getString(R.string.exporting_mp3) + " " + percent + "%");
            }

            @Override
            public void onSuccess(String path) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    updateLoadingText(getString(R.string.exporting_mp3) + " 100%");
                    // The output is recorded in the project database before the result is opened.
                    saveProject(path);
                    Toast.makeText(FadeActivity.this, R.string.success_exported,
                            Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    hideLoading();
                    ActivityResultHelper.openResult(FadeActivity.this, path);
                });
            }

            @Override
            public void onError(String error) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(FadeActivity.this,
                            error != null ? error : getString(R.string.error_processing),
                            Toast.LENGTH_LONG).show();
                });
            }
        }, outputFile.getAbsolutePath(), audioDurationMs);
    }

    /**
     * Resolves the path, then stores the name, duration, size and upper-case extension, using MP3
     * when none is found. Database or file errors are ignored, so the export still counts as
     * successful.
     */
    private void saveProject(String outputPath) {
        outputPath = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            java.io.File file = new java.io.File(outputPath);
            long size = file.length();
            String ext = MediaUtils.getExtension(outputPath);
            if (ext.isEmpty()) ext = "mp3";
            AudioProject project = new AudioProject(new java.io.File(outputPath).getName(),
                    outputPath, audioDurationMs, ext.toUpperCase(Locale.US), size);
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {
        }
    }

    /**
     * Disabled buttons are dimmed to 0.3 alpha in addition to being disabled.
     */
    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        binding.btnPlayPause.setAlpha(enabled ? 1.0f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1.0f : 0.3f);
    }

    private void showLoading(String text) {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        updateLoadingText(text);
    }

    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * binding is set to null in onDestroy, so this also returns false after destruction.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    /**
     * Progress callbacks may arrive off the main thread, so in that case the update is posted to
     * mainHandler.
     */
    private void updateLoadingText(String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!isUiAlive()) return;
            binding.tvLoadingText.setText(text);
        } else {
            mainHandler.post(() -> {
                if (!isUiAlive()) return;
                binding.tvLoadingText.setText(text);
            });
        }
    }

    /**
     * Clearing playIntent here stops a render that finishes while the activity is paused from
     * starting playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        playIntent = false;
        if (isPlaying) {
            pausePlayback();
        }
    }

    /**
     * Posted callbacks are removed first so queued results do not run. A loading job still running
     * on the executor may post later, but it then finds isUiAlive false and deletes its copy.
     * shutdown lets that job finish while refusing new ones.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        cancelPendingRender();
        stopMediaPlayerOnly();
        cleanupPreview();
        if (audioFilePath != null) new java.io.File(audioFilePath).delete();
        executor.shutdown();
        binding = null;
    }

    /**
     * Finishes this screen whenever ActivityResultHelper.shouldFinish reports so for the returned
     * request and result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }
}
