/*
 * Lets the user pick an audio file, copies it into the app's audio folder, previews it, and
 * exports it as one MP3 that plays the clip 1 + repeatCount times. A single-thread executor does
 * the copying, probing and concat-list writing, and every result is posted back through
 * mainHandler, where isUiAlive() guards each UI touch. The repeat count is shared state kept in
 * step between the slider, the −/+ buttons and the duration and export displays by
 * updateDisplay(). Export writes an FFmpeg concat list naming the local copy once per play, hands
 * the command to AudioEngine, then records the output as an AudioProject. The local copy is owned
 * by this screen and is deleted when it is replaced or the activity is destroyed.
 */
package com.welteno.audio.editor.ui.loopaudio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityLoopAudioBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import app.files.MediaUtils;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoopAudioActivity extends AdAwareActivity {

    /* ── Constants ── */
    private static final int COLOR_BACKGROUND = 0xFF121218; // Dark theme
    /**
     * Counts extra plays after the first, so 0 means the clip plays once and export stays
     * disabled.
     */
    private static final int DEFAULT_REPEAT_COUNT = 0;
    private static final int MIN_REPEAT_COUNT     = 0;
    /**
     * Caps extra plays at 50, so the output holds at most 51 copies of the clip.
     */
    private static final int MAX_REPEAT_COUNT     = 50;
    private static final int MODULE_NAME_RES = R.string.module_loop_audio_name;

    /* ── Views ── */
    private ActivityLoopAudioBinding binding;

    /* ── Playback ── */
    private MediaPlayer mediaPlayer;

    /* ── State ── */
    private String audioFilePath;
    /**
     * Provider display name of the loaded file with any path prefix removed; used for the title
     * and as the default export name.
     */
    private String displayName;
    /**
     * Name typed in the save dialog, sanitized later with the display-name base as fallback.
     */
    private String exportName;
    /**
     * Stays 0 until a file loads, which makes updateDisplay show placeholders instead of
     * durations.
     */
    private long   audioDurationMs;
    private int    repeatCount = DEFAULT_REPEAT_COUNT;
    /**
     * Kept in sync with the play/pause icon; cleared by stopPlayback and by the completion
     * listener.
     */
    private boolean isPlaying    = false;

    /* ── Audio Picker ── */
    private final ActivityResultLauncher<String[]> audioPickerLauncher;

    public LoopAudioActivity() {
        // Registering in the constructor happens before the activity is started, which the
        // Activity Result API requires.
        audioPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> {
                    if (uri != null) {
                        processSelectedAudio(uri);
                    } else if (audioFilePath == null) {
                        finish();
                    }
                });
    }
    /**
     * Both field initializers run before the constructor body even though they appear after it in
     * the source.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so a copy and an export queued together run one after the other, never at
     * the same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /* ═══════════════════════════════════════════════════════════════
     * ACTIVITY LIFECYCLE
     * ═══════════════════════════════════════════════════════════════ */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoopAudioBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupLoopControls();
        // The play button stays disabled until processSelectedAudio succeeds; with no duration
        // yet, updateDisplay also keeps export off.
        setControlsEnabled(false);
        updateDisplay();

        // Check if audio was passed via intent
        String uriString = getIntent().getStringExtra("audio_uri");
        // With no extra, nothing loads here and the user must use the change-audio button.
        if (uriString != null) {
            Uri uri = Uri.parse(uriString);
            processSelectedAudio(uri);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops and releases the player rather than keeping it paused.
        if (isPlaying) pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel any pending main-thread posts (copy, probe, export callbacks).
        // Their lambdas call hideLoading() which touches the binding — if the
        // activity is destroyed while a task is in-flight this prevents a crash.
        mainHandler.removeCallbacksAndMessages(null);
        stopPlayback();
        // Removes this screen's private copy of the picked audio; the user's original is never
        // touched.
        if (audioFilePath != null) new File(audioFilePath).delete();
        // shutdown() rejects new tasks but lets a task already running finish; its posts are then
        // caught by the binding == null guard.
        executor.shutdown();
        // Null the binding so any lambda that somehow runs after destroy
        // hits the isUiAlive() guard instead of an NPE.
        binding = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whether the screen closes on a returned result is decided entirely by
        // ActivityResultHelper.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    /* ═══════════════════════════════════════════════════════════════
     * UI SETUP
     * ═══════════════════════════════════════════════════════════════ */

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(
                getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            stopPlayback();
            finish();
        });

        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            // Export stops here silently if the helper reports storage permission as missing.
            if (!PermissionHelper.checkStoragePermission(LoopAudioActivity.this)) return;
            stopPlayback();
            // Suggested name: the display name's base, sanitized with the module name as fallback.
            String base = MediaUtils.getBaseName(displayName);
            base = MediaUtils.sanitizeFileName(base, getString(MODULE_NAME_RES));
            ActivityResultHelper.showSaveDialog(LoopAudioActivity.this, base, v2 -> {
                // The dialog's chosen name is stored first because exportLoopedAudio reads
                // exportName on the worker thread.
                exportName = v2;
                onExportClicked();
            });
        });

        binding.btnChangeAudio.setOnClickListener(v -> {
            stopPlayback();
            // Playback stops first so the old file is not still playing when its copy is deleted
            // and replaced.
            launchFilePicker();
        });
    }

    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) return;
            // Captured once so the null check and the call below use the same value.
            String path = audioFilePath;
            if (path == null) {
                Toast.makeText(this, R.string.editor_no_audio, Toast.LENGTH_SHORT).show();
                return;
            }
            if (isPlaying) pausePlayback();
            else startPlaying(path);
        });
    }

    private void setupLoopControls() {
        // The slider is a volume-style control reused here, with its range set to the repeat-count
        // bounds.
        binding.seekLoop.setVolumeRange(MIN_REPEAT_COUNT, MAX_REPEAT_COUNT);
        binding.seekLoop.setStep(1f);
        binding.seekLoop.setVolume(repeatCount);

        // Live preview of the number while dragging.
        binding.seekLoop.setOnVolumeChangeListener(value -> {
            // Rounds and clamps the raw slider value; the early return skips redraws while the
            // drag stays on the same integer.
            int next = snapRepeatCount(value);
            if (next == repeatCount) return;
            repeatCount = next;
            updateDisplay();
        });

        // Final snap once the user lifts their finger.
        binding.seekLoop.setOnSlideFinishedListener(value -> {
            int next = snapRepeatCount(value);
            // Re-setting the thumb makes it rest on the integer even when the count did not
            // change, for example a drop at 4.4 snaps back to 4.
            binding.seekLoop.setVolume(next); // re-anchor the thumb on the snapped value
            if (next == repeatCount) return;
            repeatCount = next;
            updateDisplay();
        });

        // − / + buttons for fine steps
        binding.btnMinus.setOnClickListener(v -> {
            // The bound checks keep the buttons inside the same 0..50 range the slider is limited
            // to.
            if (repeatCount <= MIN_REPEAT_COUNT) return;
            repeatCount--;
            binding.seekLoop.setVolume(repeatCount);
            updateDisplay();
        });

        binding.btnPlus.setOnClickListener(v -> {
            if (repeatCount >= MAX_REPEAT_COUNT) return;
            repeatCount++;
            binding.seekLoop.setVolume(repeatCount);
            updateDisplay();
        });
    }

    /* ═══════════════════════════════════════════════════════════════
     * FILE PICK
     * ═══════════════════════════════════════════════════════════════ */

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    private void processSelectedAudio(Uri uri) {
        // The 0% text is never updated by this method; only export reports progress.
        showLoading(getString(R.string.loading_preparing) + " 0%");

        executor.execute(() -> {
            File destFile = null;
            try {
                File audioDir = app.files.MediaUtils.getAppAudioDir(this);

                String origName = getDisplayName(uri);
                if (origName != null) {
                    // Keeps only the part after the last '/' or '\\', so a provider name
                    // "music/song.mp3" becomes "song.mp3".
                    int sep = Math.max(origName.lastIndexOf('/'), origName.lastIndexOf('\\'));
                    origName = origName.substring(sep + 1);
                }
                if (origName == null || origName.isEmpty()) {
                    // Falls back to a timestamp name when the provider gives none or the name
                    // ended in a separator.
                    origName = "audio_" + System.currentTimeMillis();
                }
                // The la_src_ prefix plus the current millis keeps repeated picks of the same file
                // from colliding in the audio folder.
                destFile = new File(audioDir, "la_src_" + System.currentTimeMillis() + "_" + origName);
                if (!app.files.MediaUtils.copyUriToFile(this, uri, destFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                    });
                    return;
                }

                String path = destFile.getAbsolutePath();
                String finalDisplayName = origName;

                // Duration
                long dur = app.files.MediaUtils.getDuration(this, Uri.fromFile(destFile));
                // A second probe through AudioEngine is tried only when MediaUtils reports 0 or
                // less; if both fail, the copy is deleted and the load counts as failed.
                if (dur <= 0) dur = AudioEngine.getDurationMs(path);
                if (dur <= 0) {
                    destFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                    });
                    return;
                }
                final long duration = dur;

                // Probing and cover extraction stay on the worker thread so file I/O is kept off
                // the UI thread.
                String info = AudioEngine.probeAudioInfo(path).describe();

                Bitmap cover = loadAudioCover(path);

                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        // If the screen died meanwhile, the fresh copy would otherwise be left
                        // behind, since onDestroy only deletes audioFilePath.
                        new File(path).delete();
                        return;
                    }
                    hideLoading();
                    // Stops the old player before its file is deleted on the next line.
                    stopPlayback();

                    // Removes the previous copy so at most one source copy per screen stays on
                    // disk.
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath   = path;
                    audioDurationMs = duration;
                    displayName     = finalDisplayName;

                    binding.tvFileName.setText(finalDisplayName);
                    binding.tvAudioInfo.setText(info);
                    // Glide loads the decoded bitmap; without embedded art the default music icon
                    // is shown.
                    if (cover != null) {
                        Glide.with(this)
                                .load(cover)
                                .placeholder(R.drawable.ic_editor_music)
                                .error(R.drawable.ic_editor_music)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.ic_editor_music);
                    }

                    setControlsEnabled(true);
                    updateDisplay();
                });

            } catch (Exception e) {
                // Any exception in copy, probe or cover loading removes the partial copy and
                // reports the generic error.
                if (destFile != null) destFile.delete();
                mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                });
            }
        });
    }

    /** Shows an error and closes the screen if no audio was ever loaded. */
    private void failAndMaybeFinish() {
        hideLoading();
        Toast.makeText(this, R.string.error_generic, Toast.LENGTH_SHORT).show();
        // When audio was already loaded, a failed replacement keeps the old file and stays open.
        if (audioFilePath == null) finish();
    }

    /** True while this Activity's UI is still safe to touch. */
    private boolean isUiAlive() {
        // Checks binding too because onDestroy nulls it; background callbacks rely on this before
        // touching views.
        return binding != null && !isFinishing() && !isDestroyed();
    }

