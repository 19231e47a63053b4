/*
 * Lets the user load one audio file, mark a span on its waveform, preview that span, and export it
 * as an MP3 with optional fade-in and fade-out. The export is either saved as a file or inserted
 * into MediaStore and made the default ringtone, notification or alarm sound. Loading copies the
 * picked document to a working file on a background thread, measures it and builds a waveform,
 * then hands the results to the main thread through mainHandler. That working copy feeds both the
 * MediaPlayer preview and the FFmpeg trim. The selection lives in the waveform view as fractions
 * from 0 to 1, and every millisecond value is that fraction times audioDurationMs. Setting a
 * system sound needs WRITE_SETTINGS, so the request is parked in pendingRingtoneType until the
 * settings screen returns.
 */
package com.welteno.audio.editor.ui.ringtonemaker;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.WindowInsetsControllerCompat;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityRingtoneMakerBinding;
import com.welteno.audio.editor.databinding.IncludeVideoAudioSliderBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.view.WaveformView;

import app.files.MediaUtils;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Locale;

public class RingtoneMakerActivity extends AdAwareActivity {

    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume a
     * parked set-as request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 2001;

    /**
     * ARGB colour painted onto both system bars in setupSystemBars.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;
    /**
     * Title string used as the fallback base name when the save dialog's suggested name is built
     * from the loaded file's name.
     */
    private static final int MODULE_NAME_RES = R.string.nav_ringtone_maker;

    /**
     * Set to null in onDestroy so isUiAlive reports false to background or Handler callbacks that
     * arrive after the screen is gone.
     */
    private ActivityRingtoneMakerBinding binding;

    // Audio state
    private String audioFilePath;
    /**
     * Last path segment of the picked document's display name, or a generated audio_<millis> name;
     * trimAndProcess strips its extension to form the output base name.
     */
    private String displayName;
    /**
     * Length of the working copy in ms; it is zero until a file loads, and the seek and playback
     * methods return early while it is zero or less.
     */
    private long audioDurationMs;

    /**
     * Registered in a field initializer, which runs before the activity starts, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String[]> audioPickerLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.OpenDocument(),
                    uri -> {
                        // A null uri means the picker was cancelled; the screen closes only if
                        // nothing has loaded yet, so cancelling a change of audio keeps the
                        // current file.
                        if (uri != null) {
                            processSelectedAudio(uri);
                        } else if (audioFilePath == null) {
                            finish();
                        }
                    });

    /**
     * Main-looper handler that worker threads use to get back onto the UI thread; it also
     * schedules the playback poller and delayed loading percents.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by startPlayback, then released and nulled by stopPlayback, so a paused or
     * stopped screen holds no player at all.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The poller currently scheduled, or null; it is kept so stopProgressUpdates can remove
     * exactly this callback.
     */
    private Runnable progressRunnable;
    private boolean isPlaying = false;

    /**
     * Highest percent shown in the current loading session; showLoading resets it to 0, and
     * updateLoadingProgress ignores lower values so late or out-of-order updates never move the
     * text backwards.
     */
    private int loadingPercent = 0;

    // Fade values
    private float fadeInSec = 0.5f;
    /**
     * Both fade lengths, in seconds, are held within 0..5 and at most half the selection by
     * clampFadeSeconds and updateSelectionLabels.
     */
    private float fadeOutSec = 0.5f;

    // For waiting on WRITE_SETTINGS
    private int pendingRingtoneType = -1;

    // Output name chosen in the save dialog
    private String chosenBaseName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before the setup calls below, since each one reaches its views
        // through it.
        binding = ActivityRingtoneMakerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupPlayback();
        setupFadeControls();
        setupSetAsButtons();

        // File info bar click to change audio
        binding.fileInfoBar.setOnClickListener(v -> launchFilePicker());
        binding.btnChangeAudio.setOnClickListener(v -> launchFilePicker());

