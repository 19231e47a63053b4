/*
 * Hosts a five-band equalizer screen with bass-boost and virtualizer gauges that previews a chosen
 * audio file live and exports it as an MP3. A picked or passed-in audio Uri is copied on a single
 * background thread into a private working file, probed for duration, info and cover, then handed
 * to the main thread, which swaps it in and builds a MediaPlayer. Equalizer, BassBoost and
 * Virtualizer effects are attached to that player's session. Any change to a preset, slider or
 * gauge is written to those effects and, while playing, restarts playback from the start. Export
 * passes the current slider and gauge values to AudioEngine and records the result as a project.
 */
package com.welteno.audio.editor.ui.equalizer;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityEqualizerBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.view.VerticalSeekBar;

import app.files.MediaUtils;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.PermissionHelper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 均衡器页：5 段频段 EQ + 低音增强 + 环绕。
 * 如果当前设备的 Android Equalizer 少于 5 段，则把 UI 频段按比例映射到系统实际可用的频段。
 */
public class EqualizerActivity extends AdAwareActivity {

    private static final int COLOR_BACKGROUND = 0xFF121218;
    private static final int COLOR_CHIP_TEXT_NORMAL = 0xFF999999;
    private static final int COLOR_CHIP_TEXT_SELECTED = 0xFF14A3FF;

    private static final int NUM_BANDS = 5; //  5 段 EQ
    /**
     * Sliders run from 0 to 2 * BAND_CENTER, so progress p means p - 12 dB: progress 0 is -12 dB,
     * 12 is 0 dB and 24 is +12 dB.
     */
    private static final int BAND_CENTER = 12; 
    private static final int DB_TO_MB = 100; 

    /**
     * Chip index that marks hand-tuned gains; it lies past the last PRESETS row (rows 0 to 7), so
     * selecting it never overwrites the sliders. Row i of PRESETS is applied when chip i of
     * eq_preset_names is tapped.
     */
    private static final int CUSTOM_PRESET_INDEX = 8;

    /**
     * 预设定义：每行为 5 段频段的 dB 增益。
     */
    private static final int[][] PRESETS = {
            {0, 0, 0, 0, 0}, 
            {-1, 2, 5, 2, -1}, 
            {5, 3, -1, 3, 5},  
            {3, 1, -2, 1, 3}, 
            {0, 0, 0, -2, -4}, 
            {8, 5, 0, -1, -2}, 
            {-2, -1, 0, 4, 7}, 
            {-3, 0, 5, 3, 0}, 
    };

    private ActivityEqualizerBinding binding;

    /**
     * Rebuilt on each play or restart by prepareMediaPlayerWithEq; null when nothing is prepared.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The three effects below are bound to the current player's audio session and are released and
     * nulled with it, so every user of them checks for null first.
     */
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;

    /**
     * Private working copy of the selected audio; replaced and deleted when another file is
     * loaded, and deleted in onDestroy.
     */
    private String audioFilePath;
    private String displayName;
    private long audioDurationMs;

    private VerticalSeekBar[] bandSeekBars;
    private TextView[] bandValueLabels;

    /**
     * Index of the highlighted chip; CUSTOM_PRESET_INDEX once the user drags a slider.
     */
    private int presetIndex = 0;
    private boolean isPlaying = false;

    /**
     * Equalizer band-level limits in millibels; these ±1200 defaults apply until initAudioEffects
     * reads the real range from the device.
     */
    private short eqMinLevel = -1200;
    private short eqMaxLevel = 1200;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread runs both audio import work and database inserts, so those jobs run in the order
     * they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Rechecks the state when it runs, because playback may have stopped or the file may have gone
     * during the debounce delay.
     */
    private final Runnable restartPlaybackRunnable = () -> {
        if (!isPlaying || audioFilePath == null) return;
        restartPlaybackFromBeginning();
    };

