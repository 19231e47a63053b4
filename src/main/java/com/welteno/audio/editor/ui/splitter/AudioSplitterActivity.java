/*
 * Drives an audio cutting screen: a picked audio Uri is copied into the app's audio folder on a
 * worker thread, measured and sampled into a waveform, then represented as a list of SplitSegment
 * ranges that the timeline view shows and edits. Splits, deletes and drags change only those
 * ranges. Playback either plays the copied file directly or first asks AudioEngine to render the
 * segments, in list order, into a preview file. Each edit snapshots the list for undo and redo and
 * invalidates the preview. Export renders the same way into a named file, records it in the
 * project database and opens the result.
 */
package com.welteno.audio.editor.ui.splitter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityAudioSplitterBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.model.SplitSegment;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.view.SplitTimelineView;

import app.files.MediaUtils;
import helpers.ActivityResultHelper;
import helpers.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 音频切割页
 * - 原始音频不会被破坏式裁切成一个新文件；模型始终保存原始时间区间。
 * - 拖动时间轴或片段时只更新虚拟时间；试听和导出会由 AudioEngine 按当前顺序拼接保存。
 */
public class AudioSplitterActivity extends AdAwareActivity {

    /**
     * Cap on undo snapshots; saveState drops the oldest one once a 31st is pushed.
     */
    private static final int MAX_UNDO = 30;
    /**
     * Tints for the undo, redo and zoom icons; disabled undo and redo use the translucent value.
     */
    private static final int COLOR_TITLE_ICON_ENABLED = 0xFFDDDDDD;
    private static final int COLOR_TITLE_ICON_DISABLED = 0x66FFFFFF;
    // 可用为白色，不可用为不透明的灰色。
    private static final int COLOR_TOOL_ENABLED = 0xFFFFFFFF;
    /**
     * Also used as the disabled tint for the zoom buttons, not only the split and delete tools.
     */
    private static final int COLOR_TOOL_DISABLED = 0xFF999999;
    /**
     * Fallback base name handed to sanitizeFileName when the suggested save name can't be used.
     */
    private static final int MODULE_NAME_RES = R.string.module_audio_splitter_name;

    private ActivityAudioSplitterBinding binding;
    /**
     * Every UI change from the loader, AudioEngine callbacks and the playback updater is posted
     * here; onDestroy clears its queue.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread runs the file load and the database insert one after another; it is shut
     * down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Absolute path of this screen's private copy of the source audio; it is deleted when a new
     * file replaces it and in onDestroy.
     */
    private String audioFilePath;
    private String displayName;
    private long totalDurationMs;
    /**
     * Up to the 500 points requested from AudioEngine.extractWaveform, handed straight to the
     * timeline view.
     */
    private float[] waveformData;
    /**
     * List order is the order AudioEngine joins the pieces in; each segment pairs a range of the
     * source file with a start on the virtual timeline.
     */
    private final List<SplitSegment> segments = new ArrayList<>();
    /**
     * -1 means nothing is selected; any value outside 0..size-1 is treated the same way by the
     * button checks.
     */
    private int selectedSegmentIndex = -1;

    private MediaPlayer mediaPlayer;
    private boolean isPlaying = false;
    /**
     * Length reported by the MediaPlayer for whatever file it is playing, used to clamp seeks so
     * they never pass the end.
     */
    private long previewDurationMs = 0;

    // 用“预览有效”标记控制预览文件：编辑、撤销、重做、切割、删除、选择导入文件后都会立即失效。
    private File previewFile;
    private boolean previewValid = false;

    /**
     * Null means the user kept the suggested name, so exportSplit falls back to the plain "split"
     * base.
     */
    private String exportName;

    /**
     * Newest snapshot sits at the head (push); saveState trims from the tail, which holds the
     * oldest.
     */
    private final Deque<UndoSnapshot> undoStack = new LinkedList<>();
    private final Deque<UndoSnapshot> redoStack = new LinkedList<>();

    /**
     * Holds deep copies of the segments made with copy(), so later edits to the live list never
     * change a stored state.
     */
    private static class UndoSnapshot {
        final List<SplitSegment> segments;
        final int selectedIndex;

        UndoSnapshot(List<SplitSegment> segments, int selectedIndex) {
            this.segments = segments;
            this.selectedIndex = selectedIndex;
        }
    }

