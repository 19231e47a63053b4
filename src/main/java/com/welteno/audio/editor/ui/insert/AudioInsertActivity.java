/*
 * Lets the user insert other audio clips into one base audio file at the playhead, preview the
 * edited timeline, and export it as a new MP3. The base file and each inserted clip are copied
 * into the app audio directory on a single background executor, probed for duration and waveform,
 * and then posted back to the main thread. There they become InsertSegment entries in the shared
 * segments list, which the timeline view draws and AudioEngine renders. Every edit first snapshots
 * the list for undo/redo and invalidates any rendered preview, so playback re-renders before it
 * plays again. Export renders the same list, records the result in the project database and hands
 * the file to the result screen.
 */
package com.welteno.audio.editor.ui.insert;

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
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import app.files.MediaUtils;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityAudioInsertBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.model.InsertSegment;
import com.welteno.audio.editor.ui.audiopicker.AudioPickerActivity;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.view.InsertTimelineView;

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
 * Keeps all edit state in fields shared between the main thread and posted callbacks. Background
 * work never touches segments directly; it hands results back through mainHandler, and each posted
 * block checks isUiAlive first.
 */
public class AudioInsertActivity extends AdAwareActivity {

    /**
     * Caps the undo history at 30 snapshots; saveState drops the oldest entry once the stack grows
     * past this.
     */
    private static final int MAX_UNDO = 30;
    /**
     * String resource used as the fallback base name when the default save name sanitizes to
     * nothing usable.
     */
    private static final int MODULE_NAME_RES = R.string.module_insert;
    /**
     * Tool colors are applied as tint and text color by setToolState and updateZoomButtons; the
     * title-bar pair tints the undo/redo icons.
     */
    private static final int COLOR_TOOL_DISABLED = 0xFF999999;
    private static final int COLOR_TOOL_ENABLED = Color.WHITE;
    private static final int COLOR_TITLE_ICON_ENABLED = Color.rgb(221, 221, 221);
    private static final int COLOR_TITLE_ICON_DISABLED = 0x66FFFFFF;

    // ================= 原始音频 =================
    private String baseFilePath;
    /**
     * File name taken from the content provider for the base audio, not the metadata title;
     * getDefaultSaveName builds the suggested export name from it.
     */
    private String displayName;
    /**
     * Name the user typed in the save dialog, or null when they kept the suggested name, in which
     * case exportResult falls back to "inserted".
     */
    private String exportName;
    /**
     * Duration of the base copy in ms, set once loading succeeds; requiresRenderedPreview compares
     * the single segment's end against it.
     */
    private long baseDurationMs;
    /**
     * Waveform values for the base file, passed to the timeline view together with baseDurationMs.
     */
    private float[] baseWaveformData;

    // ================= View =================
    private ActivityAudioInsertBinding binding;

    // ================= 异步 =================
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs base import, clip import and project inserts one after another, so two
     * imports never copy files at the same time.
     */
    private final ExecutorService executor =
            Executors.newSingleThreadExecutor();

    // ================= Timeline =================
    private final List<InsertSegment> segments = new ArrayList<>();
    /**
     * Index into segments of the highlighted segment, or -1 for none; insert and delete buttons
     * are enabled only for a valid index.
     */
    private int selectedSegmentIndex = -1;

    // ================= 播放 =================
    private MediaPlayer mediaPlayer;
    /**
     * True between a successful MediaPlayer.start and pause, stop or completion; the playback
     * updater stops re-posting itself once it turns false.
     */
    private boolean isPlaying = false;
    /**
     * Duration the prepared player reports, used to clamp seeks and to place the playhead at the
     * end on completion.
     */
    private long previewDurationMs = 0;
    /**
     * Set only after a render finishes and cleared by invalidatePreview, so a stale preview file
     * is never played after an edit.
     */
    private boolean previewValid = false;
    /**
     * Rendered preview file for the current timeline; it is deleted when invalidated and on
     * destroy.
     */
    private File previewFile;

    // ================= 撤销/重做 =================
    private final Deque<HistoryEntry> undoStack = new LinkedList<>();
    /**
     * Snapshots taken when an undo is applied; any new saveState clears this stack, so redo only
     * follows undo directly.
     */
    private final Deque<HistoryEntry> redoStack = new LinkedList<>();

    // ================= 选取音频请求码 =================
    private static final int REQUEST_PICK_INSERT_AUDIO = 1003;

    /**
     * Immutable snapshot of the timeline: deep copies of the segments plus the selection index at
     * the moment of capture.
     */
    private static class HistoryEntry {
        final List<InsertSegment> segments;
        final int selectedIndex;

        HistoryEntry(List<InsertSegment> segments, int selectedIndex) {
            this.segments = segments;
            this.selectedIndex = selectedIndex;
        }
    }

    // ================= Lifecycle =================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are built and wired before the base audio starts loading, so the loading overlay
        // and progress text have a binding to update.
        super.onCreate(savedInstanceState);

        binding = ActivityAudioInsertBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupSystemBars();
        setupToolbar();
        setupTimeline();
        setupControls();
        // The first refresh shows an empty timeline: play and export are disabled until the base
        // segment arrives.
        refreshViews();
        updateUndoRedoButtons();

