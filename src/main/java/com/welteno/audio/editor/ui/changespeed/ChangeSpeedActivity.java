/*
 * Lets the user pick an audio file and preview or export it at a speed between 0.25× and 3.0×. A
 * single background worker copies the pick into the app audio directory, probes its duration, info
 * and cover, and converts it to a PCM WAV cache that later renders read from. Speed can come from
 * the slider, the minus and plus buttons or the preset chips; each value is snapped to 0.05 steps
 * and compared with a small tolerance. Each preview render carries a token from renderToken, and
 * any newer render or cancellation makes older callbacks discard their output. Background results
 * are posted to mainHandler and checked with isUiAlive before touching views, and onDestroy
 * deletes the source copy, PCM cache and preview file.
 */
package com.welteno.audio.editor.ui.changespeed;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityChangeSpeedBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.engine.SoundTouchProcessor;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.view.FlowLayout;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.PermissionHelper;

import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import app.files.MediaUtils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 变更音速页面。
 *
 * 核心能力：
 *   - 选取音频 → 复制到应用目录 → 时长探测 → 信息展示
 *   - 0.25×~3.0× 变速预览（SoundTouch 渲染）
 *   - 一键导出 MP3
 */
public class ChangeSpeedActivity extends AdAwareActivity {

    // ===== 常量 =====
    private static final float MIN_SPEED = 0.25f;
    private static final float MAX_SPEED = 3.0f;
    private static final float DEFAULT_SPEED = 1.0f;
    /**
     * Shared by the slider step and snapSpeed, so every speed the page holds is a multiple of
     * 0.05.
     */
    private static final float SPEED_STEP = 0.05f;

    /**
     * Just under half of 0.01, so speeds one step apart (0.05) never count as equal, while float
     * rounding noise such as 0.75 versus 0.7500001 does.
     */
    private static final float SPEED_EPSILON = 0.0049f;

    /**
     * Parallel arrays read with the same index: chips are built from the labels and clicks read
     * the speed at that index, so both arrays must stay the same length.
     */
    private static final float[] PRESET_SPEEDS = {0.5f, 0.75f, 1.0f, 1.5f, 2.0f};
    private static final String[] PRESET_LABELS = {"0.5x", "0.75x", "1.0x", "1.5x", "2.0x"};

    /**
     * ARGB colors; the background is used for both system bars.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;
    private static final int COLOR_CHIP_TEXT_SELECTED = 0xFF14A3FF;
    private static final int COLOR_CHIP_TEXT_NORMAL = 0xFF999999;

    /**
     * Used as the fallback name whenever a file name is sanitized for export.
     */
    private static final int MODULE_NAME_RES = R.string.module_change_speed;

    // ===== 成员变量 =====
    private ActivityChangeSpeedBinding binding;
    /**
     * Worker and engine callbacks post their UI work here; onDestroy clears its queue.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only by processSelectedAudio, so two picks in a row are processed one after the other
     * in order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // 音频信息
    private String audioFilePath;          // 复制到应用目录后的音频路径
    /**
     * Stays 0 until a file loads, which makes the duration views show the zero text.
     */
    private long audioDurationMs;
    private String displayName;            // 显示名
    private String exportName;             // 保存对话框中选定的文件名

    // 播放相关
    private MediaPlayer mediaPlayer;
    private boolean isPlaying = false;
    /**
     * Unlike isPlaying, this stays true while a render is still running, so the finished render
     * knows to start playback.
     */
    private boolean playIntent = false;

    // 缓存
    private String cachedPcmWavPath;      // 完整时长 PCM WAV 缓存

    /**
     * Incremented by each render and by each cancellation; a callback whose captured token no
     * longer matches is stale.
     */
    private int renderToken = 0;
    /**
     * A cached preview is reused only while this is true and previewSpeed matches the current
     * speed.
     */
    private boolean previewValid = false;
    /**
     * NaN compares unequal to every speed, so no preview is reused before the first render
     * succeeds.
     */
    private float previewSpeed = Float.NaN;
    private File previewFile;
    private String previewPath;

    // 变速状态
    private float speedValue = DEFAULT_SPEED;

    // UI 引用
    private TextView[] presetChips;