    /**
     * Views are set up and refreshed with an empty list first, which leaves play and export
     * disabled until a file finishes loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAudioSplitterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupTimeline();
        setupControls();
        setupLoadingOverlay();
        refreshViews();
        updateUndoRedoButtons();

        String audioUriStr = getIntent().getStringExtra("audio_uri");
        // Without an "audio_uri" extra the screen stays empty and nothing is loaded.
        if (audioUriStr != null) processSelectedUri(Uri.parse(audioUriStr));
    }

    private void setupSystemBars() {
        int barColor = Color.rgb(18, 18, 24);
        getWindow().setStatusBarColor(barColor);
        getWindow().setNavigationBarColor(barColor);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        // False requests light icons, matching the dark bar colour set above.
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupLoadingOverlay() {
        // Returning true consumes BACK while the overlay is up, so a load or render can't be left
        // by the back key; it only sees keys when the overlay has focus.
        binding.loadingOverlay.setOnKeyListener((v, keyCode, event) ->
                keyCode == KeyEvent.KEYCODE_BACK && binding.loadingOverlay.getVisibility() == View.VISIBLE
        );
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            pausePlaybackIfNeeded();
            finish();
        });

        binding.btnUndo.setOnClickListener(v -> {
            // Each handler checks the enabled state again before acting, so a click that arrives
            // after a button was disabled does nothing.
            if (!binding.btnUndo.isEnabled()) return;
            pausePlaybackIfNeeded();
            undo();
        });

        binding.btnRedo.setOnClickListener(v -> {
            if (!binding.btnRedo.isEnabled()) return;
            pausePlaybackIfNeeded();
            redo();
        });

        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            // Export stops silently when the storage permission check returns false; the helper
            // decides any prompting.
            if (!PermissionHelper.checkStoragePermission(this)) return;
            pausePlaybackIfNeeded();
            // A name typed over the suggestion is kept for exportSplit; the suggestion itself
            // keeps the "split" base. Either way the file name gets a timestamp.
            ActivityResultHelper.showSaveDialog(this, getDefaultSaveName(), name -> {
                // Comparing with a freshly computed default makes an unchanged name count as no
                // custom name.
                exportName = name.equals(getDefaultSaveName()) ? null : name;
                exportSplit();
            });
        });
    }

    private void setupTimeline() {
        binding.splitTimeline.setListener(new SplitTimelineView.TimelineListener() {
            @Override
            public void onSegmentSelected(int index) {
                selectSegment(index);
            }

            @Override
            public void onSegmentMoved(int index) {
                // 拖动时间轴时只更新 UI/播放头，并标记预览失效，等用户点播放时再生成。
                invalidatePreview();
                updatePositionDisplay(binding.splitTimeline.getPlayheadVirtualMs());
                updateDeleteButton();
                updateSplitButton();
                updateZoomButtons();
            }

            @Override
            public void onPlayheadChanged(long positionMs) {
                updatePositionDisplay(positionMs);
                // Seeks follow the playhead only while the user is touching the timeline during
                // playback; the updater drives the playhead otherwise. Example: a drag to 5000 ms
                // with a 3000 ms preview seeks to 3000.
                if (isPlaying && mediaPlayer != null && previewDurationMs > 0
                        && binding.splitTimeline.isTouching()) {
                    long seekPos = Math.max(0, Math.min(positionMs, previewDurationMs));
                    mediaPlayer.seekTo((int) seekPos);
                }
            }

            @Override
            public void onDragStarted() {
                // The snapshot is taken when the drag starts, before onSegmentMoved reports
                // changed positions, so undo returns to the layout from before the drag.
                pausePlaybackIfNeeded();
                saveState();
            }
        });
    }

    private void setupControls() {
        binding.btnSplit.setOnClickListener(v -> {
            if (!binding.btnSplit.isEnabled()) return;
            pausePlaybackIfNeeded();
            splitAtPlayhead();
        });

        binding.btnDelete.setOnClickListener(v -> {
            if (!binding.btnDelete.isEnabled()) return;
            pausePlaybackIfNeeded();
            deleteSelectedSegment();
        });

        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) return;
            togglePlayback();
        });

        binding.btnZoomOut.setOnClickListener(v -> {
            if (!binding.btnZoomOut.isEnabled()) return;
            pausePlaybackIfNeeded();
            // Each tap divides or multiplies the zoom by 1.25; updateZoomButtons then disables
            // whichever direction has reached its limit.
            binding.splitTimeline.setZoomLevel(binding.splitTimeline.getZoomLevel() / 1.25f);
            updateZoomButtons();
            updatePositionDisplay(binding.splitTimeline.getPlayheadVirtualMs());
        });

        binding.btnZoomIn.setOnClickListener(v -> {
            if (!binding.btnZoomIn.isEnabled()) return;
            pausePlaybackIfNeeded();
            binding.splitTimeline.setZoomLevel(binding.splitTimeline.getZoomLevel() * 1.25f);
            updateZoomButtons();
            updatePositionDisplay(binding.splitTimeline.getPlayheadVirtualMs());
        });
    }

    private void processSelectedUri(Uri uri) {
        // Shows 0% at once; the real work starts 120 ms later on the worker thread, and every
        // result is posted back to the main thread.
        showProcessingLoading(getString(R.string.processing) + " 0%");
        mainHandler.postDelayed(() -> executor.execute(() -> {
            File srcFile = null;
            try {
                File targetDir = MediaUtils.getAppAudioDir(this);
                // Only the last path component of the provider's name is kept; a missing or empty
                // name becomes "audio_" plus the current time in milliseconds.
                String originalName = getDisplayName(uri);
                if (originalName != null) {
                    originalName = new File(originalName).getName();
                }
                if (originalName == null || originalName.isEmpty()) {
                    originalName = "audio_" + System.currentTimeMillis();
                }
                // The millisecond prefix keeps copies from separate loads of the same file apart.
                srcFile = new File(targetDir, "split_src_" + System.currentTimeMillis() + "_" + originalName);
                boolean copied = MediaUtils.copyUriToFile(this, uri, srcFile);
                if (!copied) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.audio_load_failed, Toast.LENGTH_SHORT).show();
                        finish();
                    });
                    return;
                }

                updateLoadingText(getString(R.string.processing) + " 20%");
                String path = srcFile.getAbsolutePath();
                // The platform duration lookup is tried first and AudioEngine second; if both give
                // zero or less, the copy is deleted and the screen closes.
                long duration = MediaUtils.getDuration(this, Uri.fromFile(srcFile));
                if (duration <= 0) {
                    duration = AudioEngine.getDurationMs(path);
                }
                if (duration <= 0) {
                    srcFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.audio_load_failed, Toast.LENGTH_SHORT).show();
                        finish();
                    });
                    return;
                }

                updateLoadingText(getString(R.string.processing) + " 45%");
                // Waveform extraction and the title lookup below both run here, off the main
                // thread.
                float[] waveform = AudioEngine.extractWaveform(path, 500);
                updateLoadingText(getString(R.string.processing) + " 90%");

                final String loadedPath = path;
                final String loadedName = originalName;
                final long loadedDuration = duration;
                final float[] loadedWaveform = waveform;
                final String audioTitle = getAudioTitle(path, originalName);

                mainHandler.post(() -> {
                    // If the screen went away during loading, the fresh copy is deleted because
                    // nothing will own it.
                    if (!isUiAlive()) {
                        new File(loadedPath).delete();
                        return;
                    }
                    updateLoadingText(getString(R.string.processing) + " 100%");
                    hideLoading();

                    // 只有在文件真正加载成功后才丢弃旧预览/旧数据。
                    invalidatePreview();
                    // Each load makes a new copy, so the previous one is no longer needed once the
                    // new one has replaced it.
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = loadedPath;
                    displayName = loadedName;
                    totalDurationMs = loadedDuration;
                    waveformData = loadedWaveform;

                    segments.clear();
                    // A single segment covering the whole file at timeline 0 is exactly the state
                    // requiresRenderedPreview lets play without rendering.
                    segments.add(new SplitSegment(0, totalDurationMs, 0, audioTitle));
                    selectedSegmentIndex = 0;
                    binding.splitTimeline.setWaveform(waveformData, totalDurationMs);
                    refreshViews();
                });
            } catch (Exception e) {
                // Any failure removes the partial copy and closes the screen, just like the copy
                // and duration failures above.
                if (srcFile != null) srcFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, R.string.audio_load_failed, Toast.LENGTH_SHORT).show();
                    finish();
                });
            }
        }), 120);
    }

    /**
     * An out-of-range index clears the selection instead of failing, which disables split and
     * delete.
     */
    private void selectSegment(int index) {
        if (index < 0 || index >= segments.size()) {
            selectedSegmentIndex = -1;
        } else {
            selectedSegmentIndex = index;
        }
        binding.splitTimeline.setSelectedSegmentIndex(selectedSegmentIndex);
        updateSplitButton();
        updateDeleteButton();
    }

