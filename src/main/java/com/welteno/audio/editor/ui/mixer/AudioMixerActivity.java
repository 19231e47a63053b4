/*
 * Runs a multi-track audio mixing screen: picked audio is copied into the app's audio folder,
 * measured and turned into MixTrack entries. The user sets each track's volume, trim, offset and
 * fades, then plays a rendered preview or exports the mix through AudioEngine.mixTracksAsync. File
 * copying, waveform extraction and the database insert run on one background executor, and their
 * results come back to the main thread through mainHandler, where all track and UI state is
 * changed. Every edit first pushes a deep-copied snapshot for undo and then discards the cached
 * preview, so the next play renders the mix again.
 */
package com.welteno.audio.editor.ui.mixer;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.adapter.MixTrackAdapter;
import com.welteno.audio.editor.databinding.ActivityAudioMixerBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.model.MixTrack;
import com.welteno.audio.editor.model.MultiTrackClip;
import com.welteno.audio.editor.ui.audiopicker.AudioPickerActivity;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.ui.multitrack.FadeInDialog;
import com.welteno.audio.editor.ui.multitrack.FadeOutDialog;
import com.welteno.audio.editor.ui.multitrack.MultiTrackTrimDialog;
import com.welteno.audio.editor.ui.saveresult.SaveResultActivity;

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

import app.files.MediaUtils;

/**
 * Holds the live track list, the selection, the preview player and the undo/redo history, and
 * changes them only on the main thread.
 */
public class AudioMixerActivity extends AdAwareActivity {

    /**
     * Request code for SaveResultActivity; onActivityResult may close this screen when that
     * activity asks for it.
     */
    private static final int REQUEST_SAVE_RESULT = 1002;
    /**
     * Request code for the audio picker opened by addAudio.
     */
    private static final int REQUEST_PICK_AUDIO_TO_ADD = 1003;
    /**
     * Upper bound on undo snapshots; recordEditState drops the oldest one beyond this.
     */
    private static final int MAX_HISTORY_SIZE = 100;

    private ActivityAudioMixerBinding binding;
    private MixTrackAdapter adapter;
    private final List<MixTrack> tracks = new ArrayList<>();
    /**
     * Index into tracks of the selected track, or -1 when none is selected; the fade and offset
     * tools act on it.
     */
    private int selectedIndex = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so imports, waveform extraction and project inserts run one after another,
     * in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private MediaPlayer mediaPlayer;
    private boolean isPlaying = false;
    /**
     * Rendered preview mix on disk; it is deleted whenever an edit invalidates it and again in
     * onDestroy.
     */
    private File previewFile;
    /**
     * True only after a render has succeeded and no edit has happened since; togglePlayback then
     * replays previewFile instead of rendering again.
     */
    private boolean previewValid = false;
    /**
     * Length reported by the player for the current preview; the seek bar maps its 0–1000 progress
     * onto this.
     */
    private long previewDurationMs = 0L;

    /**
     * Number of tracks coloured so far; the next import's colour is MixTrack.getTrackColor of this
     * value.
     */
    private int trackColorCounter = 0;

    /**
     * Newest snapshot at the head; push and pop work at the head, and trimming removes from the
     * tail.
     */
    private final Deque<EditState> undoStack = new LinkedList<>();
    private final Deque<EditState> redoStack = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAudioMixerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupList();
        setupPlaybackControls();
        setupBottomTools();

