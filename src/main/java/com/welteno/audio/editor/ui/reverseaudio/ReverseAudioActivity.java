/*
 * Screen that reverses the playback direction of a chosen audio file, previews the result and
 * exports it as MP3. A picked or passed-in Uri is copied on a single background thread into the
 * app audio directory, probed for duration, info and cover art, and the results are posted back to
 * the main thread. There the copy becomes the current source and an FFmpeg pass writes a reversed
 * WAV preview. Export runs a second FFmpeg pass from the copied source, not from the preview, and
 * records the MP3 as a project. Every UI update goes through isUiAlive, so late callbacks after
 * finishing or destruction do nothing.
 */
package com.welteno.audio.editor.ui.reverseaudio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityReverseAudioBinding;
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

/**
 * 音频倒放。
 *
 * 复制选中音频到应用目录 → FFmpeg {@code -af areverse} 倒放 → 预览播放。
 * 导出时从原始音频直接倒放并编码为 MP3。
 */
public class ReverseAudioActivity extends AdAwareActivity {

    /**
     * Optional intent extra carrying a Uri string; when present, onCreate loads it without opening
     * the picker.
     */
    private static final String EXTRA_AUDIO_URI = "audio_uri";
    /**
     * Opaque dark color used for both status and navigation bars, paired with light-content bar
     * icons.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;
    private static final int MODULE_NAME_RES = R.string.module_reverse_audio;

    private ActivityReverseAudioBinding binding;
    private MediaPlayer mediaPlayer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * True only between a successful start and a stop, pause or completion of the current
     * MediaPlayer.
     */
    private boolean isPlaying = false;
    /**
     * Whether playback should start once a preview is ready; cleared on pause and completion, set
     * by the play button.
     */
    private boolean playIntent = false;
    /**
     * Set in onResume and cleared in onPause; it gates auto-play so a preview finished in the
     * background stays silent.
     */
    private boolean isForeground = false;
    /**
     * Path of the private copy of the current source, null until the first successful load; each
     * load replaces the previous copy, and onDestroy deletes the last one.
     */
    private String audioFilePath;
    /**
     * Path reported by FFmpeg for the current preview; null means nothing playable, which the play
     * button checks.
     */
    private String reversedFilePath;
    /**
     * Preview file owned by this screen, deleted whenever a new source is loaded or a new preview
     * replaces it.
     */
    private File reversedPreviewFile;
    private long audioDurationMs;
    private String displayName;
    /**
     * Name typed in the save dialog; when set, it overrides the name derived from displayName at
     * export.
     */
    private String exportBaseName;

    // ==================== 文件选择 ====================

