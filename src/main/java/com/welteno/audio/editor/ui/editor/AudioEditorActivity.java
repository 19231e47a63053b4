/*
 * Lets the user load one audio file, choose a millisecond range on a waveform, and export either
 * that range (trim mode) or everything outside it (cut mode). Loading runs on a single-thread
 * executor: it copies the chosen URI into a temp file, probes its duration, extracts waveform
 * amplitudes and cover art, then posts to the main thread to install the new file and reset the
 * selection and history. Playback lazily creates a MediaPlayer and polls it every 30 ms to keep
 * the cursor inside audio that is kept. If the player fails while preparing, the file is converted
 * once into an MP3 proxy in the cache directory and playback is retried. Selection, mode and zoom
 * changes are snapshotted onto bounded undo/redo stacks. Saving asks for a name, then trims or
 * cuts through AudioEngine, publishes the result, records a project row and opens the result
 * screen.
 */
package com.welteno.audio.editor.ui.editor;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityAudioEditorBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.ui.saveresult.SaveResultActivity;
import com.welteno.audio.editor.view.WaveformView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.files.MediaUtils;

import picker.AudioPicker;
import dialog.ConversionDialog;

import sheet.TimePickerSheet;

/**
 * Mutable editing and playback state lives in the fields below and is changed from main-thread
 * code; background work hands its results back through mainHandler before touching them.
 */
public class AudioEditorActivity extends AdAwareActivity {

    /**
     * Both request codes are told apart in onActivityResult: the first is the audio picker, the
     * second is the save result screen, which may ask this screen to close.
     */
    private static final int REQUEST_OPEN_AUDIO = 1001;
    private static final int REQUEST_SAVE_RESULT = 1002;
    private static final int COLOR_SELECTED = Color.rgb(0xDD, 0xDD, 0xDD);
    private static final int COLOR_UNSELECTED = Color.rgb(0x99, 0x99, 0x99);
    private static final int COLOR_TITLE_ICON_DISABLED = 0x66FFFFFF;
    /**
     * Number of amplitude values requested from extractWaveform for the whole file, whatever its
     * length.
     */
    private static final int WAVEFORM_SAMPLES = 800;
    /**
     * Serves both as the size of one +/- button step and as the minimum selection length enforced
     * in onSelectionChanged, adjustStartTime, adjustEndTime, applyEditState and the time picker
     * bounds.
     */
    private static final long TIME_ADJUST_STEP_MS = 100L;
    /**
     * push adds to the head of undoStack, so once the size passes this cap the oldest snapshots
     * are dropped from the tail.
     */
    private static final int MAX_HISTORY_SIZE = 100;

    private ActivityAudioEditorBinding binding;
    private MediaPlayer mediaPlayer;
    /**
     * A single thread runs tasks in queue order, so the stale-file cleanup queued in onCreate
     * finishes before the first load creates its temp_edit_ file; with more threads the cleanup
     * could delete a file that a concurrent load had just copied.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * currentFilePath stays null until a load succeeds; onActivityResult and the load error paths
     * use that to decide whether to close the screen.
     */
    private String currentFilePath;
    private String currentFileName;
    private File currentTempFile;
    private long durationMs;

    // Selection state: startMs..endMs
    private long startMs;
    /**
     * Selection bounds in milliseconds within 0..durationMs; the editing paths keep endMs at least
     * 100 ms after startMs where the file length allows.
     */
    private long endMs;
    private boolean isTrimMode = true; // true=Trim, false=Cut
    private boolean isPlaying = false;
    /**
     * True from prepareAsync until the prepared callback runs; toggle and pause treat this state
     * like playing.
     */
    private boolean isPreparingPlayback = false;
    /**
     * Tells a prepared callback that arrives after a pause or stop to drop its result instead of
     * starting audio.
     */
    private boolean cancelPendingPlayback = false;
    /**
     * Start position captured when preparation begins; -1 marks that no preparation is pending.
     */
    private long pendingPlaybackStartMs = -1L;
    /**
     * The progress runnable gets its own handler so removeCallbacks can cancel it without touching
     * the posts queued on mainHandler.
     */
    private final Handler playbackHandler = new Handler(Looper.getMainLooper());
    private Runnable playbackProgressRunnable;
    /**
     * Holds the MP3 copy made by preparePlaybackProxy; while it is set, the error paths do not
     * attempt a second conversion.
     */
    private File playbackProxyFile;
    /**
     * Path handed to MediaPlayer: the proxy once one exists, otherwise the loaded temp file.
     */
    private String playbackFilePath;
    /**
     * Set while a proxy conversion runs; startPlayback and preparePlaybackProxy return early while
     * it is true.
     */
    private boolean playbackFallbackInProgress;

    // Edit history (undo/redo stacks)
    private final Deque<EditState> undoStack = new ArrayDeque<>();
    private final Deque<EditState> redoStack = new ArrayDeque<>();
    /**
     * Snapshots taken when a drag or pinch starts and pushed when it ends, so one whole gesture
     * becomes a single undo step.
     */
    private EditState pendingSelectionState;
    private EditState pendingZoomState;
    /**
     * Set while applyEditState runs so that any drag or zoom callbacks fired during the restore
     * are not recorded as new history.
     */
    private boolean isRestoringState = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAudioEditorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupTitleBar();
        setupModeToggle();
        setupClickListeners();
        setupZoomControls();

        // Start with all editing controls disabled until a file is loaded
        setControlsEnabled(false);

        // Queued on the same executor as loadAudioFile, so it completes before the first copy is
        // written.
        cleanupStaleTempFiles();

        // Check if an audio URI was passed by the caller
        String passedUri = getIntent().getStringExtra("audio_uri");
        if (passedUri == null) {
            passedUri = getIntent().getStringExtra("audio_uri");
        }
        // A caller that already has a URI string skips the picker; otherwise the picker opens
        // immediately and cancelling it closes the screen.
        if (passedUri != null) {
            // Audio already selected — skip picker
            loadAudioFile(Uri.parse(passedUri));
        } else {
            // No audio from caller — open picker
            launchFilePicker();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing mainHandler drops pending load results and the delayed loading hide; any posts
        // that still arrive later are stopped by their isUiAlive checks.
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        stopPlayback();
        cleanupPlaybackProxy();
        // The temp copy belongs to this editing session only, so it is deleted with the screen.
        cleanupCurrentTempFile();
        // shutdown lets a task that is already queued finish but refuses new ones.
        executor.shutdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps audio from continuing while the screen is not visible; pausePlayback also moves
        // the cursor back to the start of kept audio.
        pausePlaybackIfNeeded();
    }

    private void cleanupCurrentTempFile() {
        // Delete failures are swallowed and the reference is still cleared, so a second call does
        // nothing.
        if (currentTempFile != null) {
            try {
                currentTempFile.delete();
            } catch (Exception ignored) {
            }
            currentTempFile = null;
        }
    }

