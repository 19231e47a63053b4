/*
 * Lets the user pick an audio file, copies it into the app's audio directory on a background
 * thread, and renders loudness-normalized versions with FFmpeg's loudnorm filter: a WAV preview
 * for playback and a 192k MP3 for export. Eight preset modes in a four-column grid and two seek
 * bars all write the shared targetLufs and truePeakDb, and dragging a seek bar moves the selection
 * to the last mode. A rendered preview is cached with the mode index and the two values it was
 * built from, and is reused while they still match. Otherwise it is discarded and re-rendered only
 * if playback was running. Results from the loader thread are posted to the main looper and
 * checked with isUiAlive, because onDestroy sets binding to null.
 */
package com.welteno.audio.editor.ui.volumenormalize;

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
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityVolumeNormalizeBinding;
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
 * 音量归一化模块的入口 Activity
 * 使用 FFmpeg loudnorm 滤镜将音频响度归一化到目标 LUFS，并限制峰值到 TP。
 */
public class VolumeNormalizeActivity extends AdAwareActivity {

    /**
     * Fully opaque ARGB value, used for both the status bar and the navigation bar.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;

    // 导出文件命名中的模块名
    private static final int MODULE_NAME_RES = 2131886374;

    /**
     * Tile border colors, picked by position modulo the array length. Eight entries give each of
     * the eight modes its own color; any added modes would wrap back to the first color.
     */
    private static final String[] SELECTION_COLORS = {
            "#14A3FF", "#C8E67A", "#F1E8A4", "#FEAF56",
            "#CD8E41", "#D26EC3", "#7C6EE6", "#8FCBF9"
    };

    /**
     * Set to null in onDestroy; isUiAlive checks it before any view access.
     */
    private ActivityVolumeNormalizeBinding binding;
    /**
     * Holds at most one player: playFile and stopPlayback release the previous one and set this to
     * null before another is created.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Bound to the main looper so that work finished on the loader thread can touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 状态
    private String audioFilePath; // 当前音频文件路径
    /**
     * Passed to AudioEngine.runFFmpegWithDuration with every render and stored on the saved
     * project.
     */
    private long audioDurationMs;
    /**
     * Original display name of the picked file. It is shown in the header and used as the base for
     * export names.
     */
    private String displayName;
    /**
     * Mirrors the real player state. It is set in playFile and cleared by stopPlayback and by the
     * completion listener.
     */
    private boolean isPlaying = false;
    /**
     * Kept separate from isPlaying because a render can finish after the user presses play.
     * onSuccess starts playback only when this is still true, and onPause clears it.
     */
    private boolean playIntent = false; // 播放按钮意图标记：用户希望正在播放
    /**
     * The last rendered WAV preview. It is deleted and replaced by each new render, and deleted
     * again in onDestroy.
     */
    private File currentPreviewFile;
    /**
     * NaN, together with a previewModeIndex of -1, marks that no preview exists. Any comparison
     * with NaN is false, so hasReusablePreview cannot match.
     */
    private float previewTargetLufs = Float.NaN;
    private float previewTruePeakDb = Float.NaN;
    private int previewModeIndex = -1;
    /**
     * Stays null until the save dialog returns a name. applyForExport then falls back to the base
     * of the display name.
     */
    private String exportFileName; // 用户在保存对话框中确认的文件名

    // 预设模式列表
    private final List<NormalizeMode> modes = new ArrayList<>();
    /**
     * switchToCustomIfNeeded treats the last index of modes as the custom mode, so this index must
     * stay within that list.
     */
    private int selectedModeIndex = 0; // 默认选中播客模式

    // 当前参数
    private float targetLufs = -16f;
    /**
     * These defaults are overwritten by applyInitialMode before the seek bars read them in
     * onCreate.
     */
    private float truePeakDb = -1f;

    // 模式适配器
    private ModeAdapter modeAdapter;

    /**
     * Registered in the constructor because the Activity Result API requires registration before
     * the activity reaches STARTED.
     */
    private final ActivityResultLauncher<String[]> audioPickerLauncher;

