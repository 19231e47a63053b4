/*
 * Lets the user pick an audio file, previews it with an ffmpeg echo effect and exports the result
 * as an MP3. A picked Uri is copied on a background thread into the app audio directory, and the
 * results are posted to the main thread; from then on, audioFilePath is the private source that
 * every render reads. Each control change or preset tap updates delayMs, decayPercent and repeats,
 * and buildEchoFilter turns those into an aecho filter that AudioEngine renders to a WAV preview.
 * renderToken, previewValid and playIntent decide whether a finished render is kept, counted as
 * current and played. Export re-encodes the source with the same filter and records the result as
 * an AudioProject in the database.
 */
package com.welteno.audio.editor.ui.audioecho;

import android.app.Activity;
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
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityAudioEchoBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.PermissionHelper;
import app.files.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fields and views are changed only on the main thread; the loader thread and the AudioEngine
 * callbacks reach them through mainHandler.
 */
public class AudioEchoActivity extends AdAwareActivity {

    private static final int COLOR_BACKGROUND = 0xFF121218;
    private static final int MODULE_NAME_RES = R.string.module_audio_echo;

    /**
     * Stroke colour for a selected preset tile is chosen by position modulo this array's length,
     * so each of the eight presets gets its own colour.
     */
    private static final String[] SELECTION_COLORS = {
            "#3581E8", "#B3339E", "#16BABC", "#1BAF4A",
            "#95D3F1", "#96BD61", "#C978EB", "#FBAD5B"
    };

    private ActivityAudioEchoBinding binding;
    /**
     * Queue for every posted result; onDestroy empties it so that no queued work runs against a
     * destroyed screen.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Private copy owned by this screen: it is deleted when a new file replaces it and in
     * onDestroy. Null means no audio is loaded, which blocks play, export and rendering, and makes
     * a failed or cancelled pick close the screen.
     */
    private String audioFilePath;
    private long audioDurationMs;
    private String displayName;
    private String exportName;

    private MediaPlayer mediaPlayer;
    private boolean isPlaying = false;
    /**
     * Whether a render that finishes should start playback; back, change audio, export, pause,
     * onPause and playback completion clear it.
     */
    private boolean playIntent = false;
    /**
     * Last render that was accepted; it is deleted before it is replaced.
     */
    private File currentPreviewFile;
    /**
     * True only when currentPreviewFile was rendered with the filter that the current control
     * values produce; any control change clears it, so the next Play renders again.
     */
    private boolean previewValid = false;
    // Incremented to discard the results of outdated preview renders.
    private int renderToken = 0;
    /**
     * Set when a drag stops playback; isPlaying is already false by then, so this flag lets the
     * release render and play again.
     */
    private boolean restartAfterAdjust = false;

