/*
 * Lets the user pick an audio file, copies it into the app's audio folder and applies an FFmpeg
 * chorus filter driven by three sliders (depth, speed, mix) or by one of eight presets. A short
 * WAV preview is rendered on demand and played with MediaPlayer, while export encodes the same
 * filter to a 192 kbit/s MP3, records it in the project database and opens the result. Slider,
 * preset and playback state are shared fields read on the main thread, and background work posts
 * back through mainHandler. renderToken and previewValid decide whether a finished preview is
 * still current and whether the next play press can reuse it or must render again.
 */
package com.welteno.audio.editor.ui.audiochorus;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityAudioChorusBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import app.files.MediaUtils;
import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Chorus audio effect editor.
 *
 * The preview and export both use current control values directly.
 */
public class AudioChorusActivity extends AdAwareActivity {

    /**
     * String resource holding the module name; the save dialog uses it as the fallback when
     * sanitizing the suggested file name.
     */
    private static final int    MODULE_NAME_RES  = R.string.module_name_audioChorus;
    private static final int    COLOR_BACKGROUND = 0xFF121218;
    /**
     * Border colours for the selected preset tile, chosen by list position modulo the array
     * length, so position 9 would reuse the second colour.
     */
    private static final String[] SELECTION_COLORS = {
            "#41CA9F", "#FF8989", "#E8AE40", "#6FC5E3",
            "#0665BE", "#EC7152", "#27BEE7", "#6696FC"
    };

    /**
     * Set in onCreate and cleared in onDestroy; isUiAlive checks it so that callbacks arriving
     * after destruction do not touch views.
     */
    private ActivityAudioChorusBinding binding;
    /**
     * Every result from a worker thread or an FFmpeg callback is posted through this handler;
     * onDestroy drops its pending messages.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One preset: a label, an icon and the three slider values in percent that
     * applyPresetToControls copies into the controls.
     */
    static class Preset {
        String label;
        int iconRes;
        int depthPercent;
        int speedPercent;
        int mixPercent;

        Preset(String label, int iconRes, int depthPercent, int speedPercent, int mixPercent) {
            this.label = label;
            this.iconRes = iconRes;
            this.depthPercent = depthPercent;
            this.speedPercent = speedPercent;
            this.mixPercent = mixPercent;
        }
    }

    private List<Preset> presets;
    private PresetAdapter presetAdapter;

    /**
     * Exists only while a file is playing; stopPlayback releases it and sets it to null.
     */
    private MediaPlayer mediaPlayer;
    private boolean     isPlaying     = false;
    /**
     * Whether the user wants sound once a render finishes; onSuccess of the preview starts
     * playback only when this is true.
     */
    private boolean     playIntent    = false;
    /**
     * True when currentPreviewFile matches the current filter string, so the play button can
     * replay it without rendering again.
     */
    private boolean     previewValid  = false;
    /**
     * Bumped for each preview render, on each newly loaded file and on destroy; a preview callback
     * whose captured token differs is treated as stale.
     */
    private int         renderToken   = 0;
    /**
     * Set when a slider drag stops playback, so that releasing the slider renders and plays again.
     */
    private boolean     restartAfterAdjust = false;

    private File    currentPreviewFile;
    /**
     * Absolute path of the private copy of the chosen audio; null until a file has loaded, and
     * several handlers use that null to mean no input yet.
     */
    private String  audioFilePath;
    private long    audioDurationMs;
    private String  displayName;
    /**
     * Name returned by the save dialog callback, consumed by onExportClicked to build the output
     * name.
     */
    private String  exportName;