    private void splitAtPlayhead() {
        if (selectedSegmentIndex < 0 || selectedSegmentIndex >= segments.size()) {
            Toast.makeText(this, R.string.split_need_selection, Toast.LENGTH_SHORT).show();
            return;
        }

        // The split point is found in timeline time, then mapped back to the source. Example: a
        // segment with originalStartMs 2000, timelineStartMs 5000 and getDurationMs() 4000,
        // playhead at 6500: splitOffset 1500, splitOriginal 3500, giving left 2000–3500 at 5000
        // and right 3500–6000 at 6500.
        long playheadVirtualMs = binding.splitTimeline.getPlayheadVirtualMs();
        SplitSegment selected = segments.get(selectedSegmentIndex);
        long selectedEnd = selected.getTimelineEndMs();
        // The playhead must lie strictly inside the selected segment; a playhead on either edge is
        // rejected.
        if (playheadVirtualMs <= selected.timelineStartMs || playheadVirtualMs >= selectedEnd) {
            Toast.makeText(this, R.string.split_playhead_outside, Toast.LENGTH_SHORT).show();
            return;
        }

        long splitOffset = playheadVirtualMs - selected.timelineStartMs;
        long splitOriginal = selected.originalStartMs + splitOffset;
        // Each piece must be at least 100 ms long; with the segment above, a playhead at 5050
        // gives an offset of 50 and is refused.
        if (splitOffset < 100 || selected.getDurationMs() - splitOffset < 100) {
            Toast.makeText(this, R.string.split_too_close, Toast.LENGTH_SHORT).show();
            return;
        }

        saveState();
        invalidatePreview();

        SplitSegment left = new SplitSegment(selected.originalStartMs, splitOriginal, selected.timelineStartMs, selected.fileName);
        SplitSegment right = new SplitSegment(splitOriginal, selected.originalEndMs, selected.timelineStartMs + splitOffset, selected.fileName);

        // Inserting right and then left at the same index leaves left before right, and the
        // selection index now points at the left piece.
        segments.remove(selectedSegmentIndex);
        segments.add(selectedSegmentIndex, right);
        segments.add(selectedSegmentIndex, left);

        refreshViews();
    }