    // ===== 文件 =====
    private final ActivityResultLauncher<String[]> audioPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(),
                    uri -> {
                        // A cancelled picker with no audio loaded yet leaves the page with nothing
                        // to show, so it closes; with audio loaded it keeps the current file.
                        if (uri != null) {
                            processSelectedAudio(uri);
                        } else {
                            if (audioFilePath == null) finish();
                        }
                    });


    // ===== 生命周期 =====

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityChangeSpeedBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupSpeedControls();
        setupPresetChips();
        // Play and export stay disabled until a file has loaded.
        setControlsEnabled(false);
        // An optional "audio_uri" extra starts loading at once; without it the page waits for the
        // change-audio button.
        String uriStr = getIntent().getStringExtra("audio_uri");
        if (uriStr != null) {
            processSelectedAudio(Uri.parse(uriStr));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the intent means a render that finishes while the page is paused will not start
        // audio.
        playIntent = false;
        if (isPlaying) {
            pausePlayback();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityResultHelper decides from the result whether the page should close.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued posts are dropped first, then the token is bumped so in-flight renders delete
        // their output, and nulling binding makes isUiAlive false for any later callback.
        mainHandler.removeCallbacksAndMessages(null);
        cancelPendingRender();
        stopMediaPlayerOnly();
        cleanupPreview();
        cleanupCachedPcmWav();
        cleanupSourceCopy();
        executor.shutdown();
        binding = null;
    }

    // ===== 系统 UI =====

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat wic = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        wic.setAppearanceLightStatusBars(false);
        wic.setAppearanceLightNavigationBars(false);
    }

    // ===== 工具栏 =====

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            finish();
        });

        binding.btnExport.setOnClickListener(v -> {
            // Re-checks the enabled flag because the listener still fires on the dimmed button.
            if (!binding.btnExport.isEnabled()) return;
            if (!PermissionHelper.checkStoragePermission(this)) return;
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            // The suggested name is the loaded file's base name, sanitized with the module name as
            // fallback.
            String defaultName = MediaUtils.sanitizeFileName(
                    MediaUtils.getBaseName(displayName),
                    getString(MODULE_NAME_RES));
            ActivityResultHelper.showSaveDialog(this, defaultName, name -> {
                // The name the user typed is sanitized again before exportAsMp3 uses it.
                exportName = MediaUtils.sanitizeFileName(name, getString(MODULE_NAME_RES));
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

    // ===== 播放按钮 =====

    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) return;
            togglePlayback();
        });
    }

    // ===== 变速控件 =====

    private void setupSpeedControls() {
        binding.seekSpeed.setVolumeRange(MIN_SPEED, MAX_SPEED);
        binding.seekSpeed.setStep(SPEED_STEP);
        binding.seekSpeed.setVolume(speedValue);

        // While dragging, only the display updates and the preview is invalidated; rendering waits
        // for the slide to end.
        binding.seekSpeed.setOnVolumeChangeListener(value -> {
            float snapped = snapSpeed(value);
            if (Math.abs(snapped - speedValue) < SPEED_EPSILON) return;
            speedValue = snapped;
            updateSpeedDisplay();
            markPreviewStaleNoRender();
        });

        // On release the final value is applied, and a render starts whenever playback is wanted,
        // even if the value did not change during the drag.
        binding.seekSpeed.setOnSlideFinishedListener(value -> {
            float snapped = snapSpeed(value);
            if (Math.abs(snapped - speedValue) >= SPEED_EPSILON) {
                speedValue = snapped;
                updateSpeedDisplay();
            }
            if (playIntent && audioFilePath != null) {
                startRender();
            }
        });

        binding.btnSpeedMinus.setOnClickListener(v -> {
            // At 0.25, 0.25 − 0.05 = 0.20 is clamped back to 0.25, equals the current speed within
            // tolerance, and the tap is ignored.
            float newSpeed = Math.max(MIN_SPEED, snapSpeed(speedValue - SPEED_STEP));
            if (Math.abs(newSpeed - speedValue) < SPEED_EPSILON) return;
            speedValue = newSpeed;
            binding.seekSpeed.setVolume(speedValue);
            updateSpeedDisplay();
            markPreviewStaleAndMaybeRender();
        });

        binding.btnSpeedPlus.setOnClickListener(v -> {
            // At 3.0, 3.0 + 0.05 = 3.05 is clamped to 3.0, so the tap does nothing.
            float newSpeed = Math.min(MAX_SPEED, snapSpeed(speedValue + SPEED_STEP));
            if (Math.abs(newSpeed - speedValue) < SPEED_EPSILON) return;
            speedValue = newSpeed;
            binding.seekSpeed.setVolume(speedValue);
            updateSpeedDisplay();
            markPreviewStaleAndMaybeRender();
        });

        updateSpeedDisplay();
    }

    // ===== 预设速度 chips =====

    private void setupPresetChips() {
        FlowLayout flow = binding.flowSpeedPresets;

        flow.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted: at density 2.0 this gives 64 px height, 28 px side
        // padding and 20 px gaps.
        int chipHeightPx = (int) (32 * density);
        int paddingHPx = (int) (14 * density);
        int gapPx = (int) (10 * density);

        // chip 之间的横向与纵向间距
        flow.setHorizontalSpacing(gapPx);
        flow.setVerticalSpacing(gapPx);

        // 每行水平居中
        flow.setRowGravity(android.view.Gravity.CENTER_HORIZONTAL);

        presetChips = new TextView[PRESET_LABELS.length];
        for (int i = 0; i < PRESET_LABELS.length; i++) {
            TextView chip = new TextView(this);
            chip.setLayoutParams(new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, chipHeightPx));
            chip.setGravity(android.view.Gravity.CENTER);
            chip.setPadding(paddingHPx, 0, paddingHPx, 0);
            chip.setText(PRESET_LABELS[i]);
            chip.setTextColor(COLOR_CHIP_TEXT_NORMAL);
            chip.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 12);
            chip.setBackgroundResource(R.drawable.bg_chip);
            chip.setClickable(true);
            chip.setFocusable(true);
            // Copied to a final local so each click lambda keeps its own index.
            final int idx = i;
            chip.setOnClickListener(v -> onPresetClicked(idx));
            flow.addView(chip);
            presetChips[i] = chip;
        }

        // Highlights the chip matching the starting speed, which is the 1.0x chip at the default.
        updatePresetSelection();
    }

    // ===== 速度方法 =====

    private void onPresetClicked(int index) {
        float preset = PRESET_SPEEDS[index];
        // Tapping the chip that is already selected does nothing.
        if (Math.abs(preset - speedValue) < SPEED_EPSILON) return;
        speedValue = preset;
        binding.seekSpeed.setVolume(preset);
        updateSpeedDisplay();
        markPreviewStaleAndMaybeRender();
    }

    private float snapSpeed(float raw) {
        float clamped = Math.max(MIN_SPEED, Math.min(MAX_SPEED, raw));
        // Example: raw 1.23 gives 1.23 / 0.05 = 24.6, rounded to 25, times 0.05 is 1.25; the
        // product is a float and may carry tiny error, hence the epsilon checks elsewhere.
        return Math.round(clamped / SPEED_STEP) * SPEED_STEP;
    }

    private void updateSpeedDisplay() {
        // Locale.US keeps a dot as the decimal mark, e.g. "1.25x".
        binding.tvSpeedBubble.setText(String.format(Locale.US, "%.2fx", speedValue));
        updatePresetSelection();
        updateDurationDisplay();
    }

    private void updatePresetSelection() {
        if (presetChips == null) return;
        // Stays −1 when no preset matches, e.g. at 1.25x, so no chip is highlighted.
        int matchIdx = -1;
        for (int i = 0; i < PRESET_SPEEDS.length; i++) {
            if (Math.abs(PRESET_SPEEDS[i] - speedValue) < SPEED_EPSILON) {
                matchIdx = i;
                break;
            }
        }
        for (int i = 0; i < presetChips.length; i++) {
            boolean selected = (i == matchIdx);
            presetChips[i].setBackgroundResource(
                    selected ? R.drawable.bg_chip_selected : R.drawable.bg_chip);
            presetChips[i].setTextColor(
                    selected ? COLOR_CHIP_TEXT_SELECTED : COLOR_CHIP_TEXT_NORMAL);
        }
    }

    private void updateDurationDisplay() {
        if (audioDurationMs > 0) {
            binding.tvOriginalDuration.setText(DurationFormatter.format(audioDurationMs));
            // Example: 90,000 ms at 1.5x becomes 60,000 ms, and at 0.5x becomes 180,000 ms.
            long newDuration = Math.round(audioDurationMs / speedValue);
            binding.tvNewDuration.setText(DurationFormatter.format(newDuration));
        } else {
            binding.tvOriginalDuration.setText(R.string.seek_time_zero);
            binding.tvNewDuration.setText(R.string.seek_time_zero);
        }
    }

    // ===== 控件状态管理 =====

    private void setControlsEnabled(boolean enabled) {
        // Returns early once the page is finishing or destroyed, when binding may be null.
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        binding.btnPlayPause.setAlpha(enabled ? 1.0f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1.0f : 0.3f);
    }

    // ===== 文件选择 =====

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * 后台复制并解析选中的音频，完成后在主线程更新界面。
     */
    private void processSelectedAudio(Uri uri) {
        // The overlay shows 0% until conversion reports progress.
        showLoading(getString(R.string.cs_loading_processing) + " 0%");

        executor.execute(() -> {
            File copy = null;
            try {
                // 1. 复制选中文件到应用目录
                File finalDir = MediaUtils.getAppAudioDir(this);
                String rawName = getDisplayName(uri);
                // getName strips any path parts from the reported display name.
                String baseName = (rawName != null) ? new File(rawName).getName() : null;
                String srcName = (baseName != null && !baseName.isEmpty())
                        ? baseName : "audio_" + System.currentTimeMillis();
                // The timestamp prefix keeps the new copy from overwriting the file currently
                // loaded.
                copy = new File(finalDir, "cs_src_" + System.currentTimeMillis() + "_" + srcName);
                if (!MediaUtils.copyUriToFile(this, uri, copy)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                    });
                    return;
                }
                String actualPath = copy.getAbsolutePath();

                // 2. 时长探测，失败时回退到引擎探测
                long probedDuration = MediaUtils.getDuration(this, Uri.fromFile(copy));
                // A duration of 0 or less from MediaUtils falls back to AudioEngine's probe.
                final long duration = probedDuration <= 0
                        ? AudioEngine.getDurationMs(actualPath) : probedDuration;
                if (duration <= 0) {
                    // A file with no readable duration is deleted so it does not stay in the app
                    // directory.
                    copy.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                    });
                    return;
                }

                // 3. 音频信息
                String audioInfo = AudioEngine.probeAudioInfo(actualPath).describe();

                // 4. 封面
                Bitmap cover = loadAudioCover(actualPath);

                // 5. 转换为 PCM WAV 缓存，并同步等待完成
                File pcmWav = new File(finalDir, "cs_pcm_" + System.currentTimeMillis() + ".wav");
                // One-element arrays are mutable holders the anonymous callback can write; lock
                // guards them for wait and notify.
                final boolean[] convOk = {false};
                final boolean[] done = {false};
                final Object lock = new Object();
                SoundTouchProcessor.convertToPcmWav(actualPath, pcmWav.getAbsolutePath(),
                        new AudioEngine.ProcessCallback() {
                            @Override public void onProgress(int pct) {
                                updateLoadingText(getString(R.string.cs_loading_processing) + " " + pct + "%");
                            }
                            @Override public void onSuccess(String out) {
                                synchronized (lock) { convOk[0] = true; done[0] = true; lock.notify(); }
                            }
                            @Override public void onError(String msg) {
                                synchronized (lock) { done[0] = true; lock.notify(); }
                            }
                        }, duration);
                // Blocks this worker until conversion reports success or error; each wait lasts at
                // most 60 s and the loop re-checks done, while an interrupt breaks out with convOk
                // possibly still false.
                synchronized (lock) {
                    while (!done[0]) {
                        try { lock.wait(60_000); } catch (InterruptedException ignored) { break; }
                    }
                }

                // A null cache path makes later renders and exports read the source copy instead.
                final String finalPcmPath = (convOk[0] && pcmWav.exists()) ? pcmWav.getAbsolutePath() : null;

                mainHandler.post(() -> {
                    // If the page is gone, the new source copy is deleted and nothing is
                    // installed.
                    if (!isUiAlive()) {
                        new File(actualPath).delete();
                        return;
                    }

                    hideLoading();
                    // Old playback, render and files are cleared before the new fields are set;
                    // cleanupSourceCopy reads audioFilePath, so it has to run before that field is
                    // replaced.
                    playIntent = false;
                    cancelPendingRender();
                    stopPlayback();
                    cleanupPreview();
                    cleanupCachedPcmWav();
                    cleanupSourceCopy();

                    audioFilePath = actualPath;
                    audioDurationMs = duration;
                    displayName = srcName;
                    cachedPcmWavPath = finalPcmPath;

                    binding.tvFileName.setText(srcName);
                    binding.tvAudioInfo.setText(audioInfo);

                    if (cover != null) {
                        Glide.with(this)
                                .load(cover)
                                .placeholder(R.drawable.bg_music_cover_default)
                                .error(R.drawable.bg_music_cover_default)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.bg_music_cover_default);
                    }

                    binding.btnPlayPause.setImageResource(R.drawable.ic_play_bright);
                    updateDurationDisplay();
                    // Enabling the controls marks the page as ready for play and export.
                    setControlsEnabled(true);
                });
            } catch (Exception e) {
                // Any failure in the steps above removes the partial copy and reports the error.
                if (copy != null) copy.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    failAndMaybeFinish();
                });
            }
        });
    }

    private void failAndMaybeFinish() {
        hideLoading();
        Toast.makeText(this, R.string.cs_error_processing, Toast.LENGTH_SHORT).show();
        // A failed load only closes the page when no earlier file is loaded; otherwise the
        // previous file stays usable.
        if (audioFilePath == null) {
            finish();
        }
    }

    // ===== 播放 =====

    private void togglePlayback() {
        if (audioFilePath == null) return;

        if (isPlaying) {
            playIntent = false;
            pausePlayback();
            return;
        }

        playIntent = true;
        // At 1.0x the source copy plays directly with no render.
        if (Math.abs(speedValue - DEFAULT_SPEED) < SPEED_EPSILON) {
            startPlaying(audioFilePath);
            return;
        }

        // A finished preview is reused only while it is still valid and was rendered at the
        // current speed.
        boolean canUseCached = previewValid
                && previewPath != null
                && Math.abs(previewSpeed - speedValue) < SPEED_EPSILON;
        if (canUseCached) {
            startPlaying(previewPath);
        } else {
            startRender();
        }
    }

    private void startPlaying(String filePath) {
        // Releases any previous player so only one plays at a time.
        stopMediaPlayerOnly();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            // prepare runs synchronously on the main thread before start.
            mediaPlayer.prepare();
            // Natural completion resets both flags, so the next tap starts playback again from the
            // beginning.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                playIntent = false;
                if (!isUiAlive()) return;
                binding.btnPlayPause.setImageResource(R.drawable.ic_play_bright);
            });
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause_bright);
        } catch (Exception e) {
            // Hides any render overlay left showing and reports the error.
            hideLoading();
            Toast.makeText(this, R.string.cs_error_processing, Toast.LENGTH_SHORT).show();
        }
    }

    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            // Pausing stops and releases the player, so the next play builds a new one and starts
            // from the beginning.
            stopMediaPlayerOnly();
            isPlaying = false;
            binding.btnPlayPause.setImageResource(R.drawable.ic_play_bright);
        }
    }

    private void stopPlayback() {
        stopMediaPlayerOnly();
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.ic_play_bright);
        }
    }

    /**
     * Stops only a playing player but always releases it, swallows errors from either call, and
     * clears isPlaying even when there was no player.
     */
    private void stopMediaPlayerOnly() {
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
        isPlaying = false;
    }

    // ===== 渲染 =====

    private void startRender() {
        if (audioFilePath == null) return;

        // 1.0x needs no render, so the source plays at once.
        if (Math.abs(speedValue - DEFAULT_SPEED) < SPEED_EPSILON) {
            startPlaying(audioFilePath);
            return;
        }

        // Example: render 4 is running, a plus tap cancels (token 5) and starts render 6; render
        // 4's callback then sees 4 ≠ 6 and deletes its file.
        final int token = ++renderToken;
        // The speed is captured so a later change cannot mislabel this render's output.
        final float requestSpeed = speedValue;
        showLoading(getString(R.string.cs_progress_render) + " 0%");

        File previewDir = MediaUtils.getAppAudioDir(this);
        final File out = new File(previewDir, "cs_preview_" + System.currentTimeMillis() + ".wav");

        AudioEngine.ProcessCallback renderCallback = new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int pct) {
                // Progress from a stale render must not overwrite the newer render's text.
                if (token != renderToken) return;
                updateLoadingText(getString(R.string.cs_progress_render) + " " + pct + "%");
            }

            @Override
            public void onSuccess(String outputPath) {
                mainHandler.post(() -> {
                    // This render was superseded or cancelled, or the page is gone, so its output
                    // file is deleted rather than kept as the preview.
                    if (token != renderToken || !isUiAlive()) {
                        new File(outputPath).delete();
                        return;
                    }
                    updateLoadingText(getString(R.string.cs_progress_render) + " 100%");

                    hideLoading();
                    // The previous preview file is deleted before the new one replaces it.
                    cleanupPreview();

                    previewFile = out;
                    previewPath = outputPath;
                    previewValid = true;
                    previewSpeed = requestSpeed;

                    // Plays only if the user still wants audio; otherwise the preview waits for
                    // the next play tap.
                    if (playIntent) {
                        startPlaying(previewPath);
                    }
                });
            }

            @Override
            public void onError(String message) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    // A failed stale render only removes its partial file and shows no error.
                    if (token != renderToken) {
                        if (out.exists()) out.delete();
                        return;
                    }
                    hideLoading();
                    if (out.exists()) out.delete();
                    Toast.makeText(ChangeSpeedActivity.this,
                            message != null ? message : getString(R.string.cs_error_processing),
                            Toast.LENGTH_LONG).show();
                });
            }
        };

        // 倍速渲染：优先使用缓存的 PCM WAV
        if (cachedPcmWavPath != null && new File(cachedPcmWavPath).exists()) {
            // Without the PCM cache the source copy is processed instead, with otherwise the same
            // arguments.
            SoundTouchProcessor.processFromPcmWav(
                    cachedPcmWavPath, out.getAbsolutePath(),
                    0f, requestSpeed, 1f, false,
                    null, null, renderCallback, audioDurationMs);
        } else {
            SoundTouchProcessor.processWithEffects(
                    audioFilePath, out.getAbsolutePath(),
                    0f, requestSpeed, 1f, false,
                    null, null, renderCallback, audioDurationMs);
        }
    }

    /**
     * Used for discrete changes from buttons and chips, which render right away when playback is
     * wanted; the slider uses markPreviewStaleNoRender and renders on release.
     */
    private void markPreviewStaleAndMaybeRender() {
        cancelPendingRender();
        previewValid = false;
        stopMediaPlayerOnly();
        binding.btnPlayPause.setImageResource(R.drawable.ic_play_bright);
        if (playIntent && audioFilePath != null) {
            startRender();
        }
    }

    private void markPreviewStaleNoRender() {
        cancelPendingRender();
        previewValid = false;
        stopMediaPlayerOnly();
        binding.btnPlayPause.setImageResource(R.drawable.ic_play_bright);
    }

    /**
     * Only increments the counter; outstanding engine work is not stopped here, and its result is
     * discarded by the token checks.
     */
    private void cancelPendingRender() {
        renderToken++;
    }

    // ===== 导出 MP3 =====

    private void onExportClicked() {
        // Shows a hint instead of exporting when no file is loaded.
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.cs_hint_no_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        playIntent = false;
        cancelPendingRender();
        stopPlayback();

        exportAsMp3();
    }

    private void exportAsMp3() {
        if (audioFilePath == null) return;
        // Captured so a speed change during export does not alter the duration saved for this
        // file.
        final float speedAtStart = speedValue;
        showLoading(getString(R.string.cs_loading_exporting) + " 0%");

        File exportDir = MediaUtils.getAppAudioDir(this);
        String base = (displayName != null) ? displayName : "speed_audio";
        // "song.mp3" becomes "song"; a name whose only dot is at index 0 is kept whole.
        String nameOnly = (base.lastIndexOf('.') > 0) ? base.substring(0, base.lastIndexOf('.')) : base;
        // The saved name, or else the display name without extension, gets "_speed" appended
        // before buildFileName adds the mp3 extension.
        final File out = new File(exportDir,
                MediaUtils.buildFileName((exportName != null ? exportName : nameOnly) + "_speed", "mp3"));

        AudioEngine.ProcessCallback exportCallback = new AudioEngine.ProcessCallback() {
            @Override public void onProgress(int pct) {
                updateLoadingText(getString(R.string.cs_loading_exporting) + " " + pct + "%");
            }
            @Override public void onSuccess(String outputPath) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    updateLoadingText(getString(R.string.cs_loading_exporting) + " 100%");
                    hideLoading();
                    // Example: 120,000 ms exported at 2.0x is recorded as 60,000 ms.
                    long actualDuration = Math.round(audioDurationMs / speedAtStart);
                    saveProject(outputPath, actualDuration);
                    Toast.makeText(ChangeSpeedActivity.this, R.string.toast_export_success, Toast.LENGTH_SHORT).show();
                    // The result is set before the output is opened, so the calling page sees
                    // RESULT_OK.
                    setResult(RESULT_OK);
                    ActivityResultHelper.openResult(ChangeSpeedActivity.this, outputPath);
                });
            }
            @Override public void onError(String message) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(ChangeSpeedActivity.this,
                            message != null ? message : getString(R.string.cs_error_processing),
                            Toast.LENGTH_LONG).show();
                });
            }
        };

        // 导出 MP3：原速直接转码，否则经 SoundTouch 变速
        if (Math.abs(speedAtStart - DEFAULT_SPEED) < SPEED_EPSILON) {
            // At 1.0x the source is only transcoded: -y overwrites the output, -vn drops any video
            // or cover stream, and libmp3lame encodes at 192 kbps.
            AudioEngine.runFFmpegWithDuration(new String[]{
                    "-y", "-i", audioFilePath,
                    "-vn", "-acodec", "libmp3lame", "-b:a", "192k",
                    out.getAbsolutePath()
            }, exportCallback, out.getAbsolutePath(), audioDurationMs);
        } else if (cachedPcmWavPath != null && new File(cachedPcmWavPath).exists()) {
            // Unlike preview renders, "mp3" is passed here for the output.
            SoundTouchProcessor.processFromPcmWav(
                    cachedPcmWavPath, out.getAbsolutePath(),
                    0f, speedAtStart, 1f, false,
                    null, "mp3", exportCallback, audioDurationMs);
        } else {
            SoundTouchProcessor.processWithEffects(
                    audioFilePath, out.getAbsolutePath(),
                    0f, speedAtStart, 1f, false,
                    null, "mp3", exportCallback, audioDurationMs);
        }
    }

    // ===== 保存项目 =====

    private void saveProject(String outputPath, long durationMs) {
        // The stored path and size come from the resolved path, not the raw callback path.
        String resolved = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            long fileSize = new File(resolved).length();
            String ext = MediaUtils.getExtension(resolved);
            // A missing extension is recorded as mp3, stored upper-case as "MP3".
            if (ext.isEmpty()) ext = "mp3";
            String format = ext.toUpperCase(Locale.US);

            AudioProject project = new AudioProject(
                    new File(resolved).getName(),
                    resolved,
                    durationMs,
                    format,
                    fileSize
            );
            // Runs inside the main-thread success post; any failure is ignored so the success
            // toast and result still follow.
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {}
    }

    // ===== 实用方法 =====

    /**
     * 通过 ContentResolver 查询 URI 对应的原始文件名。
     */
    private String getDisplayName(Uri uri) {
        // try-with-resources closes the cursor; any failure returns null, and the caller then uses
        // its timestamped fallback name.
        try (Cursor cursor = getContentResolver().query(
                uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) return cursor.getString(idx);
            }
        } catch (Exception ignored) {}
        return null;
    }

    private Bitmap loadAudioCover(String filePath) {
        // Returns the decoded embedded artwork, or null when there is none or reading fails; the
        // retriever is released either way.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            byte[] embeddedPicture = retriever.getEmbeddedPicture();
            if (embeddedPicture != null && embeddedPicture.length > 0) {
                return BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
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

    private void cleanupPreview() {
        // Resets every preview field, so togglePlayback cannot reuse a deleted file.
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
            previewFile = null;
        }
        previewPath = null;
        previewValid = false;
        previewSpeed = Float.NaN;
    }

    private void cleanupCachedPcmWav() {
        // Deleting the cache makes later renders read the source copy again.
        if (cachedPcmWavPath != null) {
            new File(cachedPcmWavPath).delete();
            cachedPcmWavPath = null;
        }
    }

    private void cleanupSourceCopy() {
        // Clearing the path disables togglePlayback and export until another file loads.
        if (audioFilePath != null) {
            new File(audioFilePath).delete();
            audioFilePath = null;
        }
    }

    private boolean isUiAlive() {
        // binding is nulled in onDestroy, so this also catches callbacks that arrive after
        // destruction.
        return binding != null && !isFinishing() && !isDestroyed();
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
        // Callable from any thread: on the main thread the text is set at once, otherwise it is
        // posted to mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!isUiAlive()) return;
            binding.tvLoadingText.setText(text);
            return;
        }
        mainHandler.post(() -> {
            if (!isUiAlive()) return;
            binding.tvLoadingText.setText(text);
        });
    }
}
