/*
 * Lets the user pick an audio file, boost its bass with a preset or three sliders plus a limiter
 * switch, preview the result and export it as MP3. A picked file is first copied into the app
 * audio folder on a single background thread, then swapped in on the main thread. The current
 * gain, frequency, width and limiter state are turned into one FFmpeg filter chain by
 * buildAudioFilter, which both the WAV preview render and the MP3 export use. renderToken lets
 * later actions invalidate a render still in flight. playIntent records whether a finished render
 * should start playing. Copied source and preview files are deleted when they are replaced and in
 * onDestroy.
 */
package com.welteno.audio.editor.ui.bassbooster;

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
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityBassBoosterBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.view.FlowLayout;

import app.files.MediaUtils;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.PermissionHelper;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bass enhancement via the FFmpeg bass filter; exports as MP3.
 */
public class BassBoosterActivity extends AdAwareActivity {

    /**
     * Preset keys in chip order, so a chip index picks its key here and its label from the
     * bass_intensity_labels array; the last entry, "custom", has no case in applyPreset and leaves
     * the values untouched.
     */
    private static final String[] QUALITY_KEYS = {
            "off", "light", "warm", "deep", "punchy", "sub", "extreme", "custom"
    };
    /**
     * Index of "custom" (7 with eight keys); any manual slider or limiter change jumps the
     * selection here.
     */
    private static final int CUSTOM_QUALITY_INDEX = QUALITY_KEYS.length - 1;
    /**
     * Index 2 is "warm", selected on start: 6 dB at 110 Hz with 1.5 octaves width.
     */
    private static final int DEFAULT_QUALITY_INDEX = 2;

    /**
     * Used for both the status and navigation bars, which are then given light icons by turning
     * off their light appearance.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;
    private static final int COLOR_CHIP_TEXT_NORMAL = 0xFF999999;
    private static final int COLOR_CHIP_TEXT_SELECTED = 0xFF14A3FF;

    /**
     * Nulled in onDestroy; isUiAlive checks it before any late callback touches a view.
     */
    private ActivityBassBoosterBinding binding;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so copies of picked files run one after another and their main-thread swaps
     * arrive in pick order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Registered in the constructor because the launcher must exist before the activity starts.
     */
    private final ActivityResultLauncher<String[]> audioPickerLauncher;

    private String audioFilePath;
    private String displayName;
    private String exportName;
    /**
     * Passed to the FFmpeg runner with every render and export so it can turn progress into a
     * percentage.
     */
    private long audioDurationMs;

    private MediaPlayer mediaPlayer;
    private boolean isPlaying = false;
    /**
     * True while the user wants sound: a render that finishes while this holds starts playing at
     * once, and slider releases re-render only when it holds.
     */
    private boolean playIntent = false;
    /**
     * Each render captures the value after incrementing it; any later increment makes that
     * render's callbacks ignore their result.
     */
    private int renderToken = 0;
    private String previewPath;
    private File previewFile;
    /**
     * True only while previewPath holds a render of the current settings, so play can reuse it
     * without rendering again.
     */
    private boolean previewValid = false;
    /**
     * Set while applyPreset moves sliders in code, so slider touch callbacks and the limiter
     * listener return early and don't flip the preset to "custom".
     */
    private boolean userAdjusting = false;

    private TextView[] qualityChips;
    private int qualityIndex = DEFAULT_QUALITY_INDEX;

    /**
     * Defaults match the "warm" preset; applyPreset in onCreate writes the same values to the
     * sliders.
     */
    private int gainDb = 6;
    private int frequencyHz = 110;
    private float widthOct = 1.5f;
    private boolean safetyLimiter = true;

