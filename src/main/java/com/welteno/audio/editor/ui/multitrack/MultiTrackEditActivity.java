/*
 * Runs a multi-track audio editor in which picked audio files are copied into the app audio
 * directory on a single background executor, then measured and sampled for a waveform, and each
 * one becomes a clip on its own new track in the tracks list that the timeline view draws. Edits
 * call saveState before they change anything. saveState pushes a deep copy onto the undo stack,
 * clears redo, and deletes the rendered preview and the per-track FX renders. Playback renders a
 * deep copy of the tracks with AudioEngine.renderMix and plays that file with MediaPlayer from the
 * playhead; a 30 ms loop moves the playhead forward. Background results come back through
 * mainHandler, and most posted steps first check isUiAlive. Export renders the same mix to a
 * timestamped MP3, publishes it to the media store, records a project row and opens the
 * save-result screen.
 */
package com.welteno.audio.editor.ui.multitrack;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.WindowInsetsControllerCompat;

import app.files.MediaUtils;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityMultiTrackEditBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.model.MultiTrackClip;
import com.welteno.audio.editor.model.TrackData;
import com.welteno.audio.editor.ui.audiopicker.AudioPickerActivity;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.ui.multitrack.fx.MultiTrackFxEqualizerActivity;
import com.welteno.audio.editor.ui.multitrack.fx.MultiTrackFxReverbActivity;
import com.welteno.audio.editor.ui.multitrack.fx.MultiTrackFxVocalEffectsActivity;
import com.welteno.audio.editor.ui.multitrack.fx.TrackFxRegistry;
import com.welteno.audio.editor.ui.saveresult.SaveResultActivity;
import com.welteno.audio.editor.view.MultiTrackTimelineView;

import androidx.activity.result.contract.ActivityResultContracts;
import dialog.ConversionDialog;
import helpers.PermissionHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Multi-track audio editor activity with a timeline of tracks and clips.
 */