        // Load the audio passed in by the caller, if any
        String intentUri = getIntent().getStringExtra("audio_uri");
        // The caller may pass a string URI under "audio_uri"; without it, the screen waits for the
        // user to open the picker from the file bar or the change button.
        if (intentUri != null) {
            processSelectedAudio(Uri.parse(intentUri));
        }
    }

    /**
     * Passing false to setAppearanceLight* keeps the bar icons from being drawn dark over the
     * fixed bar colour.
     */
    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        // Playback is stopped before finishing so the player is released at once rather than left
        // to onPause.
        binding.btnBack.setOnClickListener(v -> {
            stopPlayback();
            finish();
        });

        // Export suggests a name from the loaded file's base name, falling back to the screen
        // title, and starts saving only once the dialog returns a name.
        binding.btnExport.setOnClickListener(v -> {
            stopPlayback();
            // The chosen name is kept for trimAndProcess, which builds the output name from it.
            String base = MediaUtils.getBaseName(displayName);
            String defaultName =
                    MediaUtils.sanitizeFileName(base, getString(MODULE_NAME_RES));
            ActivityResultHelper.showSaveDialog(this, defaultName, outputName -> {
                chosenBaseName = outputName;
                processAndSaveFile();
            });
        });
    }

    // ---- Styled loader ----

    private void showLoading(String text) {
        // Resetting loadingPercent lets a new job start again from 0 despite the floor kept by
        // updateLoadingProgress.
        if (!isUiAlive()) return;
        loadingPercent = 0;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        updateLoadingText(text);
    }

    private void updateLoadingText(String text) {
        // Called from both main and worker threads; off the main thread the text is posted, and
        // the alive check is repeated inside the post because the screen may close before it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!isUiAlive()) return;
            binding.tvLoadingText.setText(text);
        } else {
            mainHandler.post(() -> {
                if (!isUiAlive()) return;
                binding.tvLoadingText.setText(text);
            });
        }
    }

    private void updateLoadingProgress(int percent) {
        // For example, 130 is shown as 100 and -5 as 0; if 45 is already shown, a late 20 is
        // dropped.
        int clamped = Math.max(0, Math.min(100, percent));
        if (clamped < loadingPercent) {
            return;
        }
        loadingPercent = clamped;
        updateLoadingText(getString(R.string.dialog_processing) + " " + clamped + "%");
    }

    /**
     * A delayed early nudge so the overlay shows movement before the engine reports; it is dropped
     * if the overlay has been hidden by then, meaning the job has already ended.
     */
    private void postLoadingProgress(int percent, long delayMs) {
        mainHandler.postDelayed(() -> {
            if (!isUiAlive()) return;
            if (binding.loadingOverlay.getVisibility() == View.VISIBLE) {
                updateLoadingProgress(percent);
            }
        }, delayMs);
    }

    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * True if the activity's view hierarchy is still attached and safe to
     * touch from a background / Handler callback. Guards against crashes
     * when the user closes the screen while audio is still processing.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private void launchFilePicker() {
        // OpenDocument takes the MIME filter as an array; its result arrives in the
        // audioPickerLauncher callback.
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    // ---- File processing ----

    private void processSelectedAudio(Uri uri) {
        // Copying, probing and waveform extraction all run on a new thread; progress steps through
        // 20, 45, 70 and 100 percent, and the results reach the fields only in the main-thread
        // post at the end.
        showLoading(getString(R.string.dialog_processing) + " 0%");

        new Thread(() -> {
            // Declared outside the try so the catch can delete a partly written copy.
            File workFile = null;
            try {
                // Copies are named rm_src_<millis>_<name>, so the timestamp keeps a new copy from
                // colliding with the one still in use until the swap on the main thread.
                File targetDir = MediaUtils.getAppAudioDir(this);

                // Get display name
                String name = getDisplayName(uri);
                if (name != null) {
                    // Keep only the final path segment of the reported name
                    name = new File(name).getName();
                }
                if (name == null || name.isEmpty()) {
                    // Used when the provider gives no name or the name has no final segment, so
                    // the working file and the labels always have a name.
                    name = "audio_" + System.currentTimeMillis();
                }

                // Copy the picked audio into the working directory
                workFile = new File(targetDir,
                        "rm_src_" + System.currentTimeMillis() + "_" + name);
                updateLoadingProgress(20);

                // On copy failure the error appears on the main thread, and the screen closes only
                // if nothing was loaded before; the failure branches below follow the same
                // pattern.
                if (!MediaUtils.copyUriToFile(this, uri, workFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.error_audio_decode,
                                Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }
                updateLoadingProgress(45);

                String path = workFile.getAbsolutePath();
                // A zero or negative result from either probe means the duration is unknown.
                long durationMs = MediaUtils.getDuration(this, Uri.fromFile(workFile));

                // Fallback: ask the audio engine for the duration
                if (durationMs <= 0) {
                    durationMs = AudioEngine.getDurationMs(path);
                }

                // A file with no known duration cannot be trimmed or previewed, so its copy is
                // deleted before the error is reported.
                if (durationMs <= 0) {
                    workFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.error_audio_decode,
                                Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }
                updateLoadingProgress(70);

                // Extract waveform
                float[] waveform = AudioEngine.extractWaveform(path, 400);
                // Audio info
                String infoText = AudioEngine.probeAudioInfo(path).describe();
                // The 400-value waveform and the info text were built off the main thread above;
                // from here on only UI work remains.
                updateLoadingProgress(100);

                // durationMs and name were reassigned above, so effectively final copies are
                // needed for the lambda.
                long finalDuration = durationMs;
                String finalPath = path;
                String finalName = name;

                mainHandler.post(() -> {
                    // If the screen closed during loading, the new copy is deleted so it is not
                    // left behind.
                    if (!isUiAlive()) {
                        new File(finalPath).delete();
                        return;
                    }
                    hideLoading();

                    // Stop existing playback
                    stopPlayback();

                    // Playback was stopped just before, so the player no longer holds the old
                    // copy; that copy is deleted before the fields switch to the new file.
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = finalPath;
                    audioDurationMs = finalDuration;
                    displayName = finalName;

                    // Update UI
                    binding.tvFileName.setText(finalName);
                    binding.tvAudioInfo.setText(infoText);

                    binding.waveformView.setAmplitudes(waveform);
                    binding.waveformView.setTotalDurationMs(audioDurationMs);
                    binding.waveformView.setShowSelection(true);
                    binding.waveformView.setPlaybackCursorVisible(true);

                    // Reset selection to full waveform
                    binding.waveformView.setSelection(0f, 1f);
                    // A new file starts with the cursor at its beginning, which is also the start
                    // of the reset full selection.
                    binding.waveformView.setPlaybackProgress(0f);

                    // Listen to selection changes and dragging
                    binding.waveformView.setOnWaveformTouchListener(
                            new WaveformView.OnWaveformTouchListener() {
                                @Override
                                public void onSelectionChanged(float start, float end) {
                                    // Labels refresh and fades are capped to the new selection,
                                    // and a cursor left outside the span is pulled back in.
                                    updateSelectionLabels();
                                    clampPlaybackCursorToSelection();
                                }

                                @Override
                                public void onDragStart() {
                                    // Dragging a handle pauses, which also parks the cursor at the
                                    // selection start.
                                    if (isPlaying) pausePlayback();
                                }

                                @Override
                                public void onDragEnd() {
                                    clampPlaybackCursorToSelection();
                                }

                                @Override
                                public void onSeek(float progress) {
                                    // The touch fraction becomes ms and is then forced inside the
                                    // selection; for example, 0.9 of 60000 ms is 54000 ms, which
                                    // drops to 45000 ms if the selection ends at 0.75.
                                    if (audioDurationMs <= 0) {
                                        return;
                                    }
                                    long seekMs = normalizeSeekMsToSelection(
                                            Math.round(progress * audioDurationMs));
                                    jumpPlaybackCursorTo(seekMs);
                                }
                            });

                    // Sets the first labels and fade caps for the full-file selection.
                    updateSelectionLabels();
                });

            } catch (Exception e) {
                // Any exception from the copy, the probes or the waveform lands here; the partial
                // copy is removed and the same error path runs.
                if (workFile != null) workFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, R.string.error_audio_decode,
                            Toast.LENGTH_SHORT).show();
                    if (audioFilePath == null) finish();
                });
            }
        }).start();
    }

    private String getDisplayName(Uri uri) {
        // Returns null when the query throws, returns no row or lacks the DISPLAY_NAME column; the
        // caller then generates a name.
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{android.provider.OpenableColumns.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(
                        android.provider.OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) return cursor.getString(idx);
            }
        } catch (Exception ignored) {}
        return null;
    }

    // ---- Playback ----

    private void setupPlayback() {
        binding.btnPlayPause.setOnClickListener(v -> togglePlayback());

        binding.btnSkipStart.setOnClickListener(v -> seekToSelectionStart());

        binding.btnSkipEnd.setOnClickListener(v -> seekToSelectionEnd());
    }

    /**
     * Pausing is a full stop that releases the player; the cursor returns to the selection start
     * because the next start always begins there.
     */
    private void pausePlayback() {
        stopPlayback();
        if (audioDurationMs > 0) {
            binding.waveformView.setPlaybackProgress(
                    (float) getSelectionStartMs() / audioDurationMs);
        }
    }

    /**
     * The cursor moves to the selection start and the waveform scrolls so that edge is visible.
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
     * Clamps first to the file, then to the selection; with 60000 ms and a selection of 0.25..0.75
     * (15000..45000 ms), 50000 gives 45000 and -200 gives 0, then 15000.
     */
    private long normalizeSeekMsToSelection(long requestedMs) {
        if (audioDurationMs <= 0) {
            return 0;
        }
        long clampedMs = Math.max(0, Math.min(audioDurationMs, requestedMs));
        return Math.max(getSelectionStartMs(), Math.min(getSelectionEndMs(), clampedMs));
    }

    /**
     * Moves a live player if there is one; while stopped the player is null, so only the cursor
     * moves and the next start still begins at the selection start.
     */
    private void jumpPlaybackCursorTo(long seekMs) {
        if (audioDurationMs <= 0) {
            return;
        }
        seekMs = normalizeSeekMsToSelection(seekMs);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo((int) seekMs);
            } catch (Exception ignored) {}
        }
        binding.waveformView.setPlaybackCursorVisible(true);
        binding.waveformView.setPlaybackProgress((float) seekMs / audioDurationMs);
    }

    /**
     * Rounded fraction times duration, kept at 0 or above; the end getter below caps at the file
     * length instead.
     */
    private long getSelectionStartMs() {
        float selStart = binding.waveformView.getSelectionStart();
        return Math.max(0, Math.round(selStart * audioDurationMs));
    }

    private long getSelectionEndMs() {
        return Math.min(audioDurationMs,
                Math.round(binding.waveformView.getSelectionEnd() * audioDurationMs));
    }

    /**
     * Moves the cursor only when it lies outside the selection; a cursor already inside keeps its
     * exact fraction.
     */
    private void clampPlaybackCursorToSelection() {
        if (audioDurationMs <= 0) {
            return;
        }
        long playbackMs = Math.round(
                binding.waveformView.getPlaybackProgress() * audioDurationMs);
        long normalizedMs = normalizeSeekMsToSelection(playbackMs);
        if (normalizedMs != playbackMs) {
            binding.waveformView.setPlaybackProgress((float) normalizedMs / audioDurationMs);
        }
        binding.waveformView.setPlaybackCursorVisible(true);
    }

    /**
     * Playback always starts at the selection start, never at the cursor position.
     */
    private long getPlaybackStartMs() {
        return getSelectionStartMs();
    }

    private void togglePlayback() {
        // Without a loaded file there is nothing to play, so the user gets a hint to open audio.
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.hint_open_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isPlaying) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void startPlayback() {
        if (audioFilePath == null || audioDurationMs <= 0) return;

        try {
            int startMs = (int) getPlaybackStartMs();
            int endMs = (int) getSelectionEndMs();
            int selectionDurationMs = endMs - startMs;
            // Selections under 100 ms are refused, matching the 0.1 s minimum that trimAndProcess
            // enforces.
            if (selectionDurationMs < 100) {
                hideLoading();
                Toast.makeText(this, R.string.rm_selected_too_short, Toast.LENGTH_SHORT).show();
                return;
            }

            // prepare() runs synchronously on the main thread; the completion listener covers
            // playback reaching the file's end, for example when the selection ends at 1.0.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(audioFilePath);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted());
            }

            // Each start seeks back to the selection start, which is why resuming after a pause
            // replays from that point.
            mediaPlayer.seekTo(startMs);

            binding.waveformView.setPlaybackProgress((float) startMs / audioDurationMs);
            binding.waveformView.setPlaybackCursorVisible(true);

            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause);

            // Start progress updates
            startProgressUpdates(endMs);

        } catch (Exception e) {
            // Any failure to create, prepare or start the player shows the decode error and
            // releases whatever was built.
            hideLoading();
            Toast.makeText(this, R.string.error_audio_decode, Toast.LENGTH_SHORT).show();
            stopPlayback();
        }
    }

    /**
     * Polls the position every 50 ms on the main handler; the loop ends itself once isPlaying is
     * false or the player is gone, and any earlier poller is removed first so only one runs.
     */
    private void startProgressUpdates(int endMs) {
        stopProgressUpdates();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isUiAlive()) return;
                if (mediaPlayer != null && isPlaying) {
                    int pos = mediaPlayer.getCurrentPosition();
                    // At the selection end the player is paused, not stopped, and completion is
                    // posted; the player stays prepared until the next stopPlayback.
                    if (pos >= endMs) {
                        try {
                            mediaPlayer.pause();
                        } catch (Exception ignored) {}
                        mainHandler.post(this::onPlaybackEnded);
                        return;
                    }
                    if (audioDurationMs > 0) {
                        binding.waveformView.setPlaybackProgress(
                                (float) pos / audioDurationMs);
                        binding.waveformView.setPlaybackCursorVisible(true);
                    }
                    mainHandler.postDelayed(this, 50);
                }
            }

            private void onPlaybackEnded() {
                if (!isUiAlive()) return;
                onPlaybackCompleted();
            }
        };
        mainHandler.post(progressRunnable);
    }

    /**
     * Shared by the poller and the MediaPlayer completion listener; the flag and poller are
     * cleared before the alive check, so they reset even when the UI is gone.
     */
    private void onPlaybackCompleted() {
        isPlaying = false;
        stopProgressUpdates();
        if (!isUiAlive()) return;
        binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        float selStart = binding.waveformView.getSelectionStart();
        // The cursor goes back to the selection start, the point where the next start will begin.
        binding.waveformView.setPlaybackProgress(selStart);
        binding.waveformView.setPlaybackCursorVisible(true);
    }

    /**
     * Clears the flag and removes the poller before releasing the player, so a pending poll cannot
     * read a released player.
     */
    private void stopPlayback() {
        isPlaying = false;
        stopProgressUpdates();
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        }

        if (mediaPlayer != null) {
            try {
                // stop() is called only while playing; release() runs in any state, and errors
                // from either are ignored.
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {}
            // The player is nulled even if release threw, so the next start builds a new one.
            mediaPlayer = null;
        }

        if (isUiAlive()) {
            binding.waveformView.setPlaybackCursorVisible(true);
        }
    }

    private void stopProgressUpdates() {
        if (progressRunnable != null) {
            mainHandler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    // ---- Fade controls ----

    private void setupFadeControls() {
        // Both sliders use the same wiring: a drag sets the value directly, while minus and plus
        // step by 0.1 s and write the clamped value back to the slider.
        setupFadeSlider(
                binding.fadeInSlider,
                R.string.rm_fade_in,
                fadeInSec,
                value -> {
                    fadeInSec = clampFadeSeconds(value);
                    binding.fadeInSlider.tvSliderValue.setText(formatSeconds(fadeInSec));
                },
                direction -> {
                    // For example, 0.5 s plus one step becomes 0.6 s; at the cap the value stays
                    // put.
                    fadeInSec = clampFadeSeconds(fadeInSec + direction * 0.1f);
                    binding.fadeInSlider.sliderView.setVolume(fadeInSec);
                    binding.fadeInSlider.tvSliderValue.setText(formatSeconds(fadeInSec));
                });

        setupFadeSlider(
                binding.fadeOutSlider,
                R.string.rm_fade_out,
                fadeOutSec,
                value -> {
                    fadeOutSec = clampFadeSeconds(value);
                    binding.fadeOutSlider.tvSliderValue.setText(formatSeconds(fadeOutSec));
                },
                direction -> {
                    fadeOutSec = clampFadeSeconds(fadeOutSec + direction * 0.1f);
                    binding.fadeOutSlider.sliderView.setVolume(fadeOutSec);
                    binding.fadeOutSlider.tvSliderValue.setText(formatSeconds(fadeOutSec));
                });
    }

    /**
     * Slider range 0..5 s in 0.1 s steps; calling onValueChange once with the initial value
     * applies the clamp and fills the label before any touch.
     */
    private void setupFadeSlider(
            IncludeVideoAudioSliderBinding slider,
            int titleRes,
            float initialValue,
            FloatChangeListener onValueChange,
            StepListener onStep) {
        slider.tvSliderTitle.setText(titleRes);
        slider.sliderView.setVolumeRange(0f, 5f);
        slider.sliderView.setStep(0.1f);
        slider.sliderView.setVolume(initialValue);
        onValueChange.onChanged(initialValue);

        slider.sliderView.setOnVolumeChangeListener(onValueChange::onChanged);
        slider.btnSliderMinus.setOnClickListener(v -> onStep.onStep(-1));
        slider.btnSliderPlus.setOnClickListener(v -> onStep.onStep(1));
    }

    /**
     * Without a selection length, for example before audio loads, the cap is 5 s; otherwise it is
     * half the selection, up to 5 s.
     */
    private float clampFadeSeconds(float seconds) {
        float maxFade = getSelectedDurationMs() > 0 ? getMaxFadeSec() : 5f;
        return Math.max(0f, Math.min(maxFade, seconds));
    }

    /**
     * Pushes the current fade values back into both sliders and their labels after an outside
     * change.
     */
    private void updateFadeLabels() {
        binding.fadeInSlider.sliderView.setVolume(fadeInSec);
        binding.fadeOutSlider.sliderView.setVolume(fadeOutSec);
        binding.fadeInSlider.tvSliderValue.setText(formatSeconds(fadeInSec));
        binding.fadeOutSlider.tvSliderValue.setText(formatSeconds(fadeOutSec));
    }

    /**
     * Lets each slider send raw values to its own clamp-and-label logic.
     */
    private interface FloatChangeListener {
        void onChanged(float value);
    }

    /**
     * Receives -1 or +1 from the minus and plus buttons.
     */
    private interface StepListener {
        void onStep(int direction);
    }

    /**
     * The literals 1, 2 and 4 are RingtoneManager's type values, which trimAndProcess and
     * setAsRingtone compare against; -1 is left for plain saving.
     */
    private void setupSetAsButtons() {
        binding.btnSetRingtone.setOnClickListener(v ->
                processAndSetAs(1)); // TYPE_RINGTONE

        binding.btnSetNotification.setOnClickListener(v ->
                processAndSetAs(2)); // TYPE_NOTIFICATION

        binding.btnSetAlarm.setOnClickListener(v ->
                processAndSetAs(4)); // TYPE_ALARM
    }

    // ---- Selection ----

    private long getSelectedDurationMs() {
        // Fraction span times file length; it is 0 while no audio is loaded, because
        // audioDurationMs is 0.
        float start = binding.waveformView.getSelectionStart();
        float end = binding.waveformView.getSelectionEnd();
        return Math.round((end - start) * audioDurationMs);
    }

    private float getMaxFadeSec() {
        long duration = getSelectedDurationMs();
        // Half the selection, up to 5 s; a 6000 ms selection gives 3 s and a 20000 ms one gives 5
        // s.
        return Math.min((duration / 1000f) / 2f, 5f);
    }

    private void updateSelectionLabels() {
        float start = binding.waveformView.getSelectionStart();
        float end = binding.waveformView.getSelectionEnd();
        long startMs = Math.round(start * audioDurationMs);
        long endMs = Math.round(end * audioDurationMs);

        binding.tvStartTime.setText(formatPrecise(startMs));
        binding.tvEndTime.setText(formatPrecise(endMs));
        binding.tvSelectedDuration.setText(formatPrecise(endMs - startMs));

        // Keep fade within selection bounds.
        float maxFade = getMaxFadeSec();
        // Fades are only lowered here; widening the selection later does not raise them back.
        if (fadeInSec > maxFade) fadeInSec = maxFade;
        if (fadeOutSec > maxFade) fadeOutSec = maxFade;
        updateFadeLabels();
    }

    private String formatSeconds(float sec) {
        // Zero and negative values show as "0s"; 0.5 shows as "0.5s".
        if (sec <= 0f) return "0s";
        return String.format(Locale.US, "%.1fs", sec);
    }

    private String formatPrecise(long ms) {
        // Only tenths of a second are shown; 75432 ms gives 1 minute, 15 s and 432 ms, shown as
        // "1:15.4".
        long totalSec = ms / 1000;
        long min = totalSec / 60;
        long sec = totalSec % 60;
        long msec = ms % 1000;
        return String.format(Locale.US, "%d:%02d.%d", min, sec, msec / 100);
    }

    // ---- Process and save ----

    private void processAndSaveFile() {
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.hint_open_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        stopPlayback();
        // -1 selects the save-as-file branch in trimAndProcess.
        trimAndProcess(-1); // Save as file
    }

    private void processAndSetAs(int type) {
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.hint_open_audio, Toast.LENGTH_SHORT).show();
            return;
        }

        // Check WRITE_SETTINGS permission
        if (!Settings.System.canWrite(this)) {
            pendingRingtoneType = type;
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
            return;
        }

        stopPlayback();
        trimAndProcess(type);
    }

    private void trimAndProcess(int ringtoneType) {
        showLoading(getString(R.string.dialog_processing) + " 0%");
        // Set-as jobs map engine progress into 10..90, so their early nudge is 10; saves map into
        // 5..99, so theirs is 5.
        postLoadingProgress(ringtoneType >= 0 ? 10 : 5, 250);
        float selStart = binding.waveformView.getSelectionStart();
        float selEnd = binding.waveformView.getSelectionEnd();
        // With 60000 ms and a selection of 0.25..0.75, startSec is 15.0 and durationSec is 30.0.
        float startSec = audioDurationMs * selStart / 1000f;
        float durationSec = (selEnd - selStart) * audioDurationMs / 1000f;

        // Anything under 0.1 s is refused before FFmpeg runs.
        if (durationSec < 0.1f) {
            hideLoading();
            Toast.makeText(this, R.string.rm_selected_too_short,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Build output path
        File outDir = MediaUtils.getAppAudioDir(this);
        // The extension is stripped only when the dot is not the first character, so "song.m4a"
        // gives "song" while ".mp3" stays whole.
        String baseName = displayName != null ? displayName : "ringtone";
        if (baseName.lastIndexOf('.') > 0) {
            baseName = baseName.substring(0, baseName.lastIndexOf('.'));
        }

        String suffix;
        // The suffix names the job type; its underscores are removed before it is appended, so
        // "song" becomes "songringtone".
        if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            suffix = "_ringtone_";
        } else if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
            suffix = "_notification_";
        } else if (ringtoneType == RingtoneManager.TYPE_ALARM) {
            suffix = "_alarm_";
        } else {
            suffix = "_trimmed_";
        }
        // The name from the save dialog replaces the base name only for plain saves, with the
        // file-based name as the sanitizing fallback.
        if (ringtoneType < 0 && chosenBaseName != null) {
            baseName = MediaUtils.sanitizeFileName(chosenBaseName, baseName);
        }
        File outFile = new File(outDir, MediaUtils.buildFileName(
                baseName + suffix.replace("_", ""), "mp3"));

        // Build FFmpeg command with fade filters
        StringBuilder filterBuilder = new StringBuilder();

        // Because -ss comes before -i, filter times count from the start of the trimmed clip, so
        // fade-in starts at 0.
        if (fadeInSec > 0) {
            filterBuilder.append(String.format(Locale.US,
                    "afade=t=in:st=0:d=%.2f", fadeInSec));
        }
        if (fadeOutSec > 0) {
            if (filterBuilder.length() > 0) {
                filterBuilder.append(",");
            }
            // With a 30 s clip and a 2 s fade-out, it starts at 28.00; a fade longer than the clip
            // starts at 0.
            float fadeOutStart = Math.max(0f, durationSec - fadeOutSec);
            filterBuilder.append(String.format(Locale.US,
                    "afade=t=out:st=%.2f:d=%.2f", fadeOutStart, fadeOutSec));
        }

        String[] command;
        // The two commands differ only in the -af filter; both overwrite with -y and encode MP3
        // with libmp3lame at 192k.
        if (filterBuilder.length() > 0) {
            command = new String[]{
                    "-y", "-ss", String.format(Locale.US, "%.3f", startSec),
                    "-t", String.format(Locale.US, "%.3f", durationSec),
                    "-i", audioFilePath,
                    "-af", filterBuilder.toString(),
                    "-acodec", "libmp3lame", "-b:a", "192k",
                    outFile.getAbsolutePath()
            };
        } else {
            command = new String[]{
                    "-y", "-ss", String.format(Locale.US, "%.3f", startSec),
                    "-t", String.format(Locale.US, "%.3f", durationSec),
                    "-i", audioFilePath,
                    "-acodec", "libmp3lame", "-b:a", "192k",
                    outFile.getAbsolutePath()
            };
        }

        // The clip length in ms, passed to the engine together with the output path.
        long totalDurationMs = Math.round(durationSec * 1000f);

        AudioEngine.runFFmpegWithDuration(command,
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int percent) {
                        // Set-as: 10 + 80% of the engine percent, within 10..90, so 50 shows 50;
                        // the last 10 points belong to the MediaStore copy. Save: 5 + 94%, within
                        // 5..99, so 100 shows 99 until the save completes.
                        int displayPercent = ringtoneType >= 0
                                ? Math.min(90, Math.max(10, 10 + Math.round(percent * 0.80f)))
                                : Math.min(99, Math.max(5, 5 + Math.round(percent * 0.94f)));
                        updateLoadingProgress(displayPercent);
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        // Set-as jobs go on to MediaStore; saves record a project, report
                        // completion and open the result.
                        if (ringtoneType >= 0) {
                            setAsRingtone(outputPath, ringtoneType);
                        } else {
                            updateLoadingProgress(100);
                            saveProject(outputPath);
                            Toast.makeText(RingtoneMakerActivity.this,
                                    R.string.save_complete, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            hideLoading();
                            ActivityResultHelper.openResult(RingtoneMakerActivity.this, outputPath);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // The engine's message is shown if present, otherwise the generic decode
                        // error.
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(RingtoneMakerActivity.this,
                                message != null ? message : getString(R.string.error_audio_decode),
                                Toast.LENGTH_LONG).show();
                    }
                }, outFile.getAbsolutePath(), totalDurationMs);
    }

    /**
     * Runs on a new thread because it copies the whole MP3 through the content resolver.
     */
    private void setAsRingtone(String filePath, int ringtoneType) {
        new Thread(() -> {
            try {
                File srcFile = new File(filePath);

                updateSetAsProgress(90);

                // Generate MediaStore URI and insert into MediaStore
                String title = srcFile.getName();
                // The title drops the extension when the dot is not the first character, while
                // DISPLAY_NAME keeps the full file name.
                if (title.lastIndexOf('.') > 0) {
                    title = title.substring(0, title.lastIndexOf('.'));
                }

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, srcFile.getName());
                values.put(MediaStore.MediaColumns.TITLE, title);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                // Only the flag that matches the requested type is true, and the entry is kept out
                // of music.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtoneType == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, ringtoneType == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.Media.IS_ALARM, ringtoneType == RingtoneManager.TYPE_ALARM);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                // RELATIVE_PATH exists only from Android Q. Before that, the entry is given a file
                // path in the public ringtones folder.
                Uri ringtoneUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
                    ringtoneUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                } else {
                    File ringtoneDir = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_RINGTONES);
                    ringtoneDir.mkdirs();
                    values.put(MediaStore.MediaColumns.DATA,
                            new File(ringtoneDir, srcFile.getName()).getAbsolutePath());
                    ringtoneUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // insert creates an empty MediaStore row; the bytes are written through its URI
                // below, and a null URI takes the error branch.
                Uri newUri = getContentResolver().insert(ringtoneUri, values);

                if (newUri != null) {
                    try (OutputStream out = getContentResolver().openOutputStream(newUri);
                         FileInputStream in = new FileInputStream(srcFile)) {
                        byte[] buf = new byte[8192];
                        int len;
                        long copied = 0;
                        // Kept at least 1 so an empty file cannot divide by zero.
                        long totalBytes = Math.max(1, srcFile.length());
                        int lastPercent = 90;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                            copied += len;
                            // The copy fills 90..99; halfway through a file gives 90 + round(4.5)
                            // = 95.
                            int copyPercent = 90 + Math.min(9, Math.round(copied * 9f / totalBytes));
                            if (copyPercent > lastPercent) {
                                lastPercent = copyPercent;
                                updateSetAsProgress(copyPercent);
                            }
                        }
                    }

                    // This system setting is why WRITE_SETTINGS is checked before the job starts.
                    RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, newUri);
                    updateSetAsProgress(100);

                    String titleMsg;
                    // Any type other than ringtone or notification gets the alarm wording.
                    if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        titleMsg = getString(R.string.rm_as_ringtone);
                    } else if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
                        titleMsg = getString(R.string.rm_as_notification);
                    } else {
                        titleMsg = getString(R.string.rm_as_alarm);
                    }

                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this,
                                getString(R.string.rm_set_as_success, titleMsg),
                                Toast.LENGTH_SHORT).show();
                    });
                } else {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.error_audio_decode,
                                Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, R.string.error_audio_decode,
                            Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Progress for the MediaStore stage goes through the same monotonic loader, so it continues
     * from the engine's 90.
     */
    private void updateSetAsProgress(int percent) {
        updateLoadingProgress(percent);
    }

    private void saveProject(String outputPath) {
        // The path is resolved again before its size and extension are read.
        outputPath = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            long fileSize = new File(outputPath).length();
            String ext = MediaUtils.getExtension(outputPath);
            // An output path with no extension is recorded as MP3.
            String format = ext.isEmpty() ? "mp3" : ext;

            // The stored duration is the current selection length, which is what the trimmed file
            // holds.
            AudioProject project = new AudioProject(
                    new File(outputPath).getName(),
                    outputPath,
                    getSelectedDurationMs(),
                    format.toUpperCase(Locale.US),
                    fileSize);

            // Errors from the database insert are swallowed, so the save still counts as done.
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the helper says the screen should close, it finishes before any request code is
        // checked.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
            return;
        }

        if (requestCode == REQUEST_WRITE_SETTINGS) {
            // The permission is checked again directly rather than through resultCode, and only a
            // parked type resumes a job.
            if (Settings.System.canWrite(this) && pendingRingtoneType >= 0) {
                stopPlayback();
                trimAndProcess(pendingRingtoneType);
            } else {
                Toast.makeText(this, R.string.rm_grant_settings,
                        Toast.LENGTH_LONG).show();
            }
            // Cleared in both cases so a later result cannot replay the old request.
            pendingRingtoneType = -1;
        }
    }

    @Override
    protected void onPause() {
        // Playback stops whenever the screen leaves the foreground, which also releases the
        // player.
        super.onPause();
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The working copy exists only for this screen, so it is deleted here; nulling binding
        // then makes isUiAlive false for any late callbacks.
        stopPlayback();
        if (audioFilePath != null) new File(audioFilePath).delete();
        binding = null;
    }
}
