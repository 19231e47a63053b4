/*
 * Imports an audio file, either picked by the user or passed in the launching intent, into a
 * private copy and shows its waveform, cover and info. The user sets a gain from 0 to 500 percent
 * with a slider, ±1 buttons and preset chips. Playback at 100 percent uses the source copy
 * directly. Any other percent is first rendered by AudioEngine.changeVolumeAsync into a temporary
 * preview file, and its callbacks return to the main thread through mainHandler. The playIntent,
 * isPlaying, previewValid, lastRenderedPercent and previewFile fields together decide whether play
 * or a volume change can reuse an existing file or must schedule a new render. Export copies or
 * renders to a named file, records it in the project database and opens the result, and onDestroy
 * deletes the source copy and the preview.
 */
package com.welteno.audio.editor.ui.booster;

import android.content.Intent;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityVolumeBoosterBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.view.WaveformView;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.files.MediaUtils;

/**
 * Volume booster screen.
 *
 * <p>Shows the waveform with zoom, preset percentages, fine +/-1% steps and a
 * 0..500% scale. The selected volume is rendered into a temporary preview file
 * for playback and exported as a new audio file.</p>
 */
public class VolumeBoosterActivity extends AdAwareActivity {

    /**
     * Set to null in onDestroy; isUiAlive checks it, so callbacks that arrive late skip all view
     * work.
     */
    private ActivityVolumeBoosterBinding binding;

    /**
     * Background results are posted here, so views and the player fields are touched from the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread runs imports, 100 percent exports and database inserts in the order they
     * were submitted; it is shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Absolute path of the private copy made by processSelectedAudio. It stays null until the
     * first import succeeds, and the copy is deleted when a new import replaces it and in
     * onDestroy.
     */
    private String audioFilePath;
    private String displayName;
    private String exportName;
    /**
     * Maps waveform progress between 0 and 1 to milliseconds, and is also passed to
     * changeVolumeAsync for renders and exports.
     */
    private long audioDurationMs;
    private float[] waveformData;

    private MediaPlayer mediaPlayer;
    /**
     * Current gain in percent. Every caller of setVolume clamps it to 0..500, and 100 means unity
     * gain, which needs no render.
     */
    private int volumePercent = 100;
    /**
     * isPlaying mirrors the MediaPlayer. playIntent records that the user wants to hear audio: it
     * survives the stop that renderAndPlay performs, and a finished render starts playback only
     * while it is set.
     */
    private boolean isPlaying = false;
    private boolean playIntent = false;
    /**
     * Runs 120 ms after the last scheduleRenderAfterParameterChange call. If the user paused in
     * the meantime, it only removes the loading overlay that was shown when the render was
     * scheduled.
     */
    private final Runnable renderAfterParameterChangeRunnable = () -> {
        if (playIntent && audioFilePath != null) {
            renderAndPlay();
        } else {
            hideLoading();
        }
    };

    /**
     * previewFile names the newest render request, even while that render is still running.
     * previewValid and lastRenderedPercent mark it as complete and matching, and
     * hasReusablePreview needs both plus the file on disk.
     */
    private File previewFile;
    private boolean previewValid = false;
    private int lastRenderedPercent = -1;

    /**
     * Chips appear in this order, and presetChips[i] holds the view for PRESET_PERCENTS[i].
     */
    private static final int[] PRESET_PERCENTS = {50, 100, 150, 200, 300, 500};
    private final TextView[] presetChips = new TextView[PRESET_PERCENTS.length];

    // Palette values used by this screen.
    private static final int COLOR_BACKGROUND = 0xFF121218;
    private static final int COLOR_ICON_ENABLED = Color.WHITE;
    private static final int COLOR_ICON_DISABLED = 0xFF666666;

    /**
     * Passed to sanitizeFileName together with the base name when the default save name is built.
     */
    private static final int MODULE_NAME_RES = R.string.module_booster;

    /**
     * Registered in a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. Cancelling with no audio loaded closes the screen; cancelling after a
     * successful load keeps the current file.
     */
    private final androidx.activity.result.ActivityResultLauncher<String[]> filePickerLauncher =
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
        binding = ActivityVolumeBoosterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupWaveform();
        setupVolumeControls();
        setupPlaybackControls();
        setupPresetChips();