public class MultiTrackEditActivity extends AdAwareActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell the
     * save-result screen apart from the audio picker.
     */
    private static final int REQUEST_SAVE_RESULT = 1002;
    private static final int REQUEST_PICK_AUDIO_TO_ADD = 1003;

    /**
     * Decides what a document-picker result does: ADD places the file on a new track at the
     * playhead, and REPLACE swaps the source of the selected clip.
     */
    private static final int PICK_MODE_ADD = 0;
    private static final int PICK_MODE_REPLACE = 1;
    /**
     * Tints for the undo, redo and zoom icons. The zoom buttons use COLOR_TOOL_DISABLED when
     * disabled instead of the title disabled tint.
     */
    private static final int COLOR_TITLE_ICON_ENABLED = 0xFFDDDDDD;
    private static final int COLOR_TITLE_ICON_DISABLED = 0x66FFFFFF;
    /**
     * Tints that setToolState applies to the icon and label of each bottom tool.
     */
    private static final int COLOR_TOOL_ENABLED = 0xFFFFFFFF;
    private static final int COLOR_TOOL_DISABLED = 0xFF999999;

    /**
     * Set in onCreate and nulled at the end of onDestroy; isUiAlive checks it so that late
     * callbacks never touch views after destruction.
     */
    private ActivityMultiTrackEditBinding binding;

    // Track data
    private final List<TrackData> tracks = new ArrayList<>();

    // FX session ids
    private final List<String> fxSessionIds = new ArrayList<>();

    // Undo/Redo
    private static final int MAX_UNDO = 30;
    /**
     * The newest snapshot is at the front, because push and pop both work on the head; saveState
     * trims the tail so that at most MAX_UNDO entries stay.
     */
    private final Deque<EditSnapshot> undoStack = new LinkedList<>();
    /**
     * Only undo fills this stack. saveState clears it, because a new edit makes the undone states
     * unreachable.
     */
    private final Deque<EditSnapshot> redoStack = new LinkedList<>();

    // Playback
    private MediaPlayer mediaPlayer;
    /**
     * True from mediaPlayer.start until stopPlayback. The playhead updater loop and the seek in
     * onPlayheadChanged both run only while it is set.
     */
    private boolean isPlaying = false;
    /**
     * Path of the last rendered preview mix. The file is deleted when the preview is invalidated,
     * replaced by a newer render, or the activity is destroyed.
     */
    private String previewFilePath;
    /**
     * A preview is reused only while this flag is true and the file still exists; see
     * hasReusablePreview.
     */
    private boolean previewValid = false;
    /**
     * Every UI change from background work goes through this main-looper handler, and onDestroy
     * removes all of its pending callbacks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single thread, so imports, replacements, trim post-processing and project inserts run one at
     * a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Playback timing
    private long playbackStartTimeMs = 0;
    /**
     * Together with playbackStartTimeMs, this holds the timeline position and the wall-clock time
     * of the last start or seek; the updater adds the elapsed wall time to this base to move the
     * playhead.
     */
    private long playbackStartPositionMs = 0;

    // Track counter for naming
    private int trackCounter = 0;

    // Pick mode
    private int currentPickMode = PICK_MODE_ADD;

    // =========================================================================
    // Undo/Redo snapshots
    // =========================================================================

    private static class EditSnapshot {
        /**
         * Deep copies made by deepCopyTracks. restoreState puts these same objects straight back
         * into tracks.
         */
        final List<TrackData> tracks;
        /**
         * The trackCounter value at snapshot time. Restoring it means tracks added after an undo
         * get the same colours and numbers as the ones undone.
         */
        final int trackCount;

        EditSnapshot(List<TrackData> tracks, int trackCount) {
            this.tracks = tracks;
            this.trackCount = trackCount;
        }
    }

    // =========================================================================
    // File picker
    // =========================================================================

    private final ActivityResultLauncher<String[]> filePickerLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.OpenDocument(),
                    uri -> {
                        // A null URI means the picker was dismissed without a choice, so nothing
                        // changes.
                        if (uri == null) {
                            return;
                        }
                        // The mode is read when the result arrives, not when the picker opened.
                        // replaceSelectedClip sets REPLACE just before it launches the picker.
                        if (currentPickMode == PICK_MODE_REPLACE) {
                            onReplaceFilePicked(uri);
                        } else {
                            onAudioFilePicked(uri);
                        }
                    }
            );

    // =========================================================================
    // Lifecycle
    // =========================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding has to exist before any setup step, because each of them reads or wires
        // views through it.
        binding = ActivityMultiTrackEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupTimeline();
        setupBottomControls();

        // Runs last, because it reads the playhead from the timeline that is already configured
        // and shows the loading overlay.
        handleInitialPickedAudios();
    }

    // =========================================================================
    // System Bars
    // =========================================================================

    private void setupSystemBars() {
        // The same opaque colour fills the status bar and the navigation bar. The light-appearance
        // flags are cleared so the system draws light icons on the bars.
        int toolbarColor = 0xFF121218;
        getWindow().setStatusBarColor(toolbarColor);
        getWindow().setNavigationBarColor(toolbarColor);
        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(false);
        windowInsetsController.setAppearanceLightNavigationBars(false);
    }

    // =========================================================================
    // Toolbar
    // =========================================================================

    private void setupToolbar() {
        // Back only finishes; onPause stops playback, and onDestroy releases the player and
        // temporary files.
        binding.btnBack.setOnClickListener(v -> finish());

        // Handlers return early while the button is disabled. Playback is paused first because
        // restoreState deletes the preview file that the player is reading.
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

        updateUndoRedoButtons();
    }

    // =========================================================================
    // Timeline
    // =========================================================================

    private void setupTimeline() {
        // The timeline reports selection, playhead, zoom, drag and track-tap events here, and each
        // one is mapped to a UI refresh or an editor action.
        binding.timelineView.setOnTimelineListener(new MultiTrackTimelineView.TimelineListener() {
            @Override
            public void onClipSelected(MultiTrackClip clip, int trackIndex) {
                updateButtonStates();
            }

            @Override
            public void onPlayheadChanged(long timeMs) {
                // The position label follows the playhead. The player is only re-seeked while
                // playing; when paused, playPreviewFile starts from the timeline playhead anyway.
                updatePositionDisplay(timeMs);
                if (isPlaying) seekPlaybackTo(timeMs);
            }

            @Override
            public void onZoomChanged() {
                updateZoomButtons();
            }

            @Override
            public void onDragStarted() {
                // The snapshot is taken when a drag begins, before the view moves the clip, so one
                // undo returns the whole drag.
                saveState();
            }

            @Override
            public void onTrackTapped(int trackIndex) {
                // Tapping a track header opens the FX dialog for that track index.
                showTrackFxDialog(trackIndex);
            }
        });
    }

    // =========================================================================
    // Bottom Controls
    // =========================================================================

    private void setupBottomControls() {
        // Every tool handler follows the same pattern: return if the button is disabled, pause
        // playback so the preview is not changed underneath the player, then run the action.
        binding.btnAddMusic.setOnClickListener(v -> {
            if (!binding.btnAddMusic.isEnabled()) return;
            pausePlaybackIfNeeded();
            // Resets the pick mode, although adding music goes through AudioPickerActivity and its
            // result arrives in onActivityResult, not in the document picker callback.
            currentPickMode = PICK_MODE_ADD;
            addMusicToNewTrack();
        });

        binding.btnSplit.setOnClickListener(v -> {
            if (!binding.btnSplit.isEnabled()) return;
            pausePlaybackIfNeeded();
            splitSelectedClip();
        });

        binding.btnTrimClip.setOnClickListener(v -> {
            if (!binding.btnTrimClip.isEnabled()) return;
            pausePlaybackIfNeeded();
            showTrimDialog();
        });

        binding.btnVolume.setOnClickListener(v -> {
            if (!binding.btnVolume.isEnabled()) return;
            pausePlaybackIfNeeded();
            showVolumeDialog();
        });

        binding.btnSpeed.setOnClickListener(v -> {
            if (!binding.btnSpeed.isEnabled()) return;
            pausePlaybackIfNeeded();
            showSpeedDialog();
        });

        binding.btnPitch.setOnClickListener(v -> {
            if (!binding.btnPitch.isEnabled()) return;
            pausePlaybackIfNeeded();
            showPitchDialog();
        });

        binding.btnFadeIn.setOnClickListener(v -> {
            if (!binding.btnFadeIn.isEnabled()) return;
            pausePlaybackIfNeeded();
            showFadeInDialog();
        });

        binding.btnFadeOut.setOnClickListener(v -> {
            if (!binding.btnFadeOut.isEnabled()) return;
            pausePlaybackIfNeeded();
            showFadeOutDialog();
        });

        binding.btnDuplicate.setOnClickListener(v -> {
            if (!binding.btnDuplicate.isEnabled()) return;
            pausePlaybackIfNeeded();
            duplicateSelectedClip();
        });

        binding.btnReplace.setOnClickListener(v -> {
            if (!binding.btnReplace.isEnabled()) return;
            pausePlaybackIfNeeded();
            replaceSelectedClip();
        });

        binding.btnDeleteClip.setOnClickListener(v -> {
            if (!binding.btnDeleteClip.isEnabled()) return;
            pausePlaybackIfNeeded();
            deleteSelectedClip();
        });

        binding.btnPlayPause.setOnClickListener(v -> togglePlayback());

        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            pausePlaybackIfNeeded();
            exportMix();
        });

        // Each tap divides zoom by 1.5, for example 2.25 → 1.5 → 1.0. updateZoomButtons then
        // disables zoom-out once the level is within 0.001 of 1.0.
        binding.btnZoomOut.setOnClickListener(v -> {
            if (!binding.btnZoomOut.isEnabled()) return;
            pausePlaybackIfNeeded();
            float zoom = binding.timelineView.getZoomLevel();
            binding.timelineView.setZoomLevel(zoom / 1.5f);
            updateZoomButtons();
            updatePositionDisplay(binding.timelineView.getPlayheadPositionMs());
        });

        // Each tap multiplies zoom by 1.5, for example 1.0 → 1.5 → 2.25, until it is near the
        // timeline's ruler maximum, where the button is disabled.
        binding.btnZoomIn.setOnClickListener(v -> {
            if (!binding.btnZoomIn.isEnabled()) return;
            pausePlaybackIfNeeded();
            float zoom = binding.timelineView.getZoomLevel();
            binding.timelineView.setZoomLevel(zoom * 1.5f);
            updateZoomButtons();
            updatePositionDisplay(binding.timelineView.getPlayheadPositionMs());
        });

        // Sets the label, the tool states and the zoom buttons for the empty editor before any
        // track exists.
        updatePositionDisplay(binding.timelineView.getPlayheadPositionMs());
        updateButtonStates();
        updateZoomButtons();
    }

    // =========================================================================
    // Add Music
    // =========================================================================

    private void addMusicToNewTrack() {
        // Opens the app's audio picker in multi mode with a "return_selection" target. The chosen
        // URIs come back as the string list "audio_uris" under REQUEST_PICK_AUDIO_TO_ADD.
        Intent intent = new Intent(this, AudioPickerActivity.class);
        intent.putExtra("audio_picker_mode", "multi");
        intent.putExtra("audio_picker_target", "return_selection");
        startActivityForResult(intent, REQUEST_PICK_AUDIO_TO_ADD);
    }

    private void handleInitialPickedAudios() {
        // The launching intent may already carry "audio_uris" from the previous screen; those are
        // imported right away as new tracks.
        Intent intent = getIntent();
        ArrayList<String> pickedUris = intent.getStringArrayListExtra("audio_uris");
        if (pickedUris == null || pickedUris.isEmpty()) {
            return;
        }
        addPickedAudios(pickedUris);
    }

    // =========================================================================
    // Add Music
    // =========================================================================

    private void onAudioFilePicked(Uri uri) {
        // A single picked file is inserted at the current playhead.
        long insertMs = binding.timelineView.getPlayheadPositionMs();
        onAudioFilePicked(uri, insertMs);
    }

    private void onAudioFilePicked(Uri uri, long insertMs) {
        // The overlay is shown on the main thread before the delayed task hands the work to the
        // executor.
        showProcessingLoading(getString(R.string.audio_editor_processing) + " 0%");

        // After 120 ms the whole copy, measure and waveform pipeline moves to the executor. Only
        // the final track insertion returns to the main thread.
        mainHandler.postDelayed(() -> {
            executor.execute(() -> {
                try {
                    updateLoadingText(getString(R.string.audio_editor_processing) + " 10%");

                    // Copy to app directory
                    String fileName = getDisplayName(uri);
                    // If the provider gives no display name, a millisecond-stamped name is used so
                    // that the copy still gets a file name.
                    if (fileName == null || fileName.isEmpty()) {
                        fileName = "clip_" + System.currentTimeMillis();
                    }

                    File appAudioDir = MediaUtils.getAppAudioDir(this);
                    // The prefix, the current milliseconds and the display name keep repeated
                    // imports of the same file from overwriting each other.
                    File clipFile = new File(appAudioDir, "mt_clip_" + System.currentTimeMillis() + "_" + fileName);

                    updateLoadingText(getString(R.string.audio_editor_processing) + " 25%");
                    // Clips refer to this copied file path, not to the picked URI; a failed copy
                    // ends the import with an error toast.
                    boolean success = MediaUtils.copyUriToFile(this, uri, clipFile);
                    if (!success) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) {
                                return;
                            }
                            hideLoading();
                            Toast.makeText(this, R.string.audio_editor_error_processing,
                                    Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    updateLoadingText(getString(R.string.audio_editor_processing) + " 55%");
                    // Get duration
                    String filePath = clipFile.getAbsolutePath();
                    // MediaUtils measures the duration first. AudioEngine is the fallback when
                    // that gives zero or less.
                    long durationMs = MediaUtils.getDuration(this, Uri.fromFile(clipFile));
                    if (durationMs <= 0) {
                        durationMs = AudioEngine.getDurationMs(filePath);
                    }
                    // If neither source gives a positive duration, the copy is deleted and no
                    // track is created.
                    if (durationMs <= 0) {
                        clipFile.delete();
                        mainHandler.post(() -> {
                            if (!isUiAlive()) {
                                return;
                            }
                            hideLoading();
                            Toast.makeText(this, R.string.audio_editor_error_processing,
                                    Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    String audioTitle = getAudioTitle(filePath, fileName);
                    // The clip spans the whole file; it starts on the timeline at insertMs.
                    MultiTrackClip clip = new MultiTrackClip(filePath, audioTitle, durationMs);
                    clip.setStartPositionMs(insertMs);

                    // Extract waveform
                    updateLoadingText(getString(R.string.audio_editor_processing) + " 75%");
                    // 500 waveform samples are taken for any clip length; trims later rescale this
                    // count.
                    float[] waveform = AudioEngine.extractWaveform(filePath, 500);
                    clip.setWaveformData(waveform);

                    updateLoadingText(getString(R.string.audio_editor_processing) + " 100%");
                    mainHandler.post(() -> {
                        if (!isUiAlive()) {
                            return;
                        }
                        // The snapshot is taken before tracks changes, so a single undo removes
                        // the new track.
                        saveState();

                        // The post-increment gives the colour the old counter value and the name
                        // the new one: the first import uses colour index 0 and is named with 1.
                        int color = MultiTrackTimelineView.colorForTrack(trackCounter++);
                        String trackName = getString(R.string.audio_editor_track_fmt, (trackCounter));
                        TrackData newTrack = new TrackData(trackName, color);
                        newTrack.addClip(clip);
                        tracks.add(newTrack);

                        // The new track is always appended, so its index is the last one, which
                        // selectClip needs.
                        int newTrackIndex = tracks.size() - 1;
                        refreshViews();

                        // Select the newly added clip
                        binding.timelineView.selectClip(clip.getId(), newTrackIndex);
                        binding.timelineView.setPlayheadPositionMs(insertMs);
                        updatePositionDisplay(insertMs);

                        updateLoadingText(getString(R.string.audio_editor_processing) + " 100%");
                        // The 180 ms delay keeps "100%" visible briefly before the overlay hides.
                        mainHandler.postDelayed(this::hideLoading, 180);
                    });

                } catch (Exception e) {
                    // Any exception in the pipeline ends with the same error toast, posted only if
                    // the UI is still alive.
                    mainHandler.post(() -> {
                        if (!isUiAlive()) {
                            return;
                        }
                        hideLoading();
                        Toast.makeText(this, R.string.audio_editor_error_processing,
                                Toast.LENGTH_SHORT).show();
                    });
                }
            });
        }, 120);
    }

    /**
     * Null or empty lists, for example a picker result without the extra, are ignored.
     */
    private void addPickedAudios(ArrayList<String> pickedUris) {
        if (pickedUris == null || pickedUris.isEmpty()) {
            return;
        }

        // The playhead is read once, so every clip in the batch starts at the same timeline point,
        // each on its own new track.
        long insertMs = binding.timelineView.getPlayheadPositionMs();
        showProcessingLoading(getString(R.string.audio_editor_processing) + " 0%");
        mainHandler.postDelayed(() -> executor.execute(() -> processPickedAudiosForNewTracks(pickedUris, insertMs)), 120);
    }

    private void processPickedAudiosForNewTracks(ArrayList<String> pickedUris, long insertMs) {
        File appAudioDir = MediaUtils.getAppAudioDir(this);
        List<PendingClip> pendingClips = new ArrayList<>();
        // The divisor for batch progress is kept at one or more.
        int totalItems = Math.max(1, pickedUris.size());

        for (int index = 0; index < pickedUris.size(); index++) {
            String uriText = pickedUris.get(index);
            // Null entries are skipped; the other files still import.
            if (uriText == null) {
                continue;
            }

            Uri uri = Uri.parse(uriText);
            try {
                updateBatchImportProgress(index, totalItems, 0);
                String fileName = getDisplayName(uri);
                if (fileName == null || fileName.isEmpty()) {
                    fileName = "clip_" + System.currentTimeMillis();
                }

                updateBatchImportProgress(index, totalItems, 20);
                File clipFile = new File(appAudioDir, "mt_clip_" + System.currentTimeMillis() + "_" + fileName);
                boolean success = MediaUtils.copyUriToFile(this, uri, clipFile);
                // A failed copy, a file with no measurable duration and any exception each skip
                // only that file; the user sees an error only when every file fails.
                if (!success) {
                    continue;
                }

                updateBatchImportProgress(index, totalItems, 45);
                String filePath = clipFile.getAbsolutePath();
                long durationMs = MediaUtils.getDuration(this, Uri.fromFile(clipFile));
                if (durationMs <= 0) {
                    durationMs = AudioEngine.getDurationMs(filePath);
                }
                if (durationMs <= 0) {
                    clipFile.delete();
                    continue;
                }

                updateBatchImportProgress(index, totalItems, 70);
                String audioTitle = getAudioTitle(filePath, fileName);
                MultiTrackClip clip = new MultiTrackClip(filePath, audioTitle, durationMs);
                clip.setStartPositionMs(insertMs);

                float[] waveform = AudioEngine.extractWaveform(filePath, 500);
                clip.setWaveformData(waveform);
                // Clips are gathered first and only added to tracks on the main thread, so tracks
                // is never changed from the executor.
                pendingClips.add(new PendingClip(clip));
                updateBatchImportProgress(index, totalItems, 100);
            } catch (Exception ignored) {
            }
        }

        mainHandler.post(() -> {
            if (!isUiAlive()) {
                return;
            }

            updateLoadingText(getString(R.string.audio_editor_processing) + " 100%");
            // When no file could be imported, the overlay is hidden and an error toast is shown;
            // no snapshot is taken.
            if (pendingClips.isEmpty()) {
                hideLoading();
                Toast.makeText(this, R.string.audio_editor_error_processing,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // One snapshot covers the whole batch, so a single undo removes all the tracks it
            // added.
            saveState();
            MultiTrackClip lastClip = null;
            int lastTrackIndex = -1;
            for (PendingClip pending : pendingClips) {
                int color = MultiTrackTimelineView.colorForTrack(trackCounter++);
                String trackName = getString(R.string.audio_editor_track_fmt, (trackCounter));
                TrackData newTrack = new TrackData(trackName, color);
                newTrack.addClip(pending.clip);
                tracks.add(newTrack);
                lastClip = pending.clip;
                lastTrackIndex = tracks.size() - 1;
            }

            refreshViews();
            // The last imported clip is selected and the playhead returns to the insert point.
            if (lastClip != null) {
                binding.timelineView.selectClip(lastClip.getId(), lastTrackIndex);
                binding.timelineView.setPlayheadPositionMs(insertMs);
                updatePositionDisplay(insertMs);
            }

            mainHandler.postDelayed(this::hideLoading, 180);
        });
    }

    private void updateBatchImportProgress(int fileIndex, int totalItems, int itemProgress) {
        // Overall percent = (fileIndex + item/100) × 95 / total. With 3 files, index 1 and item
        // 45: 1.45 × 95 / 3 ≈ 45.9, which rounds to 46%.
        int safeTotal = Math.max(1, totalItems);
        int clampedItemProgress = Math.max(0, Math.min(100, itemProgress));
        int totalProgress = Math.round((fileIndex + (clampedItemProgress / 100f)) * 95f / safeTotal);
        // Progress is capped at 95% during the loop; the main-thread step shows 100% when the
        // tracks are added.
        updateLoadingText(getString(R.string.audio_editor_processing) + " " + Math.min(95, totalProgress) + "%");
    }


    // =========================================================================
    // Clip Operations
    // =========================================================================

    private void splitSelectedClip() {
        // Splits the selected clip at the playhead into two clips on the same track; the second
        // clip starts exactly at the playhead.
        MultiTrackClip clip = getSelectedClip();
        if (clip == null) {
            Toast.makeText(this, R.string.audio_editor_select_clip_first, Toast.LENGTH_SHORT).show();
            return;
        }

        // getSelectedClip returned non-null, so this index lies inside tracks.
        int trackIndex = binding.timelineView.getSelectedTrackIndex();
        TrackData track = tracks.get(trackIndex);

        long currentMs = binding.timelineView.getPlayheadPositionMs();

        // The bounds are strict: a playhead exactly on the clip start or end is rejected, because
        // one half would have no length.
        if (currentMs <= clip.getStartPositionMs() || currentMs >= clip.getEndPositionMs()) {
            Toast.makeText(this, R.string.audio_editor_cannot_split, Toast.LENGTH_SHORT).show();
            return;
        }

        saveState();

        // Calculate the split point relative to the clip
        long relativeMs = currentMs - clip.getStartPositionMs();

        // Account for speed when calculating source split point
        long sourceSplitMs = clip.getTrimStartMs() + relativeMs;
        // Timeline time is scaled by speed to reach source time. A clip at 10000 ms with trimStart
        // 2000 and speed 2.0, split at 13000: relative 3000, source split 2000 + 6000 = 8000. At
        // speed 1.0 it would be 5000.
        if (clip.getSpeed() != 1.0f && clip.getSpeed() > 0) {
            sourceSplitMs = clip.getTrimStartMs() + (long)(relativeMs * clip.getSpeed());
        }

        // Create second clip
        MultiTrackClip clip2 = new MultiTrackClip(clip.getFilePath(), clip.getFileName(), clip.getDurationMs());
        // The second half starts in the source at the split point and keeps the original trim end.
        clip2.setTrimStartMs(sourceSplitMs);
        clip2.setTrimEndMs(clip.getTrimEndMs());
        // It is placed on the timeline exactly at the playhead, where the first half now ends.
        clip2.setStartPositionMs(currentMs);
        clip2.setWaveformData(clip.getWaveformData());
        clip2.setVolume(clip.getVolume());
        clip2.setSpeed(clip.getSpeed());
        clip2.setPitch(clip.getPitch());
        // It keeps the original fade-out, since it now holds the clip's end.
        clip2.setFadeInMs(0); // New clip has no fade-in
        clip2.setFadeOutMs(clip.getFadeOutMs());

        // Update original clip - remove fade out and trim end point
        clip.setTrimEndMs(sourceSplitMs);
        // The first half now ends at the split point in the source; it keeps its fade-in but drops
        // the fade-out.
        clip.setFadeOutMs(0); // Original clip loses fade-out

        // Both halves stay on the same track.
        track.addClip(clip2);
        refreshViews();

        // Select the original clip (first half)
        binding.timelineView.selectClip(clip.getId(), trackIndex);
    }

    /**
     * Deletes the selected clip and drops its track if the track is left empty.
     */
    private void deleteSelectedClip() {
        String selectedClipId = binding.timelineView.getSelectedClipId();
        int trackIndex = binding.timelineView.getSelectedTrackIndex();

        // The selection is validated against the current track count before indexing.
        if (selectedClipId == null || trackIndex < 0 || trackIndex >= tracks.size()) {
            Toast.makeText(this, R.string.audio_editor_select_clip_first, Toast.LENGTH_SHORT).show();
            return;
        }

        TrackData track = tracks.get(trackIndex);
        MultiTrackClip clip = track.findClipById(selectedClipId);
        // A missing clip returns without a snapshot, so the undo history does not change.
        if (clip == null) return;

        saveState();
        track.removeClip(clip);

        // Remove empty tracks
        if (track.getClips().isEmpty()) {
            // Removing the track shifts later track indexes down by one. This is one reason the
            // selection is cleared.
            tracks.remove(trackIndex);
        }

        binding.timelineView.clearSelection();
        refreshViews();
    }

    /**
     * Copies every clip setting onto a new clip placed on a newly appended track.
     */
    private void duplicateSelectedClip() {
        MultiTrackClip clip = getSelectedClip();
        if (clip == null) {
            Toast.makeText(this, R.string.audio_editor_select_clip_first, Toast.LENGTH_SHORT).show();
            return;
        }

        saveState();

        // Create duplicate clip
        MultiTrackClip duplicateClip = new MultiTrackClip(
                clip.getFilePath(),
                clip.getFileName(),
                clip.getDurationMs()
        );
        // The copy keeps the same start position, so it overlaps the original on its own track.
        duplicateClip.setStartPositionMs(clip.getStartPositionMs());
        duplicateClip.setTrimStartMs(clip.getTrimStartMs());
        duplicateClip.setTrimEndMs(clip.getTrimEndMs());
        duplicateClip.setVolume(clip.getVolume());
        duplicateClip.setSpeed(clip.getSpeed());
        duplicateClip.setPitch(clip.getPitch());
        duplicateClip.setFadeInMs(clip.getFadeInMs());
        duplicateClip.setFadeOutMs(clip.getFadeOutMs());
        duplicateClip.setWaveformData(clip.getWaveformData());

        // Create new track for duplicate
        int color = MultiTrackTimelineView.colorForTrack(trackCounter++);
        // Naming and colouring follow the same counter rule as imports.
        String trackName = getString(R.string.audio_editor_track_fmt, (trackCounter));
        TrackData newTrack = new TrackData(trackName, color);
        newTrack.addClip(duplicateClip);
        tracks.add(newTrack);

        refreshViews();
        // The duplicate is selected on the newly appended last track.
        binding.timelineView.selectClip(duplicateClip.getId(), tracks.size() - 1);
    }

    /**
     * Replacement only starts the document picker; the swap happens in onReplaceFilePicked.
     */
    private void replaceSelectedClip() {
        MultiTrackClip clip = getSelectedClip();
        if (clip == null) {
            Toast.makeText(this, R.string.audio_editor_select_clip_first, Toast.LENGTH_SHORT).show();
            return;
        }

        // The mode must be set before the picker launches, because the result callback reads it.
        currentPickMode = PICK_MODE_REPLACE;
        launchFilePicker();
    }

    /**
     * The picked file is imported on the executor, then swapped into the selected clip on the main
     * thread.
     */
    private void onReplaceFilePicked(Uri uri) {
        MultiTrackClip selClip = getSelectedClip();
        if (selClip == null) return;

        showProcessingLoading(getString(R.string.audio_editor_processing) + " 0%");
        // The id is captured instead of the clip object; the main-thread step looks it up again
        // with findClipById.
        String clipIdToReplace = selClip.getId();

        mainHandler.postDelayed(() -> {
            executor.execute(() -> {
                try {
                    updateLoadingText(getString(R.string.audio_editor_processing) + " 10%");

                    String fileName = getDisplayName(uri);
                    if (fileName == null || fileName.isEmpty()) {
                        fileName = "clip_" + System.currentTimeMillis();
                    }

                    File appAudioDir = MediaUtils.getAppAudioDir(this);
                    // Uses a different prefix from imports; the millisecond stamp keeps repeated
                    // replacements apart.
                    File clipFile = new File(appAudioDir, "mt_replace_" + System.currentTimeMillis() + "_" + fileName);

                    updateLoadingText(getString(R.string.audio_editor_processing) + " 25%");
                    boolean success = MediaUtils.copyUriToFile(this, uri, clipFile);
                    if (!success) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) {
                                return;
                            }
                            hideLoading();
                            Toast.makeText(this, R.string.audio_editor_error_processing,
                                    Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    updateLoadingText(getString(R.string.audio_editor_processing) + " 55%");
                    String filePath = clipFile.getAbsolutePath();
                    long measuredDurationMs = MediaUtils.getDuration(this, Uri.fromFile(clipFile));
                    // MediaUtils' duration is used when it is positive; otherwise AudioEngine
                    // measures the file.
                    long durationMs = measuredDurationMs <= 0
                            ? AudioEngine.getDurationMs(filePath)
                            : measuredDurationMs;
                    if (durationMs <= 0) {
                        clipFile.delete();
                        mainHandler.post(() -> {
                            if (!isUiAlive()) {
                                return;
                            }
                            hideLoading();
                            Toast.makeText(this, R.string.audio_editor_error_processing,
                                    Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    String audioTitle = getAudioTitle(filePath, fileName);
                    updateLoadingText(getString(R.string.audio_editor_processing) + " 75%");
                    // Waveform extraction stays on the executor; only applying the result runs on
                    // the main thread.
                    float[] waveform = AudioEngine.extractWaveform(filePath, 500);
                    updateLoadingText(getString(R.string.audio_editor_processing) + " 100%");

                    mainHandler.post(() -> {
                        if (!isUiAlive()) {
                            return;
                        }
                        // If no track holds the id any more, for example after a delete or undo,
                        // nothing changes; the views still refresh and the overlay hides.
                        MultiTrackClip clip = findClipById(clipIdToReplace);
                        if (clip != null) {
                            saveState();
                            clip.setFilePath(filePath);
                            clip.setFileName(audioTitle);
                            clip.setDurationMs(durationMs);
                            // The clip now plays the whole new file. Volume, speed and pitch reset
                            // to 1.0 and both fades to zero, while the start position is kept.
                            clip.setTrimStartMs(0);
                            clip.setTrimEndMs(durationMs);
                            clip.setWaveformData(waveform);
                            clip.setVolume(1.0f);
                            clip.setSpeed(1.0f);
                            clip.setPitch(1.0f);
                            clip.setFadeInMs(0);
                            clip.setFadeOutMs(0);
                        }

                        refreshViews();
                        updateLoadingText(getString(R.string.audio_editor_processing) + " 100%");
                        mainHandler.postDelayed(this::hideLoading, 180);
                    });

                } catch (Exception e) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) {
                            return;
                        }
                        hideLoading();
                        Toast.makeText(this, R.string.audio_editor_error_processing,
                                Toast.LENGTH_SHORT).show();
                    });
                }
            });
        }, 120);
    }

    // =========================================================================
    // Clip Editing Dialogs
    // =========================================================================

    private void showTrimDialog() {
        // Opens the trim dialog for the selected clip; the dialog reports the clip id and the
        // chosen range.
        MultiTrackClip clip = getSelectedClip();
        if (clip == null) {
            Toast.makeText(this, R.string.audio_editor_select_clip_first, Toast.LENGTH_SHORT).show();
            return;
        }

        // Uses stopPlayback rather than pausePlayback, so the playhead keeps its timeline value
        // instead of the player position.
        if (isPlaying) stopPlayback();

        new MultiTrackTrimDialog(this, clip,
                (clipId, startMs, endMs) -> {
                    applyTrimToSelectedClip(clipId, startMs, endMs);
                }
        ).show();
    }

    /**
     * Ranges under 100 ms are rejected; for example 500–580 ms (80 ms) gives an invalid-selection
     * toast.
     */
    private void applyTrimToSelectedClip(String clipId, long startMs, long endMs) {
        if (endMs - startMs < 100) {
            Toast.makeText(this, R.string.audio_editor_error_invalid_selection, Toast.LENGTH_SHORT).show();
            return;
        }

        // The clip is found by id across all tracks, so its track index is not needed.
        MultiTrackClip clip = findClipById(clipId);
        if (clip == null) {
            Toast.makeText(this, R.string.audio_editor_select_clip_first, Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading(getString(R.string.audio_editor_processing) + " 0%");

        // Every setting is captured now and written back onto the clip once the trimmed file
        // exists, so the clip keeps its place and effects.
        String originalFilePath = clip.getFilePath();
        String originalFileName = clip.getFileName();
        long originalStartPositionMs = clip.getStartPositionMs();
        long originalSourceDurationMs = clip.getDurationMs();
        // The waveform density is kept in proportion to length; 500 is used when the clip has no
        // waveform.
        int originalWaveformSamples = clip.getWaveformData() != null ? clip.getWaveformData().length : 500;
        float originalVolume = clip.getVolume();
        float originalSpeed = clip.getSpeed();
        float originalPitch = clip.getPitch();
        long originalFadeInMs = clip.getFadeInMs();
        long originalFadeOutMs = clip.getFadeOutMs();

        File appAudioDir = MediaUtils.getAppAudioDir(this);
        // The trim writes a new timestamped MP3 in the app audio directory; the source file is
        // left alone.
        String outputPath = new File(appAudioDir, MediaUtils.buildTimestampedName("mt_trim_clip", "mp3")).getAbsolutePath();

        // AudioEngine cuts startMs..endMs into outputPath and reports progress, success or error
        // through the callback.
        AudioEngine.trimAudio(originalFilePath, outputPath, startMs, endMs, true,
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int percent) {
                        // Progress may arrive on any thread; updateLoadingText moves to the main
                        // thread itself.
                        updateLoadingText(getString(R.string.audio_editor_processing) + " " + percent + "%");
                    }

                    @Override
                    public void onSuccess(String resultPath) {
                        // onDestroy shuts the executor down, and execute would then be rejected,
                        // so a result that arrives late is dropped.
                        if (executor.isShutdown()) {
                            return;
                        }
                        executor.execute(() -> {
                            // The measured length of the new file is preferred; if that fails, the
                            // requested range length is used.
                            long measuredDurationMs = AudioEngine.getDurationMs(resultPath);
                            long trimmedDurationMs = measuredDurationMs <= 0
                                    ? endMs - startMs
                                    : measuredDurationMs;

                            // Keeps the original samples-per-millisecond ratio for the shorter
                            // file.
                            int waveformSamples = calculateTrimmedWaveformSamples(
                                    originalWaveformSamples,
                                    originalSourceDurationMs,
                                    trimmedDurationMs
                            );
                            float[] waveform = AudioEngine.extractWaveform(resultPath, waveformSamples);

                            mainHandler.post(() -> {
                                if (!isUiAlive()) {
                                    return;
                                }

                                // The snapshot is taken only here, after the render succeeded, so
                                // a failed trim leaves no undo entry.
                                MultiTrackClip targetClip = findClipById(clipId);
                                if (targetClip != null) {
                                    saveState();
                                    targetClip.setFilePath(resultPath);
                                    targetClip.setFileName(originalFileName);
                                    targetClip.setStartPositionMs(originalStartPositionMs);
                                    targetClip.setDurationMs(trimmedDurationMs);
                                    // The new file holds only the chosen range, so trimming
                                    // restarts at 0 and runs to its full length.
                                    targetClip.setTrimStartMs(0);
                                    targetClip.setTrimEndMs(trimmedDurationMs);
                                    targetClip.setWaveformData(waveform);
                                    targetClip.setVolume(originalVolume);
                                    targetClip.setSpeed(originalSpeed);
                                    targetClip.setPitch(originalPitch);
                                    // Fades are clamped to the new length; a 5000 ms fade-in on a
                                    // 3000 ms result becomes 3000.
                                    targetClip.setFadeInMs(Math.min(originalFadeInMs, trimmedDurationMs));
                                    targetClip.setFadeOutMs(Math.min(originalFadeOutMs, trimmedDurationMs));
                                    refreshViews();
                                }
                                // The overlay hides even when the clip vanished during the render.
                                hideLoading();
                            });
                        });
                    }

                    @Override
                    public void onError(String error) {
                        // The engine's error text is shown if it gave one; otherwise the generic
                        // processing error.
                        mainHandler.post(() -> {
                            if (!isUiAlive()) {
                                return;
                            }
                            hideLoading();
                            Toast.makeText(MultiTrackEditActivity.this,
                                    error != null ? error : getString(R.string.audio_editor_error_processing), Toast.LENGTH_SHORT).show();
                        });
                    }
                });
    }

    /**
     * Scales the sample count by trimmedDuration / originalDuration. 500 samples, 60000 ms trimmed
     * to 15000 ms: 500 × 0.25 = 125.
     */
    private int calculateTrimmedWaveformSamples(int originalWaveformSamples, long originalDurationMs, long trimmedDurationMs) {
        // Any zero or negative input falls back to 500 samples.
        if (originalWaveformSamples <= 0 || originalDurationMs <= 0 || trimmedDurationMs <= 0) {
            return 500;
        }

        // At least one sample is kept even for very short trims.
        return Math.max(1, Math.round(originalWaveformSamples * ((float) trimmedDurationMs / originalDurationMs)));
    }

    private void showVolumeDialog() {
        MultiTrackClip clip = getSelectedClip();
        if (clip == null) {
            Toast.makeText(this, R.string.audio_editor_select_clip_first, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog opens with the current volume. On confirm, the state is snapshotted, then the
        // clip changes and the views refresh.
        new VolumeDialog(this, clip.getVolume(), volume -> {
            saveState();
            clip.setVolume(volume);
            refreshViews();
        }).show();
    }

    private void showSpeedDialog() {
        MultiTrackClip clip = getSelectedClip();
        if (clip == null) {
            Toast.makeText(this, R.string.audio_editor_select_clip_first, Toast.LENGTH_SHORT).show();
            return;
        }

        // Same flow for speed; speed also changes how split maps the playhead to source time.
        new SpeedDialogController(this, clip.getSpeed(), speed -> {
            saveState();
            clip.setSpeed(speed);
            refreshViews();
        }).show();
    }

    private void showPitchDialog() {
        MultiTrackClip clip = getSelectedClip();
        if (clip == null) {
            Toast.makeText(this, R.string.audio_editor_select_clip_first, Toast.LENGTH_SHORT).show();
            return;
        }

        // Pitch is edited in semitones and written back through setPitchFromSemitones.
        new MultiTrackPitchDialog(this, clip.getPitchSemitones(), semitones -> {
            saveState();
            clip.setPitchFromSemitones(semitones);
            refreshViews();
        }).show();
    }

    private void showFadeInDialog() {
        MultiTrackClip clip = getSelectedClip();
        if (clip == null) {
            Toast.makeText(this, R.string.audio_editor_select_clip_first, Toast.LENGTH_SHORT).show();
            return;
        }

        // The longest fade allowed is 10 seconds, or the clip's effective length if shorter; a
        // 4000 ms clip allows at most 4000.
        long maxFade = Math.min(10000, clip.getEffectiveDurationMs());
        new FadeInDialog(this, clip.getFadeInMs(), maxFade, fadeInMs -> {
            saveState();
            clip.setFadeInMs(fadeInMs);
            refreshViews();
        }).show();
    }

    private void showFadeOutDialog() {
        MultiTrackClip clip = getSelectedClip();
        if (clip == null) {
            Toast.makeText(this, R.string.audio_editor_select_clip_first, Toast.LENGTH_SHORT).show();
            return;
        }

        // The same cap applies to fade-outs.
        long maxFade = Math.min(10000, clip.getEffectiveDurationMs());
        new FadeOutDialog(this, clip.getFadeOutMs(), maxFade, fadeOutMs -> {
            saveState();
            clip.setFadeOutMs(fadeOutMs);
            refreshViews();
        }).show();
    }

    /**
     * Opens the FX dialog for a track; the separate FX pages reach the track through a registry
     * session id.
     */
    private void showTrackFxDialog(int trackIndex) {
        // Out-of-range taps are ignored.
        if (trackIndex < 0 || trackIndex >= tracks.size()) return;

        // Stop playback if running
        pausePlaybackIfNeeded();

        TrackData track = tracks.get(trackIndex);

        // Create a FX session via registry
        String sessionId = TrackFxRegistry.createJob(track, updatedTrack -> {
            // Called when an FX page reports a change: snapshot, mark the preview stale and redraw
            // the timeline.
            saveState();
            previewValid = false;
            binding.timelineView.refresh();
        });
        // Session ids are kept so onDestroy can remove every registry job this activity created.
        fxSessionIds.add(sessionId);

        // The dialog either launches a full FX page or reports an inline change.
        MultiTrackFxDialog dialog = new MultiTrackFxDialog(this, track, sessionId,
                new MultiTrackFxDialog.FxChangeListener() {
                    @Override
                    public void onEqualizerChanged(TrackData t) {
                        // The equaliser, reverb and vocal pages get only the session id and work
                        // on the track through TrackFxRegistry.
                        launchTrackFxPage(sessionId, MultiTrackFxEqualizerActivity.class);
                    }

                    @Override
                    public void onReverbChanged(TrackData t) {
                        launchTrackFxPage(sessionId, MultiTrackFxReverbActivity.class);
                    }

                    @Override
                    public void onVocalEffectsChanged(TrackData t) {
                        launchTrackFxPage(sessionId, MultiTrackFxVocalEffectsActivity.class);
                    }

                    @Override
                    public void onEffectsChanged(TrackData t) {
                        // Inline effect changes take a snapshot and mark the preview stale, as
                        // registry updates do.
                        saveState();
                        previewValid = false;
                        binding.timelineView.refresh();
                    }
                }
        );
        dialog.show();
    }

    /**
     * Starts the FX page with the session id as its only extra.
     */
    private void launchTrackFxPage(String sessionId, Class<?> targetClass) {
        Intent intent = new Intent(this, targetClass);
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
    }

    // =========================================================================
    // Playback
    // =========================================================================

    private void togglePlayback() {
        // Switches on isPlaying, so the button icon and the player state stay in step.
        if (isPlaying) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void startPlayback() {
        // Without any clip there is nothing to render, so a no-audio toast is shown.
        if (tracks.isEmpty() || !hasAnyClips()) {
            Toast.makeText(this, R.string.audio_editor_export_no_audio, Toast.LENGTH_SHORT).show();
            return;
        }

        // An unchanged mix replays the cached preview without rendering again.
        if (hasReusablePreview()) {
            playPreviewFile();
            return;
        }

        showLoading(getString(R.string.audio_editor_preparing_preview) + " 0%");

        File appAudioDir = MediaUtils.getAppAudioDir(this);
        // Each render gets a new millisecond-stamped file name.
        String outputPath = new File(appAudioDir, "mt_preview_" + System.currentTimeMillis() + ".mp3").getAbsolutePath();
        // The render works on a copy, so edits made while it runs do not change its input.
        List<TrackData> tracksCopy = deepCopyTracks();
        // The mix length is the latest track end; renderMix receives it as its last argument.
        long renderDurationMs = getTotalMixDurationMs(tracksCopy);

        AudioEngine.renderMix(tracksCopy, outputPath, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                updateLoadingText(getString(R.string.audio_editor_preparing_preview) + " " + percent + "%");
            }

            @Override
            public void onSuccess(String resultPath) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        return;
                    }

                    hideLoading();
                    // The previous preview file is deleted once a new one exists, unless the
                    // engine returned the same path.
                    if (previewFilePath != null && !previewFilePath.equals(resultPath)) {
                        new File(previewFilePath).delete();
                    }
                    previewFilePath = resultPath;
                    // The new preview is marked valid only here, after a successful render.
                    previewValid = true;
                    playPreviewFile();
                });
            }

            @Override
            public void onError(String error) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        return;
                    }
                    hideLoading();
                    Toast.makeText(MultiTrackEditActivity.this,
                            error != null ? error : getString(R.string.audio_editor_error_processing), Toast.LENGTH_SHORT).show();
                });
            }
        }, renderDurationMs);
    }

    /**
     * Requires the flag and the file on disk; a deleted file forces a new render.
     */
    private boolean hasReusablePreview() {
        return previewValid && previewFilePath != null && new File(previewFilePath).exists();
    }

    /**
     * Called when the player reaches the end: stop, and return the playhead to 0.
     */
    private void completePlayback() {
        stopPlayback();
        binding.timelineView.setPlayheadPositionMs(0);
        updatePositionDisplay(0);
    }

    private void pausePlayback() {
        // The timeline playhead is the fallback if there is no player or reading its position
        // throws.
        long fallbackMs = binding.timelineView.getPlayheadPositionMs();
        long timeMs = fallbackMs;
        if (mediaPlayer != null) {
            try {
                // The player's own position is used rather than the extrapolated playhead, so a
                // pause lands where the audio actually is.
                timeMs = mediaPlayer.getCurrentPosition();
            } catch (Exception ignored) {
            }
        }
        // The player is stopped before the playhead moves, so the updater loop stops at once.
        stopPlayback();
        binding.timelineView.setPlayheadPositionMs(timeMs);
        updatePositionDisplay(timeMs);
    }

    /**
     * Most actions call this so edits and dialogs never run over audible playback.
     */
    private void pausePlaybackIfNeeded() {
        if (isPlaying) {
            pausePlayback();
        }
    }

    private void playPreviewFile() {
        try {
            // Guards against a preview file deleted between the render and this call.
            if (!hasReusablePreview()) {
                Toast.makeText(this, R.string.audio_editor_error_processing, Toast.LENGTH_SHORT).show();
                return;
            }

            // Any earlier player is released; a new one is made for each start.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(previewFilePath);
            // prepare is synchronous, which blocks the main thread while the local preview file
            // loads.
            mediaPlayer.prepare();

            long targetPositionMs = binding.timelineView.getPlayheadPositionMs();
            long totalDurationMs = mediaPlayer.getDuration();
            // Clamps the playhead to [0, duration − 1]. For a 20000 ms preview with the playhead
            // at 25000, playback starts at 19999.
            targetPositionMs = Math.max(0, Math.min(targetPositionMs, Math.max(0, totalDurationMs - 1)));
            // Position 0 needs no seek, since a freshly prepared player starts there.
            if (targetPositionMs > 0) {
                mediaPlayer.seekTo((int) targetPositionMs);
            }
            binding.timelineView.setPlayheadPositionMs(targetPositionMs);
            updatePositionDisplay(targetPositionMs);

            // The completion callback is posted to the main thread and skipped if the activity has
            // gone.
            mediaPlayer.setOnCompletionListener(mp -> {
                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        return;
                    }
                    completePlayback();
                });
            });

            mediaPlayer.start();
            // The timing base is set right after start so the updater loop extrapolates from this
            // moment.
            isPlaying = true;
            playbackStartTimeMs = System.currentTimeMillis();
            playbackStartPositionMs = targetPositionMs;
            binding.btnPlayPause.setImageResource(R.drawable.ic_preview_pause);
            // Starts the 30 ms playhead loop, which ends by itself once isPlaying is false.
            startPlaybackUpdater();
        } catch (Exception e) {
            Toast.makeText(this, R.string.audio_editor_error_processing, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops only audio that is playing. The player object stays until playPreviewFile or onDestroy
     * releases it.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                // isPlaying can throw in some player states, so errors are ignored and the flag
                // and icon reset anyway.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception ignored) {}
        }
        isPlaying = false;
        binding.btnPlayPause.setImageResource(R.drawable.ic_preview_play);
    }

    /**
     * Used only while playing, when the user moves the playhead.
     */
    private void seekPlaybackTo(long positionMs) {
        if (mediaPlayer == null) {
            return;
        }

        try {
            long totalDurationMs = mediaPlayer.getDuration();
            // Uses the same [0, duration − 1] clamp as playPreviewFile.
            long targetPositionMs = Math.max(0, Math.min(positionMs, Math.max(0, totalDurationMs - 1)));
            mediaPlayer.seekTo((int) targetPositionMs);
            // The timing base is reset so the updater continues from the new position, not the old
            // one.
            playbackStartTimeMs = System.currentTimeMillis();
            playbackStartPositionMs = targetPositionMs;
            binding.timelineView.setPlayheadPositionMs(targetPositionMs);
            updatePositionDisplay(targetPositionMs);
        } catch (Exception ignored) {
        }
    }

    /**
     * Moves the playhead from wall-clock time, not from the player position, each 30 ms tick.
     */
    private void startPlaybackUpdater() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isPlaying && mediaPlayer != null) {
                    try {
                        // Started at 5000 ms, 1200 ms later the playhead is at 6200.
                        long elapsed = System.currentTimeMillis() - playbackStartTimeMs;
                        long currentMs = playbackStartPositionMs + elapsed;

                        binding.timelineView.setPlayheadPositionMs(currentMs);
                        updatePositionDisplay(currentMs);
                    } catch (Exception ignored) {}
                    // Reposts only while playing; after stopPlayback the loop ends on its next
                    // tick.
                    mainHandler.postDelayed(this, 30);
                }
            }
        });
    }

    // =========================================================================
    // Undo / Redo
    // =========================================================================

    private void saveState() {
        // Any edit makes the rendered preview and the per-track FX renders stale, so they are
        // deleted before the snapshot.
        invalidatePreview();
        List<TrackData> snapshot = deepCopyTracks();
        // The snapshot records the state before the edit that follows, together with the track
        // counter.
        undoStack.push(new EditSnapshot(snapshot, trackCounter));
        // Pushing the 31st snapshot drops the oldest one from the tail, so at most 30 undos are
        // kept.
        if (undoStack.size() > MAX_UNDO) {
            ((LinkedList<EditSnapshot>) undoStack).removeLast();
        }
        // A new edit starts a new branch, so redo history is discarded.
        redoStack.clear();
        updateUndoRedoButtons();
    }

    private void undo() {
        if (undoStack.isEmpty()) {
            Toast.makeText(this, R.string.audio_editor_nothing_to_undo, Toast.LENGTH_SHORT).show();
            return;
        }

        // The current state goes onto redo before the previous state is restored, so redo can
        // return to it.
        List<TrackData> currentSnapshot = deepCopyTracks();
        redoStack.push(new EditSnapshot(currentSnapshot, trackCounter));

        // The front entry is the most recent snapshot.
        EditSnapshot snapshot = undoStack.pop();
        restoreState(snapshot);
    }

    private void redo() {
        if (redoStack.isEmpty()) {
            Toast.makeText(this, R.string.audio_editor_nothing_to_redo, Toast.LENGTH_SHORT).show();
            return;
        }

        List<TrackData> currentSnapshot = deepCopyTracks();
        // Mirrors undo: the current state goes back onto the undo stack before the redo state is
        // restored.
        undoStack.push(new EditSnapshot(currentSnapshot, trackCounter));

        EditSnapshot snapshot = redoStack.pop();
        restoreState(snapshot);
    }

    private void restoreState(EditSnapshot snapshot) {
        tracks.clear();
        // The snapshot's track copies become the live tracks.
        tracks.addAll(snapshot.tracks);
        // The counter is restored too, so the next new track gets a matching name and colour.
        trackCounter = snapshot.trackCount;
        invalidatePreview();

        // The selection may point at a clip or index that no longer exists, so it is cleared.
        binding.timelineView.clearSelection();
        refreshViews();
        updateUndoRedoButtons();
    }

    /**
     * The enabled state and the tint follow whether each stack has entries.
     */
    private void updateUndoRedoButtons() {
        if (!isUiAlive()) {
            return;
        }
        boolean canUndo = !undoStack.isEmpty();
        binding.btnUndo.setEnabled(canUndo);
        binding.btnUndo.setImageTintList(
                ColorStateList.valueOf(canUndo ? COLOR_TITLE_ICON_ENABLED : COLOR_TITLE_ICON_DISABLED));

        boolean canRedo = !redoStack.isEmpty();
        binding.btnRedo.setEnabled(canRedo);
        binding.btnRedo.setImageTintList(
                ColorStateList.valueOf(canRedo ? COLOR_TITLE_ICON_ENABLED : COLOR_TITLE_ICON_DISABLED));
    }

    // =========================================================================
    // Export
    // =========================================================================

    private void exportMix() {
        // Returns silently if PermissionHelper reports that storage permission is missing.
        if (!PermissionHelper.checkStoragePermission(this)) {
            return;
        }

        // An empty mix cannot be exported; a no-audio toast is shown.
        if (tracks.isEmpty() || !hasAnyClips()) {
            Toast.makeText(this, R.string.audio_editor_export_no_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        pausePlaybackIfNeeded();

        // The conversion dialog asks for a base name, with the default output name filled in, and
        // export continues with the entered name.
        new ConversionDialog(this, getString(R.string.audio_editor_default_output_name), baseName -> {
            exportMixWithBaseName(baseName);
        }).show();
    }

    private void exportMixWithBaseName(String baseName) {
        // Checked again, since the tracks could change while the name dialog was open.
        if (tracks.isEmpty() || !hasAnyClips()) {
            Toast.makeText(this, R.string.audio_editor_export_no_audio, Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading(getString(R.string.audio_editor_saving) + " 0%");

        File appAudioDir = MediaUtils.getAppAudioDir(this);
        // The name is sanitised and stamped with date and time, so exports never share a name.
        String fileName = buildTimestampedFileName(baseName, "mp3");
        File outputFile = new File(appAudioDir, fileName);

        // Renders a deep copy, as the preview does.
        List<TrackData> tracksCopy = deepCopyTracks();
        long renderDurationMs = getTotalMixDurationMs(tracksCopy);

        AudioEngine.renderMix(tracksCopy, outputFile.getAbsolutePath(), new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                updateLoadingText(getString(R.string.audio_editor_saving) + " " + percent + "%");
            }

            @Override
            public void onSuccess(String resultPath) {
                mainHandler.post(() -> {
                    // The rendered file is published to the media store; the path of the returned
                    // value is used for the project and the result screen.
                    String savedFilePath = MediaUtils.saveAudioToMediaStore(MultiTrackEditActivity.this,
                            resultPath).getPath();

                    // Records the export as a project; the database insert runs off the main
                    // thread.
                    saveProject(savedFilePath);

                    hideLoading();
                    Toast.makeText(MultiTrackEditActivity.this, R.string.audio_editor_saved_successfully,
                            Toast.LENGTH_SHORT).show();
                    // Tells the caller that an export was saved.
                    setResult(RESULT_OK);

                    // Opens the save-result screen; its result can close this editor too.
                    openSaveResult(savedFilePath);
                });
            }

            @Override
            public void onError(String error) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        return;
                    }
                    hideLoading();
                    Toast.makeText(MultiTrackEditActivity.this,
                            error != null ? error : getString(R.string.audio_editor_error_processing), Toast.LENGTH_SHORT).show();
                });
            }
        }, renderDurationMs);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The save-result screen may ask this editor to close through "close_source_activity".
        if (requestCode == REQUEST_SAVE_RESULT && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("close_source_activity", false)) {
                finish();
            }
            return;
        }
        // Picker results arrive as URI strings under "audio_uris" and are imported as new tracks.
        if (requestCode == REQUEST_PICK_AUDIO_TO_ADD && resultCode == RESULT_OK && data != null) {
            ArrayList<String> pickedUris = data.getStringArrayListExtra("audio_uris");
            addPickedAudios(pickedUris);
        }
    }

    private void openSaveResult(String filePath) {
        Intent intent = new Intent(this, SaveResultActivity.class);
        intent.putExtra("save_result_file_path", filePath);
        // The source class name lets the result screen know which editor opened it.
        intent.putExtra("save_result_source_activity", getClass().getName());
        startActivityForResult(intent, REQUEST_SAVE_RESULT);
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    private MultiTrackClip getSelectedClip() {
        // The selection lives in the timeline view as a clip id and a track index; both must be
        // valid.
        String clipId = binding.timelineView.getSelectedClipId();
        int trackIndex = binding.timelineView.getSelectedTrackIndex();
        if (clipId == null || trackIndex < 0 || trackIndex >= tracks.size()) {
            return null;
        }
        return tracks.get(trackIndex).findClipById(clipId);
    }

    /**
     * Searches every track, for callers that run after async work when the track index may have
     * changed.
     */
    private MultiTrackClip findClipById(String clipId) {
        if (clipId == null) {
            return null;
        }
        for (TrackData track : tracks) {
            MultiTrackClip clip = track.findClipById(clipId);
            if (clip != null) {
                return clip;
            }
        }
        return null;
    }

    /**
     * True as soon as any track holds a clip.
     */
    private boolean hasAnyClips() {
        for (TrackData track : tracks) {
            if (!track.getClips().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private long getTotalMixDurationMs() {
        return getTotalMixDurationMs(tracks);
    }

    /**
     * Takes the largest track end; tracks ending at 30000 and 45000 give 45000. An empty list
     * gives 0.
     */
    private long getTotalMixDurationMs(List<TrackData> trackList) {
        long maxDurationMs = 0;
        for (TrackData track : trackList) {
            maxDurationMs = Math.max(maxDurationMs, track.getTrackEndMs());
        }
        return maxDurationMs;
    }

    /**
     * Relies on TrackData.copy for each track; the list itself is new.
     */
    private List<TrackData> deepCopyTracks() {
        List<TrackData> snapshot = new ArrayList<>();
        for (TrackData track : tracks) {
            snapshot.add(track.copy());
        }
        return snapshot;
    }

    /**
     * One place to redraw after any model change: timeline, position label, tool states and
     * undo/redo buttons.
     */
    private void refreshViews() {
        if (!isUiAlive()) {
            return;
        }
        // The timeline receives the live list, not a copy.
        binding.timelineView.setTracks(tracks);
        updatePositionDisplay(binding.timelineView.getPlayheadPositionMs());
        updateButtonStates();
        updateUndoRedoButtons();
    }

    /**
     * Deletes the cached preview and clears the flag, then drops the per-track FX renders.
     */
    private void invalidatePreview() {
        previewValid = false;
        if (previewFilePath != null) {
            new File(previewFilePath).delete();
            previewFilePath = null;
        }
        invalidateTrackFxRenderCache();
    }

    /**
     * Each track's rendered FX file is deleted and its FX settings are told to render again.
     */
    private void invalidateTrackFxRenderCache() {
        for (TrackData track : tracks) {
            String renderedTrackPath = track.getFxSettings().getRenderedTrackPath();
            if (renderedTrackPath != null) {
                new File(renderedTrackPath).delete();
            }
            track.getFxSettings().invalidateRender();
        }
    }

    /**
     * Safe to call from any thread: off the main looper it reposts itself through mainHandler.
     */
    private void showLoading(String text) {
        if (!isUiAlive()) {
            return;
        }
        // The view work below therefore always runs on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> showLoading(text));
            return;
        }
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.tvLoadingText.setText(text);
        binding.loadingOverlay.bringToFront();
    }

    private void hideLoading() {
        if (!isUiAlive()) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::hideLoading);
            return;
        }
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    private void updateLoadingText(String text) {
        if (!isUiAlive()) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(text));
            return;
        }
        // Text changes only while the overlay is visible, so late progress never shows a hidden
        // overlay again.
        if (binding.loadingOverlay.getVisibility() == View.VISIBLE) {
            binding.tvLoadingText.setText(text);
        }
    }

    /**
     * Import and replace use this name; it only delegates to showLoading.
     */
    private void showProcessingLoading(String text) {
        showLoading(text);
    }

    /**
     * Holds one imported clip until the main thread adds it to a new track.
     */
    private static final class PendingClip {
        final MultiTrackClip clip;

        PendingClip(MultiTrackClip clip) {
            this.clip = clip;
        }
    }

    /**
     * False after onDestroy nulls the binding, or while the activity is finishing.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    /**
     * The system document picker is limited to audio MIME types.
     */
    private void launchFilePicker() {
        filePickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * Clip tools depend on whether a clip is selected; play and export depend on whether any clip
     * exists.
     */
    private void updateButtonStates() {
        if (!isUiAlive()) {
            return;
        }
        boolean hasClips = hasAnyClips();
        // A selected id alone enables the tools; the tools check the track index again when they
        // run.
        boolean selected = binding.timelineView.getSelectedClipId() != null;

        binding.btnSplit.setEnabled(selected);
        binding.btnSplit.setAlpha(selected ? 1.0f : 0.3f);
        binding.btnTrimClip.setEnabled(selected);
        binding.btnTrimClip.setAlpha(selected ? 1.0f : 0.3f);
        binding.btnVolume.setEnabled(selected);
        binding.btnVolume.setAlpha(selected ? 1.0f : 0.3f);
        binding.btnSpeed.setEnabled(selected);
        binding.btnSpeed.setAlpha(selected ? 1.0f : 0.3f);
        binding.btnPitch.setEnabled(selected);
        binding.btnPitch.setAlpha(selected ? 1.0f : 0.3f);
        binding.btnFadeIn.setEnabled(selected);
        binding.btnFadeIn.setAlpha(selected ? 1.0f : 0.3f);
        binding.btnFadeOut.setEnabled(selected);
        binding.btnFadeOut.setAlpha(selected ? 1.0f : 0.3f);
        binding.btnDuplicate.setEnabled(selected);
        binding.btnDuplicate.setAlpha(selected ? 1.0f : 0.3f);
        binding.btnReplace.setEnabled(selected);
        binding.btnReplace.setAlpha(selected ? 1.0f : 0.3f);
        binding.btnDeleteClip.setEnabled(selected);
        binding.btnDeleteClip.setAlpha(selected ? 1.0f : 0.3f);

        binding.btnPlayPause.setEnabled(hasClips);
        binding.btnPlayPause.setAlpha(hasClips ? 1.0f : 0.3f);
        binding.btnExport.setEnabled(hasClips);
        binding.btnExport.setAlpha(hasClips ? 1.0f : 0.3f);

        // setToolState sets alpha back to 1.0 for the tools it handles, so their state shows
        // through the colour tint; only play/pause and export keep the 0.3 alpha. Add Music is
        // always enabled.
        setToolState(binding.btnAddMusic, binding.ivAddMusic, binding.tvAddMusic, true);
        setToolState(binding.btnSplit, binding.ivSplit, binding.tvSplit, selected);
        setToolState(binding.btnDeleteClip, binding.ivDelete, binding.tvDelete, selected);
        setToolState(binding.btnTrimClip, binding.ivTrimClip, binding.tvTrimClip, selected);
        setToolState(binding.btnVolume, binding.ivVolume, binding.tvVolume, selected);
        setToolState(binding.btnSpeed, binding.ivSpeed, binding.tvSpeed, selected);
        setToolState(binding.btnPitch, binding.ivPitch, binding.tvPitch, selected);
        setToolState(binding.btnFadeIn, binding.ivFadeIn, binding.tvFadeIn, selected);
        setToolState(binding.btnFadeOut, binding.ivFadeOut, binding.tvFadeOut, selected);
        setToolState(binding.btnDuplicate, binding.ivDuplicate, binding.tvDuplicate, selected);
        setToolState(binding.btnReplace, binding.ivReplace, binding.tvReplace, selected);

        updateZoomButtons();
    }

    /**
     * Sets the button's enabled state and tints its icon and label with the enabled or disabled
     * tool colour.
     */
    private void setToolState(View button, ImageView icon, TextView label, boolean enabled) {
        int color = enabled ? COLOR_TOOL_ENABLED : COLOR_TOOL_DISABLED;
        button.setEnabled(enabled);
        button.setAlpha(1.0f);
        icon.setColorFilter(color);
        label.setTextColor(color);
    }

    /**
     * Shows "position / total", where the total comes from the timeline's own duration.
     */
    private void updatePositionDisplay(long ms) {
        if (!isUiAlive()) {
            return;
        }
        long totalMs = binding.timelineView.getTotalDurationMs();
        binding.tvPosition.setText(String.format(Locale.US, "%s / %s",
                formatPositionTime(ms),
                formatPositionTime(totalMs)));
    }

    /**
     * The minimum zoom is fixed at 1.0; the maximum comes from the timeline's ruler.
     */
    private void updateZoomButtons() {
        if (!isUiAlive()) {
            return;
        }
        float zoom = binding.timelineView.getZoomLevel();
        float min = 1.0f;
        float max = binding.timelineView.getMaxZoomLevelForRuler();
        // A 0.001 tolerance absorbs float drift from repeated ×1.5 and ÷1.5, so the buttons
        // disable at the limits.
        boolean canZoomOut = zoom > min + 0.001f;
        boolean canZoomIn = zoom < max - 0.001f;
        binding.btnZoomOut.setEnabled(canZoomOut);
        binding.btnZoomIn.setEnabled(canZoomIn);
        binding.btnZoomOut.setColorFilter(canZoomOut ? COLOR_TITLE_ICON_ENABLED : COLOR_TOOL_DISABLED);
        binding.btnZoomIn.setColorFilter(canZoomIn ? COLOR_TITLE_ICON_ENABLED : COLOR_TOOL_DISABLED);
    }

    private String formatPositionTime(long ms) {
        return formatTenthsTime(ms);
    }

    /**
     * Formats as minutes:seconds.tenths; 75350 ms gives "1:15.3".
     */
    private String formatTenthsTime(long ms) {
        long mins = (ms / 1000) / 60;
        long secs = (ms / 1000) % 60;
        long tenths = (ms % 1000) / 100;
        return String.format(Locale.US, "%d:%02d.%d", mins, secs, tenths);
    }

    /**
     * Asks the content resolver for the display name; null if the provider has none or the query
     * fails.
     */
    private String getDisplayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(
                uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) {
                    String name = cursor.getString(idx);
                    // Only the part after the last separator is kept, so the copy's name stays
                    // inside the app audio directory.
                    return name != null ? new File(name).getName() : null;
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Prefers the embedded title tag, trimmed; an empty or unreadable tag falls back to the file
     * name.
     */
    private String getAudioTitle(String filePath, String fallbackFileName) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);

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

        // Falls back to the display name without its extension.
        return stripExtension(fallbackFileName);
    }

    /**
     * "song.mp3" gives "song"; ".hidden" and "noext" stay as they are, because the dot check needs
     * a dot after position 0.
     */
    private String stripExtension(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return "";
        }

        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex <= 0) {
            return fileName;
        }
        return fileName.substring(0, dotIndex);
    }

    /**
     * A blank base name becomes the default output name before sanitising.
     */
    private String buildTimestampedFileName(String baseName, String extension) {
        String safeBaseName = sanitizeFileBaseName(baseName == null || baseName.trim().isEmpty()
                ? getString(R.string.audio_editor_default_output_name)
                : baseName.trim());
        // The year_month_day_hour_minute_second stamp keeps each export name distinct.
        String timestamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss",
                Locale.US).format(new Date());
        return safeBaseName + "_" + timestamp + "." + extension;
    }

    /**
     * Replaces path and reserved characters with underscores: "a/b:c" becomes "a_b_c". An empty
     * result uses the default name.
     */
    private String sanitizeFileBaseName(String baseName) {
        String sanitized = baseName.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        return sanitized.isEmpty() ? getString(R.string.audio_editor_default_output_name) : sanitized;
    }

    /**
     * Builds an AudioProject from the exported file's resolved path, size and extension, with the
     * longest track end as its duration.
     */
    private void saveProject(String filePath) {
        String resolvedPath = MediaUtils.resolveAudioPath(this, filePath);
        try {
            // The duration uses the live tracks at the moment the render succeeds.
            long totalDuration = 0;
            for (TrackData track : tracks) {
                totalDuration = Math.max(totalDuration, track.getTrackEndMs());
            }

            File file = new File(resolvedPath);
            long fileSize = file.length();
            String format = MediaUtils.getExtension(resolvedPath);
            // A path without an extension is recorded as mp3.
            if (format.isEmpty()) format = "mp3";

            AudioProject project = new AudioProject(
                    MediaUtils.getBaseName(resolvedPath),
                    resolvedPath,
                    totalDuration,
                    format,
                    fileSize
            );

            // The database insert runs off the main thread, on the executor while it is open.
            Runnable insertTask = () -> AppDatabase.getInstance(this).projectDao().insert(project);
            // After onDestroy has shut the executor down, the insert runs on a new thread instead.
            if (executor.isShutdown()) {
                new Thread(insertTask).start();
            } else {
                executor.execute(insertTask);
            }
        } catch (Exception ignored) {}
    }

    // =========================================================================
    // Lifecycle
    // =========================================================================

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending loading, playhead and result callbacks so none run after teardown.
        mainHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            try { mediaPlayer.release(); } catch (Exception ignored) {}
            mediaPlayer = null;
        }
        // shutdown stops new tasks, but tasks already queued still run; saveProject and the trim
        // callback check this state.
        executor.shutdown();
        // The temporary preview file is removed along with the activity.
        if (previewFilePath != null) new File(previewFilePath).delete();

        // Clean up FX sessions
        for (String sessionId : fxSessionIds) {
            // Each FX registry job this activity created is removed.
            TrackFxRegistry.removeJob(sessionId);
        }
        fxSessionIds.clear();
        // Nulled last so isUiAlive stops any late callback from touching views.
        binding = null;
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses playback and keeps the position on the timeline.
        super.onPause();
        pausePlaybackIfNeeded();
    }
}
