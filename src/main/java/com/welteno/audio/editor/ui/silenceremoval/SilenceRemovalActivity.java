/*
 * Lets the user pick an audio file, copies it into the app audio directory on a single background
 * thread, and removes silence from it with FFmpeg's silenceremove filter, using a threshold and a
 * minimum duration set by two seek bars. Play either reuses a cached WAV preview rendered with the
 * current settings or starts a new render. An increasing renderToken makes callbacks from
 * superseded renders delete their output and return. Export writes a 192k MP3, records an
 * AudioProject row and opens the result. The activity owns the local source copy and the preview
 * file, deleting them when they are replaced and in onDestroy.
 */
package com.welteno.audio.editor.ui.silenceremoval;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivitySilenceRemovalBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import app.files.MediaUtils;
import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.PermissionHelper;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SilenceRemovalActivity extends AdAwareActivity {

    /**
     * Used only as the fallback name that sanitizeFileName receives when building the save
     * dialog's default name.
     */
    private static final int MODULE_NAME_RES = 2131886363;
    /**
     * Minimum silence duration ranges from 0.1 to 2.0 s in 0.1 s seek bar steps, so the bar runs
     * 0..19 and the default of 0.5 sits at progress 4.
     */
    private static final float MIN_DURATION_DEFAULT_S = 0.5f;
    private static final float MIN_DURATION_MIN_S = 0.1f;
    private static final float MIN_DURATION_MAX_S = 2.0f;
    /**
     * Threshold ranges from -60 to -10 dB in 1 dB steps, so the bar runs 0..50 and the default of
     * -35 sits at progress 25.
     */
    private static final int THRESHOLD_DEFAULT_DB = -35;
    private static final int THRESHOLD_MIN_DB = -60;
    private static final int THRESHOLD_MAX_DB = -10;
    private static final int COLOR_BACKGROUND = 0xFF121218;

    private ActivitySilenceRemovalBinding binding;
    /**
     * Path of the private copy of the chosen audio, or null until the first load succeeds; many
     * methods return early on null, and failAndMaybeFinish closes the screen only while it is
     * still null.
     */
    private String audioFilePath;
    private String displayName;
    private String exportName;
    /**
     * Duration of the source, passed to FFmpeg runs with their output path and used as the
     * fallback duration when a project is saved.
     */
    private long audioDurationMs;

    private MediaPlayer mediaPlayer;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * isPlaying tracks the MediaPlayer, while playIntent records that the user asked to hear
     * audio, so a render that finishes later starts playback only if the request still stands.
     */
    private boolean isPlaying = false;
    private boolean playIntent = false;
    // Incremented to invalidate preview renders that are still running.
    private int renderToken = 0;

    /**
     * Preview cache: the WAV at previewPath counts as current only while previewValid is set and
     * the recorded settings match thresholdDb and minDurationS.
     */
    private boolean previewValid = false;
    private String previewPath;
    private File previewFile;
    private int previewThresholdDb = Integer.MIN_VALUE;
    private float previewMinDurationS = Float.NaN;

    private int thresholdDb = THRESHOLD_DEFAULT_DB;
    private float minDurationS = MIN_DURATION_DEFAULT_S;

    /**
     * A null uri means the picker was cancelled; the screen closes only when no audio is loaded
     * yet, so cancelling "change audio" keeps the current file.
     */
    private final androidx.activity.result.ActivityResultLauncher<String[]> audioPickerLauncher =
        registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            if (uri != null) {
                processSelectedAudio(uri);
            } else if (audioFilePath == null) {
                finish();
            }
        });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySilenceRemovalBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupThresholdControl();
        setupMinDurationControl();
        // Play and export stay disabled until processSelectedAudio has loaded a file.
        setControlsEnabled(false);

        // The audio_uri extra is optional; without it nothing loads until the user picks a file
        // with btnChangeAudio.
        String uriString = getIntent().getStringExtra("audio_uri");
        if (uriString != null) {
            processSelectedAudio(Uri.parse(uriString));
        }
    }

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);

        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        // Each toolbar action first clears playIntent and invalidates any running render, so a
        // preview that finishes while the user is leaving, saving or picking cannot start playing.
        binding.btnBack.setOnClickListener(v -> {
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            finish();
        });

        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            // Export stops here without further action when the storage permission check fails.
            if (!PermissionHelper.checkStoragePermission(this)) return;
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            // The dialog's default name is the base name of the loaded file, with the module
            // string as fallback.
            String defaultName = MediaUtils.sanitizeFileName(
                MediaUtils.getBaseName(displayName),
                getString(MODULE_NAME_RES)
            );
            ActivityResultHelper.showSaveDialog(this, defaultName, name -> {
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

    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) return;
            togglePlayback();
        });
    }

    private void setupThresholdControl() {
        binding.seekThreshold.setMax(THRESHOLD_MAX_DB - THRESHOLD_MIN_DB);
        binding.seekThreshold.setProgress(thresholdDb - THRESHOLD_MIN_DB);
        updateThresholdLabel();

        binding.seekThreshold.setOnSeekBarChangeListener(new ThresholdSeekListener());
    }

    private void setupMinDurationControl() {
        // Math.round absorbs float error: (2.0 - 0.1) * 10 is not exactly 19 in float, and round
        // gives 19; the default (0.5 - 0.1) * 10 rounds to 4.
        int max = Math.round((MIN_DURATION_MAX_S - MIN_DURATION_MIN_S) * 10f);
        binding.seekMinDuration.setMax(max);
        int progress = Math.round((minDurationS - MIN_DURATION_MIN_S) * 10f);
        binding.seekMinDuration.setProgress(progress);
        updateMinDurationLabel();

        binding.seekMinDuration.setOnSeekBarChangeListener(new MinDurationSeekListener());
    }

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    private void processSelectedAudio(Uri uri) {
        // All file work runs on the single-thread executor, and only the final UI update is posted
        // back to the main thread.
        executor.execute(() -> {
            File outFile = null;
            try {
                File outputDir = MediaUtils.getAppAudioDir(this);
                String name = getDisplayName(uri);
                if (name != null) {
                    // getName keeps only the last path segment of a provider-supplied name, and
                    // "." or ".." are dropped, so the copy always lands directly in outputDir.
                    name = new File(name).getName();
                    if (name.equals(".") || name.equals("..")) {
                        name = null;
                    }
                }
                String safeName = (name == null || name.isEmpty())
                    ? "audio_" + System.currentTimeMillis()
                    : name;
                // The timestamp prefix keeps picks of files with the same name from overwriting
                // each other.
                outFile = new File(outputDir, "sr_src_" + System.currentTimeMillis() + "_" + safeName);

                if (!MediaUtils.copyUriToFile(this, uri, outFile)) {
                    mainHandler.post(this::failAndMaybeFinish);
                    return;
                }

                String localPath = outFile.getAbsolutePath();
                long probedMs = MediaUtils.getDuration(this, Uri.fromFile(outFile));
                // When MediaUtils cannot read a duration, AudioEngine is tried; if both give zero
                // or less the copy is deleted and the load fails.
                final long durationMs = probedMs <= 0 ? AudioEngine.getDurationMs(localPath) : probedMs;
                if (durationMs <= 0) {
                    outFile.delete();
                    mainHandler.post(this::failAndMaybeFinish);
                    return;
                }

                // Info text and cover art are computed on the worker thread before switching to
                // the UI.
                String info = AudioEngine.probeAudioInfo(localPath).describe();
                Bitmap coverBitmap = loadAudioCover(localPath);

                mainHandler.post(() -> {
                    // If the activity has closed meanwhile, the new copy is deleted because
                    // nothing would ever own it.
                    if (!isUiAlive()) {
                        new File(localPath).delete();
                        return;
                    }

                    playIntent = false;
                    cancelPendingRender();
                    stopPlayback();
                    // The old preview was rendered from the previous source, so it is discarded
                    // before the previous copy is deleted and the new state is swapped in.
                    cleanupPreview();

                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = localPath;
                    audioDurationMs = durationMs;
                    displayName = safeName;

                    binding.tvFileName.setText(safeName);
                    binding.tvAudioInfo.setText(info);

                    if (coverBitmap != null) {
                        Glide.with(this)
                            .load(coverBitmap)
                            .placeholder(2131231292)
                            .error(2131231292)
                            .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(2131231292);
                    }

                    binding.btnPlayPause.setImageResource(2131231420);
                    setControlsEnabled(true);
                });
            } catch (Exception e) {
                // Deletes any partial copy; failAndMaybeFinish then closes the screen only when no
                // earlier audio is loaded.
                if (outFile != null) outFile.delete();
                mainHandler.post(this::failAndMaybeFinish);
            }
        });
    }

    /**
     * Returns null when the cursor is null or empty, the column is missing, or the query throws;
     * try-with-resources closes the cursor in every case.
     */
    private String getDisplayName(Uri uri) {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri,
            new String[]{android.provider.OpenableColumns.DISPLAY_NAME},
            null,
            null,
            null)) {

            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) {
                    name = cursor.getString(idx);
                }
            }
        } catch (Exception ignored) {
        }

        return name;
    }

    /**
     * Returns the decoded embedded picture, or null when there is none, it cannot be decoded, or
     * the retriever throws; the retriever is always released.
     */
    private Bitmap loadAudioCover(String audioPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(audioPath);
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null && art.length > 0) {
                return BitmapFactory.decodeByteArray(art, 0, art.length);
            }
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private void onExportClicked() {
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.select_audio_first, Toast.LENGTH_SHORT).show();
            return;
        }
        playIntent = false;
        cancelPendingRender();
        stopPlayback();
        exportAsMp3();
    }

    /**
     * Export uses the current slider values directly and does not need an existing preview.
     */
    private void exportAsMp3() {
        if (audioFilePath == null) return;

        showLoading(getString(R.string.silence_rendering) + " 0%");

        File outDir = MediaUtils.getAppAudioDir(this);
        String base = displayName != null ? displayName : "sr_audio";
        int dot = base.lastIndexOf('.');
        // The extension is stripped only when the dot is not the first character, so "song.m4a"
        // becomes "song" while ".hidden" stays whole.
        if (dot > 0) base = base.substring(0, dot);
        if (exportName != null) base = MediaUtils.sanitizeFileName(exportName, base);
        // For "song.m4a" with the typed name "mix", the base becomes the sanitized "mix" and the
        // name built from it is "mix_silenceremoved" with an mp3 extension.
        File outFile = new File(outDir, MediaUtils.buildFileName(base + "_silenceremoved", "mp3"));

        String filter = buildSilenceFilter(minDurationS, thresholdDb);
        String[] cmd = {
            "-y",
            "-i", audioFilePath,
            "-vn",
            "-af", filter,
            "-acodec", "libmp3lame",
            "-b:a", "192k",
            outFile.getAbsolutePath()
        };

        AudioEngine.runFFmpegWithDuration(cmd, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int progress) {
                // Progress goes through updateLoadingText, which posts to the main thread when
                // called from another one.
                updateLoadingText(getString(R.string.silence_rendering) + " " + progress + "%");
            }

            @Override
            public void onSuccess(String outputPath) {
                // After the activity is gone nothing is shown and no project is saved.
                if (!isUiAlive()) return;

                updateLoadingText(getString(R.string.silence_rendering) + " 100%");
                hideLoading();

                // Success counts only when a non-empty file exists; an empty output is deleted and
                // reported as a failure.
                if (outFile.exists() && outFile.length() > 0) {
                    saveProject(outFile.getAbsolutePath());
                    Toast.makeText(SilenceRemovalActivity.this, R.string.silence_applied, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    ActivityResultHelper.openResult(SilenceRemovalActivity.this, outputPath);
                } else {
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    Toast.makeText(SilenceRemovalActivity.this, R.string.silence_failed, Toast.LENGTH_LONG).show();
                    Log.e("SilenceRemoval", "Export output is empty");
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (!isUiAlive()) return;

                hideLoading();
                if (outFile.exists()) {
                    outFile.delete();
                }
                Toast.makeText(SilenceRemovalActivity.this,
                    errorMessage != null ? errorMessage : getString(R.string.silence_failed),
                    Toast.LENGTH_LONG)
                    .show();
                Log.e("SilenceRemoval", "Export failed: " + errorMessage);
            }
        }, outFile.getAbsolutePath(), audioDurationMs);
    }

    /**
     * The format is the uppercased extension (Locale.US, so "mp3" gives "MP3" on any device
     * locale), or "MP3" when there is none; duration is re-probed and falls back to the source
     * duration. Any exception is swallowed, so the export toast and result still follow.
     */
    private void saveProject(String path) {
        String resolvedPath = MediaUtils.resolveAudioPath(this, path);
        try {
            File outFile = new File(resolvedPath);
            long fileSize = outFile.length();
            String ext = MediaUtils.getExtension(resolvedPath);
            String format = ext.isEmpty() ? "mp3" : ext;
            long duration = AudioEngine.getDurationMs(resolvedPath);
            if (duration <= 0) {
                duration = audioDurationMs;
            }

            AudioProject project = new AudioProject(
                new File(resolvedPath).getName(),
                resolvedPath,
                duration,
                format.toUpperCase(Locale.US),
                fileSize
            );
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {
        }
    }

    /**
     * The cached preview is reused only when it is valid and rendered with the same threshold and
     * a min duration within 0.005 s, half the 0.1 s step; a preview made at 0.5 s plays again at
     * 0.5 s but is re-rendered at 0.6 s.
     */
    private void togglePlayback() {
        if (audioFilePath == null) return;

        if (isPlaying) {
            playIntent = false;
            pausePlayback();
            return;
        }

        playIntent = true;
        if (!previewValid || previewPath == null || previewThresholdDb != thresholdDb ||
            Math.abs(previewMinDurationS - minDurationS) >= 0.005f) {
            startRender();
        } else {
            startPlaying(previewPath);
        }
    }

    private void startRender() {
        if (audioFilePath == null) return;

        // The token and both settings are captured here so that later slider moves neither change
        // what this render records nor let it be mistaken for a newer one.
        final int token = ++renderToken;
        final int threshold = thresholdDb;
        final float minDuration = minDurationS;

        showLoading(getString(R.string.silence_preview) + " 0%");

        File outDir = MediaUtils.getAppAudioDir(this);
        // The preview is an uncompressed 16-bit WAV with a timestamped name, so a new render never
        // writes over the preview being played.
        File outFile = new File(outDir, "sr_preview_" + System.currentTimeMillis() + ".wav");
        String filter = buildSilenceFilter(minDuration, threshold);

        String[] cmd = {
            "-y",
            "-i", audioFilePath,
            "-vn",
            "-af", filter,
            "-acodec", "pcm_s16le",
            outFile.getAbsolutePath()
        };

        AudioEngine.runFFmpegWithDuration(cmd, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int progress) {
                // Progress from a superseded render is ignored so it cannot overwrite the text of
                // the current one.
                if (token != renderToken) return;
                updateLoadingText(getString(R.string.silence_preview) + " " + progress + "%");
            }

            @Override
            public void onSuccess(String outputPath) {
                if (!isUiAlive()) {
                    outFile.delete();
                    return;
                }

                // A superseded render deletes its own output; only the latest token may become the
                // preview.
                if (token != renderToken) {
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    return;
                }

                updateLoadingText(getString(R.string.silence_preview) + " 100%");
                hideLoading();

                if (outFile.exists() && outFile.length() > 0) {
                    // Deletes the previous preview file before the new one is adopted with the
                    // settings captured at start.
                    cleanupPreview();
                    previewFile = outFile;
                    previewPath = outFile.getAbsolutePath();
                    previewValid = true;
                    previewThresholdDb = threshold;
                    previewMinDurationS = minDuration;

                    // Pause, back, export, change audio and onPause clear playIntent, so a render
                    // that finishes after them only fills the cache.
                    if (playIntent) {
                        startPlaying(previewPath);
                    }
                } else {
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    hideLoading();
                    Toast.makeText(SilenceRemovalActivity.this, R.string.silence_failed, Toast.LENGTH_LONG).show();
                    Log.e("SilenceRemoval", "Preview output is empty");
                }
            }

            @Override
            public void onError(String errorMessage) {
                // The token is checked before UI liveness so that a stale failure still removes
                // its file.
                if (token != renderToken) {
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    return;
                }
                if (!isUiAlive()) return;

                hideLoading();
                if (outFile.exists()) {
                    outFile.delete();
                }
                Toast.makeText(SilenceRemovalActivity.this,
                    errorMessage != null ? errorMessage : getString(R.string.silence_failed),
                    Toast.LENGTH_LONG)
                    .show();
                Log.e("SilenceRemoval", "Preview failed: " + errorMessage);
            }
        }, outFile.getAbsolutePath(), audioDurationMs);
    }

    private void startPlaying(String filePath) {
        // Any previous player is released first; prepare is synchronous, so start follows
        // directly.
        stopMediaPlayerOnly();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            // When the preview ends, both flags reset, so the next tap replays the cached preview
            // rather than resuming.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                playIntent = false;
                if (isUiAlive()) {
                    binding.btnPlayPause.setImageResource(2131231420);
                }
            });
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(2131231417);
        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.silence_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The player is released rather than paused, so the next toggle starts the preview from the
     * beginning.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            stopMediaPlayerOnly();
            isPlaying = false;
            if (isUiAlive()) {
                binding.btnPlayPause.setImageResource(2131231420);
            }
        }
    }

    /**
     * Unlike stopMediaPlayerOnly, this also resets the play button image while the UI is alive.
     */
    private void stopPlayback() {
        stopMediaPlayerOnly();
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(2131231420);
        }
    }

    /**
     * Releases and nulls the player, ignoring exceptions, and always clears isPlaying; it can be
     * called when nothing is playing.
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

    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;

        binding.btnPlayPause.setEnabled(enabled);
        // Disabled buttons are dimmed to 30 % opacity.
        binding.btnPlayPause.setAlpha(enabled ? 1f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1f : 0.3f);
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

    private void updateLoadingText(String text) {
        // FFmpeg callbacks may arrive off the main thread, so the text is set directly only on the
        // main looper and posted otherwise.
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

    private void failAndMaybeFinish() {
        hideLoading();
        Toast.makeText(this, R.string.silence_failed, Toast.LENGTH_SHORT).show();
        if (audioFilePath == null) {
            finish();
        }
    }

    private boolean isUiAlive() {
        // binding is nulled in onDestroy, so this also stops callbacks that arrive after
        // destruction.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private void cleanupPreview() {
        // The file field is cleared only when the file exists; path, flag and recorded settings
        // are reset in every case, and previewValid false alone forces the next play to render.
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
            previewFile = null;
        }
        previewPath = null;
        previewValid = false;
        previewThresholdDb = Integer.MIN_VALUE;
        previewMinDurationS = Float.NaN;
    }

    private void updateThresholdLabel() {
        binding.tvThresholdValue.setText(String.format(Locale.US, "%d dB", thresholdDb));
    }

    private void updateMinDurationLabel() {
        binding.tvMinDurationValue.setText(String.format(Locale.US, "%.1f s", minDurationS));
    }

    private String buildSilenceFilter(float minDuration, int threshold) {
        // FFmpeg's silenceremove with negative stop_periods removes silent stretches throughout
        // the audio, not only at the end; 0.5 s and -35 give
        // "stop_duration=0.5:stop_threshold=-35dB", and %.1f matches the slider's 0.1 s step.
        return String.format(Locale.US,
            "silenceremove=stop_periods=-1:stop_duration=%.1f:stop_threshold=%ddB",
            minDuration,
            threshold);
    }

    private void cancelPendingRender() {
        // Only bumps the token; it makes callbacks of in-flight renders treat themselves as stale
        // and does not call into AudioEngine.
        renderToken++;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityResultHelper decides from the returned result whether this screen should close.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing playIntent keeps a render that finishes in the background from starting audio.
        playIntent = false;
        if (isPlaying) {
            pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The token is bumped first so any later render callback is stale, then the player,
        // preview and source copy are removed; nulling binding last makes isUiAlive false for late
        // callbacks.
        cancelPendingRender();
        stopMediaPlayerOnly();
        cleanupPreview();
        if (audioFilePath != null) new File(audioFilePath).delete();
        executor.shutdown();
        binding = null;
    }

    /**
     * Touching either slider invalidates the cache and stops audio but keeps playIntent, so
     * releasing the slider re-renders and plays with the new value.
     */
    private abstract class BaseSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            cancelPendingRender();
            previewValid = false;
            if (isPlaying) {
                stopMediaPlayerOnly();
                binding.btnPlayPause.setImageResource(2131231420);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A new render starts on release only if the user had asked to play.
            if (playIntent && audioFilePath != null) {
                startRender();
            }
        }
    }

    private final class ThresholdSeekListener extends BaseSeekListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic changes, such as setProgress during setup, are ignored; progress 25
            // maps to -60 + 25 = -35 dB.
            if (!fromUser) return;
            int newValue = THRESHOLD_MIN_DB + progress;
            if (newValue == thresholdDb) return;
            thresholdDb = newValue;
            updateThresholdLabel();
        }
    }

    private final class MinDurationSeekListener extends BaseSeekListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) return;
            // Progress 4 maps to 0.1 + 0.4 = 0.5 s; the 0.005 tolerance ignores float noise, so
            // only real step changes update the value and label.
            float newValue = MIN_DURATION_MIN_S + (progress / 10f);
            if (Math.abs(newValue - minDurationS) < 0.005f) return;
            minDurationS = newValue;
            updateMinDurationLabel();
        }
    }
}
