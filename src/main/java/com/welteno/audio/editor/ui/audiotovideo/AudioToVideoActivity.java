/*
 * Lets the user load an audio file, trim it with a waveform selection, preview the selection, set
 * a volume gain and a cover image, and export the result as a video in a chosen container format.
 * The audio URI arrives in the launching intent and is copied, measured and reduced to 400
 * waveform amplitudes on one background executor; the results are posted back through mainHandler,
 * where the fields are filled and the controls enabled. Preview uses a MediaPlayer polled every 50
 * ms on the main handler, and the waveform's selection fractions, multiplied by audioDurationMs,
 * set the seek and stop bounds. Export asks for a file name, runs AudioEngine's async video
 * creation, publishes the file to MediaStore, stores a project row and opens the result screen.
 * Background work checks isUiAlive before touching binding, because onDestroy sets it to null.
 */
package com.welteno.audio.editor.ui.audiotovideo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.WindowInsetsControllerCompat;

import androidx.activity.result.contract.ActivityResultContracts;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityAudioToVideoBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.ui.videoresult.VideoSaveResultActivity;
import com.welteno.audio.editor.view.FlowLayout;
import com.welteno.audio.editor.view.WaveformView;

import app.files.MediaUtils;

import dialog.ConversionDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioToVideoActivity extends AdAwareActivity {

    /**
     * Chip labels; selectedFormatIndex indexes both this array and FORMAT_VALUES, so the two must
     * keep the same length and order.
     */
    private static final String[] FORMAT_OPTIONS = {
            "MP4", "MOV", "MKV", "AVI", "WEBM", "3GP"
    };
    private static final String[] FORMAT_VALUES = {"mp4", "mov", "mkv", "avi", "webm", "3gp"};
    private static final int MODULE_NAME_RES = R.string.module_audio_to_video_name;

    private static final int COLOR_BACKGROUND = 0xFF121218;
    private static final int COLOR_CHIP_TEXT_SELECTED = 0xFF14A3FF;
    private static final int COLOR_CHIP_TEXT_NORMAL = 0xFF999999;

    /**
     * Receives the position of the tapped chip within the options array passed to buildChips.
     */
    private interface ChipSelectListener {
        void onChipSelected(int index);
    }

    // ══════════════════════════════════════════════════════════
    //  Fields
    // ══════════════════════════════════════════════════════════

    private ActivityAudioToVideoBinding binding;
    /**
     * Every result from executor work reaches the UI through this handler, and the playback poller
     * runs on it; onDestroy clears all of its pending callbacks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs audio import, cover copying, cover decoding and the project insert in
     * submission order, so a cover decode queued behind an import waits for it to finish.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Path of the private copy of the imported audio; null until an import succeeds, it gates
     * playback and export and is deleted in onDestroy.
     */
    private String audioFilePath;
    /**
     * Stays 0 until an import succeeds; methods that divide by it return early when it is not
     * positive.
     */
    private long audioDurationMs;
    private float[] waveformData;
    private String displayName;
    /**
     * Null means no cover; it is passed to the video engine exactly as stored.
     */
    private String coverImagePath;
    private MediaPlayer mediaPlayer;
    /**
     * 100 means unchanged level; export divides by 100, so 250 becomes a gain of 2.5f.
     */
    private int volumePercent = 100; // 0..300
    /**
     * Cleared by stopMediaPlayer, pausePlayback and the completion listener, so it is false
     * whenever no player is running.
     */
    private boolean isPlaying = false;
    /**
     * Kept so stopPlaybackUpdater can remove the exact runnable that is queued.
     */
    private Runnable playbackProgressRunnable;
    private int selectedFormatIndex = 0; // MP4 default
    private TextView[] formatChips;

    // ══════════════════════════════════════════════════════════
    //  Cover Image Picker
    // ══════════════════════════════════════════════════════════

    private final ActivityResultLauncher<String[]> coverPickerLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.OpenDocument(),
                    uri -> {
                        // OpenDocument delivers null when the picker is dismissed without a
                        // choice.
                        if (uri != null) {
                            processSelectedCover(uri);
                        }
                    }
            );

    // ══════════════════════════════════════════════════════════
    //  Lifecycle
    // ══════════════════════════════════════════════════════════

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAudioToVideoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Each setup step reads views from binding, so they must run after inflation.
        setupSystemBars();
        setupToolbar();
        setupWaveform();
        setupFormatChips();
        setupVolumeControl();
        setupPlaybackControls();
        setupCoverButtons();

        // Disable actions until audio is loaded
        binding.btnExport.setEnabled(false);
        // Enabled only in processSelectedAudio's success branch, once audioFilePath is set.
        binding.btnExport.setAlpha(0.3f);

        // Check intent for audio URI
        String uri = getIntent().getStringExtra("audio_uri");
        if (uri == null) {
            uri = getIntent().getStringExtra("audio_uri");
        }
        // Without an audio_uri extra the screen stays open with playback and export disabled.
        if (uri != null) {
            processSelectedAudio(Uri.parse(uri));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued posts and the poller so nothing runs against binding after it is nulled;
        // posts arriving later are stopped by isUiAlive.
        mainHandler.removeCallbacksAndMessages(null);
        stopMediaPlayer();
        // Removes the imported copy made by processSelectedAudio; the exported video is a separate
        // file and is left alone.
        if (audioFilePath != null) new File(audioFilePath).delete();
        // Already queued tasks still run, but their UI posts are ignored once binding is null.
        executor.shutdown();
        binding = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pausePlayback releases the player instead of pausing it, so returning to the screen
        // means playing again from the selection start.
        pausePlayback();
    }

    // ══════════════════════════════════════════════════════════
    //  System Bars
    // ══════════════════════════════════════════════════════════

    private void setupSystemBars() {
        // Bars take the screen background colour; passing false to the appearance calls below
        // keeps their icons light on this dark colour.
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    // ══════════════════════════════════════════════════════════
    //  Toolbar
    // ══════════════════════════════════════════════════════════

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            // Stops the preview before the activity goes away.
            pausePlayback();
            finish();
        });
        binding.btnExport.setOnClickListener(v -> onExportClicked());
    }

    // ══════════════════════════════════════════════════════════
    //  Waveform
    // ══════════════════════════════════════════════════════════

    private void setupWaveform() {
        binding.waveformView.setShowSelection(true);
        // The selection is given as fractions of the clip, so 0 to 1 selects the whole file.
        binding.waveformView.setSelection(0f, 1f);
        binding.waveformView.setPlaybackCursorVisible(true);
        binding.waveformView.setPlaybackProgress(0f);

        binding.waveformView.setOnWaveformTouchListener(new WaveformView.OnWaveformTouchListener() {
            @Override
            public void onSeek(float fraction) {
                // Taps before an import finishes do nothing.
                if (audioDurationMs <= 0) return;
                // Fraction becomes milliseconds and is then held inside the selection: with 60000
                // ms and a selection of 0.25 to 0.5 (15000 to 30000 ms), a tap at 0.8 gives 48000
                // and is clamped to 30000.
                long seekMs = normalizeSeekMsToSelection((long) (fraction * audioDurationMs));
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo((int) seekMs);
                }
                binding.waveformView.setPlaybackProgress((float) seekMs / audioDurationMs);
                binding.waveformView.setPlaybackCursorVisible(true);
            }

            @Override
            public void onDragStart() {
                // Dragging the selection stops the preview; the next play starts again from the
                // new selection start.
                if (isPlaying) {
                    pausePlayback();
                }
            }

            @Override
            public void onSelectionChanged(float start, float end) {
                // The trim labels and the cursor both follow the moving selection edges.
                updateTrimDisplay();
                clampPlaybackCursorToSelection();
            }

            @Override
            public void onDragEnd() {
                clampPlaybackCursorToSelection();
            }
        });
    }

    // ══════════════════════════════════════════════════════════
    //  Format Chips
    // ══════════════════════════════════════════════════════════

    private void setupFormatChips() {
        // A tap stores the index and then restyles every chip.
        formatChips = buildChips(binding.flowFormat, FORMAT_OPTIONS, index -> {
            selectedFormatIndex = index;
            updateFormatSelection();
        });
        // Styles the default chip (index 0) before any tap.
        updateFormatSelection();
    }

    /**
     * Restyles all chips from selectedFormatIndex instead of tracking the previous choice, so
     * exactly one chip looks selected.
     */
    private void updateFormatSelection() {
        if (formatChips == null) return;
        for (int i = 0; i < formatChips.length; i++) {
            boolean selected = (i == selectedFormatIndex);
            formatChips[i].setBackgroundResource(selected ? R.drawable.bg_chip_selected : R.drawable.bg_chip_normal);
            formatChips[i].setTextColor(selected ? COLOR_CHIP_TEXT_SELECTED : COLOR_CHIP_TEXT_NORMAL);
        }
    }

    private String getSelectedFormat() {
        return FORMAT_VALUES[selectedFormatIndex];
    }

    /**
     * Clears the layout and builds one clickable TextView per option, converting dp to pixels with
     * the screen density: at density 2.0 the chip is 64 px tall with 28 px side padding and 20 px
     * spacing. The returned array follows the option order, so an array index equals an option
     * index.
     */
    private TextView[] buildChips(FlowLayout flowLayout, String[] options, ChipSelectListener listener) {
        flowLayout.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int chipHeight = (int) (32 * density);
        int hPaddingPx = (int) (14 * density);
        int spacingPx = (int) (10 * density);
        flowLayout.setHorizontalSpacing(spacingPx);
        flowLayout.setVerticalSpacing(spacingPx);

        TextView[] chips = new TextView[options.length];
        for (int i = 0; i < options.length; i++) {
            TextView chip = new TextView(this);
            chip.setLayoutParams(new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, chipHeight));
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(hPaddingPx, 0, hPaddingPx, 0);
            chip.setText(options[i]);
            chip.setTextColor(COLOR_CHIP_TEXT_NORMAL);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            chip.setBackgroundResource(R.drawable.bg_chip_normal);
            chip.setClickable(true);
            chip.setFocusable(true);
            // The loop variable cannot be captured by the lambda, so each chip gets its own final
            // copy of its index.
            final int finalIdx = i;
            chip.setOnClickListener(v -> listener.onChipSelected(finalIdx));
            flowLayout.addView(chip);
            chips[i] = chip;
        }
        return chips;
    }

    // ══════════════════════════════════════════════════════════
    //  Volume Control
    // ══════════════════════════════════════════════════════════

    private void setupVolumeControl() {
        binding.seekbarVolume.setVolumeRange(0f, 300f);
        binding.seekbarVolume.setStep(1f);
        binding.seekbarVolume.setVolume(volumePercent);
        binding.seekbarVolume.setOnVolumeChangeListener(percent -> {
            // The slider reports a float; it is rounded and floored at 0, and the slider's own 0
            // to 300 range provides the upper bound.
            volumePercent = Math.max(0, Math.round(percent));
            binding.tvVolumeVal.setText(volumePercent + "%");
        });
        binding.btnVolumeMinus.setOnClickListener(v -> adjustVolume(-1));
        binding.btnVolumePlus.setOnClickListener(v -> adjustVolume(1));
        binding.tvVolumeVal.setText(volumePercent + "%");
    }

    /**
     * Steps by one percent and clamps to 0..300, so pressing plus at 300 leaves 300; the slider
     * and label are updated to match.
     */
    private void adjustVolume(int delta) {
        volumePercent = Math.max(0, Math.min(300, volumePercent + delta));
        binding.seekbarVolume.setVolume(volumePercent);
        binding.tvVolumeVal.setText(volumePercent + "%");
    }

    // ══════════════════════════════════════════════════════════
    //  Playback Controls
    // ══════════════════════════════════════════════════════════

    private void setupPlaybackControls() {
        // Transport buttons stay dimmed and inert until an import succeeds.
        binding.btnPlayPause.setEnabled(false);
        binding.btnPlayPause.setAlpha(0.3f);
        binding.btnSkipStart.setEnabled(false);
        binding.btnSkipStart.setAlpha(0.3f);
        binding.btnSkipEnd.setEnabled(false);
        binding.btnSkipEnd.setAlpha(0.3f);

        binding.btnPlayPause.setOnClickListener(v -> togglePlayback());
        binding.btnSkipStart.setOnClickListener(v -> seekToSelectionStart());
        binding.btnSkipEnd.setOnClickListener(v -> seekToSelectionEnd());
    }

    /**
     * Moves the cursor to the selection start and scrolls the waveform view to its start.
     */
    private void seekToSelectionStart() {
        if (audioDurationMs <= 0) {
            return;
        }
        jumpPlaybackCursorTo(getSelectionStartMs());
        binding.waveformView.scrollToStart();
    }

    private void seekToSelectionEnd() {
        if (audioDurationMs <= 0) {
            return;
        }
        jumpPlaybackCursorTo(getSelectionEndMs());
        binding.waveformView.scrollToEnd();
    }

    /**
     * Clamps the target to 0..audioDurationMs, and callers have already checked the duration is
     * positive, so the division below is safe. A failed seek is ignored so the cursor still moves;
     * with no player only the cursor changes.
     */
    private void jumpPlaybackCursorTo(long targetMs) {
        long clampedMs = Math.max(0, Math.min(audioDurationMs, targetMs));
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo((int) clampedMs);
            } catch (Exception ignored) {
            }
        }
        binding.waveformView.setPlaybackCursorVisible(true);
        binding.waveformView.setPlaybackProgress((float) clampedMs / audioDurationMs);
    }

    // ══════════════════════════════════════════════════════════
    //  Cover Image Buttons
    // ══════════════════════════════════════════════════════════

    private void setupCoverButtons() {
        // Tapping the cover area and the change button both open the same picker.
        binding.coverContainer.setOnClickListener(v -> launchCoverPicker());
        binding.btnChangeCover.setOnClickListener(v -> launchCoverPicker());
        binding.btnResetCover.setOnClickListener(v -> resetCoverToDefault());
    }

    private void launchCoverPicker() {
        coverPickerLauncher.launch(new String[]{"image/*"});
    }

    /**
     * Clears the stored path so the export gets no cover; the copied image file is not removed.
     */
    private void resetCoverToDefault() {
        coverImagePath = null;
        binding.ivCover.setImageBitmap(null);
        binding.placeholderCover.setVisibility(View.VISIBLE);
    }

    // ══════════════════════════════════════════════════════════
    //  Audio Loading
    // ══════════════════════════════════════════════════════════

    private void processSelectedAudio(Uri uri) {
        // Shows 0% and is not updated again during the import.
        showLoading(getString(R.string.atv_hint_extracting) + " 0%");
        executor.execute(() -> {
            File sourceFile = null;
            try {
                File sourceDir = MediaUtils.getAppAudioDir(this);
                String name = getDisplayName(uri);
                if (name != null) {
                    // Keeps only the last path segment of the provider's name, so the copy is
                    // always created directly inside sourceDir.
                    name = new File(name).getName();
                }
                if (name == null || name.isEmpty()) {
                    // A missing or empty name gets a timestamp-based one.
                    name = "audio_" + System.currentTimeMillis();
                }
                // The millisecond prefix keeps names from repeated imports of the same file apart.
                sourceFile = new File(sourceDir, "atv_src_" + System.currentTimeMillis() + "_" + name);
                // On a failed copy the screen reports the error and closes.
                if (!MediaUtils.copyUriToFile(this, uri, sourceFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.editor_no_file, Toast.LENGTH_SHORT).show();
                        finish();
                    });
                    return;
                }
                String path = sourceFile.getAbsolutePath();
                // Duration is read first through MediaUtils from a file URI, then through
                // AudioEngine from the path if that gives nothing.
                long duration = MediaUtils.getDuration(this, Uri.fromFile(sourceFile));
                if (duration <= 0) {
                    duration = AudioEngine.getDurationMs(path);
                }
                // A duration that is still not positive is treated as unreadable audio: the copy
                // is deleted and the screen closes.
                if (duration <= 0) {
                    sourceFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.editor_no_file, Toast.LENGTH_SHORT).show();
                        finish();
                    });
                    return;
                }
                // Reduces the audio to 400 amplitude values for the waveform view.
                float[] amplitudes = AudioEngine.extractWaveform(path, 400);
                // Also try to extract cover art
                String coverPath = extractEmbeddedArtwork(path, sourceDir);
                // Effectively final copies for the lambda posted to the main thread.
                final long finalDuration = duration;
                final String finalPath = path;
                final String finalName = name;
                mainHandler.post(() -> {
                    // If the activity died during import, onDestroy never saw this path, so the
                    // copy is deleted here.
                    if (!isUiAlive()) {
                        new File(finalPath).delete();
                        return;
                    }
                    hideLoading();
                    // Any player on a previous file is released before audioFilePath changes.
                    stopMediaPlayer();
                    audioFilePath = finalPath;
                    audioDurationMs = finalDuration;
                    waveformData = amplitudes;
                    displayName = finalName;
                    binding.waveformView.setAmplitudes(amplitudes);
                    binding.waveformView.setTotalDurationMs(audioDurationMs);
                    binding.waveformView.setShowSelection(true);
                    binding.waveformView.setPlaybackCursorVisible(true);
                    // A new clip starts with the whole file selected and the cursor at its start.
                    binding.waveformView.setSelection(0f, 1f);
                    binding.waveformView.setPlaybackProgress(0f);
                    updateTrimDisplay();
                    binding.btnPlayPause.setEnabled(true);
                    binding.btnPlayPause.setAlpha(1f);
                    binding.btnSkipStart.setEnabled(true);
                    binding.btnSkipStart.setAlpha(1f);
                    binding.btnSkipEnd.setEnabled(true);
                    binding.btnSkipEnd.setAlpha(1f);
                    binding.btnExport.setEnabled(true);
                    binding.btnExport.setAlpha(1f);
                    // Uses the embedded artwork when present; otherwise the placeholder shows.
                    if (coverPath != null) {
                        coverImagePath = coverPath;
                        loadCoverImage(coverPath);
                    } else {
                        coverImagePath = null;
                        binding.placeholderCover.setVisibility(View.VISIBLE);
                        binding.ivCover.setImageBitmap(null);
                    }
                });
            } catch (Exception e) {
                // Any failure in the steps above removes a partly made copy and closes the screen.
                if (sourceFile != null) sourceFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, R.string.editor_no_file, Toast.LENGTH_SHORT).show();
                    finish();
                });
            }
        });
    }

    /**
     * Asks the content provider for the display name; returns null when the cursor is null or
     * empty, the column is absent, or the query throws. try-with-resources closes the cursor and
     * accepts a null one.
     */
    private String getDisplayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(
                uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) return cursor.getString(idx);
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Writes the embedded picture bytes unchanged to a timestamped file in outputDir and returns
     * its path; returns null when there is no picture or anything fails.
     */
    private String extractEmbeddedArtwork(String audioPath, File outputDir) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(audioPath);
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null && art.length > 0) {
                File coverFile = new File(outputDir, "atv_cover_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream fos = new FileOutputStream(coverFile)) {
                    fos.write(art);
                }
                return coverFile.getAbsolutePath();
            }
        } catch (Exception ignored) {
        } finally {
            if (retriever != null) {
                // Release runs on every path and its own failure is ignored.
                try { retriever.release(); } catch (Exception ignored) {}
            }
        }
        return null;
    }

    /**
     * Decodes off the main thread; inSampleSize 2 halves each dimension, so a 1000x1000 image
     * decodes to 500x500 at a quarter of the memory. If decoding gives null the current cover
     * display stays.
     */
    private void loadCoverImage(String imagePath) {
        executor.execute(() -> {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 2;
                android.graphics.Bitmap bmp = BitmapFactory.decodeFile(imagePath, opts);
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    if (bmp != null) {
                        binding.ivCover.setImageBitmap(bmp);
                        binding.placeholderCover.setVisibility(View.GONE);
                    }
                });
            } catch (Exception ignored) {}
        });
    }

    /**
     * Copies the picked image into the app audio directory in 8 KB chunks, then records the path
     * and shows it; failures show a toast, while a null stream ends with no message.
     */
    private void processSelectedCover(Uri imageUri) {
        executor.execute(() -> {
            try {
                File dir = MediaUtils.getAppAudioDir(this);
                File coverFile = new File(dir, "atv_cover_custom_" + System.currentTimeMillis() + ".jpg");
                try (java.io.InputStream in = getContentResolver().openInputStream(imageUri);
                     java.io.FileOutputStream out = new java.io.FileOutputStream(coverFile)) {
                    // No stream to read from: give up silently
                    if (in == null) {
                        return;
                    }
                    byte[] buf = new byte[8192];
                    int read;
                    while ((read = in.read(buf)) != -1) {
                        out.write(buf, 0, read);
                    }
                }
                String coverPath = coverFile.getAbsolutePath();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    // The path is stored only after the copy has completed.
                    coverImagePath = coverPath;
                    loadCoverImage(coverPath);
                });
            } catch (Exception e) {
                mainHandler.post(() ->
                        Toast.makeText(this, R.string.editor_no_file, Toast.LENGTH_SHORT).show()
                );
            }
        });
    }

    // ══════════════════════════════════════════════════════════
    //  Export
    // ══════════════════════════════════════════════════════════

    private void onExportClicked() {
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.atv_error_select_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        pausePlayback();

        float startFrac = binding.waveformView.getSelectionStart();
        float endFrac = binding.waveformView.getSelectionEnd();
        // Fractions become milliseconds: with 90000 ms and a selection of 0.1 to 0.4 this gives
        // 9000 to 36000.
        long startMs = (long) (startFrac * audioDurationMs);
        long endMs = (long) (endFrac * audioDurationMs);

        // Equal edges, or a clip so short that both ends truncate to the same millisecond, are
        // rejected.
        if (endMs <= startMs) {
            Toast.makeText(this, R.string.atv_error_selection_too_short, Toast.LENGTH_SHORT).show();
            return;
        }

        // The proposed name comes from the imported file's base name, with the module name as the
        // second argument to sanitizeFileName.
        String safeBaseName = MediaUtils.sanitizeFileName(
                MediaUtils.getBaseName(displayName), getString(MODULE_NAME_RES));
        // startMs and endMs are captured now, so moving the selection while the dialog is open
        // does not change the export.
        ConversionDialog dialog = new ConversionDialog(this, safeBaseName, fileName -> {
            // The typed name is sanitized again, with the proposed name as the second argument.
            String finalName = MediaUtils.sanitizeFileName(fileName, safeBaseName);
            exportVideoWithBaseName(finalName, startMs, endMs);
        });
        dialog.show();
    }

    /**
     * Builds the output path from the chosen name and format inside the app audio directory and
     * turns the percentage into a gain factor.
     */
    private void exportVideoWithBaseName(String baseName, long startMs, long endMs) {
        String format = getSelectedFormat();
        File appAudioDir = MediaUtils.getAppAudioDir(this);
        String outputFileName = MediaUtils.buildFileName(baseName, format);
        File outputFile = new File(appAudioDir, outputFileName);
        float volume = volumePercent / 100f;

        showLoading(getString(R.string.atv_hint_creating_video) + " 0%");

        AudioEngine.createVideoFromAudioAsync(
                audioFilePath, coverImagePath, outputFile.getAbsolutePath(),
                format, startMs, endMs, volume,
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int percent) {
                        // Each callback is posted to the main thread, so the engine may call it
                        // from any thread.
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            binding.tvLoadingText.setText(
                                    getString(R.string.atv_hint_creating_video) + " " + percent + "%");
                        });
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            binding.tvLoadingText.setText(
                                    getString(R.string.atv_hint_creating_video) + " 100%");
                            hideLoading();
                            // The path returned by the MediaStore save, not the engine's path, is
                            // the one stored and shown.
                            String publishedPath = MediaUtils.saveVideoToMediaStore(
                                    AudioToVideoActivity.this, filePath);
                            // The project records the trimmed length, endMs - startMs, not the
                            // source duration.
                            saveProject(publishedPath, format, endMs - startMs);
                            // The result is set before finishing so the calling screen receives
                            // success.
                            setResult(RESULT_OK);
                            openVideoSaveResult(publishedPath);
                            finish();
                        });
                    }

                    @Override
                    public void onError(String message) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            hideLoading();
                            // A null engine message falls back to the generic error string.
                            String errMsg = (message != null) ? message : getString(R.string.editor_no_file);
                            Toast.makeText(AudioToVideoActivity.this, errMsg, Toast.LENGTH_LONG).show();
                        });
                    }
                });
    }

    /**
     * Reads the file size on the calling thread and inserts the row on the executor so the
     * database is not touched on the main thread; File.length gives 0 when the path is not an
     * existing file.
     */
    private void saveProject(String outputPath, String format, long durationMs) {
        try {
            File outputFile = new File(outputPath);
            String projectName = MediaUtils.getBaseName(outputPath);
            AudioProject project = new AudioProject(
                    projectName, outputPath, durationMs, format, outputFile.length());
            executor.execute(() -> AppDatabase.getInstance(this).projectDao().insert(project));
        } catch (Exception ignored) {}
    }

    private void openVideoSaveResult(String filePath) {
        Intent intent = new Intent(this, VideoSaveResultActivity.class);
        // The result screen reads the path from this extra.
        intent.putExtra("save_result_file_path", filePath);
        startActivity(intent);
    }

    // ══════════════════════════════════════════════════════════
    //  Playback
    // ══════════════════════════════════════════════════════════

    private void togglePlayback() {
        if (audioFilePath == null) return;
        if (isPlaying) pausePlayback(); else startPlaying();
    }

    /**
     * Creates and synchronously prepares a new player on every start, then seeks to the selection
     * start, so each play begins there. Any failure shows a toast and leaves isPlaying false.
     */
    private void startPlaying() {
        stopMediaPlayer();
        try {
            long startMs = getSelectionStartMs();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioFilePath);
            mediaPlayer.prepare();
            // Fires when the file itself ends, which can happen before the poller sees the
            // selection end when the selection reaches 1.0.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                if (!isUiAlive()) return;
                binding.btnPlayPause.setImageResource(R.drawable.ic_play);
                binding.waveformView.setPlaybackProgress((float) getSelectionStartMs() / audioDurationMs);
            });
            mediaPlayer.seekTo((int) startMs);
            binding.waveformView.setPlaybackProgress((float) startMs / audioDurationMs);
            binding.waveformView.setPlaybackCursorVisible(true);
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause);
            startPlaybackUpdater();
        } catch (Exception e) {
            Toast.makeText(this, R.string.editor_no_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Releases the player rather than pausing it and moves the cursor back to the selection start,
     * so there is no resume from the paused position.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            stopMediaPlayer();
        }
        isPlaying = false;
        binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        // Reset cursor to selection start
        if (audioDurationMs > 0) {
            binding.waveformView.setPlaybackProgress((float) getSelectionStartMs() / audioDurationMs);
        }
        stopPlaybackUpdater();
    }

    /**
     * Polls every 50 ms and stops at the selection end: with the end at 30000 ms, a position of
     * 30020 pauses and puts the cursor back at the start. While playing, progress uses the
     * player's own duration.
     */
    private void startPlaybackUpdater() {
        stopPlaybackUpdater();
        playbackProgressRunnable = new Runnable() {
            @Override
            public void run() {
                // Not reposting here ends the loop once playback stops.
                if (!isPlaying || mediaPlayer == null) return;
                try {
                    int pos = mediaPlayer.getCurrentPosition();
                    int dur = mediaPlayer.getDuration();
                    if (dur > 0) {
                        long selStart = getSelectionStartMs();
                        long selEnd = getSelectionEndMs();
                        if (pos >= selEnd) {
                            // pausePlayback releases the player and removes this runnable, so the
                            // seek below is skipped and the return prevents a repost.
                            pausePlayback();
                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo((int) selStart);
                            }
                            binding.waveformView.setPlaybackProgress((float) selStart / audioDurationMs);
                            binding.waveformView.setPlaybackCursorVisible(true);
                            return;
                        }
                        binding.waveformView.setPlaybackProgress((float) pos / dur);
                        binding.waveformView.setPlaybackCursorVisible(true);
                    }
                } catch (Exception ignored) {}
                // Queues the next poll, giving about 20 updates per second.
                mainHandler.postDelayed(this, 50);
            }
        };
        // The first poll runs at once instead of after the delay.
        mainHandler.post(playbackProgressRunnable);
    }

    private void stopPlaybackUpdater() {
        if (playbackProgressRunnable != null) {
            mainHandler.removeCallbacks(playbackProgressRunnable);
            playbackProgressRunnable = null;
        }
    }

    /**
     * Stops the poller first so it never queries a released player; release errors are ignored and
     * the field is cleared either way.
     */
    private void stopMediaPlayer() {
        stopPlaybackUpdater();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {}
            mediaPlayer = null;
        }
        isPlaying = false;
    }

    // ══════════════════════════════════════════════════════════
    //  Trim Display
    // ══════════════════════════════════════════════════════════

    private void updateTrimDisplay() {
        if (audioDurationMs <= 0) return;
        float startFrac = binding.waveformView.getSelectionStart();
        float endFrac = binding.waveformView.getSelectionEnd();
        // With 10000 ms and a selection of 0.25 to 0.75 the labels read 0:02.5, 0:07.5 and 0:05.0.
        long startMs = (long) (startFrac * audioDurationMs);
        long endMs = (long) (endFrac * audioDurationMs);
        long durationMs = endMs - startMs;
        binding.tvTrimStart.setText(formatDurationWithTenths(startMs));
        binding.tvTrimEnd.setText(formatDurationWithTenths(endMs));
        binding.tvTrimDuration.setText(formatDurationWithTenths(durationMs));
    }

    // ══════════════════════════════════════════════════════════
    //  Helpers
    // ══════════════════════════════════════════════════════════

    private long getSelectionStartMs() {
        // Selection start in ms, never below 0.
        return Math.max(0, (long) (binding.waveformView.getSelectionStart() * audioDurationMs));
    }

    private long getSelectionEndMs() {
        // Selection end in ms, never past the clip length.
        return Math.min(audioDurationMs, (long) (binding.waveformView.getSelectionEnd() * audioDurationMs));
    }

    /**
     * Clamps first to the clip and then to the selection; returns 0 before any audio is loaded.
     */
    private long normalizeSeekMsToSelection(long candidateMs) {
        if (audioDurationMs <= 0) {
            return 0;
        }

        long boundedMs = Math.max(0, Math.min(audioDurationMs, candidateMs));
        return Math.max(getSelectionStartMs(), Math.min(getSelectionEndMs(), boundedMs));
    }

    private void clampPlaybackCursorToSelection() {
        if (audioDurationMs <= 0) {
            return;
        }

        // Converts the cursor fraction to ms and seeks only when clamping actually moved it.
        long currentMs = (long) (binding.waveformView.getPlaybackProgress() * audioDurationMs);
        long clampedMs = normalizeSeekMsToSelection(currentMs);
        if (clampedMs != currentMs) {
            binding.waveformView.setPlaybackProgress((float) clampedMs / audioDurationMs);
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.seekTo((int) clampedMs);
                } catch (Exception ignored) {
                }
            }
        }

        binding.waveformView.setPlaybackCursorVisible(true);
    }

    /**
     * 75340 ms gives 75 s, so 1 minute, 15 seconds and 3 tenths, printed as 1:15.3; tenths are
     * truncated, and Locale.US keeps ASCII digits.
     */
    private String formatDurationWithTenths(long ms) {
        long totalSec = ms / 1000;
        long min = totalSec / 60;
        long sec = totalSec % 60;
        long tenths = (ms % 1000) / 100;
        return String.format(Locale.US, "%d:%02d.%d", min, sec, tenths);
    }

    private boolean isUiAlive() {
        // False once onDestroy nulls binding or the activity is finishing or destroyed; every
        // posted UI callback checks it first.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private void showLoading(String message) {
        // Skips the overlay when the UI is gone, since binding may be null.
        if (!isUiAlive()) {
            return;
        }
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.tvLoadingText.setText(message);
    }

    private void hideLoading() {
        if (!isUiAlive()) {
            return;
        }
        binding.loadingOverlay.setVisibility(View.GONE);
    }
}
