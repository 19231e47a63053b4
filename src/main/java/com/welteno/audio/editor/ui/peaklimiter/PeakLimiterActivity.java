/*
 * Loads one audio file, lets the user shape a peak limiter with presets or four sliders, renders a
 * WAV preview through an FFmpeg `alimiter` filter for playback, and exports the result as MP3
 * while recording it as a project in the database. A picked file is copied into the app audio
 * directory on a single background thread, and the outcome is posted back to the main thread,
 * where it replaces any previous copy. Preview files are rendered lazily when the user presses
 * play. Any parameter change discards the current preview, so the next play renders again from the
 * current settings. `playIntent` records whether the user still wants sound, and it decides
 * whether a finished render starts playback.
 */
package com.welteno.audio.editor.ui.peaklimiter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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
import com.welteno.audio.editor.databinding.ActivityPeakLimiterBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.view.FlowLayout;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.PermissionHelper;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.files.MediaUtils;

public class PeakLimiterActivity extends AdAwareActivity {

    /**
     * String resource used as the fallback file name when the export dialog cannot derive one from
     * the display name.
     */
    private static final int MODULE_NAME_RES = R.string.module_peak_limiter;

    private static final int COLOR_BACKGROUND = 0xFF121218;
    private static final int COLOR_CHIP_TEXT_SELECTED = 0xFF14A3FF;
    private static final int COLOR_CHIP_TEXT_NORMAL = 0xFF999999;

    /**
     * Preset indices match the order of the chip labels built in setupPresetChips; PRESET_CUSTOM
     * carries no parameter set of its own and only marks hand-tuned values.
     */
    private static final int PRESET_GENTLE = 0;
    private static final int PRESET_STANDARD = 1;
    private static final int PRESET_LOUD = 2;
    private static final int PRESET_BRICKWALL = 3;
    private static final int PRESET_CUSTOM = 4;

    /**
     * Background results from the executor are posted through this handler so that views are only
     * touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread means picked files are copied and probed one at a time, in the order they
     * were chosen.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ActivityPeakLimiterBinding binding;

    /**
     * Absolute path of the private copy of the loaded audio; null until a file loads successfully,
     * and the file is deleted when it is replaced or the activity is destroyed.
     */
    private String audioFilePath;
    private String displayName;
    private String exportName;
    private long audioDurationMs;
    private int selectedPresetIndex = PRESET_STANDARD;

    /**
     * These four fields mirror the sliders and are what buildLimiterFilter reads; onCreate
     * immediately overwrites them with the standard preset.
     */
    private int inputGainDb = 0;
    private int thresholdDb = -1;
    private int attackMs = 5;
    private int releaseMs = 50;

    private MediaPlayer mediaPlayer;
    /**
     * previewFile is the last rendered WAV kept for deletion, while previewPath is set only when
     * that file matches the current settings and may be replayed without rendering again.
     */
    private File previewFile;
    private String previewPath;
    private boolean isPlaying = false;
    /**
     * Raised while applyPreset moves the sliders, so onUserParamChange returns early and does not
     * switch the selection to Custom.
     */
    private boolean userAdjusting = false;
    /**
     * True while the user wants audio playing; it is cleared by pausing, stopping, playback
     * completion and onPause, so a render that finishes later does not start sound unasked.
     */
    private boolean playIntent = false;

    private TextView[] presetChips;

