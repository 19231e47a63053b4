/*
 * Splits a chosen audio file into separate left and right mono tracks, lets the user preview each
 * side, and exports both sides as MP3 files. A URI from the launch intent or from the document
 * picker is copied into the app audio directory on a single background thread, where its duration,
 * channel count, info text and cover art are read. The result is posted to the main thread, which
 * replaces any earlier source and, for two or more channels, runs two FFmpeg passes in sequence to
 * make WAV previews, enabling export only after both succeed. Export asks for a name, runs two MP3
 * passes in sequence, records each output in the project database and opens the save result screen
 * with both paths. Background work reaches the views only through callbacks that first check
 * isUiAlive, since the binding becomes null in onDestroy.
 */
package com.welteno.audio.editor.ui.channelsplitter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityChannelSplitterBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.ui.saveresult.SaveResultActivity;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;

import app.files.MediaUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChannelSplitterActivity extends AdAwareActivity {

    /**
     * Dark color used for both the status bar and the navigation bar, which is why setupSystemBars
     * turns off light bar appearance.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;
    private static final int MODULE_NAME_RES = R.string.module_channel_splitter_name;

    private ActivityChannelSplitterBinding binding;
    /**
     * Results and progress from worker threads are posted here; onDestroy clears every pending
     * post on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs the submitted file-processing tasks one at a time, in the order they
     * were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Private copy of the selected audio, owned by this screen: it is deleted when replaced and in
     * onDestroy. While it is null no audio has been accepted, and every failure path then closes
     * the screen.
     */
    private String audioFilePath;
    private String displayName;
    /**
     * Name chosen in the save dialog; when set it replaces the name derived from displayName in
     * exportChannels.
     */
    private String exportFileName;
    private long audioDurationMs;

    /**
     * Paths reported by the preview FFmpeg passes; they stay null until each pass succeeds, and
     * the play buttons check them.
     */
    private String leftFilePath;
    private String rightFilePath;
    /**
     * File handles for the preview WAVs, kept so cleanupPreviewFiles can delete them.
     */
    private File leftPreviewFile;
    private File rightPreviewFile;

    private MediaPlayer mediaPlayer;
    /**
     * At most one of these is true at a time, because every play starts with stopPlayback; they
     * decide whether a play button starts or stops playback.
     */
    private boolean isPlayingLeft = false;
    private boolean isPlayingRight = false;

    // ─── Launchers ───────────────────────────────────────────────────────────

    private final ActivityResultLauncher<String[]> audioPickerLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.OpenDocument(),
                    uri -> {
                        // Cancelling the picker closes the screen only when no audio is loaded
                        // yet; with audio already loaded, the current file stays in use.
                        if (uri != null) {
                            processSelectedAudio(uri);
                        } else if (audioFilePath == null) {
                            finish();
                        }
                    });

    // ─── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityChannelSplitterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupPlayback();

        // Export stays disabled and both channel rows stay hidden until both previews have been
        // produced.
        setExportEnabled(false);
        binding.rowLeft.setVisibility(View.GONE);
        binding.rowRight.setVisibility(View.GONE);

        // Only a launch with the "audio_uri" extra starts processing right away; otherwise nothing
        // loads until the change audio button opens the picker.
        String uriStr = getIntent().getStringExtra("audio_uri");
        if (uriStr != null) {
            processSelectedAudio(Uri.parse(uriStr));
        }
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper decides from the returned result, such as the one from the save result
        // screen, whether this screen should close as well.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops preview audio when the screen leaves the foreground.
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending posts are dropped first so that none of them runs against a torn-down screen;
        // any post queued later is stopped by isUiAlive once the binding is null.
        mainHandler.removeCallbacksAndMessages(null);
        stopPlayback();
        cleanupPreviewFiles();
        if (audioFilePath != null) {
            new File(audioFilePath).delete();
        }
        // shutdown accepts no new tasks but lets a running one finish; that task's own cleanup
        // deletes its copy if the UI is gone when its result arrives.
        executor.shutdown();
        binding = null;
    }

    // ─── Setup ───────────────────────────────────────────────────────────────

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
            stopPlayback();
            finish();
        });
        binding.btnExport.setOnClickListener(v -> {
            // Export goes ahead only while the button is enabled, which happens once both previews
            // exist.
            if (!binding.btnExport.isEnabled()) {
                return;
            }
            stopPlayback();
            // The suggested name is the base name of the loaded file, sanitized, with the module
            // name as the fallback. The name the user confirms is stored before the export starts.
            ActivityResultHelper.showSaveDialog(this,
                    MediaUtils.sanitizeFileName(
                            MediaUtils.getBaseName(displayName),
                            getString(MODULE_NAME_RES)),
                    filename -> {
                        exportFileName = filename;
                        onExportClicked();
                    });
        });
        binding.btnChangeAudio.setOnClickListener(v -> {
            stopPlayback();
            launchFilePicker();
        });
    }

    private void setupPlayback() {
        // Each play button toggles: pressing the side that is playing stops it, and pressing the
        // other side stops any playback and starts this side. With no preview yet, only a toast is
        // shown.
        binding.btnPlayLeft.setOnClickListener(v -> {
            if (leftFilePath == null) {
                Toast.makeText(this, R.string.no_audio_file, Toast.LENGTH_SHORT).show();
                return;
            }
            if (isPlayingLeft) {
                stopPlayback();
            } else {
                stopPlayback();
                playFile(leftFilePath, true);
            }
        });

        binding.btnPlayRight.setOnClickListener(v -> {
            if (rightFilePath == null) {
                Toast.makeText(this, R.string.no_audio_file, Toast.LENGTH_SHORT).show();
                return;
            }
            if (isPlayingRight) {
                stopPlayback();
            } else {
                stopPlayback();
                playFile(rightFilePath, false);
            }
        });
    }

    /**
     * Every view access from a callback goes through this check; it fails after onDestroy nulls
     * the binding or once the activity is finishing or destroyed.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    // ─── Audio selection ──────────────────────────────────────────────────────

    private void launchFilePicker() {
        // Opens the system document picker filtered to audio MIME types.
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    private void processSelectedAudio(Uri uri) {
        // The overlay is shown on the main thread before the work moves to the executor.
        showLoading(getString(R.string.audio_processing) + " 0%");

        executor.execute(() -> {
            File destFile = null;
            try {
                File cacheDir = MediaUtils.getAppAudioDir(ChannelSplitterActivity.this);
                // The display name comes from a ContentResolver query. A missing or empty name
                // falls back to a name built from the current time.
                String name = getDisplayName(uri);
                if (name == null || name.isEmpty()) {
                    name = "audio_" + System.currentTimeMillis();
                }
                // getName keeps only the last path segment of the display name, so the copy stays
                // inside cacheDir. A name "x/song.mp3" gives "chs_src_<millis>_song.mp3", and the
                // time prefix keeps repeated picks of the same file apart.
                destFile = new File(
                        cacheDir, "chs_src_" + System.currentTimeMillis() + "_"
                                + new File(name).getName());
                boolean copied = MediaUtils.copyUriToFile(this, uri, destFile);
                // On a failed copy the screen closes only if no earlier audio is loaded; otherwise
                // the earlier file stays usable.
                if (!copied) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) {
                            return;
                        }
                        hideLoading();
                        Toast.makeText(this, R.string.audio_processing_error, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) {
                            finish();
                        }
                    });
                    return;
                }
                String tempPath = destFile.getAbsolutePath();
                // The duration is read through MediaUtils first and AudioEngine second. If both
                // give zero or less, the copy is deleted and the file is rejected.
                long durationMs = MediaUtils.getDuration(
                        this, Uri.fromFile(destFile));
                if (durationMs <= 0) {
                    durationMs = AudioEngine.getDurationMs(tempPath);
                }
                if (durationMs <= 0) {
                    destFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) {
                            return;
                        }
                        hideLoading();
                        Toast.makeText(this, R.string.audio_processing_error, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) {
                            finish();
                        }
                    });
                    return;
                }
                final String finalPath = tempPath;
                final long finalDuration = durationMs;
                final String finalName = name;
                // Channel count, info text and cover are all read here on the worker thread,
                // because each one opens the copied file.
                final int channels = detectChannels(tempPath);
                final String infoStr = AudioEngine.probeAudioInfo(tempPath).describe();
                // A one-element array holds the decoded cover so the main-thread lambda can read
                // it.
                final Bitmap[] cover = {loadAudioCover(tempPath)};

                mainHandler.post(() -> {
                    // If the screen is gone, no field will take ownership of the new copy, so it
                    // is deleted here.
                    if (!isUiAlive()) {
                        new File(finalPath).delete();
                        return;
                    }
                    // The old audio is torn down before the fields switch: cleanupPreviewFiles and
                    // the delete both act on the previous file's state, so they must run before
                    // the assignments below.
                    stopPlayback();
                    cleanupPreviewFiles();
                    if (audioFilePath != null) {
                        new File(audioFilePath).delete();
                    }

                    audioFilePath = finalPath;
                    audioDurationMs = finalDuration;
                    displayName = finalName;

                    binding.tvFileName.setText(finalName);
                    binding.tvAudioInfo.setText(infoStr);

                    if (cover[0] != null) {
                        Glide.with(this)
                                .load(cover[0])
                                .placeholder(R.drawable.img_music_cover)
                                .error(R.drawable.img_music_cover)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.img_music_cover);
                    }

                    // detectChannels returns 1 for mono, 0 when no audio track is found or reading
                    // fails, and the real count otherwise. For example, 0 takes the "unknown"
                    // branch, and 2 or more takes the split branch. In the split branch the
                    // overlay is left up, because splitChannels shows it again at 0%.
                    if (channels == 1) {
                        hideLoading();
                        Toast.makeText(this, R.string.cannot_split_mono, Toast.LENGTH_LONG).show();
                        binding.tvChannelInfo.setText(R.string.channel_mono);
                        binding.tvSplitOutput.setText(R.string.channel_output_mono);
                        binding.rowLeft.setVisibility(View.GONE);
                        binding.rowRight.setVisibility(View.GONE);
                        setExportEnabled(false);
                    } else if (channels < 2) {
                        hideLoading();
                        Toast.makeText(this, R.string.audio_processing_error, Toast.LENGTH_LONG).show();
                        binding.tvChannelInfo.setText(R.string.channel_unknown);
                        binding.tvSplitOutput.setText(R.string.channel_output_mono);
                        binding.rowLeft.setVisibility(View.GONE);
                        binding.rowRight.setVisibility(View.GONE);
                        setExportEnabled(false);
                    } else {
                        binding.tvChannelInfo.setText(R.string.channel_stereo);
                        binding.tvSplitOutput.setText(R.string.channel_output_stereo);
                        binding.rowLeft.setVisibility(View.GONE);
                        binding.rowRight.setVisibility(View.GONE);
                        setExportEnabled(false);
                        splitChannels();
                    }
                });
            } catch (Exception e) {
                // Any exception deletes the partial copy and then follows the same failure path as
                // a failed copy.
                if (destFile != null) {
                    destFile.delete();
                }
                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        return;
                    }
                    hideLoading();
                    Toast.makeText(this, R.string.audio_processing_error, Toast.LENGTH_SHORT).show();
                    if (audioFilePath == null) {
                        finish();
                    }
                });
            }
        });
    }

    // ─── Channel detection ────────────────────────────────────────────────────

    private int detectChannels(String path) {
        // Returns the channel count of the first track whose MIME type starts with "audio/", or 0
        // if there is none or anything throws. In a file with a video track at index 0 and audio
        // at index 1, index 0 is skipped and the count comes from index 1. The extractor is
        // released on every path.
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat fmt = extractor.getTrackFormat(i);
                String mime = fmt.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    int ch = fmt.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    extractor.release();
                    return ch;
                }
            }
            extractor.release();
        } catch (Exception ignored) {
            if (extractor != null) {
                extractor.release();
            }
        }
        return 0;
    }

    // ─── Preview split (for playback) ─────────────────────────────────────────

    private void splitChannels() {
        // Runs two FFmpeg passes in a fixed order: the right pass starts only from the left pass's
        // onSuccess, so an error on the left means no right preview is made.
        if (audioFilePath == null) {
            return;
        }

        showLoading(getString(R.string.channel_splitting) + " 0%");

        File cacheDir = MediaUtils.getAppAudioDir(ChannelSplitterActivity.this);
        // One timestamp is shared so both preview files of a pair have matching names.
        long ts = System.currentTimeMillis();
        File leftFile = new File(cacheDir, "chs_left_preview_" + ts + ".wav");
        File rightFile = new File(cacheDir, "chs_right_preview_" + ts + ".wav");

        // The pan filter writes only the front-left channel into a mono output, encoded as 16-bit
        // PCM WAV for preview playback.
        AudioEngine.runFFmpegWithDuration(
                new String[]{
                        "-y", "-i", audioFilePath,
                        "-af", "pan=mono|c0=FL",
                        "-acodec", "pcm_s16le",
                        leftFile.getAbsolutePath()
                },
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int progress) {
                        // The left pass fills the first half of the bar: a reported progress of 60
                        // shows round(30) = 30%, and the value is capped at 50.
                        updateLoadingText(getString(R.string.channel_splitting)
                                + " " + Math.min(50, Math.round(progress * 0.5f)) + "%");
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        // The output is deleted if the screen is gone, because no field will
                        // record it.
                        if (!isUiAlive()) {
                            leftFile.delete();
                            return;
                        }
                        updateLoadingText(getString(R.string.channel_splitting)
                                + " 50%");

                        // The File is kept for later deletion, and the path reported by the engine
                        // is kept for playback.
                        leftPreviewFile = leftFile;
                        leftFilePath = outputPath;

                        splitRightChannel(rightFile);
                    }

                    @Override
                    public void onError(String msg) {
                        // After an error the rows stay hidden and export stays disabled, so the
                        // user can only pick another file.
                        if (!isUiAlive()) {
                            return;
                        }
                        hideLoading();
                        Toast.makeText(ChannelSplitterActivity.this,
                                msg != null ? msg : getString(R.string.audio_processing_error),
                                Toast.LENGTH_LONG).show();
                    }
                },
                leftFile.getAbsolutePath(),
                audioDurationMs);
    }

    private void splitRightChannel(File rightFile) {
        AudioEngine.runFFmpegWithDuration(
                new String[]{
                        "-y", "-i", audioFilePath,
                        "-af", "pan=mono|c0=FR",
                        "-acodec", "pcm_s16le",
                        rightFile.getAbsolutePath()
                },
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int progress) {
                        // The right pass fills the second half: a reported progress of 60 shows 50
                        // + 30 = 80%, capped at 100.
                        updateLoadingText(getString(R.string.channel_splitting)
                                + " " + Math.min(100, 50 + Math.round(progress * 0.5f)) + "%");
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        if (!isUiAlive()) {
                            rightFile.delete();
                            return;
                        }
                        updateLoadingText(getString(R.string.channel_splitting)
                                + " 100%");
                        hideLoading();

                        rightPreviewFile = rightFile;
                        rightFilePath = outputPath;

                        // The preview rows and the export button appear only after both channels
                        // exist.
                        binding.rowLeft.setVisibility(View.VISIBLE);
                        binding.rowRight.setVisibility(View.VISIBLE);
                        setExportEnabled(true);
                    }

                    @Override
                    public void onError(String msg) {
                        if (!isUiAlive()) {
                            return;
                        }
                        hideLoading();
                        Toast.makeText(ChannelSplitterActivity.this,
                                msg != null ? msg : getString(R.string.audio_processing_error),
                                Toast.LENGTH_LONG).show();
                    }
                },
                rightFile.getAbsolutePath(),
                audioDurationMs);
    }

    // ─── Export ───────────────────────────────────────────────────────────────

    private void onExportClicked() {
        // Playback is stopped before the export starts.
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.no_audio_file, Toast.LENGTH_SHORT).show();
            return;
        }
        stopPlayback();
        exportChannels();
    }

    private void exportChannels() {
        if (audioFilePath == null) {
            return;
        }

        showLoading(getString(R.string.channel_exporting) + " 0%");

        File musicDir = MediaUtils.getAppAudioDir(ChannelSplitterActivity.this);

        // The base name is the display name without its extension. Because the check is ext > 0, a
        // name that starts with a dot, such as ".wav", is kept whole. "song.mp3" becomes "song"
        // and then "song_Left", unless a name from the save dialog replaces it.
        String baseName = displayName != null ? displayName : "audio";
        int ext = baseName.lastIndexOf('.');
        if (ext > 0) {
            baseName = baseName.substring(0, ext);
        }
        if (exportFileName != null) {
            baseName = exportFileName;
        }

        // Each side gets its own sanitized name, with a fixed fallback name for each side.
        final String leftDisplayName = MediaUtils.sanitizeFileName(baseName + "_Left", "audio_left");
        final String rightDisplayName = MediaUtils.sanitizeFileName(baseName + "_Right", "audio_right");
        MediaUtils.prepareFileName(leftDisplayName);
        final File leftFile = new File(musicDir, MediaUtils.appendExtension(
                leftDisplayName, "mp3"));
        MediaUtils.prepareFileName(rightDisplayName);
        final File rightFile = new File(musicDir, MediaUtils.appendExtension(
                rightDisplayName, "mp3"));

        // Encodes the front-left channel to mono MP3 at 192 kbit/s, straight from the private
        // source copy.
        AudioEngine.runFFmpegWithDuration(
                new String[]{
                        "-y", "-i", audioFilePath,
                        "-af", "pan=mono|c0=FL",
                        "-acodec", "libmp3lame", "-b:a", "192k",
                        leftFile.getAbsolutePath()
                },
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int progress) {
                        updateLoadingText(getString(R.string.channel_exporting)
                                + " " + Math.min(50, Math.round(progress * 0.5f)) + "%");
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        if (!isUiAlive()) {
                            return;
                        }
                        updateLoadingText(getString(R.string.channel_exporting)
                                + " 50%");
                        // The left file is recorded in the database before the right pass starts,
                        // and its final path is passed along so both paths can reach the result
                        // screen.
                        String leftSavedPath = saveProject(outputPath);
                        exportRightChannel(rightFile, leftSavedPath);
                    }

                    @Override
                    public void onError(String msg) {
                        if (!isUiAlive()) {
                            return;
                        }
                        hideLoading();
                        Toast.makeText(ChannelSplitterActivity.this,
                                msg != null ? msg : getString(R.string.audio_processing_error),
                                Toast.LENGTH_LONG).show();
                    }
                },
                leftFile.getAbsolutePath(),
                audioDurationMs);
    }

    private void exportRightChannel(File rightFile, String leftSavedPath) {
        AudioEngine.runFFmpegWithDuration(
                new String[]{
                        "-y", "-i", audioFilePath,
                        "-af", "pan=mono|c0=FR",
                        "-acodec", "libmp3lame", "-b:a", "192k",
                        rightFile.getAbsolutePath()
                },
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int progress) {
                        updateLoadingText(getString(R.string.channel_exporting)
                                + " " + Math.min(100, 50 + Math.round(progress * 0.5f)) + "%");
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        if (!isUiAlive()) {
                            return;
                        }
                        updateLoadingText(getString(R.string.channel_exporting)
                                + " 100%");
                        // Once the right file is recorded, RESULT_OK is set and the result screen
                        // opens with both saved paths.
                        String rightSavedPath = saveProject(outputPath);
                        Toast.makeText(ChannelSplitterActivity.this,
                                R.string.channel_saved, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        hideLoading();
                        openChannelSaveResult(
                                leftSavedPath,
                                rightSavedPath);
                    }

                    @Override
                    public void onError(String msg) {
                        if (!isUiAlive()) {
                            return;
                        }
                        hideLoading();
                        Toast.makeText(ChannelSplitterActivity.this,
                                msg != null ? msg : getString(R.string.audio_processing_error),
                                Toast.LENGTH_LONG).show();
                    }
                },
                rightFile.getAbsolutePath(),
                audioDurationMs);
    }

    // ─── Playback ─────────────────────────────────────────────────────────────

    private void playFile(String path, boolean isLeft) {
        // Any earlier player is released first. prepare runs synchronously on the calling thread
        // before start.
        stopPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();

            if (isLeft) {
                isPlayingLeft = true;
                binding.btnPlayLeft.setImageResource(R.drawable.ic_pause);
            } else {
                isPlayingRight = true;
                binding.btnPlayRight.setImageResource(R.drawable.ic_pause);
            }

            // On completion both flags and both icons reset, because only one side can have been
            // playing.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlayingLeft = false;
                isPlayingRight = false;
                if (isUiAlive()) {
                    binding.btnPlayLeft.setImageResource(R.drawable.ic_play);
                    binding.btnPlayRight.setImageResource(R.drawable.ic_play);
                }
            });
        } catch (Exception e) {
            // A failed setDataSource or prepare shows a toast; the flags are not set and the icons
            // stay on play.
            hideLoading();
            Toast.makeText(this, R.string.audio_processing_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPlayback() {
        // The flags and icons reset even when no player exists. Errors from stop or release are
        // ignored, and the field is cleared either way.
        isPlayingLeft = false;
        isPlayingRight = false;
        if (isUiAlive()) {
            binding.btnPlayLeft.setImageResource(R.drawable.ic_play);
            binding.btnPlayRight.setImageResource(R.drawable.ic_play);
        }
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

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private void setExportEnabled(boolean enabled) {
        if (!isUiAlive()) {
            return;
        }
        binding.btnExport.setEnabled(enabled);
        // A disabled export button is dimmed to 30% opacity.
        binding.btnExport.setAlpha(enabled ? 1.0f : 0.3f);
    }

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

    private void updateLoadingText(String text) {
        // Can be called from any thread, because FFmpeg progress may arrive off the main thread.
        // On the main thread the text is set directly; otherwise the update is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!isUiAlive()) {
                return;
            }
            binding.tvLoadingText.setText(text);
        } else {
            mainHandler.post(() -> {
                if (!isUiAlive()) {
                    return;
                }
                binding.tvLoadingText.setText(text);
            });
        }
    }

    private String saveProject(String tempPath) {
        // Resolves the final location of an FFmpeg output and records it as a project. The format
        // comes from the extension, defaulting to "mp3", and is upper-cased with Locale.US so the
        // result does not depend on the device language. Both channel records use the source
        // duration. Database errors are ignored, and the resolved path is returned either way.
        String finalPath = MediaUtils.resolveAudioPath(this, tempPath);
        try {
            long fileSize = new File(finalPath).length();
            String fmt = MediaUtils.getExtension(finalPath);
            if (fmt.isEmpty()) {
                fmt = "mp3";
            }
            AudioProject project = new AudioProject(
                    new File(finalPath).getName(),
                    finalPath,
                    audioDurationMs,
                    fmt.toUpperCase(java.util.Locale.US),
                    fileSize);

            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {
        }
        return finalPath;
    }

    private void openChannelSaveResult(String leftFilePath, String rightFilePath) {
        android.content.Intent intent = new android.content.Intent(
                this, SaveResultActivity.class);
        // Passes both channel paths to the result screen. Its result comes back through
        // onActivityResult with request code 1002.
        intent.putExtra("save_result_file_path", leftFilePath);
        intent.putExtra("save_result_second_file_path", rightFilePath);
        intent.putExtra("save_result_source_activity", getClass().getName());
        startActivityForResult(intent, 1002);
    }

    private String getDisplayName(Uri uri) {
        // Returns null when the query finds no row, lacks the display-name column, or throws.
        // Try-with-resources closes the cursor on every path.
        try (Cursor cursor = getContentResolver().query(
                uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int col = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (col >= 0) {
                    return cursor.getString(col);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private Bitmap loadAudioCover(String path) {
        // The retriever is released in finally on every path. The result is null when the file has
        // no embedded picture, when reading throws, or when the bytes cannot be decoded into a
        // bitmap.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        byte[] art;
        try {
            retriever.setDataSource(path);
            art = retriever.getEmbeddedPicture();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (art == null || art.length == 0) {
            return null;
        }
        return android.graphics.BitmapFactory.decodeByteArray(art, 0, art.length);
    }

    private void cleanupPreviewFiles() {
        // The path fields are cleared every time, so the play buttons report that there is no
        // file. A File handle is cleared only when its file still existed and was deleted.
        if (leftPreviewFile != null && leftPreviewFile.exists()) {
            leftPreviewFile.delete();
            leftPreviewFile = null;
        }
        leftFilePath = null;
        if (rightPreviewFile != null && rightPreviewFile.exists()) {
            rightPreviewFile.delete();
            rightPreviewFile = null;
        }
        rightFilePath = null;
    }
}
