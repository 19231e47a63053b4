/*
 * Lets the user build an ordered list of audio tracks, edit each one, preview the merged result
 * and export it. Picked URIs are copied into the app audio directory on a single background
 * executor, and each copy is added to the tracks list on the main thread. The adapter, the segment
 * bar and the tool buttons are all redrawn from that one list and selectedIndex. Each edit first
 * pushes a snapshot for undo and then drops the cached preview, so the next play renders a fresh
 * merge through AudioEngine. Export renders the same merge to a timestamped file, registers it
 * with MediaStore and the project database, and opens the save result screen.
 */
package com.welteno.audio.editor.ui.merger;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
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
import androidx.recyclerview.widget.LinearLayoutManager;

import app.files.MediaUtils;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.adapter.MergeTrackAdapter;
import com.welteno.audio.editor.databinding.ActivityAudioMergerBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.model.MergeTrack;
import com.welteno.audio.editor.model.MultiTrackClip;
import com.welteno.audio.editor.ui.audiopicker.AudioPickerActivity;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.ui.multitrack.FadeInDialog;
import com.welteno.audio.editor.ui.multitrack.FadeOutDialog;
import com.welteno.audio.editor.ui.multitrack.MultiTrackTrimDialog;
import com.welteno.audio.editor.ui.multitrack.VolumeDialog;
import com.welteno.audio.editor.ui.saveresult.SaveResultActivity;

import dialog.ConversionDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All fields are read and written on the main thread. The executor does file copying, duration
 * probing, waveform extraction and database inserts, and it hands its results back through
 * mainHandler.
 */
public class AudioMergerActivity extends AdAwareActivity {

    /**
     * Request code for SaveResultActivity. When that screen returns RESULT_OK with
     * close_source_activity set, this screen finishes as well.
     */
    private static final int REQUEST_SAVE_RESULT = 1002;
    /**
     * Request code for AudioPickerActivity started in multi-select mode. Its result carries the
     * picked URIs as strings under audio_uris.
     */
    private static final int REQUEST_PICK_AUDIO_TO_ADD = 1003;

    /**
     * Cap on undo snapshots. Once more are pushed, the oldest ones are dropped from the tail of
     * undoStack.
     */
    private static final int MAX_HISTORY_SIZE = 100;

    private ActivityAudioMergerBinding binding;
    private MergeTrackAdapter adapter;

    /**
     * Tracks in merge order. The preview, the export and every start-time calculation walk this
     * list from index 0.
     */
    private final List<MergeTrack> tracks = new ArrayList<>();

    /**
     * Index into tracks of the selected row, or -1 when nothing is selected. The volume, fade and
     * overlap tools act on this track.
     */
    private int selectedIndex = -1;

    /**
     * Every UI update posted from executor tasks or AudioEngine callbacks goes through this
     * handler. onDestroy clears its queue.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so imports, waveform extraction and project inserts run one at a time, in
     * the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Non-null only while a preview is loaded. stopMediaPlayer releases it and sets it back to
     * null.
     */
    private MediaPlayer mediaPlayer;
    private boolean isPlaying = false;

    /**
     * Path of the last rendered preview. It is reused only while previewValid is true and the file
     * still exists.
     */
    private String previewFilePath;
    private boolean previewValid = false;

    /**
     * Counts the tracks ever added and is passed to MergeTrack.getTrackColor. It is saved in
     * snapshots so that undo and redo restore the same color sequence.
     */
    private int trackColorCounter = 0;

    /**
     * Both stacks use push and pop at the head, so the head is always the most recent snapshot.
     */
    private final Deque<EditSnapshot> undoStack = new LinkedList<>();
    private final Deque<EditSnapshot> redoStack = new LinkedList<>();

    /**
     * A saved editing state: the track copies, the selection and the color counter, restored
     * together by applyEditState.
     */
    private static final class EditSnapshot {
        final List<MergeTrack> tracks;
        final int selectedIndex;
        final int trackColorCounter;

        EditSnapshot(
                List<MergeTrack> tracks,
                int selectedIndex,
                int trackColorCounter
        ) {
            this.tracks = tracks;
            this.selectedIndex = selectedIndex;
            this.trackColorCounter = trackColorCounter;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters because refreshViews and selectTrack use both the adapter and
        // the binding. Tracks passed in the launching intent are imported only after the views are
        // wired.
        super.onCreate(savedInstanceState);

        binding = ActivityAudioMergerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupList();
        setupSegmentBar();
        setupPlaybackControls();
        setupBottomTools();

        handleInitialPickedAudios();
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        // Callbacks that arrive after this point find binding null, so isUiAlive returns false and
        // they leave the views alone. Tasks already queued on the executor still run after
        // shutdown.
        super.onDestroy();

        mainHandler.removeCallbacksAndMessages(null);

        stopMediaPlayer();
        executor.shutdown();
        deletePreviewFile();

        binding = null;
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops and releases the player. The segment bar keeps its position, so
        // pressing play again renders or reuses the preview and resumes from that spot.
        super.onPause();
        pausePlaybackIfNeeded();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The save result screen can ask for this editor to close too. That check comes first, so
        // the pick branch is never reached for that request.
        if (requestCode == REQUEST_SAVE_RESULT
                && resultCode == RESULT_OK
                && data != null
                && data.getBooleanExtra("close_source_activity", false)) {

            finish();
            return;
        }

        if (requestCode == REQUEST_PICK_AUDIO_TO_ADD
                && resultCode == RESULT_OK
                && data != null) {

            // Newly picked files are appended after the existing tracks. They are not inserted at
            // the selection.
            processPickedAudioStrings(
                    data.getStringArrayListExtra("audio_uris")
            );
        }
    }

    private void setupSystemBars() {
        // The same color is used for the status bar and the navigation bar. Both are then set to
        // light icons on a dark background by turning off the light-bar appearance flags.
        int toolbarDark = Color.rgb(18, 18, 24);

        getWindow().setStatusBarColor(toolbarDark);
        getWindow().setNavigationBarColor(toolbarDark);

        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(
                        getWindow(),
                        getWindow().getDecorView()
                );

        controller.setAppearanceLightStatusBars(
                false
        );

        controller.setAppearanceLightNavigationBars(
                false
        );
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> finish());

        binding.btnUndo.setOnClickListener(v -> {
            // The button may still receive clicks while it is visually disabled, so the enabled
            // flag is checked again before pausing playback or changing history.
            if (!binding.btnUndo.isEnabled()) return;

            // Playback is stopped before the edit is applied, because applyEditState replaces the
            // track list and invalidates the preview that the player is reading.
            pausePlaybackIfNeeded();
            undoEdit();
        });

