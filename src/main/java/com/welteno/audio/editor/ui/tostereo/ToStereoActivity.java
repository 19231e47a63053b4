/*
 * Loads one audio file, lets the user hear it as a two-channel preview, and exports it as a stereo
 * MP3. processSelectedAudio copies the picked or passed-in URI into the app audio folder on a
 * single background thread, then reads its duration, channel count, info text and embedded cover.
 * It then posts to the main thread, which swaps in the new file and starts convertToStereo, an
 * FFmpeg run that writes a stereo WAV preview. Play and export stay disabled until that preview
 * succeeds. Export re-encodes the private copy to MP3, records an AudioProject row and opens the
 * result. Posted work checks isUiAlive so nothing touches views after the screen is gone.
 */
package com.welteno.audio.editor.ui.tostereo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityToStereoBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;

import app.files.MediaUtils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ToStereoActivity extends AdAwareActivity {

    private static final int MODULE_NAME_RES = R.string.feature_stereo_to_mono;

    /**
     * Opaque dark colour used for both the status bar and the navigation bar.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;

    private ActivityToStereoBinding binding;

    /**
     * Path of the private copy of the chosen audio, or null while nothing is loaded; null is what
     * makes a cancelled picker or a failure close the screen.
     */
    private String audioFilePath;
    /**
     * Duration of the loaded file in milliseconds, always positive once set; FFmpeg runs receive
     * it to compute progress and it is stored with the exported project.
     */
    private long audioDurationMs;
    /**
     * Path reported by the preview run; playback reads this, and null means there is nothing to
     * play.
     */
    private String stereoFilePath;
    /**
     * The preview file this screen created, kept so cleanupStereoFile can delete it.
     */
    private File stereoPreviewFile;
    private String displayName;
    /**
     * Name chosen in the save dialog; null until the user confirms an export.
     */
    private String exportName;

    /**
     * Carries results from worker threads to the main thread; its pending posts are dropped in
     * onDestroy.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so picks made in quick succession are copied and probed one after
     * another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * A new player is built for each play; pausing releases it, so the next play starts from the
     * beginning.
     */
    private MediaPlayer mediaPlayer;
    private boolean isPlaying = false;

    /**
     * Registered as a field so the launcher exists before the activity starts.
     */
    private final ActivityResultLauncher<String[]> audioPickerLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.OpenDocument(),
                    uri -> {
                        if (uri != null) {
                            // A null URI means the picker was cancelled: with nothing loaded the
                            // screen closes, otherwise the current file stays.
                            processSelectedAudio(uri);
                        } else if (audioFilePath == null) {
                            finish();
                        }
                    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityToStereoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        // Play and export stay dimmed and disabled until a preview has been rendered.
        setControlsEnabled(false);

        // When no URI is passed in, nothing loads until the user picks a file with the
        // change-audio button.
        String uriString = getIntent().getStringExtra("audio_uri");
        if (uriString != null) {
            processSelectedAudio(Uri.parse(uriString));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isPlaying) {
            pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops posts that have not run yet; a copy that finishes later still reaches the
        // isUiAlive check, which deletes its file.
        mainHandler.removeCallbacksAndMessages(null);
        stopMediaPlayerOnly();
        cleanupStereoFile();
        if (audioFilePath != null) {
            // The source is a private temporary copy, so it is removed when the screen goes away.
            new File(audioFilePath).delete();
        }
        executor.shutdown();
        // Clearing the binding makes isUiAlive false for any callback that arrives after this.
        binding = null;
    }

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat ic = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        ic.setAppearanceLightStatusBars(false);
        ic.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            stopPlayback();
            finish();
        });

        // The save dialog suggests a name built from the loaded file's base name; on confirm the
        // name is stored and the export runs.
        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) {
                return;
            }
            stopPlayback();
            ActivityResultHelper.showSaveDialog(this,
                    MediaUtils.sanitizeFileName(MediaUtils.getBaseName(displayName),
                            getString(MODULE_NAME_RES)),
                    newName -> {
                        exportName = newName;
                        onExportClicked();
                    });
        });

        binding.btnChangeAudio.setOnClickListener(v -> {
            stopPlayback();
            launchFilePicker();
        });
    }

    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) {
                return;
            }
            togglePlayback();
        });
    }

    /**
     * Disabled buttons are drawn at 30% opacity.
     */
    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) {
            return;
        }
        binding.btnPlayPause.setEnabled(enabled);
        binding.btnPlayPause.setAlpha(enabled ? 1f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1f : 0.3f);
    }

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * Runs entirely on the executor. Any failure deletes the partial copy and goes through
     * failAndMaybeFinish, which keeps an earlier file loaded if there is one.
     */
    private void processSelectedAudio(Uri sourceUri) {
        executor.execute(() -> {
            File destFile = null;
            try {
                File destDir = MediaUtils.getAppAudioDir(this);
                String originalName = getDisplayName(sourceUri);
                if (originalName != null) {
                    // getName strips any directory parts from the provider's name, so "a/b.mp3"
                    // becomes "b.mp3" and the copy stays inside destDir.
                    originalName = new File(originalName).getName();
                }
                if (originalName == null || originalName.isEmpty()) {
                    // When the provider gives no usable name, "audio_" plus the current
                    // millisecond count is used.
                    originalName = "audio_" + System.currentTimeMillis();
                }

                // The "ts_src_" prefix and a timestamp keep two picks of the same file from
                // overwriting each other.
                destFile = new File(destDir,
                        "ts_src_" + System.currentTimeMillis() + "_" + originalName);
                boolean copied = MediaUtils.copyUriToFile(this, sourceUri, destFile);
                if (!copied) {
                    mainHandler.post(this::failAndMaybeFinish);
                    return;
                }

                String filePath = destFile.getAbsolutePath();
                long duration = MediaUtils.getDuration(this, Uri.fromFile(destFile));
                // If MediaUtils cannot read a duration, AudioEngine is asked; if neither returns a
                // positive value, the file is treated as unusable and deleted.
                if (duration <= 0) {
                    duration = AudioEngine.getDurationMs(filePath);
                }
                if (duration <= 0) {
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    mainHandler.post(this::failAndMaybeFinish);
                    return;
                }

                // Channel count, info text and cover are all read here on the worker, so the main
                // thread only applies the results.
                int originalChannels = detectChannels(filePath);
                String audioInfo = AudioEngine.probeAudioInfo(filePath).describe();
                Bitmap cover = loadAudioCover(filePath);
                String resolvedName = originalName;
                long resolvedDuration = duration;

                mainHandler.post(() -> {
                    // If the screen has closed meanwhile, no one owns the new copy, so it is
                    // deleted.
                    if (!isUiAlive()) {
                        new File(filePath).delete();
                        return;
                    }

                    // Stops playback, deletes the old preview and deletes the old source before
                    // the new file replaces them; otherwise those files would be left on disk.
                    stopPlayback();
                    cleanupStereoFile();
                    if (audioFilePath != null) {
                        new File(audioFilePath).delete();
                    }

                    audioFilePath = filePath;
                    audioDurationMs = resolvedDuration;
                    displayName = resolvedName;

                    binding.tvFileName.setText(resolvedName);
                    binding.tvAudioInfo.setText(audioInfo);

                    if (cover != null) {
                        Glide.with(this)
                                .load(cover)
                                .placeholder(R.drawable.ic_music_cover)
                                .error(R.drawable.ic_music_cover)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.ic_music_cover);
                    }

                    binding.tvOriginalChannels.setText(channelLabel(originalChannels));
                    binding.tvOutputChannels.setText(R.string.ts_channel_stereo);
                    binding.btnPlayPause.setImageResource(R.drawable.ic_play);

                    // Auto-convert on load
                    convertToStereo();
                });
            } catch (Exception e) {
                if (destFile != null) {
                    destFile.delete();
                }
                mainHandler.post(this::failAndMaybeFinish);
            }
        });
    }

    /**
     * FFmpeg writes two channels (-ac 2) as 16-bit PCM WAV into a new timestamped file. These
     * callbacks touch views without posting to the main thread, while progress text hops threads
     * inside updateLoadingText.
     */
    private void convertToStereo() {
        if (audioFilePath == null) {
            return;
        }
        showLoading(getString(R.string.processing_status_stereo) + " 0%");

        File previewDir = MediaUtils.getAppAudioDir(this);
        File previewFile = new File(previewDir,
                "ts_preview_" + System.currentTimeMillis() + ".wav");

        String[] command = new String[]{
                "-y", "-i", audioFilePath,
                "-ac", "2",
                "-acodec", "pcm_s16le",
                previewFile.getAbsolutePath()
        };

        AudioEngine.runFFmpegWithDuration(command, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                updateLoadingText(getString(R.string.processing_status_stereo)
                        + " " + percent + "%");
            }

            @Override
            public void onSuccess(String outputPath) {
                // A preview that finishes after the screen is gone is deleted at once.
                if (!isUiAlive()) {
                    previewFile.delete();
                    return;
                }
                updateLoadingText(getString(R.string.processing_status_stereo) + " 100%");
                hideLoading();

                // The previous preview is deleted before the new one is stored, so at most one
                // preview file is tracked.
                cleanupStereoFile();
                stereoPreviewFile = previewFile;
                stereoFilePath = outputPath;
                // This is the only place the controls are enabled; an error leaves them as they
                // were.
                setControlsEnabled(true);
            }

            @Override
            public void onError(String error) {
                if (!isUiAlive()) {
                    return;
                }
                hideLoading();
                Toast.makeText(ToStereoActivity.this,
                        error != null ? error : getString(R.string.processing_failed),
                        Toast.LENGTH_LONG).show();
            }
        }, previewFile.getAbsolutePath(), audioDurationMs);
    }

    private void onExportClicked() {
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.no_audio_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        stopPlayback();
        convertForExport();
    }

    private void convertForExport() {
        if (audioFilePath == null) {
            return;
        }
        showLoading(getString(R.string.processing_status_export) + " 0%");

        File destDir = MediaUtils.getAppAudioDir(this);
        // Only a dot after the first character counts as an extension: "song.flac" becomes "song",
        // while ".hidden" stays whole.
        String baseName = displayName != null ? displayName : "stereo_audio";
        if (baseName.lastIndexOf('.') > 0) {
            baseName = baseName.substring(0, baseName.lastIndexOf('.'));
        }
        // "_stereo" is appended to either the sanitized chosen name or the base name, and the
        // result goes to buildFileName with the "mp3" extension.
        File destFile = new File(destDir,
                MediaUtils.buildFileName((exportName != null
                        ? MediaUtils.sanitizeFileName(exportName, baseName) : baseName) + "_stereo", "mp3"));

        // The export is encoded from the private source copy, not from the WAV preview, as stereo
        // MP3 with libmp3lame at 192 kbps.
        String[] command = new String[]{
                "-y", "-i", audioFilePath,
                "-ac", "2",
                "-acodec", "libmp3lame",
                "-b:a", "192k",
                destFile.getAbsolutePath()
        };

        AudioEngine.ProcessCallback callback = new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                updateLoadingText(getString(R.string.processing_status_export)
                        + " " + percent + "%");
            }

            @Override
            public void onSuccess(String outputPath) {
                // Unlike the preview callbacks, export results are always posted to the main
                // thread before touching the UI or the database.
                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        return;
                    }
                    updateLoadingText(getString(R.string.processing_status_export) + " 100%");
                    saveProject(outputPath);
                    Toast.makeText(ToStereoActivity.this,
                            R.string.processing_complete, Toast.LENGTH_SHORT).show();
                    // RESULT_OK is set before the result is opened, so the calling screen sees
                    // success even if this screen is later closed from onActivityResult.
                    setResult(RESULT_OK);
                    hideLoading();
                    ActivityResultHelper.openResult(ToStereoActivity.this, outputPath);
                });
            }

            @Override
            public void onError(String error) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        return;
                    }
                    hideLoading();
                    Toast.makeText(ToStereoActivity.this,
                            error != null ? error : getString(R.string.processing_failed),
                            Toast.LENGTH_LONG).show();
                });
            }
        };

        AudioEngine.runFFmpegWithDuration(command, callback, destFile.getAbsolutePath(), audioDurationMs);
    }

    /**
     * Converts the runner's output path with resolveAudioPath and reads the file's size. The
     * extension falls back to "mp3" and is upper-cased with Locale.US so the casing does not
     * depend on the device language. Any failure is swallowed, so the export still reports
     * success.
     */
    private void saveProject(String outputPath) {
        String resolvedPath = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            File outputFile = new File(resolvedPath);
            long fileSize = outputFile.length();
            String extension = MediaUtils.getExtension(resolvedPath);
            if (extension.isEmpty()) {
                extension = "mp3";
            }
            AudioProject project = new AudioProject(
                    outputFile.getName(),
                    resolvedPath,
                    audioDurationMs,
                    extension.toUpperCase(Locale.US),
                    fileSize
            );
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the stereo preview can be played; before one exists the button does nothing.
     */
    private void togglePlayback() {
        String sourcePath = stereoFilePath;
        if (sourcePath == null) {
            return;
        }

        if (isPlaying) {
            pausePlayback();
        } else {
            startPlaying(sourcePath);
        }
    }

    /**
     * prepare is synchronous, which is acceptable for a local file. The completion listener resets
     * the flag and the icon when the track ends.
     */
    private void startPlaying(String filePath) {
        stopMediaPlayerOnly();

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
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
            Toast.makeText(this, R.string.processing_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            stopMediaPlayerOnly();
            isPlaying = false;
            binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        }
    }

    private void stopPlayback() {
        stopMediaPlayerOnly();
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Stop and release are wrapped because the player's calls can throw when it is in an invalid
     * state; the reference and the flag are cleared either way.
     */
    private void stopMediaPlayerOnly() {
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

    private void showLoading(String text) {
        showOverlayLoading(text);
    }

    private void showOverlayLoading(String text) {
        if (!isUiAlive()) {
            return;
        }
        binding.tvLoadingText.setText(text);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    private void hideLoading() {
        if (isUiAlive()) {
            binding.loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Can be called from any thread: calls from other threads re-post themselves to the main
     * looper, which is how the FFmpeg progress callbacks reach the view.
     */
    private void updateLoadingText(String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(text));
            return;
        }
        if (!isUiAlive()) {
            return;
        }
        binding.tvLoadingText.setText(text);
    }

    /**
     * The file is deleted only when it still exists, but the playable path is always cleared.
     */
    private void cleanupStereoFile() {
        if (stereoPreviewFile != null && stereoPreviewFile.exists()) {
            stereoPreviewFile.delete();
            stereoPreviewFile = null;
        }
        stereoFilePath = null;
    }

    private boolean isUiAlive() {
        // Every UI update is gated on this check: the binding is still set and the activity is
        // neither finishing nor destroyed.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    /**
     * Closes the screen only when no earlier file is loaded; otherwise the user keeps working with
     * the current one.
     */
    private void failAndMaybeFinish() {
        hideLoading();
        Toast.makeText(this, R.string.processing_failed, Toast.LENGTH_SHORT).show();
        if (audioFilePath == null) {
            finish();
        }
    }

    /**
     * Detects number of audio channels from the file using MediaExtractor.
     */
    private int detectChannels(String filePath) {
        // The first track whose MIME type starts with "audio/" decides the count; 0 means no such
        // track or a read failure.
        try {
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(filePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    extractor.release();
                    return channels;
                }
            }
            extractor.release();
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * 0 or less shows a dash, 1 and 2 use the mono and stereo labels, and any other count such as
     * 6 is filled into a format string.
     */
    private String channelLabel(int channels) {
        if (channels <= 0) {
            return "—";
        }
        if (channels == 1) {
            return getString(R.string.ts_channel_mono);
        }
        if (channels == 2) {
            return getString(R.string.ts_channel_stereo);
        }
        return getString(R.string.ts_channel_format, channels);
    }

    /**
     * Decodes the embedded artwork into a Bitmap, or returns null when there is none or decoding
     * fails; the retriever is released in every case.
     */
    private Bitmap loadAudioCover(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] artwork = retriever.getEmbeddedPicture();
            if (artwork == null || artwork.length == 0) {
                return null;
            }
            return BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {}
        }
    }

    private String getDisplayName(Uri uri) {
        String name = null;
        // Asks the content provider only for DISPLAY_NAME; the result is null when the cursor is
        // null or empty, the column is missing, or the query throws.
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
            }
        } catch (Exception ignored) {
        }
        return name;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityResultHelper decides from the request and result whether this screen should
        // close, for example after the opened result returns.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }
}