    private final ActivityResultLauncher<String[]> audioPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
                // A null Uri means the picker was cancelled; the screen closes only if no audio is
                // loaded yet, so cancelling a change keeps the current file.
                if (uri != null) processSelectedAudio(uri);
                else if (audioFilePath == null) finish();
            });

    // ==================== 音频准备 ====================

    private void processSelectedAudio(@NonNull Uri uri) {
        // Shows 0% while copying; this stage never updates the percentage.
        showLoading(getString(R.string.progress_preprocessing) + " 0%");
        executor.execute(() -> {
            try {
                File dir = MediaUtils.getAppAudioDir(this);
                String name = getDisplayName(uri);
                // File.getName keeps only the last path segment, so a provider name containing
                // separators cannot place the copy outside the audio directory.
                if (name != null) name = new File(name).getName();
                if (name == null || name.isEmpty()) name = "audio_" + System.currentTimeMillis();
                // The timestamp prefix keeps repeated picks of the same file from overwriting each
                // other.
                File dest = new File(dir, "ra_src_" + System.currentTimeMillis() + "_" + name);
                if (!MediaUtils.copyUriToFile(this, uri, dest)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.error_audio_reverse_failed, Toast.LENGTH_SHORT).show();
                        // A failed copy closes the screen only when there is no earlier audio to
                        // fall back to.
                        if (audioFilePath == null) finish();
                    });
                    return;
                }
                String path = dest.getAbsolutePath();
                // Tries the media metadata first and falls back to the engine probe; zero or
                // negative from both means the file is rejected and its copy deleted.
                long dur = MediaUtils.getDuration(this, Uri.fromFile(dest));
                if (dur <= 0) dur = AudioEngine.getDurationMs(path);
                if (dur <= 0) {
                    dest.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                    });
                    return;
                }
                String info = AudioEngine.probeAudioInfo(path).describe();
                Bitmap cover = loadAudioCover(path);
                String finalName = name;
                long finalDur = dur;
                // Swapping the source happens on the main thread so it cannot interleave with
                // play-button clicks or preview callbacks.
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    // Playback is stopped and the old preview deleted before the paths change, and
                    // the controls stay disabled until the new preview succeeds.
                    stopPlayback();
                    cleanupReversedFile();
                    setControlsEnabled(false);
                    // Only the previous private copy is deleted; the new one at path was just
                    // created.
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = path;
                    audioDurationMs = finalDur;
                    displayName = finalName;
                    binding.tvFileName.setText(finalName);
                    binding.tvAudioInfo.setText(info);
                    if (cover != null) {
                        RequestBuilder<Drawable> req = Glide.with(this).load(cover)
                                .placeholder(R.drawable.bg_thumb_placeholder);
                        req.error(R.drawable.bg_thumb_placeholder).into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.bg_thumb_placeholder);
                    }
                    // Auto-play the new preview only if the screen is visible at this moment.
                    playIntent = isForeground;
                    reverseAudio();
                });
            } catch (Exception e) {
                // Any failure while copying or probing ends in the same error path; the partially
                // written copy is left as is.
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    failAndMaybeFinish();
                });
            }
        });
    }

    // ==================== 倒放预览 ====================

    private void reverseAudio() {
        if (audioFilePath == null) return;
        showLoading(getString(R.string.progress_reversing) + " 0%");
        File outDir = MediaUtils.getAppAudioDir(this);
        // A fresh timestamped name per run avoids clashing with a preview still held by the
        // player.
        File destFile = new File(outDir, "ra_preview_" + System.currentTimeMillis() + ".wav");
        // 预览输出为 pcm_s16le WAV
        AudioEngine.runFFmpegWithDuration(
                new String[]{"-y", "-i", audioFilePath,
                        "-af", "areverse",
                        "-acodec", "pcm_s16le",
                        destFile.getAbsolutePath()},
                new AudioEngine.ProcessCallback() {
                    @Override public void onProgress(int percent) {
                        updateLoadingText(getString(R.string.progress_reversing) + " " + percent + "%");
                    }
                    // The old preview is removed only here, after the new one exists, and both
                    // preview fields are set together.
                    @Override public void onSuccess(String outputPath) {
                        if (!isUiAlive()) return;
                        hideLoading();
                        cleanupReversedFile();
                        reversedPreviewFile = destFile;
                        reversedFilePath = outputPath;
                        setControlsEnabled(true);
                        // Both flags must hold: playIntent may have been cleared by a pause, and
                        // isForeground by leaving the screen during conversion.
                        if (playIntent && isForeground) {
                            playFile(outputPath);
                        }
                    }
                    @Override public void onError(String error) {
                        if (!isUiAlive()) return;
                        hideLoading();
                        // On failure the controls stay disabled, which also blocks export, until a
                        // new source is loaded.
                        setControlsEnabled(false);
                        Toast.makeText(ReverseAudioActivity.this,
                                error != null ? error : getString(R.string.error_audio_reverse_failed),
                                Toast.LENGTH_LONG).show();
                    }
                },
                destFile.getAbsolutePath(), audioDurationMs);
    }

    // ==================== 预览播放 ====================

    private void playFile(String path) {
        // prepare() is synchronous on the main thread; stopPlayback first releases any earlier
        // player so only one exists.
        if (!isUiAlive()) return;
        stopPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
            playIntent = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause);
            // The listener is attached after start(); completion resets both flags so the next tap
            // plays from the start.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                playIntent = false;
                if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_play);
            });
        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.error_audio_reverse_failed, Toast.LENGTH_SHORT).show();
        }
    }

    // ==================== 导出 ====================

    private void onExportClicked() {
        // Reached from the save dialog, so the source is checked again before exporting.
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.hint_select_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        stopPlayback();
        reverseForExport();
    }

    /**
     * 倒放并导出为 MP3。
     */
    private void reverseForExport() {
        if (audioFilePath == null) return;
        showLoading(getString(R.string.progress_saving) + " 0%");

        File outDir = MediaUtils.getAppAudioDir(this);
        // Example: a displayName of "song.final.mp3" yields "song.final"; a name like ".hidden"
        // keeps its leading dot because dot must be above 0.
        String baseName = displayName != null ? displayName : "reverse_audio";
        int dot = baseName.lastIndexOf('.');
        if (dot > 0) baseName = baseName.substring(0, dot);
        // A name typed in the dialog is sanitized, with the derived base as fallback, and replaces
        // the derived base.
        if (exportBaseName != null) baseName = MediaUtils.sanitizeFileName(exportBaseName, baseName);
        // "_reversed" is appended before building the final MP3 file name.
        File destFile = new File(outDir, MediaUtils.buildFileName(baseName + "_reversed", "mp3"));

        // 从原始音频直接生成 MP3 导出
        AudioEngine.runFFmpegWithDuration(
                new String[]{"-y", "-i", audioFilePath,
                        "-af", "areverse",
                        "-acodec", "libmp3lame",
                        "-b:a", "192k",
                        destFile.getAbsolutePath()},
                new AudioEngine.ProcessCallback() {
                    @Override public void onProgress(int percent) {
                        updateLoadingText(getString(R.string.progress_saving) + " " + percent + "%");
                    }
                    // The project is recorded and RESULT_OK set before the result screen opens, so
                    // the caller sees success even if this screen is closed afterwards.
                    @Override public void onSuccess(String outputPath) {
                        if (!isUiAlive()) return;
                        saveProject(outputPath);
                        Toast.makeText(ReverseAudioActivity.this, R.string.success_saved, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        hideLoading();
                        ActivityResultHelper.openResult(ReverseAudioActivity.this, outputPath);
                    }
                    @Override public void onError(String error) {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(ReverseAudioActivity.this,
                                error != null ? error : getString(R.string.error_audio_reverse_failed),
                                Toast.LENGTH_LONG).show();
                    }
                },
                destFile.getAbsolutePath(), audioDurationMs);
    }

    // ==================== 工具方法 ====================

    private String getDisplayName(@NonNull Uri uri) {
        // try-with-resources closes the cursor and skips a null one; any query failure falls
        // through to null.
        try (var cursor = getContentResolver().query(uri,
                new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                // getColumnIndex returns -1 when the provider omits the column, which also yields
                // null.
                if (idx >= 0) return cursor.getString(idx);
            }
        } catch (Exception ignored) {}
        return null;
    }

    private Bitmap loadAudioCover(String audioPath) {
        android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();
        try {
            mmr.setDataSource(audioPath);
            byte[] art = mmr.getEmbeddedPicture();
            // decodeByteArray returns null for unreadable image data, and the placeholder is shown
            // then.
            if (art != null && art.length > 0)
                return BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (Exception ignored) {
        } finally {
            // The retriever is released on every path, including when setDataSource throws.
            try { mmr.release(); } catch (Exception ignored) {}
        }
        return null;
    }

    private void saveProject(String audioPath) {
        String resolved = MediaUtils.resolveAudioPath(this, audioPath);
        try {
            File f = new File(resolved);
            long size = f.length();
            String ext = MediaUtils.getExtension(resolved);
            // With no extension the project format defaults to MP3; Locale.US keeps upper-casing
            // independent of the device language.
            if (ext.isEmpty()) ext = "mp3";
            AudioProject project = new AudioProject(
                    f.getName(), resolved, audioDurationMs,
                    ext.toUpperCase(Locale.US), size);
            // The insert runs on the calling thread, and failures are swallowed so the export
            // still reports success.
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {}
    }

    /**
     * The preview file is deleted only if it still exists, while the path is always cleared so the
     * play button refuses to play.
     */
    private void cleanupReversedFile() {
        if (reversedPreviewFile != null && reversedPreviewFile.exists()) {
            reversedPreviewFile.delete();
            reversedPreviewFile = null;
        }
        reversedFilePath = null;
    }

    private void stopPlayback() {
        isPlaying = false;
        // The play icon is reset first, even when there is no player, so the UI never shows pause
        // without playback.
        if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        if (mediaPlayer != null) {
            try {
                // stop() is called only while playing; release() runs either way and frees the
                // player.
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {}
            mediaPlayer = null;
        }
    }

    // ==================== UI 初始化 ====================

    private void launchFilePicker() { audioPickerLauncher.launch(new String[]{"audio/*"}); }

    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        // Disabled buttons are dimmed to 30% opacity.
        binding.btnPlayPause.setAlpha(enabled ? 1f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1f : 0.3f);
    }

    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            // Guards against clicks arriving while the button is disabled.
            if (!binding.btnPlayPause.isEnabled()) return;
            if (reversedFilePath == null) {
                Toast.makeText(this, R.string.hint_select_audio, Toast.LENGTH_SHORT).show();
                return;
            }
            // Pausing releases the player, so resuming plays the preview again from the beginning.
            if (isPlaying) {
                playIntent = false;
                pausePlayback();
            } else {
                playIntent = true;
                playFile(reversedFilePath);
            }
        });
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> { stopPlayback(); finish(); });
        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            stopPlayback();
            // The suggested name is the source base name, falling back to the module name; the
            // dialog callback stores the chosen name and then exports.
            ActivityResultHelper.showSaveDialog(this,
                    MediaUtils.sanitizeFileName(MediaUtils.getBaseName(displayName), getString(MODULE_NAME_RES)),
                    name -> { exportBaseName = name; onExportClicked(); });
        });
        // Playback stops before the picker opens; the current audio stays loaded until a new pick
        // succeeds.
        binding.btnChangeAudio.setOnClickListener(v -> {
            stopPlayback();
            launchFilePicker();
        });
    }

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat ctl = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        ctl.setAppearanceLightStatusBars(false);
        ctl.setAppearanceLightNavigationBars(false);
    }

    // ==================== UI 安全 ====================

    private void failAndMaybeFinish() {
        // Same failure handling as the copy path: hide the overlay, show a toast, close only if
        // nothing is loaded.
        hideLoading();
        Toast.makeText(this, R.string.error_audio_reverse_failed, Toast.LENGTH_SHORT).show();
        if (audioFilePath == null) finish();
    }
    /**
     * binding is nulled in onDestroy, so this also returns false for callbacks arriving after
     * destruction.
     */
    private boolean isUiAlive() { return binding != null && !isFinishing() && !isDestroyed(); }
    private void showLoading(String msg) {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.tvLoadingText.setText(msg);
    }
    /**
     * Each overlay helper is a no-op once the UI is gone, so background callbacks may call them at
     * any time.
     */
    private void hideLoading() { if (!isUiAlive()) return; binding.loadingOverlay.setVisibility(View.GONE); }
    private void updateLoadingText(String msg) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(msg);
    }

    private void pausePlayback() {
        // Acts only while a player exists and is playing; otherwise it leaves state untouched.
        if (mediaPlayer != null && isPlaying) {
            stopPlayback();
            isPlaying = false;
            if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        }
    }

    // ==================== 生命周期 ====================

    @Override protected void onResume() { super.onResume(); isForeground = true; }
    /**
     * Controls start disabled; without the extra the screen waits for the change-audio button.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityReverseAudioBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setControlsEnabled(false);
        String audioUri = getIntent().getStringExtra(EXTRA_AUDIO_URI);
        if (audioUri != null) processSelectedAudio(Uri.parse(audioUri));
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whether a returning result closes this screen is decided entirely by the helper.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) finish();
    }

    /**
     * Leaving the screen cancels any pending auto-play and stops the preview.
     */
    @Override protected void onPause() { super.onPause(); isForeground = false; playIntent = false; pausePlayback(); }
    @Override protected void onDestroy() {
        super.onDestroy();
        // Pending main-thread posts are dropped first so no queued result touches the screen
        // during teardown.
        mainHandler.removeCallbacksAndMessages(null);
        stopPlayback();
        cleanupReversedFile();
        // The private source copy is deleted along with the preview; exported MP3s are kept.
        if (audioFilePath != null) new File(audioFilePath).delete();
        executor.shutdown();
        // Nulling binding last makes every later isUiAlive check fail.
        binding = null;
    }
}