        binding.btnRedo.setOnClickListener(v -> {
            if (!binding.btnRedo.isEnabled()) return;

            pausePlaybackIfNeeded();
            redoEdit();
        });

        binding.btnExport.setOnClickListener(v -> exportMerge());

        updateUndoRedoButtons();
    }

    private void setupList() {
        adapter = new MergeTrackAdapter();

        adapter.setOnMergeTrackListener(
                new MergeTrackAdapter.OnMergeTrackListener() {

                    @Override
                    public void onItemClick(int position) {
                        // While playing, a tap on a row also jumps the playhead to that track's
                        // start in the merged timeline. When stopped, selectTrack alone moves the
                        // playhead.
                        selectTrack(position);

                        if (isPlaying) {
                            seekPlaybackTo(getSegmentStartMs(position));
                        }
                    }

                    @Override
                    public void onTrim(int position) {
                        showTrimDialog(position);
                    }

                    @Override
                    public void onRemove(int position) {
                        // Positions from the adapter can be stale, so out-of-range positions are
                        // ignored before any history entry is recorded.
                        if (position < 0 || position >= tracks.size()) {
                            return;
                        }

                        pausePlaybackIfNeeded();
                        recordEditState();

                        tracks.remove(position);

                        // Repairs the selection after removal. For example, with four tracks, a
                        // selection of 3 and position 1 removed, the selection moves to 2. If the
                        // selected last row itself is removed, the result is min(3, 2) = 2, the
                        // new last row.
                        if (tracks.isEmpty()) {
                            selectedIndex = -1;
                        } else if (selectedIndex == position) {
                            selectedIndex =
                                    Math.min(position, tracks.size() - 1);
                        } else if (selectedIndex > position) {
                            selectedIndex--;
                        } else if (
                                selectedIndex < 0
                                        || selectedIndex >= tracks.size()
                        ) {
                            selectedIndex =
                                    Math.min(position, tracks.size() - 1);
                        }

                        stopPlayback();
                        invalidatePreview();
                        refreshViews();

                        if (selectedIndex >= 0) {
                            binding.rvTracks.scrollToPosition(selectedIndex);
                        }
                    }

                    @Override
                    public void onMoveDown(int position) {
                        // The last row has no row below it, so there is nothing to swap with and
                        // no history entry is recorded.
                        if (position >= tracks.size() - 1) {
                            return;
                        }

                        pausePlaybackIfNeeded();
                        recordEditState();

                        Collections.swap(
                                tracks,
                                position,
                                position + 1
                        );

                        // The selection follows the moved track. For example, moving row 1 down
                        // with row 1 selected makes row 2 selected. If row 2 was selected, it
                        // becomes row 1.
                        if (selectedIndex == position) {
                            selectedIndex = position + 1;
                        } else if (selectedIndex == position + 1) {
                            selectedIndex = position;
                        }

                        invalidatePreview();
                        refreshViews();
                    }

                    @Override
                    public void onMoveUp(int position) {
                        // Row 0 cannot move up. Otherwise this mirrors onMoveDown with the
                        // neighbor at position - 1.
                        if (position <= 0) {
                            return;
                        }

                        pausePlaybackIfNeeded();
                        recordEditState();

                        Collections.swap(
                                tracks,
                                position,
                                position - 1
                        );

                        if (selectedIndex == position) {
                            selectedIndex = position - 1;
                        } else if (selectedIndex == position - 1) {
                            selectedIndex = position;
                        }

                        invalidatePreview();
                        refreshViews();
                    }

                    @Override
                    public void onMoreClick(int position) {
                        // Only selects the row and stops playback, so that a tool chosen next acts
                        // on this track while nothing is playing.
                        selectTrack(position);
                        pausePlaybackIfNeeded();
                    }
                }
        );

        binding.rvTracks.setLayoutManager(
                new LinearLayoutManager(this)
        );

        binding.rvTracks.setAdapter(adapter);
    }

    private void setupSegmentBar() {
        binding.segmentBar.setOnSegmentListener(
                (absolutePositionMs, trackIndex) -> {
                    // The bar reports an absolute time in the merged timeline plus the index of
                    // the track it hit. Hits outside any track index are ignored.
                    if (
                            trackIndex < 0
                                    || trackIndex >= tracks.size()
                    ) {
                        return;
                    }

                    // While playing, a tap seeks the player and updatePlaybackPosition picks the
                    // track. When stopped, the track is selected first and the playhead is then
                    // moved to the exact tapped time, overriding the track start that selectTrack
                    // set.
                    if (isPlaying) {
                        seekPlaybackTo(
                                absolutePositionMs
                        );
                    } else {
                        selectTrack(trackIndex);

                        binding.segmentBar.setCurrentPositionMs(
                                absolutePositionMs
                        );

                        binding.tvCurrentTime.setText(
                                formatTenthsTime(
                                        absolutePositionMs
                                )
                        );
                    }
                }
        );
    }

    private void setupPlaybackControls() {
        binding.btnPlayPause.setOnClickListener(
                v -> togglePlayback()
        );

        binding.btnPrevious.setOnClickListener(
                v -> playPrevious()
        );

        binding.btnNext.setOnClickListener(
                v -> playNext()
        );
    }

    /**
     * Each tool checks its own enabled flag again, because setToolState keeps disabled buttons
     * fully opaque and they can still be tapped.
     */
    private void setupBottomTools() {
        binding.btnAddAudio.setOnClickListener(v -> {
            if (!binding.btnAddAudio.isEnabled()) return;

            pausePlaybackIfNeeded();
            addAudio();
        });

        binding.btnVolume.setOnClickListener(v -> {
            if (!binding.btnVolume.isEnabled()) return;

            pausePlaybackIfNeeded();
            showVolumeDialog();
        });

        binding.btnFadeIn.setOnClickListener(v -> {
            if (!binding.btnFadeIn.isEnabled()) return;

            pausePlaybackIfNeeded();
            showTrackFadeDialog(true);
        });

        binding.btnFadeOut.setOnClickListener(v -> {
            if (!binding.btnFadeOut.isEnabled()) return;

            pausePlaybackIfNeeded();
            showTrackFadeDialog(false);
        });

        binding.btnOverlap.setOnClickListener(v -> {
            if (!binding.btnOverlap.isEnabled()) return;

            pausePlaybackIfNeeded();
            showOverlapDialog();
        });
    }

    /**
     * Tracks passed in the launching intent go through the same import path as tracks added later.
     * Null entries are skipped, and nothing happens for a missing or empty list.
     */
    private void handleInitialPickedAudios() {
        ArrayList<String> uriStrings =
                getIntent().getStringArrayListExtra(
                        "audio_uris"
                );

        if (uriStrings == null || uriStrings.isEmpty()) {
            return;
        }

        List<Uri> uris = new ArrayList<>();

        for (String uriStr : uriStrings) {
            if (uriStr != null) {
                uris.add(
                        Uri.parse(
                                uriStr
                        )
                );
            }
        }

        if (!uris.isEmpty()) {
            processSelectedUris(
                    uris
            );
        }
    }