// ════════════════════════════════════════════════════════════════
// PLAYBACK
// ════════════════════════════════════════════════════════════════

    private void startPlaying(String path) {
        // Replaces any existing player so only one MediaPlayer exists at a time.
        if (!isUiAlive()) return;
        stopPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            // prepare() is synchronous and runs on the main thread, blocking it until the local
            // file is ready.
            mediaPlayer.prepare();

            // On natural end of the clip, the flag and icon reset, but the player is not released
            // until the next stop or start.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_editor_play);
            });

            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_editor_pause);
        } catch (Exception e) {
            // On a setDataSource or prepare failure the half-built player stays in mediaPlayer
            // until the next stopPlayback releases it.
            hideLoading();
            Toast.makeText(this, R.string.error_generic, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A pause is a full stop and release, so pressing play again starts a new player from the
     * beginning of the clip.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            stopPlayback();
            isPlaying = false;
            if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_editor_play);
        }
    }

    /**
     * Idempotent: safe with no player, resets flag and icon every call, and swallows errors from
     * stop or release so cleanup always finishes.
     */
    private void stopPlayback() {
        isPlaying = false;
        if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_editor_play);
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {}
            mediaPlayer = null;
        }
    }

    /* ═══════════════════════════════════════════════════════════════
     * DISPLAY UPDATES
     * ═══════════════════════════════════════════════════════════════ */

    private void updateDisplay() {
        // Redraws the count, both durations and the export state from the current fields; call
        // after any change to repeatCount or the loaded audio.
        binding.tvLoopCount.setText(String.valueOf(repeatCount));

        // Calculate durations
        if (audioDurationMs > 0) {
            // Original duration
            binding.tvOriginalDuration.setText(DurationFormatter.format(audioDurationMs));

            // Total duration (with repetitions)
            long totalDuration = audioDurationMs * getTotalPlayCount();
            binding.tvOutputDuration.setText(DurationFormatter.format(totalDuration));
        } else {
            binding.tvOriginalDuration.setText(R.string.editor_duration_placeholder);
            binding.tvOutputDuration.setText(R.string.editor_duration_placeholder);
        }

        updateExportButtonState();
    }

    private void updateExportButtonState() {
        // Export needs loaded audio and at least one repeat, since 0 repeats would just reproduce
        // the original.
        boolean canExport = audioFilePath != null && repeatCount > 0;
        binding.btnExport.setEnabled(canExport);
        binding.btnExport.setAlpha(canExport ? 1.0f : 0.3f);
    }

    /**
     * Enables only the play button directly; export is recomputed from state so it never enables
     * without audio and repeats.
     */
    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        binding.btnPlayPause.setAlpha(enabled ? 1.0f : 0.3f);
        updateExportButtonState();
    }

    /* ═══════════════════════════════════════════════════════════════
     * EXPORT (LOOP MODE)
     * ═══════════════════════════════════════════════════════════════ */

    private void onExportClicked() {
        // Checks the same rules as the button again, because the save dialog returns
        // asynchronously after the state may have changed.
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.editor_no_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        if (repeatCount <= 0) {
            updateExportButtonState();
            return;
        }
        stopPlayback();
        exportLoopedAudio();
    }

    /* ═══════════════════════════════════════════════════════════════
     * HELPERS
     * ═══════════════════════════════════════════════════════════════ */

    private int snapRepeatCount(float raw) {
        // Math.round then clamp: 2.6 becomes 3, -1 becomes 0 and 57 becomes 50.
        int rounded = Math.round(raw);
        return Math.max(MIN_REPEAT_COUNT, Math.min(MAX_REPEAT_COUNT, rounded));
    }

    private int getTotalPlayCount() {
        // The original play plus the repeats: repeatCount 0 gives 1 play and the maximum 50 gives
        // 51.
        return 1 + repeatCount;
    }

    /**
     * Writes an FFmpeg concat-demuxer list that names the same file playCount times, one line per
     * play.
     */
    private File createConcatListFile(String audioPath, int playCount) throws IOException {
        File dir = new File(getCacheDir(), "loop_temp");
        if (!dir.exists()) dir.mkdirs();
        // The millis in the name keeps successive exports from sharing a list file; callers delete
        // it after FFmpeg reports back.
        File listFile = new File(dir, "concat_list_" + System.currentTimeMillis() + ".txt");
        try (java.io.FileWriter writer = new java.io.FileWriter(listFile)) {
            for (int i = 0; i < playCount; i++) {
                // Each single quote becomes '\'' (close quote, escaped quote, reopen), so
                // /a/it's.mp3 is written as file '/a/it'\''s.mp3'.
                String escaped = audioPath.replace("'", "'\\''");
                writer.write("file '" + escaped + "'\n");
            }
        }
        return listFile;
    }

    /**
     * Returns null when the query fails, gives no row, or lacks the DISPLAY_NAME column; the
     * caller then uses a timestamp name.
     */
    private String getDisplayName(Uri uri) {
        String name = null;
        try (android.database.Cursor cursor = getContentResolver().query(
                uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) name = cursor.getString(idx);
            }
        } catch (Exception ignored) {}
        return name;
    }

    @Nullable
    private Bitmap loadAudioCover(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null && art.length > 0) {
                return BitmapFactory.decodeByteArray(art, 0, art.length);
            }
        } catch (Exception ignored) {
        } finally {
            // The retriever is released on every path, including errors and early returns.
            try { retriever.release(); } catch (Exception ignored) {}
        }
        return null;
    }


    private void saveProject(String outputPath, long durationMs) {
        // The stored path comes from MediaUtils.resolveAudioPath, so the record may point
        // somewhere other than the path FFmpeg reported.
        String resolvedPath = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            File f = new File(resolvedPath);
            long fileSize = f.length();
            String ext = MediaUtils.getExtension(resolvedPath);
            // A file without an extension is recorded with the mp3 type the export encodes to.
            if (ext.isEmpty()) ext = "mp3";

            AudioProject project = new AudioProject(
                    new File(resolvedPath).getName(),
                    resolvedPath,
                    durationMs,
                    ext.toUpperCase(java.util.Locale.US),
                    fileSize
            );
            // Errors while building or inserting the record are swallowed, so a failed save never
            // hides a successful export.
            AppDatabase.getInstance(LoopAudioActivity.this)
                    .projectDao()
                    .insert(project);
        } catch (Exception ignored) {}
    }

    /* ═══════════════════════════════════════════════════════════════
     * LOOP MODE EXPORT IMPLEMENTATION
     * ═══════════════════════════════════════════════════════════════ */

    private void exportLoopedAudio() {
        // Only this text is updated later by onProgress, with the percentage rewritten each time.
        showLoading(getString(R.string.export_processing_loading) + " 0%");

        executor.execute(() -> {
            try {
                // Both values are computed on the worker from the current fields, so a slider
                // change after tapping export does not affect this run.
                int totalPlayCount = getTotalPlayCount();
                long expectedDuration = audioDurationMs * totalPlayCount;

                // Create concat list file with repeated playback
                File concatListFile = createConcatListFile(audioFilePath, totalPlayCount);

                // Build output path
                File audioDir = MediaUtils.getAppAudioDir(this);
                String baseName = displayName != null ? displayName : "loop_audio";
                // Strips the extension only when the dot is not the first character, so "song.mp3"
                // becomes "song" but ".hidden" stays whole.
                if (baseName.lastIndexOf('.') > 0) {
                    baseName = baseName.substring(0, baseName.lastIndexOf('.'));
                }
                // A name from the save dialog wins, falling back to the display-name base if
                // sanitizing leaves nothing usable.
                if (exportName != null) baseName = MediaUtils.sanitizeFileName(exportName, baseName);
                File outputFile = new File(audioDir, MediaUtils.buildFileName(baseName, "mp3"));

                // Build FFmpeg command for concat with progress
                String[] cmd = {
                        "-y",
                        "-f", "concat",
                        "-safe", "0",
                        "-i", concatListFile.getAbsolutePath(),
                        "-acodec", "libmp3lame",
                        "-b:a", "192k",
                        outputFile.getAbsolutePath()
                };

                mainHandler.post(() -> {
                    // The FFmpeg run is started from the main thread; the command, output path and
                    // expected total duration go to AudioEngine.
                    AudioEngine.runFFmpegWithDuration(cmd, new AudioEngine.ProcessCallback() {
                        @Override
                        public void onProgress(int percent) {
                            updateLoadingText(getString(R.string.export_processing_loading) + " " + percent + "%");
                        }

                        @Override
                        public void onSuccess(String path) {
                            // The list file is deleted before the liveness check, so it is removed
                            // even if the screen has already closed.
                            concatListFile.delete();
                            if (!isUiAlive()) return;
                            saveProject(path, expectedDuration);
                            Toast.makeText(LoopAudioActivity.this, R.string.export_success, Toast.LENGTH_SHORT).show();
                            // RESULT_OK is set before handing the output to ActivityResultHelper,
                            // so a caller learns that an export happened.
                            setResult(RESULT_OK);
                            hideLoading();
                            ActivityResultHelper.openResult(LoopAudioActivity.this, path);
                        }

                        @Override
                        public void onError(String message) {
                            concatListFile.delete();
                            if (!isUiAlive()) return;
                            hideLoading();
                            // Falls back to the generic error text when AudioEngine reports no
                            // message.
                            String msg = message != null ? message : getString(R.string.error_generic);
                            Toast.makeText(LoopAudioActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }, outputFile.getAbsolutePath(), expectedDuration);
                });

            } catch (IOException e) {
                // Only a failure writing the concat list lands here; other exceptions thrown on
                // the worker are not caught here.
                mainHandler.post(() -> {
                                if (!isUiAlive()) return;
                                hideLoading();
                    Toast.makeText(this, R.string.error_generic, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /* ═══════════════════════════════════════════════════════════════
     * LOADING OVERLAY
     * ═══════════════════════════════════════════════════════════════ */

    private void showLoading(String message) {
        // The loading helpers are no-ops once the UI is gone, so late callbacks may call them
        // freely.
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.tvLoadingText.setText(message);
    }

    private void updateLoadingText(String message) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(message);
    }

    private void hideLoading() {
        // Hides the overlay only; the loading text is left as it was until the next showLoading.
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }
}