        // Runs after setupList, because imported tracks are later added through the adapter that
        // setupList creates.
        handleInitialPickedAudios();
        refreshViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SaveResultActivity can ask for this screen to close as well; a picker result delivers
        // the chosen URIs as strings under "audio_uris".
        if (requestCode == REQUEST_SAVE_RESULT
                && resultCode == RESULT_OK
                && data != null
                && data.getBooleanExtra("close_source_activity", false)) {
            finish();
        } else if (requestCode == REQUEST_PICK_AUDIO_TO_ADD
                && resultCode == RESULT_OK
                && data != null) {
            ArrayList<String> picked = data.getStringArrayListExtra("audio_uris");
            processPickedAudioStrings(picked);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback releases the player rather than pausing it, so after returning the preview
        // starts again from the beginning; the rendered file is kept.
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending posts such as the 30 ms progress updater and queued import callbacks;
        // callbacks posted later by running background work are stopped by isUiAlive, since
        // binding becomes null below.
        mainHandler.removeCallbacksAndMessages(null);
        stopMediaPlayer();
        // shutdown lets already-submitted tasks finish but accepts no new ones.
        executor.shutdown();
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
        }
        binding = null;
    }

    private void setupSystemBars() {
        // Paints both system bars with the screen's dark background and keeps their icons light so
        // they stay visible.
        int bgColor = Color.rgb(18, 18, 24);
        getWindow().setStatusBarColor(bgColor);
        getWindow().setNavigationBarColor(bgColor);

        WindowInsetsControllerCompat insetsController =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> finish());
        binding.btnUndo.setOnClickListener(v -> {
            // Mirrors the enabled state that updateUndoRedoButtons sets from whether each stack is
            // empty.
            if (!binding.btnUndo.isEnabled()) return;
            undoEdit();
        });
        binding.btnRedo.setOnClickListener(v -> {
            if (!binding.btnRedo.isEnabled()) return;
            redoEdit();
        });
        binding.btnExport.setOnClickListener(v -> exportMix());
        updateUndoRedoButtons();
    }

    private void setupList() {
        adapter = new MixTrackAdapter();
        adapter.setListener(new MixTrackAdapter.MixTrackListener() {
            @Override
            public void onVolumeChanged(int position, float volume) {
                if (position >= 0 && position < tracks.size()) {
                    // Each volume callback pushes its own snapshot, so one undo reverts the change
                    // from one callback.
                    recordEditState();
                    tracks.get(position).setVolume(volume);
                    invalidatePreview();
                }
            }

            @Override
            public void onAction(int position, int action) {
                if (position < 0 || position >= tracks.size()) return;
                // 1 = trim, 2 = delete
                if (action == 1) {
                    showTrimDialog(position);
                } else if (action == 2) {
                    deleteTrack(position);
                }
            }

            @Override
            public void onItemSelected(int position) {
                selectTrack(position);
            }
        });
        binding.rvTracks.setLayoutManager(new LinearLayoutManager(this));
        binding.rvTracks.setAdapter(adapter);
    }

    private void setupPlaybackControls() {
        binding.btnPlayPause.setOnClickListener(v -> togglePlayback());

        binding.seekPlayback.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // Seeking works only while a player exists. Progress is in thousandths of the
                // preview: for a 4000 ms preview, progress 250 seeks to 1000 ms.
                if (fromUser && mediaPlayer != null && previewDurationMs > 0) {
                    long pos = (long) progress * previewDurationMs / 1000L;
                    mediaPlayer.seekTo((int) pos);
                    binding.tvCurrentTime.setText(formatTenthsTime(pos));
                }
            }
        });
    }

    private void setupBottomTools() {
        binding.btnAddAudio.setOnClickListener(v -> addAudio());

        binding.btnResetVolume.setOnClickListener(v -> {
            // Enabled only while a track is selected (see updateSelectionToolStates), although it
            // resets every track's volume.
            if (!binding.btnResetVolume.isEnabled()) return;
            resetAllVolumes();
        });

        binding.btnOffsetAll.setOnClickListener(v -> {
            if (!binding.btnOffsetAll.isEnabled()) return;
            if (selectedIndex >= 0 && selectedIndex < tracks.size()) {
                showOffsetDialog(selectedIndex);
            }
        });

        binding.btnFadeIn.setOnClickListener(v -> {
            if (!binding.btnFadeIn.isEnabled()) return;
            showFadeDialog(selectedIndex, true);
        });
        binding.btnFadeOut.setOnClickListener(v -> {
            if (!binding.btnFadeOut.isEnabled()) return;
            showFadeDialog(selectedIndex, false);
        });
    }

    private void addAudio() {
        Intent intent = new Intent(this, AudioPickerActivity.class);
        // Asks the picker for multiple selection and for the choice to be returned here;
        // onActivityResult hands it to processPickedAudioStrings.
        intent.putExtra("audio_picker_mode", "multi");
        intent.putExtra("audio_picker_target", "return_selection");
        startActivityForResult(intent, REQUEST_PICK_AUDIO_TO_ADD);
    }

    private void processPickedAudioStrings(@Nullable ArrayList<String> picked) {
        // Null entries are skipped; if every entry is null, nothing is imported and no loading
        // overlay appears.
        if (picked == null || picked.isEmpty()) return;
        List<Uri> uris = new ArrayList<>();
        for (String s : picked) {
            if (s == null) continue;
            uris.add(Uri.parse(s));
        }
        if (!uris.isEmpty()) processSelectedUris(uris);
    }

    private void handleInitialPickedAudios() {
        // Same conversion as processPickedAudioStrings, but reads the URIs from the intent that
        // launched this screen.
        ArrayList<String> picked = getIntent().getStringArrayListExtra("audio_uris");
        if (picked == null || picked.isEmpty()) return;
        List<Uri> uris = new ArrayList<>();
        for (String s : picked) {
            if (s == null) continue;
            uris.add(Uri.parse(s));
        }
        if (!uris.isEmpty()) processSelectedUris(uris);
    }

    private void processSelectedUris(List<Uri> uris) {
        showProcessingLoading(getString(R.string.msg_processing) + " 0%");
        // The counter is read and advanced only on the main thread.
        final int colorBase = trackColorCounter;

        // The whole batch is queued on the executor after a 120 ms delay on the main handler; the
        // loop below runs off the main thread.
        mainHandler.postDelayed(() -> executor.execute(() -> {
            File dir = MediaUtils.getAppAudioDir(this);

            int totalFiles = Math.max(1, uris.size());
            // One-element array so the lambdas can count accepted files. It is only written on the
            // executor thread and read in the final main-thread post.
            int[] validCount = {0};
            for (int i = 0; i < uris.size(); i++) {
                final int fileIndex = i;
                Uri source = uris.get(i);
                try {
                    updateBatchImportProgress(fileIndex, totalFiles, 0);

                    String displayName = getDisplayName(source);
                    if (displayName == null || displayName.isEmpty()) {
                        // Fallback when the provider reports no usable display name.
                        displayName = "audio_" + System.currentTimeMillis();
                    }
                    updateBatchImportProgress(fileIndex, totalFiles, 20);

                    // Slashes are replaced so the name cannot point into a subfolder of the app
                    // audio directory.
                    String storedName = displayName.replace('/', '_').replace('\\', '_');
                    File dest = new File(dir, "mix_file_" + System.currentTimeMillis() + "_" + storedName);
                    boolean ok = MediaUtils.copyUriToFile(this, source, dest);
                    // A failed copy is skipped and not counted in validCount.
                    if (!ok) continue;

                    updateBatchImportProgress(fileIndex, totalFiles, 45);

                    String filePath = dest.getAbsolutePath();
                    long duration = MediaUtils.getDuration(this, Uri.fromFile(dest));
                    // Duration comes from MediaUtils first and from AudioEngine as a fallback; if
                    // both give zero or less, the copy is deleted and the file skipped.
                    if (duration <= 0) {
                        duration = AudioEngine.getDurationMs(filePath);
                    }
                    if (duration <= 0) {
                        dest.delete();
                        continue;
                    }

                    String fileName = displayName;
                    int dot = fileName.lastIndexOf('.');
                    // The extension is removed only when the dot is not the first character, so
                    // ".mp3" stays ".mp3".
                    if (dot > 0) fileName = fileName.substring(0, dot);

                    // The colour counter is part of every undo snapshot, so undoing an import also
                    // rewinds the colour sequence. It is advanced in the main-thread post below.
                    int color = MixTrack.getTrackColor(colorBase + validCount[0]);

                    MixTrack track = new MixTrack(filePath, fileName, duration, color);
                    track.setFileSize(dest.length());
                    track.setFileType(MediaUtils.getExtension(filePath));
                    // The import passes 200 to extractWaveform; the trim dialog passes 500 for its
                    // own waveform.
                    track.setWaveformData(AudioEngine.extractWaveform(filePath, 200));

                    updateBatchImportProgress(fileIndex, totalFiles, 100);

                    // Each accepted track is added in its own post with its own snapshot, so after
                    // importing three files, three undos remove them one at a time.
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        recordEditState();
                        trackColorCounter++;
                        tracks.add(track);
                        refreshViews();
                    });

                    validCount[0]++;
                } catch (Exception ignored) {}
            }

            // Posted after all per-track posts on the same handler, so it runs once every accepted
            // track is already in the list.
            mainHandler.post(() -> {
                if (!isUiAlive()) return;
                updateLoadingText(getString(R.string.msg_processing) + " 100%");
                hideLoading();

                if (validCount[0] == 0 && !uris.isEmpty()) {
                    Toast.makeText(this, R.string.msg_error_generic, Toast.LENGTH_SHORT).show();
                } else if (!tracks.isEmpty()) {
                    // Selects the last track in the list, which is the most recently imported one.
                    selectTrack(tracks.size() - 1);
                    refreshViews();
                    binding.rvTracks.scrollToPosition(tracks.size() - 1);
                }
                invalidatePreview();
            });
        }), 120L);
    }

    private String getDisplayName(Uri uri) {
        // Returns null when the cursor is null or empty, the column is absent or the query throws;
        // try-with-resources closes the cursor.
        try (Cursor cursor = getContentResolver().query(
                uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) return cursor.getString(idx);
            }
        } catch (Exception ignored) {}
        return null;
    }

    private void deleteTrack(int position) {
        if (position < 0 || position >= tracks.size()) return;
        recordEditState();
        tracks.remove(position);

        // Keeps the selection on a valid row. With 4 tracks and track 3 selected, deleting track 1
        // moves the selection to 2; deleting the selected last track of 3 selects the new last
        // one, index 1; with no selection, the row now at the deleted position is selected.
        if (tracks.isEmpty()) {
            selectedIndex = -1;
        } else if (selectedIndex == position) {
            selectedIndex = Math.min(position, tracks.size() - 1);
        } else if (selectedIndex > position) {
            selectedIndex--;
        } else if (selectedIndex < 0 || selectedIndex >= tracks.size()) {
            selectedIndex = Math.min(position, tracks.size() - 1);
        }

        // The current preview no longer matches the list, so playback stops and the rendered file
        // is discarded.
        stopPlayback();
        invalidatePreview();
        refreshViews();
        if (selectedIndex >= 0) {
            binding.rvTracks.scrollToPosition(selectedIndex);
        }
    }

    private void selectTrack(int mixIndex) {
        if (!isUiAlive()) return;
        // An index outside the list clears the selection. Selecting takes no undo snapshot,
        // although snapshots store the selection.
        if (mixIndex >= 0 && mixIndex < tracks.size()) {
            selectedIndex = mixIndex;
        } else {
            selectedIndex = -1;
        }
        adapter.setSelectedIndex(selectedIndex);
        updateSelectionToolStates();
    }

    private void showTrimDialog(int mixIndex) {
        if (mixIndex < 0 || mixIndex >= tracks.size()) return;
        selectTrack(mixIndex);
        MixTrack mt = tracks.get(mixIndex);

        // The dialog works on a MultiTrackClip copy of the track; only the callback below writes
        // the new trim back into mt.
        MultiTrackClip clip = new MultiTrackClip(mt.getFilePath(), mt.getFileName(), mt.getDurationMs());
        clip.setTrimStartMs(mt.getTrimStartMs());
        clip.setTrimEndMs(mt.getTrimEndMs());
        clip.setVolume(mt.getVolume());
        // The waveform is extracted on the executor, and the dialog opens once it is ready.
        showLoading(getString(R.string.status_loading));
        executor.execute(() -> {
            clip.setWaveformData(AudioEngine.extractWaveform(mt.getFilePath(), 500));

            mainHandler.post(() -> {
                // The overlay is hidden before the liveness check, so it does not stay up if the
                // screen went away during extraction.
                hideLoading();
                if (!isUiAlive()) return;

                MultiTrackTrimDialog dialog = new MultiTrackTrimDialog(this, clip,
                        (clipPath, trimStartMs, trimEndMs) -> {
                            // Trims shorter than 100 ms are rejected without a snapshot; for
                            // example, start 1000 and end 1080 gives 80 ms.
                            if (trimEndMs - trimStartMs < 100) {
                                Toast.makeText(this, R.string.msg_too_short, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            recordEditState();
                            mt.setTrimStartMs(trimStartMs);
                            mt.setTrimEndMs(trimEndMs);
                            invalidatePreview();
                            refreshViews();
                        });
                dialog.show();
            });
        });
    }

    private void showOffsetDialog(int mixIndex) {
        if (mixIndex < 0 || mixIndex >= tracks.size()) return;
        MixTrack mt = tracks.get(mixIndex);
        // Allows offsets up to 10 s past the current mix end, but never more than 60 s: a 25 s mix
        // allows 35 s, and a 70 s mix allows 60 s. The mix end includes this track's own current
        // offset.
        long maxOffset = Math.min(60000L, getTotalMixDurationMs() + 10000L);

        MixOffsetDialog dialog = new MixOffsetDialog(this, mt.getOffsetMs(), maxOffset, offsetMs -> {
            recordEditState();
            mt.setOffsetMs(offsetMs);
            invalidatePreview();
            refreshViews();
        });
        dialog.show();
    }

    private void showFadeDialog(int mixIndex, boolean fadeIn) {
        if (mixIndex < 0 || mixIndex >= tracks.size()) return;
        MixTrack mt = tracks.get(mixIndex);
        // A fade can last the track's effective length but never more than 10 s; a 4 s track
        // allows up to 4000 ms.
        long maxDuration = Math.min(10000, mt.getEffectiveDurationMs());

        if (fadeIn) {
            FadeInDialog dialog = new FadeInDialog(this, mt.getFadeInMs(), maxDuration, durationMs -> {
                recordEditState();
                mt.setFadeInMs(durationMs);
                invalidatePreview();
                refreshViews();
            });
            dialog.show();
        } else {
            FadeOutDialog dialog = new FadeOutDialog(this, mt.getFadeOutMs(), maxDuration, durationMs -> {
                recordEditState();
                mt.setFadeOutMs(durationMs);
                invalidatePreview();
                refreshViews();
            });
            dialog.show();
        }
    }

    private void resetAllVolumes() {
        if (tracks.isEmpty()) return;
        // One snapshot covers all tracks, so a single undo restores every previous volume.
        recordEditState();
        for (MixTrack track : tracks) track.setVolume(1f);
        invalidatePreview();
        refreshViews();
        Toast.makeText(this, R.string.msg_volume_reset, Toast.LENGTH_SHORT).show();
    }

    private void invalidatePreview() {
        // Stops the player even when it is not playing, because a player bound to the old preview
        // must not be reused.
        if (isPlaying || mediaPlayer != null) stopPlayback();
        previewValid = false;
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
            previewFile = null;
        }
    }

    private boolean hasReusablePreview() {
        // Also checks the file on disk, so a preview deleted elsewhere is rendered again rather
        // than played from a missing path.
        return previewValid && previewFile != null && previewFile.exists();
    }

    private void renderAndPlay() {
        if (tracks.isEmpty()) {
            Toast.makeText(this, R.string.msg_no_audio_mix_track, Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading(getString(R.string.msg_rendering) + " 0%");

        File tmpDir = MediaUtils.getAppAudioDir(this);
        // Each render writes a new timestamped file. previewValid stays false until onSuccess, so
        // after a failed render the next play renders again.
        previewFile = new File(tmpDir, "mix_preview_" + System.currentTimeMillis() + ".mp3");
        String outPath = previewFile.getAbsolutePath();

        // The mix length from getTotalMixDurationMs is passed as the last argument; each callback
        // is moved onto the main thread before touching views.
        AudioEngine.mixTracksAsync(tracks, outPath, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                mainHandler.post(() -> showRenderProgress(percent));
            }

            @Override
            public void onSuccess(String path) {
                mainHandler.post(() -> showRenderSuccess(path));
            }

            @Override
            public void onError(String message) {
                mainHandler.post(() -> showRenderError(message));
            }

            private void showRenderProgress(int percent) {
                updateLoadingText(getString(R.string.msg_rendering) + " " + percent + "%");
            }

            private void showRenderSuccess(String path) {
                if (!isUiAlive()) {
                    // If the screen is gone, the rendered file is deleted instead of being kept
                    // for playback.
                    new File(outPath).delete();
                    return;
                }
                updateLoadingText(getString(R.string.msg_rendering) + " 100%");
                hideLoading();
                previewValid = true;
                startPlayingPreview(path);
            }

            private void showRenderError(String message) {
                if (!isUiAlive()) return;
                hideLoading();
                Toast.makeText(AudioMixerActivity.this,
                        message != null ? message : getString(R.string.msg_error_generic),
                        Toast.LENGTH_SHORT).show();
            }
        }, getTotalMixDurationMs());
    }

    private void startPlayingPreview(String filePath) {
        if (!isUiAlive()) return;
        stopMediaPlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            // prepare runs synchronously on the main thread; any failure here or in start ends in
            // the generic error toast.
            mediaPlayer.prepare();
            previewDurationMs = mediaPlayer.getDuration();

            // On completion the player is released and the controls return to the start, while the
            // preview file stays valid for replay.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                stopMediaPlayer();
                if (isUiAlive()) {
                    binding.btnPlayPause.setImageResource(R.drawable.ic_100_play);
                    binding.seekPlayback.setProgress(0);
                    binding.tvCurrentTime.setText(R.string.tv_edit_time_default);
                }
            });

            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_100_pause);
            binding.tvTotalTime.setText(formatTenthsTime(previewDurationMs));
            // Starts the 30 ms loop that moves the seek bar and the time label.
            startPlaybackUpdater();
        } catch (Exception e) {
            Toast.makeText(this, R.string.msg_error_generic, Toast.LENGTH_SHORT).show();
        }
    }

    private void togglePlayback() {
        // Order of checks: pause if playing, otherwise replay a valid preview, and render only
        // when no reusable preview exists.
        if (isPlaying) {
            pausePlayback();
        } else if (hasReusablePreview()) {
            startPlayingPreview(previewFile.getAbsolutePath());
        } else {
            renderAndPlay();
        }
    }

    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            // Releases the player instead of pausing it, so the next play begins at position zero.
            stopMediaPlayer();
            isPlaying = false;
            if (isUiAlive()) {
                binding.btnPlayPause.setImageResource(R.drawable.ic_100_play);
                binding.seekPlayback.setProgress(0);
                binding.tvCurrentTime.setText(R.string.tv_edit_time_default);
            }
        }
    }

    private void stopPlayback() {
        // Unlike pausePlayback, resets the flag and the controls even when nothing is playing.
        isPlaying = false;
        stopMediaPlayer();
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.ic_100_play);
            binding.seekPlayback.setProgress(0);
            binding.tvCurrentTime.setText(R.string.tv_edit_time_default);
        }
    }

    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                // Errors from stop or release are ignored, and the field is always cleared so the
                // next start creates a fresh player.
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {}
            mediaPlayer = null;
        }
    }

    private void startPlaybackUpdater() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isUiAlive()) return;
                if (isPlaying && mediaPlayer != null) {
                    try {
                        long pos = mediaPlayer.getCurrentPosition();
                        // Converts the position to thousandths of the preview: 1500 ms of 6000 ms
                        // sets progress 250.
                        if (previewDurationMs > 0) binding.seekPlayback.setProgress((int) (pos * 1000L / previewDurationMs));
                        binding.tvCurrentTime.setText(formatTenthsTime(pos));
                    } catch (Exception ignored) {}
                    // Reschedules only while playing with a live player, so stopping playback ends
                    // the loop on its next run.
                    mainHandler.postDelayed(this, 30L);
                }
            }
        });
    }

    private void exportMix() {
        // When PermissionHelper reports no storage permission, export ends here without a message.
        if (!PermissionHelper.checkStoragePermission(this)) return;
        if (tracks.isEmpty()) {
            Toast.makeText(this, R.string.msg_no_audio_mix_track, Toast.LENGTH_SHORT).show();
            return;
        }

        pausePlayback();
        // The dialog asks for a base name and passes it to exportMixWithBaseName.
        new ConversionDialog(this, getString(R.string.dialog_mix_output_title), this::exportMixWithBaseName).show();
    }

    private void exportMixWithBaseName(String baseName) {
        // Checked again because tracks can be deleted while the name dialog is open.
        if (tracks.isEmpty()) {
            Toast.makeText(this, R.string.msg_no_audio_mix_track, Toast.LENGTH_SHORT).show();
            return;
        }

        stopPlayback();
        showLoading(getString(R.string.msg_exporting) + " 0%");

        File outDir = MediaUtils.getAppAudioDir(this);
        // Produces names such as "My Mix_yyyy_MM_dd_HH_mm_ss.mp3", with the pattern filled from
        // the current time.
        String outFileName = buildTimestampedFileName(baseName, "mp3");
        File outFile = new File(outDir, outFileName);
        String outPath = outFile.getAbsolutePath();

        AudioEngine.mixTracksAsync(tracks, outPath, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                mainHandler.post(() -> showExportProgress(percent));
            }

            @Override
            public void onSuccess(String path) {
                mainHandler.post(() -> showExportSuccess(path));
            }

            @Override
            public void onError(String message) {
                mainHandler.post(() -> showExportError(message));
            }

            private void showExportProgress(int percent) {
                updateLoadingText(getString(R.string.msg_exporting) + " " + percent + "%");
            }

            private void showExportSuccess(String path) {
                if (!isUiAlive()) return;
                updateLoadingText(getString(R.string.msg_exporting) + " 100%");
                // The path of the URI returned by MediaStore saving is what the project record and
                // the result screen receive.
                String displayPath = MediaUtils.saveAudioToMediaStore(AudioMixerActivity.this, path).getPath();
                saveProject(displayPath);
                hideLoading();
                Toast.makeText(AudioMixerActivity.this, R.string.msg_mix_complete, Toast.LENGTH_SHORT).show();
                // Sets RESULT_OK for this screen's caller, then opens the result screen with
                // REQUEST_SAVE_RESULT so it can close this one.
                setResult(RESULT_OK);
                openSaveResult(displayPath);
            }

            private void showExportError(String message) {
                if (!isUiAlive()) return;
                hideLoading();
                Toast.makeText(AudioMixerActivity.this,
                        message != null ? message : getString(R.string.msg_error_generic),
                        Toast.LENGTH_SHORT).show();
            }
        }, getTotalMixDurationMs());
    }

    private void openSaveResult(String outputFilePath) {
        Intent intent = new Intent(this, SaveResultActivity.class);
        intent.putExtra("save_result_file_path", outputFilePath);
        intent.putExtra("save_result_source_activity", getClass().getName());
        startActivityForResult(intent, REQUEST_SAVE_RESULT);
    }

    private String buildTimestampedFileName(String baseName, String extension) {
        // A null or blank name falls back to "Mix Audio"; other names are trimmed before cleaning.
        String safeBase = baseName != null && !baseName.trim().isEmpty() ? baseName.trim() : "Mix Audio";
        safeBase = sanitizeFileBaseName(safeBase);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        String timestamp = sdf.format(new Date());
        return safeBase + "_" + timestamp + "." + extension;
    }

    private String sanitizeFileBaseName(String name) {
        // Replaces each of \ / : * ? " < > | with an underscore, so "a/b:c" becomes "a_b_c".
        String cleaned = name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        return cleaned.isEmpty() ? "Mix Audio" : cleaned;
    }

    private void saveProject(String filePath) {
        String resolvedPath = MediaUtils.resolveAudioPath(this, filePath);
        try {
            // The stored duration is the computed mix length of the current tracks, not a value
            // read from the written file.
            long duration = getTotalMixDurationMs();
            File f = new File(resolvedPath);
            long fileSize = f.length();
            String type = MediaUtils.getExtension(resolvedPath);
            // Files whose path has no extension are recorded as "mp3".
            if (type.isEmpty()) type = "mp3";

            AudioProject project = new AudioProject(
                    MediaUtils.getBaseName(resolvedPath),
                    resolvedPath,
                    duration,
                    type,
                    fileSize
            );
            // The database insert runs on the executor, after any work already queued there.
            executor.execute(() -> AppDatabase.getInstance(this).projectDao().insert(project));
        } catch (Exception ignored) {}
    }

    private long getTotalMixDurationMs() {
        long total = 0;
        for (MixTrack t : tracks) {
            // The mix lasts until the latest track end: offset 0 with 30000 ms and offset 20000
            // with 15000 ms give 35000. An empty list gives 0.
            long end = t.getOffsetMs() + t.getEffectiveDurationMs();
            if (end > total) total = end;
        }
        return total;
    }

    private String formatTenthsTime(long ms) {
        // Negative input is treated as zero. For example, 83456 ms gives 83 s, which is 1 min 23
        // s, and tenth 4, so the result is "1:23.4".
        long sec = Math.max(0, ms) / 1000L;
        long min = sec / 60L;
        sec %= 60L;
        long tenth = (Math.max(0, ms) % 1000L) / 100L;
        return String.format(Locale.US, "%d:%02d.%d", min, sec, tenth);
    }

    private void refreshViews() {
        if (!isUiAlive()) return;
        adapter.setItems(tracks);
        adapter.setSelectedIndex(selectedIndex);
        long duration = getTotalMixDurationMs();
        binding.tvTotalTime.setText(formatTenthsTime(duration));

        boolean hasTracks = !tracks.isEmpty();
        float disabledAlpha = 0.30f;
        float enabledAlpha = 1f;

        // Play, seek and export are usable only when at least one track exists; the seek bar uses
        // a lighter disabled alpha than the buttons.
        binding.btnPlayPause.setEnabled(hasTracks);
        binding.btnPlayPause.setAlpha(hasTracks ? enabledAlpha : disabledAlpha);
        binding.seekPlayback.setEnabled(hasTracks);
        binding.seekPlayback.setClickable(hasTracks);
        binding.seekPlayback.setAlpha(hasTracks ? enabledAlpha : 0.50f);
        binding.btnExport.setEnabled(hasTracks);
        binding.btnExport.setAlpha(hasTracks ? enabledAlpha : disabledAlpha);

        updateSelectionToolStates();
        updateUndoRedoButtons();
    }

    private void updateSelectionToolStates() {
        if (!isUiAlive()) return;
        // All four bottom tools share one condition: a selection inside the list.
        boolean enabled = selectedIndex >= 0 && selectedIndex < tracks.size();
        setToolState(binding.btnResetVolume, binding.ivResetVolume, binding.tvResetVolume, enabled);
        setToolState(binding.btnOffsetAll, binding.ivOffsetAll, binding.tvOffsetAll, enabled);
        setToolState(binding.btnFadeIn, binding.ivFadeIn, binding.tvFadeIn, enabled);
        setToolState(binding.btnFadeOut, binding.ivFadeOut, binding.tvFadeOut, enabled);
    }

    private void setToolState(LinearLayout root, ImageView icon, TextView label, boolean enabled) {
        int color = enabled ? 0xFFFFFFFF : 0xFF999999;
        root.setEnabled(enabled);
        // Alpha is kept at 1, so the disabled look comes only from the grey icon and label colour.
        root.setAlpha(1f);
        icon.setColorFilter(color);
        label.setTextColor(color);
    }

    private void showLoading(String text) {
        showOverlayLoading(text);
    }

    private void showProcessingLoading(String text) {
        showOverlayLoading(text);
    }

    /**
     * Brings the overlay above the list and gives it focus while work is running.
     */
    private void showOverlayLoading(String text) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(text);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    // Overall import progress is spread over all files and capped at 95% until the batch finishes.
    private void updateBatchImportProgress(int currentFile, int totalFiles, int currentProgress) {
        int safeTotal = Math.max(1, totalFiles);
        int clampedProgress = Math.max(0, Math.min(100, currentProgress));
        // Maps file and stage to a share of 95: with 2 files, the second file at stage 45 gives (1
        // + 0.45) × 95 / 2 = 68.875, which rounds to 69%.
        int overall = Math.min(95, Math.round(((currentFile + (clampedProgress / 100f)) * 95f) / safeTotal));
        updateLoadingText(getString(R.string.msg_processing) + " " + overall + "%");
    }

    private void updateLoadingText(String text) {
        // Import progress arrives from the executor thread, so the call is re-posted to the main
        // thread before touching views.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(text));
            return;
        }
        if (!isUiAlive()) return;

        if (binding.loadingOverlay.getVisibility() == View.VISIBLE) {
            binding.tvLoadingText.setText(text);
            return;
        }

        binding.tvLoadingText.setText(text);
    }

    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    private boolean isUiAlive() {
        // False after onDestroy clears binding and while the activity is finishing, so late
        // callbacks leave views alone.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private AudioMixerActivity.EditState captureEditState() {
        // Tracks are deep-copied so later edits to live tracks cannot change a stored snapshot.
        return new AudioMixerActivity.EditState(deepCopyTracks(), selectedIndex, trackColorCounter);
    }

    private List<MixTrack> deepCopyTracks() {
        List<MixTrack> copies = new ArrayList<>();
        for (MixTrack track : tracks) {
            copies.add(track.copy());
        }
        return copies;
    }

    private void applyEditState(@Nullable AudioMixerActivity.EditState state) {
        if (state == null) return;

        // Restoring a snapshot changes the mix, so the player is stopped and the preview file and
        // duration are cleared.
        stopPlayback();
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
        }
        previewFile = null;
        previewValid = false;
        previewDurationMs = 0L;

        tracks.clear();
        // The snapshot's own copies become the live list; undo and redo capture a fresh copy
        // before calling this, so the stacks never share objects with it.
        tracks.addAll(state.tracks);

        selectedIndex = state.selectedIndex;
        // Clamps an index beyond the restored list to its last track, or to -1 when the list is
        // empty.
        if (selectedIndex >= tracks.size()) {
            selectedIndex = tracks.isEmpty() ? -1 : tracks.size() - 1;
        }
        trackColorCounter = state.trackColorCounter;
        refreshViews();
    }

    private void recordEditState() {
        // Pushes the current state before the edit. Past 100 entries the oldest snapshot is
        // dropped, and any new edit clears redo.
        undoStack.push(captureEditState());
        while (undoStack.size() > MAX_HISTORY_SIZE) {
            undoStack.removeLast();
        }
        redoStack.clear();
        updateUndoRedoButtons();
    }

    private void updateUndoRedoButtons() {
        if (!isUiAlive()) return;
        boolean canUndo = !undoStack.isEmpty();
        boolean canRedo = !redoStack.isEmpty();
        binding.btnUndo.setEnabled(canUndo);
        binding.btnRedo.setEnabled(canRedo);
        binding.btnUndo.setImageTintList(
                ColorStateList.valueOf(canUndo ? 0xFFFFFFFF : 0x66FFFFFF));
        binding.btnRedo.setImageTintList(
                ColorStateList.valueOf(canRedo ? 0xFFFFFFFF : 0x66FFFFFF));
    }

    private void undoEdit() {
        if (undoStack.isEmpty()) return;
        // The current state moves onto the redo stack so redoEdit can return to it; redo does the
        // reverse without clearing either stack.
        redoStack.push(captureEditState());
        applyEditState(undoStack.pop());
    }

    private void redoEdit() {
        if (redoStack.isEmpty()) return;
        undoStack.push(captureEditState());
        applyEditState(redoStack.pop());
    }

    // Snapshot of the track list used for undo and redo.
    private static final class EditState {
        /**
         * Deep-copied tracks owned by this snapshot; applyEditState moves them into the live list.
         */
        final List<MixTrack> tracks;
        final int selectedIndex;
        final int trackColorCounter;

        EditState(List<MixTrack> tracks, int selectedIndex, int trackColorCounter) {
            this.tracks = tracks;
            this.selectedIndex = selectedIndex;
            this.trackColorCounter = trackColorCounter;
        }
    }

    /**
     * Leaves the start and stop callbacks empty, so a subclass only needs onProgressChanged.
     */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override public void onStopTrackingTouch(SeekBar seekBar) {}
    }
}