    /**
     * The picker delivers null on cancel; cancelling closes the screen only when no audio has been
     * loaded yet, otherwise the current file stays.
     */
    private final ActivityResultLauncher<String[]> audioPickerLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.OpenDocument(),
                    uri -> {
                        if (uri != null) {
                            processSelectedAudio(uri);
                        } else if (audioFilePath == null) {
                            finish();
                        }
                    }
            );

    /**
     * Listeners are wired before the standard preset is applied, and the play and export buttons
     * stay disabled until processSelectedAudio succeeds; without an `audio_uri` extra nothing
     * loads until the user picks a file.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityPeakLimiterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupPresetChips();
        setupSliders();
        // No preview is requested here because no audio is loaded yet.
        applyPreset("standard", false);
        setControlsEnabled(false);

        String uriString = getIntent().getStringExtra("audio_uri");
        if (uriString != null) {
            processSelectedAudio(Uri.parse(uriString));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityResultHelper decides from the request and result whether this screen should
        // close.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    /**
     * Both system bars take the app background colour, and light appearance is turned off so their
     * icons stay readable on the dark colour.
     */
    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            stopPlayback();
            finish();
        });

        // Export runs only with the button enabled and storage permission granted; the dialog
        // suggests a sanitized base name of the loaded file, and its answer is kept in exportName
        // before the export starts.
        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            if (!PermissionHelper.checkStoragePermission(this)) return;
            stopPlayback();
            ActivityResultHelper.showSaveDialog(
                    this,
                    MediaUtils.sanitizeFileName(MediaUtils.getBaseName(displayName), getString(MODULE_NAME_RES)),
                    pathOrUri -> {
                        exportName = pathOrUri;
                        onExportClicked();
                    }
            );
        });

        // Playback is stopped before the picker opens; the old file is only replaced once the new
        // one has been copied successfully.
        binding.btnChangeAudio.setOnClickListener(v -> {
            stopPlayback();
            launchFilePicker();
        });
    }

    /**
     * Builds the five preset chips; clicking Custom only marks it selected and keeps the current
     * slider values.
     */
    private void setupPresetChips() {
        String[] presets = new String[]{
                getString(R.string.limiter_preset_gentle),
                getString(R.string.limiter_preset_standard),
                getString(R.string.limiter_preset_loud),
                getString(R.string.limiter_preset_brickwall),
                getString(R.string.limiter_preset_custom)
        };

        // The lambda reads presetChips when a chip is clicked, by which time buildChips has
        // returned and the field is assigned.
        presetChips = buildChips(binding.flowPreset, presets, index -> {
            selectedPresetIndex = index;
            updateSelection(presetChips, index);
            if (index == PRESET_GENTLE) {
                applyPreset("gentle", true);
            } else if (index == PRESET_STANDARD) {
                applyPreset("standard", true);
            } else if (index == PRESET_LOUD) {
                applyPreset("loud", true);
            } else if (index == PRESET_BRICKWALL) {
                applyPreset("brickwall", true);
            }
        });
        updateSelection(presetChips, selectedPresetIndex);
    }

    /**
     * Slider progress maps to parameters as follows: input gain is progress in dB, threshold is
     * progress minus 24 (progress 23 gives -1 dB), attack is progress plus 1 ms (0 gives 1 ms),
     * and release uses a log scale through releaseSliderToMs.
     */
    private void setupSliders() {
        binding.seekInputGain.setOnSeekBarChangeListener(new SliderChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                inputGainDb = progress;
                binding.tvInputGain.setText(getString(R.string.label_db_value, inputGainDb));
                if (fromUser) onUserParamChange();
            }
        });

        binding.seekThreshold.setOnSeekBarChangeListener(new SliderChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                thresholdDb = progress - 24;
                binding.tvThreshold.setText(getString(R.string.label_db_value, thresholdDb));
                if (fromUser) onUserParamChange();
            }
        });

        binding.seekAttack.setOnSeekBarChangeListener(new SliderChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                attackMs = progress + 1;
                binding.tvAttack.setText(getString(R.string.label_ms_value, attackMs));
                if (fromUser) onUserParamChange();
            }
        });

        binding.seekRelease.setOnSeekBarChangeListener(new SliderChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                releaseMs = releaseSliderToMs(progress);
                binding.tvRelease.setText(getString(R.string.label_ms_value, releaseMs));
                if (fromUser) onUserParamChange();
            }
        });
    }

    /**
     * Sets the four parameters for a named preset (an unknown name keeps the current values),
     * pushes them to the sliders and labels, then renders a new preview only when asked; for
     * example "loud" sets 6 dB gain, -1 dB threshold, 2 ms attack and 30 ms release.
     */
    private void applyPreset(String preset, boolean triggerPreview) {
        userAdjusting = true;
        switch (preset) {
            case "gentle":
                inputGainDb = 0; thresholdDb = -1; attackMs = 5; releaseMs = 100;
                break;
            case "loud":
                inputGainDb = 6; thresholdDb = -1; attackMs = 2; releaseMs = 30;
                break;
            case "brickwall":
                inputGainDb = 9; thresholdDb = 0; attackMs = 1; releaseMs = 15;
                break;
            case "standard":
                inputGainDb = 3; thresholdDb = -1; attackMs = 5; releaseMs = 50;
                break;
            default:
                break;
        }
        binding.seekInputGain.setProgress(inputGainDb);
        binding.tvInputGain.setText(getString(R.string.label_db_value, inputGainDb));
        // Inverse of the threshold mapping: -1 dB becomes progress 23, and 0 dB becomes 24.
        binding.seekThreshold.setProgress(thresholdDb + 24);
        binding.tvThreshold.setText(getString(R.string.label_db_value, thresholdDb));
        binding.seekAttack.setProgress(attackMs - 1);
        binding.tvAttack.setText(getString(R.string.label_ms_value, attackMs));
        // Labels are set from releaseMs rather than from the slider, because the log mapping
        // rounds; 50 ms gives progress 56, which reads back as about 49.8 ms, rounded to 50.
        binding.seekRelease.setProgress(msToReleaseSlider(releaseMs));
        binding.tvRelease.setText(getString(R.string.label_ms_value, releaseMs));
        userAdjusting = false;
        if (triggerPreview) maybeRenderAfterParameterChange();
    }

    /**
     * Maps milliseconds onto 0..99 as log base 1000 scaled by 99: 1 ms gives 0, 100 ms gives 66,
     * and anything at or above 1000 ms is clamped to 99.
     */
    private int msToReleaseSlider(int ms) {
        int value = (int) Math.round((Math.log(Math.max(1, ms)) / Math.log(1000.0)) * 99.0);
        return Math.max(0, Math.min(99, value));
    }

    /**
     * Inverse of msToReleaseSlider: 1000 raised to progress/99, so 0 gives 1 ms, 66 gives 100 ms
     * and 99 gives 1000 ms, never below 1.
     */
    private int releaseSliderToMs(int progress) {
        double ms = Math.pow(1000.0, progress / 99.0) * 1.0;
        return Math.max(1, (int) Math.round(ms));
    }

    /**
     * A hand-made slider change marks the selection as Custom and drops the preview; the new
     * render waits until the user lets go of the slider in onStopTrackingTouch.
     */
    private void onUserParamChange() {
        if (userAdjusting) return;
        if (selectedPresetIndex != PRESET_CUSTOM) {
            selectedPresetIndex = PRESET_CUSTOM;
            updateSelection(presetChips, PRESET_CUSTOM);
        }
        cleanupPreview();
    }

    /**
     * The old preview is always dropped, and a new one is rendered only when audio is loaded and
     * the user was listening, so tweaking while stopped costs no FFmpeg run.
     */
    private void maybeRenderAfterParameterChange() {
        cleanupPreview();
        if (audioFilePath == null || !playIntent) return;
        stopPlayback();
        generatePreview(true);
    }

    /**
     * Play has three cases: stop if playing, replay a preview that still matches the settings, or
     * render a new one and play it when done.
     */
    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) return;
            if (audioFilePath == null) {
                Toast.makeText(this, R.string.home_audio_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (isPlaying) {
                playIntent = false;
                stopPlayback();
                return;
            }
            if (previewPath != null) {
                playIntent = true;
                playFile(previewPath);
                return;
            }
            playIntent = true;
            generatePreview(true);
        });
    }

    private void onExportClicked() {
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.home_audio_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        stopPlayback();
        exportAsMp3();
    }

    /**
     * Renders the whole file through the current limiter filter to 16-bit PCM WAV in the app audio
     * directory, with a timestamped name so renders never overwrite each other; the filter string
     * is captured here to compare against later.
     */
    private void generatePreview(boolean autoPlay) {
        if (audioFilePath == null) return;
        showLoading(getString(R.string.limiter_previewing) + " 0%");

        File previewDir = MediaUtils.getAppAudioDir(this);
        File output = new File(previewDir, "pl_preview_" + System.currentTimeMillis() + ".wav");
        String filter = buildLimiterFilter();
        String[] cmd = new String[]{
                "-y", "-i", audioFilePath, "-vn", "-af", filter, "-acodec", "pcm_s16le", output.getAbsolutePath()
        };

        AudioEngine.ProcessCallback callback = new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                updateLoadingText(getString(R.string.limiter_previewing) + " " + percent + "%");
            }

            @Override
            public void onSuccess(String outputPath) {
                // If the screen is gone, the rendered file is deleted at once because nothing else
                // would ever clean it up.
                if (!isUiAlive()) {
                    output.delete();
                    return;
                }
                updateLoadingText(getString(R.string.limiter_previewing) + " 100%");
                hideLoading();
                // FFmpeg reporting success is not enough; a missing or zero-length output is
                // treated as a failure and removed.
                if (!output.exists() || output.length() <= 0) {
                    if (output.exists()) output.delete();
                    hideLoading();
                    Toast.makeText(PeakLimiterActivity.this, R.string.error_export_failed, Toast.LENGTH_LONG).show();
                    Log.e("PeakLimiter", "Preview output is empty");
                    return;
                }
                // Any older preview file is deleted only after the new one has passed the
                // existence and size check. It is kept for replay only if the settings still
                // match the ones it was rendered with.
                cleanupPreview();
                previewFile = output;
                // If the sliders moved while this render ran, the filter no longer matches, so the
                // file is tracked only for deletion and the next play renders again.
                previewPath = filter.equals(buildLimiterFilter()) ? output.getAbsolutePath() : null;
                // Autoplay also needs playIntent still set, so pressing stop or leaving the screen
                // during a render suppresses playback.
                if (autoPlay && playIntent) {
                    playFile(output.getAbsolutePath());
                }
            }

            @Override
            public void onError(String error) {
                if (!isUiAlive()) return;
                hideLoading();
                if (output.exists()) output.delete();
                Toast.makeText(PeakLimiterActivity.this, error != null ? error : getString(R.string.error_export_failed), Toast.LENGTH_LONG).show();
                Log.e("PeakLimiter", "Preview failed: " + error);
            }
        };

        // The source duration is passed along with the output path, and progress percentages
        // arrive through onProgress.
        AudioEngine.runFFmpegWithDuration(cmd, callback, output.getAbsolutePath(), audioDurationMs);
    }

    /**
     * Encodes the limited audio as 192 kbps MP3 with libmp3lame, named from the export dialog
     * answer or the display name plus "_limited".
     */
    private void exportAsMp3() {
        if (audioFilePath == null) return;
        showLoading(getString(R.string.msg_exporting) + " 0%");

        File outputDir = MediaUtils.getAppAudioDir(this);
        String baseName = displayName != null ? displayName : "limited_audio";
        // The extension is stripped only when the dot is not the first character, so "song.wav"
        // becomes "song" while ".wav" stays whole.
        if (baseName.lastIndexOf('.') > 0) {
            baseName = baseName.substring(0, baseName.lastIndexOf('.'));
        }
        // The dialog's name wins, and sanitizeFileName receives the display-derived base name as
        // its fallback.
        if (exportName != null) baseName = MediaUtils.sanitizeFileName(exportName, baseName);
        File output = new File(outputDir, MediaUtils.buildFileName(baseName + "_limited", "mp3"));
        String filter = buildLimiterFilter();
        String[] cmd = new String[]{
                "-y", "-i", audioFilePath, "-vn", "-af", filter, "-acodec", "libmp3lame", "-b:a", "192k", output.getAbsolutePath()
        };

        AudioEngine.ProcessCallback callback = new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                updateLoadingText(getString(R.string.msg_exporting) + " " + percent + "%");
            }

            @Override
            public void onSuccess(String outputPath) {
                if (!isUiAlive()) return;
                updateLoadingText(getString(R.string.msg_exporting) + " 100%");
                hideLoading();
                // As with the preview, an empty or missing MP3 counts as a failure even when
                // FFmpeg reports success.
                if (!output.exists() || output.length() <= 0) {
                    if (output.exists()) output.delete();
                    Toast.makeText(PeakLimiterActivity.this, R.string.error_export_failed, Toast.LENGTH_LONG).show();
                    Log.e("PeakLimiter", "Export output is empty");
                    return;
                }
                // The project row is written before the success toast, and the path reported by
                // the engine, not the local File, is handed to openResult.
                saveProject(output.getAbsolutePath());
                Toast.makeText(PeakLimiterActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                ActivityResultHelper.openResult(PeakLimiterActivity.this, outputPath);
            }

            @Override
            public void onError(String error) {
                if (!isUiAlive()) return;
                hideLoading();
                if (output.exists()) output.delete();
                Toast.makeText(PeakLimiterActivity.this, error != null ? error : getString(R.string.error_export_failed), Toast.LENGTH_LONG).show();
                Log.e("PeakLimiter", "Export failed: " + error);
            }
        };

        AudioEngine.runFFmpegWithDuration(cmd, callback, output.getAbsolutePath(), audioDurationMs);
    }

    /**
     * Converts dB to linear amplitude as 10^(dB/20): 3 dB input gain gives 1.4125 and a -1 dB
     * threshold gives 0.8913, formatted with four decimals.
     */
    private String buildLimiterFilter() {
        double linearInput = Math.pow(10.0, inputGainDb / 20.0);
        double linearLimit = Math.pow(10.0, thresholdDb / 20.0);
        double attackSeconds = Math.max(0.0001, attackMs / 1000.0);
        double releaseSeconds = Math.max(0.001, releaseMs / 1000.0);
        // Locale.US keeps the decimal point a dot, which the filter syntax needs on devices whose
        // locale uses a comma.
        return String.format(
                Locale.US,
                "alimiter=level_in=%.4f:level_out=1.0:limit=%.4f:attack=%d:release=%d:level=disabled",
                linearInput,
                Math.min(1.0, Math.max(0.0625, linearLimit)),
                attackMs,
                releaseMs
        );
    }

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * Copies the picked URI into the app audio directory off the main thread, finds its duration,
     * probes its format and cover art, then posts the result back; any failure shows a toast and
     * closes the screen only if nothing was loaded before.
     */
    private void processSelectedAudio(Uri uri) {
        executor.execute(() -> {
            try {
                File outputDir = MediaUtils.getAppAudioDir(this);
                // This local shadows the displayName field, which is only updated later on the
                // main thread.
                String displayName = getDisplayName(uri);
                if (displayName == null || displayName.isEmpty()) {
                    displayName = "audio_" + System.currentTimeMillis();
                }
                // getName keeps only the last path segment of the provider's name, so
                // "dir/track.mp3" becomes "track.mp3" and the copy stays inside outputDir.
                String sourceFileName = new File(displayName).getName();
                if (sourceFileName.isEmpty()) {
                    sourceFileName = "audio_" + System.currentTimeMillis();
                }
                // The pl_src_ prefix and timestamp keep successive copies of the same file from
                // colliding.
                File destFile = new File(outputDir, "pl_src_" + System.currentTimeMillis() + "_" + sourceFileName);
                boolean copied = MediaUtils.copyUriToFile(this, uri, destFile);
                if (!copied) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.error_export_failed, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }

                String filePath = destFile.getAbsolutePath();
                // The media framework is asked first, and FFmpeg's reading is the fallback; a
                // non-positive duration from both rejects the file and deletes the copy.
                long duration = MediaUtils.getDuration(this, Uri.fromFile(destFile));
                if (duration <= 0) {
                    duration = AudioEngine.getDurationMs(filePath);
                }
                if (duration <= 0) {
                    destFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.error_export_failed, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }

                String info = AudioEngine.probeAudioInfo(filePath).describe();
                Bitmap coverBitmap = loadAudioCover(filePath);
                // Final copies let the posted lambda capture values that were reassigned above.
                String finalFilePath = filePath;
                String finalDisplayName = displayName;
                long finalDuration = duration;
                mainHandler.post(() -> {
                    // If the screen closed while copying, the new copy is deleted because no
                    // onDestroy will run for it later.
                    if (!isUiAlive()) {
                        new File(finalFilePath).delete();
                        return;
                    }
                    hideLoading();
                    stopPlayback();
                    cleanupPreview();
                    // Only after the new file is ready is the previous copy deleted and the
                    // playback and preview state cleared.
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = finalFilePath;
                    audioDurationMs = finalDuration;
                    this.displayName = finalDisplayName;
                    binding.tvFileName.setText(finalDisplayName);
                    binding.tvAudioInfo.setText(info);
                    if (coverBitmap != null) {
                        Glide.with(this)
                                .load(coverBitmap)
                                .placeholder(R.drawable.bg_music_cover_placeholder)
                                .error(R.drawable.bg_music_cover_placeholder)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.bg_music_cover_placeholder);
                    }
                    setControlsEnabled(true);
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, R.string.error_export_failed, Toast.LENGTH_SHORT).show();
                    if (audioFilePath == null) finish();
                });
            }
        });
    }

    /**
     * Returns the embedded artwork as a bitmap, or null when the file has none or reading fails;
     * the retriever is released in every case.
     */
    private Bitmap loadAudioCover(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            byte[] artworkBytes = retriever.getEmbeddedPicture();
            if (artworkBytes == null || artworkBytes.length == 0) {
                return null;
            }
            return BitmapFactory.decodeByteArray(artworkBytes, 0, artworkBytes.length);
        } catch (Exception ignored) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the provider's DISPLAY_NAME column; returns null when the query fails, returns no row
     * or lacks the column.
     */
    private String getDisplayName(Uri uri) {
        String name = null;
        try (android.database.Cursor cursor = getContentResolver().query(
                uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) {
                    name = cursor.getString(idx);
                }
            }
        } catch (Exception ignored) {}
        return name;
    }

    /**
     * Records the exported file as a project with its name, size, duration and upper-case
     * extension (MP3 when none is found); any failure is swallowed, so the export still reports
     * success.
     */
    private void saveProject(String filePath) {
        String resolvedPath = MediaUtils.resolveAudioPath(this, filePath);
        try {
            File file = new File(resolvedPath);
            long fileSize = file.length();
            String extension = MediaUtils.getExtension(resolvedPath);
            if (extension.isEmpty()) extension = "mp3";
            AudioProject project = new AudioProject(
                    file.getName(),
                    resolvedPath,
                    audioDurationMs,
                    extension.toUpperCase(Locale.US),
                    fileSize
            );
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {}
    }

    /**
     * Any earlier player is released first, then the file is prepared synchronously and started;
     * completion resets both the playing flag and playIntent so the icon returns to play.
     */
    private void playFile(String filePath) {
        stopPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
            playIntent = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause);
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                playIntent = false;
                if (isUiAlive()) {
                    binding.btnPlayPause.setImageResource(R.drawable.ic_play);
                }
            });
        } catch (Exception e) {
            // A file that cannot be played only produces a toast; playIntent is left as the caller
            // set it.
            hideLoading();
            Toast.makeText(this, R.string.error_export_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the tracked preview file and always forgets previewPath, so the next play must
     * render again.
     */
    private void cleanupPreview() {
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
            previewFile = null;
        }
        previewPath = null;
    }

    /**
     * Play and export are both disabled and dimmed to 30 percent alpha until an audio file is
     * loaded.
     */
    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        binding.btnPlayPause.setAlpha(enabled ? 1f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1f : 0.3f);
    }

    /**
     * Builds one clickable TextView per label in the flow layout, converting dp to pixels by
     * screen density; at density 2.0 a chip is 64 px tall with 28 px side padding.
     */
    private TextView[] buildChips(FlowLayout container, String[] items, ChipClickListener listener) {
        container.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int chipHeight = (int) (32 * density);
        int chipPaddingHorizontal = (int) (14 * density);
        int spacing = (int) (10 * density);
        container.setHorizontalSpacing(spacing);
        container.setVerticalSpacing(spacing);

        TextView[] chips = new TextView[items.length];
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            TextView chip = new TextView(this);
            chip.setLayoutParams(new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    chipHeight
            ));
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(chipPaddingHorizontal, 0, chipPaddingHorizontal, 0);
            chip.setText(items[i]);
            chip.setTextColor(COLOR_CHIP_TEXT_NORMAL);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            chip.setBackgroundResource(R.drawable.bg_pm_preset_chip);
            chip.setClickable(true);
            chip.setFocusable(true);
            chip.setOnClickListener(v -> listener.onChipClick(index));
            container.addView(chip);
            chips[i] = chip;
        }
        return chips;
    }

    /**
     * Highlights only the chip at selectedIndex; an index outside the array leaves every chip
     * unselected.
     */
    private void updateSelection(TextView[] chips, int selectedIndex) {
        if (chips == null) return;
        for (int i = 0; i < chips.length; i++) {
            boolean selected = (i == selectedIndex);
            chips[i].setBackgroundResource(selected ? R.drawable.bg_pm_preset_chip_selected : R.drawable.bg_pm_preset_chip);
            chips[i].setTextColor(selected ? COLOR_CHIP_TEXT_SELECTED : COLOR_CHIP_TEXT_NORMAL);
        }
    }

    private void showLoading(String message) {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        updateLoadingText(message);
    }

    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * May be called from the engine's progress callback on any thread: on the main thread it
     * writes directly, otherwise it posts the update.
     */
    private void updateLoadingText(String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!isUiAlive()) return;
            binding.tvLoadingText.setText(message);
            return;
        }
        mainHandler.post(() -> {
            if (!isUiAlive()) return;
            binding.tvLoadingText.setText(message);
        });
    }

    /**
     * Callbacks that can arrive late check this before touching views, and a null binding after
     * onDestroy makes it false.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    /**
     * Stops and releases the player but leaves playIntent alone; each caller decides whether the
     * user still wants sound.
     */
    private void stopPlayback() {
        isPlaying = false;
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.ic_play);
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
     * Clearing playIntent here keeps a preview that finishes rendering in the background from
     * starting playback after the user leaves.
     */
    @Override
    protected void onPause() {
        super.onPause();
        playIntent = false;
        stopPlayback();
    }

    /**
     * Deletes the preview and the source copy; executor.shutdown lets a queued copy finish, and
     * its posted result then finds binding null and deletes its own file.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayback();
        cleanupPreview();
        if (audioFilePath != null) new File(audioFilePath).delete();
        executor.shutdown();
        binding = null;
    }

    private interface ChipClickListener {
        void onChipClick(int index);
    }

    /**
     * Shared slider listener base: releasing a slider triggers the re-render that
     * onUserParamChange postponed.
     */
    private abstract class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            maybeRenderAfterParameterChange();
        }
    }
}