    private void deleteSelectedSegment() {
        if (selectedSegmentIndex < 0 || selectedSegmentIndex >= segments.size()) {
            Toast.makeText(this, R.string.split_need_selection, Toast.LENGTH_SHORT).show();
            return;
        }
        if (segments.size() <= 1) {
            Toast.makeText(this, R.string.split_keep_one_segment, Toast.LENGTH_SHORT).show();
            return;
        }
        // The remaining segments keep their timelineStartMs; nothing here moves them to close the
        // gap.
        saveState();
        invalidatePreview();
        segments.remove(selectedSegmentIndex);
        selectedSegmentIndex = -1;
        refreshViews();
    }

    /**
     * A play tap takes one of three routes: play the copied file as is, replay a preview that is
     * still valid, or render a new preview and then play it.
     */
    private void togglePlayback() {
        if (isPlaying) {
            pausePlayback();
            return;
        }
        long playheadVirtualMs = binding.splitTimeline.getPlayheadVirtualMs();
        if (!requiresRenderedPreview()) {
            startPlayingPreview(audioFilePath, playheadVirtualMs);
            return;
        }
        if (hasValidPreview()) {
            startPlayingPreview(previewFile.getAbsolutePath(), playheadVirtualMs);
            return;
        }
        renderAndPlay(playheadVirtualMs);
    }

    private boolean requiresRenderedPreview() {
        // 初始状态仅保留原始完整区间且 timeline=0 时，原音频已经等同于预览结果，
        // 无需先渲染预览文件。只要发生切割、删除、拖动或时间偏移，就必须渲染预览。
        if (audioFilePath == null || totalDurationMs <= 0 || segments.size() != 1) return true;
        SplitSegment only = segments.get(0);
        return only.originalStartMs != 0 || only.originalEndMs != totalDurationMs || only.timelineStartMs != 0;
    }

