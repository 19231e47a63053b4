/*
 * Lets the user pick an audio file, copies it into the app's audio directory, and makes a
 * single-channel version by mixing all channels or by keeping only the left or right one. Imports
 * run on a single background executor, and their results are posted back through mainHandler,
 * which installs the copy as the working source and enables the controls. Preview renders a 16-bit
 * PCM WAV through AudioEngine into a temporary file and plays it with MediaPlayer. A render
 * counter lets a mode change, navigation, export or destroy make older render results discard
 * their output. Export encodes the same downmix to MP3 at 192k and records it as an AudioProject.
 */
package com.welteno.audio.editor.ui.tomono;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityToMonoBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.view.FlowLayout;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;

import app.files.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ToMonoActivity extends AdAwareActivity {

    /**
     * Resource id of the fallback name given to sanitizeFileName when the save dialog is
     * prefilled.
     */
    private static final int MODULE_NAME_RES = R.string.export_name_audio_to_mono;

    private static final int COLOR_BACKGROUND = 0xFF121218;
    private static final int COLOR_CHIP_TEXT_NORMAL = 0xFF999999;
    private static final int COLOR_CHIP_TEXT_SELECTED = 0xFF14A3FF;

    /**
     * The mode values double as chip positions: setupModeChips maps index 1 and 2 to LEFT and
     * RIGHT, and updateSelection and applyChipEnabledStates index modeChips by mode, so these must
     * stay 0, 1 and 2 in the same order as modeLabels.
     */
    private static final int MODE_AVERAGE = 0;
    private static final int MODE_LEFT = 1;
    private static final int MODE_RIGHT = 2;

    private ActivityToMonoBinding binding;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so imports run one at a time in the order they were submitted; it is shut down
     * in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private String displayName;
    private String exportName;
    private String audioFilePath;
    private long audioDurationMs;
    /**
     * Channel count from detectChannels, where 0 means unknown; any value below 2 disables the
     * left and right chips and makes buildCommand use the plain mix.
     */
    private int originalChannels = 0;
    private int downmixMode = MODE_AVERAGE;
    private MediaPlayer mediaPlayer;
    private boolean isPlaying = false;
    /**
     * Whether the user wants audio playing; a finished render starts playback only while this is
     * still true, and pause, back, export, the picker, completion and onPause clear it.
     */
    private boolean playIntent = false;
    /**
     * Generation counter: each render captures ++renderToken, and any later increment makes that
     * render's callbacks see a mismatch and drop their output.
     */
    private int renderToken = 0;
    private String monoFilePath;
    /**
     * The file created for the current preview, deleted by cleanupMonoFile; monoFilePath holds the
     * path the engine reported for it.
     */
    private File monoPreviewFile;
    /**
     * Together with previewMode this says whether monoFilePath was rendered for the current
     * downmixMode; -1 matches no mode.
     */
    private boolean previewValid = false;
    private int previewMode = -1;
    private TextView[] modeChips;
    private String[] modeLabels;

    /**
     * A picked document is imported; a cancelled pick closes the screen only while no source has
     * been loaded yet, so an existing source survives a cancelled change.
     */
    private final ActivityResultLauncher<String[]> audioPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
                if (uri != null) {
                    processSelectedAudio(uri);
                } else if (audioFilePath == null) {
                    finish();
                }
            });

    /**
     * Controls stay disabled until an import posts its UI update. An "audio_uri" extra starts an
     * import at once; without it nothing is loaded until the change-audio button opens the picker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityToMonoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupModeChips();
        // originalChannels is still 0 here, so only the average chip starts enabled.
        applyChipEnabledStates();
        setControlsEnabled(false);

        String audioUriString = getIntent().getStringExtra("audio_uri");
        if (audioUriString != null) {
            processSelectedAudio(Uri.parse(audioUriString));
        }
    }


    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    /**
     * Each button first clears playIntent, invalidates any running render and stops playback, so a
     * late render result cannot start audio after finishing, behind the save dialog or while the
     * picker is open.
     */
    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            finish();
        });

        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            // The dialog is prefilled with the sanitized base name of the source; the chosen name
            // goes into exportName, which exportAsMp3 reads.
            ActivityResultHelper.showSaveDialog(this,
                    MediaUtils.sanitizeFileName(MediaUtils.getBaseName(displayName), getString(MODULE_NAME_RES)),
                    name -> {
                        exportName = name;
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

    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) return;
            togglePlayback();
        });
    }

    /**
     * Clicking the chip that is already selected does nothing; any other chip moves the selection
     * and invalidates the preview, which is re-rendered at once if the user was listening.
     */
    private void setupModeChips() {
        modeLabels = new String[]{
                getString(R.string.mono_mode_average),
                getString(R.string.mono_mode_left),
                getString(R.string.mono_mode_right)
        };
        modeChips = buildChips(binding.flowMode, modeLabels, index -> {
            // For example index 2 gives MODE_RIGHT; any index other than 1 or 2 falls back to
            // average.
            int newMode = index == 1 ? MODE_LEFT : (index == 2 ? MODE_RIGHT : MODE_AVERAGE);
            if (newMode == downmixMode) return;
            downmixMode = newMode;
            updateSelection(modeChips, downmixMode);
            markPreviewStaleAndMaybeRender();
        });
        updateSelection(modeChips, downmixMode);
    }


    /**
     * Chips are plain TextViews sized in dp through the display density; at density 3.0 that is a
     * 96 px height, 42 px side padding and a 30 px gap. Each chip reports its array position to
     * the listener, not a mode.
     */
    private TextView[] buildChips(FlowLayout parent, String[] labels, ChipClickListener listener) {
        parent.removeAllViews();
        Resources res = getResources();
        float density = res.getDisplayMetrics().density;
        int height = (int) (32 * density);
        int horizontalPadding = (int) (14 * density);
        int gap = (int) (10 * density);

        parent.setHorizontalSpacing(gap);
        parent.setVerticalSpacing(gap);

        TextView[] views = new TextView[labels.length];
        for (int i = 0; i < labels.length; i++) {
            TextView chip = new TextView(this);

            ViewGroup.MarginLayoutParams params =
                    new ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            height
                    );
            chip.setLayoutParams(params);

            chip.setGravity(Gravity.CENTER);
            chip.setPadding(horizontalPadding, 0, horizontalPadding, 0);

            chip.setText(labels[i]);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            chip.setTextColor(COLOR_CHIP_TEXT_NORMAL);

            chip.setBackgroundResource(R.drawable.select_box);
            chip.setClickable(true);
            chip.setFocusable(true);

            final int index = i;
            chip.setOnClickListener(v -> {
                if (!chip.isEnabled()) return;
                listener.onChipClick(index);
            });

            parent.addView(chip);
            views[i] = chip;
        }

        return views;
    }

    /**
     * selectedIndex is compared with array positions, which works for modes only because mode
     * values equal chip positions.
     */
    private void updateSelection(TextView[] chips, int selectedIndex) {
        if (chips == null) return;
        for (int i = 0; i < chips.length; i++) {
            boolean isSelected = (i == selectedIndex);
            chips[i].setBackgroundResource(isSelected ? R.drawable.select_box_selected : R.drawable.select_box);
            chips[i].setTextColor(isSelected ? COLOR_CHIP_TEXT_SELECTED : COLOR_CHIP_TEXT_NORMAL);
        }
    }

    private interface ChipClickListener {
        void onChipClick(int index);
    }

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * The copy, duration, channel count, info text and cover are all worked out on the executor.
     * The old source, preview and player are torn down only in the posted main-thread block, so
     * the previous file keeps working until the new one is ready. A failed copy or an exception
     * ends in failAndMaybeFinish.
     */
    private void processSelectedAudio(Uri uri) {
        executor.execute(() -> {
            File destFile = null;
            try {
                File destDir = MediaUtils.getAppAudioDir(this);

                String name = getDisplayName(uri);
                if (name == null || name.isEmpty()) {
                    name = "audio_" + System.currentTimeMillis();
                }

                // Path separators are replaced so the display name stays a single file name inside
                // destDir; the timestamp prefix keeps repeated picks of the same file apart.
                String fileNamePart = name.replace('/', '_').replace('\\', '_');
                destFile = new File(destDir, "tm_src_" + System.currentTimeMillis() + "_" + fileNamePart);
                if (!MediaUtils.copyUriToFile(this, uri, destFile)) {
                    mainHandler.post(this::failAndMaybeFinish);
                    return;
                }

                String path = destFile.getAbsolutePath();
                long durationMs = MediaUtils.getDuration(this, Uri.fromFile(destFile));
                // The duration comes from MediaUtils first and from AudioEngine if that gives
                // nothing positive; if both fail the copy is deleted and the import aborts.
                if (durationMs <= 0) durationMs = AudioEngine.getDurationMs(path);
                if (durationMs <= 0) {
                    destFile.delete();
                    mainHandler.post(this::failAndMaybeFinish);
                    return;
                }

                int channels = detectChannels(path);
                String infoText = AudioEngine.probeAudioInfo(path).describe();

                Bitmap cover = loadAudioCover(path);

                long finalDurationMs = durationMs;
                String finalName = name;

                // If the screen is finishing or destroyed by the time this runs, the copy is
                // deleted instead of being installed.
                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        new File(path).delete();
                        return;
                    }
                    playIntent = false;
                    cancelPendingRender();
                    stopPlayback();
                    cleanupMonoFile();
                    // The previous source copy belongs to this screen, so it is deleted once
                    // replaced.
                    if (audioFilePath != null) new File(audioFilePath).delete();

                    audioFilePath = path;
                    audioDurationMs = finalDurationMs;
                    displayName = finalName;
                    originalChannels = channels;

                    binding.tvFileName.setText(finalName);
                    binding.tvAudioInfo.setText(infoText);

                    if (cover != null) {
                        Glide.with(this)
                                .load(cover)
                                .placeholder(R.drawable.ic_music_note)
                                .error(R.drawable.ic_music_note)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.ic_music_note);
                    }

                    binding.tvOriginalChannels.setText(channelLabel(channels));
                    binding.tvOutputChannels.setText(R.string.label_mono);
                    binding.btnPlayPause.setImageResource(R.drawable.ic_play_arrow);

                    // A mono or unknown-channel file cannot use left or right, so the mode resets;
                    // for example, picking a 1-channel file while RIGHT is selected leaves average
                    // selected.
                    if (channels < 2 && downmixMode != MODE_AVERAGE) {
                        downmixMode = MODE_AVERAGE;
                        updateSelection(modeChips, downmixMode);
                    }
                    applyChipEnabledStates();
                    setControlsEnabled(true);
                });

            } catch (Exception e) {
                // destFile is set before copying, so a partial copy left by an exception is also
                // removed.
                if (destFile != null) destFile.delete();
                mainHandler.post(this::failAndMaybeFinish);
            }
        });
    }

    /**
     * The first track whose MIME type starts with "audio/" supplies the channel count. No audio
     * track, an unreadable file or a missing channel key gives 0, which channelLabel shows as a
     * dash. The extractor is released on each path.
     */
    private int detectChannels(String path) {
        android.media.MediaExtractor extractor = new android.media.MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                android.media.MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(android.media.MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    int channels = format.getInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT);
                    extractor.release();
                    return channels;
                }
            }
            extractor.release();
        } catch (Exception ignored) {
            extractor.release();
        }
        return 0;
    }

    /**
     * The existing preview is reused only when it is valid, has a path and was rendered for the
     * current mode; otherwise a render starts, and onSuccess begins playback because playIntent
     * was just set.
     */
    private void togglePlayback() {
        if (audioFilePath == null) return;
        if (isPlaying) {
            playIntent = false;
            pausePlayback();
        } else {
            playIntent = true;
            if (previewValid && monoFilePath != null && previewMode == downmixMode) {
                startPlaying(monoFilePath);
            } else {
                startRender();
            }
        }
    }

    /**
     * prepare runs synchronously on the calling thread, and any earlier player is released first.
     * On failure the overlay is hidden and a toast shown while isPlaying stays false. The
     * completion listener also clears playIntent so a later mode change does not render by itself.
     */
    private void startPlaying(String path) {
        stopMediaPlayerOnly();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();

            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                playIntent = false;
                if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_play_arrow);
            });

            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause);

        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.msg_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pausing releases the player entirely, so the next play starts the preview again from the
     * beginning.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            stopMediaPlayerOnly();
            isPlaying = false;
            binding.btnPlayPause.setImageResource(R.drawable.ic_play_arrow);
        }
    }

    /**
     * Unlike stopMediaPlayerOnly, this also resets the play button, but only while the views still
     * exist.
     */
    private void stopPlayback() {
        stopMediaPlayerOnly();
        if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_play_arrow);
    }

    private void stopMediaPlayerOnly() {
        if (mediaPlayer != null) {
            // Errors from stop or release are ignored and the field is nulled regardless, so the
            // next play always builds a new player.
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

    /**
     * The token and mode are captured at the start so the result can be tagged with the mode it
     * was made for even if downmixMode changes meanwhile. The output is a timestamped
     * "tm_preview_" WAV in the app audio directory, and audioDurationMs is passed to the engine
     * with the command.
     */
    private void startRender() {
        if (audioFilePath == null) return;
        int token = ++renderToken;
        int modeAtStart = downmixMode;

        showLoading(getString(R.string.mono_preview_progress) + " 0%");

        File destDir = MediaUtils.getAppAudioDir(this);
        File previewFile = new File(destDir, "tm_preview_" + System.currentTimeMillis() + ".wav");

        AudioEngine.runFFmpegWithDuration(
                buildCommand(audioFilePath, previewFile.getAbsolutePath(), "pcm_s16le", null),
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int percent) {
                        // Stale progress is dropped; updateLoadingText moves to the main thread if
                        // needed.
                        if (token != renderToken) return;
                        updateLoadingText(getString(R.string.mono_preview_progress) + " " + percent + "%");
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        mainHandler.post(() -> {
                            // A newer render was started, this one was cancelled or the screen is
                            // gone, so its output is deleted rather than kept as the preview.
                            if (token != renderToken || !isUiAlive()) {
                                new File(outputPath).delete();
                                return;
                            }
                            updateLoadingText(getString(R.string.mono_preview_progress) + " 100%");
                            hideLoading();

                            // cleanupMonoFile deletes the previous preview and clears the flags,
                            // so the assignments below are what mark the new file as valid.
                            cleanupMonoFile();
                            monoPreviewFile = previewFile;
                            monoFilePath = outputPath;
                            previewValid = true;
                            previewMode = modeAtStart;

                            // Playback starts only if the user still wants it; otherwise the
                            // preview is kept for the next play.
                            if (playIntent) startPlaying(monoFilePath);
                        });
                    }

                    @Override
                    public void onError(String message) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) {
                                if (previewFile.exists()) previewFile.delete();
                                return;
                            }
                            // A stale failure deletes its partial file silently, with no toast and
                            // without touching the overlay.
                            if (token != renderToken) {
                                if (previewFile.exists()) previewFile.delete();
                                return;
                            }
                            hideLoading();
                            if (previewFile.exists()) previewFile.delete();
                            Toast.makeText(ToMonoActivity.this,
                                    message != null ? message : getString(R.string.msg_error),
                                    Toast.LENGTH_LONG).show();
                        });
                    }
                },
                previewFile.getAbsolutePath(),
                audioDurationMs
        );
    }

    /**
     * For example, while an average preview plays, tapping Left cancels any render, releases the
     * player and marks the preview stale, and since playIntent is still true a left-channel render
     * starts. When paused, nothing renders until the next play.
     */
    private void markPreviewStaleAndMaybeRender() {
        cancelPendingRender();
        previewValid = false;
        previewMode = -1;
        stopMediaPlayerOnly();
        binding.btnPlayPause.setImageResource(R.drawable.ic_play_arrow);

        if (playIntent && audioFilePath != null) {
            startRender();
        }
    }

    /**
     * Only bumps the generation counter; the callbacks of the running job compare it and discard
     * their results.
     */
    private void cancelPendingRender() {
        renderToken++;
    }

    /**
     * Builds FFmpeg arguments: -y overwrites, -vn drops any video or picture stream, and the
     * current originalChannels and downmixMode pick the downmix. Left or right uses a pan filter
     * copying input channel c0 or c1 into one output channel; otherwise -ac 1 mixes all channels.
     * For a stereo file in MODE_RIGHT the preview gives "-y -i in -vn -af pan=mono|c0=c1 -acodec
     * pcm_s16le out".
     */
    private String[] buildCommand(String input, String outputPath, String acodec, String bitrate) {
        List<String> cmd = new ArrayList<>();
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(input);
        cmd.add("-vn");
        if (originalChannels >= 2 && downmixMode == MODE_LEFT) {
            cmd.add("-af");
            cmd.add("pan=mono|c0=c0");
        } else if (originalChannels >= 2 && downmixMode == MODE_RIGHT) {
            cmd.add("-af");
            cmd.add("pan=mono|c0=c1");
        } else {
            cmd.add("-ac");
            cmd.add("1");
        }
        cmd.add("-acodec");
        cmd.add(acodec);
        // The WAV preview passes null here; the MP3 export passes 192k.
        if (bitrate != null) {
            cmd.add("-b:a");
            cmd.add(bitrate);
        }
        cmd.add(outputPath);
        return cmd.toArray(new String[0]);
    }

    /**
     * Average stays enabled; left and right need at least two channels and are dimmed to 40%
     * otherwise.
     */
    private void applyChipEnabledStates() {
        if (modeChips == null) return;
        boolean isStereoPlus = originalChannels >= 2;
        modeChips[MODE_AVERAGE].setEnabled(true);
        modeChips[MODE_AVERAGE].setAlpha(1f);
        modeChips[MODE_LEFT].setEnabled(isStereoPlus);
        modeChips[MODE_LEFT].setAlpha(isStereoPlus ? 1f : 0.4f);
        modeChips[MODE_RIGHT].setEnabled(isStereoPlus);
        modeChips[MODE_RIGHT].setAlpha(isStereoPlus ? 1f : 0.4f);
    }

    /**
     * Disabled buttons are shown at 30% opacity.
     */
    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        binding.btnPlayPause.setAlpha(enabled ? 1f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1f : 0.3f);
    }

    private void onExportClicked() {
        // With no source loaded the user gets a toast instead of a silent return.
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.please_select_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        playIntent = false;
        cancelPendingRender();
        stopPlayback();

        exportAsMp3();
    }

    /**
     * The export always re-encodes from the source copy, not from the preview. The name is the
     * display name without its extension, replaced by the sanitized exportName when one was
     * chosen, then "_mono" is added and buildFileName applies the mp3 extension. For example
     * "song.flac" with no chosen name gives the base "song_mono".
     */
    private void exportAsMp3() {
        if (audioFilePath == null) return;

        showLoading(getString(R.string.exporting) + " 0%");

        File outFile = MediaUtils.getAppAudioDir(this);
        String baseName = displayName != null ? displayName : "mono_audio";
        int dot = baseName.lastIndexOf('.');
        // dot > 0 keeps names such as ".hidden" whole instead of reducing them to an empty base.
        if (dot > 0) baseName = baseName.substring(0, dot);
        if (exportName != null) baseName = MediaUtils.sanitizeFileName(exportName, baseName);
        baseName = baseName + "_mono";
        baseName = MediaUtils.buildFileName(baseName, "mp3");
        outFile = new File(outFile, baseName);

        class ExportCallback implements AudioEngine.ProcessCallback {
            @Override
            public void onProgress(int percent) {
                updateLoadingText(getString(R.string.exporting) + " " + percent + "%");
            }

            @Override
            public void onSuccess(String outputPath) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    updateLoadingText(getString(R.string.exporting) + " 100%");
                    // saveProject swallows its own errors, so a failed database insert still
                    // reports a successful export.
                    saveProject(outputPath);
                    Toast.makeText(ToMonoActivity.this, R.string.msg_export_success, Toast.LENGTH_SHORT).show();
                    // The result is set before the output is handed to ActivityResultHelper.
                    setResult(RESULT_OK);
                    hideLoading();
                    ActivityResultHelper.openResult(ToMonoActivity.this, outputPath);
                });
            }

            @Override
            public void onError(String message) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(ToMonoActivity.this,
                            message != null ? message : getString(R.string.msg_error),
                            Toast.LENGTH_LONG).show();
                });
            }
        }

        AudioEngine.runFFmpegWithDuration(
                buildCommand(audioFilePath, outFile.getAbsolutePath(), "libmp3lame", "192k"),
                new ExportCallback(),
                outFile.getAbsolutePath(),
                audioDurationMs
        );
    }

    /**
     * The recorded duration is the source's duration, not measured from the output. The format is
     * the upper-cased extension, or MP3 when there is none. The insert runs on the calling thread,
     * which is the main thread when called from the export callback, and any failure is ignored.
     */
    private void saveProject(String outputPath) {

        String path = MediaUtils.resolveAudioPath(this, outputPath);

        try {
            File file = new File(path);
            long fileSize = file.length();
            long durationMs = audioDurationMs;

            String format = MediaUtils.getExtension(path);
            if (format.isEmpty()) format = "mp3";

            AudioProject project = new AudioProject(
                    file.getName(),
                    path,
                    durationMs,
                    format.toUpperCase(Locale.US),
                    fileSize
            );
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {
        }
    }

    private void showLoading(String text) {
        showOverlayLoading(text);
    }

    private void showOverlayLoading(String text) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(text);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        // bringToFront keeps the overlay above the other children and requestFocus moves focus
        // onto it while work runs.
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    /**
     * Safe to call from any thread: off the main looper it re-posts itself and returns, so views
     * are only touched on the main thread.
     */
    private void updateLoadingText(String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(text));
            return;
        }
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(text);
    }

    private void hideLoading() {
        if (isUiAlive()) binding.loadingOverlay.setVisibility(View.GONE);
    }


    /**
     * For example 6 channels gives label_channels formatted with 6, and 0 or less gives a dash.
     */
    private String channelLabel(int channels) {
        if (channels <= 0) return "—";
        if (channels == 1) return getString(R.string.label_mono);
        if (channels == 2) return getString(R.string.jp_stereo);
        return getString(R.string.label_channels, channels);
    }

    /**
     * Returns the decoded embedded picture, or null when there is none, it is empty or reading
     * fails; the retriever is released in every case.
     */
    private Bitmap loadAudioCover(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null && art.length > 0) {
                return BitmapFactory.decodeByteArray(art, 0, art.length);
            }
            return null;
        } catch (Exception ignored) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * When no source was ever loaded the screen closes; with a loaded source the failed import
     * leaves it in place.
     */
    private void failAndMaybeFinish() {
        hideLoading();
        Toast.makeText(this, R.string.msg_error, Toast.LENGTH_SHORT).show();
        if (audioFilePath == null) finish();
    }

    /**
     * Returns null on any failure or missing column, and the caller then uses "audio_" plus the
     * current time.
     */
    private String getDisplayName(Uri uri) {
        String result = null;
        try (Cursor c = getContentResolver().query(uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) result = c.getString(idx);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whether this result closes the screen is decided entirely by ActivityResultHelper.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    /**
     * binding is null after onDestroy, so this also reports false once teardown has begun.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    /**
     * The path and validity flags are reset even when there was no preview file to delete.
     */
    private void cleanupMonoFile() {
        if (monoPreviewFile != null && monoPreviewFile.exists()) {
            monoPreviewFile.delete();
            monoPreviewFile = null;
        }
        monoFilePath = null;
        previewValid = false;
        previewMode = -1;
    }

    /**
     * Clearing playIntent means a render that finishes in the background does not start audio.
     */
    @Override
    protected void onPause() {
        super.onPause();
        playIntent = false;
        if (isPlaying) {
            pausePlayback();
        }
    }

    /**
     * Pending posts are dropped, and the token bump plus the nulled binding make any late render
     * or import result delete its file instead of installing it. Shutting down the executor does
     * not interrupt a running import, and its posted block finds the screen gone and deletes its
     * copy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        cancelPendingRender();
        stopMediaPlayerOnly();
        cleanupMonoFile();
        if (audioFilePath != null) new File(audioFilePath).delete();
        executor.shutdown();
        binding = null;
    }
}
