/*
 * Lets the user receive or pick an audio file, copies it into app storage on a background thread,
 * and reads its duration, info text and cover art. It then lets the user preview the file and
 * convert it to a chosen format, bitrate, sample rate and channel count. The chip rows built by
 * buildChips write four index fields, and onConvertClicked reads those indices to look up values
 * in parallel arrays. Background results return through mainHandler, and the posted steps check
 * isUiAlive, directly or through helpers, before touching binding, because onDestroy sets it to
 * null. The activity owns the copied source file: it is deleted when another file replaces it,
 * when no duration can be found, when loading throws, and in onDestroy.
 */
package com.welteno.audio.editor.ui.converter;

import android.app.Activity;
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
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityFormatConverterBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.view.FlowLayout;

import app.files.MediaUtils;
import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FormatConverterActivity extends AdAwareActivity {

    /**
     * Callback that each chip row uses to receive the tapped chip's position in its label array.
     */
    private interface ChipSelectionListener {
        void onChipSelected(int position);
    }

    /**
     * Defaults are indices, not values: format 0 is MP3, bitrate 5 is 192 kbps, sample rate 5 is
     * 44100 Hz, and channel index 1 maps to CHANNEL_VALUES[1] = 2.
     */
    private static final int DEFAULT_FORMAT_INDEX = 0;
    private static final int DEFAULT_BITRATE_INDEX = 5;
    private static final int DEFAULT_SAMPLE_RATE_INDEX = 5;
    private static final int DEFAULT_CHANNEL_INDEX = 1;

    /**
     * A chip position indexes both FORMAT_OPTIONS and FORMAT_VALUES, so the two arrays must keep
     * the same length and order; tapping "OPUS" at position 6 sends "opus".
     */
    private static final String[] FORMAT_OPTIONS = {
            "MP3", "WAV", "AAC", "FLAC", "M4A", "OGG", "OPUS", "AIFF", "OGA", "3GP", "AMR"
    };
    private static final String[] FORMAT_VALUES = {
            "mp3", "wav", "aac", "flac", "m4a", "ogg", "opus", "aiff", "oga", "3gp", "amr"
    };

    /**
     * This array runs parallel to BITRATE_VALUES; position 3, "128 kbps", becomes 128000 bits per
     * second.
     */
    private static final String[] BITRATE_LABELS = {
            "32 kbps", "64 kbps", "96 kbps", "128 kbps", "160 kbps", "192 kbps", "256 kbps", "320 kbps"
    };
    private static final int[] BITRATE_VALUES = {
            32000, 64000, 96000, 128000, 160000, 192000, 256000, 320000
    };

    /**
     * This array runs parallel to SAMPLE_RATE_VALUES, with each label matching its value in Hz.
     */
    private static final String[] SAMPLE_RATE_LABELS = {
            "8000 Hz", "11025 Hz", "16000 Hz", "22050 Hz", "32000 Hz", "44100 Hz", "48000 Hz", "96000 Hz"
    };
    private static final int[] SAMPLE_RATE_VALUES = {
            8000, 11025, 16000, 22050, 32000, 44100, 48000, 96000
    };

    /**
     * channelIndex indexes these counts, but the chip labels come from
     * R.array.audio_channel_options. That resource must therefore hold no more than two entries,
     * in this order, or an export would index past the end.
     */
    private static final int[] CHANNEL_VALUES = {1, 2};

    private static final int MODULE_NAME_RES = R.string.module_format_converter;
    /**
     * These are opaque ARGB colours; setupSystemBars uses the background colour for both system
     * bars.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;
    private static final int COLOR_CHIP_TEXT_NORMAL = 0xFF999999;
    private static final int COLOR_CHIP_TEXT_SELECTED = 0xFF14A3FF;

    private ActivityFormatConverterBinding binding;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With a single thread, copy-and-probe jobs and project inserts run one at a time, in the
     * order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Absolute path of the private copy of the current source. It stays null until a file loads,
     * and several paths read null as "nothing loaded yet" (closing on cancel or failure, refusing
     * to convert).
     */
    private String audioFilePath;
    private String displayName;
    /**
     * Holds the name typed in the save dialog; it stays set for later exports and overrides the
     * base name derived from displayName.
     */
    private String exportName;
    private MediaPlayer mediaPlayer;
    /**
     * Mirrors whether the preview player is running; stopMediaPlayer clears it whether or not a
     * player exists.
     */
    private boolean isPlaying = false;
    /**
     * Duration of the loaded source. The engine receives it with each conversion, and saveProject
     * stores it in the project row.
     */
    private long audioDurationMs;

    private int formatIndex = DEFAULT_FORMAT_INDEX;
    private int bitrateIndex = DEFAULT_BITRATE_INDEX;
    private int sampleRateIndex = DEFAULT_SAMPLE_RATE_INDEX;
    private int channelIndex = DEFAULT_CHANNEL_INDEX;

    private TextView[] formatChips;
    private TextView[] bitrateChips;
    private TextView[] sampleRateChips;
    private TextView[] channelChips;

    /**
     * The launcher is registered as a field initializer because registration must happen before
     * the activity starts. A cancelled pick (null uri) closes the screen only when no file has
     * loaded, so cancelling a "change audio" pick keeps the current file.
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
        binding = ActivityFormatConverterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupChipGroups();
        setupPlaybackButton();
        // Play and export stay disabled until processSelectedAudio loads a source.
        setControlsEnabled(false);

        // This launch extra is optional; without it, the screen waits with controls disabled until
        // the user taps change audio.
        String sourceUri = getIntent().getStringExtra("audio_uri");
        if (sourceUri != null) {
            processSelectedAudio(Uri.parse(sourceUri));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued posts first, so background results that are waiting in the queue never run
        // against the torn-down UI.
        mainHandler.removeCallbacksAndMessages(null);
        stopMediaPlayer();
        // Deletes the private source copy once the screen goes away.
        if (audioFilePath != null) new File(audioFilePath).delete();
        // shutdown lets tasks that were already submitted finish, but accepts no new ones.
        executor.shutdown();
        binding = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlaybackIfNeeded();
    }

    /**
     * Clears the layout and adds one TextView per label, with sizes given in dp and converted to
     * pixels. The chips are returned in label order, so chips[i] matches labels[i]; at density
     * 2.0, height is 64 px, side padding 28 px and spacing 20 px.
     */
    private TextView[] buildChips(
            FlowLayout flowLayout,
            String[] labels,
            ChipSelectionListener selectionListener
    ) {
        flowLayout.removeAllViews();

        float density = getResources().getDisplayMetrics().density;
        int chipHeightPx = (int) (32 * density);
        int chipPaddingHorPx = (int) (14 * density);
        int spacingPx = (int) (10 * density);

        flowLayout.setHorizontalSpacing(spacingPx);
        flowLayout.setVerticalSpacing(spacingPx);

        TextView[] chips = new TextView[labels.length];
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            TextView chip = new TextView(this);
            chip.setLayoutParams(new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, chipHeightPx));
            chip.setGravity(android.view.Gravity.CENTER);
            chip.setPadding(chipPaddingHorPx, 0, chipPaddingHorPx, 0);
            chip.setText(labels[i]);
            chip.setTextColor(COLOR_CHIP_TEXT_NORMAL);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            chip.setBackgroundResource(R.drawable.chip_unselected);
            chip.setClickable(true);
            chip.setFocusable(true);

            // Restart playback after the change so the preview stays running
            chip.setOnClickListener(v -> {
                // The flag is captured first because stopMediaPlayer resets isPlaying to false.
                boolean wasPlaying = isPlaying;
                if (wasPlaying) stopMediaPlayer();
                selectionListener.onChipSelected(index);
                if (wasPlaying) startPlaying();
            });

            flowLayout.addView(chip);
            chips[i] = chip;
        }
        return chips;
    }

    /**
     * If no source has ever loaded, the screen has nothing to show and closes; otherwise the
     * previously loaded file stays active.
     */
    private void failAndMaybeFinish() {
        hideLoading();
        Toast.makeText(this, R.string.converter_failed, Toast.LENGTH_SHORT).show();
        if (audioFilePath == null) {
            finish();
        }
    }

    /**
     * The suggested name uses the base of displayName when it is non-empty, and otherwise the base
     * of the copied file's path.
     */
    private String getDefaultSaveName() {
        String base = MediaUtils.getBaseName(
                displayName != null && !displayName.isEmpty()
                        ? displayName
                        : MediaUtils.getBaseName(audioFilePath));

        return MediaUtils.sanitizeFileName(base, getString(MODULE_NAME_RES));
    }

    /**
     * Returns the provider's display name, or null when the query yields no row, the column is
     * absent, or any exception occurs; try-with-resources closes the cursor.
     */
    private String getDisplayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(
                uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    return cursor.getString(nameIndex);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    private boolean isUiAlive() {
        // A null binding means onDestroy has run. Finishing or destroyed also count as dead, so
        // callbacks that arrive after finish() skip UI work.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    /**
     * Returns the decoded embedded artwork, or null when there is none, it is empty, it fails to
     * decode, or reading throws; the retriever is released in every case.
     */
    private Bitmap loadAudioCover(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] art = retriever.getEmbeddedPicture();
            return (art != null && art.length > 0)
                    ? BitmapFactory.decodeByteArray(art, 0, art.length)
                    : null;
        } catch (Exception ignored) {
            return null;
        } finally {
            try { retriever.release(); } catch (Exception ignored) {}
        }
    }

    /**
     * Requires a loaded source. It stops the preview, resolves the chip indices to engine values,
     * builds the output file and hands the work to AudioEngine with the probed duration.
     */
    private void onConvertClicked() {
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.converter_select_file_first, Toast.LENGTH_SHORT).show();
            return;
        }

        stopMediaPlayer();
        // The icon is reset here because stopMediaPlayer does not touch the button.
        binding.btnPlayPause.setImageResource(R.drawable.ic_play);

        // With the defaults, these resolve to "mp3", 192000, 44100 and 2.
        String format = FORMAT_VALUES[formatIndex];
        int bitrate = BITRATE_VALUES[bitrateIndex];
        int sampleRate = SAMPLE_RATE_VALUES[sampleRateIndex];
        int channels = CHANNEL_VALUES[channelIndex];

        File outputDir = MediaUtils.getAppAudioDir(this);
        // The last extension is removed, so "song.v2.mp3" becomes "song.v2", and a missing display
        // name gives "converted". A saved exportName is then sanitized, with this base passed as
        // the second argument.
        String baseName = displayName != null ? displayName : "converted";
        if (baseName.contains(".")) {
            baseName = baseName.substring(0, baseName.lastIndexOf('.'));
        }
        if (exportName != null) baseName = MediaUtils.sanitizeFileName(exportName, baseName);

        String outputName = MediaUtils.buildTimestampedName(baseName, format);
        File outputFile = new File(outputDir, outputName);

        // The overlay starts at 0%, and onConvertProgress replaces the number as updates arrive.
        showLoading(getString(R.string.converter_processing) + " 0%");

        // Each engine callback is reposted to mainHandler before it touches any view, so it does
        // not matter which thread the engine calls back on.
        AudioEngine.convertAudioWithDuration(audioFilePath, outputFile.getAbsolutePath(),
                format, bitrate, sampleRate, channels, new AudioEngine.ProcessCallback() {
                    @Override
                    public void onSuccess(String resultPath) {
                        mainHandler.post(() -> onConvertDone(resultPath, format));
                    }

                    @Override
                    public void onProgress(int percent) {
                        mainHandler.post(() -> onConvertProgress(percent));
                    }

                    @Override
                    public void onError(String error) {
                        mainHandler.post(() -> onConvertError(error));
                    }
                }, audioDurationMs);
    }

    private void onConvertProgress(int percent) {
        // updateLoadingText handles the thread hop and the liveness check, so this method needs
        // neither.
        updateLoadingText(getString(R.string.converter_processing) + " " + percent + "%");
    }

    /**
     * Steps run in order: show 100%, save the project row, mark RESULT_OK, hide the overlay, then
     * let the helper open the result file.
     */
    private void onConvertDone(String resultPath, String format) {
        if (!isUiAlive()) return;

        updateLoadingText(getString(R.string.converter_processing) + " 100%");
        saveProject(resultPath, format);
        Toast.makeText(this, R.string.converter_export_success, Toast.LENGTH_SHORT).show();

        setResult(Activity.RESULT_OK);
        hideLoading();
        ActivityResultHelper.openResult(this, resultPath);
    }

    private void onConvertError(String error) {
        if (!isUiAlive()) return;

        hideLoading();
        // A null error message falls back to the generic failure string.
        String errorMsg = error == null ? getString(R.string.converter_failed) : error;
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
    }

    private void pausePlayback() {
        // Pausing releases the player entirely, so the next play goes through startPlaying with a
        // new player.
        if (mediaPlayer != null && isPlaying) {
            stopMediaPlayer();
            isPlaying = false;
            binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        }
    }

    private void pausePlaybackIfNeeded() {
        if (isPlaying) pausePlayback();
    }

    private void processSelectedAudio(Uri uri) {
        // Everything up to the final post runs on the executor: copy, name cleanup, probing, the
        // duration fallbacks and cover decoding. Only the final post swaps the activity's state on
        // the main thread.
        executor.execute(() -> {
            File copiedFile = null;
            try {
                File audioDir = MediaUtils.getAppAudioDir(this);
                String rawName = getDisplayName(uri);
                // getName strips any directory parts from the provider's name, and empty, "." and
                // ".." are rejected, so "a/b/x.mp3" becomes "x.mp3" and the copy lands directly in
                // audioDir.
                String leafName = rawName != null ? new File(rawName).getName() : null;
                String name = leafName != null && !leafName.isEmpty()
                        && !leafName.equals(".") && !leafName.equals("..")
                        ? leafName : "audio_" + System.currentTimeMillis();
                // The millisecond prefix keeps successive copies of same-named files apart.
                copiedFile = new File(audioDir, "fc_src_" + System.currentTimeMillis() + "_" + name);

                if (!MediaUtils.copyUriToFile(this, uri, copiedFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                    });
                    return;
                }

                String path = copiedFile.getAbsolutePath();
                AudioEngine.AudioInfo audioInfo = AudioEngine.probeAudioInfo(path);
                // Fall back to other duration sources when probing gives none
                long probedMs = audioInfo.durationMs;
                // Three duration sources are tried in order (the probe, MediaUtils.getDuration on
                // the file uri, then AudioEngine.getDurationMs), and the first positive value
                // wins.
                if (probedMs <= 0) probedMs = MediaUtils.getDuration(this, Uri.fromFile(copiedFile));
                long durationMs = probedMs <= 0 ? AudioEngine.getDurationMs(path) : probedMs;
                // If no source gives a positive duration, the file counts as unusable, and its
                // copy is removed before reporting failure.
                if (durationMs <= 0) {
                    copiedFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                    });
                    return;
                }

                Bitmap cover = loadAudioCover(path);
                String infoText = audioInfo.describe();
                mainHandler.post(() -> {
                    // If the screen died before this ran, nothing else owns the new copy, so it is
                    // deleted here.
                    if (!isUiAlive()) {
                        new File(path).delete();
                        return;
                    }
                    hideLoading();
                    stopMediaPlayer();

                    // The previous copy is deleted before the path is replaced, so at most one
                    // source copy is referenced at a time.
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = path;
                    audioDurationMs = durationMs;
                    displayName = name;
                    binding.tvFileName.setText(name);
                    binding.tvAudioInfo.setText(infoText);

                    if (cover != null) {
                        Glide.with(this)
                            .load(cover)
                            .placeholder(R.drawable.ic_music_file)
                            .error(R.drawable.ic_music_file)
                            .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.ic_music_file);
                    }

                    binding.btnPlayPause.setImageResource(R.drawable.ic_play);
                    setControlsEnabled(true);
                });
            } catch (Exception ignored) {
                // copiedFile is still null if the exception came before the target file was named.
                if (copiedFile != null) copiedFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    failAndMaybeFinish();
                });
            }
        });
    }

    /**
     * Builds the project row from the resolved output path, using its file length as the size, and
     * inserts it on the executor, off the main thread. Any exception while building the row is
     * swallowed, so the export still reports success.
     */
    private void saveProject(String outputPath, String format) {
        String path = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            long size = new File(path).length();
            AudioProject project = new AudioProject(
                    MediaUtils.getBaseName(path),
                    path,
                    audioDurationMs,
                    format,
                    size
            );
            executor.execute(() -> AppDatabase.getInstance(this)
                    .projectDao().insert(project));
        } catch (Exception ignored) {
        }
    }

    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        // Disabled controls are dimmed to 30% alpha, and enabled ones return to fully opaque.
        binding.btnPlayPause.setAlpha(enabled ? 1.0f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1.0f : 0.3f);
    }

    private void setupChipGroups() {
        // Each listener records the position and then repaints its own row. The lambda reads the
        // chips field, which is assigned before any click can happen.
        formatChips = buildChips(binding.flowFormat, FORMAT_OPTIONS, pos -> {
            formatIndex = pos;
            updateSelection(formatChips, formatIndex);
        });
        bitrateChips = buildChips(binding.flowBitrate, BITRATE_LABELS, pos -> {
            bitrateIndex = pos;
            updateSelection(bitrateChips, bitrateIndex);
        });
        sampleRateChips = buildChips(binding.flowSampleRate, SAMPLE_RATE_LABELS, pos -> {
            sampleRateIndex = pos;
            updateSelection(sampleRateChips, sampleRateIndex);
        });
        channelChips = buildChips(binding.flowChannel, getResources().getStringArray(R.array.audio_channel_options), pos -> {
            channelIndex = pos;
            updateSelection(channelChips, channelIndex);
        });

        // Applies the initial highlight from the default indices.
        updateSelection(formatChips, formatIndex);
        updateSelection(bitrateChips, bitrateIndex);
        updateSelection(sampleRateChips, sampleRateIndex);
        updateSelection(channelChips, channelIndex);
    }

    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) return;
            togglePlayback();
        });
    }

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            pausePlaybackIfNeeded();
            finish();
        });
        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            pausePlaybackIfNeeded();
            // Conversion starts only after the dialog returns a name, and that name is kept in
            // exportName for later exports.
            ActivityResultHelper.showSaveDialog(this, getDefaultSaveName(), name -> {
                exportName = name;
                onConvertClicked();
            });
        });
        binding.btnChangeAudio.setOnClickListener(v -> {
            pausePlaybackIfNeeded();
            launchFilePicker();
        });
    }

    private void showLoading(String label) {
        showOverlayLoading(label);
    }

    private void showOverlayLoading(String label) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(label);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        // bringToFront draws the overlay above its siblings, and requestFocus moves focus onto it
        // while work runs.
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * Releases any earlier player, then prepares a new one synchronously on the calling thread
     * from the source path, so every play starts from the beginning. The completion listener
     * clears the flag and resets the icon when the end is reached.
     */
    private void startPlaying() {
        stopMediaPlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioFilePath);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                if (isUiAlive()) {
                    binding.btnPlayPause.setImageResource(R.drawable.ic_play);
                }
            });
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause);
        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.converter_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * stop runs only while playing, but release always runs, and exceptions from either are
     * ignored. Afterwards the field is null and the flag is false.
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
        isPlaying = false;
    }

    private void togglePlayback() {
        if (audioFilePath == null) return;
        if (isPlaying) pausePlayback();
        else startPlaying();
    }

    private void updateLoadingText(String text) {
        // When called off the main thread, the method re-posts itself, so the TextView is only
        // written on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(text));
            return;
        }
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(text);
    }

    /**
     * Does nothing when the array is still null. Only the chip at selectedIndex gets the selected
     * look, and an out-of-range index leaves every chip unselected.
     */
    private void updateSelection(TextView[] chips, int selectedIndex) {
        if (chips == null) return;
        for (int i = 0; i < chips.length; i++) {
            boolean selected = (i == selectedIndex);
            chips[i].setBackgroundResource(selected ? R.drawable.chip_selected : R.drawable.chip_unselected);
            chips[i].setTextColor(selected ? COLOR_CHIP_TEXT_SELECTED : COLOR_CHIP_TEXT_NORMAL);
        }
    }
}