        // The base audio comes in as a string extra; without it the screen stays empty, and
        // launchInsertPicker refuses to open the picker.
        String inputUriStr = getIntent().getStringExtra("audio_uri");
        if (inputUriStr != null) {
            processBaseAudio(Uri.parse(inputUriStr));
        }
    }

    /**
     * Clears the handler queue before releasing the player, so the 30 ms updater and pending posts
     * cannot run against a released player or a null binding.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        stopMediaPlayer();
        // shutdown lets queued tasks finish without interrupting them; their posted results are
        // dropped by the isUiAlive checks, and the base import deletes its copy in that case.
        executor.shutdown();
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
        }
        // The base copy is private to this screen, so it is removed together with the preview.
        if (baseFilePath != null) new File(baseFilePath).delete();
        binding = null;
    }

    /**
     * Leaving the screen pauses playback and keeps the playhead at the paused position, rather
     * than letting audio continue in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausePlaybackIfNeeded();
    }

    // ================= 导入原始音频 =================

    private void processBaseAudio(Uri inputUri) {
        // Loads the base audio in four steps (copy, duration, waveform, title) and reports fixed
        // percentages between them. Any failure removes the partial copy and closes the screen,
        // because nothing can be edited without a base.
        showLoading(getString(R.string.insert_loading_base) + " 0%");

        executor.execute(() -> {
            File baseFile = null;
            try {
                File targetDir = MediaUtils.getAppAudioDir(this);
                // Keeps only the last path component of the provider name, and falls back to a
                // timestamped name when the provider gives none.
                String queriedName = lastNameSegment(getDisplayName(inputUri));
                String dn = (queriedName == null || queriedName.isEmpty())
                        ? "audio_" + System.currentTimeMillis() : queriedName;
                // The timestamp prefix keeps repeated imports of the same name from overwriting
                // each other in the shared audio directory.
                baseFile = new File(targetDir,
                        "insert_base_" + System.currentTimeMillis() + "_" + dn);

                if (!MediaUtils.copyUriToFile(this, inputUri, baseFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) {
                            return;
                        }
                        hideLoading();
                        failAndFinish();
                    });
                    return;
                }

                updateLoadingText(getString(R.string.insert_loading_base) + " 20%");

                // This local shadows the field; the field is assigned only on the main thread
                // after every probe has succeeded.
                String baseFilePath = baseFile.getAbsolutePath();
                long probedDur = MediaUtils.getDuration(this, Uri.fromFile(baseFile));
                // Tries the platform duration probe first and asks AudioEngine only when that
                // returns zero or less; if both fail, the file is treated as undecodable.
                long dur = probedDur <= 0 ? AudioEngine.getDurationMs(baseFilePath) : probedDur;
                if (dur <= 0) {
                    baseFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) {
                            return;
                        }
                        hideLoading();
                        failAndFinish();
                    });
                    return;
                }

                updateLoadingText(getString(R.string.insert_loading_base) + " 45%");

                // Same waveform call as for inserted clips, but with 500 instead of 200 as its
                // argument.
                float[] waveform = AudioEngine.extractWaveform(baseFilePath, 500);

                updateLoadingText(getString(R.string.insert_loading_base) + " 90%");

                String resolvedDisplayName = getAudioTitle(baseFilePath, dn);

                // Everything from here runs on the main thread, which is the only place segments
                // and the base fields are changed.
                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        // The screen closed during loading, so the copy is deleted here because
                        // onDestroy may already have run while baseFilePath was still null.
                        new File(baseFilePath).delete();
                        return;
                    }

                    updateLoadingText(getString(R.string.insert_loading_base) + " 100%");
                    hideLoading();

                    // Drops any preview of a previous base before the segments are replaced.
                    invalidatePreview();

                    this.baseFilePath = baseFilePath;
                    this.displayName = dn;
                    this.baseDurationMs = dur;
                    this.baseWaveformData = waveform;

                    // Resets the timeline to one ORIGINAL segment covering the whole base file,
                    // selected at index 0; the segment is labelled with the metadata title when
                    // one exists.
                    segments.clear();
                    segments.add(new InsertSegment(
                            InsertSegment.Type.ORIGINAL, this.baseFilePath, resolvedDisplayName, 0, baseDurationMs));
                    selectedSegmentIndex = 0;

                    binding.insertTimeline.setWaveform(baseWaveformData, baseDurationMs);
                    refreshViews();
                });

            } catch (Exception e) {
                if (baseFile != null) baseFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        return;
                    }
                    hideLoading();
                    failAndFinish();
                });
            }
        });
    }

    // ================= 插入音频 =================

    private void processInsertAudio(Uri inputUri) {
        // Imports a clip the same way as the base but, on failure, only shows a toast and keeps
        // the screen open, since the existing timeline stays valid.
        showLoading(getString(R.string.insert_loading_base) + " 0%");

        // The insert position is read on the main thread before the background work starts, so
        // moving the playhead during loading does not change where the clip lands.
        long insertAtVirtualMs = binding.insertTimeline.getPlayheadVirtualMs();

        executor.execute(() -> {
            File clipFile = null;
            try {
                File targetDir = MediaUtils.getAppAudioDir(this);
                // The clip copy gets its own timestamped prefix so it cannot collide with the base
                // copy or earlier clips.
                String dn = lastNameSegment(getDisplayName(inputUri));
                if (dn == null || dn.isEmpty()) {
                    dn = "audio_" + System.currentTimeMillis();
                }
                clipFile = new File(targetDir,
                        "insert_clip_" + System.currentTimeMillis() + "_" + dn);

                if (!MediaUtils.copyUriToFile(this, inputUri, clipFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.error_decode_failed, Toast.LENGTH_SHORT).show();
                    });
                    return;
                }

                updateLoadingText(getString(R.string.insert_loading_base) + " 20%");

                String clipPath = clipFile.getAbsolutePath();
                long dur = MediaUtils.getDuration(this, Uri.fromFile(clipFile));
                if (dur <= 0) {
                    dur = AudioEngine.getDurationMs(clipPath);
                }
                if (dur <= 0) {
                    clipFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.error_decode_failed, Toast.LENGTH_SHORT).show();
                    });
                    return;
                }

                updateLoadingText(getString(R.string.insert_loading_base) + " 45%");

                // Inserted clips carry their own waveform on the segment, unlike the base segment
                // whose waveform is given to the view separately.
                float[] waveform = AudioEngine.extractWaveform(clipPath, 200);

                updateLoadingText(getString(R.string.insert_loading_base) + " 90%");

                String resolvedDisplayName = getAudioTitle(clipPath, dn);
                // Effectively-final copies for the lambda, because dur may be reassigned by the
                // fallback probe.
                long finalDur = dur;
                float[] finalWaveform = waveform;

                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    updateLoadingText(getString(R.string.insert_loading_base) + " 100%");
                    hideLoading();
                    doInsert(insertAtVirtualMs, clipPath, resolvedDisplayName, finalDur, finalWaveform);
                    // After the insert, the playhead is returned to the insertion point, which is
                    // where the new clip now starts.
                    binding.insertTimeline.seekTo(insertAtVirtualMs);
                    updatePositionDisplay(insertAtVirtualMs);
                });

            } catch (Exception e) {
                if (clipFile != null) clipFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, R.string.error_decode_failed, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Runs on the executor thread. It returns the trimmed metadata title when present; otherwise
     * it returns the fallback with its extension removed, e.g. "song.mp3" becomes "song". Errors
     * while reading or releasing the retriever are swallowed and lead to the fallback.
     */
    private String getAudioTitle(String filePath, String fallbackDisplayName) {
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(filePath);
            String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (title != null && !title.trim().isEmpty()) {
                return title.trim();
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (mmr != null) {
                    mmr.release();
                }
            } catch (Exception ignored) {
            }
        }
        return stripExtension(fallbackDisplayName);
    }

    /**
     * Inserts a clip of durationMs at a virtual timeline position and pushes later segments right
     * by the same amount. There are three cases: at a segment start, at or past a segment end, or
     * inside a segment, which splits it in two.
     */
    private void doInsert(long insertVirtualMs, String clipPath, String displayName,
                          long durationMs, float[] waveformData) {
        long totalDur = getTotalVirtualDurationMs();
        // With no segments the total is 0 and nothing is inserted, and no undo snapshot is taken.
        if (totalDur <= 0) return;

        // Clamps the request into [0, total]; e.g. 12000 on a 10000 ms timeline becomes 10000.
        long clampedVirtual = Math.max(0, Math.min(insertVirtualMs, totalDur));

        // The snapshot is taken before any segment is changed, so a single undo removes the whole
        // insert, including a split.
        saveState();
        invalidatePreview();

        // The timeline view reports which segment covers the position; a negative result is
        // treated as the exact end of the timeline.
        int splitIndex = binding.insertTimeline.segmentIndexAt(clampedVirtual);

        InsertSegment ins = new InsertSegment(InsertSegment.Type.INSERTED,
                clipPath, displayName, 0, durationMs, clampedVirtual);
        ins.setWaveformData(waveformData);

        if (splitIndex < 0) {
            // 在 total 末尾恰好插入：追加
            segments.add(ins);
            selectedSegmentIndex = segments.size() - 1;
        } else {
            InsertSegment target = segments.get(splitIndex);
            long relVirtual = clampedVirtual - target.timelineStartMs;

            // At a segment's start, every segment starting at or after the point, including the
            // target itself, moves right by durationMs. The clip then takes the target's old list
            // slot.
            if (relVirtual <= 0) {
                // 在 segment 起点插入：直接插入到 splitIndex 之前
                for (InsertSegment s : segments) {
                    if (s.timelineStartMs >= clampedVirtual) {
                        s.timelineStartMs += durationMs;
                    }
                }
                segments.add(splitIndex, ins);
                selectedSegmentIndex = splitIndex;
            } else if (relVirtual >= target.getDurationMs()) {
                // 在 segment 末尾之后插入：与下一个 segment 无覆盖
                long afterVirtual = target.getTimelineEndMs();
                for (InsertSegment s : segments) {
                    if (s.timelineStartMs >= afterVirtual) {
                        s.timelineStartMs += durationMs;
                    }
                }
                ins.timelineStartMs = afterVirtual;
                segments.add(splitIndex + 1, ins);
                selectedSegmentIndex = splitIndex + 1;
            } else {
                // 在 segment 中间插入：先拆分原段，再在中间插入
                // 时间轴上：[target 的 0~relVirtual] + [ins] + [target 的 relVirtual~end] + [splitIndex+1 后续...]
                long splitSourcePoint = target.getStartMs() + relVirtual;

                // 左半段：覆盖原始音频 [start, splitSourcePoint)
                InsertSegment left = new InsertSegment(
                        target.getType(), target.getFilePath(), target.getFileName(),
                        target.getStartMs(), splitSourcePoint, target.timelineStartMs);
                left.setColor(target.getColor());
                left.setWaveformData(target.getWaveformData());

                // 右半段：覆盖原始音频 [splitSourcePoint, end)，时间轴起点后移
                InsertSegment right = new InsertSegment(
                        target.getType(), target.getFilePath(), target.getFileName(),
                        splitSourcePoint, target.getEndMs(), clampedVirtual + durationMs);
                right.setColor(target.getColor());
                right.setWaveformData(target.getWaveformData());

                // 把 splitIndex 之后的所有 segment 时间轴起点后移 durationMs
                for (int i = 0; i < segments.size(); i++) {
                    // The target is skipped because it is replaced below by left and right, which
                    // already carry their final timeline positions.
                    if (i == splitIndex) continue;
                    InsertSegment s = segments.get(i);
                    if (s.timelineStartMs >= clampedVirtual) {
                        s.timelineStartMs += durationMs;
                    }
                }

                // Each add at the same index pushes the previous one right, so the final order is
                // left, ins, right, with the clip selected at splitIndex + 1.
                segments.remove(splitIndex);
                segments.add(splitIndex, right);
                segments.add(splitIndex, ins);
                segments.add(splitIndex, left);
                selectedSegmentIndex = splitIndex + 1;
            }
        }

        refreshViews();
    }

    // ================= 控件 =================

    private void setupControls() {
        // Each handler re-checks isEnabled because the listeners stay attached while a tool is
        // only shown as disabled.
        binding.btnInsert.setOnClickListener(v -> {
            if (!binding.btnInsert.isEnabled()) return;
            pausePlaybackIfNeeded();
            launchInsertPicker();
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
            // Each zoom step divides or multiplies by 1.25, e.g. 2.0 becomes 1.6 when zooming out
            // or 2.5 when zooming in. The view applies its own limits, and the buttons are
            // recomputed afterwards.
            binding.insertTimeline.setZoomLevel(binding.insertTimeline.getZoomLevel() / 1.25f);
            updateZoomButtons();
            updatePositionDisplay(binding.insertTimeline.getPlayheadVirtualMs());
        });

        binding.btnZoomIn.setOnClickListener(v -> {
            if (!binding.btnZoomIn.isEnabled()) return;
            pausePlaybackIfNeeded();
            binding.insertTimeline.setZoomLevel(binding.insertTimeline.getZoomLevel() * 1.25f);
            updateZoomButtons();
            updatePositionDisplay(binding.insertTimeline.getPlayheadVirtualMs());
        });
    }

    /**
     * Opens the picker for one file in return mode; the chosen URI comes back through
     * onActivityResult under REQUEST_PICK_INSERT_AUDIO.
     */
    private void launchInsertPicker() {
        if (segments.isEmpty()) {
            Toast.makeText(this, R.string.insert_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(AudioInsertActivity.this, AudioPickerActivity.class);
        intent.putExtra("audio_picker_mode", "single");
        intent.putExtra("audio_picker_target", "return_selection");
        startActivityForResult(intent, REQUEST_PICK_INSERT_AUDIO);
    }

    /**
     * Removes the selected segment after taking an undo snapshot. The last remaining segment
     * cannot be deleted, so the timeline never becomes empty through this path.
     */
    private void deleteSelectedSegment() {
        if (selectedSegmentIndex < 0 || selectedSegmentIndex >= segments.size()) {
            Toast.makeText(this, R.string.insert_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (segments.size() <= 1) {
            Toast.makeText(this, R.string.insert_cannot_delete_only, Toast.LENGTH_SHORT).show();
            return;
        }

        saveState();
        invalidatePreview();

        segments.remove(selectedSegmentIndex);
        // Clears the selection, which disables insert and delete until the user taps another
        // segment.
        selectedSegmentIndex = -1;
        refreshViews();
    }

    // ================= 播放 =================

    private void togglePlayback() {
        // Chooses the cheapest way to play: the base file directly when the timeline is unedited,
        // an existing preview when one is still valid, otherwise a fresh render.
        if (isPlaying) {
            pausePlayback();
        } else {
            long virtualMs = binding.insertTimeline.getPlayheadVirtualMs();
            if (!requiresRenderedPreview()) {
                startPlayingPreview(baseFilePath, virtualMs);
            } else if (hasValidPreview()) {
                startPlayingPreview(previewFile.getAbsolutePath(), virtualMs);
            } else {
                renderAndPlay(virtualMs);
            }
        }
    }

    /**
     * Returns false only when the timeline is exactly one ORIGINAL segment that covers the whole
     * base file, from 0 to baseDurationMs, and starts at timeline 0. In that case the base file
     * and the timeline match one to one and no render is needed.
     */
    private boolean requiresRenderedPreview() {
        if (baseFilePath == null || baseDurationMs <= 0 || segments.size() != 1) {
            return true;
        }
        InsertSegment only = segments.get(0);
        return only.getType() != InsertSegment.Type.ORIGINAL
                || !baseFilePath.equals(only.getFilePath())
                || only.getStartMs() != 0
                || only.getEndMs() != baseDurationMs
                || only.timelineStartMs != 0;
    }

    /**
     * Requires the flag and the file on disk, so a preview deleted from outside is rendered again
     * instead of failing in MediaPlayer.
     */
    private boolean hasValidPreview() {
        return previewValid && previewFile != null && previewFile.exists();
    }

    /**
     * Renders the current segments to a new timestamped MP3 in the app audio directory, then
     * starts playback at the requested timeline position once rendering succeeds.
     */
    private void renderAndPlay(long startAtVirtualMs) {
        if (segments.isEmpty()) return;

        long totalDur = getTotalVirtualDurationMs();

        showLoading(getString(R.string.insert_loading_preview) + " 0%");

        File outDir = MediaUtils.getAppAudioDir(this);
        previewFile = new File(outDir, "insert_preview_" + System.currentTimeMillis() + ".mp3");

        AudioEngine.insertSegmentsAsync(segments, previewFile.getAbsolutePath(),
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int progress) {
                        // Progress may arrive off the main thread; updateLoadingText posts it to
                        // the main thread when needed.
                        updateLoadingText(getString(R.string.insert_loading_preview) + " " + progress + "%");
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) {
                                // The screen is gone, so the freshly rendered file is removed
                                // instead of being kept as a preview.
                                new File(outputPath).delete();
                                return;
                            }
                            updateLoadingText(getString(R.string.insert_loading_preview) + " 100%");
                            hideLoading();
                            previewValid = true;
                            startPlayingPreview(outputPath, startAtVirtualMs);
                        });
                    }

                    @Override
                    public void onError(String error) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) {
                                return;
                            }
                            hideLoading();
                            Toast.makeText(AudioInsertActivity.this,
                                    error != null ? error : getString(R.string.error_decode_failed),
                                    Toast.LENGTH_SHORT).show();
                        });
                    }
                }, totalDur);
    }

    /**
     * Always releases any current player first, so only one MediaPlayer exists at a time. The
     * timeline position is used as the file position, clamped to the file's duration; e.g. a 12000
     * ms playhead on a 10000 ms file seeks to 10000.
     */
    private void startPlayingPreview(String filePath, long startAtVirtualMs) {
        stopMediaPlayer();

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            // Synchronous prepare, so the duration is known before seeking.
            mediaPlayer.prepare();
            previewDurationMs = mediaPlayer.getDuration();

            long seekTo = Math.max(0, Math.min(startAtVirtualMs, previewDurationMs));
            if (seekTo > 0) {
                mediaPlayer.seekTo((int) seekTo);
            }

            // On natural completion the playhead parks at the end; isPlaying is cleared even if
            // the screen is closing.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                if (!isUiAlive()) {
                    return;
                }
                binding.btnPlayPause.setImageResource(R.drawable.ic_play_audio);
                binding.insertTimeline.seekTo(previewDurationMs);
                updatePositionDisplay(previewDurationMs);
            });

            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause_audio);
            // The play state is set before the updater starts, because the updater stops at once
            // when isPlaying is false.
            startPlaybackUpdater();

        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.error_decode_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the player position before releasing the player and moves the playhead there. If the
     * read throws, the current playhead is kept.
     */
    private void pausePlayback() {
        if (mediaPlayer == null || !isPlaying) return;

        long currentMs;
        try {
            currentMs = mediaPlayer.getCurrentPosition();
        } catch (Exception ignored) {
            currentMs = binding.insertTimeline.getPlayheadVirtualMs();
        }

        stopMediaPlayer();
        isPlaying = false;
        binding.btnPlayPause.setImageResource(R.drawable.ic_play_audio);

        binding.insertTimeline.seekTo(currentMs);
        updatePositionDisplay(currentMs);
    }

    private void pausePlaybackIfNeeded() {
        if (isPlaying) {
            pausePlayback();
        }
    }

    /**
     * Unlike pausePlayback, this leaves the playhead where it is; it is used when a preview is
     * discarded or an export begins.
     */
    private void stopPlayback() {
        isPlaying = false;
        stopMediaPlayer();
        binding.btnPlayPause.setImageResource(R.drawable.ic_play_audio);
    }

    /**
     * Stops and releases the player while ignoring state errors from MediaPlayer, and always
     * clears the reference so later checks see no player.
     */
    private void stopMediaPlayer() {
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

    /**
     * Polls the player every 30 ms on the main thread and stops by no longer re-posting itself
     * once playback ends. While the user touches the timeline, the poll leaves the playhead alone
     * so it does not fight the drag.
     */
    private void startPlaybackUpdater() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isPlaying && mediaPlayer != null) {
                    try {
                        long currentMs = mediaPlayer.getCurrentPosition();
                        if (!binding.insertTimeline.isTouching()) {
                            binding.insertTimeline.seekTo(currentMs);
                            updatePositionDisplay(currentMs);
                        }
                    } catch (Exception ignored) {
                    }
                    mainHandler.postDelayed(this, 30);
                }
            }
        });
    }

    // ================= 工作区 =================

    private void setupTimeline() {
        // Bridges timeline gestures to the activity: selection, drag start and finish, and
        // playhead scrubbing.
        binding.insertTimeline.setListener(new InsertTimelineView.TimelineListener() {
            @Override
            public void onSegmentSelected(int index) {
                selectSegment(index);
            }

            @Override
            public void onSegmentMoved(int insertIndex) {
                invalidatePreview();
                updatePositionDisplay(binding.insertTimeline.getPlayheadVirtualMs());
                updateInsertButton();
                updateDeleteButton();
                updateZoomButtons();
            }

            @Override
            public void onPlayheadSeek(long virtualMs) {
                updatePositionDisplay(virtualMs);
                // Seeks the live player only for user scrubs, detected by isTouching, so playhead
                // moves made by the updater do not feed back into the player.
                if (isPlaying && mediaPlayer != null && previewDurationMs > 0
                        && binding.insertTimeline.isTouching()) {
                    long clamped = Math.max(0, Math.min(virtualMs, previewDurationMs));
                    mediaPlayer.seekTo((int) clamped);
                }
            }

            @Override
            public void onDragStart() {
                // Pausing and snapshotting before the drag means one undo restores the layout from
                // before the drag.
                pausePlaybackIfNeeded();
                saveState();
            }
        });
    }

    /**
     * Any out-of-range index, including a tap on empty space reported as negative, clears the
     * selection.
     */
    private void selectSegment(int index) {
        if (index >= 0 && index < segments.size()) {
            selectedSegmentIndex = index;
        } else {
            selectedSegmentIndex = -1;
        }
        binding.insertTimeline.setSelectedSegmentIndex(selectedSegmentIndex);
        updateInsertButton();
        updateDeleteButton();
    }

    // ================= Toolbar =================

    private void setupToolbar() {
        // Back pauses first so the player position is settled before finish; onDestroy releases
        // the player.
        binding.btnBack.setOnClickListener(v -> {
            pausePlaybackIfNeeded();
            finish();
        });

        binding.btnUndo.setOnClickListener(v -> {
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
            // Export stops here when the storage permission check fails; the helper decides what
            // the user sees.
            if (!PermissionHelper.checkStoragePermission(this)) {
                return;
            }
            pausePlaybackIfNeeded();
            String defaultName = getDefaultSaveName();
            ActivityResultHelper.showSaveDialog(this, defaultName,
                    selectedFileName -> {
                        // Keeping the suggested name stores null, so the export is named
                        // "inserted" plus a timestamp rather than after the source file.
                        exportName = selectedFileName.equals(defaultName) ? null : selectedFileName;
                        exportResult();
                    });
        });
    }

    private void setupSystemBars() {
        // Dark status and navigation bars with light icons, since light appearance is turned off
        // for both.
        int bg = Color.rgb(18, 18, 24);
        getWindow().setStatusBarColor(bg);
        getWindow().setNavigationBarColor(bg);

        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(
                getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    // ================= 撤销/重做 =================

    private void saveState() {
        List<InsertSegment> copy = new ArrayList<>();
        for (InsertSegment s : segments) {
            copy.add(s.copy());
        }
        undoStack.push(new HistoryEntry(copy, selectedSegmentIndex));
        if (undoStack.size() > MAX_UNDO) {
            ((LinkedList<HistoryEntry>) undoStack).removeLast();
        }
        redoStack.clear();
        updateUndoRedoButtons();
    }

    private void undo() {
        if (undoStack.isEmpty()) {
            Toast.makeText(this, R.string.insert_undo_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // The current state goes onto the redo stack before restoring, so redo can return to it.
        List<InsertSegment> currentCopy = new ArrayList<>();
        for (InsertSegment s : segments) {
            currentCopy.add(s.copy());
        }
        redoStack.push(new HistoryEntry(currentCopy, selectedSegmentIndex));

        restoreState(undoStack.pop());
    }

    private void redo() {
        if (redoStack.isEmpty()) {
            Toast.makeText(this, R.string.insert_redo_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        List<InsertSegment> currentCopy = new ArrayList<>();
        for (InsertSegment s : segments) {
            currentCopy.add(s.copy());
        }
        undoStack.push(new HistoryEntry(currentCopy, selectedSegmentIndex));

        restoreState(redoStack.pop());
    }

    /**
     * Copies the entry's segments again, so editing after an undo cannot change a snapshot that is
     * still on either stack. An out-of-range selection is pulled back to the last segment, or to
     * -1 when the list is empty.
     */
    private void restoreState(HistoryEntry entry) {
        invalidatePreview();
        segments.clear();
        for (InsertSegment s : entry.segments) {
            segments.add(s.copy());
        }
        selectedSegmentIndex = entry.selectedIndex;
        if (selectedSegmentIndex >= segments.size()) {
            selectedSegmentIndex = segments.isEmpty() ? -1 : segments.size() - 1;
        }
        refreshViews();
        updateUndoRedoButtons();
    }

    /**
     * Any change to the timeline ends playback and deletes the rendered preview, because the
     * preview no longer matches the segments.
     */
    private void invalidatePreview() {
        if (isPlaying || mediaPlayer != null) {
            stopPlayback();
        }
        previewValid = false;
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
            previewFile = null;
        }
    }

    /**
     * Pushes the segments and selection into the timeline view, then recomputes every control.
     * Play and export stay disabled, at 30% alpha, while there are no segments.
     */
    private void refreshViews() {
        if (!isUiAlive()) {
            return;
        }
        binding.insertTimeline.setSegments(segments);
        binding.insertTimeline.setSelectedSegmentIndex(selectedSegmentIndex);
        updatePositionDisplay(binding.insertTimeline.getPlayheadVirtualMs());
        updateDeleteButton();
        updateInsertButton();
        updateUndoRedoButtons();
        updateZoomButtons();

        boolean hasAudio = !segments.isEmpty();
        binding.btnPlayPause.setEnabled(hasAudio);
        binding.btnPlayPause.setAlpha(hasAudio ? 1f : 0.3f);
        binding.btnExport.setEnabled(hasAudio);
        binding.btnExport.setAlpha(hasAudio ? 1f : 0.3f);
    }

    private void updateInsertButton() {
        if (!isUiAlive()) {
            return;
        }
        // Insert needs a selected segment, even though the insert position comes from the
        // playhead.
        boolean hasSelection = selectedSegmentIndex >= 0 && selectedSegmentIndex < segments.size();
        setToolState(binding.btnInsert, binding.ivInsert, binding.tvInsert, hasSelection);
    }

    private void updateDeleteButton() {
        if (!isUiAlive()) {
            return;
        }
        // Delete needs a valid selection and at least two segments, matching the checks in
        // deleteSelectedSegment.
        boolean enabled = selectedSegmentIndex >= 0
                && selectedSegmentIndex < segments.size()
                && segments.size() > 1;
        setToolState(binding.btnDelete, binding.ivDelete, binding.tvDelete, enabled);
    }

    /**
     * Undo and redo are enabled independently from their stacks, and their icons are dimmed with a
     * translucent tint when empty.
     */
    private void updateUndoRedoButtons() {
        boolean undoEmpty = undoStack.isEmpty();
        boolean redoEmpty = redoStack.isEmpty();
        binding.btnUndo.setEnabled(!undoEmpty);
        binding.btnRedo.setEnabled(!redoEmpty);
        binding.btnUndo.setImageTintList(ColorStateList.valueOf(
                undoEmpty ? COLOR_TITLE_ICON_DISABLED : COLOR_TITLE_ICON_ENABLED));
        binding.btnRedo.setImageTintList(ColorStateList.valueOf(
                redoEmpty ? COLOR_TITLE_ICON_DISABLED : COLOR_TITLE_ICON_ENABLED));
    }

    private void updateZoomButtons() {
        if (!isUiAlive()) {
            return;
        }
        boolean hasAudio = !segments.isEmpty();
        // The 0.01 margins absorb float drift from repeated 1.25 steps, so a zoom that is nearly
        // at a limit still counts as at the limit.
        boolean canZoomOut = hasAudio && binding.insertTimeline.getZoomLevel() > 1.01f;
        boolean canZoomIn = hasAudio
                && binding.insertTimeline.getZoomLevel() < binding.insertTimeline.getMaxZoomLevelForRuler() - 0.01f;

        binding.btnZoomOut.setEnabled(canZoomOut);
        binding.btnZoomIn.setEnabled(canZoomIn);
        binding.btnZoomOut.setColorFilter(canZoomOut ? COLOR_TITLE_ICON_ENABLED : COLOR_TOOL_DISABLED);
        binding.btnZoomIn.setColorFilter(canZoomIn ? COLOR_TITLE_ICON_ENABLED : COLOR_TOOL_DISABLED);
    }

    /**
     * Alpha stays at 1 and the disabled state is shown only through the grey icon and text color.
     */
    private void setToolState(View tool, ImageView icon, TextView text, boolean enabled) {
        int color = enabled ? COLOR_TOOL_ENABLED : COLOR_TOOL_DISABLED;
        tool.setEnabled(enabled);
        tool.setAlpha(1f);
        icon.setColorFilter(color);
        text.setTextColor(color);
    }

    // ================= 保存/导出 =================

    private void exportResult() {
        if (segments.isEmpty()) {
            Toast.makeText(this, R.string.insert_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        stopPlayback();

        // The total is the furthest segment end, not a sum of durations, and it is passed to the
        // engine along with the segments.
        long totalDur = getTotalVirtualDurationMs();

        showLoading(getString(R.string.insert_saving) + " 0%");

        File outDir = MediaUtils.getAppAudioDir(this);
        String outName = MediaUtils.buildTimestampedName(
                exportName != null ? MediaUtils.sanitizeFileName(exportName, "inserted") : "inserted", "mp3");
        File outFile = new File(outDir, outName);

        AudioEngine.insertSegmentsAsync(segments, outFile.getAbsolutePath(),
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int progress) {
                        updateLoadingText(getString(R.string.insert_saving) + " " + progress + "%");
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) {
                                return;
                            }
                            updateLoadingText(getString(R.string.insert_saving) + " 100%");
                            // The project is recorded before the result screen opens, so the saved
                            // file is listed under projects even if the user leaves from there.
                            saveProject(outputPath);
                            Toast.makeText(AudioInsertActivity.this, R.string.insert_save_success,
                                    Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            hideLoading();
                            ActivityResultHelper.openResult(AudioInsertActivity.this, outputPath);
                        });
                    }

                    @Override
                    public void onError(String error) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) {
                                return;
                            }
                            hideLoading();
                            Toast.makeText(AudioInsertActivity.this,
                                    error != null ? error : getString(R.string.error_decode_failed),
                                    Toast.LENGTH_SHORT).show();
                        });
                    }
                }, totalDur);
    }

    /**
     * Prefers the provider file name, then the base copy's name. The extension is dropped, and if
     * the name sanitizes to nothing the module name is used.
     */
    private String getDefaultSaveName() {
        String name = (displayName != null && !displayName.isEmpty()) ? displayName : MediaUtils.getBaseName(baseFilePath);
        String baseName = MediaUtils.getBaseName(name);
        return MediaUtils.sanitizeFileName(baseName, getString(MODULE_NAME_RES));
    }

    /**
     * Records the exported file in the project database. The path is first resolved through
     * MediaUtils and its size is read from that file. The duration is the timeline total, and a
     * missing extension is stored as "mp3". The insert itself runs on the executor, off the main
     * thread, and any failure while building the record is ignored.
     */
    private void saveProject(String outputPath) {
        String finalName = MediaUtils.resolveAudioPath(this, outputPath);

        try {
            long outputDurationMs = getTotalVirtualDurationMs();
            long outputSize = new File(finalName).length();

            String fileBaseName = MediaUtils.getBaseName(finalName);
            String format = MediaUtils.getExtension(finalName);
            if (format.isEmpty()) format = "mp3";

            AudioProject project = new AudioProject(fileBaseName, finalName,
                    outputDurationMs, format, outputSize);

            executor.execute(() -> AppDatabase.getInstance(this).projectDao().insert(project));
        } catch (Exception ignored) {
        }
    }

    /**
     * Takes the maximum segment end, so an empty list gives 0. Callers rely on this 0 to skip
     * inserting and to show "0:00.0".
     */
    private long getTotalVirtualDurationMs() {
        long total = 0;
        for (InsertSegment s : segments) {
            total = Math.max(total, s.getTimelineEndMs());
        }
        return total;
    }

    // ================= Helper =================

    private void showLoading(String text) {
        if (!isUiAlive()) {
            return;
        }
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        updateLoadingText(text);
    }

    private void hideLoading() {
        if (!isUiAlive()) {
            return;
        }
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Safe to call from any thread: on the main thread it sets the text directly, otherwise it
     * posts the update. Both paths skip the update once the screen is gone.
     */
    private void updateLoadingText(String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!isUiAlive()) {
                return;
            }
            binding.tvLoadingText.setText(text);
            return;
        }
        mainHandler.post(() -> {
            if (!isUiAlive()) {
                return;
            }
            binding.tvLoadingText.setText(text);
        });
    }

    /**
     * False once the binding is cleared in onDestroy or the activity is finishing, so late
     * callbacks do nothing.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    /**
     * Used only when the base audio cannot be loaded, since the screen has nothing to edit without
     * it.
     */
    private void failAndFinish() {
        hideLoading();
        Toast.makeText(this, R.string.error_decode_failed, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void updatePositionDisplay(long timelineMs) {
        if (!isUiAlive()) {
            return;
        }
        binding.tvPosition.setText(formatTenthsTime(timelineMs)
                + " / " + formatTenthsTime(getTotalVirtualDurationMs()));
    }

    /**
     * Formats as minutes, two-digit seconds and tenths, e.g. 65432 ms gives "1:05.4". Negative
     * input is treated as 0 and gives "0:00.0".
     */
    private String formatTenthsTime(long ms) {
        long clamped = Math.max(0, ms);
        long totalSec = clamped / 1000;
        long minutes = totalSec / 60;
        long seconds = totalSec % 60;
        long tenths = (clamped % 1000) / 100;
        return String.format(Locale.US, "%d:%02d.%d", minutes, seconds, tenths);
    }

    /**
     * Asks the content resolver for the provider display name. It returns null for a missing row
     * or column or for any query error, and callers then fall back to a timestamped name.
     */
    private String getDisplayName(Uri uri) {
        try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c == null || !c.moveToFirst()) return null;
            int nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (nameIndex < 0) return null;
            return c.getString(nameIndex);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts either a single "audio_uri" extra or the first entry of "audio_uris". Other
        // results go to ActivityResultHelper, which decides whether this screen should finish.
        if (requestCode == REQUEST_PICK_INSERT_AUDIO && resultCode == RESULT_OK && data != null) {
            String uriStr = data.getStringExtra("audio_uri");
            if (uriStr == null) {
                ArrayList<String> uris = data.getStringArrayListExtra("audio_uris");
                if (uris != null && !uris.isEmpty()) {
                    uriStr = uris.get(0);
                }
            }
            if (uriStr != null) {
                processInsertAudio(Uri.parse(uriStr));
            }
        } else if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    /**
     * Keeps the text after the last '/' and then after the last '\'. E.g. "a/b\c.mp3" becomes
     * "c.mp3", while a name without separators is returned whole.
     */
    private static String lastNameSegment(String name) {
        if (name == null) return null;
        String n = name.substring(name.lastIndexOf('/') + 1);
        return n.substring(n.lastIndexOf('\\') + 1);
    }

    /**
     * Removes the text from the last dot only when the dot is not the first character, so
     * "song.mp3" becomes "song" and ".hidden" stays unchanged. Null or empty input gives "".
     */
    private String stripExtension(String name) {
        if (name == null || name.isEmpty()) return "";
        String safe = name;
        int idx = safe.lastIndexOf('.');
        if (idx > 0) safe = safe.substring(0, idx);
        return safe;
    }
}