        // Paints 100%, 0.0 dB, the highlighted 100% chip and 0:00.0 / 0:00.0 before any audio
        // exists.
        updateVolumeDisplay();
        updatePresetSelection();
        updatePositionDisplay(0);
        // Controls stay disabled until processSelectedAudio succeeds. Without an audio_uri extra,
        // the screen waits for the change-audio button.
        setControlsEnabled(false);

        String audioUriStr = getIntent().getStringExtra("audio_uri");
        if (audioUriStr == null) {
            audioUriStr = getIntent().getStringExtra("audio_uri");
        }
        if (audioUriStr != null) {
            processSelectedAudio(Uri.parse(audioUriStr));
        }
    }

    /**
     * Both bars take the dark background colour, so their icons are switched to the light-on-dark
     * appearance.
     */
    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(
                getWindow(), getWindow().getDecorView());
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
            // Keeping the suggested name stores null, so exportResult then builds the file name
            // from "boosted" rather than from the suggestion.
            ActivityResultHelper.showSaveDialog(this, getDefaultSaveName(), name -> {
                exportName = name.equals(getDefaultSaveName()) ? null : name;
                exportResult();
            });
        });
        binding.btnChangeAudio.setOnClickListener(v -> {
            pausePlaybackIfNeeded();
            launchFilePicker();
        });
    }

    private void setupVolumeControls() {
        // Used as a 0..500% scale; the preview is rebuilt only when the slide finishes.
        binding.seekbarVolume.setVolumeRange(0f, 500f);
        binding.seekbarVolume.setStep(1f);
        binding.seekbarVolume.setVolume(volumePercent);
        binding.seekbarVolume.setOnVolumeChangeListener(volume -> {
            // Rounds and clamps the slider's float, so 149.6 becomes 150. An unchanged integer is
            // ignored, which keeps tiny drags from redrawing.
            int percent = Math.max(0, Math.min(500, Math.round(volume)));
            if (percent == volumePercent) return;
            // Update count/waveform/presets while the user drags, without
            // stopping playback or rendering a new preview.
            setVolume(percent, false);
        });
        // Only the end of a drag can trigger a render, and only while the user wants audio. The
        // setVolume calls made during the drag have already discarded the old preview.
        binding.seekbarVolume.setOnSlideFinishedListener(volume -> {
            if (playIntent && audioFilePath != null) {
                scheduleRenderAfterParameterChange();
            }
        });
        // Each press clamps the result to 0..500 and, while playing, replays or re-renders at
        // once.
        binding.btnVolMinus.setOnClickListener(v -> {
            setVolume(Math.max(0, volumePercent - 1), true);
        });
        binding.btnVolPlus.setOnClickListener(v -> {
            setVolume(Math.min(500, volumePercent + 1), true);
        });
    }

    private void setupWaveform() {
        binding.waveformView.setShowSelection(false);
        binding.waveformView.setPlaybackCursorVisible(true);
        binding.waveformView.setPlaybackProgress(0f);
        binding.waveformView.setWaveformColor(0xFF14A3FF);
        binding.waveformView.setSelectedWaveformColor(0xFF14A3FF);
        binding.waveformView.setContentSidePaddingPx(0f);
        // The drawn peaks scale with the gain, so at 200% they are drawn twice as tall.
        binding.waveformView.setAmplitudeScale(volumePercent / 100f);
        binding.waveformView.setOnWaveformTouchListener(new WaveformView.OnWaveformTouchListener() {
            @Override public void onSeek(float progress) {
                if (audioDurationMs <= 0) return;
                // For example, progress 0.25 of 240000 ms gives 60000 ms. The clamp keeps touches
                // at the edges inside the track.
                long pos = (long) (progress * audioDurationMs);
                pos = Math.max(0, Math.min(audioDurationMs, pos));
                binding.waveformView.setPlaybackProgress((float) pos / audioDurationMs);
                updatePositionDisplay(pos);
                // The running player is seeked only while previewValid is set or the source is
                // played at 100%. The cursor position is still read by startPlayingFile on the next start.
                if (mediaPlayer != null && (previewValid || volumePercent == 100)) {
                    try { mediaPlayer.seekTo((int) pos); } catch (Exception ignored) {}
                }
            }
            @Override public void onSelectionChanged(float start, float end) { }
        });
        binding.waveformView.setOnZoomChangeListener(zoomLevel -> updateZoomButtons());
    }

    private void setupPlaybackControls() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) return;
            togglePlayback();
        });
        // Zoom moves by a factor of 1.25 per press, and updateZoomButtons disables a button once
        // its limit is reached.
        binding.btnZoomOut.setOnClickListener(v -> {
            if (!binding.btnZoomOut.isEnabled()) return;
            float next = binding.waveformView.getZoomLevel() / 1.25f;
            binding.waveformView.setZoomLevel(next);
            updateZoomButtons();
        });
        binding.btnZoomIn.setOnClickListener(v -> {
            if (!binding.btnZoomIn.isEnabled()) return;
            float next = binding.waveformView.getZoomLevel() * 1.25f;
            binding.waveformView.setZoomLevel(next);
            updateZoomButtons();
        });
    }

    /**
     * Chips are built in code from dp sizes. At density 2, a chip is 64 px high with 28 px side
     * padding and a 20 px gap before every chip except the first.
     */
    private void setupPresetChips() {
        binding.presetChipContainer.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int chipHeight = (int) (32 * density);
        int chipHorizontal = (int) (14 * density);
        int gap = (int) (10 * density);
        for (int i = 0; i < PRESET_PERCENTS.length; i++) {
            final int percent = PRESET_PERCENTS[i];
            TextView chip = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, chipHeight);
            if (i > 0) params.setMarginStart(gap);
            chip.setLayoutParams(params);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(chipHorizontal, 0, chipHorizontal, 0);
            chip.setText(percent + "%");
            chip.setTextColor(0xFF999999);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            chip.setBackgroundResource(R.drawable.bg_booster_preset_chip_unselected);
            chip.setClickable(true);
            chip.setFocusable(true);
            // A chip behaves like the ±1 buttons and restarts the preview while playing.
            chip.setOnClickListener(v -> setVolume(percent, true));
            binding.presetChipContainer.addView(chip);
            presetChips[i] = chip;
        }
    }

    /**
     * Single path for volume changes. It updates the percent and dB labels, the chip highlight and
     * the waveform scale, then discards the preview because its gain no longer matches. An
     * unchanged percent returns before anything is redrawn.
     */
    private void setVolume(int percent, boolean restartPreview) {
        if (percent == volumePercent) return;
        volumePercent = percent;

        // The slider may already show this value; only push it when it differs.
        if (Math.round(binding.seekbarVolume.getVolume()) != percent) {
            binding.seekbarVolume.setVolume(percent);
        }
        updateVolumeDisplay();
        updatePresetSelection();
        binding.waveformView.setAmplitudeScale(volumePercent / 100f);
        // Running this before the restart check makes hasReusablePreview false for any percent
        // other than 100, so a new render follows.
        invalidatePreview();

        if (restartPreview && playIntent && audioFilePath != null) {
            // At 100% the source copy is reusable, so playback restarts immediately without a
            // render.
            if (hasReusablePreview()) {
                startPlayingFile(getPreviewPlaybackPath());
            } else {
                scheduleRenderAfterParameterChange();
            }
        }
    }

    /**
     * Shared by the end-of-drag listener and setVolume. A reusable file is played straight away,
     * and anything else waits for a debounced render.
     */
    private void scheduleRenderAfterParameterChange() {
        if (!playIntent || audioFilePath == null) return;
        if (hasReusablePreview()) {
            startPlayingFile(getPreviewPlaybackPath());
            return;
        }
        // The loading overlay appears immediately; rendering waits a short time
        // so multiple fast preset taps collapse into the final value only.
        showLoading(getString(R.string.loading_rendering) + " 0%");
        // Dropping the pending runnable first means several chip taps within 120 ms produce a
        // single render, at the last percent.
        mainHandler.removeCallbacks(renderAfterParameterChangeRunnable);
        mainHandler.postDelayed(renderAfterParameterChangeRunnable, 120);
    }

    /**
     * Disabled controls are dimmed to 0.3 alpha. The zoom buttons follow their own rule in
     * updateZoomButtons, which also requires loaded audio.
     */
    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        binding.btnPlayPause.setAlpha(enabled ? 1f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1f : 0.3f);
        binding.btnVolMinus.setEnabled(enabled);
        binding.btnVolMinus.setAlpha(enabled ? 1f : 0.3f);
        binding.btnVolPlus.setEnabled(enabled);
        binding.btnVolPlus.setAlpha(enabled ? 1f : 0.3f);
        binding.seekbarVolume.setEnabled(enabled);
        updateZoomButtons();
    }

    /**
     * Shows the overlay on the main thread, then after 120 ms runs the work on the executor. That
     * work copies the uri into the app audio folder, finds the duration, extracts peaks and reads
     * the cover, and the result is applied on the main thread. Failure paths call failAndFinish,
     * which closes the screen only when no earlier audio is loaded.
     */
    private void processSelectedAudio(Uri uri) {
        showProcessingLoading(getString(R.string.loading_importing) + " 0%");
        mainHandler.postDelayed(() -> executor.execute(() -> {
            File destFile = null;
            try {
                File audioDir = MediaUtils.getAppAudioDir(this);
                String pickedName = getDisplayName(uri);
                String name = pickedName == null || pickedName.isEmpty()
                        ? "audio_" + System.currentTimeMillis() : pickedName;
                // getName keeps only the last path segment, so the copy lands directly in
                // audioDir. The millisecond prefix keeps repeated imports of the same name apart.
                String fileComponent = new File(name).getName();
                destFile = new File(audioDir, "boost_src_" + System.currentTimeMillis() + "_" + fileComponent);

                boolean ok = MediaUtils.copyUriToFile(this, uri, destFile);
                if (!ok) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndFinish();
                    });
                    return;
                }

                updateLoadingText(getString(R.string.loading_importing) + " 20%");
                String localPath = destFile.getAbsolutePath();

                // The duration comes from a chain: the probe first, then MediaUtils.getDuration on
                // a file uri, then AudioEngine.getDurationMs. The file is rejected only when the
                // last result is still not positive.
                AudioEngine.AudioInfo info = AudioEngine.probeAudioInfo(localPath);
                long probedMs = info.durationMs;
                if (probedMs <= 0) probedMs = MediaUtils.getDuration(this, Uri.fromFile(destFile));
                long duration = probedMs <= 0 ? AudioEngine.getDurationMs(localPath) : probedMs;
                if (duration <= 0) {
                    destFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndFinish();
                    });
                    return;
                }

                updateLoadingText(getString(R.string.loading_importing) + " 45%");
                // Extracts 500 peak values for the waveform view.
                float[] peaks = AudioEngine.extractWaveform(localPath, 500);
                updateLoadingText(getString(R.string.loading_importing) + " 90%");
                Bitmap cover = loadAudioCover(localPath);
                String infoText = info.describe();

                mainHandler.post(() -> {
                    // The screen closed during import, so the new copy is deleted because no field
                    // refers to it.
                    if (!isUiAlive()) {
                        new File(localPath).delete();
                        return;
                    }
                    updateLoadingText(getString(R.string.loading_importing) + " 100%");
                    hideLoading();
                    // The previous source copy is deleted only once the new one is ready, so a
                    // failed import leaves the old audio in place.
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = localPath;
                    audioDurationMs = duration;
                    waveformData = peaks;
                    displayName = name;
                    binding.tvFileName.setText(name);
                    binding.tvAudioInfo.setText(infoText);
                    if (cover != null) {
                        ((RequestBuilder) ((RequestBuilder) Glide.with(this)
                                .load(cover)
                                .placeholder(R.drawable.feature2))
                                .error(R.drawable.feature2))
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.feature2);
                    }
                    binding.waveformView.setTotalDurationMs(audioDurationMs);
                    binding.waveformView.setAmplitudes(waveformData);
                    binding.waveformView.setShowSelection(false);
                    binding.waveformView.setPlaybackProgress(0f);
                    binding.waveformView.setPlaybackCursorVisible(true);
                    // stopPlayback clears playIntent, and invalidatePreview drops any preview
                    // rendered from the previous file.
                    stopPlayback();
                    invalidatePreview();
                    setVolume(volumePercent, false);
                    setControlsEnabled(true);
                    updatePositionDisplay(0);
                });
            } catch (Exception e) {
                if (destFile != null) destFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    failAndFinish();
                });
            }
        }), 120);
    }

    /**
     * Uses stopPlayback(false), which keeps playIntent so the finished render can start playback.
     * Each render writes a new timestamped file that becomes previewFile. renderedPercent and out
     * are captured so the callback can tell whether its render is still current.
     */
    private void renderAndPlay() {
        if (audioFilePath == null) return;
        stopPlayback(false);

        if (hasReusablePreview()) {
            hideLoading();
            if (playIntent) startPlayingFile(getPreviewPlaybackPath());
            return;
        }

        showLoading(getString(R.string.loading_rendering) + " 0%");
        File out = new File(MediaUtils.getAppAudioDir(this),
                "boost_preview_" + System.currentTimeMillis() + ".mp3");
        // Assigning previewFile before the render finishes lets a later render or
        // invalidatePreview replace it, which makes previewFile differ from out when the stale
        // callback arrives.
        previewFile = out;
        float gain = volumePercent / 100f;
        final int renderedPercent = volumePercent;
        AudioEngine.changeVolumeAsync(audioFilePath, gain, out.getAbsolutePath(), new AudioEngine.ProcessCallback() {
            @Override public void onProgress(int percent) {
                mainHandler.post(() -> {
                        showProgress(percent);
                });
            }

            @Override public void onSuccess(String outputPath) {
                mainHandler.post(() -> {
                        handleSuccess(outputPath);
                });
            }

            @Override public void onError(String errorMsg) {
                mainHandler.post(() -> {
                        handleError(errorMsg);
                });
            }

            private void showProgress(int percent) {
                updateLoadingText(getString(R.string.loading_rendering) + " " + percent + "%");
            }

            private void handleSuccess(String outputPath) {
                if (!isUiAlive()) {
                    // Nothing will use this output once the screen is gone, so it is deleted here.
                    out.delete();
                    return;
                }
                updateLoadingText(getString(R.string.loading_rendering) + " 100%");
                hideLoading();
                // A render that no longer matches the current percent or preview file is not kept.
                if (renderedPercent != volumePercent || previewFile != out) return;
                previewValid = true;
                lastRenderedPercent = renderedPercent;
                if (playIntent) startPlayingFile(outputPath);
            }

            private void handleError(String errorMsg) {
                if (!isUiAlive()) return;
                hideLoading();
                Toast.makeText(VolumeBoosterActivity.this,
                        errorMsg != null ? errorMsg : getString(R.string.error_process_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }, audioDurationMs);
    }

    /**
     * Returns the path to play: the source file at 100%, otherwise the rendered
     * preview, or the source file if no preview exists.
     */
    private String getPreviewPlaybackPath() {
        if (volumePercent == 100) return audioFilePath;
        return previewFile != null ? previewFile.getAbsolutePath() : audioFilePath;
    }

    /**
     * At 100% the source copy counts as reusable. Otherwise, lastRenderedPercent 150, volume 150
     * and an existing file allow reuse, while moving to 151 needs a new render.
     */
    private boolean hasReusablePreview() {
        if (volumePercent == 100) return audioFilePath != null;
        return previewValid && lastRenderedPercent == volumePercent
                && previewFile != null && previewFile.exists();
    }

    /**
     * previewFile is cleared only when its file exists. While a render has not yet written its
     * file, previewFile keeps pointing at it, and handleSuccess then relies on the percent
     * comparison.
     */
    private void invalidatePreview() {
        previewValid = false;
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
            previewFile = null;
        }
    }

    private void togglePlayback() {
        if (audioFilePath == null) return;
        if (isPlaying) {
            playIntent = false;
            pausePlayback();
        } else {
            // playIntent is set before starting, so a render started here plays as soon as it
            // succeeds.
            playIntent = true;
            if (hasReusablePreview()) {
                startPlayingFile(getPreviewPlaybackPath());
            } else {
                renderAndPlay();
            }
        }
    }

    /**
     * Does nothing when no audio is playing; otherwise it drops the wish to play before stopping.
     */
    private void pausePlaybackIfNeeded() {
        if (isPlaying) {
            playIntent = false;
            pausePlayback();
        }
    }

    /**
     * Pausing releases the player. The next start creates a new one and seeks to the waveform
     * cursor, so the resume position comes from the cursor.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            stopMediaPlayer();
            isPlaying = false;
            if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.vector_play);
        }
    }

    private void stopPlayback() { stopPlayback(true); }

    /**
     * The no-argument form clears playIntent; renderAndPlay passes false to keep it.
     */
    private void stopPlayback(boolean clearPlayIntent) {
        if (clearPlayIntent) playIntent = false;
        isPlaying = false;
        stopMediaPlayer();
        if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.vector_play);
    }

    /**
     * Exceptions from stop or release are ignored. The field is nulled either way, so the next
     * start builds a fresh player.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {}
            mediaPlayer = null;
        }
    }

    /**
     * prepare runs synchronously on the main thread. The start position comes from the waveform
     * progress, so progress 0.5 of 10000 ms starts at 5000 ms. Any failure clears playIntent,
     * hides the overlay and shows a toast.
     */
    private void startPlayingFile(String path) {
        if (!isUiAlive()) return;
        stopMediaPlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();

            long startMs = Math.max(0, Math.min(audioDurationMs,
                    (long) (binding.waveformView.getPlaybackProgress() * audioDurationMs)));
            if (startMs > 0) mediaPlayer.seekTo((int) startMs);

            // When playback ends, the cursor returns to the start and the wish to play is cleared,
            // so the next press plays from 0.
            mediaPlayer.setOnCompletionListener(mp -> {
                        playIntent = false;
                        isPlaying = false;
                        if (isUiAlive()) {
                            binding.btnPlayPause.setImageResource(R.drawable.vector_play);
                            binding.waveformView.setPlaybackProgress(0f);
                            updatePositionDisplay(0);
                        }
                    });
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.vector_pause);
            startPlaybackUpdater();
        } catch (Exception e) {
            playIntent = false;
            hideLoading();
            Toast.makeText(this, R.string.error_process_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Polls every 50 ms on the main thread. The loop ends by not reposting once isPlaying is false
     * or the player is gone, and progress uses the player's own position and duration.
     */
    private void startPlaybackUpdater() {
        mainHandler.post(new Runnable() {
            @Override public void run() {
                if (!isUiAlive()) return;
                if (isPlaying && mediaPlayer != null) {
                    try {
                        int pos = mediaPlayer.getCurrentPosition();
                        int duration = mediaPlayer.getDuration();
                        if (duration > 0) {
                            binding.waveformView.setPlaybackProgress((float) pos / duration);
                        }
                        updatePositionDisplay(pos);
                    } catch (Exception ignored) {}
                    mainHandler.postDelayed(this, 50);
                }
            }
        });
    }

    /**
     * dB is 20·log10(percent/100): 200% shows +6.0 dB, 50% shows -6.0 dB and 100% shows 0.0 dB
     * without a sign. 0% is shown as -∞. Locale.US keeps a dot as the decimal separator.
     */
    private void updateVolumeDisplay() {
        binding.tvVolumePercent.setText(volumePercent + "%");
        double db;
        if (volumePercent <= 0) db = -99.0;
        else db = 20.0 * Math.log10(volumePercent / 100.0);
        String dbText;
        if (db > 0.0) dbText = String.format(Locale.US, "+%.1f dB", db);
        else if (db <= -99.0) dbText = "-∞ dB";
        else dbText = String.format(Locale.US, "%.1f dB", db);
        binding.tvVolumeDb.setText(dbText);
    }

    private void updatePresetSelection() {
        for (int i = 0; i < PRESET_PERCENTS.length; i++) {
            TextView chip = presetChips[i];
            // Chips are null until setupPresetChips has filled the array.
            if (chip == null) continue;
            boolean selected = PRESET_PERCENTS[i] == volumePercent;
            chip.setBackgroundResource(selected
                    ? R.drawable.bg_booster_preset_chip_selected
                    : R.drawable.bg_booster_preset_chip_unselected);
            chip.setTextColor(selected ? 0xFF14A3FF : 0xFF999999);
        }
    }

    /**
     * Both buttons need loaded audio. Limits near 1 and 50 are compared with a small margin, so a
     * level that is a float rounding error away from a limit counts as that limit.
     */
    private void updateZoomButtons() {
        boolean hasAudio = audioFilePath != null;
        float zoom = binding.waveformView.getZoomLevel();
        boolean canZoomOut = hasAudio && zoom > 1.01f;
        boolean canZoomIn = hasAudio && zoom < 49.99f;
        binding.btnZoomOut.setEnabled(canZoomOut);
        binding.btnZoomIn.setEnabled(canZoomIn);
        binding.btnZoomOut.setColorFilter(canZoomOut ? COLOR_ICON_ENABLED : COLOR_ICON_DISABLED);
        binding.btnZoomIn.setColorFilter(canZoomIn ? COLOR_ICON_ENABLED : COLOR_ICON_DISABLED);
    }

    private void showProcessingLoading(String text) {
        showOverlayLoading(text);
    }

    private void showLoading(String text) {
        showOverlayLoading(text);
    }

    /**
     * bringToFront and requestFocus keep the overlay drawn above the content while it is shown.
     */
    private void showOverlayLoading(String text) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(text);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    private void hideLoading() {
        if (isUiAlive()) binding.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Safe to call from the executor, because off-main callers repost to the main thread. The text
     * is set whether or not the overlay is visible.
     */
    private void updateLoadingText(String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(text));
            return;
        }
        if (!isUiAlive()) return;
        if (binding.loadingOverlay.getVisibility() == View.VISIBLE) {
            binding.tvLoadingText.setText(text);
        } else {
            binding.tvLoadingText.setText(text);
        }
    }

    /**
     * Names the output with buildTimestampedName, using the "boosted" base when no custom name was
     * chosen. At 100% the source is copied on the executor; any other percent is rendered with
     * changeVolumeAsync. Both success paths save a project row, show a toast, set RESULT_OK and
     * open the result.
     */
    private void exportResult() {
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.error_no_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        stopPlayback();
        showLoading(getString(R.string.loading_exporting) + " 0%");
        File outDir = MediaUtils.getAppAudioDir(this);
        String fileName = MediaUtils.buildTimestampedName(
                exportName != null ? MediaUtils.sanitizeFileName(exportName, "boosted") : "boosted", "mp3");
        File out = new File(outDir, fileName);
        // The percent becomes a linear gain, so 250% becomes 2.5f.
        float gain = volumePercent / 100f;

        if (volumePercent == 100) {
            executor.execute(() -> {
                mainHandler.post(() -> updateLoadingText(getString(R.string.loading_exporting) + " 50%"));
                boolean ok = MediaUtils.copyFile(audioFilePath, out.getAbsolutePath());
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    if (ok) {
                        updateLoadingText(getString(R.string.loading_exporting) + " 100%");
                        saveProject(out.getAbsolutePath());
                        Toast.makeText(this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        hideLoading();
                        ActivityResultHelper.openResult(this, out.getAbsolutePath());
                    } else {
                        hideLoading();
                        Toast.makeText(this, R.string.error_process_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            });
            return;
        }

        AudioEngine.changeVolumeAsync(audioFilePath, gain, out.getAbsolutePath(), new AudioEngine.ProcessCallback() {
            @Override public void onProgress(int percent) {
                mainHandler.post(() -> {
                        showProgress(percent);
                });
            }

            @Override public void onSuccess(String outputPath) {
                mainHandler.post(() -> {
                        handleSuccess(outputPath);
                });
            }

            @Override public void onError(String errorMsg) {
                mainHandler.post(() -> {
                        handleError(errorMsg);
                });
            }

            private void showProgress(int percent) {
                updateLoadingText(getString(R.string.loading_exporting) + " " + percent + "%");
            }

            private void handleSuccess(String outputPath) {
                if (!isUiAlive()) return;
                updateLoadingText(getString(R.string.loading_exporting) + " 100%");
                saveProject(outputPath);
                Toast.makeText(VolumeBoosterActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                hideLoading();
                ActivityResultHelper.openResult(VolumeBoosterActivity.this, outputPath);
            }

            private void handleError(String errorMsg) {
                if (!isUiAlive()) return;
                hideLoading();
                Toast.makeText(VolumeBoosterActivity.this,
                        errorMsg != null ? errorMsg : getString(R.string.error_process_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }, audioDurationMs);
    }

    /**
     * Resolves the stored path, reads the size and extension (mp3 when there is none) and inserts
     * the row on the executor, off the main thread. An exception here only skips the database
     * record; the exported file stays.
     */
    private void saveProject(String outputPath) {
        String resolved = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            File savedFile = new File(resolved);
            long fileSize = savedFile.length();
            String ext = MediaUtils.getExtension(resolved);
            AudioProject project = new AudioProject(
                    MediaUtils.getBaseName(resolved),
                    resolved,
                    audioDurationMs,
                    ext.isEmpty() ? "mp3" : ext,
                    fileSize
            );
            executor.execute(() -> AppDatabase.getInstance(this).projectDao().insert(project));
        } catch (Exception ignored) { }
    }

    /**
     * Closes the screen only when no audio was loaded before; otherwise the previous audio remains
     * usable.
     */
    private void failAndFinish() {
        hideLoading();
        Toast.makeText(this, R.string.error_process_failed, Toast.LENGTH_SHORT).show();
        if (audioFilePath == null) finish();
    }

    /**
     * Uses the display name, or else the base name of the source copy, with its extension
     * stripped, so "song.mp3" suggests "song".
     */
    private String getDefaultSaveName() {
        String name = displayName;
        if (name == null || name.isEmpty()) {
            name = MediaUtils.getBaseName(audioFilePath);
        }
        return MediaUtils.sanitizeFileName(MediaUtils.getBaseName(name), getString(MODULE_NAME_RES));
    }

    /**
     * Returns null when there is no cursor, no row or no column, or when the query throws.
     * processSelectedAudio then falls back to audio_ plus the current milliseconds.
     */
    private String getDisplayName(Uri uri) {
        try {
            Cursor cursor = getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (idx >= 0) return cursor.getString(idx);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ignored) { }
        return null;
    }

    /**
     * Decodes embedded artwork. It returns null when there is none or the retriever fails, and the
     * retriever is released in every case.
     */
    private Bitmap loadAudioCover(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            byte[] embeddedPicture = retriever.getEmbeddedPicture();
            if (embeddedPicture != null && embeddedPicture.length > 0) {
                return BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
            }
        } catch (Exception ignored) {
        } finally {
            try { retriever.release(); } catch (Exception ignored) { }
        }
        return null;
    }

    private void launchFilePicker() {
        filePickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * Truncates to tenths, so 83450 ms becomes 1:23.4; negative input shows 0:00.0.
     */
    private String formatTenthsTime(long ms) {
        long safeMs = Math.max(0, ms);
        long totalSeconds = safeMs / 1000L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        long tenths = (safeMs % 1000L) / 100L;
        return String.format(Locale.US, "%d:%02d.%d", minutes, seconds, tenths);
    }

    private void updatePositionDisplay(long progressMs) {
        if (!isUiAlive()) return;
        binding.tvPosition.setText(formatTenthsTime(progressMs)
                + " / " + formatTenthsTime(audioDurationMs));
    }

    /**
     * Every posted callback checks this before touching views.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityResultHelper decides whether a returning result, such as one from openResult,
        // closes this screen too.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Drops pending renders and updater ticks. executor.shutdown lets queued tasks finish but
        // accepts no new ones.
        mainHandler.removeCallbacksAndMessages(null);
        stopMediaPlayer();
        executor.shutdown();
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
        }
        if (audioFilePath != null) new File(audioFilePath).delete();
        // Cleared last, so callbacks that still run later see isUiAlive as false.
        binding = null;
    }

    @Override protected void onPause() {
        super.onPause();
        // Clearing playIntent first means a render finishing in the background does not start
        // playback after the screen returns.
        playIntent = false;
        pausePlaybackIfNeeded();
    }
}