    /**
     * A null uri means the picker was cancelled. The screen closes only if no audio has been
     * loaded yet, so cancelling a change of audio keeps the current file.
     */
    public VolumeNormalizeActivity() {
        super();
        audioPickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            if (uri != null) {
                processSelectedAudio(uri);
            } else if (audioFilePath == null) {
                finish();
            }
        });
    }

    /**
     * The order matters: modes must exist before applyInitialMode, and the seek bars are set up
     * after it so they start at the preset's values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityVolumeNormalizeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initModes();
        applyInitialMode();
        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupModeList();
        setupTargetControl();
        setupPeakControl();

        // Play and export stay disabled until processSelectedAudio has finished loading a file.
        setControlsEnabled(false);

        // When the extra is missing, the screen waits with disabled controls. The picker opens
        // only from the change-audio button.
        String audioUriString = getIntent().getStringExtra("audio_uri");
        if (audioUriString != null) {
            Uri audioUri = Uri.parse(audioUriString);
            processSelectedAudio(audioUri);
        }
    }

    // ==================== 预设模式 ====================

    private void initModes() {
        // Each entry holds a target integrated loudness in LUFS and a true-peak ceiling in dB. The
        // custom entry must stay last because switchToCustomIfNeeded uses modes.size() - 1.
        modes.add(new NormalizeMode(getString(R.string.volume_normalize_mode_podcast),    R.drawable.ic_vn_mic,      -14f,  -1f));
        modes.add(new NormalizeMode(getString(R.string.volume_normalize_mode_youtube),    R.drawable.ic_vn_youtube,  -16f,  -1f));
        modes.add(new NormalizeMode(getString(R.string.volume_normalize_mode_spotify),    R.drawable.ic_player,      -14f,  -1f));
        modes.add(new NormalizeMode(getString(R.string.volume_normalize_mode_broadcast),  R.drawable.ic_broadcast,   -23f,  -2f));
        modes.add(new NormalizeMode(getString(R.string.volume_normalize_mode_audiobook),  R.drawable.ic_book,        -24f,  -2f));
        modes.add(new NormalizeMode(getString(R.string.volume_normalize_mode_game),       R.drawable.ic_gamepad,      -11f, -0.5f));
        modes.add(new NormalizeMode(getString(R.string.volume_normalize_mode_voice),      R.drawable.ic_headphones,   -20f,  -2f));
        modes.add(new NormalizeMode(getString(R.string.volume_normalize_mode_custom),     R.drawable.ic_eye,         -16f,  -1f));
    }

    /**
     * Guarded so that an out-of-range selectedModeIndex keeps the field defaults instead of
     * throwing.
     */
    private void applyInitialMode() {
        if (selectedModeIndex >= 0 && selectedModeIndex < modes.size()) {
            NormalizeMode mode = modes.get(selectedModeIndex);
            targetLufs = mode.targetLufs;
            truePeakDb = mode.truePeakDb;
        }
    }

    /**
     * Moves the seek bars in code. Their listeners ignore changes that are not fromUser, so a
     * preset tap does not flip the selection to custom.
     */
    private void applyMode(NormalizeMode mode) {
        targetLufs = mode.targetLufs;
        truePeakDb = mode.truePeakDb;
        updateTargetLabel();
        updatePeakLabel();
        binding.seekTarget.setProgress(lufsToProgress(targetLufs));
        binding.seekPeak.setProgress(peakToProgress(truePeakDb));
    }

    // ==================== UI 设置 ====================

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
    }

    /**
     * Back stops playback before finishing, so the player is released at once rather than waiting
     * for onPause.
     */
    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            stopPlayback();
            finish();
        });
        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            // Returns without exporting when the helper reports that storage permission is not
            // granted.
            if (!PermissionHelper.checkStoragePermission(this)) return;
            stopPlayback();
            // The suggested name is built from the display name without its extension, with the
            // string resource as the sanitizer's second argument.
            String suggestedName = MediaUtils.sanitizeFileName(
                    MediaUtils.getBaseName(displayName),
                    getString(MODULE_NAME_RES));
            // The confirmed name is stored before onExportClicked runs, because applyForExport
            // reads exportFileName.
            ActivityResultHelper.showSaveDialog(this, suggestedName, fileName -> {
                exportFileName = fileName;
                onExportClicked();
            });
        });
        binding.btnChangeAudio.setOnClickListener(v -> {
            stopPlayback();
            launchFilePicker();
        });
    }

    /**
     * The toggle reuses the cached preview when its parameters still match. Otherwise it renders
     * first, and playIntent true makes onSuccess start playback.
     */
    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) {
                return;
            }
            if (audioFilePath == null) {
                Toast.makeText(this, R.string.volume_normalize_error_no_audio, Toast.LENGTH_SHORT).show();
                return;
            }
            if (isPlaying) {
                playIntent = false;
                stopPlayback();
            } else {
                playIntent = true;
                if (hasReusablePreview()) {
                    playFile(currentPreviewFile.getAbsolutePath());
                } else {
                    applyAndPlay();
                }
            }
        });
    }

    private void setupModeList() {
        modeAdapter = new ModeAdapter();
        // Four columns lay the eight modes out in two rows.
        binding.rvModes.setLayoutManager(new GridLayoutManager(this, 4));
        binding.rvModes.setAdapter(modeAdapter);
        // With no item animator, notifyItemChanged rebinds a tile's border without a change
        // animation.
        binding.rvModes.setItemAnimator(null);
    }

    /**
     * The label and the custom selection follow every drag step, but rendering waits until the
     * touch is released, so a drag starts at most one FFmpeg run.
     */
    private void setupTargetControl() {
        binding.seekTarget.setProgress(lufsToProgress(targetLufs));
        updateTargetLabel();
        binding.seekTarget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                targetLufs = progressToLufs(progress);
                updateTargetLabel();
                switchToCustomIfNeeded();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                maybeRenderAfterParameterChange();
            }
        });
    }

    /**
     * Works like the target control; the peak range is -6 to 0 dBTP.
     */
    private void setupPeakControl() {
        binding.seekPeak.setProgress(peakToProgress(truePeakDb));
        updatePeakLabel();
        binding.seekPeak.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                truePeakDb = progressToPeak(progress);
                updatePeakLabel();
                switchToCustomIfNeeded();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                maybeRenderAfterParameterChange();
            }
        });
    }

    /**
     * Disabled buttons are also faded to 30% alpha, because enabled state alone gives no visual
     * cue on these views.
     */
    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) {
            return;
        }
        binding.btnPlayPause.setEnabled(enabled);
        binding.btnPlayPause.setAlpha(enabled ? 1.0f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * For example, -16 LUFS gives ((-16 + 30) / 25) * 100 = 56, and the reverse map turns 56 back
     * into -16.0.
     */
    private int lufsToProgress(float lufs) {
        // -30 to -5 => 0 to 100
        return Math.round(((lufs + 30f) / 25f) * 100f);
    }

    /**
     * Each progress step is 0.25 LUFS.
     */
    private float progressToLufs(int progress) {
        return -30f + (progress / 100f) * 25f;
    }

    /**
     * For example, -1 dB gives (5 / 6) * 100 = 83.3, rounded to 83. That maps back to -1.02, which
     * the label shows as -1.0. The game preset's -0.5 gives 92, which maps back to -0.48.
     */
    private int peakToProgress(float peakDb) {
        // -6 to 0 => 0 to 100
        return Math.round(((peakDb + 6f) / 6f) * 100f);
    }

    private float progressToPeak(int progress) {
        // Each progress step is 0.06 dB, so some preset values cannot be hit exactly by dragging.
        return -6f + (progress / 100f) * 6f;
    }

    private void updateTargetLabel() {
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        binding.tvTargetValue.setText(String.format(Locale.US, "%.1f LUFS", targetLufs));
    }

    private void updatePeakLabel() {
        binding.tvPeakValue.setText(String.format(Locale.US, "%.1f dBTP", truePeakDb));
    }

    /**
     * Does nothing when custom is already selected; otherwise only the old tile and the custom
     * tile are rebound.
     */
    private void switchToCustomIfNeeded() {
        int customIndex = modes.size() - 1;
        if (selectedModeIndex != customIndex) {
            int oldIndex = selectedModeIndex;
            selectedModeIndex = customIndex;
            modeAdapter.notifyItemChanged(oldIndex);
            modeAdapter.notifyItemChanged(customIndex);
        }
    }

    // ==================== 音频加载 ====================

    private void launchFilePicker() {
        // Restricts the document picker to audio MIME types.
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * The copy and the probing run on a new thread; every UI change is posted back through
     * mainHandler.
     */
    private void processSelectedAudio(Uri uri) {
        new Thread(() -> {
            try {
                File audioDir = MediaUtils.getAppAudioDir(this);
                String extractedName = getDisplayName(uri);
                // When the provider gives no name, a timestamped name is used instead.
                String name = (extractedName == null || extractedName.isEmpty())
                        ? "audio_" + System.currentTimeMillis()
                        : extractedName;

                // getName drops any path segments from the provider's name, so the copy stays
                // inside audioDir. The timestamp prefix keeps repeated picks of the same file from
                // colliding.
                String localName = new File(name).getName();
                File sourceFile = new File(audioDir, "vn_src_" + System.currentTimeMillis() + "_" + localName);
                boolean copied = MediaUtils.copyUriToFile(this, uri, sourceFile);

                if (!copied) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) {
                            return;
                        }
                        hideLoading();
                        Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) {
                            finish();
                        }
                    });
                    return;
                }

                String filePath = sourceFile.getAbsolutePath();

                // The duration probe falls back to AudioEngine when MediaUtils returns zero or
                // less. If both fail, the copy is deleted and the load is treated as an error.
                long probedDuration = MediaUtils.getDuration(this, Uri.fromFile(sourceFile));
                long duration = probedDuration <= 0
                        ? AudioEngine.getDurationMs(filePath)
                        : probedDuration;
                if (duration <= 0) {
                    sourceFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) {
                            return;
                        }
                        hideLoading();
                        Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) {
                            finish();
                        }
                    });
                    return;
                }

                // The info string and the cover are read here, off the main thread, so that only
                // view updates are posted.
                String infoString = AudioEngine.probeAudioInfo(filePath).describe();
                Bitmap cover = loadAudioCover(filePath);

                mainHandler.post(() -> {
                    // If the screen was closed while loading, the fresh copy is deleted because
                    // nothing will own it.
                    if (!isUiAlive()) {
                        sourceFile.delete();
                        return;
                    }
                    stopPlayback();
                    // The old preview was rendered from the previous source, so it is dropped
                    // before that source's copy is deleted and replaced.
                    cleanupPreviewFile();
                    if (audioFilePath != null) {
                        new File(audioFilePath).delete();
                    }
                    audioFilePath = filePath;
                    audioDurationMs = duration;
                    displayName = name;
                    binding.tvFileName.setText(name);
                    binding.tvAudioInfo.setText(infoString);
                    // 加载封面，无封皮用默认音乐图标
                    if (cover != null) {
                        Glide.with(this)
                                .load(cover)
                                .placeholder(R.drawable.ic_music_default)
                                .error(R.drawable.ic_music_default)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.ic_music_default);
                    }
                    // Enabled only after a successful swap; error paths leave the previous enabled
                    // state.
                    setControlsEnabled(true);
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        return;
                    }
                    hideLoading();
                    Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    if (audioFilePath == null) {
                        finish();
                    }
                });
            }
        }).start();
    }

    // ==================== 执行归一化 ====================

    private void applyAndPlay() {
        // Renders to a new timestamped 16-bit PCM WAV, and -y lets FFmpeg overwrite without
        // asking.
        if (audioFilePath == null) return;

        showLoading(getString(R.string.volume_normalize_processing) + " 0%");

        File audioDir = MediaUtils.getAppAudioDir(this);
        File outputFile = new File(audioDir, "vn_preview_" + System.currentTimeMillis() + ".wav");

        String filter = buildNormalizeFilter();

        String[] cmd = {
                "-y", "-i", audioFilePath,
                "-af", filter,
                "-acodec", "pcm_s16le",
                outputFile.getAbsolutePath()
        };

        AudioEngine.runFFmpegWithDuration(cmd, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                updateLoadingText(getString(R.string.volume_normalize_processing) + " " + percent + "%");
            }

            @Override
            public void onSuccess(String outputPath) {
                // If the UI is gone, the render result is deleted instead of being cached.
                if (!isUiAlive()) {
                    outputFile.delete();
                    return;
                }
                updateLoadingText(getString(R.string.volume_normalize_processing) + " 100%");
                hideLoading();
                // Drops the older preview before recording this one, and stores the values current
                // at completion as the cache key used by hasReusablePreview.
                cleanupPreviewFile();
                currentPreviewFile = outputFile;
                previewTargetLufs = targetLufs;
                previewTruePeakDb = truePeakDb;
                previewModeIndex = selectedModeIndex;
                if (playIntent) {
                    playFile(outputPath);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (!isUiAlive()) return;
                hideLoading();
                Toast.makeText(VolumeNormalizeActivity.this,
                        errorMessage != null ? errorMessage : getString(R.string.error_occurred),
                        Toast.LENGTH_LONG).show();
            }
        }, outputFile.getAbsolutePath(), audioDurationMs);
    }

    /**
     * Exports with the same filter as the preview, but as 192k MP3 into the app's audio directory.
     */
    private void applyForExport() {
        if (audioFilePath == null) return;

        showLoading(getString(R.string.volume_normalize_exporting) + " 0%");

        File audioDir = MediaUtils.getAppAudioDir(this);
        String currentName = displayName != null ? displayName : "normalized_audio";
        // The extension is cut only when a dot appears after the first character: "song.wav"
        // becomes "song", while ".wav" stays whole.
        String baseName = currentName.lastIndexOf('.') > 0
                ? currentName.substring(0, currentName.lastIndexOf('.'))
                : currentName;
        // The sanitized chosen name, or the base name, gets "_normalized" added, and buildFileName
        // adds the mp3 extension.
        File outputFile = new File(audioDir, MediaUtils.buildFileName((exportFileName != null
                ? MediaUtils.sanitizeFileName(exportFileName, baseName) : baseName) + "_normalized", "mp3"));

        String filter = buildNormalizeFilter();

        String[] cmd = {
                "-y", "-i", audioFilePath,
                "-af", filter,
                "-acodec", "libmp3lame",
                "-b:a", "192k",
                outputFile.getAbsolutePath()
        };

        AudioEngine.runFFmpegWithDuration(cmd, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                updateLoadingText(getString(R.string.volume_normalize_exporting) + " " + percent + "%");
            }

            @Override
            public void onSuccess(String outputPath) {
                if (!isUiAlive()) return;
                updateLoadingText(getString(R.string.volume_normalize_exporting) + " 100%");
                // The project is saved before RESULT_OK is set and the result screen is opened.
                saveProject(outputPath);
                Toast.makeText(VolumeNormalizeActivity.this,
                        R.string.volume_normalize_export_success, Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                hideLoading();
                ActivityResultHelper.openResult(VolumeNormalizeActivity.this, outputPath);
            }

            @Override
            public void onError(String errorMessage) {
                if (!isUiAlive()) return;
                hideLoading();
                Toast.makeText(VolumeNormalizeActivity.this,
                        errorMessage != null ? errorMessage : getString(R.string.error_occurred),
                        Toast.LENGTH_LONG).show();
            }
        }, outputFile.getAbsolutePath(), audioDurationMs);
    }

    /**
     * Stops playback again even though the export button already did, because this method can be
     * reached only through the save dialog callback.
     */
    private void onExportClicked() {
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.volume_normalize_error_no_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        stopPlayback();
        applyForExport();
    }

    /**
     * Single-pass loudnorm. With -16 and -1 this yields
     * "loudnorm=I=-16.0:TP=-1.0:LRA=11:print_format=none"; the loudness range is fixed at 11.
     */
    private String buildNormalizeFilter() {
        return String.format(Locale.US,
                "loudnorm=I=%.1f:TP=%.1f:LRA=11:print_format=none",
                targetLufs, truePeakDb);
    }

    // ==================== 播放控制 ====================

    private void playFile(String filePath) {
        // Prepares synchronously on the calling thread. On failure it hides any overlay and shows
        // a toast, leaving the play icon as stopPlayback set it.
        stopPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
            playIntent = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_vn_pause);
            // On natural completion both flags are cleared, so the next press replays from the
            // cached preview.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                playIntent = false;
                if (!isUiAlive()) return;
                binding.btnPlayPause.setImageResource(R.drawable.ic_vn_play_btn);
            });
        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves playIntent untouched; each caller decides it. Errors from stop or release are
     * ignored, and the player is set to null either way.
     */
    private void stopPlayback() {
        isPlaying = false;
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.ic_vn_play_btn);
        }
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper decides from the request and result whether this screen should close.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the intent keeps a render that finishes while paused from starting playback in
        // the background.
        playIntent = false;
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so isUiAlive is already false here and stopPlayback skips
        // its view update.
        stopPlayback();
        cleanupPreviewFile();
        // Deletes the private source copy made by processSelectedAudio; the picked original is not
        // touched.
        if (audioFilePath != null) {
            new File(audioFilePath).delete();
        }
        binding = null;
    }

    /**
     * The cache key is reset even when the file is already gone. That keeps hasReusablePreview
     * false until the next render.
     */
    private void cleanupPreviewFile() {
        if (currentPreviewFile != null && currentPreviewFile.exists()) {
            currentPreviewFile.delete();
            currentPreviewFile = null;
        }
        previewTargetLufs = Float.NaN;
        previewTruePeakDb = Float.NaN;
        previewModeIndex = -1;
    }

    /**
     * Called when a seek bar is released or a mode is tapped. If the parameters still match the
     * preview, nothing happens. Otherwise the preview is dropped, and a re-render starts only
     * while audio is playing; when stopped, rendering waits for the next play press.
     */
    private void maybeRenderAfterParameterChange() {
        if (hasReusablePreview()) {
            return;
        }
        cleanupPreviewFile();
        if (audioFilePath != null && isPlaying) {
            playIntent = true;
            stopPlayback();
            applyAndPlay();
        }
    }

    /**
     * Floats are compared with a 0.001 tolerance. The mode index must also match, so switching
     * between presets with equal values, such as the first and third (both -14 and -1), still
     * forces a new render.
     */
    private boolean hasReusablePreview() {
        return currentPreviewFile != null && currentPreviewFile.exists()
                && previewModeIndex == selectedModeIndex
                && Math.abs(previewTargetLufs - targetLufs) < 0.001f
                && Math.abs(previewTruePeakDb - truePeakDb) < 0.001f;
    }

    // ==================== 工具方法 ====================

    private Bitmap loadAudioCover(String audioPath) {
        // Returns null when the file has no embedded picture or when reading or decoding fails.
        // The retriever is released in every case.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(audioPath);
            byte[] bytes = retriever.getEmbeddedPicture();
            if (bytes != null && bytes.length > 0) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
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

    /**
     * Returns null when the query gives no cursor, no row, no such column, or throws. The caller
     * then falls back to a timestamped name.
     */
    private String getDisplayName(Uri uri) {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) {
                    name = cursor.getString(idx);
                }
            }
        } catch (Exception ignored) {
        }
        return name;
    }

    /**
     * Inserts the exported file into the project database on the calling thread. The extension
     * defaults to "mp3" when none is found and is stored upper-cased. Any failure is ignored, so
     * the export is still reported as successful.
     */
    private void saveProject(String outputPath) {
        String resolvedPath = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            File outFile = new File(resolvedPath);
            long fileSize = outFile.length();
            String extractedExt = MediaUtils.getExtension(resolvedPath);
            String ext = extractedExt;
            if (ext.isEmpty()) {
                ext = "mp3";
            }

            AudioProject project = new AudioProject(
                    new File(resolvedPath).getName(),
                    resolvedPath,
                    audioDurationMs,
                    ext.toUpperCase(Locale.US),
                    fileSize
            );
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {
        }
    }

    private void showLoading(String message) {
        if (!isUiAlive()) {
            return;
        }
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        updateLoadingText(message);
    }

    private void hideLoading() {
        if (!isUiAlive()) {
            return;
        }
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Safe to call from any thread: on the main looper it updates directly, otherwise it posts the
     * update to mainHandler.
     */
    private void updateLoadingText(String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!isUiAlive()) {
                return;
            }
            binding.tvLoadingText.setText(message);
            return;
        }
        mainHandler.post(() -> {
            if (!isUiAlive()) {
                return;
            }
            binding.tvLoadingText.setText(message);
        });
    }

    /**
     * False once binding is null or the activity is finishing or destroyed. Every view update
     * checks it first.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    /**
     * For example, at density 2.0, 10 dp gives 20 px.
     */
    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * A translucent white rounded rectangle. Only the selected tile gets a stroke, whose width is
     * rounded up: 1.2 dp at density 3.0 is 3.6 px, drawn as 4 px.
     */
    private GradientDrawable buildItemBackground(boolean isSelected, int accentColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(0x1AFFFFFF);
        drawable.setCornerRadius(dpToPx(10));
        if (isSelected) {
            drawable.setStroke((int) Math.ceil(dpToPx(1.2f)), accentColor);
        }
        return drawable;
    }

    // ==================== 预设模式数据类 ====================

    static class NormalizeMode {
        /**
         * Plain holder for one preset; after initModes its fields are only read.
         */
        String label;
        int iconRes;
        float targetLufs;
        float truePeakDb;

        NormalizeMode(String label, int iconRes, float targetLufs, float truePeakDb) {
            this.label = label;
            this.iconRes = iconRes;
            this.targetLufs = targetLufs;
            this.truePeakDb = truePeakDb;
        }
    }

    // ==================== 模式适配器 ====================

    class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_normalize_mode, parent, false);
            return new VH(v);
        }

        /**
         * Each bind builds a fresh background, so a tile's border always follows selectedModeIndex
         * after notifyItemChanged.
         */
        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            NormalizeMode mode = modes.get(position);
            holder.tvName.setText(mode.label);
            holder.ivIcon.setImageResource(mode.iconRes);

            boolean isSelected = (position == selectedModeIndex);
            int color = Color.parseColor(SELECTION_COLORS[position % SELECTION_COLORS.length]);
            holder.root.setBackground(buildItemBackground(isSelected, color));

            holder.itemView.setOnClickListener(v -> {
                int oldIndex = selectedModeIndex;
                // Reads the position when clicked rather than when bound. It ignores -1 (a tile
                // with no position) and taps on the mode that is already selected.
                int newIndex = holder.getAdapterPosition();
                if (newIndex < 0 || newIndex == oldIndex) {
                    return;
                }
                selectedModeIndex = newIndex;
                if (oldIndex >= 0) {
                    notifyItemChanged(oldIndex);
                }
                notifyItemChanged(selectedModeIndex);
                NormalizeMode selectedMode = modes.get(selectedModeIndex);
                // Applies the preset's values and seek bar positions before checking the preview,
                // so the cache comparison sees the new parameters.
                applyMode(selectedMode);
                maybeRenderAfterParameterChange();
            });
        }

        @Override
        public int getItemCount() {
            return modes.size();
        }

        class VH extends RecyclerView.ViewHolder {
            View root;
            ImageView ivIcon;
            TextView tvName;

            VH(View v) {
                super(v);
                // The background is set on this inner view while clicks are handled on itemView.
                root = v.findViewById(R.id.mode_root);
                ivIcon = v.findViewById(R.id.ivModeIcon);
                tvName = v.findViewById(R.id.tvModeName);
            }
        }
    }
}