    // Slider state
    private int   depthPercent = 50;
    /**
     * Defaults only; setupControls overwrites all three with the first preset before anything
     * reads them.
     */
    private int   speedPercent = 30;
    private int   mixPercent   = 50;
    private int   selectedPresetIndex = 0;

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. A cancelled pick closes the screen only when no audio has been loaded
     * yet, so cancelling a change-audio pick keeps the current file.
     */
    private final ActivityResultLauncher<String[]> audioPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
                if (uri != null) {
                    processSelectedAudio(uri);
                } else if (audioFilePath == null) {
                    finish();
                }
            });

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAudioChorusBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Presets must exist before setupControls and the adapter read them.
        initPresets();
        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupPresetList();
        setupControls();
        // Play and export stay disabled until processSelectedAudio has loaded a file successfully.
        setControlsEnabled(false);

        // When the caller passes a URI string the file loads at once; otherwise the screen waits
        // for a change-audio pick.
        String rawUri = getIntent().getStringExtra("audio_uri");
        if (rawUri != null) {
            processSelectedAudio(Uri.parse(rawUri));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing playIntent keeps a preview that finishes while paused from starting playback.
        playIntent = false;
        stopPlayback();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityResultHelper decides from the request and result whether this screen should
        // close.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued progress and result posts so none of them runs against a null binding.
        mainHandler.removeCallbacksAndMessages(null);
        playIntent  = false;
        // Invalidates any in-flight preview render, so its onSuccess deletes its own output
        // instead of adopting it.
        renderToken++;
        stopPlayback();
        cleanupPreviewFile();
        // The source is this screen's own copy, made in processSelectedAudio, so it is deleted
        // when the screen goes away.
        if (audioFilePath != null) new File(audioFilePath).delete();
        binding = null;
    }

    // -----------------------------------------------------------------------
    // Setup
    // -----------------------------------------------------------------------

    private void initPresets() {
        // Eight presets in display order; each row gives depth, speed and mix percent, e.g. the
        // first sets depth 30, speed 20 (about 1.08 Hz) and mix 40.
        presets = new ArrayList<>();
        presets.add(new Preset(getString(R.string.audioChorus_preset_ethereal), R.drawable.resource_preset_ethereal, 30, 20, 40));
        presets.add(new Preset(getString(R.string.audioChorus_preset_jangling_cry), R.drawable.resource_preset_jangling_cry, 50, 25, 50));
        presets.add(new Preset(getString(R.string.audioChorus_preset_bubbling_water), R.drawable.resource_preset_bubbling_water, 60, 30, 55));
        presets.add(new Preset(getString(R.string.audioChorus_preset_light_chorus), R.drawable.resource_preset_light_chorus, 75, 35, 60));
        presets.add(new Preset(getString(R.string.audioChorus_preset_dream_chorus), R.drawable.resource_preset_dream_chorus, 80, 20, 65));
        presets.add(new Preset(getString(R.string.audioChorus_preset_diamond_pool), R.drawable.resource_preset_diamond_pool, 40, 60, 50));
        presets.add(new Preset(getString(R.string.audioChorus_preset_ecstatic), R.drawable.resource_preset_ecstatic, 90, 15, 70));
        presets.add(new Preset(getString(R.string.audioChorus_preset_echoing_aftertaste), R.drawable.resource_preset_echoing_aftertaste, 70, 40, 75));
    }

    private void setupSystemBars() {
        // System bars use the screen's background colour with light-appearance icons turned off.
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat insetsController =
                new WindowInsetsControllerCompat(
                        getWindow(), getWindow().getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            playIntent = false;
            stopPlayback();
            finish();
        });

        binding.btnExport.setOnClickListener(v -> {
            // Guards against clicks while export is disabled, before any audio has loaded.
            if (!binding.btnExport.isEnabled()) return;
            // When the storage check reports false the click does nothing further.
            if (!PermissionHelper.checkStoragePermission(this)) return;
            playIntent = false;
            stopPlayback();
            // Playback is stopped before the dialog; the suggested name is the source base name,
            // sanitized, with the module name as fallback.
            ActivityResultHelper.showSaveDialog(this,
                    MediaUtils.sanitizeFileName(
                            MediaUtils.getBaseName(displayName),
                            getString(MODULE_NAME_RES)),
                    conflictMode -> {
                        // The callback argument is stored as the export name and export starts
                        // immediately.
                        exportName = conflictMode;
                        onExportClicked();
                    });
        });

        binding.btnChangeAudio.setOnClickListener(v -> {
            playIntent = false;
            stopPlayback();
            launchFilePicker();
        });
    }

    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) return;
            if (audioFilePath == null) {
                Toast.makeText(this, R.string.toast_null_input,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Toggles: while playing, a press stops. Otherwise it replays a current preview file
            // that still exists, or renders a fresh one with playIntent set so that it plays when
            // done.
            if (isPlaying) {
                playIntent = false;
                stopPlayback();
            } else {
                if (previewValid && currentPreviewFile != null && currentPreviewFile.exists()) {
                    playIntent = true;
                    playFile(currentPreviewFile.getAbsolutePath());
                } else {
                    playIntent = true;
                    applyAndPlay();
                }
            }
        });
    }

    private void setupPresetList() {
        presetAdapter = new PresetAdapter();
        // Four columns, so the eight presets form two rows.
        binding.rvPresets.setLayoutManager(new GridLayoutManager(this, 4));
        binding.rvPresets.setAdapter(presetAdapter);
        // With no item animator, notifyItemChanged redraws tile borders without a change
        // animation.
        binding.rvPresets.setItemAnimator(null);
    }

    private void setupControls() {
        // Starts on preset index 0, which also sets the slider positions and value labels.
        applyPresetToControls(presets.get(selectedPresetIndex));

        binding.seekDepth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores programmatic changes, such as setProgress from applyPresetToControls, so
                // applying a preset does not clear the selection.
                if (!fromUser) return;
                // Progress 0 is stored as 1, matching the 1–100 range buildChorusFilter clamps to.
                depthPercent = Math.max(1, progress);
                binding.tvDepthValue.setText(depthPercent + "%");
                // A manual change leaves no preset selected; notifyDataSetChanged removes the
                // highlight border from every tile.
                selectedPresetIndex = -1;
                presetAdapter.notifyDataSetChanged();
                previewValid = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopPlaybackForParameterDrag();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                maybeRenderAfterParameterChange();
            }
        });

        binding.seekSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                speedPercent = Math.max(1, progress);
                // The label shows the LFO rate, not the percent, e.g. 30 % shows "1.57 Hz".
                binding.tvSpeedValue.setText(
                        String.format(Locale.US, "%.2f Hz", speedToHz(speedPercent)));
                selectedPresetIndex = -1;
                presetAdapter.notifyDataSetChanged();
                previewValid = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopPlaybackForParameterDrag();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                maybeRenderAfterParameterChange();
            }
        });

        binding.seekMix.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                mixPercent = Math.max(1, progress);
                binding.tvMixValue.setText(mixPercent + "%");
                selectedPresetIndex = -1;
                presetAdapter.notifyDataSetChanged();
                previewValid = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopPlaybackForParameterDrag();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                maybeRenderAfterParameterChange();
            }
        });
    }

    /**
     * Called when a drag starts: if audio is playing it stops and remembers to resume after the
     * drag, so the old preview does not keep playing while values change.
     */
    private void stopPlaybackForParameterDrag() {
        if (isPlaying) {
            restartAfterAdjust = true;
            playIntent = true;
            stopPlayback();
        }
    }

    /**
     * Called when a drag ends or a preset is chosen. The preview is always marked stale. A new
     * render and playback starts only if playback was stopped by the drag or is still running;
     * otherwise the next play press renders.
     */
    private void maybeRenderAfterParameterChange() {
        if (audioFilePath == null) {
            return;
        }
        previewValid = false;
        if (restartAfterAdjust || isPlaying) {
            restartAfterAdjust = false;
            playIntent = true;
            stopPlayback();
            // The old preview no longer matches the controls, so it is deleted before rendering
            // the replacement.
            cleanupPreviewFile();
            applyAndPlay();
        }
    }

    // -----------------------------------------------------------------------
    // File picking
    // -----------------------------------------------------------------------

    private void launchFilePicker() {
        // Only documents of an audio MIME type can be picked.
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * Runs on a new thread: copies the URI into a private file, measures its duration, probes
     * format info and cover art, then posts the result to the main thread. Every failure path
     * deletes a partial copy if one exists and shows an error, and it closes the screen only if no
     * earlier file is loaded.
     */
    private void processSelectedAudio(Uri uri) {
        new Thread(() -> {
            File srcFile = null;
            try {
                File dir = MediaUtils.getAppAudioDir(this);
                String fileName = getDisplayName(uri);
                if (fileName != null) {
                    // Keeps only the last path segment, so a display name containing slashes
                    // cannot place the copy outside the audio folder.
                    fileName = new File(fileName).getName();
                }
                if (fileName == null || fileName.isEmpty()) {
                    fileName = "audio_" + System.currentTimeMillis();
                }

                // A prefix and a timestamp make the copy's name unique, e.g.
                // "chorus_src_<millis>_song.mp3".
                srcFile = new File(dir, "chorus_src_" + System.currentTimeMillis() + "_" + fileName);
                if (!MediaUtils.copyUriToFile(this, uri, srcFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.dialog_fileProcessError_content, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }

                String  path     = srcFile.getAbsolutePath();
                // Falls back to the engine's own measurement when the media utility returns zero
                // or less; a file with no positive duration is rejected.
                long    duration = MediaUtils.getDuration(this, Uri.fromFile(srcFile));
                if (duration <= 0) duration = AudioEngine.getDurationMs(path);

                if (duration <= 0) {
                    srcFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.dialog_fileProcessError_content,
                                Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }

                String  info  = AudioEngine.probeAudioInfo(path).describe();
                Bitmap  cover = loadAudioCover(path);
                final String finalFileName = fileName;
                final long   finalDuration = duration;

                mainHandler.post(() -> {
                    // If the screen closed while loading, the new copy is not referenced anywhere,
                    // so it is deleted.
                    if (!isUiAlive()) {
                        new File(path).delete();
                        return;
                    }
                    hideLoading();
                    // Resets playback and preview state and bumps renderToken so results from the
                    // previous file's renders are ignored.
                    playIntent   = false;
                    previewValid = false;
                    renderToken++;

                    stopPlayback();
                    cleanupPreviewFile();

                    // Replaces the previous source copy; only one source file is kept per screen.
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath   = path;
                    audioDurationMs = finalDuration;
                    displayName     = finalFileName;

                    binding.tvFileName.setText(finalFileName);
                    binding.tvAudioInfo.setText(info);

                    if (cover != null) {
                        Glide
                                .with(this)
                                .load(cover)
                                .placeholder(R.drawable.resource_chorus_cover)
                                .error(R.drawable.resource_chorus_cover)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.resource_chorus_cover);
                    }

                    setControlsEnabled(true);
                });

            } catch (Exception e) {
                if (srcFile != null) srcFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, R.string.dialog_fileProcessError_content,
                            Toast.LENGTH_SHORT).show();
                    if (audioFilePath == null) finish();
                });
            }
        }).start();
    }

    /**
     * Asks the content resolver for the document's display name. Returns null when the query
     * yields no row, the column is absent, or any exception occurs.
     */
    private String getDisplayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(
                uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                return idx >= 0 ? cursor.getString(idx) : null;
            }
        } catch (Exception ignored) {}
        return null;
    }

    // -----------------------------------------------------------------------
    // Playback / preview
    // -----------------------------------------------------------------------

    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        binding.btnPlayPause.setAlpha(enabled ? 1f     : 0.3f);

        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled   ? 1f     : 0.3f);
    }

    /**
     * Renders the current filter into a new 16-bit PCM WAV in the app audio folder. The token
     * captured here ties every callback to this render, so a later render, a new file or destroy
     * makes its results be discarded.
     */
    private void applyAndPlay() {
        if (audioFilePath == null) return;

        showLoading(getString(R.string.dialog_preprocessJob_ongoing) + " 0%");
        final int token = ++renderToken;

        File previewDir = MediaUtils.getAppAudioDir(this);
        final File previewFile = new File(previewDir,
                "chorus_preview_" + System.currentTimeMillis() + ".wav");

        // The filter string is kept so onSuccess can compare it with the controls as they are when
        // rendering ends.
        String filter = buildChorusFilter();

        AudioEngine.runFFmpegWithDuration(
                new String[]{
                        "-y", "-i", audioFilePath,
                        "-af", filter,
                        "-acodec", "pcm_s16le",
                        previewFile.getAbsolutePath()
                },
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int percentage) {
                        mainHandler.post(() -> {
                            // Progress from a stale render is not shown, so it cannot overwrite
                            // the text of the current one.
                            if (!isUiAlive() || token != renderToken) return;
                            binding.tvLoadingText.setText(
                                    getString(R.string.dialog_preprocessJob_ongoing)
                                            + " " + percentage + "%");
                        });
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        mainHandler.post(() -> {
                            // The screen is gone, or a newer render or a new audio file has
                            // superseded this one. Its output is deleted here, because nothing else
                            // references it.
                            if (token != renderToken || !isUiAlive()) {
                                if (previewFile.exists()) previewFile.delete();
                                return;
                            }
                            binding.tvLoadingText.setText(
                                    getString(R.string.dialog_preprocessJob_ongoing) + " 100%");
                            hideLoading();
                            // The previous preview file is deleted before the new one takes its
                            // place.
                            cleanupPreviewFile();
                            currentPreviewFile = previewFile;
                            // If a slider moved during the render, the strings differ and the
                            // preview is marked stale, so the next play press renders again.
                            previewValid       = filter.equals(buildChorusFilter());
                            if (playIntent) playFile(outputPath);
                        });
                    }

                    @Override
                    public void onError(String error) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            // A stale render's error is ignored so it does not hide the loading
                            // overlay of the current render.
                            if (token != renderToken) return;
                            hideLoading();
                            Toast.makeText(AudioChorusActivity.this,
                                    error != null ? error : getString(R.string.dialog_fileProcessError_content),
                                    Toast.LENGTH_LONG).show();
                        });
                    }
                },
                previewFile.getAbsolutePath(),
                audioDurationMs);
    }

    /**
     * Releases any existing player, then prepares the file synchronously and starts it. On
     * completion the button icon resets and playIntent clears; a failure to open shows an error
     * toast.
     */
    private void playFile(String path) {
        stopPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.resource_pause);

            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying  = false;
                playIntent = false;
                if (isUiAlive()) {
                    binding.btnPlayPause.setImageResource(R.drawable.main_play_button_ic);
                }
            });
        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.dialog_fileProcessError_content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Safe to call repeatedly: state and the icon reset first, then the player, if any, is stopped
     * and released, with errors ignored.
     */
    private void stopPlayback() {
        isPlaying = false;
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.main_play_button_ic);
        }
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {}
            mediaPlayer = null;
        }
    }

    /**
     * Deletes the current preview; the field is cleared only when the file existed.
     */
    private void cleanupPreviewFile() {
        if (currentPreviewFile != null && currentPreviewFile.exists()) {
            currentPreviewFile.delete();
            currentPreviewFile = null;
        }
    }

    // -----------------------------------------------------------------------
    // Export
    // -----------------------------------------------------------------------

    private void onExportClicked() {
        // Encodes the current filter settings to MP3 from the source copy, not from a preview, so
        // the output matches the sliders even when the preview is stale.
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.toast_null_input, Toast.LENGTH_SHORT).show();
            return;
        }

        stopPlayback();
        playIntent = false;
        showLoading(getString(R.string.dialog_finalizeJob_ongoing) + " 0%");

        File dir = MediaUtils.getAppAudioDir(this);
        // Derives the output name from the name typed in the save dialog, else from the source
        // name, e.g. "song.mp3" becomes "song_chorus". dot > 0 keeps names that start with a dot
        // whole.
        String finalBaseName = displayName != null ? displayName : "chorus_audio";
        int dot = finalBaseName.lastIndexOf('.');
        if (dot > 0) finalBaseName = finalBaseName.substring(0, dot);
        if (exportName != null) finalBaseName = MediaUtils.sanitizeFileName(exportName, finalBaseName);

        final File outputFile = new File(dir,
                MediaUtils.buildFileName(finalBaseName + "_chorus", "mp3"));
        // The duration is captured here so FFmpeg progress is computed against the file that was
        // exported.
        final long savedDuration = audioDurationMs;

        String filter = buildChorusFilter();

        AudioEngine.runFFmpegWithDuration(
                new String[]{
                        "-y", "-i", audioFilePath,
                        "-af", filter,
                        "-acodec", "libmp3lame",
                        "-b:a", "192k",
                        outputFile.getAbsolutePath()
                },
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int percentage) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            binding.tvLoadingText.setText(
                                    getString(R.string.dialog_finalizeJob_ongoing)
                                            + " " + percentage + "%");
                        });
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        mainHandler.post(() -> {
                            // These callbacks do not check renderToken; export results are used
                            // whenever the screen is still alive.
                            if (!isUiAlive()) return;
                            // Recorded before the result screen opens; setResult(RESULT_OK) lets
                            // the caller know an export happened.
                            saveProject(outputPath);
                            Toast.makeText(AudioChorusActivity.this,
                                    R.string.dialog_finalizeJob_success,
                                    Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            hideLoading();
                            ActivityResultHelper.openResult(AudioChorusActivity.this, outputPath);
                        });
                    }

                    @Override
                    public void onError(String error) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            hideLoading();
                            Toast.makeText(AudioChorusActivity.this,
                                    error != null ? error : getString(R.string.dialog_fileProcessError_content),
                                    Toast.LENGTH_LONG).show();
                        });
                    }
                },
                outputFile.getAbsolutePath(),
                savedDuration);
    }

    /**
     * Stores the exported file in the project database with its resolved path, duration,
     * upper-case extension (e.g. "MP3", or MP3 when the extension is empty) and byte size. Any
     * failure is ignored so the export still counts as a success.
     */
    private void saveProject(String path) {
        String realPath = MediaUtils.resolveAudioPath(this, path);
        try {
            long fileSize = new File(realPath).length();
            String format = MediaUtils.getExtension(realPath);
            if (format.isEmpty()) format = "mp3";
            AudioProject project = new AudioProject(
                    new File(realPath).getName(),
                    realPath,
                    audioDurationMs,
                    format.toUpperCase(Locale.US),
                    fileSize);
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {}
    }

    // -----------------------------------------------------------------------
    // FFmpeg filter builder
    // -----------------------------------------------------------------------

    /**
     * Maps slider values (1–100 %) to FFmpeg chorus parameters.
     */
    private String buildChorusFilter() {
        // Each slider is clamped to 1–100 and scaled to 0.01–1.0 before mapping.
        float mix    = Math.max(1, Math.min(mixPercent,   100)) / 100f;
        float depth  = Math.max(1, Math.min(depthPercent, 100)) / 100f;
        float rate   = speedToHz(speedPercent);

        float inGain  = 0.7f;

        // out_gain decreases as Mix increases
        float outGain = 1.0f - mix * 0.3f;

        // Three voices with delays of 25–50 ms, spaced 10 ms apart, e.g. depth 40 % gives
        // 35|45|55.
        float delay   = 25f + depth * 25f;
        float d1      = delay + 10f;
        float d2      = delay + 20f;

        // Feedback decay rises from 0.3 to 0.7 with mix; the second and third voices get 85 % and
        // 70 % of it.
        float decay   = 0.3f + mix  * 0.4f;
        float decay1  = decay * 0.85f;
        float decay2  = decay * 0.70f;

        // Voice LFO rates spread around the chosen rate, at 120 % and 80 % of it.
        float rate1   = rate  * 1.20f;
        float rate2   = rate  * 0.80f;

        // Modulation depths start at 1.0–10.0 ms, with 130 % and 70 % for the other voices, e.g.
        // depth 40 % gives 4.6|6.0|3.2.
        float depth1  = 1.0f + depth * 9.0f;
        float depth2  = depth1 * 1.3f;
        float depth3  = depth1 * 0.7f;

        // Output follows the FFmpeg chorus syntax in_gain:out_gain:delays:decays:speeds:depths,
        // with the three voices separated by '|'; Locale.US keeps the decimal point a dot.
        return String.format(Locale.US,
                "chorus=%s:%s:%.0f|%.0f|%.0f:%.2f|%.2f|%.2f:%.2f|%.2f|%.2f:%.1f|%.1f|%.1f",
                formatF(inGain), formatF(outGain), delay, d1, d2,
                decay, decay1, decay2,
                rate,  rate1,  rate2,
                depth1, depth2, depth3);
    }

    /**
     * Copies a preset into the fields, sliders and labels. setProgress produces non-user
     * callbacks, which the listeners ignore, so the selection survives.
     */
    private void applyPresetToControls(Preset preset) {
        depthPercent = preset.depthPercent;
        speedPercent = preset.speedPercent;
        mixPercent = preset.mixPercent;

        binding.seekDepth.setProgress(depthPercent);
        binding.seekSpeed.setProgress(speedPercent);
        binding.seekMix.setProgress(mixPercent);

        binding.tvDepthValue.setText(depthPercent + "%");
        binding.tvSpeedValue.setText(String.format(Locale.US, "%.2f Hz", speedToHz(speedPercent)));
        binding.tvMixValue.setText(mixPercent + "%");
    }

    /**
     * A new rounded tile background (10 dp radius); only the selected tile gets a stroke, e.g. 1.2
     * dp at density 3.0 gives ceil(3.6) = 4 px.
     */
    private GradientDrawable buildItemBackground(boolean selected, int borderColor) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(0x1AFFFFFF);
        d.setCornerRadius(dpToPx(10f));
        if (selected) {
            int strokeWidth = (int) Math.ceil(dpToPx(1.2f));
            d.setStroke(strokeWidth, borderColor);
        }
        return d;
    }

    /**
     * Converts with display density, e.g. 10 dp at density 2.0 gives 20 px.
     */
    private float dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return dp * density;
    }

    /**
     * Maps 1–100 % linearly to about 0.15–5.0 Hz, e.g. 20 % gives 0.1 + 0.2 × 4.9 = 1.08 Hz;
     * values outside the range are clamped first.
     */
    private float speedToHz(int speedPercent) {
        float normalized = Math.max(1, Math.min(speedPercent, 100)) / 100f;
        return 0.1f + normalized * 4.9f;
    }

    /**
     * Two decimals with a dot separator, for the gain fields of the filter.
     */
    private String formatF(float v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private void showLoading(String overrideText) {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.tvLoadingText.setText(overrideText);
    }

    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * False after onDestroy nulls the binding or while the activity is finishing, so posted
     * callbacks skip UI work.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    // -----------------------------------------------------------------------
    // Preset list / cover art
    // -----------------------------------------------------------------------

    class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.VH> {
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.frame_audio_chorus_preset, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int pos) {
            Preset p = presets.get(pos);
            h.tvName.setText(p.label);
            h.ivIcon.setImageResource(p.iconRes);

            boolean isSelected = (pos == selectedPresetIndex);
            // Colours repeat per position, so tile 0 and tile 8 would share a border colour.
            int borderColor = Color.parseColor(SELECTION_COLORS[pos % SELECTION_COLORS.length]);
            h.root.setBackground(buildItemBackground(isSelected, borderColor));

            h.itemView.setOnClickListener(v -> {
                int oldPos = selectedPresetIndex;
                // Reads the holder's current position rather than the captured pos, which can be
                // out of date when the click arrives.
                selectedPresetIndex = h.getAdapterPosition();

                if (selectedPresetIndex == RecyclerView.NO_POSITION) {
                    return;
                }

                // Only the old and new tiles are rebound; oldPos is -1 when a slider change had
                // cleared the selection.
                if (oldPos >= 0) {
                    notifyItemChanged(oldPos);
                }
                notifyItemChanged(selectedPresetIndex);

                applyPresetToControls(presets.get(selectedPresetIndex));
                // Marks the preview stale and, if audio was playing, renders and plays the preset
                // at once.
                maybeRenderAfterParameterChange();
            });
        }

        @Override
        public int getItemCount() {
            return presets.size();
        }

        /**
         * Holds the tile root, which gets the border background, along with the icon and the
         * label.
         */
        class VH extends RecyclerView.ViewHolder {
            View      root;
            ImageView ivIcon;
            TextView  tvName;

            VH(View v) {
                super(v);
                root   = v.findViewById(R.id.root_preset);
                ivIcon = v.findViewById(R.id.iv_preset_icon);
                tvName = v.findViewById(R.id.tv_preset_name);
            }
        }
    }

    /**
     * Reads embedded cover art with MediaMetadataRetriever and decodes it. Returns null when there
     * is no picture, it is empty, or reading fails, and the retriever is released in every case.
     */
    private Bitmap loadAudioCover(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null && art.length > 0) {
                return BitmapFactory.decodeByteArray(art, 0, art.length);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            try { retriever.release(); } catch (Exception ignored) {}
        }
    }
}