    private void cleanupPlaybackProxy() {
        if (playbackProxyFile != null) {
            try {
                playbackProxyFile.delete();
            } catch (Exception ignored) {
            }
            playbackProxyFile = null;
        }
        // Clearing this makes the next startPlayback fall back to currentFilePath.
        playbackFilePath = null;
    }

    /**
     * Delete leftover temp_edit_* and playback_proxy_* files from previous sessions.
     */
    private void cleanupStaleTempFiles() {
        // Only names with the prefixes created by loadAudioFile and preparePlaybackProxy are
        // removed; other files in those directories stay. Every error is swallowed because this is
        // best-effort housekeeping.
        executor.execute(() -> {
            try {
                File audioDir = MediaUtils.getAppAudioDir(AudioEditorActivity.this);
                if (audioDir != null) {
                    File[] files = audioDir.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            if (f.getName().startsWith("temp_edit_")) {
                                try {
                                    f.delete();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
                File cacheDir = getCacheDir();
                if (cacheDir != null) {
                    File[] files = cacheDir.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            if (f.getName().startsWith("playback_proxy_")) {
                                try {
                                    f.delete();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        });
    }

    // ── Title Bar ──

    private void setupTitleBar() {
        binding.btnBack.setOnClickListener(v -> finish());

        binding.btnUndo.setOnClickListener(v -> {
            // The enabled check returns early for a disabled button; playback is paused before the
            // restore so the cursor and player restart from the restored selection.
            if (!binding.btnUndo.isEnabled()) return;
            pausePlaybackIfNeeded();
            undoEdit();
        });

        binding.btnRedo.setOnClickListener(v -> {
            if (!binding.btnRedo.isEnabled()) return;
            pausePlaybackIfNeeded();
            redoEdit();
        });

        // Both stacks are empty at this point, so the buttons start disabled with the translucent
        // tint.
        updateUndoRedoButtons();
    }

    // ── System Bars ──

    private void setupSystemBars() {
        // Bars get the screen's dark background, and light-appearance mode is turned off so their
        // icons stay light.
        int bgColor = Color.rgb(0x12, 0x12, 0x18);
        getWindow().setStatusBarColor(bgColor);
        getWindow().setNavigationBarColor(bgColor);

        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    // ── Mode Toggle ──

    private void setupModeToggle() {
        binding.btnModeTrim.setOnClickListener(v -> setTrimMode(true));
        binding.btnModeCut.setOnClickListener(v -> setTrimMode(false));
        updateModeButtons();
    }

    private void setTrimMode(boolean trim) {
        // Returning on an unchanged mode keeps a snapshot identical to the present state out of
        // history.
        if (isTrimMode == trim) return;

        // The snapshot is taken before the mode flips, so undo brings back the previous mode.
        recordEditState();

        boolean wasPlaying = isPlaying;
        stopPlayback();

        isTrimMode = trim;
        // Cut mode asks the waveform to invert its selection, since the selected range there is
        // the part being removed.
        binding.waveformView.setInvertSelection(!trim);
        updateModeButtons();
        updateTimeDisplays();

        // The cursor moves to the first kept millisecond: the selection start in trim mode, the
        // file start in cut mode.
        if (isTrimMode) {
            jumpPlaybackCursorTo(startMs);
        } else {
            jumpPlaybackCursorTo(0);
        }

        // startPlayback re-reads the cursor through getPlaybackStartMsForCurrentMode, so playback
        // resumes at the position chosen above.
        if (wasPlaying) startPlayback();
    }

    private void updateModeButtons() {
        binding.btnModeTrim.setBackgroundResource(isTrimMode
                ? R.drawable.bg_mode_toggle_segment_selected
                : R.drawable.bg_mode_toggle_segment_unselected);
        binding.btnModeCut.setBackgroundResource(!isTrimMode
                ? R.drawable.bg_mode_toggle_segment_selected
                : R.drawable.bg_mode_toggle_segment_unselected);
        binding.ivModeTrim.setColorFilter(isTrimMode ? COLOR_SELECTED : COLOR_UNSELECTED);
        binding.tvModeTrim.setTextColor(isTrimMode ? COLOR_SELECTED : COLOR_UNSELECTED);
        binding.ivModeCut.setColorFilter(isTrimMode ? COLOR_UNSELECTED : COLOR_SELECTED);
        binding.tvModeCut.setTextColor(isTrimMode ? COLOR_UNSELECTED : COLOR_SELECTED);
    }

    // ── Click Listeners ──

    private void setupClickListeners() {
        binding.btnPlayPause.setOnClickListener(v -> togglePlayback());

        binding.btnSkipStart.setOnClickListener(v -> seekToSelectionStart());
        binding.btnSkipEnd.setOnClickListener(v -> seekToSelectionEnd());

        binding.btnSave.setOnClickListener(v -> {
            if (!binding.btnSave.isEnabled()) return;
            pausePlaybackIfNeeded();
            saveResult();
        });

        binding.btnChangeAudio.setOnClickListener(v -> {
            if (!binding.btnChangeAudio.isEnabled()) return;
            pausePlaybackIfNeeded();
            launchFilePicker();
        });

        // Start/End time +/- buttons
        binding.btnStartMinus.setOnClickListener(v -> adjustStartTime(-TIME_ADJUST_STEP_MS));
        binding.btnStartPlus.setOnClickListener(v -> adjustStartTime(+TIME_ADJUST_STEP_MS));
        binding.btnEndMinus.setOnClickListener(v -> adjustEndTime(-TIME_ADJUST_STEP_MS));
        binding.btnEndPlus.setOnClickListener(v -> adjustEndTime(+TIME_ADJUST_STEP_MS));

        // Tap on time display opens picker
        binding.tvStartTime.setOnClickListener(v -> showTimePickerSheet(true));
        binding.tvEndTime.setOnClickListener(v -> showTimePickerSheet(false));
    }

    private void setupZoomControls() {
        // Zoom in multiplies by 1.5 up to a cap of 50, so 40 becomes 50 rather than 60; history is
        // only recorded when the level actually moves by more than 0.001, so a tap at the cap adds
        // no undo entry.
        binding.btnZoomIn.setOnClickListener(v -> {
            if (!binding.btnZoomIn.isEnabled()) return;
            pausePlaybackIfNeeded();
            float prev = binding.waveformView.getZoomLevel();
            float next = Math.min(prev * 1.5f, 50f);
            if (Math.abs(next - prev) > 0.001f) {
                recordEditState();
            }
            binding.waveformView.setZoomLevel(next);
            updateZoomLabel();
        });
        // Zoom out divides by 1.5 down to a floor of 1, so 1.2 becomes 1 rather than 0.8.
        binding.btnZoomOut.setOnClickListener(v -> {
            if (!binding.btnZoomOut.isEnabled()) return;
            pausePlaybackIfNeeded();
            float prev = binding.waveformView.getZoomLevel();
            float next = Math.max(prev / 1.5f, 1f);
            if (Math.abs(next - prev) > 0.001f) {
                recordEditState();
            }
            binding.waveformView.setZoomLevel(next);
            updateZoomLabel();
        });
        // Pinch gestures snapshot at their start and push at their end; the push drops the
        // snapshot when the zoom ended where it began.
        binding.waveformView.setOnZoomChangeListener(new WaveformView.OnZoomChangeListener() {
            @Override
            public void onZoomStart() {
                if (!isRestoringState) {
                    pendingZoomState = captureEditState();
                }
            }

            @Override
            public void onZoomEnd() {
                if (!isRestoringState) {
                    pushHistoryState(pendingZoomState);
                }
                pendingZoomState = null;
            }

            @Override
            public void onZoomChanged(float zoomLevel) {
                updateZoomLabel();
            }
        });
    }

    // ── File Loading ──

    private void launchFilePicker() {
        Intent intent = AudioPicker.createIntent(this);
        startActivityForResult(intent, REQUEST_OPEN_AUDIO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_OPEN_AUDIO && resultCode == RESULT_OK && data != null) {
            String uriStr = data.getStringExtra("audio_uri");
            if (uriStr != null) {
                loadAudioFile(Uri.parse(uriStr));
            } else {
                Toast.makeText(this, R.string.editor_error_processing, Toast.LENGTH_SHORT).show();
                if (currentFilePath == null) finish();
            }
        } else if (requestCode == REQUEST_SAVE_RESULT) {
            if (resultCode == RESULT_OK && data != null) {
                boolean shouldClose = data.getBooleanExtra("close_source_activity", false);
                if (shouldClose) {
                    finish();
                }
            }
        } else if (requestCode == REQUEST_OPEN_AUDIO && resultCode != RESULT_OK && currentFilePath == null) {
            // User cancelled picker and no file loaded — go back
            finish();
        }
    }

    private void loadAudioFile(Uri uri) {
        // The loading percentages are fixed milestones for each step, not measured progress.
        showLoading(true, getString(R.string.listening_loading) + " 0%");
        // Read on the main thread before the background work starts; on failure it decides between
        // keeping the old file and closing the screen.
        boolean hadFile = currentFilePath != null;

        executor.execute(() -> {
            try {
                updateLoadingText(getString(R.string.listening_loading) + " 10%");

                File audioDir = MediaUtils.getAppAudioDir(AudioEditorActivity.this);
                String displayName = getDisplayName(uri);
                String fileName = (displayName != null && !displayName.isEmpty())
                        ? displayName
                        : ("audio_" + System.currentTimeMillis());

                // Copy into app storage.
                File tempFile = new File(audioDir, "temp_edit_" + System.currentTimeMillis() + "_" + sanitizeFileBaseName(fileName));

                updateLoadingText(getString(R.string.listening_loading) + " 25%");
                boolean copyOk = MediaUtils.copyUriToFile(AudioEditorActivity.this, uri, tempFile);
                // A failed copy deletes the partial file, hides the overlay, and closes the screen
                // only if this was the first file.
                if (!copyOk) {
                    try {
                        tempFile.delete();
                    } catch (Exception ignored) {
                    }
                    mainHandler.post(() -> {
                        showLoading(false, null);
                        Toast.makeText(AudioEditorActivity.this, R.string.editor_error_processing, Toast.LENGTH_SHORT).show();
                        if (!hadFile) finish();
                    });
                    return;
                }

                updateLoadingText(getString(R.string.listening_loading) + " 55%");
                String file = tempFile.getAbsolutePath();

                AudioEngine.AudioInfo info = AudioEngine.probeAudioInfo(file);
                long probedDuration = info.durationMs;
                // A non-positive probed duration falls back to MediaUtils.getDuration; if that is
                // also non-positive the file is treated as unreadable and discarded like a failed
                // copy.
                long duration = probedDuration <= 0
                        ? MediaUtils.getDuration(AudioEditorActivity.this, Uri.fromFile(tempFile))
                        : probedDuration;
                if (duration <= 0) {
                    try {
                        tempFile.delete();
                    } catch (Exception ignored) {
                    }
                    mainHandler.post(() -> {
                        showLoading(false, null);
                        Toast.makeText(AudioEditorActivity.this, R.string.editor_error_processing, Toast.LENGTH_SHORT).show();
                        if (!hadFile) finish();
                    });
                    return;
                }

                updateLoadingText(getString(R.string.listening_loading) + " 75%");
                float[] amplitudes = AudioEngine.extractWaveform(file, WAVEFORM_SAMPLES);
                updateLoadingText(getString(R.string.listening_loading) + " 90%");

                // Extract embedded cover art (if present).
                Bitmap coverArt = loadAudioCover(file);
                String infoText = info.describe();

                updateLoadingText(getString(R.string.listening_loading) + " 100%");

                // Everything from here runs on the main thread, after the slow work, so the old
                // file stays usable until the new one is fully ready.
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;

                    // The player and proxy belong to the previous file, so they are released
                    // before the paths are replaced.
                    stopPlayback();
                    cleanupPlaybackProxy();

                    // Delete previous temp file if any
                    cleanupCurrentTempFile();
                    currentTempFile = tempFile;

                    currentFilePath = file;
                    // Falls back to the display-derived name when the temp path yields no base
                    // name.
                    currentFileName = MediaUtils.getBaseName(file);
                    if (currentFileName.isEmpty()) {
                        currentFileName = fileName;
                    }
                    playbackFilePath = file;
                    durationMs = duration;
                    // The selection resets to the whole file, matching the 0..1 fraction selection
                    // given to the waveform below.
                    startMs = 0;
                    endMs = durationMs;

                    binding.tvFileName.setText(fileName);
                    binding.tvAudioInfo.setText(infoText);
                    if (coverArt != null) {
                        Glide.with(AudioEditorActivity.this)
                                .load(coverArt)
                                .placeholder(R.drawable.ic_audio_placeholder)
                                .error(R.drawable.ic_audio_placeholder)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.ic_audio_placeholder);
                    }

                    binding.waveformView.setTotalDurationMs(durationMs);
                    binding.waveformView.setAmplitudes(amplitudes);
                    binding.waveformView.setShowSelection(true);
                    binding.waveformView.setSelection(0f, 1f);
                    binding.waveformView.setPlaybackProgress(0f);
                    binding.waveformView.setPlaybackCursorVisible(true);

                    // The listener divides by durationMs, so it is installed only after a positive
                    // duration has been set.
                    setupWaveformListener();
                    updateTimeDisplays();
                    updateZoomLabel();

                    // Old snapshots hold milliseconds of the previous file, so both stacks are
                    // cleared.
                    resetHistory();

                    setControlsEnabled(true);
                    
                    // Transition complete
                    updateLoadingText(getString(R.string.listening_loading) + " 100%");
                    // The 180 ms delay keeps the 100% text visible briefly before the overlay
                    // hides.
                    mainHandler.postDelayed(() -> {
                        showLoading(false, null);
                    }, 180);
                });
            } catch (Exception e) {
                // Any failure from probing, waveform extraction or cover loading lands here; the
                // screen closes only if no earlier file is loaded.
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    showLoading(false, null);
                    Toast.makeText(AudioEditorActivity.this, R.string.editor_error_processing, Toast.LENGTH_SHORT).show();
                    if (!hadFile) finish();
                });
            }
        });
    }

    /**
     * Returns the embedded picture decoded as a bitmap, or null when there is none or any step
     * fails; the retriever is released in every case.
     */
    private Bitmap loadAudioCover(String trimmedPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(trimmedPath);
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null && art.length > 0) {
                return BitmapFactory.decodeByteArray(art, 0, art.length);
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
     * Content URIs are asked for their DISPLAY_NAME column; null is returned when the column is
     * missing or the query fails, and the caller then falls back to audio_<millis>.
     */
    private String getDisplayName(Uri uri) {
        // file:// Uris (from the result screen and the Outputs tab) have no provider to ask; their
        // file name keeps the extension the trim/cut codec choice depends on.
        if ("file".equals(uri.getScheme())) return uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private void setupWaveformListener() {
        binding.waveformView.setOnWaveformTouchListener(new WaveformView.OnWaveformTouchListener() {
            @Override
            public void onSelectionChanged(float startFraction, float endFraction) {
                // Fractions become milliseconds by truncation; for example with durationMs 60000,
                // fractions 0.25 and 0.2505 give 15000 and 15030, which is under 100 ms apart, so
                // endMs becomes 15100.
                startMs = Math.max(0, (long) (startFraction * durationMs));
                endMs = Math.min(durationMs, (long) (endFraction * durationMs));
                // Minimum selection of 100ms
                if (endMs - startMs < TIME_ADJUST_STEP_MS) {
                    // Near the file end the minimum cannot be met: start 59950 gives end
                    // min(60050, 60000) = 60000, a 50 ms selection.
                    endMs = Math.min(startMs + TIME_ADJUST_STEP_MS, durationMs);
                }
                clampPlaybackCursorToSelection();
                updateTimeDisplays();
            }

            @Override
            public void onDragStart() {
                // Playback is paused when a drag begins, and the snapshot taken here becomes one
                // undo step when the drag ends.
                if (isPlaying) {
                    pausePlayback();
                }
                if (!isRestoringState) {
                    pendingSelectionState = captureEditState();
                }
            }

            @Override
            public void onDragEnd() {
                // pushHistoryState drops this snapshot when the drag ended on the same selection
                // it started from.
                if (!isRestoringState) {
                    pushHistoryState(pendingSelectionState);
                }
                pendingSelectionState = null;
            }

            @Override
            public void onSeek(float fraction) {
                // A tap is normalized for the mode; for example in cut mode with selection
                // 10000..20000, a tap at 14000 is 4000 from the start and 6000 from the end, so
                // the cursor snaps to 10000.
                long pos = (long) (fraction * durationMs);
                long clampedPos = normalizeSeekMsForCurrentMode(pos);
                // Only a playing player is seeked; otherwise the cursor alone moves and
                // startPlayback reads it later.
                if (isPlaying && mediaPlayer != null) {
                    mediaPlayer.seekTo((int) clampedPos);
                }
                binding.waveformView.setPlaybackProgress((float) clampedPos / durationMs);
                binding.waveformView.setPlaybackCursorVisible(true);
            }
        });
    }

    // ── Time Adjustment ──

    private void adjustStartTime(long deltaMs) {
        // Clamping keeps the start between 0 and 100 ms before endMs; an unchanged result returns
        // before playback stops or history is recorded, so for example tapping minus at 0 does
        // nothing.
        if (durationMs <= 0) return;
        long newStart = Math.max(0, Math.min(startMs + deltaMs, endMs - TIME_ADJUST_STEP_MS));
        if (newStart == startMs) return;

        stopPlayback();
        recordEditState();
        startMs = newStart;
        updateWaveformSelection();
        updateTimeDisplays();
    }

    private void adjustEndTime(long deltaMs) {
        if (durationMs <= 0) return;
        // Keeps the end between 100 ms after startMs and durationMs; for example with startMs 4900
        // and endMs 5000, minus gives max(4900, 5000) = 5000, unchanged, so the tap is ignored.
        long newEnd = Math.min(durationMs, Math.max(endMs + deltaMs, startMs + TIME_ADJUST_STEP_MS));
        if (newEnd == endMs) return;

        stopPlayback();
        recordEditState();
        endMs = newEnd;
        updateWaveformSelection();
        updateTimeDisplays();
    }

    /**
     * Pushes the millisecond bounds to the waveform as fractions of the file, then pulls the
     * cursor back into audio the current mode keeps.
     */
    private void updateWaveformSelection() {
        if (durationMs > 0) {
            float startF = startMs / (float) durationMs;
            float endF = endMs / (float) durationMs;
            binding.waveformView.setSelection(startF, endF);
            clampPlaybackCursorToSelection();
        }
    }

    private void jumpPlaybackCursorTo(long ms) {
        if (durationMs <= 0) return;
        // Clamps to the file only, not to the selection; a live player is seeked so playback
        // continues from the new position.
        long clamped = Math.max(0, Math.min(durationMs, ms));

        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo((int) clamped);
            } catch (Exception ignored) {
            }
        }

        binding.waveformView.setPlaybackCursorVisible(true);
        binding.waveformView.setPlaybackProgress((float) clamped / durationMs);
    }

    /**
     * Trim mode clamps into startMs..endMs inclusive. Cut mode moves a position strictly inside
     * the removed range to the nearer edge, with a tie going to startMs; the edges themselves are
     * left as they are.
     */
    private long normalizeSeekMsForCurrentMode(long requestedMs) {
        long clamped = Math.max(0, Math.min(durationMs, requestedMs));
        if (isTrimMode) {
            return Math.max(startMs, Math.min(endMs, clamped));
        }

        // Cut mode keeps head and tail audio; cursor should avoid removed middle range.
        if (clamped > startMs && clamped < endMs) {
            long toStart = Math.abs(clamped - startMs);
            long toEnd = Math.abs(endMs - clamped);
            clamped = toStart <= toEnd ? startMs : endMs;
        }
        return clamped;
    }

    private void clampPlaybackCursorToSelection() {
        if (durationMs <= 0) return;
        // The cursor is stored as a fraction, so it is converted back to milliseconds by
        // truncation before normalizing.
        long currentMs = (long) (binding.waveformView.getPlaybackProgress() * durationMs);
        long normalized = normalizeSeekMsForCurrentMode(currentMs);
        if (normalized != currentMs) {
            binding.waveformView.setPlaybackProgress((float) normalized / durationMs);
        }
        binding.waveformView.setPlaybackCursorVisible(true);
    }

    private void seekToSelectionStart() {
        if (durationMs <= 0) return;
        // Trim mode jumps to the selection start, cut mode to the file start, since that is where
        // kept audio begins.
        jumpPlaybackCursorTo(isTrimMode ? startMs : 0L);
        binding.waveformView.scrollToStart();
    }

    private void seekToSelectionEnd() {
        if (durationMs <= 0) return;
        jumpPlaybackCursorTo(isTrimMode ? endMs : durationMs);
        binding.waveformView.scrollToEnd();
    }

    private void updateTimeDisplays() {
        binding.tvStartTime.setText(formatTrimTime(startMs));
        binding.tvEndTime.setText(formatTrimTime(endMs));

        long selectedDuration = endMs - startMs;
        // Shows the length that would be exported: the selection in trim mode, the rest of the
        // file in cut mode; for example 60000 total with 10000..20000 shows 50000 as 0:50.0.
        long displayDuration = isTrimMode ? selectedDuration : (durationMs - selectedDuration);
        binding.tvSelectedDuration.setText(getString(R.string.editor_total_duration)
                + " " + formatTrimTime(displayDuration));
    }

    // Formats as m:ss.t (tenths of a second)
    private String formatTrimTime(long ms) {
        // Negative input shows as 0, and milliseconds round to the nearest tenth, so 59960 becomes
        // 600 tenths, 60 seconds, shown as 1:00.0.
        long safeMs = ms < 0 ? 0 : ms;
        long tenths = Math.round(safeMs / 100.0);
        long totalSeconds = tenths / 10;
        return String.format(Locale.US, "%d:%02d.%d", totalSeconds / 60, totalSeconds % 60, tenths % 10);
    }

    // ── Playback ──

    private void togglePlayback() {
        // A preparing player counts as playing here, so a second tap cancels the pending
        // preparation.
        if (isPlaying || isPreparingPlayback) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void startPlayback() {
        // Returns without doing anything while nothing is loaded, while a proxy conversion runs,
        // or while playback is already active or pending.
        if (currentFilePath == null || durationMs <= 0) return;
        if (playbackFallbackInProgress) return;

        if (isPreparingPlayback || isPlaying) {
            return;
        }

        String playPath = playbackFilePath != null ? playbackFilePath : currentFilePath;
        long startPlayMs = getPlaybackStartMsForCurrentMode();

        // An existing player is reused by seeking and starting it directly; a failure there
        // releases it and stops with an error message.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo((int) startPlayMs);
                binding.waveformView.setPlaybackProgress((float) startPlayMs / durationMs);
                mediaPlayer.start();
                isPlaying = true;
                binding.waveformView.setPlaybackCursorVisible(true);
                binding.btnPlayPause.setImageResource(R.drawable.ic_ae_pause);
                startPlaybackProgressUpdater();
            } catch (Exception e) {
                releaseMediaPlayer();
                Toast.makeText(this, R.string.editor_error_processing, Toast.LENGTH_SHORT).show();
                stopPlayback();
            }
            return;
        }

        // The pause icon shows right away so the user sees the pending start; the start position
        // is stored because it is applied only in the prepared callback.
        isPreparingPlayback = true;
        cancelPendingPlayback = false;
        pendingPlaybackStartMs = startPlayMs;
        binding.btnPlayPause.setImageResource(R.drawable.ic_ae_pause);
        binding.waveformView.setPlaybackCursorVisible(true);

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(playPath);
            // Runs when prepareAsync completes; a pause or stop in the meantime has set
            // cancelPendingPlayback, and the callback then clears the pending state and returns
            // without starting.
            mediaPlayer.setOnPreparedListener(mp -> {
                isPreparingPlayback = false;
                if (cancelPendingPlayback || !isUiAlive()) {
                    cancelPendingPlayback = false;
                    pendingPlaybackStartMs = -1L;
                    return;
                }
                try {
                    mp.seekTo((int) pendingPlaybackStartMs);
                    binding.waveformView.setPlaybackProgress((float) pendingPlaybackStartMs / durationMs);
                    mp.start();
                    isPlaying = true;
                    binding.waveformView.setPlaybackCursorVisible(true);
                    binding.btnPlayPause.setImageResource(R.drawable.ic_ae_pause);
                    startPlaybackProgressUpdater();
                } catch (Exception e) {
                    releaseMediaPlayer();
                    if (isUiAlive()) {
                        Toast.makeText(AudioEditorActivity.this, R.string.editor_error_processing, Toast.LENGTH_SHORT).show();
                        stopPlayback();
                    }
                }
                pendingPlaybackStartMs = -1L;
            });
            // Completion is posted to mainHandler so the isUiAlive check and the UI changes run
            // after any current work on the main thread.
            mediaPlayer.setOnCompletionListener(mp -> {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    stopPlayback();
                    // Completion rewinds the cursor to the selection start in trim mode, or to 0 in cut mode.
                    long rewindMs = isTrimMode ? startMs : 0L;
                    binding.waveformView.setPlaybackProgress((float) rewindMs / durationMs);
                });
            });
            // If the failure came during preparation and no proxy has been made yet, an MP3 proxy
            // is converted and playback retried; otherwise playback stops. Returning true marks
            // the error handled, so MediaPlayer does not also call the completion listener.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    boolean wasPreparing = isPreparingPlayback;
                    isPreparingPlayback = false;
                    cancelPendingPlayback = false;
                    pendingPlaybackStartMs = -1L;
                    releaseMediaPlayer();
                    if (wasPreparing && playbackProxyFile == null && currentFilePath != null) {
                        preparePlaybackProxy();
                    } else {
                        stopPlayback();
                    }
                });
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            isPreparingPlayback = false;
            cancelPendingPlayback = false;
            pendingPlaybackStartMs = -1L;
            releaseMediaPlayer();
            if (playbackProxyFile == null && currentFilePath != null) {
                preparePlaybackProxy();
            } else {
                Toast.makeText(this, R.string.editor_error_processing, Toast.LENGTH_SHORT).show();
                stopPlayback();
            }
        }
    }

    /**
     * Converts the loaded file to MP3 at 192000 and 44100 in the cache directory and plays that
     * copy instead. sourcePath is captured so a result arriving after another file has loaded is
     * deleted rather than used.
     */
    private void preparePlaybackProxy() {
        if (playbackFallbackInProgress || currentFilePath == null) return;
        playbackFallbackInProgress = true;
        showLoading(true, getString(R.string.listening_loading) + " 0%");

        String sourcePath = currentFilePath;
        File proxyFile = new File(getCacheDir(), "playback_proxy_" + System.currentTimeMillis() + ".mp3");

        AudioEngine.convertAudio(
                sourcePath,
                proxyFile.getAbsolutePath(),
                "mp3",
                192000,
                44100,
                0,
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int percent) {
                        // silent
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        mainHandler.post(() -> {
                            // The flag is cleared before startPlayback because startPlayback
                            // returns early while it is set.
                            playbackFallbackInProgress = false;
                            if (!isUiAlive() || !sourcePath.equals(currentFilePath)) {
                                try {
                                    proxyFile.delete();
                                } catch (Exception ignored) {
                                }
                                return;
                            }
                            showLoading(false, null);
                            // Once playbackProxyFile is set, a later playback error stops instead
                            // of converting again.
                            playbackProxyFile = proxyFile;
                            playbackFilePath = outputPath;
                            startPlayback();
                        });
                    }

                    @Override
                    public void onError(String error) {
                        mainHandler.post(() -> {
                            playbackFallbackInProgress = false;
                            try {
                                proxyFile.delete();
                            } catch (Exception ignored) {
                            }
                            if (!isUiAlive() || !sourcePath.equals(currentFilePath)) return;
                            showLoading(false, null);
                            Toast.makeText(AudioEditorActivity.this, R.string.editor_error_processing, Toast.LENGTH_SHORT).show();
                        });
                    }
                }
        );
    }

    /**
     * Picks where playback should begin from the waveform cursor. In trim mode a cursor inside
     * startMs..endMs (end excluded) resumes there, anything else restarts at startMs.
     */
    private long getPlaybackStartMsForCurrentMode() {
        if (durationMs <= 0) return 0L;
        long p = (long) (binding.waveformView.getPlaybackProgress() * durationMs);
        if (isTrimMode) {
            if (p >= endMs || p < startMs) return startMs;
            return p;
        }

        // In cut mode, playback should only represent kept audio.
        if (p >= durationMs) return 0L;
        if (p >= startMs && p < endMs) {
            // If cursor was inside removed range, resume from right side if exists, else loop start.
            return endMs < durationMs ? endMs : 0L;
        }
        return Math.max(0L, Math.min(durationMs, p));
    }

    private void pausePlayback() {
        // While preparing, the pending start is cancelled and the player released, and the cursor
        // stays where it was.
        if (isPreparingPlayback) {
            isPreparingPlayback = false;
            cancelPendingPlayback = true;
            pendingPlaybackStartMs = -1L;
            releaseMediaPlayer();
            isPlaying = false;
            stopPlaybackProgressUpdater();
            if (isUiAlive()) {
                binding.waveformView.setPlaybackCursorVisible(true);
                binding.btnPlayPause.setImageResource(R.drawable.ic_ae_play);
            }
            return;
        }

        // The player is released rather than paused, so the cursor moves back to the selection
        // start in trim mode or 0 in cut mode, and the next start creates a new player.
        if (mediaPlayer != null) {
            releaseMediaPlayer();
        }
        isPlaying = false;
        long resumePos = isTrimMode ? startMs : 0;
        binding.waveformView.setPlaybackProgress(durationMs > 0 ? (float) resumePos / durationMs : 0);
        binding.waveformView.setPlaybackCursorVisible(true);
        binding.btnPlayPause.setImageResource(R.drawable.ic_ae_play);
        stopPlaybackProgressUpdater();
    }

    private void stopPlayback() {
        // Unlike pausePlayback this leaves the cursor where it is; cancelPendingPlayback makes a
        // late prepared callback do nothing.
        cancelPendingPlayback = true;
        isPreparingPlayback = false;
        pendingPlaybackStartMs = -1L;
        stopPlaybackProgressUpdater();
        releaseMediaPlayer();
        isPlaying = false;
        // UI updates are skipped once the screen is finishing, as happens when called from
        // onDestroy.
        if (isUiAlive()) {
            binding.waveformView.setPlaybackCursorVisible(true);
            binding.btnPlayPause.setImageResource(R.drawable.ic_ae_play);
        }
    }

    private void pausePlaybackIfNeeded() {
        if (isPlaying || isPreparingPlayback) {
            pausePlayback();
        }
    }

    /**
     * Stops the player only if it is playing, releases it, swallows any failure, and always clears
     * the reference so later checks see no player.
     */
    private void releaseMediaPlayer() {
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
     * Every 30 ms the runnable reads the player position, keeps it inside kept audio and moves the
     * cursor; it stops rescheduling once playback is no longer active.
     */
    private void startPlaybackProgressUpdater() {
        stopPlaybackProgressUpdater();
        playbackProgressRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isUiAlive()) return;
                if (mediaPlayer != null && isPlaying) {
                    try {
                        int currentPos = mediaPlayer.getCurrentPosition();
                        if (isTrimMode) {
                            // Reaching endMs in trim mode pauses, which releases the player and
                            // puts the cursor back at startMs.
                            if (currentPos >= endMs) {
                                pausePlayback();
                                mediaPlayer.seekTo((int) startMs);
                                binding.waveformView.setPlaybackProgress((float) startMs / durationMs);
                                return;
                            }
                        } else {
                            // Entering the removed range in cut mode jumps over it to endMs when a
                            // tail exists; if the range runs to the file end, playback pauses and
                            // the cursor returns to 0.
                            if (currentPos >= startMs && currentPos < endMs) {
                                if (endMs < durationMs) {
                                    mediaPlayer.seekTo((int) endMs);
                                    binding.waveformView.setPlaybackProgress((float) endMs / durationMs);
                                    playbackHandler.postDelayed(this, 30);
                                    return;
                                } else {
                                    pausePlayback();
                                    mediaPlayer.seekTo(0);
                                    binding.waveformView.setPlaybackProgress(0f);
                                    return;
                                }
                            } else if (currentPos >= durationMs) {
                                pausePlayback();
                                mediaPlayer.seekTo(0);
                                binding.waveformView.setPlaybackProgress(0f);
                                return;
                            }
                        }
                        // Normal case: the cursor follows the player position as a fraction of the
                        // file.
                        float progress = (float) currentPos / durationMs;
                        binding.waveformView.setPlaybackProgress(progress);
                        playbackHandler.postDelayed(this, 30);
                    } catch (Exception ignored) {
                        // Any failure while reading or seeking the player ends playback.
                        stopPlayback();
                    }
                }
            }
        };
        playbackHandler.post(playbackProgressRunnable);
    }

    private void stopPlaybackProgressUpdater() {
        if (playbackProgressRunnable != null) {
            playbackHandler.removeCallbacks(playbackProgressRunnable);
            playbackProgressRunnable = null;
        }
    }

    // ── Undo/Redo ──

    private void undoEdit() {
        if (undoStack.isEmpty()) return;
        EditState currentState = captureEditState();
        EditState previousState = undoStack.pop();
        redoStack.push(currentState);
        applyEditState(previousState);
        updateUndoRedoButtons();
    }

    /**
     * Mirror of undoEdit: the present state goes back onto the undo stack.
     */
    private void redoEdit() {
        if (redoStack.isEmpty()) return;
        EditState currentState = captureEditState();
        EditState nextState = redoStack.pop();
        undoStack.push(currentState);
        applyEditState(nextState);
        updateUndoRedoButtons();
    }

    /**
     * Pending gesture snapshots are dropped too, so a gesture that started on the old file cannot
     * push a state after the reset.
     */
    private void resetHistory() {
        undoStack.clear();
        redoStack.clear();
        pendingSelectionState = null;
        pendingZoomState = null;
        updateUndoRedoButtons();
    }

    private void applyEditState(EditState state) {
        // Snapshots are clamped against the current duration and the 100 ms minimum is enforced
        // again; for example a snapshot of 0..50 restores as 0..100.
        if (state == null || durationMs <= 0) return;
        // Set for the whole restore so the selection and zoom updates below are not recorded as
        // new edits.
        isRestoringState = true;

        stopPlayback();

        startMs = Math.max(0, Math.min(state.startMs, durationMs));
        endMs = Math.min(durationMs, state.endMs);
        endMs = Math.max(startMs + TIME_ADJUST_STEP_MS, endMs);

        isTrimMode = state.trimMode;
        binding.waveformView.setInvertSelection(!isTrimMode);
        updateWaveformSelection();
        binding.waveformView.setZoomLevel(state.zoomLevel);

        updateModeButtons();
        updateTimeDisplays();
        updateZoomLabel();

        isRestoringState = false;
    }

    /**
     * Falls back to zoom 1 when there is no binding; the snapshot holds only selection, mode and
     * zoom, not the cursor.
     */
    private EditState captureEditState() {
        float zoom = binding != null ? binding.waveformView.getZoomLevel() : 1f;
        return new EditState(startMs, endMs, isTrimMode, zoom);
    }

    /**
     * Used just before a discrete edit, so it skips the same-as-current check: the state is about
     * to change.
     */
    private void recordEditState() {
        if (isRestoringState || durationMs <= 0) return;
        pushHistoryState(captureEditState(), false);
    }

    private void pushHistoryState(EditState snapshot) {
        pushHistoryState(snapshot, true);
    }

    /**
     * With ignoreIfSameAsCurrent, a gesture snapshot equal to the present state is dropped. A new
     * entry goes on the head, the tail is trimmed to 100, and redo is cleared because a new edit
     * replaces the undone branch.
     */
    private void pushHistoryState(EditState snapshot, boolean ignoreIfSameAsCurrent) {
        if (snapshot == null || durationMs <= 0) {
            updateUndoRedoButtons();
            return;
        }
        if (ignoreIfSameAsCurrent && snapshot.matchesState(captureEditState())) {
            updateUndoRedoButtons();
            return;
        }

        undoStack.push(snapshot);
        while (undoStack.size() > MAX_HISTORY_SIZE) {
            undoStack.removeLast();
        }
        redoStack.clear();
        updateUndoRedoButtons();
    }

    /**
     * Enabled state and tint both follow whether the stacks have entries; disabled icons get the
     * translucent constant instead of white.
     */
    private void updateUndoRedoButtons() {
        if (!isUiAlive()) return;

        boolean canUndo = !undoStack.isEmpty();
        boolean canRedo = !redoStack.isEmpty();

        binding.btnUndo.setEnabled(canUndo);
        binding.btnRedo.setEnabled(canRedo);

        ColorStateList undoColor = ColorStateList.valueOf(canUndo ? Color.WHITE : COLOR_TITLE_ICON_DISABLED);
        ColorStateList redoColor = ColorStateList.valueOf(canRedo ? Color.WHITE : COLOR_TITLE_ICON_DISABLED);
        binding.btnUndo.setImageTintList(undoColor);
        binding.btnRedo.setImageTintList(redoColor);
    }

    // ── Save ──

    private void saveResult() {
        // Checks that a file is loaded and that the exported length is positive before asking for
        // a name.
        if (currentFilePath == null) {
            Toast.makeText(this, R.string.editor_error_processing, Toast.LENGTH_SHORT).show();
            return;
        }

        if (startMs >= endMs) {
            Toast.makeText(this, R.string.editor_need_selection, Toast.LENGTH_SHORT).show();
            return;
        }

        long actualDuration = isTrimMode ? (endMs - startMs) : (durationMs - (endMs - startMs));
        if (actualDuration <= 0) {
            Toast.makeText(this, R.string.editor_need_selection, Toast.LENGTH_SHORT).show();
            return;
        }

        // Stop playback before save/convert processing.
        pausePlaybackIfNeeded();

        // The default name is the base name of the title shown on screen, or "audio" when it is
        // empty.
        String currentTitle = binding.tvFileName.getText() != null
                ? binding.tvFileName.getText().toString()
                : currentFileName;
        String defaultName = currentTitle != null && !currentTitle.isEmpty()
                ? MediaUtils.getBaseName(currentTitle)
                : "audio";

        // exportWithBaseName is handed to the dialog as its callback.
        new ConversionDialog(this, defaultName, this::exportWithBaseName).show();
    }

    private void exportWithBaseName(String baseName) {
        // Checked again because this runs later as a dialog callback; any failed check returns
        // without a message.
        if (currentFilePath == null) return;
        if (startMs >= endMs) return;

        long actualDuration = isTrimMode ? (endMs - startMs) : (durationMs - (endMs - startMs));
        if (actualDuration <= 0) return;

        stopPlayback();
        showLoading(true, getString(R.string.loading_saving) + " 0%");

        File audioDir = MediaUtils.getAppAudioDir(this);
        // The output format comes from normalizing the source extension, mp3 when there is none;
        // when normalizing changes it, the engine is asked to convert.
        String sourceExt = MediaUtils.getExtension(currentFilePath);
        if (sourceExt.isEmpty()) sourceExt = "mp3";
        String outputFormat = AudioEngine.normalizeFormat(sourceExt);
        boolean needsConversion = !sourceExt.equals(outputFormat);

        // Yields names like song_yyyy_MM_dd_HH_mm_ss.mp3, so repeated saves of the same name do
        // not collide.
        String safeBaseName = buildTimestampedFileName(baseName, outputFormat);
        String destPath = new File(audioDir, safeBaseName).getAbsolutePath();

        AudioEngine.ProcessCallback callback = new AudioEngine.ProcessCallback() {
            // Runs on the main thread: publishes the output to MediaStore, stores a project row
            // with the saved path and exported length, sets RESULT_OK and opens the result screen;
            // any failure hides the overlay and shows an error.
            private void handleSuccess(String outputPath) {
                if (!isUiAlive()) return;

                try {
                    String savedPath = MediaUtils.saveAudioToMediaStore(AudioEditorActivity.this, outputPath).getPath();

                    long newDuration = isTrimMode ? (endMs - startMs) : (durationMs - (endMs - startMs));

                    String newTitle = MediaUtils.getBaseName(savedPath);
                    long fileSize = new File(savedPath).length();
                    String fileExt = MediaUtils.getExtension(savedPath);
                    if (fileExt.isEmpty()) fileExt = "mp3";
                    AudioProject newProject = new AudioProject(newTitle, savedPath, newDuration, fileExt, fileSize);
                    AppDatabase.getInstance(AudioEditorActivity.this).projectDao().insert(newProject);

                    showLoading(false, null);
                    Toast.makeText(AudioEditorActivity.this, R.string.editor_saved, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    openSaveResult(savedPath);
                } catch (Exception e) {
                    showLoading(false, null);
                    Toast.makeText(AudioEditorActivity.this, R.string.editor_error_processing, Toast.LENGTH_SHORT).show();
                }
            }

            private void handleFailure() {
                if (!isUiAlive()) return;
                showLoading(false, null);
                Toast.makeText(AudioEditorActivity.this, R.string.editor_error_processing, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int percent) {
                // Called from the engine; updateLoadingText reposts itself to the main thread when
                // needed and does nothing once the overlay is hidden.
                updateLoadingText(getString(R.string.loading_saving) + " " + percent + "%");
            }

            @Override
            public void onSuccess(String outputPath) {
                mainHandler.post(() -> handleSuccess(outputPath));
            }

            @Override
            public void onError(String error) {
                mainHandler.post(() -> handleFailure());
            }
        };

        // Trim keeps startMs..endMs; cut also needs durationMs to keep the head and tail around
        // the removed range.
        if (isTrimMode) {
            AudioEngine.trimAudio(currentFilePath, destPath, startMs, endMs, needsConversion, callback);
        } else {
            AudioEngine.cutAudio(currentFilePath, destPath, startMs, endMs, durationMs, needsConversion, callback);
        }
    }

    private void openSaveResult(String savedAudioPath) {
        // Started for a result so the result screen's close request reaches onActivityResult.
        Intent intent = new Intent(this, SaveResultActivity.class);
        intent.putExtra("save_result_file_path", savedAudioPath);
        intent.putExtra("save_result_source_activity", getClass().getName());
        startActivityForResult(intent, REQUEST_SAVE_RESULT);
    }

    private String sanitizeFileBaseName(String baseName) {
        // Characters not allowed in file names become underscores and the result is trimmed; for
        // example "a/b?c" becomes "a_b_c", and a blank result becomes "audio".
        String cleaned = baseName.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        return cleaned.isEmpty() ? "audio" : cleaned;
    }

    private String buildTimestampedFileName(String baseName, String extension) {
        // A null or blank name falls back to "audio", and a missing extension to mp3.
        String safeBase = sanitizeFileBaseName(baseName != null && !baseName.trim().isEmpty() ? baseName.trim() : "audio");
        String ext = extension == null || extension.isEmpty() ? "mp3" : extension;
        String stamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
        return safeBase + "_" + stamp + "." + ext;
    }

    // ── Helpers ──

    private boolean isUiAlive() {
        // Background posts and player callbacks check this before touching the views.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private void showTimePickerSheet(boolean isStart) {
        if (durationMs <= 0) return;

        // Stop playback before opening picker.
        stopPlayback();

        long currentMs = isStart ? startMs : endMs;
        // Bounds keep the 100 ms gap: the start can go from 0 to endMs - 100, the end from startMs
        // + 100 to durationMs; for example with 2000..5000 in a 10000 ms file, the start ranges
        // 0..4900 and the end 2100..10000.
        long minMs = isStart ? 0L : Math.min(durationMs, startMs + TIME_ADJUST_STEP_MS);
        long maxMs = isStart ? Math.max(0L, endMs - TIME_ADJUST_STEP_MS) : durationMs;
        int titleRes = isStart ? R.string.editor_set_start_time : R.string.editor_set_end_time;

        TimePickerSheet sheet = new TimePickerSheet(this);
        sheet.show(titleRes, durationMs, currentMs, minMs, maxMs, newMs -> {
            // History is recorded only when the chosen value differs from the present bound.
            if (isStart && newMs != startMs) {
                recordEditState();
                startMs = newMs;
                updateWaveformSelection();
                updateTimeDisplays();
            } else if (!isStart && newMs != endMs) {
                recordEditState();
                endMs = newMs;
                updateWaveformSelection();
                updateTimeDisplays();
            }
        });
    }

    /**
     * Undo, redo and zoom are not in this list: undo and redo follow the history stacks, and zoom
     * is recomputed in updateZoomLabel, which also needs a positive duration.
     */
    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        binding.btnSkipStart.setEnabled(enabled);
        binding.btnSkipEnd.setEnabled(enabled);
        binding.btnSave.setEnabled(enabled);
        binding.btnChangeAudio.setEnabled(enabled);
        binding.btnModeTrim.setEnabled(enabled);
        binding.btnModeCut.setEnabled(enabled);
        binding.btnStartMinus.setEnabled(enabled);
        binding.btnStartPlus.setEnabled(enabled);
        binding.btnEndMinus.setEnabled(enabled);
        binding.btnEndPlus.setEnabled(enabled);
        updateZoomLabel();
    }

    private void showLoading(boolean show, String text) {
        if (!isUiAlive()) return;
        // Background callers are reposted to the main thread before touching views.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> showLoading(show, text));
            return;
        }
        binding.loadingOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.tvLoadingText.setVisibility(show ? View.VISIBLE : View.GONE);
        if (text != null) {
            binding.tvLoadingText.setText(text);
        }
        if (show) {
            binding.loadingOverlay.bringToFront();
            binding.tvLoadingText.bringToFront();
            // Re-apply the loading text once more after this frame.
            binding.tvLoadingText.post(() -> {
                if (binding == null || text == null || binding.loadingOverlay.getVisibility() != View.VISIBLE) return;
                binding.tvLoadingText.setVisibility(View.VISIBLE);
                binding.tvLoadingText.setText(text);
            });
        }
    }

    private void updateLoadingText(String text) {
        if (!isUiAlive()) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(text));
            return;
        }
        // Text is updated only while the overlay is visible, so late progress calls after it hides
        // do not bring it back.
        if (binding.loadingOverlay.getVisibility() == View.VISIBLE) {
            binding.tvLoadingText.setVisibility(View.VISIBLE);
            binding.tvLoadingText.setText(text);
        }
    }

    private void updateZoomLabel() {
        float zoom = binding.waveformView.getZoomLevel();
        // The 0.001 tolerance matches the 1..50 range used by the zoom buttons, so a level that is
        // almost at a limit counts as at the limit.
        boolean canZoomOut = zoom > 1.001f;
        boolean canZoomIn = zoom < 49.999f;
        binding.btnZoomOut.setEnabled(canZoomOut && durationMs > 0);
        binding.btnZoomIn.setEnabled(canZoomIn && durationMs > 0);
        binding.btnZoomOut.setColorFilter(canZoomOut ? COLOR_SELECTED : COLOR_UNSELECTED);
        binding.btnZoomIn.setColorFilter(canZoomIn ? COLOR_SELECTED : COLOR_UNSELECTED);
    }

    /**
     * Immutable snapshot of one undo step: selection bounds, mode and zoom level.
     */
    private static final class EditState {
        final long startMs;
        final long endMs;
        final boolean trimMode;
        final float zoomLevel;

        EditState(long startMs, long endMs, boolean trimMode, float zoomLevel) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.trimMode = trimMode;
            this.zoomLevel = zoomLevel;
        }

        /**
         * Zoom is compared with a 0.001 tolerance because it is a float changed by repeated
         * multiplication and division; the other fields must match exactly.
         */
        boolean matchesState(EditState other) {
            return other != null
                    && startMs == other.startMs
                    && endMs == other.endMs
                    && trimMode == other.trimMode
                    && Math.abs(zoomLevel - other.zoomLevel) < 0.001f;
        }
    }
}