    /**
     * These defaults are overwritten in setupControls by preset 0 (150 ms, 30 %, 2 repeats).
     */
    private int delayMs = 300;
    private int decayPercent = 50;
    private int repeats = 3;
    private List<Preset> presets;
    /**
     * Set to -1 after a manual control change, meaning custom values; no tile then matches, so
     * none gets a stroke.
     */
    private int selectedPresetIndex = 0;
    private PresetAdapter presetAdapter;

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity starts. A null Uri (picker cancelled) closes the screen only when
     * nothing is loaded yet; a later cancel keeps the current audio.
     */
    private final ActivityResultLauncher<String[]> audioPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(),
            uri -> {
                if (uri != null) processSelectedAudio(uri);
                else if (audioFilePath == null) finish();
            });

    /**
     * One tile's label, icon and the three echo parameters that are copied into the controls when
     * the tile is tapped.
     */
    static class Preset {
        String presetName;
        int iconRes;
        int delayMs;
        int decayPercent;
        int repeats;

        Preset(String name, int icon, int delayMs, int decayPercent, int repeats) {
            this.presetName = name;
            this.iconRes = icon;
            this.delayMs = delayMs;
            this.decayPercent = decayPercent;
            this.repeats = repeats;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAudioEchoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Must run first, because setupPresetList and setupControls read presets.
        initPresets();
        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupPresetList();
        setupControls();
        // Play and export stay disabled until processSelectedAudio succeeds.
        setControlsEnabled(false);

        // Without this extra no audio is loaded here, and the change-audio button's picker is the
        // only way in.
        String inputUri = getIntent().getStringExtra("audio_uri");
        if (inputUri != null) {
            processSelectedAudio(Uri.parse(inputUri));
        }
    }

    /**
     * Values are delay ms, decay percent and repeats. For example, hall (350, 50, 3) yields taps
     * at 350|700|1050 ms with gains 0.50|0.25|0.13.
     */
    private void initPresets() {
        presets = new ArrayList<>();
        presets.add(new Preset(getString(R.string.audio_echo_preset_stereo), R.drawable.ic_audio_echo_preset_stereo, 150, 30, 2));
        presets.add(new Preset(getString(R.string.audio_echo_preset_rock), R.drawable.ic_audio_echo_preset_rock, 200, 40, 3));
        presets.add(new Preset(getString(R.string.audio_echo_preset_hall), R.drawable.ic_audio_echo_preset_hall, 350, 50, 3));
        presets.add(new Preset(getString(R.string.audio_echo_preset_space), R.drawable.ic_audio_echo_preset_space, 500, 45, 4));
        presets.add(new Preset(getString(R.string.audio_echo_preset_death), R.drawable.ic_audio_echo_preset_death, 700, 55, 5));
        presets.add(new Preset(getString(R.string.audio_echo_preset_stadium), R.drawable.ic_audio_echo_preset_stadium, 400, 60, 6));
        presets.add(new Preset(getString(R.string.audio_echo_preset_delay1), R.drawable.ic_audio_echo_preset_delay1, 80, 35, 2));
        presets.add(new Preset(getString(R.string.audio_echo_preset_delay2), R.drawable.ic_audio_echo_preset_delay2, 250, 50, 5));
    }

    private void setupSystemBars() {
        // Both bars use the screen background colour; passing false to the light-appearance
        // setters keeps the bar icons light on the dark bars.
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            playIntent = false;
            stopPlayback();
            finish();
        });

        // The default name passed to the dialog is displayName's base name, with the module name
        // as the sanitize fallback. The chosen name is kept in exportName before onExportClicked
        // reads it.
        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            if (!PermissionHelper.checkStoragePermission(this)) return;
            playIntent = false;
            stopPlayback();
            ActivityResultHelper.showSaveDialog(this, MediaUtils.sanitizeFileName(MediaUtils.getBaseName(displayName), getString(MODULE_NAME_RES)),
                    name -> {
                        exportName = name;
                        onExportClicked();
                    });
        });

        // The old source stays loaded until a new pick is fully processed, so a failed or
        // cancelled pick leaves the screen usable.
        binding.btnChangeAudio.setOnClickListener(v -> {
            playIntent = false;
            stopPlayback();
            launchFilePicker();
        });
    }

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) return;
            if (audioFilePath == null) {
                Toast.makeText(this, R.string.audio_editor_no_audio, Toast.LENGTH_SHORT).show();
                return;
            }
            // The toggle is decided by isPlaying. A preview is reused only if it is current and
            // still on disk; otherwise playIntent makes the render play when it finishes.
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
        // Four tiles per row. The item animator is removed so that notifyItemChanged swaps the
        // stroke without a change animation.
        binding.rvPresets.setLayoutManager(new GridLayoutManager(this, 4));
        binding.rvPresets.setAdapter(presetAdapter);
        binding.rvPresets.setItemAnimator(null);
    }

    private void setupControls() {
        // setProgress calls made here report fromUser false, so the listeners below ignore them
        // and the preset stays selected.
        applyPresetToControls(presets.get(selectedPresetIndex));

        binding.seekDelay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // Ignoring programmatic changes matters: applyPresetToControls moves these bars,
                // and without this check a preset tap would reset selectedPresetIndex to -1.
                if (!fromUser) return;
                // Progress below 10 is treated as 10 ms, matching the floor in buildEchoFilter.
                delayMs = Math.max(10, progress);
                binding.tvDelayValue.setText(getString(R.string.audio_echo_ms_format, delayMs));
                // A manual change deselects the preset, redraws every tile and invalidates the
                // preview.
                selectedPresetIndex = -1;
                presetAdapter.notifyDataSetChanged();
                previewValid = false;
            }
            @Override
            public void onStartTrackingTouch(SeekBar s) {
                // Dragging stops playback, and the release renders again with the new value if
                // audio was playing.
                stopPlaybackForParameterDrag();
            }
            @Override
            public void onStopTrackingTouch(SeekBar s) {
                maybeRenderAfterParameterChange();
            }
        });

        binding.seekDecay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (!fromUser) return;
                // Decay has a floor of 5 %, which buildEchoFilter turns into the 0.05 gain
                // minimum.
                decayPercent = Math.max(5, progress);
                binding.tvDecayValue.setText(getString(R.string.audio_echo_percent_format, decayPercent));
                selectedPresetIndex = -1;
                presetAdapter.notifyDataSetChanged();
                previewValid = false;
            }
            @Override
            public void onStartTrackingTouch(SeekBar s) {
                stopPlaybackForParameterDrag();
            }
            @Override
            public void onStopTrackingTouch(SeekBar s) {
                maybeRenderAfterParameterChange();
            }
        });

        binding.seekRepeats.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (!fromUser) return;
                // At least one echo tap is always produced.
                repeats = Math.max(1, progress);
                binding.tvRepeatsValue.setText(String.valueOf(repeats));
                selectedPresetIndex = -1;
                presetAdapter.notifyDataSetChanged();
                previewValid = false;
            }
            @Override
            public void onStartTrackingTouch(SeekBar s) {
                stopPlaybackForParameterDrag();
            }
            @Override
            public void onStopTrackingTouch(SeekBar s) {
                maybeRenderAfterParameterChange();
            }
        });
    }

    /**
     * Updates the fields, bars and labels but not previewValid; the callers clear that flag
     * themselves.
     */
    private void applyPresetToControls(Preset preset) {
        delayMs = preset.delayMs;
        decayPercent = preset.decayPercent;
        repeats = preset.repeats;

        binding.seekDelay.setProgress(delayMs);
        binding.seekDecay.setProgress(decayPercent);
        binding.seekRepeats.setProgress(repeats);

        binding.tvDelayValue.setText(getString(R.string.audio_echo_ms_format, delayMs));
        binding.tvDecayValue.setText(getString(R.string.audio_echo_percent_format, decayPercent));
        binding.tvRepeatsValue.setText(String.valueOf(repeats));
    }

    /**
     * Copying, probing and cover loading block, so they run on a new thread and only the results
     * touch the UI. Every failure deletes the partial copy, shows an error and finishes only if no
     * earlier audio is loaded.
     */
    private void processSelectedAudio(Uri uri) {
        new Thread(() -> {
            File srcFile = null;
            try {
                File cacheDir = MediaUtils.getAppAudioDir(this);
                String name = getDisplayName(uri);
                if (name != null) {
                    // getName strips any path part of the provider's display name, so the copy
                    // cannot land outside cacheDir.
                    name = new File(name).getName();
                }
                if (name == null || name.isEmpty()) {
                    // Used when the provider gives no name or an empty one.
                    name = "audio_" + System.currentTimeMillis();
                }

                // The timestamp prefix keeps repeated picks of the same file from colliding with
                // the copy that is still in use.
                srcFile = new File(cacheDir, "echo_src_" + System.currentTimeMillis() + "_" + name);
                if (!MediaUtils.copyUriToFile(this, uri, srcFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.audio_echo_error, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }

                String localPath = srcFile.getAbsolutePath();
                String finalName = name;
                // MediaUtils is tried first, with AudioEngine as the fallback. A duration of zero
                // or less rejects the file, since renders and the saved project use
                // audioDurationMs.
                long duration = MediaUtils.getDuration(this, Uri.fromFile(srcFile));
                if (duration <= 0) duration = AudioEngine.getDurationMs(localPath);
                final long fDuration = duration;
                if (fDuration <= 0) {
                    srcFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.audio_echo_error, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }

                String infoText = AudioEngine.probeAudioInfo(localPath).describe();
                Bitmap cover = loadAudioCover(localPath);

                mainHandler.post(() -> {
                    // If the screen is gone, the new copy has no owner and is removed.
                    if (!isUiAlive()) {
                        new File(localPath).delete();
                        return;
                    }
                    hideLoading();
                    playIntent = false;
                    previewValid = false;
                    // Bumping the token makes any render of the old source be discarded when it
                    // completes. Playback and the old preview are cleared before the path is
                    // swapped.
                    renderToken++;
                    stopPlayback();
                    cleanupPreviewFile();

                    // The previous copy is deleted only after a new one has loaded successfully.
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = localPath;
                    audioDurationMs = fDuration;
                    displayName = finalName;
                    binding.tvFileName.setText(finalName);
                    binding.tvAudioInfo.setText(infoText);
                    // A decoded embedded cover goes through Glide with the app icon as placeholder
                    // and error image; otherwise the icon is shown directly.
                    if (cover != null) {
                        com.bumptech.glide.Glide.with(this)
                                .load(cover)
                                .placeholder(R.drawable.ic_home_audio_editor)
                                .error(R.drawable.ic_home_audio_editor)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.ic_home_audio_editor);
                    }
                    setControlsEnabled(true);
                });

            } catch (Exception e) {
                if (srcFile != null) srcFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, R.string.audio_echo_error, Toast.LENGTH_SHORT).show();
                    if (audioFilePath == null) finish();
                });
            }
        }).start();
    }

    /**
     * Returns the embedded artwork decoded as a Bitmap, or null when there is none or any step
     * throws. The retriever is released in every case.
     */
    private Bitmap loadAudioCover(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            byte[] picture = mmr.getEmbeddedPicture();
            if (picture != null && picture.length > 0) {
                return BitmapFactory.decodeByteArray(picture, 0, picture.length);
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
     * Renders the current filter to a new WAV file. The token captured here lets later renders or
     * a new source make this render's callbacks drop their results.
     */
    private void applyAndPlay() {
        if (audioFilePath == null) return;

        showLoading(getString(R.string.audio_echo_render_progress) + " 0%");

        int token = ++renderToken;

        File cacheDir = MediaUtils.getAppAudioDir(this);
        // A fresh timestamped name means a render never writes over the file that
        // currentPreviewFile points at.
        File previewFile = new File(cacheDir, "echo_preview_" + System.currentTimeMillis() + ".wav");

        String filter = buildEchoFilter();

        // -y lets ffmpeg overwrite without prompting; pcm_s16le writes 16-bit PCM into the .wav
        // container.
        String[] cmd = {
                "-y",
                "-i", audioFilePath,
                "-af", filter,
                "-acodec", "pcm_s16le",
                previewFile.getAbsolutePath()
        };

        AudioEngine.runFFmpegWithDuration(cmd, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int progress) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    // Progress from a superseded render would overwrite the newer render's
                    // percentage, so it is ignored.
                    if (token != renderToken) return;
                    binding.tvLoadingText.setText(getString(R.string.audio_echo_render_progress) + " " + progress + "%");
                });
            }

            @Override
            public void onSuccess(String output) {
                mainHandler.post(() -> {
                    // The file from a stale render, or from one that finishes after the screen is
                    // gone, is owned by nobody, so it is deleted here, or it would stay in the
                    // cache dir.
                    if (token != renderToken || !isUiAlive()) {
                        if (previewFile.exists()) previewFile.delete();
                        return;
                    }
                    binding.tvLoadingText.setText(getString(R.string.audio_echo_render_progress) + " 100%");
                    hideLoading();
                    // The previous preview is deleted before this render is adopted, so at most
                    // one accepted preview stays on disk.
                    cleanupPreviewFile();
                    currentPreviewFile = previewFile;
                    // Controls may change during a render without starting a new one (for example,
                    // a drag while nothing plays). The file is then kept but marked stale, so the
                    // next Play renders again.
                    previewValid = filter.equals(buildEchoFilter());
                    if (playIntent) {
                        playFile(output);
                    }
                });
            }

            @Override
            public void onError(String error) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    // Errors from superseded renders are not shown.
                    if (token != renderToken) return;
                    hideLoading();
                    Toast.makeText(AudioEchoActivity.this,
                            error != null ? error : getString(R.string.audio_echo_error), Toast.LENGTH_LONG).show();
                });
            }
        }, previewFile.getAbsolutePath(), audioDurationMs);
    }

    /**
     * Encodes the source with the current filter to a 192 kbps MP3 in the app audio directory,
     * then saves a project and opens the result.
     */
    private void onExportClicked() {
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.audio_editor_no_audio, Toast.LENGTH_SHORT).show();
            return;
        }

        stopPlayback();
        playIntent = false;
        showLoading(getString(R.string.audio_echo_export_progress) + " 0%");

        File cacheDir = MediaUtils.getAppAudioDir(this);
        // Example: "song.final.mp3" becomes "song.final". The check dot > 0 keeps a name like
        // ".mix" whole. A name chosen in the save dialog replaces it after sanitizing, with this
        // base as fallback.
        String baseName = displayName != null ? displayName : "echo_audio";
        int dot = baseName.lastIndexOf('.');
        if (dot > 0) baseName = baseName.substring(0, dot);
        if (exportName != null) baseName = MediaUtils.sanitizeFileName(exportName, baseName);

        File outFile = new File(cacheDir,
                MediaUtils.buildFileName(baseName + "_echo", "mp3"));

        String filter = buildEchoFilter();

        String[] cmd = {
                "-y",
                "-i", audioFilePath,
                "-af", filter,
                "-acodec", "libmp3lame",
                "-b:a", "192k",
                outFile.getAbsolutePath()
        };

        AudioEngine.runFFmpegWithDuration(cmd, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int progress) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    binding.tvLoadingText.setText(getString(R.string.audio_echo_export_progress) + " " + progress + "%");
                });
            }

            @Override
            public void onSuccess(String output) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    // The project is stored and RESULT_OK is set before the result screen opens,
                    // so the caller sees a successful export.
                    saveProject(output);
                    Toast.makeText(AudioEchoActivity.this, R.string.audio_echo_export_success, Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_OK);
                    hideLoading();
                    ActivityResultHelper.openResult(AudioEchoActivity.this, output);
                });
            }

            @Override
            public void onError(String error) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(AudioEchoActivity.this,
                            error != null ? error : getString(R.string.audio_echo_error), Toast.LENGTH_LONG).show();
                });
            }
        }, outFile.getAbsolutePath(), audioDurationMs);
    }

    // Builds an ffmpeg aecho filter with one delay/decay tap per repeat.
    private String buildEchoFilter() {
        StringBuilder decays = new StringBuilder();
        StringBuilder delays = new StringBuilder();

        // Clamps to 1–9 taps, a base delay of 10–9000 ms and a decay of 0.05–0.9 per tap. For
        // example, 300 ms, 50 % and 3 repeats give "aecho=0.8:0.9:300|600|900:0.50|0.25|0.13".
        int count = Math.max(1, Math.min(repeats, 9));
        int baseDelay = Math.max(10, Math.min(delayMs, 9000));
        float decay = Math.max(0.05f, Math.min(0.9f, decayPercent / 100f));

        for (int i = 0; i < count; i++) {
            if (i > 0) {
                delays.append("|");
                decays.append("|");
            }
            // Tap i (counting from 0) is delayed by baseDelay times (i + 1), computed in long and
            // capped at 90000 ms.
            long d = baseDelay * (long) (i + 1);
            d = Math.min(90000, d);
            delays.append(d);

            // The gain falls geometrically with decay to the power (i + 1), floored at 0.01; for
            // example, 0.05 at the second tap gives 0.0025, which is raised to 0.01.
            double g = Math.pow(decay, i + 1);
            if (g < 0.01) g = 0.01;
            if (g > 1.0) g = 1.0;
            // Locale.US keeps '.' as the decimal separator; a comma locale would break the
            // filter's syntax.
            decays.append(String.format(Locale.US, "%.2f", g));
        }

        // In aecho the first two numbers are the input and output gains, followed by the delay
        // list and then the decay list.
        return String.format(Locale.US, "aecho=0.8:0.9:%s:%s", delays.toString(), decays.toString());
    }

    /**
     * The engine's output path is resolved through MediaUtils, and the project records its name,
     * size and upper-cased extension (MP3 if none). Any failure is ignored, so it never blocks the
     * export result.
     */
    private void saveProject(String outputPath) {
        String resolved = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            long size = new File(resolved).length();
            String ext = MediaUtils.getExtension(resolved);
            if (ext.isEmpty()) ext = "mp3";
            AudioProject project = new AudioProject(
                    new File(resolved).getName(),
                    resolved,
                    audioDurationMs,
                    ext.toUpperCase(Locale.US),
                    size
            );
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {
        }
    }

    /**
     * Any earlier player is released first, so at most one MediaPlayer exists. prepare() runs
     * synchronously on the main thread.
     */
    private void playFile(String path) {
        stopPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.pause_icon);

            // On natural end the state resets and playIntent is cleared, so no later render
            // auto-plays.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                playIntent = false;
                if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.play_icon);
            });
        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.audio_echo_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always marks the preview stale, but renders again only when audio was playing or a drag
     * stopped it; otherwise the next Play renders. The stale preview is deleted first.
     */
    private void maybeRenderAfterParameterChange() {
        if (audioFilePath == null) return;
        previewValid = false;
        if (restartAfterAdjust || isPlaying) {
            restartAfterAdjust = false;
            playIntent = true;
            stopPlayback();
            cleanupPreviewFile();
            applyAndPlay();
        }
    }

    /**
     * Has no effect when nothing plays, so a drag does nothing and the release leaves the next
     * render to Play.
     */
    private void stopPlaybackForParameterDrag() {
        if (isPlaying) {
            restartAfterAdjust = true;
            playIntent = true;
            stopPlayback();
        }
    }

    /**
     * Resets the flag and icon even without a player, so repeated calls are harmless. Errors from
     * stop or release are ignored, and the field is nulled so later calls skip the player.
     */
    private void stopPlayback() {
        isPlaying = false;
        if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.play_icon);
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
    }

    /**
     * The reference is cleared only when the file still existed; callers check exists() before
     * reusing it.
     */
    private void cleanupPreviewFile() {
        if (currentPreviewFile != null && currentPreviewFile.exists()) {
            currentPreviewFile.delete();
            currentPreviewFile = null;
        }
    }

    /**
     * Guarded because posted callbacks can arrive after the screen has closed.
     */
    private void showLoading(String message) {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.tvLoadingText.setText(message);
    }

    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * False once onDestroy has nulled binding, or while the activity is finishing or destroyed;
     * every posted callback checks it before touching views.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        // Disabled buttons are dimmed to 30 % opacity.
        binding.btnPlayPause.setAlpha(enabled ? 1f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1f : 0.3f);
    }

    /**
     * Reads OpenableColumns.DISPLAY_NAME from the first row. It returns null when there is no row,
     * the column is missing or the query throws, and the caller then falls back to a timestamp
     * name.
     */
    private String getDisplayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) return cursor.getString(idx);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the screen when ActivityResultHelper.shouldFinish says this result calls for it.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing playIntent stops a render that finishes while paused from starting playback.
        playIntent = false;
        stopPlayback();
    }

    /**
     * Pending posts are dropped and the token is bumped, so late render callbacks are ignored,
     * except that a finished preview file is deleted. binding is cleared last because stopPlayback
     * still reads it through isUiAlive.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        playIntent = false;
        renderToken++;
        stopPlayback();
        cleanupPreviewFile();
        // Only the source copy is removed here; exported MP3s in the same directory are left in
        // place.
        if (audioFilePath != null) new File(audioFilePath).delete();
        binding = null;
    }

    /**
     * Draws the enclosing activity's presets list; the highlighted tile comes from
     * selectedPresetIndex.
     */
    class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_echo_preset, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            Preset preset = presets.get(position);
            holder.tvName.setText(preset.presetName);
            holder.ivIcon.setImageResource(preset.iconRes);

            boolean selected = position == selectedPresetIndex;
            // For example, position 2 uses "#16BABC"; the colour is visible only on the selected
            // tile's stroke.
            int colorIdx = position % SELECTION_COLORS.length;
            int strokeColor = Color.parseColor(SELECTION_COLORS[colorIdx]);
            holder.root.setBackground(buildItemBackground(selected, strokeColor));

            // The position is read at click time through the holder. The old and new tiles are
            // redrawn, the preset is copied into the controls, and a new render starts only if
            // audio was playing.
            holder.itemView.setOnClickListener(v -> {
                int oldSel = selectedPresetIndex;
                selectedPresetIndex = holder.getAdapterPosition();
                if (selectedPresetIndex == RecyclerView.NO_POSITION) return;
                if (oldSel >= 0) notifyItemChanged(oldSel);
                notifyItemChanged(selectedPresetIndex);
                applyPresetToControls(presets.get(selectedPresetIndex));
                maybeRenderAfterParameterChange();
            });
        }

        @Override
        public int getItemCount() {
            return presets.size();
        }

        /**
         * Caches each tile's root, icon and label once per holder, so binding does no view
         * lookups.
         */
        class VH extends RecyclerView.ViewHolder {
            View root;
            ImageView ivIcon;
            TextView tvName;

            VH(@NonNull View itemView) {
                super(itemView);
                root = itemView.findViewById(R.id.root);
                ivIcon = itemView.findViewById(R.id.iv_icon);
                tvName = itemView.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * Translucent white fill (alpha 0x1A) with 10 dp corners, plus a stroke only when selected. At
     * density 2.0 the stroke is ceil(2.4) = 3 px and the radius is 20 px.
     */
    private GradientDrawable buildItemBackground(boolean selected, int strokeColor) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(0x1AFFFFFF);
        d.setCornerRadius(dpToPx(10));
        if (selected) {
            d.setStroke((int) Math.ceil(dpToPx(1.2f)), strokeColor);
        }
        return d;
    }

    /**
     * Multiplies by the display density; for example, 10 dp at density 3.0 gives 30 px.
     */
    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
}