    public BassBoosterActivity() {
        // A null URI means the picker was cancelled; the screen closes only if no audio was ever
        // loaded, otherwise the current file stays.
        audioPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> {
                    if (uri != null) processSelectedAudio(uri);
                    else if (audioFilePath == null) finish();
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Steps after inflation depend on the binding, and the chips must exist before applyPreset
        // so the selection can be highlighted.
        binding = ActivityBassBoosterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupQualityChips();
        setupSliders();
        setupSafetyCheckbox();

        String preset = QUALITY_KEYS[qualityIndex];
        // Moves the sliders and labels to the default preset without rendering, since no audio is
        // loaded yet.
        applyPreset(preset, false);

        // Play and export stay disabled until processSelectedAudio has loaded a file.
        setControlsEnabled(false);

        // A caller may hand in a URI string; without it the screen waits for the change-audio
        // button.
        String audioUriStr = getIntent().getStringExtra("audio_uri");
        if (audioUriStr != null) processSelectedAudio(Uri.parse(audioUriStr));
    }

    private void setupSystemBars() {
        android.view.Window window = getWindow();
        window.setStatusBarColor(COLOR_BACKGROUND);
        window.setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        // Clearing playIntent and bumping the token first keeps an in-flight render from starting
        // playback after the stop.
        binding.btnBack.setOnClickListener(v -> {
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            finish();
        });
        binding.btnExport.setOnClickListener(v -> {
            // Disabled buttons can still deliver clicks programmatically, so the enabled state is
            // checked again here.
            if (!binding.btnExport.isEnabled()) return;
            // When the storage check fails the click does nothing further.
            if (!PermissionHelper.checkStoragePermission(this)) return;
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            // The suggested name is the loaded file's base name, falling back to the module label
            // when sanitizing leaves nothing usable.
            String suggestedName = MediaUtils.sanitizeFileName(
                    MediaUtils.getBaseName(displayName),
                    getString(R.string.module_bass_booster));
            // The export starts only after the user confirms a name; the chosen name is kept in
            // exportName for exportAsMp3.
            ActivityResultHelper.showSaveDialog(this, suggestedName, name -> {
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
            // Ignores clicks until a file is loaded and controls are enabled.
            if (!binding.btnPlayPause.isEnabled()) return;
            togglePlayback();
        });
    }

    // ── Presets ──────────────────────────────────────────────────────────────

    private void setupQualityChips() {
        // Labels come from resources but selection indexes QUALITY_KEYS, so the array must have
        // the same length and order.
        String[] labels = getResources().getStringArray(R.array.bass_intensity_labels);
        qualityChips = buildChips(binding.flowQuality, labels, this::onQualityChipSelected);
        updateSelection(qualityChips, qualityIndex);
    }

    private void onQualityChipSelected(int index) {
        qualityIndex = index;
        updateSelection(qualityChips, qualityIndex);
        // Choosing "custom" only moves the highlight and keeps the current slider values.
        if (index == CUSTOM_QUALITY_INDEX) return;
        applyPreset(QUALITY_KEYS[index], true);
    }

    private void applyPreset(String preset, boolean renderPreview) {
        // Captured before anything changes so the preview resumes only if it was playing when the
        // preset was chosen.
        boolean wasPlaying = renderPreview && isPlaying;
        userAdjusting = true;
        // Unknown keys, including "custom", fall to default and keep the current values while
        // still re-syncing the sliders below.
        switch (preset) {
            case "off":     gainDb = 0;  frequencyHz = 110; widthOct = 1.5f; break;
            case "light":   gainDb = 3;  frequencyHz = 110; widthOct = 1.5f; break;
            case "warm":    gainDb = 6;  frequencyHz = 110; widthOct = 1.5f; break;
            case "deep":    gainDb = 8;  frequencyHz = 80;  widthOct = 2.0f; break;
            case "punchy":  gainDb = 9;  frequencyHz = 130; widthOct = 1.0f; break;
            case "sub":     gainDb = 11; frequencyHz = 50;  widthOct = 2.2f; break;
            case "extreme": gainDb = 15; frequencyHz = 90;  widthOct = 2.0f; break;
            default: break;
        }
        binding.seekGain.setProgress(gainDb);
        // Slider scales: gain progress equals dB, frequency progress is Hz minus 30, width
        // progress is tenths of an octave above 0.5. For "deep" (8 dB, 80 Hz, 2.0 oct) that gives
        // progress 8, 50 and round(1.5 * 10) = 15.
        binding.seekFrequency.setProgress(Math.max(0, frequencyHz - 30));
        binding.seekWidth.setProgress(Math.round((widthOct - 0.5f) * 10f));
        updateGainLabel();
        updateFrequencyLabel();
        updateWidthLabel();
        // setProgress fires onProgressChanged, which rewrites the fields from progress; the
        // mappings round-trip, so the preset values survive.
        userAdjusting = false;

        // A preset change makes any cached preview stale; it is re-rendered at once only when
        // sound was playing, and otherwise waits for the next play press.
        if (renderPreview && audioFilePath != null) {
            cancelPendingRender();
            previewValid = false;
            if (wasPlaying) {
                playIntent = true;
                stopMediaPlayerOnly();
                binding.btnPlayPause.setImageResource(R.drawable.ic_play);
                startRender();
            } else {
                // Any render that was already waiting to play has been cancelled above, so nothing
                // starts on its own.
                playIntent = false;
            }
        }
    }

    // ── Sliders ──────────────────────────────────────────────────────────────

    private void setupSliders() {
        binding.seekGain.setOnSeekBarChangeListener(new GainSliderListener());
        binding.seekFrequency.setOnSeekBarChangeListener(new FrequencySliderListener());
        binding.seekWidth.setOnSeekBarChangeListener(new WidthSliderListener());
    }

    /**
     * Touch handling shared by all three sliders; subclasses only map progress to their field and
     * label.
     */
    abstract class BaseSliderListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback stops while dragging but playIntent is kept, so releasing the slider
            // re-renders and resumes if sound was wanted.
            if (userAdjusting) return;
            cancelPendingRender();
            previewValid = false;
            if (isPlaying) {
                stopMediaPlayerOnly();
                binding.btnPlayPause.setImageResource(R.drawable.ic_play);
            }
            if (qualityIndex != CUSTOM_QUALITY_INDEX) {
                qualityIndex = CUSTOM_QUALITY_INDEX;
                updateSelection(qualityChips, qualityIndex);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (userAdjusting) return;
            // One render per release instead of one per progress step; the new render's token also
            // cancels any render started before the drag.
            if (playIntent && audioFilePath != null) startRender();
        }
    }

    private final class GainSliderListener extends BaseSliderListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            gainDb = progress;
            updateGainLabel();
        }
    }