    private TextView[] presetChips;
    /**
     * Set while applyPreset moves the sliders, so those programmatic moves do not flip the
     * selection to the custom chip.
     */
    private boolean suppressPresetSwitch = false;
    /**
     * Name chosen in the save dialog; stays set for later exports until the dialog sets it again.
     */
    private String exportFileName;
    /**
     * Cancelling the picker with no audio loaded yet closes the screen, as it would otherwise stay
     * empty; cancelling a change of audio keeps the current file.
     */
    private final ActivityResultLauncher<String[]> audioPickerLauncher =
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
        binding = ActivityEqualizerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupPresetChips();
        setupBandSliders();
        setupGauges();
        setupPlaybackButton();
        // Play and export stay disabled until an audio file has been copied and prepared in
        // processSelectedAudio.
        setControlsEnabled(false);
        updatePresetSelection();

        // 处理从前一个页面传来的音频数据
        String audioUriStr = getIntent().getStringExtra("audio_uri");
        // Without this extra, audio can only be loaded through the change-audio button.
        if (audioUriStr != null) {
            Uri uri = Uri.parse(audioUriStr);
            processSelectedAudio(uri);
        }
    }

    // ─── System bars ─────────────────────────────────────────────────────────
    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat c =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        c.setAppearanceLightStatusBars(false);
        c.setAppearanceLightNavigationBars(false);
    }

    // ─── Toolbar ────────────────────────────────────────────────────────────
    private void setupToolbar() {
        // Playback is stopped before finishing so the player and effects are released at once.
        binding.btnBack.setOnClickListener(v -> {
            pausePlayback();
            finish();
        });
        binding.btnExport.setOnClickListener(v -> {
            // Guard kept alongside setControlsEnabled, since that method only dims the button.
            if (!binding.btnExport.isEnabled()) return;
            // Export stops here when the storage permission check returns false.
            if (!PermissionHelper.checkStoragePermission(this)) return;
            pausePlayback();
            // The suggested name is built from the loaded file's name, with the equalizer module
            // label also passed to the sanitizer.
            String defaultName = MediaUtils.sanitizeFileName(MediaUtils.getBaseName(displayName), getString(R.string.module_equalizer));
            // The name typed by the user is stored first, because onExportClicked reads
            // exportFileName when building the output name.
            ActivityResultHelper.showSaveDialog(this, defaultName, customName -> {
                exportFileName = customName;
                onExportClicked();
            });
        });
        binding.btnChangeAudio.setOnClickListener(v -> {
            pausePlayback();
            launchFilePicker();
        });
    }

    // ─── Preset chips ───────────────────────────────────────────────────────
    private void setupPresetChips() {
        // Clears any earlier chips so calling this again does not add duplicates.
        binding.presetChipContainer.removeAllViews();
        String[] names = getResources().getStringArray(R.array.eq_preset_names);
        float dp = getResources().getDisplayMetrics().density;
        // Chip height and spacing are given in dp and converted to pixels; at density 2.0, 32 dp
        // becomes 64 px.
        int h = (int) (32 * dp);
        int hPad = (int) (14 * dp);
        int marginStart = (int) (10 * dp);

        presetChips = new TextView[names.length];
        for (int i = 0; i < names.length; i++) {
            TextView chip = new TextView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, h);
            // Only chips after the first get a start margin, so the row starts flush.
            if (i > 0) lp.setMarginStart(marginStart);
            chip.setLayoutParams(lp);
            chip.setGravity(android.view.Gravity.CENTER);
            chip.setPadding(hPad, 0, hPad, 0);
            chip.setText(names[i]);
            chip.setTextColor(COLOR_CHIP_TEXT_NORMAL);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            chip.setBackgroundResource(R.drawable.bg_eq_preset_chip);
            chip.setClickable(true);
            chip.setFocusable(true);
            final int idx = i;
            chip.setOnClickListener(v -> selectPreset(idx, true));
            binding.presetChipContainer.addView(chip);
            presetChips[i] = chip;
        }
    }

    /**
     * With applyGains false only the highlight changes. With true, the gains are applied and a
     * running preview restarts at once (delay 0).
     */
    private void selectPreset(int index, boolean applyGains) {
        presetIndex = index;
        updatePresetSelection();
        // The bounds check makes the custom chip, or any chip index without a PRESETS row, a
        // highlight-only change.
        if (applyGains && index >= 0 && index < PRESETS.length) {
            applyPreset(PRESETS[index]);
            restartPlaybackAfterParameterChange(0L);
        }
    }

    /**
     * Repaints every chip from presetIndex, so exactly one chip looks selected, or none if the
     * index has no chip.
     */
    private void updatePresetSelection() {
        if (presetChips == null) return;
        for (int i = 0; i < presetChips.length; i++) {
            TextView chip = presetChips[i];
            if (chip == null) continue;
            boolean selected = (i == presetIndex);
            chip.setBackgroundResource(selected
                    ? R.drawable.bg_eq_preset_chip_selected
                    : R.drawable.bg_eq_preset_chip);
            chip.setTextColor(selected ? COLOR_CHIP_TEXT_SELECTED : COLOR_CHIP_TEXT_NORMAL);
        }
    }

    /**
     * 将预设增益应用到 5 段频段滑块、数值标签和 Equalizer。
     */
    private void applyPreset(int[] gains) {
        // Raised for the whole loop and lowered afterwards, so slider listeners fired by
        // setProgress see it.
        suppressPresetSwitch = true;
        for (int i = 0; i < NUM_BANDS && i < gains.length; i++) {
            // Turns dB into slider progress and clamps it to 0..24; a gain of -2 becomes progress
            // 10 and +15 would clamp to 24.
            int progress = Math.max(0, Math.min(BAND_CENTER * 2, gains[i] + BAND_CENTER));
            bandSeekBars[i].setProgress(progress);
            String label = (gains[i] > 0) ? "+" + gains[i] : String.valueOf(gains[i]);
            bandValueLabels[i].setText(label);
            // Pushed straight to the Equalizer as well, in case the listener does not fire because
            // the progress did not change.
            updateEqualizerBand(i, gains[i]);
        }
        suppressPresetSwitch = false;
    }

    // ─── 5-band vertical SeekBars ───────────────────────────────────────────
    private void setupBandSliders() {
        // Array order sets the band index: slot 0 is the lowest UI band, which also gets the
        // largest bass-boost offset in getPreviewBandGainDb.
        bandSeekBars = new VerticalSeekBar[]{
                binding.seekbarBand1, binding.seekbarBand2, binding.seekbarBand3,
                binding.seekbarBand4, binding.seekbarBand5
        };
        bandValueLabels = new TextView[]{
                binding.tvBand1Val, binding.tvBand2Val, binding.tvBand3Val,
                binding.tvBand4Val, binding.tvBand5Val
        };

        for (int i = 0; i < NUM_BANDS; i++) {
            // 25 steps of 1 dB each, from -12 to +12.
            bandSeekBars[i].setMax(BAND_CENTER * 2);
            bandSeekBars[i].setProgress(BAND_CENTER); // 0 dB
            bandValueLabels[i].setText("0");

            final int bandIndex = i;
            bandSeekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                    // Progress 17 gives +5 dB and is shown as "+5"; zero and negative values are
                    // shown without a plus sign.
                    int levelDb = progress - BAND_CENTER;
                    String label = levelDb > 0 ? "+" + levelDb : String.valueOf(levelDb);
                    bandValueLabels[bandIndex].setText(label);

                    // Only a real user drag outside a preset switch moves the selection to the
                    // custom chip; it is skipped if custom is already selected.
                    if (fromUser && !suppressPresetSwitch && presetIndex != CUSTOM_PRESET_INDEX) {
                        presetIndex = CUSTOM_PRESET_INDEX;
                        updatePresetSelection();
                    }
                    // The sound changes live during the drag; playback only restarts once the
                    // finger is lifted.
                    updateEqualizerBand(bandIndex, levelDb);
                }

                @Override
                public void onStartTrackingTouch(SeekBar sb) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar sb) {
                    // Restarts a running preview at once after the drag ends, so the new curve is
                    // heard from the start.
                    restartPlaybackAfterParameterChange(0L);
                }
            });
        }
    }

    // ─── Gauges ─────────────────────────────────────────────────────────────
    private void setupGauges() {
        binding.gaugeBassBoost.setOnProgressChangeListener((gauge, pct) -> {
            updateBassBoostStrength(pct);
            // The 250 ms delay debounces gauge drags: each change cancels the pending restart, so
            // only the last change inside the window restarts playback.
            restartPlaybackAfterParameterChange(250L);
        });
        binding.gaugeVirtualizer.setOnProgressChangeListener((gauge, pct) -> {
            updateVirtualizerStrength(pct);
            restartPlaybackAfterParameterChange(250L);
        });
    }

    // ─── Play/pause button ──────────────────────────────────────────────────
    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            // Stops taps while no audio is loaded, since the disabled button is only dimmed.
            if (!binding.btnPlayPause.isEnabled()) return;
            togglePlayback();
        });
    }

    /**
     * 设为可用/禁用主操作按钮，并调整透明度，让禁用状态有清晰视觉反馈。
     */
    private void setControlsEnabled(boolean enabled) {
        // May run after teardown; once binding is null or the activity is finishing, the buttons
        // are left alone.
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        binding.btnPlayPause.setAlpha(enabled ? 1f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1f : 0.3f);
    }

    /**
     * 启动系统音频文件选择器。
     */
    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * UI callbacks posted from the background thread and from AudioEngine check this before
     * touching views.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    // ─── Audio processing pipeline ──────────────────────────────────────────
    // ─── 音频处理流程 ──────────────────────────────────────────
    private void processSelectedAudio(Uri uri) {
        // Overlay shows 0% while the copy runs; the value is not updated during import.
        showLoading(getString(R.string.equalizer_importing_audio) + " 0%");
        executor.execute(() -> {
            try {
                File dir = MediaUtils.getAppAudioDir(this);

                String name = getDisplayName(uri);
                // Falls back to a timestamp name when the provider gives no display name.
                if (name == null || name.isEmpty()) name = "audio_" + System.currentTimeMillis();
                // Keeps only the last path segment, so a display name with slashes cannot point
                // outside the app audio folder.
                String fileName = new File(name).getName();
                if (fileName.isEmpty()) fileName = "audio_" + System.currentTimeMillis();
                // The timestamp prefix keeps a new copy from colliding with the working copy it
                // replaces, which is still in use until the main thread swaps it.
                File outFile = new File(dir, "eq_src_" + System.currentTimeMillis() + "_" + fileName);
                boolean ok = MediaUtils.copyUriToFile(this, uri, outFile);

                if (!ok) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                    });
                    return;
                }

                String srcPath = outFile.getAbsolutePath();

                long duration = MediaUtils.getDuration(this, Uri.fromFile(outFile));
                // A second probe through AudioEngine runs only when the first reports no positive
                // duration; if both fail, the copy is deleted and import fails.
                if (duration <= 0) {
                    duration = AudioEngine.getDurationMs(srcPath);
                }
                if (duration <= 0) {
                    outFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                    });
                    return;
                }

                // 底栏信息：音频编码信息
                String infoLabel = AudioEngine.probeAudioInfo(srcPath).describe();

                final String finalPath = srcPath;
                final String finalDisplay = name;
                final long finalDuration = duration;
                final String finalInfo = infoLabel;

                // 提取封面
                Bitmap cover = loadAudioCover(srcPath);

                // All field and view updates happen on the main thread, after the slow copy, probe
                // and cover decoding are done.
                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        // The screen closed during import, so the fresh copy is deleted instead of
                        // adopted.
                        new File(finalPath).delete();
                        return;
                    }
                    hideLoading();

                    // The old player must be released before its file is deleted on the next line.
                    stopMediaPlayer();
                    // Deletes the previous working copy; on a first load audioFilePath is null and
                    // nothing is deleted.
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = finalPath;
                    audioDurationMs = finalDuration;
                    displayName = finalDisplay;

                    binding.tvInputFile.setText(finalDisplay);
                    binding.tvInputInfo.setText(finalInfo);
                    if (cover != null) {
                        Glide.with(this)
                                .load(cover)
                                .placeholder(R.drawable.ic_music_cover)
                                .error(R.drawable.ic_music_cover)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.ic_music_cover);
                    }
                    binding.btnPlayPause.setImageResource(R.drawable.ic_media_play_arrow);
                    setControlsEnabled(true);
                    // Only prepares, it does not start: the button is reset to play, and isPlaying
                    // was cleared by stopMediaPlayer.
                    prepareMediaPlayerWithEq();
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    failAndMaybeFinish();
                });
            }
        });
    }

    /** 显示覆盖在页面上的加载层。 */
    private void showLoading(String text) {
        showOverlayLoading(text);
    }

    private void showOverlayLoading(String text) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(text);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    /**
     * 隐藏加载层。
     */
    private void hideLoading() {
        if (isUiAlive()) binding.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * 提示失败并按需关闭页面。
     * 如果还没有加载过音频则关闭，如果是更改音频则保持界面。
     */
    private void failAndMaybeFinish() {
        // Already-hidden overlays are unaffected, so callers that hid it first are fine.
        hideLoading();
        Toast.makeText(this, R.string.audio_engine_error, Toast.LENGTH_SHORT).show();
        // On a first load there is no audio to fall back on, so the screen closes; on a change of
        // audio the old file stays usable.
        if (audioFilePath == null) finish();
    }

    // ─── MediaPlayer & audio effects ────────────────────────────────────────
    // ─── MediaPlayer 与音效处理 ──────────────────────────────────────────
    private void prepareMediaPlayerWithEq() {
        // Each call builds a fresh player and fresh effects, so a paused preview always resumes
        // from the beginning.
        stopMediaPlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioFilePath);
            // Synchronous prepare on the main thread; a failure is reported by the catch block and
            // leaves mediaPlayer null.
            mediaPlayer.prepare();

            // Natural end of the track only resets the flag and icon; the player and its effects
            // stay allocated.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_media_play_arrow);
            });

            // Effects need the new player's session id, so they are created after prepare and
            // before any gains are written.
            initAudioEffects();
            applyAllBandsToEqualizer();
            // Also reapplies all bands, since the bass offset in getPreviewBandGainDb depends on
            // the gauge value.
            updateBassBoostStrength(binding.gaugeBassBoost.getProgress());
            updateVirtualizerStrength(binding.gaugeVirtualizer.getProgress());
        } catch (Exception e) {
            stopMediaPlayer();
            hideLoading();
            Toast.makeText(this, R.string.audio_engine_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 在 MediaPlayer 的音频会话中初始化 Android 系统音频效果。
     */
    private void initAudioEffects() {
        releaseAudioEffects();
        // Effects are tied to a player session; with no player they stay null.
        if (mediaPlayer == null) return;
        try {
            int sessionId = mediaPlayer.getAudioSessionId();
            equalizer = new Equalizer(0, sessionId);
            equalizer.setEnabled(true);
            // The device range replaces the ±1200 mB defaults used for clamping in
            // updateEqualizerBand.
            short[] levelRange = equalizer.getBandLevelRange();
            if (levelRange != null && levelRange.length >= 2) {
                eqMinLevel = levelRange[0];
                eqMaxLevel = levelRange[1];
            }

            bassBoost = new BassBoost(0, sessionId);
            bassBoost.setEnabled(true);

            virtualizer = new Virtualizer(0, sessionId);
            virtualizer.setEnabled(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Each effect is disabled, released and nulled on its own, so one failure does not leave the
     * others attached.
     */
    private void releaseAudioEffects() {
        if (equalizer != null) {
            try {
                equalizer.setEnabled(false);
                equalizer.release();
            } catch (Exception ignored) {
            }
            equalizer = null;
        }
        if (bassBoost != null) {
            try {
                bassBoost.setEnabled(false);
                bassBoost.release();
            } catch (Exception ignored) {
            }
            bassBoost = null;
        }
        if (virtualizer != null) {
            try {
                virtualizer.setEnabled(false);
                virtualizer.release();
            } catch (Exception ignored) {
            }
            virtualizer = null;
        }
    }
    /**
     * 参数变化后，在播放中时从头重新播放当前音频以应用新效果。
     * @param delayMillis 防抖动的延迟，小于等于 0 时立即执行。
     */
    private void restartPlaybackAfterParameterChange(long delayMillis) {
        // Does nothing when paused or with no file; a later play rebuilds the effects from the
        // current controls anyway.
        if (!isPlaying || audioFilePath == null) return;
        // Cancels any pending delayed restart, so several quick changes cause only one restart.
        mainHandler.removeCallbacks(restartPlaybackRunnable);
        if (delayMillis <= 0L) {
            // Runs on the calling (main) thread and does not go through the handler queue.
            restartPlaybackRunnable.run();
        } else {
            mainHandler.postDelayed(restartPlaybackRunnable, delayMillis);
        }
    }

    /**
     * 重新准备当前选择的音频并从头开始播放。
     */
    private void restartPlaybackFromBeginning() {
        // prepareMediaPlayerWithEq clears isPlaying through stopMediaPlayer, which is what lets
        // startPreparedPlayback start again.
        prepareMediaPlayerWithEq();
        startPreparedPlayback();
    }

    /**
     * 将一个 UI 频段的增益（叠加低音增强补偿后）写入系统 Equalizer；
     * 系统频段少于 5 个时按比例映射到可用频段。
     */
    private void updateEqualizerBand(int uiBand, int levelDb) {
        // Before any player exists, slider values are only kept in the UI;
        // prepareMediaPlayerWithEq writes them all later.
        if (equalizer == null) return;
        try {
            int systemBands = equalizer.getNumberOfBands();
            int effectiveLevelDb = getPreviewBandGainDb(uiBand, levelDb);
            // dB to millibels: +5 dB becomes 500 mB, then it is clamped to the device range.
            short mb = (short) (effectiveLevelDb * 100);
            mb = (short) Math.max(eqMinLevel, Math.min(eqMaxLevel, mb));
            // With five or more system bands, UI band i drives system band i directly, and any
            // extra system bands are left as they are.
            if (systemBands >= NUM_BANDS) {
                equalizer.setBandLevel((short) uiBand, mb);
            } else {
                // Spreads UI bands over the available range; with 3 system bands, UI bands 0..4
                // map to 0, 1, 1, 2, 2, so band 2 overwrites band 1 and band 4 overwrites band 3.
                int mapped = Math.round(uiBand / (float) (NUM_BANDS - 1) * (systemBands - 1));
                mapped = Math.max(0, Math.min(systemBands - 1, mapped));
                equalizer.setBandLevel((short) mapped, mb);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 将全部 5 个频段的增益应用到预览用的 Equalizer。
     */
    private void applyAllBandsToEqualizer() {
        // Reads gains from the sliders rather than from a preset, so custom curves survive a
        // player rebuild.
        int[] gains = getCurrentBandGains();
        for (int i = 0; i < NUM_BANDS; i++) {
            updateEqualizerBand(i, gains[i]);
        }
    }

    private void updateBassBoostStrength(int pct) {
        try {
            // A percentage is scaled tenfold into the effect's strength; 50 becomes 500.
            if (bassBoost != null) bassBoost.setStrength((short) (pct * 10));
            // The bass offset changes the gains of the two lowest bands, so the Equalizer must be
            // rewritten even without a BassBoost effect.
            applyAllBandsToEqualizer();
        } catch (Exception ignored) {
        }
    }

    private void updateVirtualizerStrength(int pct) {
        if (virtualizer == null) return;
        // Same tenfold scale as the bass boost; 100 becomes 1000.
        short s = (short) (pct * 10);
        try {
            virtualizer.setStrength(s);
        } catch (Exception ignored) {
        }
    }

    /** 返回滑块当前的 5 个 dB 增益值。 */
    private int[] getCurrentBandGains() {
        int[] g = new int[NUM_BANDS];
        for (int i = 0; i < NUM_BANDS; i++) {
            // Reverses the BAND_CENTER offset; progress 8 reads back as -4 dB.
            g[i] = bandSeekBars[i].getProgress() - BAND_CENTER;
        }
        return g;
    }

    /**
     * 返回用于预览的频段增益：前两个频段叠加低音增强带来的补偿，并限制在 ±12 dB。
     */
    private int getPreviewBandGainDb(int uiBand, int sliderDb) {
        // After teardown binding is null, and the bass offset falls back to zero.
        int bassStrength = binding != null ? binding.gaugeBassBoost.getProgress() : 0;
        int bassBleedDb = 0;
        if (uiBand == 0) {
            // Bass strength 50 adds round(4.0) = 4 dB to the lowest band and round(2.0) = 2 dB to
            // the second band; other bands get nothing.
            bassBleedDb = Math.round(8f * bassStrength / 100f);
        } else if (uiBand == 1) {
            bassBleedDb = Math.round(4f * bassStrength / 100f);
        }
        // Clamped to ±12 dB; a +10 slider with a +4 offset gives 12, not 14.
        return Math.max(-BAND_CENTER, Math.min(BAND_CENTER, sliderDb + bassBleedDb));
    }

    private void togglePlayback() {
        // Nothing happens before an audio file has been loaded.
        if (audioFilePath == null) return;
        if (isPlaying) {
            pausePlayback();
        } else {
            // Play always rebuilds the player, because pause fully releases it.
            prepareMediaPlayerWithEq();
            startPreparedPlayback();
        }
    }

    private void startPreparedPlayback() {
        // A failed prepare leaves mediaPlayer null, so play does nothing and the icon stays on
        // play.
        if (mediaPlayer == null || isPlaying) return;
        mediaPlayer.start();
        isPlaying = true;
        binding.btnPlayPause.setImageResource(R.drawable.ic_media_pause);
    }

    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            // Pause is a full stop and release; this frees the effects and loses the playback
            // position.
            stopMediaPlayer();
            isPlaying = false;
            binding.btnPlayPause.setImageResource(R.drawable.ic_media_play_arrow);
        }
    }

    private void stopMediaPlayer() {
        // Effects are released before the player whose session they are bound to.
        releaseAudioEffects();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
        // Cleared even with no player, so callers can rely on isPlaying being false afterwards.
        isPlaying = false;
    }

    // ─── MP3 export ─────────────────────────────────────────────────────────
    // ─── 导出 MP3 ───────────────────────────────────────────────────────────
    private void onExportClicked() {
        // 导出参数取自滑块和旋钮的当前值，而不是预设。
        if (audioFilePath == null) {
            // This check still runs for calls that get past the disabled button.
            Toast.makeText(this, R.string.equalizer_select_audio_first, Toast.LENGTH_SHORT).show();
            return;
        }
        pausePlayback();

        // The export uses the raw slider gains without the preview-only bass offset; bass strength
        // is passed on separately.
        int[] bandGains = getCurrentBandGains();
        int bassBoost = binding.gaugeBassBoost.getProgress();
        int virtualizer = binding.gaugeVirtualizer.getProgress();

        File outDir = MediaUtils.getAppAudioDir(this);
        // Uses only the last path segment of the display name, with "equalized" when there is no
        // name or it is empty.
        String base = (displayName != null) ? new File(displayName).getName() : "equalized";
        if (base.isEmpty()) base = "equalized";
        // Strips the last extension only: "song.live.mp3" becomes "song.live".
        int dot = base.contains(".") ? base.lastIndexOf('.') : -1;
        if (dot >= 0) base = base.substring(0, dot);
        // A name from the save dialog replaces the derived base, with the derived base also passed
        // to the sanitizer.
        if (exportFileName != null) base = MediaUtils.sanitizeFileName(exportFileName, base);
        // Suffix marks the output; "song" becomes "song_eq" before the timestamped name and mp3
        // extension are added.
        base = base + "_eq";

        String outName = MediaUtils.buildTimestampedName(base, "mp3");
        File outFile = new File(outDir, outName);

        showLoading(getString(R.string.equalizer_processing) + " 0%");

        // Duration is passed along with the effect settings; callbacks may arrive off the main
        // thread, which is why each one is posted or rerouted.
        AudioEngine.exportMp3WithEffectsAsync(
                audioFilePath,
                outFile.getAbsolutePath(),
                bandGains,
                bassBoost,
                virtualizer,
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int percent) {
                        // updateLoadingText moves itself onto the main thread when called from a
                        // worker.
                        updateLoadingText(getString(R.string.equalizer_processing) + " " + percent + "%");
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        // this refers to the callback object, whose private helper runs on the
                        // main thread.
                        mainHandler.post(() -> this.handleSuccess(outputPath));
                    }

                    @Override
                    public void onError(String errorMessage) {
                        mainHandler.post(() -> this.handleFailure(errorMessage));
                    }

                    private void handleFailure(String errorMessage) {
                        if (!isUiAlive()) return;
                        hideLoading();
                        String msg = (errorMessage != null) ? errorMessage : getString(R.string.audio_engine_error);
                        Toast.makeText(EqualizerActivity.this, msg, Toast.LENGTH_LONG).show();
                    }

                    private void handleSuccess(String outputPath) {
                        if (!isUiAlive()) return;
                        // Sets 100% before the project is saved and the result is opened.
                        updateLoadingText(getString(R.string.equalizer_processing) + " 100%");
                        saveProject(outputPath);
                        Toast.makeText(EqualizerActivity.this, R.string.export_success, Toast.LENGTH_SHORT).show();
                        // Marks the screen's result as successful for whoever started it.
                        setResult(RESULT_OK);
                        hideLoading();
                        ActivityResultHelper.openResult(EqualizerActivity.this, outputPath);
                    }
                },
                audioDurationMs
        );
    }

    private void updateLoadingText(String text) {
        // Calls from other threads repost themselves, so view updates happen only on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(text));
            return;
        }
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(text);
    }

    private void saveProject(String filePath) {
        // The stored project uses the resolved path, and its name, extension and size are taken
        // from it.
        String resolvedPath = MediaUtils.resolveAudioPath(this, filePath);
        try {
            long size = new File(resolvedPath).length();
            String ext = MediaUtils.getExtension(resolvedPath);
            // Defaults to mp3 when the resolved path has no extension.
            if (ext.isEmpty()) ext = "mp3";
            AudioProject project = new AudioProject(
                    MediaUtils.getBaseName(resolvedPath), resolvedPath, audioDurationMs, ext, size);
            // Database insert runs on the single executor, after any import work already queued.
            executor.execute(() -> AppDatabase.getInstance(this).projectDao().insert(project));
        } catch (Exception e) {
        }
    }

    /**
     * 通过 MediaMetadataRetriever 读取文件内嵌的封面。
     * 没有封面或读取失败时返回 null。
     */
    private Bitmap loadAudioCover(String path) {
        // Runs on the import thread, so decoding a large embedded image does not block the UI.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] data = retriever.getEmbeddedPicture();
            if (data != null && data.length > 0) {
                // A byte array that BitmapFactory cannot decode also gives null, and the
                // placeholder cover is used.
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (Exception ignored) {
            // 提取失败，使用占位封面
        } finally {
            // Released in every case, including after an early return with a bitmap.
            try { retriever.release(); } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * 从系统选择器的内容 URI 获取原始文件显示名称。
     * 尝试通过 ContentResolver 的 OpenableColumns.DISPLAY_NAME 查询。
     * 如果查询失败则返回 null。
     */
    private String getDisplayName(Uri uri) {
        // try-with-resources closes the cursor even when the query or a read throws.
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // A provider without the DISPLAY_NAME column gives null, and the import then uses
                // a timestamp name.
                if (idx >= 0) return cursor.getString(idx);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityResultHelper decides from the request and result whether this screen should
        // close, for example after opening an exported result.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending debounced restart is dropped so it cannot start audio while the screen is in
        // the background.
        mainHandler.removeCallbacks(restartPlaybackRunnable);
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending post, including late import or export results, so they never touch a
        // finishing screen.
        mainHandler.removeCallbacksAndMessages(null);
        stopMediaPlayer();
        // Only the working copy is deleted; exported files and the user's source file stay.
        if (audioFilePath != null) new File(audioFilePath).delete();
        // Queued tasks such as a pending project insert still run; no new tasks are accepted.
        executor.shutdown();
        // Clearing binding makes isUiAlive false for any callback that still runs.
        binding = null;
    }
}