    private void addAudio() {
        Intent intent = new Intent(
                this,
                AudioPickerActivity.class
        );

        // Multi-select mode with return_selection as the target makes the picker hand the URIs
        // back to onActivityResult.
        intent.putExtra(
                "audio_picker_mode",
                "multi"
        );

        intent.putExtra(
                "audio_picker_target",
                "return_selection"
        );

        startActivityForResult(
                intent,
                REQUEST_PICK_AUDIO_TO_ADD
        );
    }

    /**
     * Null strings are skipped. If nothing is left to parse, processSelectedUris is never called
     * and no loading overlay appears.
     */
    private void processPickedAudioStrings(
            ArrayList<String> uriStrings
    ) {
        if (uriStrings == null || uriStrings.isEmpty()) {
            return;
        }

        List<Uri> uris = new ArrayList<>();

        for (String uriStr : uriStrings) {
            if (uriStr != null) {
                uris.add(
                        Uri.parse(
                                uriStr
                        )
                );
            }
        }

        if (!uris.isEmpty()) {
            processSelectedUris(
                    uris
            );
        }
    }

    /**
     * Imports the URIs one by one on the executor. Each file is copied into the app audio
     * directory and its duration is probed; files that fail are skipped. Each file that works is
     * appended to tracks through its own main-thread post. A final post hides the overlay and
     * selects the last track.
     */
    private void processSelectedUris(List<Uri> uris) {
        showLoading(
                getString(
                        R.string.loading_importing_audio
                ) + " 0%"
        );

        // The executor task is started after a short delay posted on the main handler rather than
        // right away.
        mainHandler.postDelayed(
                () -> executor.execute(() -> {
                    File dir =
                            MediaUtils.getAppAudioDir(
                                    this
                            );

                    int loadedCount = 0;
                    // Kept at one or more, so the percentage math in updateBatchImportProgress
                    // never divides by zero.
                    int totalItems =
                            Math.max(
                                    1,
                                    uris.size()
                            );

                    for (
                            int uriIndex = 0;
                            uriIndex < uris.size();
                            uriIndex++
                    ) {
                        Uri uri =
                                uris.get(
                                        uriIndex
                                );

                        try {
                            updateBatchImportProgress(
                                    uriIndex,
                                    totalItems,
                                    0
                            );

                            String name =
                                    getDisplayName(
                                            uri
                                    );

                            // Providers can return no display name. A timestamped fallback still
                            // gives a usable base for the file name and the track name.
                            if (
                                    name == null
                                            || name.isEmpty()
                            ) {
                                name =
                                        "audio_" +
                                        System.currentTimeMillis();
                            }

                            updateBatchImportProgress(
                                    uriIndex,
                                    totalItems,
                                    20
                            );

                            // The copy keeps the sanitized display name, extension included. For
                            // example, a display name of song.mp3 becomes
                            // merge_file_<millis>_song.mp3, which lets MediaUtils.getExtension
                            // find the type later.
                            File outputFile =
                                    new File(
                                            dir,
                                            "merge_file_" +
                                                    System.currentTimeMillis() +
                                                    "_" +
                                                    sanitizeFileBaseName(
                                                            name
                                                    )
                                    );

                            boolean copied =
                                    MediaUtils.copyUriToFile(
                                            this,
                                            uri,
                                            outputFile
                                    );

                            // A failed copy skips this URI silently. Only a run where every URI
                            // fails shows the error toast.
                            if (!copied) {
                                continue;
                            }

                            updateBatchImportProgress(
                                    uriIndex,
                                    totalItems,
                                    45
                            );

                            String path =
                                    outputFile.getAbsolutePath();

                            long duration =
                                    MediaUtils.getDuration(
                                            this,
                                            Uri.fromFile(
                                                    outputFile
                                            )
                                    );

                            // AudioEngine is used as a second probe when MediaUtils reports no
                            // duration. If both report zero or less, the copied file is deleted
                            // and the track is skipped.
                            if (duration <= 0L) {
                                duration =
                                        AudioEngine.getDurationMs(
                                                path
                                        );
                            }

                            if (duration <= 0L) {
                                //noinspection ResultOfMethodCallIgnored
                                outputFile.delete();
                                continue;
                            }

                            String trackName = name;

                            // Strips the last extension for display. For example, song.mp3 becomes
                            // song. A name like .hidden has its dot at index 0, so it is kept
                            // whole.
                            if (
                                    trackName.lastIndexOf(
                                            '.'
                                    ) > 0
                            ) {
                                trackName =
                                        trackName.substring(
                                                0,
                                                trackName.lastIndexOf(
                                                        '.'
                                                )
                                        );
                            }

                            String finalTrackName = trackName;
                            long finalDuration = duration;

                            long fileSize =
                                    outputFile.length();

                            String fileType =
                                    MediaUtils.getExtension(
                                            path
                                    );

                            updateBatchImportProgress(
                                    uriIndex,
                                    totalItems,
                                    100
                            );

                            // The snapshot is recorded per imported track, so a batch of three
                            // files needs three undos to remove them all. The color index is taken
                            // and advanced here on the main thread, so colors follow the order in
                            // which tracks are added.
                            mainHandler.post(() -> {
                                if (!isUiAlive()) return;
                                recordEditState();

                                int trackColor =
                                        MergeTrack.getTrackColor(
                                                trackColorCounter
                                        );

                                trackColorCounter++;

                                MergeTrack track =
                                        new MergeTrack(
                                                path,
                                                finalTrackName,
                                                finalDuration,
                                                trackColor
                                        );

                                track.setFileSize(
                                        fileSize
                                );

                                track.setFileType(
                                        fileType
                                );

                                tracks.add(
                                        track
                                );
                                refreshViews();
                            });

                            // Counted once the add is posted, even though the track appears in the
                            // list only when that post runs.
                            loadedCount++;
                        } catch (Exception ignored) {
                        }
                    }

                    int finalLoadedCount = loadedCount;

                    // Posted after all per-track posts, so by the time this runs tracks already
                    // holds every imported file and tracks.size() - 1 is the last import.
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        updateLoadingText(
                                getString(
                                        R.string.loading_importing_audio
                                ) + " 100%"
                        );

                        hideLoading();

                        // The error toast appears only when URIs were given and none loaded.
                        // Otherwise the newest track at the end of the list is selected and
                        // scrolled into view.
                        if (
                                finalLoadedCount == 0
                                        && !uris.isEmpty()
                        ) {
                            Toast.makeText(
                                    AudioMergerActivity.this,
                                    R.string.error_cannot_process_audio,
                                    Toast.LENGTH_SHORT
                            ).show();
                        } else if (!tracks.isEmpty()) {
                            selectTrack(
                                    tracks.size() - 1
                            );

                            binding.rvTracks.scrollToPosition(
                                    tracks.size() - 1
                            );
                        }

                        invalidatePreview();
                    });
                }),
                120L
        );
    }

    /**
     * Maps per-file progress onto an overall figure capped at 95 percent. The final 100 percent is
     * shown only by the completion post. For example, file 1 of 4 at 45 percent gives (1 + 0.45) *
     * 95 / 4 = 34.44, shown as 34%.
     */
    private void updateBatchImportProgress(
            int uriIndex,
            int totalItems,
            int importProgressPercent
    ) {
        int safeTotal =
                Math.max(
                        1,
                        totalItems
                );

        // Limits the per-file figure to 0 to 100, so a bad value cannot push the bar backwards or
        // past the file's share.
        int safeImportProgress =
                Math.max(
                        0,
                        Math.min(
                                100,
                                importProgressPercent
                        )
                );

        float completedUnits =
                uriIndex +
                        safeImportProgress / 100f;

        int percent =
                Math.round(
                        completedUnits *
                                95f /
                                safeTotal
                );

        percent =
                Math.min(
                        95,
                        percent
                );

        updateLoadingText(
                getString(
                        R.string.loading_importing_audio
                ) + " " + percent + "%"
        );
    }

    /**
     * Reads OpenableColumns.DISPLAY_NAME from the first row. It returns null when the cursor is
     * null, empty or lacks the column, or when the query throws. The try-with-resources closes the
     * cursor.
     */
    private String getDisplayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(
                uri,
                new String[]{OpenableColumns.DISPLAY_NAME},
                null,
                null,
                null
        )) {
            if (cursor != null && cursor.moveToFirst()) {
                int index =
                        cursor.getColumnIndex(
                                OpenableColumns.DISPLAY_NAME
                        );

                if (index >= 0) {
                    return cursor.getString(
                            index
                    );
                }
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * An out-of-range index clears the selection instead of failing, and in that case the playhead
     * is left where it is.
     */
    private void selectTrack(int index) {
        if (!isUiAlive()) return;

        if (
                index < 0
                        || index >= tracks.size()
        ) {
            selectedIndex = -1;
        } else {
            selectedIndex = index;
        }

        adapter.setSelectedIndex(
                selectedIndex
        );

        binding.segmentBar.setSelectedIndex(
                selectedIndex
        );

        if (selectedIndex >= 0) {
            // The playhead is placed at the track's overlap-aware start in the merged timeline.
            long start = getSegmentStartMs(selectedIndex);

            binding.segmentBar.setCurrentPositionMs(start);

            binding.tvCurrentTime.setText(
                    formatTenthsTime(
                            start
                    )
            );
        }

        updateSelectionButtons();
    }

    /**
     * Pushes the current tracks and selection into the adapter and the segment bar. The total time
     * is read back from the bar after it has the new list, and then every button state is updated.
     */
    private void refreshViews() {
        if (!isUiAlive()) return;

        adapter.setTracks(
                tracks
        );

        adapter.setSelectedIndex(
                selectedIndex
        );

        binding.segmentBar.setTracks(
                tracks
        );

        binding.segmentBar.setSelectedIndex(
                selectedIndex
        );

        long totalDurationMs =
                binding.segmentBar.getTotalDurationMs();

        binding.tvTotalTime.setText(
                formatTenthsTime(
                        totalDurationMs
                )
        );

        boolean hasTracks =
                !tracks.isEmpty();

        // Transport and export buttons are dimmed through alpha, while the bottom tools are dimmed
        // through tint in setToolState.
        float bottomAlpha =
                hasTracks
                        ? 1f
                        : 0.30f;

        binding.btnPlayPause.setEnabled(
                hasTracks
        );

        binding.btnPlayPause.setAlpha(
                bottomAlpha
        );

        binding.btnPrevious.setEnabled(
                hasTracks
        );

        binding.btnPrevious.setAlpha(
                bottomAlpha
        );

        binding.btnNext.setEnabled(
                hasTracks
        );

        binding.btnNext.setAlpha(
                bottomAlpha
        );

        binding.btnExport.setEnabled(
                hasTracks
        );

        binding.btnExport.setAlpha(
                bottomAlpha
        );

        // These calls set the tools from whether any track exists. updateSelectionButtons then
        // overrides volume, fade and overlap by selection, so the selection decides their final
        // state.
        setToolState(
                binding.btnAddAudio,
                binding.ivAddAudio,
                binding.tvAddAudio,
                true
        );

        setToolState(
                binding.btnVolume,
                binding.ivVolume,
                binding.tvVolume,
                hasTracks
        );

        setToolState(
                binding.btnFadeIn,
                binding.ivFadeIn,
                binding.tvFadeIn,
                hasTracks
        );

        setToolState(
                binding.btnFadeOut,
                binding.ivFadeOut,
                binding.tvFadeOut,
                hasTracks
        );

        // Overlap always refers to the track before the selected one, so the first track, at index
        // 0, can never use it.
        setToolState(
                binding.btnOverlap,
                binding.ivOverlap,
                binding.tvOverlap,
                hasTracks
                        && selectedIndex > 0
        );

        updateSelectionButtons();
        updateUndoRedoButtons();
    }

    private void updateSelectionButtons() {
        boolean hasSelected =
                selectedIndex >= 0;

        setToolState(
                binding.btnVolume,
                binding.ivVolume,
                binding.tvVolume,
                hasSelected
        );

        setToolState(
                binding.btnFadeIn,
                binding.ivFadeIn,
                binding.tvFadeIn,
                hasSelected
        );

        setToolState(
                binding.btnFadeOut,
                binding.ivFadeOut,
                binding.tvFadeOut,
                hasSelected
        );

        setToolState(
                binding.btnOverlap,
                binding.ivOverlap,
                binding.tvOverlap,
                hasSelected
                        && selectedIndex > 0
        );
    }

    /**
     * Shows the state through the icon and label color only. Alpha is reset to 1 so that an
     * earlier alpha change does not linger.
     */
    private void setToolState(
            View button,
            ImageView icon,
            TextView label,
            boolean enabled
    ) {
        int color =
                enabled
                        ? Color.WHITE
                        : 0xFF999999;

        button.setEnabled(
                enabled
        );

        button.setAlpha(
                1f
        );

        icon.setColorFilter(
                color
        );

        label.setTextColor(
                color
        );
    }

    /**
     * Opens the trimmer for one track. A MultiTrackClip is built from the track's path, name,
     * duration, trim and volume. Its waveform is filled on the executor before the dialog is
     * shown, and only the returned start and end are written back to the track.
     */
    private void showTrimDialog(int position) {
        if (position < 0 || position >= tracks.size()) {
            return;
        }

        selectTrack(
                position
        );

        MergeTrack track =
                tracks.get(
                        position
                );

        MultiTrackClip clip =
                new MultiTrackClip(
                        track.getFilePath(),
                        track.getFileName(),
                        track.getDurationMs()
                );

        clip.setTrimStartMs(
                track.getTrimStartMs()
        );

        clip.setTrimEndMs(
                track.getTrimEndMs()
        );

        clip.setVolume(
                track.getVolume()
        );

        // The waveform is extracted on the executor, and the dialog opens once it is ready.
        showLoading(getString(R.string.status_loading));
        // The lambda keeps the track object it was built with. A trim confirmed after the list has
        // been reordered still changes that same track, wherever it now sits.
        executor.execute(() -> {
            clip.setWaveformData(
                    AudioEngine.extractWaveform(
                            track.getFilePath(),
                            500
                    )
            );

            mainHandler.post(() -> {
                // The overlay is hidden before the liveness check. hideLoading does its own check,
                // so this is harmless after destruction.
                hideLoading();
                if (!isUiAlive()) return;

                MultiTrackTrimDialog dialog =
                        new MultiTrackTrimDialog(
                                this,
                                clip,
                                (fileName, startMs, endMs) -> {
                                    // Trims shorter than 100 ms are refused before
                                    // recordEditState, so a refused trim leaves no undo entry
                                    // behind.
                                    if ((endMs - startMs) < 100L) {
                                        Toast.makeText(
                                                this,
                                                R.string.error_trim_too_short,
                                                Toast.LENGTH_SHORT
                                        ).show();

                                        return;
                                    }

                                    recordEditState();

                                    track.setTrimStartMs(
                                            startMs
                                    );

                                    track.setTrimEndMs(
                                            endMs
                                    );

                                    invalidatePreview();
                                    refreshViews();
                                }
                        );

                dialog.show();
            });
        });
    }

    /**
     * The dialog starts at the track's current volume. Confirming records history before setting
     * the new value, so undo restores the old volume.
     */
    private void showVolumeDialog() {
        if (
                selectedIndex < 0
                        || selectedIndex >= tracks.size()
        ) {
            Toast.makeText(
                    this,
                    R.string.error_process_audio,
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        MergeTrack track =
                tracks.get(
                        selectedIndex
                );

        new VolumeDialog(
                this,
                track.getVolume(),
                volume -> {
                    recordEditState();
                    track.setVolume(
                            volume
                    );

                    invalidatePreview();
                    refreshViews();
                }
        ).show();
    }

    private void showTrackFadeDialog(
            boolean fadeIn
    ) {
        if (
                selectedIndex < 0
                        || selectedIndex >= tracks.size()
        ) {
            Toast.makeText(
                    this,
                    R.string.error_process_audio,
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        MergeTrack track =
                tracks.get(
                        selectedIndex
                );

        // Fade length is limited to 10 s or the trimmed length, whichever is shorter. For example,
        // a track with 6000 ms left after trimming allows fades up to 6000 ms.
        long maxFadeMs =
                Math.min(
                        10000L,
                        track.getEffectiveDurationMs()
                );

        if (fadeIn) {
            new FadeInDialog(
                    this,
                    track.getFadeInMs(),
                    maxFadeMs,
                    value -> {
                        recordEditState();
                        track.setFadeInMs(
                                value
                        );
                        invalidatePreview();
                        refreshViews();
                    }
            ).show();
        } else {
            new FadeOutDialog(
                    this,
                    track.getFadeOutMs(),
                    maxFadeMs,
                    value -> {
                        recordEditState();
                        track.setFadeOutMs(
                                value
                        );
                        invalidatePreview();
                        refreshViews();
                    }
            ).show();
        }
    }

    /**
     * The overlap is stored on the later track and counted back from the end of the previous one.
     * That is why index 0 gets its own message and every other bad index gets the generic error.
     */
    private void showOverlapDialog() {
        if (
                selectedIndex <= 0
                        || selectedIndex >= tracks.size()
        ) {
            Toast.makeText(
                    this,
                    selectedIndex == 0
                            ? R.string.error_overlap_first_track
                            : R.string.error_process_audio,
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        MergeTrack track =
                tracks.get(
                        selectedIndex
                );

        MergeTrack previous =
                tracks.get(
                        selectedIndex - 1
                );

        // The overlap cannot exceed 10 s or either neighbor's trimmed length. For example, 8000 ms
        // following 3000 ms allows at most 3000 ms.
        long maxOverlapMs =
                Math.min(
                        10000L,
                        Math.min(
                                track.getEffectiveDurationMs(),
                                previous.getEffectiveDurationMs()
                        )
                );

        new MergeOverlapDialog(
                this,
                track.getOverlapWithPreviousMs(),
                maxOverlapMs,
                overlapMs -> {
                    recordEditState();
                    track.setOverlapWithPreviousMs(
                            overlapMs
                    );

                    invalidatePreview();
                    refreshViews();
                }
        ).show();
    }

    /**
     * Stopping releases the player. Starting again either reuses the cached preview or renders a
     * new one.
     */
    private void togglePlayback() {
        if (isPlaying) {
            stopPlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * With no selection this is treated as index 0. The target is clamped to 0, so from the first
     * track it seeks back to the start.
     */
    private void playPrevious() {
        int current =
                selectedIndex >= 0
                        ? selectedIndex
                        : 0;

        current--;

        int target =
                Math.max(
                        0,
                        current
                );

        long start =
                getSegmentStartMs(
                        target
                );

        seekPlaybackTo(
                start
        );
    }

    /**
     * With no selection this is treated as index 0 and advances to index 1. Stepping past the last
     * track stops playback instead of seeking.
     */
    private void playNext() {
        int current =
                selectedIndex >= 0
                        ? selectedIndex
                        : 0;

        current++;

        if (current >= tracks.size()) {
            stopPlayback();
            return;
        }

        long start =
                getSegmentStartMs(
                        current
                );

        seekPlaybackTo(
                start
        );
    }

    /**
     * Walks tracks up to targetIndex. Each later track starts at the furthest end so far minus its
     * overlap, floored at 0. For example, lengths 5000, 4000 and 3000 with overlaps 1000 and 500
     * give starts 0, 4000 and 7500.
     */
    private long getSegmentStartMs(
            int targetIndex
    ) {
        if (
                targetIndex <= 0
                        || tracks.isEmpty()
        ) {
            return 0L;
        }

        long start = 0L;
        long totalEnd = 0L;

        for (
                int i = 0;
                i <= targetIndex
                        && i < tracks.size();
                i++
        ) {
            MergeTrack track =
                    tracks.get(
                            i
                    );

            // Track 0 always starts at 0. Every later start is taken from totalEnd, not from the
            // previous start, so a long earlier track still counts.
            if (i > 0) {
                start =
                        Math.max(
                                0L,
                                totalEnd -
                                        track.getOverlapWithPreviousMs()
                        );
            }

            totalEnd =
                    Math.max(
                            totalEnd,
                            start +
                                    track.getEffectiveDurationMs()
                    );
        }

        return start;
    }

    /**
     * Uses the same overlap rule as getSegmentStartMs but over every track, returning the furthest
     * end. For the three-track example above, that is 7500 + 3000 = 10500 ms. The value is passed
     * to each merge as the expected length.
     */
    private long getTotalDurationMs() {
        long datasTotal = 0L;

        for (int i = 0; i < tracks.size(); i++) {
            MergeTrack track =
                    tracks.get(
                            i
                    );

            long start = datasTotal;

            if (i > 0) {
                start =
                        Math.max(
                                0L,
                                datasTotal -
                                        track.getOverlapWithPreviousMs()
                        );
            }

            long end =
                    start +
                            track.getEffectiveDurationMs();

            datasTotal =
                    Math.max(
                            datasTotal,
                            end
                    );
        }

        return datasTotal;
    }

    private void startPlayback() {
        if (tracks.isEmpty()) {
            Toast.makeText(
                    this,
                    R.string.error_no_file_selected,
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        // Read before any rendering, so playback starts where the playhead was when play was
        // pressed, even when a new merge has to be rendered first.
        long startPosition =
                binding.segmentBar.getCurrentPositionMs();

        // The cached preview is reused only while no edit has happened since it was rendered and
        // the file is still on disk.
        if (
                previewValid
                        && previewFilePath != null
                        && new File(
                        previewFilePath
                ).exists()
        ) {
            playPreviewFile(
                    startPosition
            );

            return;
        }

        showLoading(
                getString(
                        R.string.loading_preview_audio
                ) + " 0%"
        );

        // A new timestamped file is used for each render. The previous preview is deleted only
        // after the new one succeeds.
        File previewFile =
                new File(
                        MediaUtils.getAppAudioDir(
                                this
                        ),
                        "merge_preview_" +
                                System.currentTimeMillis() +
                                ".mp3"
                );

        // Renders the whole list with both extra time arguments set to 0. The total duration goes
        // last and presumably feeds the progress percentages.
        AudioEngine.mergeTracksAsync(
                tracks,
                0L,
                0L,
                previewFile.getAbsolutePath(),
                new AudioEngine.ProcessCallback() {

                    @Override
                    public void onProgress(int progress) {
                        // updateLoadingText posts itself to the main thread when needed, so this
                        // can run on whatever thread the engine calls back on.
                        updateLoadingText(
                                getString(
                                        R.string.loading_preview_audio
                                ) + " " + progress + "%"
                        );
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        mainHandler.post(() ->
                                showPreview(
                                        outputPath,
                                        startPosition
                                )
                        );
                    }

                    @Override
                    public void onError(String message) {
                        mainHandler.post(() ->
                                showError(
                                        previewFile,
                                        message
                                )
                        );
                    }

                    private void showPreview(
                            String outputPath,
                            long startPosition
                    ) {
                        if (!isUiAlive()) return;
                        updateLoadingText(
                                getString(
                                        R.string.loading_preview_audio
                                ) + " 100%"
                        );

                        hideLoading();

                        // Removes the older preview file before the new path is stored, so only
                        // one preview stays on disk.
                        deletePreviewFile();

                        previewFilePath =
                                outputPath;

                        previewValid = true;

                        playPreviewFile(
                                startPosition
                        );
                    }

                    // The partial output is deleted before the liveness check, so it is removed
                    // even when the screen is already gone.
                    private void showError(
                            File previewFile,
                            String message
                    ) {
                        try {
                            //noinspection ResultOfMethodCallIgnored
                            previewFile.delete();
                        } catch (Exception ignored) {
                        }

                        if (!isUiAlive()) return;
                        hideLoading();

                        Toast.makeText(
                                AudioMergerActivity.this,
                                message != null
                                        ? message
                                        : getString(
                                        R.string.error_cannot_process_audio
                                ),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                },
                getTotalDurationMs()
        );
    }

    /**
     * Builds a new MediaPlayer on previewFilePath and prepares it synchronously on the main
     * thread. It clamps the start to the file's length, then starts the 30 ms position updater.
     * Any failure leaves isPlaying false and shows the error toast.
     */
    private void playPreviewFile(
            long startPosition
    ) {
        if (!isUiAlive()) return;
        try {
            stopMediaPlayer();

            mediaPlayer =
                    new MediaPlayer();

            mediaPlayer.setDataSource(
                    previewFilePath
            );

            mediaPlayer.prepare();

            // Limits the timeline position to the rendered file's length. For example, a position
            // of 12000 ms in a 10500 ms preview seeks to 10500.
            long safeStart =
                    Math.max(
                            0L,
                            Math.min(
                                    startPosition,
                                    mediaPlayer.getDuration()
                            )
                    );

            if (safeStart > 0L) {
                mediaPlayer.seekTo(
                        (int) safeStart
                );
            }

            // When playback reaches the end, completePlayback runs on the main thread and resets
            // the playhead to 0.
            mediaPlayer.setOnCompletionListener(
                    mp -> mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        completePlayback();
                    })
            );

            mediaPlayer.start();

            isPlaying = true;

            binding.btnPlayPause.setImageResource(
                    R.drawable.ic_pause
            );

            updatePlaybackPosition(
                    safeStart
            );

            startPlaybackUpdater();
        } catch (Exception ignored) {
            Toast.makeText(
                    this,
                    R.string.error_cannot_process_audio,
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Clamps the position to the bar's total and seeks the player if one exists. It always moves
     * the playhead, which also moves the selection to the track under it.
     */
    private void seekPlaybackTo(
            long positionMs
    ) {
        long safePosition =
                Math.max(
                        0L,
                        Math.min(
                                binding.segmentBar.getTotalDurationMs(),
                                positionMs
                        )
                );

        if (mediaPlayer != null) {
            try {
                // MediaPlayer.seekTo takes an int of milliseconds, so the long is narrowed after
                // clamping.
                mediaPlayer.seekTo(
                        (int) safePosition
                );
            } catch (Exception ignored) {
            }
        }

        updatePlaybackPosition(
                safePosition
        );
    }

    /**
     * Polls the player every 30 ms and mirrors its position onto the timeline. The loop ends by
     * itself once isPlaying is false or the player is released, and onDestroy also clears it from
     * the handler.
     */
    private void startPlaybackUpdater() {
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!isUiAlive()) return;
                        if (
                                !isPlaying
                                        || mediaPlayer == null
                        ) {
                            return;
                        }

                        try {
                            long position =
                                    mediaPlayer.getCurrentPosition();

                            updatePlaybackPosition(
                                    position
                            );
                        } catch (Exception ignored) {
                        }

                        mainHandler.postDelayed(
                                this,
                                30
                        );
                    }
                }
        );
    }

    /**
     * Moves the playhead and the time label, then makes the track under the position the
     * selection. Positions that hit no track leave the selection unchanged.
     */
    private void updatePlaybackPosition(
            long positionMs
    ) {
        if (!isUiAlive()) return;
        binding.segmentBar.setCurrentPositionMs(
                positionMs
        );

        binding.tvCurrentTime.setText(
                formatTenthsTime(
                        positionMs
                )
        );

        int currentTrackIndex =
                binding.segmentBar.indexAtPosition(
                        positionMs
                );

        if (currentTrackIndex >= 0) {
            selectedIndex =
                    currentTrackIndex;

            adapter.setSelectedIndex(
                    currentTrackIndex
            );

            binding.segmentBar.setSelectedIndex(
                    currentTrackIndex
            );

            updateSelectionButtons();
        }
    }

    /**
     * isPlaying is cleared first so that a pending updater tick stops posting itself again.
     */
    private void stopPlayback() {
        isPlaying = false;
        stopMediaPlayer();
        if (!isUiAlive()) return;
        binding.btnPlayPause.setImageResource(
                R.drawable.ic_play
        );
    }

    /**
     * Stops the player only if it is running, always releases it, and ignores errors from a player
     * in a bad state. The reference is cleared either way.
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
     * Like stopPlayback, but also rewinds the playhead to 0, so the next play starts from the
     * beginning.
     */
    private void completePlayback() {
        isPlaying = false;
        stopMediaPlayer();
        if (!isUiAlive()) return;
        binding.btnPlayPause.setImageResource(
                R.drawable.ic_play
        );

        updatePlaybackPosition(
                0L
        );
    }

    private void pausePlaybackIfNeeded() {
        if (isPlaying) {
            stopPlayback();
        }
    }

    /**
     * Each edit calls this so that the next play renders a new merge instead of replaying stale
     * audio.
     */
    private void invalidatePreview() {
        previewValid =
                false;

        deletePreviewFile();
    }

    private void deletePreviewFile() {
        if (previewFilePath != null) {
            try {
                //noinspection ResultOfMethodCallIgnored
                new File(
                        previewFilePath
                ).delete();
            } catch (Exception ignored) {
            }

            previewFilePath =
                    null;
        }
    }

    private EditSnapshot captureEditState() {
        return new EditSnapshot(
                deepCopyTracks(),
                selectedIndex,
                trackColorCounter
        );
    }

    /**
     * Must be called before a change is applied, because the snapshot holds the state to return
     * to. Pushing a new edit clears redo, since the redo branch no longer follows from the current
     * list.
     */
    private void recordEditState() {
        undoStack.push(
                captureEditState()
        );

        while (undoStack.size() > MAX_HISTORY_SIZE) {
            undoStack.removeLast();
        }

        redoStack.clear();
        updateUndoRedoButtons();
    }

    /**
     * The current state goes onto redo before the older state is applied, so redo can bring it
     * back.
     */
    private void undoEdit() {
        if (undoStack.isEmpty()) {
            return;
        }

        redoStack.push(
                captureEditState()
        );

        applyEditState(
                undoStack.pop()
        );
    }

    /**
     * The reverse of undoEdit: the current state goes onto undo and the newer state is applied.
     */
    private void redoEdit() {
        if (redoStack.isEmpty()) {
            return;
        }

        undoStack.push(
                captureEditState()
        );

        applyEditState(
                redoStack.pop()
        );
    }

    /**
     * Replaces the list with the snapshot's track objects and clamps a selection that now points
     * past the end. It restores the color counter and stops playback, and it drops the preview
     * because the audio has changed.
     */
    private void applyEditState(
            EditSnapshot snapshot
    ) {
        if (snapshot == null) {
            return;
        }

        stopPlayback();
        invalidatePreview();

        tracks.clear();
        tracks.addAll(
                snapshot.tracks
        );

        selectedIndex =
                snapshot.selectedIndex;

        if (selectedIndex >= tracks.size()) {
            selectedIndex =
                    tracks.isEmpty()
                            ? -1
                            : tracks.size() - 1;
        }

        trackColorCounter =
                snapshot.trackColorCounter;

        refreshViews();
    }

    /**
     * Undo and redo show their state through a dimmed tint in addition to the enabled flag.
     */
    private void updateUndoRedoButtons() {
        if (!isUiAlive()) return;
        boolean canUndo =
                !undoStack.isEmpty();

        boolean canRedo =
                !redoStack.isEmpty();

        binding.btnUndo.setEnabled(
                canUndo
        );

        binding.btnRedo.setEnabled(
                canRedo
        );

        binding.btnUndo.setImageTintList(
                ColorStateList.valueOf(
                        canUndo
                                ? Color.WHITE
                                : 0x66FFFFFF
                )
        );

        binding.btnRedo.setImageTintList(
                ColorStateList.valueOf(
                        canRedo
                                ? Color.WHITE
                                : 0x66FFFFFF
                )
        );
    }

    /**
     * Each track is duplicated with MergeTrack.copy, so that later edits to live tracks do not
     * change a saved snapshot.
     */
    private List<MergeTrack> deepCopyTracks() {
        List<MergeTrack> result =
                new ArrayList<>();

        for (MergeTrack track : tracks) {
            result.add(
                    track.copy()
            );
        }

        return result;
    }

    /**
     * Asks for a base name in ConversionDialog, starting from the merge name string. The actual
     * render happens in exportMergeWithBaseName.
     */
    private void exportMerge() {
        if (tracks.isEmpty()) {
            Toast.makeText(
                    this,
                    R.string.error_no_file_selected,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        pausePlaybackIfNeeded();

        ConversionDialog dialog = new ConversionDialog(
                this,
                getString(R.string.merge_audio_name),
                this::exportMergeWithBaseName
        );

        dialog.show();
    }

    private void exportMergeWithBaseName(
            String customName
    ) {
        // Checked again because the list can change while the name dialog is open.
        if (tracks.isEmpty()) {
            Toast.makeText(
                    this,
                    R.string.error_no_file_selected,
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        stopPlayback();

        showLoading(
                getString(
                        R.string.loading_processing_audio
                ) + " 0%"
        );

        File outputDir =
                MediaUtils.getAppAudioDir(
                        this
                );

        // For example, a base of My Mix gives My Mix_ followed by
        // year_month_day_hour_minute_second and .mp3.
        String fileName =
                buildTimestampedFileName(
                        customName,
                        "mp3"
                );

        File outputFile =
                new File(
                        outputDir,
                        fileName
                );

        AudioEngine.mergeTracksAsync(
                tracks,
                0L,
                0L,
                outputFile.getAbsolutePath(),
                new AudioEngine.ProcessCallback() {

                    @Override
                    public void onProgress(int progress) {
                        updateLoadingText(
                                getString(
                                        R.string.loading_processing_audio
                                ) + " " + progress + "%"
                        );
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        mainHandler.post(() ->
                                showSuccess(
                                        outputPath
                                )
                        );
                    }

                    @Override
                    public void onError(String message) {
                        mainHandler.post(() ->
                                showError(
                                        message
                                )
                        );
                    }

                    private void showSuccess(
                            String outputPath
                    ) {
                        if (!isUiAlive()) return;
                        updateLoadingText(
                                getString(
                                        R.string.loading_processing_audio
                                ) + " 100%"
                        );

                        // The rendered file is handed to MediaStore. The path of the returned
                        // value, not the render path, is what the project record and the result
                        // screen receive.
                        String savedPath =
                                MediaUtils.saveAudioToMediaStore(
                                        AudioMergerActivity.this,
                                        outputPath
                                ).getPath();

                        saveProject(
                                savedPath
                        );

                        hideLoading();

                        Toast.makeText(
                                AudioMergerActivity.this,
                                R.string.success_saved,
                                Toast.LENGTH_SHORT
                        ).show();

                        // RESULT_OK tells the launching screen that an export happened, before the
                        // result screen is opened.
                        setResult(
                                RESULT_OK
                        );

                        openSaveResult(
                                savedPath
                        );
                    }

                    private void showError(
                            String message
                    ) {
                        if (!isUiAlive()) return;
                        hideLoading();

                        Toast.makeText(
                                AudioMergerActivity.this,
                                message != null
                                        ? message
                                        : getString(
                                        R.string.error_cannot_process_audio
                                ),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                },
                getTotalDurationMs()
        );
    }

    /**
     * Stores the export as an AudioProject. The path is resolved through MediaUtils, the length
     * comes from the timeline total, and the size and extension come from the file, with mp3 used
     * when no extension is found. The insert runs on the executor, off the main thread.
     */
    private void saveProject(String path) {
        String filePath =
                MediaUtils.resolveAudioPath(
                        this,
                        path
                );

        try {
            long duration =
                    getTotalDurationMs();

            long size =
                    new File(
                            filePath
                    ).length();

            String ext =
                    MediaUtils.getExtension(
                            filePath
                    );

            if (ext.isEmpty()) {
                ext = "mp3";
            }

            AudioProject project =
                    new AudioProject(
                            MediaUtils.getBaseName(
                                    filePath
                            ),
                            filePath,
                            duration,
                            ext,
                            size
                    );

            executor.execute(() ->
                    AppDatabase.getInstance(
                            AudioMergerActivity.this
                    ).projectDao().insert(
                            project
                    )
            );
        } catch (Exception ignored) {
        }
    }

    /**
     * The source activity's class name is passed along. When the result screen comes back with the
     * close flag, onActivityResult finishes this screen.
     */
    private void openSaveResult(
            String outputPath
    ) {
        Intent intent =
                new Intent(
                        this,
                        SaveResultActivity.class
                );

        intent.putExtra(
                "save_result_file_path",
                outputPath
        );

        intent.putExtra(
                "save_result_source_activity",
                getClass().getName()
        );

        startActivityForResult(
                intent,
                REQUEST_SAVE_RESULT
        );
    }
    /**
     * Shared guard for every UI touch made from posted or asynchronous code. binding is nulled in
     * onDestroy.
     */
    private boolean isUiAlive() {
        return binding != null
                && !isFinishing()
                && !isDestroyed();
    }

    private void showLoading(String text) {
        // Can be called from any thread. Calls from other threads are posted to the main thread
        // and handled there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> showLoading(text));
            return;
        }

        if (!isUiAlive()) return;

        binding.loadingOverlay.setVisibility(View.VISIBLE);
        // Brought to the front so the overlay covers views that are later in the layout.
        binding.loadingOverlay.bringToFront();
        binding.tvLoadingText.setText(text);
    }
    private void hideLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::hideLoading);
            return;
        }

        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    private void updateLoadingText(String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(text));
            return;
        }

        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(text);
    }

    /**
     * Falls back to Merge Audio for a null or blank name, then sanitizes it. The timestamp is
     * formatted in the US locale so the digits stay ASCII.
     */
    private String buildTimestampedFileName(
            String baseName,
            String extension
    ) {
        String safeBaseName =
                baseName != null
                        && !baseName.trim().isEmpty()
                        ? baseName.trim()
                        : "Merge Audio";

        safeBaseName =
                sanitizeFileBaseName(
                        safeBaseName
                );

        SimpleDateFormat format =
                new SimpleDateFormat(
                        "yyyy_MM_dd_HH_mm_ss",
                        Locale.US
                );

        return safeBaseName +
                "_" +
                format.format(
                        new Date()
                ) +
                "." +
                extension;
    }

    /**
     * Replaces backslash, slash, colon, asterisk, question mark, double quote, angle brackets and
     * pipe with underscores, then trims. For example, a/b:c becomes a_b_c, and a name that is
     * empty after trimming becomes Merge Audio.
     */
    private String sanitizeFileBaseName(String value) {
        String safe =
                value.replaceAll(
                        "[\\\\/:*?\"<>|]",
                        "_"
                ).trim();

        return safe.isEmpty()
                ? "Merge Audio"
                : safe;
    }

    /**
     * Formats milliseconds as minutes, two-digit seconds and tenths, with minutes not wrapping at
     * an hour. For example, 75430 ms gives 1:15.4.
     */
    private String formatTenthsTime(long ms) {
        long totalSeconds =
                ms / 1000L;

        long minutes =
                totalSeconds / 60L;

        long seconds =
                totalSeconds % 60L;

        long tenths =
                (ms % 1000L) / 100L;

        return String.format(
                Locale.US,
                "%d:%02d.%d",
                minutes,
                seconds,
                tenths
        );
    }
}
