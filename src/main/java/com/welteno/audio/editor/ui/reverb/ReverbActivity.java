/*
 * Lets the user load an audio file, shape a reverb through presets or four sliders, preview the
 * result and export it as MP3. A picked file is copied into the app audio directory on a single
 * background thread, and its state is swapped in on the main thread only after it proves readable.
 * The slider values feed buildReverbFilter, and its ffmpeg filter string drives both the WAV
 * preview render and the MP3 export through AudioEngine. A render token counter drops results from
 * superseded renders, and playIntent records whether a finished render should start playback. The
 * temporary source copy and preview files are deleted when they are replaced and in onDestroy.
 */
package com.welteno.audio.editor.ui.reverb;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityReverbBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.view.FlowLayout;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.PermissionHelper;

import app.files.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen for audio reverb effect with live preview, presets, and MP3 export.
 */
public class ReverbActivity extends AdAwareActivity {

    /**
     * The launcher is registered in the constructor because result launchers must be registered
     * before the activity starts. A cancelled pick closes the screen only when no audio has been
     * loaded yet, so backing out of a change-audio request keeps the current file.
     */
    public ReverbActivity() {
        audioPickerLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.OpenDocument(),
                        uri -> {
                            if (uri != null) {
                                processSelectedAudio(uri);
                            } else if (audioFilePath == null) {
                                finish();
                            }
                        });
    }

    private static final int MODULE_NAME_RES = R.string.mod_reverb_name;

    /**
     * These are indexes into the presets list built by initPresets: entry 0 is the custom slot
     * that manual slider drags switch to, and entry 1 is the preset applied at start-up.
     */
    private static final int DEFAULT_PRESET_INDEX = 1;
    private static final int CUSTOM_PRESET_INDEX = 0;
    private static final int COLOR_CHIP_TEXT_SELECTED = 0xFF14A3FF;
    private static final int COLOR_CHIP_TEXT_NORMAL = 0xFF999999;
    private static final int COLOR_BACKGROUND = 0xFF121218;

    private ActivityReverbBinding binding;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final androidx.activity.result.ActivityResultLauncher<String[]> audioPickerLauncher;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String audioFilePath;
    private long audioDurationMs;
    private String displayName;
    private String exportName;
    private MediaPlayer mediaPlayer;
    private boolean isPlaying = false;
    /**
     * True while the user wants audio playing. A finished render starts playback only if this is
     * still set, and back, export, change-audio, pause, completion and onPause all clear it.
     */
    private boolean playIntent = false;
    /**
     * Each startRender and each cancelPendingRender increments this counter. A render callback
     * acts only if the token it captured still equals this value, so older renders are ignored and
     * their output files are deleted.
     */
    private int renderToken = 0;

    private File previewFile;
    private String previewPath;
    /**
     * True only while previewPath holds a render made with the current slider values. Any slider
     * or preset change clears it, so the next play request renders again.
     */
    private boolean previewValid = false;

    private int selectedPresetIndex = DEFAULT_PRESET_INDEX;
    /**
     * These fields are package-private so the slider listener classes can write them directly;
     * buildReverbFilter reads them each time a render or export begins.
     */
    int mixValue = 30;
    int dampValue = 50;
    int roomSizeValue = 60;
    int gainValue = 50;

    private List<ReverbPreset> presets;
    private TextView[] presetChips;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityReverbBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // initPresets must run before setupPresetChips and applyPreset, because both read the
        // presets list. The controls stay disabled until processSelectedAudio has loaded a file.
        initPresets();
        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupPresetChips();
        setupSliders();
        applyPreset(DEFAULT_PRESET_INDEX, false);
        setControlsEnabled(false);

        // An audio_uri extra loads a file immediately; without it, nothing is loaded until the
        // change-audio button opens the picker.
        String audioUri = getIntent().getStringExtra("audio_uri");
        if (audioUri != null) {
            processSelectedAudio(Uri.parse(audioUri));
        }
    }

    private void initPresets() {
        presets = new ArrayList<>();
        // List order matters: index 0 is the custom slot and index 1 the default. The arguments
        // are mix, damp, room size and gain, and a gain of 50 means 0 dB.
        presets.add(new ReverbPreset(getString(R.string.reverb_preset_custom), 30, 50, 60, 50));
        presets.add(new ReverbPreset(getString(R.string.reverb_preset_default), 30, 50, 60, 50));
        presets.add(new ReverbPreset(getString(R.string.reverb_preset_large_hall), 40, 30, 90, 50));
        presets.add(new ReverbPreset(getString(R.string.reverb_preset_small_room), 20, 70, 20, 50));
        presets.add(new ReverbPreset(getString(R.string.reverb_preset_cave), 50, 40, 70, 50));
        presets.add(new ReverbPreset(getString(R.string.reverb_preset_cathedral), 40, 40, 50, 50));
    }


    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        // Clearing playIntent and advancing the token before finishing stops a render that is
        // still running from starting playback.
        binding.btnBack.setOnClickListener(v -> {
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            finish();
        });
        binding.btnExport.setOnClickListener(v -> {
            // The enabled check ignores clicks made before a file is loaded. Playback and pending
            // renders are stopped before the save dialog opens, and the chosen name is kept in
            // exportName for exportAsMp3.
            if (!binding.btnExport.isEnabled()) return;
            if (!PermissionHelper.checkStoragePermission(this)) return;
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            ActivityResultHelper.showSaveDialog(
                    this,
                    MediaUtils.sanitizeFileName(MediaUtils.getBaseName(displayName), getString(MODULE_NAME_RES)),
                    name -> {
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

    private void setupPresetChips() {
        String[] labels = new String[presets.size()];
        for (int i = 0; i < presets.size(); i++) labels[i] = presets.get(i).label;
        // Picking the custom chip only highlights it and keeps the current slider values. Any
        // other chip loads that preset's values and re-renders if playback is wanted.
        presetChips = buildChips(binding.flowPreset, labels, index -> {
            selectedPresetIndex = index;
            updateSelection(presetChips, index);
            if (index != CUSTOM_PRESET_INDEX) applyPreset(index, true);
        });
        updateSelection(presetChips, selectedPresetIndex);
    }

    private void setupSliders() {
        binding.seekMix.setOnSeekBarChangeListener(new MixSliderListener(this));
        binding.seekDamp.setOnSeekBarChangeListener(new DampSliderListener(this));
        binding.seekRoomSize.setOnSeekBarChangeListener(new RoomSizeSliderListener(this));
        binding.seekGain.setOnSeekBarChangeListener(new GainSliderListener(this));
    }

    void updateMixLabel() {
        binding.tvMixValue.setText(mixValue + "%");
    }

    void updateDampLabel() {
        binding.tvDampValue.setText(dampValue + "%");
    }

    void updateRoomSizeLabel() {
        binding.tvRoomSizeValue.setText(roomSizeValue + "%");
    }

    void updateGainLabel() {
        // Integer division maps the progress to whole decibels around 50. For example, 75 gives +5
        // dB, 40 gives -2 dB, and 47 gives 0 dB because -3/5 truncates toward zero. Only positive
        // values get an explicit plus sign.
        int db = (gainValue - 50) / 5;
        String text = (db > 0 ? "+" : "") + db + " dB";
        binding.tvGainValue.setText(text);
    }

    private void applyPreset(int presetIndex, boolean triggerRender) {
        ReverbPreset preset = presets.get(presetIndex);
        mixValue = preset.mixValue;
        dampValue = preset.dampValue;
        roomSizeValue = preset.roomSizeValue;
        gainValue = preset.gainValue;

        // setProgress fires onProgressChanged but not onStartTrackingTouch, so applying a preset
        // does not flip the chip selection back to custom.
        binding.seekMix.setProgress(mixValue);
        binding.seekDamp.setProgress(dampValue);
        binding.seekRoomSize.setProgress(roomSizeValue);
        binding.seekGain.setProgress(gainValue);

        updateMixLabel();
        updateDampLabel();
        updateRoomSizeLabel();
        updateGainLabel();

        // triggerRender is false at start-up, when no audio has been loaded yet.
        if (triggerRender) markPreviewStaleAndMaybeRender();
    }


    // Builds an ffmpeg aecho chain of six taps: room size scales the delays, damping lowers the decays.
    private String buildReverbFilter() {
        float mix = mixValue / 100.0f;
        float damp = dampValue / 100.0f;
        float roomSize = roomSizeValue / 100.0f;
        // This is the same gain mapping as the label, but in floats, so a progress of 47 gives
        // -0.6 dB.
        float db = (gainValue - 50) / 5.0f;

        // More mix lowers the dry input gain and raises the echo output gain, and each is clamped
        // to the range 0.1 to 0.9. At mix 30, the input gain is 0.85 and the output gain is 0.48.
        float inGain = Math.max(0.1f, Math.min(0.9f, 1.0f - 0.5f * mix));
        float outGain = Math.max(0.1f, Math.min(0.9f, 0.3f + 0.6f * mix));
        // At room size 60 the base delay is 80 ms. At damp 50 the base decay is 0.6 - 0.225 =
        // 0.375, with a floor of 0.05.
        float baseDelayMs = 20.0f + roomSize * 100.0f;
        float baseDecay = Math.max(0.05f, 0.6f - 0.45f * damp);

        StringBuilder delays = new StringBuilder();
        StringBuilder decays = new StringBuilder();
        // Each tap's delay is the base delay times its ratio, and each tap's decay shrinks by a
        // factor of 0.7 from the previous one. With the default values the delays are 80, 136,
        // 184, 248, 336 and 440 ms, and the decays start at 0.375, then about 0.26 and 0.18.
        float[] ratios = {1.0f, 1.7f, 2.3f, 3.1f, 4.2f, 5.5f};
        for (int i = 0; i < ratios.length; i++) {
            if (i > 0) {
                delays.append("|");
                decays.append("|");
            }
            int delay = Math.round(baseDelayMs * ratios[i]);
            float decay = Math.max(0.01f, Math.min(0.9f, baseDecay * (float) Math.pow(0.7, i)));
            delays.append(delay);
            decays.append(String.format(Locale.US, "%.2f", decay));
        }

        // Locale.US forces a period as the decimal separator, because a comma would break ffmpeg's
        // filter syntax on devices that use a comma locale.
        String filter = String.format(Locale.US, "aecho=%.2f:%.2f:%s:%s", inGain, outGain, delays, decays);
        // A volume stage is appended only when the gain is more than 0.1 dB away from zero, so a
        // gain of 50 adds nothing.
        if (Math.abs(db) > 0.1f) {
            filter += String.format(Locale.US, ",volume=%.1fdB", db);
        }
        return filter;
    }

    private void markPreviewStaleAndMaybeRender() {
        cancelPendingRender();
        previewValid = false;
        // Only the player is stopped; playIntent is kept, so a wanted render below will start
        // playback again when it finishes.
        stopMediaPlayerOnly();
        binding.btnPlayPause.setImageResource(R.drawable.play_button);
        if (playIntent && audioFilePath != null) startRender();
    }

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    private void processSelectedAudio(Uri uri) {
        // Copying, probing and cover extraction run on the single executor thread, and only the
        // final state swap runs on the main thread. Any failure keeps the existing file and closes
        // the screen only if no file was loaded.
        executor.execute(() -> {
            try {
                File appDir = MediaUtils.getAppAudioDir(this);
                String name = getDisplayName(uri);
                // Keeping only the last path segment of the provider's name keeps the destination
                // directly inside appDir. A missing or empty name falls back to a timestamp.
                if (name != null) name = new File(name).getName();
                if (name == null || name.isEmpty()) name = "audio_" + System.currentTimeMillis();
                File dest = new File(appDir, "rev_src_" + System.currentTimeMillis() + "_" + name);
                if (!MediaUtils.copyUriToFile(this, uri, dest)) {
                    mainHandler.post(this::failAndMaybeFinish);
                    return;
                }

                String audioPath = dest.getAbsolutePath();
                // If MediaUtils reports no duration, the code falls back to AudioEngine. A file
                // with no positive duration from either source is deleted and treated as a
                // failure, since the duration is passed to every render and export.
                long durationMs = MediaUtils.getDuration(this, Uri.fromFile(dest));
                if (durationMs <= 0) durationMs = AudioEngine.getDurationMs(audioPath);
                if (durationMs <= 0) {
                    dest.delete();
                    mainHandler.post(this::failAndMaybeFinish);
                    return;
                }

                String audioInfo = AudioEngine.probeAudioInfo(audioPath).describe();
                Bitmap cover = loadAudioCover(audioPath);
                final String finalName = name;
                final long finalDuration = durationMs;
                final String finalAudioPath = audioPath;
                final String finalAudioInfo = audioInfo;
                final Bitmap finalCover = cover;

                mainHandler.post(() -> {
                    // If the screen closed while the file was being copied, the new copy is
                    // discarded instead of becoming the source.
                    if (!isUiAlive()) {
                        new File(finalAudioPath).delete();
                        return;
                    }
                    // The old source and preview are torn down only now, after the new file has
                    // proved usable, and the old copy is deleted before its path is replaced.
                    playIntent = false;
                    cancelPendingRender();
                    stopPlayback();
                    cleanupPreview();
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = finalAudioPath;
                    audioDurationMs = finalDuration;
                    displayName = finalName;
                    binding.tvFileName.setText(finalName);
                    binding.tvAudioInfo.setText(finalAudioInfo);
                    if (finalCover != null) {
                        Glide.with(this)
                                .load(finalCover)
                                .placeholder(R.drawable.ic_audio_cover)
                                .error(R.drawable.ic_audio_cover)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.ic_audio_cover);
                    }
                    binding.btnPlayPause.setImageResource(R.drawable.play_button);
                    setControlsEnabled(true);
                });
            } catch (Exception e) {
                mainHandler.post(this::failAndMaybeFinish);
            }
        });
    }



    /**
     * Renders the whole source through the current filter into a new timestamped WAV file in the
     * app audio directory. The freshly incremented token tags this render.
     */
    private void startRender() {
        if (audioFilePath == null) return;
        int token = ++renderToken;
        showLoading(getString(R.string.reverb_rendering) + " 0%");

        File dest = new File(MediaUtils.getAppAudioDir(this), "rev_preview_" + System.currentTimeMillis() + ".wav");
        String filter = buildReverbFilter();
        AudioEngine.runFFmpegWithDuration(
                new String[]{"-y", "-i", audioFilePath, "-vn", "-af", filter, "-acodec", "pcm_s16le", dest.getAbsolutePath()},
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int percentage) {
                        // This may run off the main thread; updateLoadingText reposts itself to
                        // the main thread when needed.
                        if (token != renderToken) return;
                        updateLoadingText(getString(R.string.reverb_rendering) + " " + percentage + "%");
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        mainHandler.post(() -> {
                            // A superseded render deletes its own output and changes nothing else.
                            if (token != renderToken) {
                                if (dest.exists()) dest.delete();
                                return;
                            }
                            updateLoadingText(getString(R.string.reverb_rendering) + " 100%");
                            hideLoading();
                            // The previous preview file is deleted before the new one takes its
                            // place.
                            cleanupPreview();
                            previewFile = dest;
                            previewPath = outputPath;
                            previewValid = true;
                            // Playback starts only if the user still wants it; otherwise the valid
                            // preview waits for the next play press.
                            if (playIntent) startPlaying(previewPath);
                        });
                    }

                    @Override
                    public void onError(String erroerMessage) {
                        mainHandler.post(() -> {
                            if (token != renderToken) {
                                if (dest.exists()) dest.delete();
                                return;
                            }
                            hideLoading();
                            if (dest.exists()) dest.delete();
                            Toast.makeText(ReverbActivity.this, erroerMessage != null ? erroerMessage : getString(R.string.error_process_failed), Toast.LENGTH_LONG).show();
                        });
                    }
                },
                dest.getAbsolutePath(), audioDurationMs);
    }

    /**
     * Only invalidates the token: any render still running is left alone, and its result is
     * discarded when it arrives.
     */
    private void cancelPendingRender() {
        renderToken++;
    }

    /**
     * Replaces any existing player. prepare runs synchronously on the calling thread. On
     * completion playIntent is cleared, so later slider changes do not re-render automatically.
     */
    private void startPlaying(String path) {
        stopMediaPlayerOnly();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                playIntent = false;
                if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.play_button);
            });
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.pause_button);
        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.error_process_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pausing releases the player entirely, so the next play request restarts the preview from the
     * beginning.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            stopMediaPlayerOnly();
            isPlaying = false;
            binding.btnPlayPause.setImageResource(R.drawable.play_button);
        }
    }

    private void stopPlayback() {
        stopMediaPlayerOnly();
        if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.play_button);
    }

    /**
     * Releases and nulls the player without touching the button image or playIntent. Errors from a
     * player in a bad state are ignored.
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
     * Export is not tagged with a render token; its callbacks only check that the screen is still
     * alive.
     */
    private void exportAsMp3() {
        if (audioFilePath == null) return;
        showLoading(getString(R.string.reverb_exporting) + " 0%");

        File appDir = MediaUtils.getAppAudioDir(this);
        String name = displayName != null ? displayName : "reverb_audio";
        // Strips the extension, so "song.flac" becomes "song"; a name whose only dot is at index 0
        // is kept whole.
        if (name.lastIndexOf('.') > 0) name = name.substring(0, name.lastIndexOf('.'));
        // The name from the dialog wins when it is set, with the display-based name as the
        // sanitize fallback. Either way "_reverb" is then appended, as in "song_reverb".
        if (exportName != null) name = MediaUtils.sanitizeFileName(exportName, name);
        File outputFile = new File(appDir, MediaUtils.buildFileName(name + "_reverb", "mp3"));

        String filter = buildReverbFilter();
        AudioEngine.runFFmpegWithDuration(
                new String[]{"-y", "-i", audioFilePath, "-vn", "-af", filter, "-acodec", "libmp3lame", "-b:a", "192k", outputFile.getAbsolutePath()},
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int percentage) {
                        updateLoadingText(getString(R.string.reverb_exporting) + " " + percentage + "%");
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            updateLoadingText(getString(R.string.reverb_exporting) + " 100%");
                            // The project is recorded before the result is opened; saveProject
                            // handles its own errors.
                            saveProject(outputPath);
                            Toast.makeText(ReverbActivity.this, R.string.success_export_mp3, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            hideLoading();
                            ActivityResultHelper.openResult(ReverbActivity.this, outputPath);
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            hideLoading();
                            // Partial output from a failed encode is removed.
                            if (outputFile.exists()) outputFile.delete();
                            Toast.makeText(ReverbActivity.this, errorMessage != null ? errorMessage : getString(R.string.error_process_failed), Toast.LENGTH_LONG).show();
                        });
                    }
                },
                outputFile.getAbsolutePath(), audioDurationMs);
    }

    /**
     * Resolves the path through MediaUtils before reading the size and extension. An empty
     * extension defaults to MP3, and any failure skips the database entry without notifying the
     * user.
     */
    private void saveProject(String outputPath) {
        String actualPath = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            long fileSize = new File(actualPath).length();
            String ext = MediaUtils.getExtension(actualPath);
            if (ext.isEmpty()) ext = "mp3";
            AudioProject project = new AudioProject(new File(actualPath).getName(), actualPath, audioDurationMs, ext.toUpperCase(Locale.US), fileSize);
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {
        }
    }

    /**
     * This is reached from the save dialog callback, so it stops preview work again in case
     * something started while the dialog was open.
     */
    private void onExportClicked() {
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.error_select_audio_first, Toast.LENGTH_SHORT).show();
            return;
        }
        playIntent = false;
        cancelPendingRender();
        stopPlayback();
        exportAsMp3();
    }

    /**
     * Play reuses the preview when it still matches the sliders; otherwise it renders first and
     * relies on playIntent to start playback when the render succeeds.
     */
    private void togglePlayback() {
        if (audioFilePath == null) return;
        if (isPlaying) {
            playIntent = false;
            pausePlayback();
        } else {
            playIntent = true;
            if (previewValid && previewPath != null) startPlaying(previewPath);
            else startRender();
        }
    }

    private void cleanupPreview() {
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
            previewFile = null;
        }
        previewPath = null;
        previewValid = false;
    }

    /**
     * Returns null when the provider has no display name or the query fails; the caller then falls
     * back to a timestamped name.
     */
    private String getDisplayName(Uri uri) {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) name = cursor.getString(idx);
            }
        } catch (Exception ignored) {
        }
        return name;
    }

    private interface ChipClickListener {
        void onChipClick(int index);
    }


    private void showLoading(String message) {
        showOverlayLoading(message);
    }

    private void showOverlayLoading(String message) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(message);
        binding.loadingOverlay.setVisibility(android.view.View.VISIBLE);
        // bringToFront and requestFocus keep the overlay above the controls and holding focus
        // while work runs.
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    private void hideLoading() {
        if (isUiAlive()) binding.loadingOverlay.setVisibility(android.view.View.GONE);
    }

    private void updateLoadingText(String message) {
        // Progress callbacks can arrive on a worker thread, so this method reposts itself to the
        // main thread before touching any views.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(message));
            return;
        }
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(message);
    }

    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        binding.btnPlayPause.setAlpha(enabled ? 1.0f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * A failure with audio already loaded keeps the screen open; with no audio loaded there is
     * nothing to edit, so the screen closes.
     */
    private void failAndMaybeFinish() {
        hideLoading();
        Toast.makeText(this, R.string.error_process_failed, Toast.LENGTH_SHORT).show();
        if (audioFilePath == null) finish();
    }

    /**
     * Views are touched only while this holds; binding is set to null in onDestroy.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    /**
     * Sizes are given in dp and converted to pixels with the screen density; for example, a 32 dp
     * height at density 3 is 96 px. Each chip reports its array index on click, which matches the
     * preset index.
     */
    private TextView[] buildChips(FlowLayout container, String[] labels, ChipClickListener listener) {
        container.removeAllViews();
        float d = getResources().getDisplayMetrics().density;
        int padH = (int) (14 * d);
        int height = (int) (32 * d);
        int gap = (int) (10 * d);
        container.setHorizontalSpacing(gap);
        container.setVerticalSpacing(gap);
        TextView[] chips = new TextView[labels.length];
        for (int i = 0; i < labels.length; i++) {
            TextView chip = new TextView(this);
            chip.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
            chip.setGravity(android.view.Gravity.CENTER);
            chip.setPadding(padH, 0, padH, 0);
            chip.setText(labels[i]);
            chip.setTextColor(COLOR_CHIP_TEXT_NORMAL);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            chip.setBackgroundResource(R.drawable.bg_fx_chip);
            chip.setClickable(true);
            chip.setFocusable(true);
            final int index = i;
            chip.setOnClickListener(v -> listener.onChipClick(index));
            container.addView(chip);
            chips[i] = chip;
        }
        return chips;
    }

    private void updateSelection(TextView[] chips, int index) {
        if (chips == null) return;
        for (int i = 0; i < chips.length; i++) {
            boolean selected = i == index;
            chips[i].setBackgroundResource(selected ? R.drawable.bg_fx_chip_selected : R.drawable.bg_fx_chip);
            chips[i].setTextColor(selected ? COLOR_CHIP_TEXT_SELECTED : COLOR_CHIP_TEXT_NORMAL);
        }
    }


    /**
     * Returns the embedded picture decoded as a bitmap, or null when there is none or reading
     * fails. The retriever is released in every case.
     */
    private Bitmap loadAudioCover(String audioPath) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(audioPath);
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null && art.length > 0) return BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    /**
     * Leaving the screen stops playback and clears playIntent, so a render that finishes in the
     * background does not start audio.
     */
    @Override
    protected void onPause() {
        super.onPause();
        playIntent = false;
        if (isPlaying) {
            pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping posted callbacks first stops pending main-thread work from running against
        // torn-down state.
        mainHandler.removeCallbacksAndMessages(null);
        cancelPendingRender();
        stopMediaPlayerOnly();
        cleanupPreview();
        if (audioFilePath != null) new File(audioFilePath).delete();
        // A copy already running may still finish, but its posted result only deletes the copy
        // because isUiAlive is false.
        executor.shutdown();
        // Setting binding to null makes isUiAlive false for any callback that arrives late.
        binding = null;
    }

    /**
     * One preset: a chip label plus four slider positions, stored in the order mix, damp, room
     * size, gain.
     */
    static class ReverbPreset {
        String label;
        int mixValue, dampValue, roomSizeValue, gainValue;

        ReverbPreset(String label, int mix, int damp, int roomSize, int gain) {
            this.label = label;
            this.mixValue = mix;
            this.dampValue = damp;
            this.roomSizeValue = roomSize;
            this.gainValue = gain;
        }
    }

    /**
     * An inner class, so subclasses built with activity.super() share the activity's render and
     * playback state; they supply only onProgressChanged.
     */
    abstract class SliderListenerBase implements android.widget.SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
            // Touch start invalidates the preview and stops audio but keeps playIntent, so
            // releasing the slider re-renders and resumes playback.
            cancelPendingRender();
            previewValid = false;
            if (isPlaying) {
                stopMediaPlayerOnly();
                binding.btnPlayPause.setImageResource(R.drawable.play_button);
            }
            // Any manual drag marks the custom chip, using the preset's values only as a starting
            // point.
            if (selectedPresetIndex != CUSTOM_PRESET_INDEX) {
                selectedPresetIndex = CUSTOM_PRESET_INDEX;
                updateSelection(presetChips, selectedPresetIndex);
            }
        }

        @Override
        public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
            // Rendering waits for the slider to be released rather than running on every progress
            // step.
            if (playIntent && audioFilePath != null) {
                startRender();
            }
        }
    }
}