    private final class FrequencySliderListener extends BaseSliderListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 maps to 30 Hz; progress 80 gives 110 Hz.
            frequencyHz = 30 + progress;
            updateFrequencyLabel();
        }
    }

    private final class WidthSliderListener extends BaseSliderListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 gives 0.5 octaves and progress 10 gives 1.5, matching the reverse mapping
            // in applyPreset.
            widthOct = 0.5f + (progress / 10.0f);
            updateWidthLabel();
        }
    }

    private void updateGainLabel() {
        binding.tvGain.setText(getString(
                gainDb > 0 ? R.string.bass_gain_value_positive : R.string.bass_gain_value,
                gainDb));
    }

    private void updateFrequencyLabel() {
        binding.tvFrequency.setText(getString(R.string.bass_frequency_value, frequencyHz));
    }

    private void updateWidthLabel() {
        binding.tvWidth.setText(getString(R.string.bass_width_value, widthOct));
    }

    private void setupSafetyCheckbox() {
        binding.cbSafetyLimiter.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The field is updated before the userAdjusting guard so the filter always reflects
            // the box.
            safetyLimiter = isChecked;
            if (userAdjusting) return;
            if (qualityIndex != CUSTOM_QUALITY_INDEX) {
                qualityIndex = CUSTOM_QUALITY_INDEX;
                updateSelection(qualityChips, qualityIndex);
            }
            // Unlike the sliders, a checkbox toggle acts at once: it drops the preview and
            // re-renders only if sound was wanted.
            markPreviewStaleAndMaybeRender();
        });
    }

    /**
     * Invalidates the cached preview and any render in flight, stops sound, and starts a fresh
     * render only when playIntent holds.
     */
    private void markPreviewStaleAndMaybeRender() {
        cancelPendingRender();
        previewValid = false;
        stopMediaPlayerOnly();
        binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        if (playIntent && audioFilePath != null) startRender();
    }

    // ── FFmpeg ───────────────────────────────────────────────────────────────

    private String buildAudioFilter() {
        // Example: "warm" with the limiter gives bass=g=6:f=110:t=o:w=1.50 followed by the
        // alimiter stage; Locale.US keeps the decimal point a dot.
        StringBuilder f = new StringBuilder();
        f.append(String.format(Locale.US, "bass=g=%d:f=%d:t=o:w=%.2f",
                gainDb, frequencyHz, widthOct));
        // At 0 dB ("off") the limiter is left out even when checked, so the filter is the bass
        // stage alone.
        if (safetyLimiter && gainDb > 0) {
            // Limiter keeps boosted peaks below full scale; level matching stays disabled.
            f.append(",alimiter=limit=0.97:attack=5:release=50:level=disabled");
        }
        return f.toString();
    }

    private void cancelPendingRender() {
        // Invalidates in-flight renders only; FFmpeg keeps running and its callbacks discard the
        // output when the tokens no longer match.
        renderToken++;
    }

    /**
     * Deletes the cached preview file and marks the preview unusable; run before a new preview is
     * adopted and on destroy.
     */
    private void cleanupPreview() {
        if (previewFile != null && previewFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            previewFile.delete();
            previewFile = null;
        }
        previewPath = null;
        previewValid = false;
    }

    // ── Playback ─────────────────────────────────────────────────────────────

    private void togglePlayback() {
        // Play does nothing until a file is loaded.
        if (audioFilePath == null) return;
        if (isPlaying) {
            // Stopping clears playIntent so a render finishing later won't start sound again.
            playIntent = false;
            pausePlayback();
            return;
        }
        playIntent = true;
        // A valid cached preview plays straight away; otherwise a render runs and its success
        // handler starts playback because playIntent is now true.
        if (previewValid && previewPath != null) {
            startPlaying(previewPath);
        } else {
            startRender();
        }
    }

    private void startRender() {
        // Returns early without touching the token or overlay when no file is loaded.
        if (audioFilePath == null) return;
        // Incrementing here also invalidates any render already running, so only the newest one
        // can be adopted.
        int token = ++renderToken;
        showLoading(getString(R.string.bass_render_progress) + " 0%");

        // The timestamped name keeps a render that is still running from sharing a file with a
        // newer one.
        File out = new File(MediaUtils.getAppAudioDir(this),
                "bb_preview_" + System.currentTimeMillis() + ".wav");
        String filter = buildAudioFilter();

        // Renders to 16-bit PCM WAV for the preview; the MP3 encoding happens only at export.
        AudioEngine.runFFmpegWithDuration(
                new String[]{
                        "-y", "-i", audioFilePath,
                        "-vn", "-af", filter,
                        "-acodec", "pcm_s16le",
                        out.getAbsolutePath()
                },
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int progress) {
                        // Progress from a cancelled render is dropped so it can't overwrite the
                        // text of a newer one.
                        if (token != renderToken) return;
                        updateLoadingText(getString(R.string.bass_render_progress) + " " + progress + "%");
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        mainHandler.post(() -> {
                            if (token != renderToken || !isUiAlive()) {
                                // A stale render's file, or one that finishes after the screen is
                                // gone, is never adopted, so it is deleted here.
                                if (out.exists()) //noinspection ResultOfMethodCallIgnored
                                    out.delete();
                                return;
                            }
                            // The old preview is deleted before the new file and path are stored,
                            // so at most one adopted preview exists.
                            updateLoadingText(getString(R.string.bass_render_progress) + " 100%");
                            hideLoading();
                            cleanupPreview();
                            previewFile = out;
                            previewPath = outputPath;
                            previewValid = true;
                            // If the user pressed stop during the render, the preview is kept for
                            // the next play press but not started.
                            if (playIntent) startPlaying(previewPath);
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {
                        mainHandler.post(() -> {
                            // When the screen is gone the callback returns before any other step.
                            if (!isUiAlive()) return;
                            // A stale render's failure is silent: only its partial file is
                            // removed.
                            if (token != renderToken) {
                                if (out.exists()) //noinspection ResultOfMethodCallIgnored
                                    out.delete();
                                return;
                            }
                            hideLoading();
                            if (out.exists()) //noinspection ResultOfMethodCallIgnored
                                out.delete();
                            Toast.makeText(BassBoosterActivity.this,
                                    errorMessage != null ? errorMessage : getString(R.string.error_process_failed),
                                    Toast.LENGTH_LONG).show();
                        });
                    }
                }, out.getAbsolutePath(), audioDurationMs);
    }

    private void startPlaying(String path) {
        // Any earlier player is released first so only one plays at a time.
        stopMediaPlayerOnly();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            // prepare is synchronous, so the player is ready for start right after this call.
            mediaPlayer.prepare();
            // At the end of playback the flags reset but previewValid stays true, so the next
            // press replays the cached file without rendering.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                playIntent = false;
                if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_play);
            });
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause);
        } catch (Exception e) {
            // A failure to open or prepare the file hides the overlay and reports a processing
            // error.
            hideLoading();
            Toast.makeText(this, R.string.error_process_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            // The player is released rather than paused, so the next play starts the preview from
            // the beginning.
            stopMediaPlayerOnly();
            isPlaying = false;
            binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Releases the player and clears isPlaying but leaves the button icon to the caller; a failing
     * stop or release is ignored and the reference is still dropped.
     */
    private void stopMediaPlayerOnly() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {}
            mediaPlayer = null;
        }
        isPlaying = false;
    }

    private void stopPlayback() {
        stopMediaPlayerOnly();
        // Skips the icon update when the screen is finishing or destroyed.
        if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_play);
    }

    // ── Export ───────────────────────────────────────────────────────────────

    private void onExportClicked() {
        // Guards against export before any file is loaded.
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.error_no_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        playIntent = false;
        // Bumping the token keeps a preview render that finishes during export from starting
        // sound.
        cancelPendingRender();
        stopPlayback();
        exportAsMp3();
    }

    private void exportAsMp3() {
        if (audioFilePath == null) return;
        showLoading(getString(R.string.processing_message) + " 0%");

        File dir = MediaUtils.getAppAudioDir(this);
        // Example: display name "song.flac" becomes base "song", then a chosen export name
        // replaces it, with "song" as the fallback when sanitizing leaves nothing usable;
        // ".hidden" keeps its dot because the index must be above 0.
        String base = displayName != null ? displayName : "bass_boosted_audio";
        if (base.lastIndexOf('.') > 0) base = base.substring(0, base.lastIndexOf('.'));
        if (exportName != null) base = MediaUtils.sanitizeFileName(exportName, base);
        // The "_bass" suffix is added before MediaUtils builds the final name with the mp3
        // extension.
        File outputFile = new File(dir, MediaUtils.buildFileName(base + "_bass", "mp3"));
        String filter = buildAudioFilter();

        // Runs the same filter chain as the preview on the original source, encoding MP3 at 192
        // kbps, so the export matches what was heard.
        AudioEngine.runFFmpegWithDuration(
                new String[]{
                        "-y", "-i", audioFilePath,
                        "-vn", "-af", filter,
                        "-acodec", "libmp3lame", "-b:a", "192k",
                        outputFile.getAbsolutePath()
                },
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int progress) {
                        updateLoadingText(getString(R.string.processing_message) + " " + progress + "%");
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        // On success the result is recorded as a project, RESULT_OK is set for the
                        // caller, and the saved file is opened.
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            updateLoadingText(getString(R.string.processing_message) + " 100%");
                            saveProject(outputPath);
                            Toast.makeText(BassBoosterActivity.this, R.string.toast_saved, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            hideLoading();
                            ActivityResultHelper.openResult(BassBoosterActivity.this, outputPath);
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            hideLoading();
                            // Any partial MP3 is removed so a failed export leaves no file behind.
                            if (outputFile.exists()) //noinspection ResultOfMethodCallIgnored
                                outputFile.delete();
                            Toast.makeText(BassBoosterActivity.this,
                                    errorMessage != null ? errorMessage : getString(R.string.error_process_failed),
                                    Toast.LENGTH_LONG).show();
                        });
                    }
                }, outputFile.getAbsolutePath(), audioDurationMs);
    }

    // ── Audio processing ─────────────────────────────────────────────────────

    private void processSelectedAudio(Uri uri) {
        // Copying and probing run off the main thread; every view update is posted back to
        // mainHandler.
        executor.execute(() -> {
            File localFile = null;
            try {
                File audioDir = MediaUtils.getAppAudioDir(this);
                // The provider's display name is cut to its last path segment; with none, a
                // timestamped name is used.
                String originalName = lastPathSegment(getDisplayName(uri));
                String baseName = (originalName != null && !originalName.isEmpty())
                        ? originalName
                        : "audio_" + System.currentTimeMillis();
                // The bb_src_ prefix and timestamp keep two picks of the same file name from
                // sharing one copy.
                localFile = new File(audioDir,
                        "bb_src_" + System.currentTimeMillis() + "_" + baseName);

                if (!MediaUtils.copyUriToFile(this, uri, localFile)) {
                    mainHandler.post(BassBoosterActivity.this::failAndMaybeFinish);
                    return;
                }
                String finalPath = localFile.getAbsolutePath();
                // The media probe is tried first and FFmpeg's own duration reader only when it
                // yields zero or less; a file with no usable duration is rejected.
                long probedDuration = MediaUtils.getDuration(this, Uri.fromFile(localFile));
                long duration = probedDuration <= 0 ? AudioEngine.getDurationMs(finalPath) : probedDuration;
                if (duration <= 0) {
                    localFile.delete();
                    mainHandler.post(BassBoosterActivity.this::failAndMaybeFinish);
                    return;
                }

                // Audio info and cover art are read here, on the worker thread, so the main thread
                // only has to show them.
                String audioInfo = AudioEngine.probeAudioInfo(finalPath).describe();
                Bitmap coverBitmap = loadAudioCover(finalPath);

                mainHandler.post(() -> {
                    // If the screen closed while copying, the new copy is deleted instead of
                    // adopted.
                    if (!isUiAlive()) {
                        //noinspection ResultOfMethodCallIgnored
                        new File(finalPath).delete();
                        return;
                    }
                    // Stops sound, cancels renders and drops the preview before the swap, since
                    // all of them were made from the previous source.
                    playIntent = false;
                    cancelPendingRender();
                    stopPlayback();
                    cleanupPreview();
                    //noinspection ResultOfMethodCallIgnored
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = finalPath;
                    audioDurationMs = duration;
                    displayName = baseName;
                    binding.tvFileName.setText(baseName);
                    binding.tvAudioInfo.setText(audioInfo);
                    if (coverBitmap != null) {
                        Glide.with(this)
                                .load(coverBitmap)
                                .placeholder(R.drawable.bg_thumb_placeholder)
                                .error(R.drawable.bg_thumb_placeholder)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.bg_thumb_placeholder);
                    }
                    binding.btnPlayPause.setImageResource(R.drawable.ic_play);
                    // Play and export become usable only once a source and its duration are set.
                    setControlsEnabled(true);
                });

            } catch (Exception e) {
                //noinspection ResultOfMethodCallIgnored
                if (localFile != null) localFile.delete();
                // Any exception deletes the partial copy and reports failure; the screen closes
                // only if nothing was loaded before.
                mainHandler.post(BassBoosterActivity.this::failAndMaybeFinish);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityResultHelper decides from the request and result whether this screen should
        // close.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) finish();
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private void setControlsEnabled(boolean enabled) {
        // Returns early after destroy, since the binding is null then.
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        // Disabled buttons are dimmed to 0.3 alpha as well as disabled.
        binding.btnPlayPause.setAlpha(enabled ? 1.0f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * Builds one clickable TextView per label in order, so chip index equals label index; sizes
     * are in dp scaled by density, e.g. 32 dp height is 64 px at density 2.0.
     */
    private TextView[] buildChips(FlowLayout container, String[] labels, ChipSelectListener listener) {
        // Clears the container first so calling it again doesn't duplicate chips.
        container.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int chipHeight = (int) (32f * density);
        int paddingH = (int) (14f * density);
        int spacing = (int) (10f * density);
        container.setHorizontalSpacing(spacing);
        container.setVerticalSpacing(spacing);
        TextView[] chips = new TextView[labels.length];
        for (int i = 0; i < labels.length; i++) {
            final int idx = i;
            TextView chip = new TextView(this);
            ViewGroup.MarginLayoutParams lp =
                    new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, chipHeight);
            chip.setLayoutParams(lp);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(paddingH, 0, paddingH, 0);
            chip.setText(labels[i]);
            chip.setTextColor(COLOR_CHIP_TEXT_NORMAL);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            chip.setBackgroundResource(R.drawable.bg_editor_chip);
            chip.setClickable(true);
            chip.setFocusable(true);
            // The index is copied to a final local so each listener reports its own chip.
            chip.setOnClickListener(v -> listener.onChipSelected(idx));
            container.addView(chip);
            chips[i] = chip;
        }
        return chips;
    }

    private void updateSelection(TextView[] chips, int selectedIndex) {
        // Returns early when the chips have not been built yet.
        if (chips == null) return;
        for (int i = 0; i < chips.length; i++) {
            boolean selected = i == selectedIndex;
            chips[i].setBackgroundResource(selected
                    ? R.drawable.bg_editor_chip_selected
                    : R.drawable.bg_editor_chip);
            chips[i].setTextColor(selected
                    ? COLOR_CHIP_TEXT_SELECTED
                    : COLOR_CHIP_TEXT_NORMAL);
        }
    }

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * Returns null when the provider has no display name or the query fails; try-with-resources
     * closes the cursor.
     */
    private String getDisplayName(Uri uri) {
        String result = null;
        try (Cursor cursor = getContentResolver().query(
                uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) result = cursor.getString(idx);
            }
        } catch (Exception ignored) {}
        return result;
    }

    private static String lastPathSegment(String name) {
        if (name == null) return null;
        // Cuts at the last forward or back slash: "a/b\\c.mp3" gives "c.mp3", and with neither,
        // cut is -1 and the whole name is kept.
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(cut + 1);
    }

    private void saveProject(String resultPath) {
        // Records the export in the project database; the format is the upper-cased extension,
        // "MP3" when none is found, and any failure is ignored so it can't block the saved toast.
        String path = MediaUtils.resolveAudioPath(this, resultPath);
        try {
            long fileSize = new File(path).length();
            String ext = MediaUtils.getExtension(path);
            String format = ext.isEmpty() ? "mp3" : ext;
            AudioProject project = new AudioProject(
                    new File(path).getName(), path, audioDurationMs,
                    format.toUpperCase(Locale.US), fileSize);
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {}
    }

    /**
     * Shows the blocking overlay with a progress message; used by both rendering and export.
     */
    private void showLoading(String msg) {
        showOverlayLoading(msg);
    }

    private void showOverlayLoading(String msg) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(msg);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        // bringToFront and requestFocus keep the overlay above the editor controls while it is
        // shown.
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    private void hideLoading() {
        if (isUiAlive()) binding.loadingOverlay.setVisibility(View.GONE);
    }

    private void updateLoadingText(String msg) {
        // Progress may arrive on a non-main thread, so the call re-posts itself to the main looper
        // before touching views.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(msg));
            return;
        }
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(msg);
    }

    /**
     * Closes the screen only when no audio was ever loaded; a failed replacement keeps the current
     * file.
     */
    private void failAndMaybeFinish() {
        hideLoading();
        Toast.makeText(this, R.string.error_process_failed, Toast.LENGTH_SHORT).show();
        if (audioFilePath == null) finish();
    }

    /**
     * Returns the embedded picture decoded as a bitmap, or null when there is none or reading
     * fails; the retriever is always released.
     */
    private Bitmap loadAudioCover(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            byte[] art = mmr.getEmbeddedPicture();
            if (art != null && art.length > 0) {
                return BitmapFactory.decodeByteArray(art, 0, art.length);
            }
        } catch (Exception ignored) {} finally {
            try { mmr.release(); } catch (Exception ignored) {}
        }
        return null;
    }

    private boolean isUiAlive() {
        // False after onDestroy, when the binding is null, and also while finishing, so late
        // callbacks don't touch views.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private interface ChipSelectListener {
        void onChipSelected(int index);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops posted work that hasn't run yet; callbacks posted later find the binding null and
        // return.
        mainHandler.removeCallbacksAndMessages(null);
        cancelPendingRender();
        stopMediaPlayerOnly();
        // Deletes the preview and then the copied source, since both live in the app audio folder.
        cleanupPreview();
        //noinspection ResultOfMethodCallIgnored
        if (audioFilePath != null) new File(audioFilePath).delete();
        // shutdown lets a running copy finish; its main-thread step sees the screen gone and
        // deletes the new copy.
        executor.shutdown();
        binding = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen clears playIntent, so nothing starts or resumes on its own.
        playIntent = false;
        // Releases the player so no sound continues while the screen is not in front.
        if (isPlaying) {
            pausePlayback();
        }
    }
}