    /**
     * previewFile is assigned before rendering starts, but previewValid becomes true only in
     * onSuccess, so a failed render is tried again on the next play.
     */
    private void renderAndPlay(long positionMs) {
        if (segments.isEmpty() || audioFilePath == null) return;
        showLoading(getString(R.string.split_generating_preview) + " 0%");

        // A timestamped mp3 in the app's audio folder; invalidatePreview or onDestroy deletes it.
        previewFile = new File(MediaUtils.getAppAudioDir(this), "split_preview_" + System.currentTimeMillis() + ".mp3");
        AudioEngine.exportSplitSegmentsAsync(
                audioFilePath,
                segments,
                previewFile.getAbsolutePath(),
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int progress) {
                        mainHandler.post(() -> updateLoadingText(getString(R.string.split_generating_preview) + " " + progress + "%"));
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        mainHandler.post(() -> {
                            // A render that finishes after the screen has gone deletes its output
                            // instead of playing it.
                            if (!isUiAlive()) {
                                new File(outputPath).delete();
                                return;
                            }
                            updateLoadingText(getString(R.string.split_generating_preview) + " 100%");
                            hideLoading();
                            previewValid = true;
                            startPlayingPreview(outputPath, positionMs);
                        });
                    }

                    @Override
                    public void onError(String message) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            hideLoading();
                            Toast.makeText(AudioSplitterActivity.this, message != null ? message : getString(R.string.audio_load_failed), Toast.LENGTH_SHORT).show();
                        });
                    }
                },
                getTotalVirtualDurationMs()
        );
    }

    private boolean hasValidPreview() {
        // The file is checked on disk too, so a preview that has been deleted is rendered again.
        return previewValid && previewFile != null && previewFile.exists();
    }

    private void invalidatePreview() {
        // Playback is stopped first because the player may be reading the preview file about to be
        // deleted.
        if (isPlaying || mediaPlayer != null) stopPlayback();
        previewValid = false;
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
            previewFile = null;
        }
    }

    /**
     * Always starts with a new player; prepare() runs synchronously on the main thread before the
     * seek.
     */
    private void startPlayingPreview(String path, long positionMs) {
        stopMediaPlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            previewDurationMs = mediaPlayer.getDuration();
            // The start point is clamped to 0..previewDurationMs, and a seek is skipped for 0
            // because the player already starts there.
            long seekPos = Math.max(0, Math.min(positionMs, previewDurationMs));
            if (seekPos > 0) {
                mediaPlayer.seekTo((int) seekPos);
            }
            // On completion the playhead is moved to the end of the played file and the button
            // goes back to the play icon.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                if (isUiAlive()) {
                    binding.btnPlayPause.setImageResource(R.drawable.ic_baseline_play_circle_24);
                    binding.splitTimeline.seekTo(previewDurationMs);
                    updatePositionDisplay(previewDurationMs);
                }
            });
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_baseline_pause_circle_24);
            startPlaybackUpdater();
        } catch (Exception e) {
            // A file that can't be opened only shows a toast; the play state is not changed.
            hideLoading();
            Toast.makeText(this, R.string.audio_load_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pausing releases the player instead of calling MediaPlayer.pause; the next play builds a new
     * one and seeks to the playhead, which this method moves to the last known position.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            long currentPos = binding.splitTimeline.getPlayheadVirtualMs();
            try {
                // The player's own position is preferred; the current playhead is kept only if
                // that read throws.
                currentPos = mediaPlayer.getCurrentPosition();
            } catch (Exception ignored) {
            }
            stopMediaPlayer();
            isPlaying = false;
            binding.btnPlayPause.setImageResource(R.drawable.ic_baseline_play_circle_24);
            binding.splitTimeline.seekTo(currentPos);
            updatePositionDisplay(currentPos);
        }
    }

    private void pausePlaybackIfNeeded() {
        if (isPlaying) pausePlayback();
    }

    /**
     * Unlike pausePlayback this leaves the playhead where it is.
     */
    private void stopPlayback() {
        isPlaying = false;
        stopMediaPlayer();
        binding.btnPlayPause.setImageResource(R.drawable.ic_baseline_play_circle_24);
    }

    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                // stop() is called only on a playing player; release errors are ignored and the
                // reference is always cleared.
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
    }

    /**
     * Polls every 30 ms and stops rescheduling itself once playback ends or the player is gone.
     */
    private void startPlaybackUpdater() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isPlaying && mediaPlayer != null) {
                    try {
                        long pos = mediaPlayer.getCurrentPosition();
                        // While the user is dragging, the playhead belongs to the touch, so the
                        // poll does not move it.
                        if (!binding.splitTimeline.isTouching()) {
                            binding.splitTimeline.seekTo(pos);
                            updatePositionDisplay(pos);
                        }
                    } catch (Exception ignored) {
                    }
                    mainHandler.postDelayed(this, 30);
                }
            }
        });
    }

    private void exportSplit() {
        if (segments.isEmpty() || audioFilePath == null) {
            Toast.makeText(this, R.string.split_need_selection, Toast.LENGTH_SHORT).show();
            return;
        }

        stopPlayback();
        showLoading(getString(R.string.exporting) + " 0%");

        File outputDir = MediaUtils.getAppAudioDir(this);
        // Both the custom and the default name get a timestamp; a custom name that sanitizes to
        // nothing falls back to "split".
        String fileName = MediaUtils.buildTimestampedName(
                exportName != null ? MediaUtils.sanitizeFileName(exportName, "split") : "split", "mp3");
        File outputFile = new File(outputDir, fileName);

        AudioEngine.exportSplitSegmentsAsync(
                audioFilePath,
                segments,
                outputFile.getAbsolutePath(),
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int progress) {
                        mainHandler.post(() -> updateLoadingText(getString(R.string.exporting) + " " + progress + "%"));
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            updateLoadingText(getString(R.string.exporting) + " 100%");
                            // The project is recorded before the result screen opens;
                            // setResult(RESULT_OK) tells the caller an export happened.
                            saveProject(outputPath);
                            Toast.makeText(AudioSplitterActivity.this, R.string.export_success, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            hideLoading();
                            ActivityResultHelper.openResult(AudioSplitterActivity.this, outputPath);
                        });
                    }

                    @Override
                    public void onError(String message) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            hideLoading();
                            Toast.makeText(AudioSplitterActivity.this, message != null ? message : getString(R.string.audio_load_failed), Toast.LENGTH_SHORT).show();
                        });
                    }
                },
                getTotalVirtualDurationMs()
        );
    }

    /**
     * Every new edit clears the redo stack, since redo only applies along the path that undo
     * walked back.
     */
    private void saveState() {
        List<SplitSegment> snapshot = new ArrayList<>();
        for (SplitSegment segment : segments) snapshot.add(segment.copy());
        undoStack.push(new UndoSnapshot(snapshot, selectedSegmentIndex));
        if (undoStack.size() > MAX_UNDO) ((LinkedList<UndoSnapshot>) undoStack).removeLast();
        redoStack.clear();
        updateUndoRedoButtons();
    }

    private void undo() {
        if (undoStack.isEmpty()) {
            Toast.makeText(this, R.string.nothing_to_undo, Toast.LENGTH_SHORT).show();
            return;
        }

        // The current layout goes onto the redo stack before the older one is restored, so redo
        // can return to it.
        List<SplitSegment> currentSnapshot = new ArrayList<>();
        for (SplitSegment segment : segments) currentSnapshot.add(segment.copy());
        redoStack.push(new UndoSnapshot(currentSnapshot, selectedSegmentIndex));

        UndoSnapshot snapshot = undoStack.pop();
        restoreState(snapshot);
    }

    private void redo() {
        if (redoStack.isEmpty()) {
            Toast.makeText(this, R.string.nothing_to_redo, Toast.LENGTH_SHORT).show();
            return;
        }

        List<SplitSegment> currentSnapshot = new ArrayList<>();
        for (SplitSegment segment : segments) currentSnapshot.add(segment.copy());
        // Pushing here directly instead of through saveState keeps the redo stack intact for
        // several redos in a row.
        undoStack.push(new UndoSnapshot(currentSnapshot, selectedSegmentIndex));

        UndoSnapshot snapshot = redoStack.pop();
        restoreState(snapshot);
    }

    private void restoreState(UndoSnapshot snapshot) {
        // Restoring changes the segments, so any rendered preview no longer matches.
        invalidatePreview();
        segments.clear();
        for (SplitSegment segment : snapshot.segments) segments.add(segment.copy());
        selectedSegmentIndex = snapshot.selectedIndex;
        // A stored index past the end is clamped to the last segment, or to -1 when the list is
        // empty; for example 3 with two segments becomes 1.
        if (selectedSegmentIndex >= segments.size()) {
            selectedSegmentIndex = segments.isEmpty() ? -1 : segments.size() - 1;
        }
        refreshViews();
        updateUndoRedoButtons();
    }

    /**
     * Play and export depend only on whether any segment exists; they are faded to 0.3 alpha when
     * there is none.
     */
    private void refreshViews() {
        if (!isUiAlive()) return;
        binding.splitTimeline.setSegments(segments);
        binding.splitTimeline.setSelectedSegmentIndex(selectedSegmentIndex);
        updatePositionDisplay(binding.splitTimeline.getPlayheadVirtualMs());
        updateDeleteButton();
        updateUndoRedoButtons();
        updateZoomButtons();
        boolean hasSegments = !segments.isEmpty();
        boolean hasFile = hasSegments;
        updateSplitButton();
        binding.btnPlayPause.setEnabled(hasFile);
        binding.btnPlayPause.setAlpha(hasFile ? 1f : 0.3f);
        binding.btnExport.setEnabled(hasFile);
        binding.btnExport.setAlpha(hasFile ? 1f : 0.3f);
    }

    private void updateDeleteButton() {
        if (!isUiAlive()) return;
        // Mirrors deleteSelectedSegment's checks: a valid selection and more than one segment.
        boolean enabled = selectedSegmentIndex >= 0 && selectedSegmentIndex < segments.size() && segments.size() > 1;
        setToolState(binding.btnDelete, binding.ivDelete, binding.tvDelete, enabled);
    }

    private void updateSplitButton() {
        if (!isUiAlive()) return;
        boolean enabled = selectedSegmentIndex >= 0 && selectedSegmentIndex < segments.size();
        setToolState(binding.btnSplit, binding.ivSplit, binding.tvSplit, enabled);
    }

    /**
     * Alpha stays at 1 even when disabled; the disabled look comes only from the grey tint on the
     * icon and label.
     */
    private void setToolState(View root, ImageView icon, TextView text, boolean enabled) {
        int color = enabled ? COLOR_TOOL_ENABLED : COLOR_TOOL_DISABLED;
        root.setEnabled(enabled);
        root.setAlpha(1f);
        icon.setColorFilter(color);
        text.setTextColor(color);
    }

    private void updateUndoRedoButtons() {
        boolean undoEmpty = undoStack.isEmpty();
        boolean redoEmpty = redoStack.isEmpty();
        binding.btnUndo.setEnabled(!undoEmpty);
        binding.btnRedo.setEnabled(!redoEmpty);
        binding.btnUndo.setImageTintList(ColorStateList.valueOf(undoEmpty ? COLOR_TITLE_ICON_DISABLED : COLOR_TITLE_ICON_ENABLED));
        binding.btnRedo.setImageTintList(ColorStateList.valueOf(redoEmpty ? COLOR_TITLE_ICON_DISABLED : COLOR_TITLE_ICON_ENABLED));
    }

    private void updateZoomButtons() {
        if (!isUiAlive()) return;
        boolean hasFile = !segments.isEmpty();
        // The 0.01 margins absorb float rounding after repeated multiplying and dividing by 1.25,
        // so the limits still disable the buttons.
        boolean canZoomOut = hasFile && binding.splitTimeline.getZoomLevel() > 1.01f;
        boolean canZoomIn = hasFile && binding.splitTimeline.getZoomLevel() < binding.splitTimeline.getMaxZoomLevelForRuler() - 0.01f;
        binding.btnZoomOut.setEnabled(canZoomOut);
        binding.btnZoomIn.setEnabled(canZoomIn);
        binding.btnZoomOut.setColorFilter(canZoomOut ? COLOR_TITLE_ICON_ENABLED : COLOR_TOOL_DISABLED);
        binding.btnZoomIn.setColorFilter(canZoomIn ? COLOR_TITLE_ICON_ENABLED : COLOR_TOOL_DISABLED);
    }

    /**
     * The recorded duration is the timeline total, not a value measured from the exported file.
     */
    private void saveProject(String outputPath) {
        String resolvedPath = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            long totalVirtualDuration = getTotalVirtualDurationMs();
            File out = new File(resolvedPath);
            long fileSize = out.length();
            String extension = MediaUtils.getExtension(resolvedPath);
            if (extension.isEmpty()) extension = "mp3";

            AudioProject project = new AudioProject(
                    MediaUtils.getBaseName(resolvedPath),
                    resolvedPath,
                    totalVirtualDuration,
                    extension,
                    fileSize
            );
            // The insert runs on the worker thread; failures while building the record are ignored
            // and nothing is saved.
            executor.execute(() -> AppDatabase.getInstance(this).projectDao().insert(project));
        } catch (Exception ignored) {
        }
    }

    /**
     * Takes the latest timeline end rather than summing lengths, so gaps between segments count.
     * Example: segments ending at 4000 and 9000 give 9000; an empty list gives 0.
     */
    private long getTotalVirtualDurationMs() {
        long total = 0;
        for (SplitSegment segment : segments) {
            total = Math.max(total, segment.getTimelineEndMs());
        }
        return total;
    }

    /**
     * Negative input is treated as 0 and tenths are truncated, not rounded. Example: 75340 ms
     * gives 75 s, so 1 minute, 15 seconds, 3 tenths, shown as "1:15.3".
     */
    private String formatTenthsTime(long ms) {
        long totalSeconds = Math.max(0, ms) / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        long tenths = (Math.max(0, ms) % 1000) / 100;
        return String.format(Locale.US, "%d:%02d.%d", minutes, seconds, tenths);
    }

    private void updatePositionDisplay(long positionMs) {
        if (!isUiAlive()) return;
        binding.tvPosition.setText(formatTenthsTime(positionMs) + " / " + formatTenthsTime(getTotalVirtualDurationMs()));
    }

    /**
     * Uses the trimmed title tag when it has text, otherwise the fallback name without its
     * extension; the retriever is released either way.
     */
    private String getAudioTitle(String path, String fallbackName) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (title != null && !title.trim().isEmpty()) {
                return title.trim();
            }
        } catch (Exception ignored) {
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return stripExtension(fallbackName);
    }

    /**
     * Prefers the provider's display name over the copy's path, then strips the extension and
     * sanitizes it, falling back to the module name.
     */
    private String getDefaultSaveName() {
        String inputName = (displayName != null && !displayName.isEmpty())
                ? displayName
                : MediaUtils.getBaseName(audioFilePath);
        return MediaUtils.sanitizeFileName(MediaUtils.getBaseName(inputName), getString(MODULE_NAME_RES));
    }

    /**
     * dot > 0 keeps names that start with a dot intact; "a.b.mp3" becomes "a.b".
     */
    private String stripExtension(String name) {
        if (name == null || name.isEmpty()) return "";
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Returns null when the query fails, yields no row or lacks the display-name column.
     */
    private String getDisplayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (columnIndex >= 0) return cursor.getString(columnIndex);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The focus request lets the overlay's key listener receive BACK while loading.
     */
    private void showLoading(String message) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(message);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    private void showProcessingLoading(String message) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(message);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    /**
     * Safe to call from any thread: off the main thread it posts itself to mainHandler and
     * returns.
     */
    private void updateLoadingText(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(message));
            return;
        }
        if (!isUiAlive()) return;
        if (binding.loadingOverlay.getVisibility() == View.VISIBLE) {
            binding.tvLoadingText.setText(message);
        } else {
            binding.tvLoadingText.setText(message);
        }
    }

    private void hideLoading() {
        if (isUiAlive()) {
            binding.loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * A null binding marks a destroyed screen, so callbacks that arrive late become no-ops.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and keeps the playhead, so playback can resume from
        // there.
        pausePlaybackIfNeeded();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityResultHelper decides from the returned result whether this screen should close
        // as well.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the queue stops the playback poll and any posted load or render results from
        // running after teardown.
        mainHandler.removeCallbacksAndMessages(null);
        stopMediaPlayer();
        // shutdown() refuses new tasks but doesn't interrupt a running load, which then finds the
        // UI gone and deletes its copy.
        executor.shutdown();
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
        }
        if (audioFilePath != null) new File(audioFilePath).delete();
        binding = null;
    }
}
