/*
 * Loads one audio file, lets the user shift its pitch by semitones and octaves, previews the
 * shifted sound, and exports it as MP3. Loading copies the chosen file into the app audio folder
 * on a single background thread, reads its duration, format text and cover art, and pre-converts
 * it to a PCM WAV that later renders read instead of the source. Preview renders run
 * asynchronously and report back through the main-thread handler, where a render token discards
 * any result that a newer render or a cancel has overtaken. Play, slider and button handlers share
 * the flags playIntent, isPlaying and previewValid, which decide whether to play the source, reuse
 * the last preview or start a new render. The copied source, the PCM WAV and any preview file are
 * deleted when replaced or when the screen is destroyed.
 */
package com.welteno.audio.editor.ui.changepitch;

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
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityChangePitchBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.engine.SoundTouchProcessor;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.PermissionHelper;

import app.files.MediaUtils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChangePitchActivity extends AdAwareActivity {

    private static final int MODULE_NAME_RES = R.string.module_pitch;
    /**
     * Used for both the status bar and the navigation bar, whose icons are set to the non-light
     * appearance.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;

    private ActivityChangePitchBinding binding;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One background thread, so loading jobs run one after another in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private MediaPlayer mediaPlayer;
    private String audioFilePath;
    private long audioDurationMs;
    private boolean isPlaying = false;
    private String displayName;
    private String exportName;

    // Playback intent — true when the user pressed Play and is waiting for audio
    private boolean playIntent = false;

    // Pitch-shifted preview rendered to disk
    private File previewFile;
    private String previewPath;
    /**
     * Raised by every cancel and by every new render; a callback whose captured value no longer
     * matches knows it is stale.
     */
    private int renderToken = 0;  // fence: only latest render fires playback
    private boolean previewValid = false;
    /**
     * Integer.MIN_VALUE lies outside both slider ranges, so after a cleanup togglePlayback can
     * never treat an old preview as matching the current settings.
     */
    private int previewSemitone = Integer.MIN_VALUE;
    private int previewOctave = Integer.MIN_VALUE;

    // Fast preview via cached PCM WAV
    private String cachedPcmWavPath;

    // Editor-specific shift values
    private int semitoneValue = 0;
    private int octaveValue = 0;

    /**
     * A null uri means the picker was cancelled; the screen closes only when no file has been
     * loaded yet, so cancelling a later pick keeps the current audio.
     */
    private final ActivityResultLauncher<String[]> audioPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
                if (uri != null) {
                    processSelectedAudio(uri);
                } else if (audioFilePath == null) {
                    finish();
                }
            });

    private void cancelPendingRender() {
        // Makes every render started so far stale without touching any running work; their success
        // callbacks then delete their output instead of adopting it.
        renderToken++;
    }

    private void cleanupCachedPcmWav() {
        if (cachedPcmWavPath != null) {
            // The PCM copy is deleted before the path is cleared, because once the field is null
            // nothing else points at the file.
            new File(cachedPcmWavPath).delete();
            cachedPcmWavPath = null;
        }
    }

    private void cleanupPreview() {
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
            previewFile = null;
        }
        previewPath = null;
        previewValid = false;
        previewSemitone = Integer.MIN_VALUE;
        previewOctave = Integer.MIN_VALUE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityChangePitchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupSemitoneControls();
        setupOctaveControls();
        updateTotalShiftLabel();
        setControlsEnabled(false);

        String audioUri = getIntent().getStringExtra("audio_uri");
        if (audioUri != null) {
            processSelectedAudio(Uri.parse(audioUri));
        }
    }

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            // The pending render is cancelled before finishing so its result is deleted on arrival
            // instead of being kept as a preview.
            playIntent = false; cancelPendingRender(); stopPlayback(); finish();
        });

        binding.btnExport.setOnClickListener(v -> {
            // The enabled check stops an export before any file has been loaded, since
            // setControlsEnabled(true) runs only after loading succeeds.
            if (!binding.btnExport.isEnabled()) return;
            if (!PermissionHelper.checkStoragePermission(this)) return;
            playIntent = false; cancelPendingRender(); stopPlayback();
            // The suggested name is the loaded file's name without its extension, cleaned by
            // sanitizeFileName with the module name passed as the second argument.
            String baseName = MediaUtils.sanitizeFileName(
                    MediaUtils.getBaseName(displayName), getString(MODULE_NAME_RES));
            ActivityResultHelper.showSaveDialog(this, baseName, newName -> {
                // The name typed in the dialog is cleaned the same way and stored in exportName,
                // which exportAsMp3 then prefers over the display name.
                exportName = MediaUtils.sanitizeFileName(
                        MediaUtils.getBaseName(newName), getString(MODULE_NAME_RES));
                onExportClicked();
            });
        });

        binding.btnChangeAudio.setOnClickListener(v -> {
            playIntent = false; cancelPendingRender(); stopPlayback(); launchFilePicker();
        });
    }

    private void launchFilePicker() { audioPickerLauncher.launch(new String[]{"audio/*"}); }

    private void processSelectedAudio(Uri audioUri) {
        showProcessingLoading(getString(R.string.loading_processing) + " 0%");

        // The overlay is shown first and the work is handed to the background thread 120 ms later;
        // everything below runs off the main thread and reaches views only through mainHandler
        // posts.
        mainHandler.postDelayed(() -> executor.execute(() -> {
            File tempFile = null;
            try {
                File audioDir = MediaUtils.getAppAudioDir(this);

                // Resolve display name
                String originalName = getDisplayName(audioUri);
                // A missing or empty display name falls back to "audio_" plus the current time in
                // milliseconds.
                if (originalName == null || originalName.isEmpty())
                    originalName = "audio_" + System.currentTimeMillis();
                String finalName = originalName;

                // new File(originalName).getName() keeps only the last path segment, so a name
                // holding slashes cannot point outside audioDir, and the time prefix keeps
                // repeated loads of the same name apart.
                tempFile = new File(audioDir,
                        "cp_src_" + System.currentTimeMillis() + "_" + new File(originalName).getName());

                // On a failed copy nothing has been adopted yet; failAndMaybeFinish closes the
                // screen only when no earlier file is loaded.
                if (!MediaUtils.copyUriToFile(this, audioUri, tempFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                    });
                    return;
                }
                String path = tempFile.getAbsolutePath();

                // Duration, falling back to the engine's probe
                long probedDuration = MediaUtils.getDuration(this, Uri.fromFile(tempFile));
                // A duration of zero or less from MediaUtils falls back to the engine probe; if
                // both fail, the copy is deleted and the load is abandoned.
                long duration = probedDuration <= 0 ? AudioEngine.getDurationMs(path) : probedDuration;
                if (duration <= 0) {
                    tempFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                    });
                    return;
                }

                // Audio format info
                String audioInfo = AudioEngine.probeAudioInfo(path).describe();

                // Cover art
                Bitmap coverBitmap = loadAudioCover(path);

                // Pre-convert to PCM WAV for fast repeated renders
                final File pcmFile = new File(audioDir,
                        "cp_pcm_" + System.currentTimeMillis() + ".wav");
                // One-element arrays act as mutable flags that the anonymous callback can set, and
                // pcmLock guards them between the callback and this waiting thread.
                final boolean[] pcmDone = {false};
                final boolean[] pcmOk = {false};
                final Object pcmLock = new Object();
                // Progress updates arrive through updateLoadingText, which re-posts itself to the
                // main thread when it is called from another thread.
                SoundTouchProcessor.convertToPcmWav(path, pcmFile.getAbsolutePath(),
                        new AudioEngine.ProcessCallback() {
                            public void onSuccess(String p) {
                                synchronized (pcmLock) { pcmOk[0] = true; pcmDone[0] = true; pcmLock.notify(); }
                            }
                            public void onError(String e) {
                                synchronized (pcmLock) { pcmDone[0] = true; pcmLock.notify(); }
                            }
                            public void onProgress(int p) {
                                updateLoadingText(getString(R.string.loading_processing) + " " + p + "%");
                            }
                        }, duration);
                // Wait for conversion to finish; stop waiting if interrupted
                synchronized (pcmLock) {
                    // Waits in slices of up to 60 seconds until onSuccess or onError sets pcmDone;
                    // an interrupt ends the wait early and the load goes on without the PCM copy.
                    while (!pcmDone[0]) {
                        try { pcmLock.wait(60000); } catch (InterruptedException ignored) { break; }
                    }
                }
                // A failed, unfinished or missing conversion leaves the path null, and startRender
                // and exportAsMp3 then read from the copied source file instead.
                final String resultPcmPath = pcmOk[0] && pcmFile.exists()
                        ? pcmFile.getAbsolutePath() : null;

                // On UI thread: finalize
                mainHandler.post(() -> {
                    // If the screen has gone away meanwhile, the new copy is deleted and nothing
                    // is adopted.
                    if (!isUiAlive()) { new File(path).delete(); return; }
                    hideLoading();

                    // Any playback, pending render, preview and PCM copy belonging to the previous
                    // file is cleared, and that file's copy deleted, before the new paths are
                    // stored, so nothing refers to the old audio afterwards.
                    playIntent = false; cancelPendingRender();
                    stopPlayback(); cleanupPreview(); cleanupCachedPcmWav();
                    if (audioFilePath != null) new File(audioFilePath).delete();

                    audioFilePath = path;
                    audioDurationMs = duration;
                    displayName = finalName;
                    cachedPcmWavPath = resultPcmPath;

                    binding.tvFileName.setText(finalName);
                    binding.tvAudioInfo.setText(audioInfo);

                    if (coverBitmap != null) {
                        Glide.with(this).load(coverBitmap)
                                .placeholder(R.drawable.ic_music_placeholder)
                                .error(R.drawable.ic_music_placeholder)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.ic_music_placeholder);
                    }

                    binding.btnPlayPause.setImageResource(R.drawable.ic_play);
                    // Play and Export become usable only here, after a file has been loaded.
                    setControlsEnabled(true);
                });

            } catch (Exception e) {
                // Any exception deletes the partial copy; a PCM file already written is left in
                // place.
                if (tempFile != null) tempFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    failAndMaybeFinish();
                });
            }
        }), 120L);
    }

    private void failAndMaybeFinish() {
        // The toast always shows, but the screen closes only when no earlier file is still loaded,
        // so a failed reload keeps the old audio usable.
        hideLoading();
        Toast.makeText(this, R.string.error_processing, Toast.LENGTH_SHORT).show();
        if (audioFilePath == null) finish();
    }

    private boolean isUiAlive() {
        // Checked before every view access from posted work, because onDestroy sets binding to
        // null and callbacks can arrive after that.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private void setupSemitoneControls() {
        binding.seekSemitone.setVolumeRange(-12f, 12f);
        binding.seekSemitone.setStep(1f);
        binding.seekSemitone.setVolume(semitoneValue);

        // Runs while dragging: the preview is invalidated and playback stopped, but rendering
        // waits for the drag to end so each intermediate value does not start its own render.
        binding.seekSemitone.setOnVolumeChangeListener(newVolume -> {
            int val = Math.round(newVolume);
            if (val == semitoneValue) return;
            semitoneValue = val;
            updateSemitoneLabel(); updateTotalShiftLabel(); markPreviewStaleNoRender();
        });

        // When the drag ends, a render starts only if the user had pressed Play; playIntent is not
        // cleared by the stop during the drag, so playback resumes with the new pitch.
        binding.seekSemitone.setOnSlideFinishedListener(finalVolume -> {
            int val = Math.round(finalVolume);
            if (val != semitoneValue) { semitoneValue = val; updateSemitoneLabel(); updateTotalShiftLabel(); }
            if (playIntent && audioFilePath != null) startRender();
        });

        // The button moves one step, checking the -12 bound itself, and syncs the slider so both
        // controls show the same value.
        binding.btnSemiMinus.setOnClickListener(v -> {
            if (semitoneValue > -12) {
                semitoneValue--; binding.seekSemitone.setVolume(semitoneValue);
                updateSemitoneLabel(); updateTotalShiftLabel(); markPreviewStaleAndMaybeRender();
            }
        });
        binding.btnSemiPlus.setOnClickListener(v -> {
            if (semitoneValue < 12) {
                semitoneValue++; binding.seekSemitone.setVolume(semitoneValue);
                updateSemitoneLabel(); updateTotalShiftLabel(); markPreviewStaleAndMaybeRender();
            }
        });
        updateSemitoneLabel();
    }

    private void setupOctaveControls() {
        // Octaves span -3 to 3, so together with the ±12 semitone range the total shift is between
        // -48 and +48 semitones.
        binding.seekOctave.setVolumeRange(-3f, 3f);
        binding.seekOctave.setStep(1f);
        binding.seekOctave.setVolume(octaveValue);

        // Same drag behaviour as the semitone slider: invalidate and stop now, render only when
        // the slide finishes.
        binding.seekOctave.setOnVolumeChangeListener(newVolume -> {
            int val = Math.round(newVolume);
            if (val == octaveValue) return;
            octaveValue = val;
            updateOctaveLabel(); updateTotalShiftLabel(); markPreviewStaleNoRender();
        });

        binding.seekOctave.setOnSlideFinishedListener(finalVolume -> {
            int val = Math.round(finalVolume);
            if (val != octaveValue) { octaveValue = val; updateOctaveLabel(); updateTotalShiftLabel(); }
            if (playIntent && audioFilePath != null) startRender();
        });

        binding.btnOctMinus.setOnClickListener(v -> {
            if (octaveValue > -3) {
                octaveValue--; binding.seekOctave.setVolume(octaveValue);
                updateOctaveLabel(); updateTotalShiftLabel(); markPreviewStaleAndMaybeRender();
            }
        });
        binding.btnOctPlus.setOnClickListener(v -> {
            if (octaveValue < 3) {
                octaveValue++; binding.seekOctave.setVolume(octaveValue);
                updateOctaveLabel(); updateTotalShiftLabel(); markPreviewStaleAndMaybeRender();
            }
        });
        updateOctaveLabel();
    }

    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) return;
            togglePlayback();
        });
    }

    private void togglePlayback() {
        // Before any file is loaded the button does nothing.
        if (audioFilePath == null) return;
        if (isPlaying) {
            playIntent = false; pausePlayback();
        } else {
            playIntent = true;
            // With a total of zero the source plays directly; otherwise the last preview is reused
            // only if it was rendered for the same semitone and octave values, not just the same
            // total, so semitone 12 with octave 0 does not reuse a preview made for semitone 0
            // with octave 1.
            int totalShift = getTotalSemitones();
            if (totalShift == 0) {
                startPlaying(audioFilePath);
            } else if (previewValid && previewPath != null
                    && previewSemitone == semitoneValue && previewOctave == octaveValue) {
                startPlaying(previewPath);
            } else {
                startRender();
            }
        }
    }

    /** Mark preview stale + auto-render if playing (used by +/- buttons for instant feedback) */
    private void markPreviewStaleAndMaybeRender() {
        // The token is raised before the stop so an in-flight render cannot start playback at the
        // old pitch; playIntent is kept, so if the user was listening a new render starts straight
        // away.
        cancelPendingRender(); previewValid = false;
        stopMediaPlayerOnly(); binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        if (playIntent && audioFilePath != null) startRender();
    }

    /** Mark preview stale WITHOUT starting a render (used by slider onChange — defers to onSlideFinished) */
    private void markPreviewStaleNoRender() {
        cancelPendingRender(); previewValid = false;
        stopMediaPlayerOnly(); binding.btnPlayPause.setImageResource(R.drawable.ic_play);
    }

    private void startRender() {
        if (audioFilePath == null) return;
        int totalShift = getTotalSemitones();
        // A total of zero needs no processing, so the source plays with no render and no token
        // change.
        if (totalShift == 0) { startPlaying(audioFilePath); return; }

        // The token and the slider values are captured so the callbacks can tell whether this
        // render is still current and which settings its output belongs to.
        final int myToken = ++renderToken;
        final int renderSemitone = semitoneValue;
        final int renderOctave = octaveValue;

        showLoading(getString(R.string.rendering_preview) + " 0%");

        File audioDir = MediaUtils.getAppAudioDir(this);
        // Each render writes to a new file named with the current time, so a stale render never
        // overwrites the file of a newer one.
        final File outputFile = new File(audioDir,
                "cp_preview_" + System.currentTimeMillis() + ".wav");

        AudioEngine.ProcessCallback callback = new AudioEngine.ProcessCallback() {
            @Override public void onSuccess(String path) { mainHandler.post(() ->
                handleRenderSuccess(myToken, path, outputFile, renderSemitone, renderOctave)); }
            @Override public void onError(String error) { mainHandler.post(() ->
                handleRenderError(myToken, outputFile, error)); }
            @Override public void onProgress(int progress) {
                // Progress from a render that is no longer current is dropped so it cannot
                // overwrite the loading text of the newer one.
                if (myToken != renderToken) return;
                updateLoadingText(getString(R.string.rendering_preview) + " " + progress + "%");
            }
        };

        // Use the cached PCM WAV when available
        if (cachedPcmWavPath != null && new File(cachedPcmWavPath).exists()) {
            // The total shift is the only changing argument; the other values are passed the same
            // way on both paths, and only the input differs: the cached PCM WAV when it still
            // exists, otherwise the copied source.
            SoundTouchProcessor.processFromPcmWav(
                    cachedPcmWavPath, outputFile.getAbsolutePath(),
                    totalShift, 1.0f, 1.0f, false, null, null, callback, audioDurationMs);
        } else {
            SoundTouchProcessor.processWithEffects(
                    audioFilePath, outputFile.getAbsolutePath(),
                    totalShift, 1.0f, 1.0f, false, null, null, callback, audioDurationMs);
        }
    }

    /** Handle successful render on main thread */
    private void handleRenderSuccess(int myToken, String path, File outputFile,
                                      int renderSemitone, int renderOctave) {
        // The screen is gone, or a newer render or a cancel happened since this one started, so
        // its file is deleted rather than kept as the preview.
        if (myToken != renderToken || !isUiAlive()) {
            new File(path).delete();
            return;
        }
        updateLoadingText(getString(R.string.rendering_preview) + " 100%");
        hideLoading();
        // The old preview file is deleted before the new one is adopted, so at most one preview
        // file is kept at a time.
        cleanupPreview();
        previewFile = outputFile;
        previewPath = path;
        previewValid = true;
        previewSemitone = renderSemitone;
        previewOctave = renderOctave;
        // The preview is stored even when the user has stopped meanwhile, so a later Play with the
        // same values starts it with no new render.
        if (playIntent) startPlaying(previewPath);
    }

    /** Handle render error on main thread */
    private void handleRenderError(int myToken, File outputFile, String error) {
        if (!isUiAlive()) return;
        // A stale failure deletes its partial output quietly and leaves the overlay and messages
        // to the current render.
        if (myToken != renderToken) {
            if (outputFile.exists()) outputFile.delete();
            return;
        }
        hideLoading();
        if (outputFile.exists()) outputFile.delete();
        Toast.makeText(this, error != null ? error : getString(R.string.error_processing),
                Toast.LENGTH_LONG).show();
    }

    private void startPlaying(String path) {
        // Any earlier player is released first so only one MediaPlayer exists at a time.
        stopMediaPlayerOnly();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            // prepare() is synchronous, so the file is opened on the main thread before start() is
            // called.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                // Clearing playIntent at the end stops later slider changes from starting a render
                // on their own.
                playIntent = false;
                if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_play);
            });
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause);
        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.error_processing, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopMediaPlayerOnly() {
        if (mediaPlayer != null) {
            // stop() is called only while playing, but release() runs either way, and any
            // exception is ignored so the field is still cleared.
            try { if (mediaPlayer.isPlaying()) mediaPlayer.stop(); mediaPlayer.release(); }
            catch (Exception ignored) {}
            mediaPlayer = null;
        }
        // isPlaying is cleared even when no player existed, keeping the flag consistent with
        // mediaPlayer being null.
        isPlaying = false;
    }

    private void stopPlayback() {
        stopMediaPlayerOnly();
        if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_play);
    }

    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            // Pausing releases the player instead of pausing it, so the next Play starts from the
            // beginning of the file.
            stopMediaPlayerOnly();
            binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        }
    }

    private void onExportClicked() {
        if (audioFilePath == null) { Toast.makeText(this, R.string.export_error_empty, Toast.LENGTH_SHORT).show(); return; }
        // A render still running is cancelled so it cannot start playback while the export runs.
        playIntent = false; cancelPendingRender(); stopPlayback();
        exportAsMp3();
    }

    private void exportAsMp3() {
        if (audioFilePath == null) return;
        showLoading(getString(R.string.loading_exporting) + " 0%");

        File outDir = MediaUtils.getAppAudioDir(this);
        String ext = "mp3";
        // The base name drops only an extension after a non-leading dot, so "song.flac" becomes
        // "song" while ".flac" is kept whole; a saved exportName replaces it, and "_pitch" is
        // appended, giving "song_pitch" before buildFileName adds the extension.
        String base = displayName != null ? new File(displayName).getName() : "pitch_audio";
        if (base.lastIndexOf('.') > 0) base = base.substring(0, base.lastIndexOf('.'));
        if (exportName != null) base = exportName;
        base += "_pitch";

        final File out = new File(outDir, MediaUtils.buildFileName(base, ext));
        int totalSemitones = getTotalSemitones();

        AudioEngine.ProcessCallback callback = new AudioEngine.ProcessCallback() {
            @Override public void onSuccess(String path) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    updateLoadingText(getString(R.string.loading_exporting) + " 100%");
                    // The project row is saved before the result is opened, and
                    // setResult(RESULT_OK) tells the calling screen that an export happened.
                    saveProject(path);
                    Toast.makeText(ChangePitchActivity.this, R.string.export_success, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK); hideLoading(); ActivityResultHelper.openResult(ChangePitchActivity.this, path);
                });
            }
            @Override public void onError(String error) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(ChangePitchActivity.this, error != null ? error : getString(R.string.error_processing), Toast.LENGTH_LONG).show();
                });
            }
            @Override public void onProgress(int progress) {
                updateLoadingText(getString(R.string.loading_exporting) + " " + progress + "%");
            }
        };

        if (totalSemitones == 0) {
            // With no shift the source is only transcoded by FFmpeg: -vn drops any picture stream,
            // and libmp3lame encodes at 192 kbit/s.
            String[] cmd = {"-y", "-i", audioFilePath, "-vn", "-acodec", "libmp3lame", "-b:a", "192k", out.getAbsolutePath()};
            AudioEngine.runFFmpegWithDuration(cmd, callback, out.getAbsolutePath(), audioDurationMs);
        } else {
            // Use PCM WAV path if available
            if (cachedPcmWavPath != null && new File(cachedPcmWavPath).exists()) {
                // With a shift, the same SoundTouch paths as the preview are used, but with "mp3"
                // as the output format argument.
                SoundTouchProcessor.processFromPcmWav(
                        cachedPcmWavPath, out.getAbsolutePath(),
                        totalSemitones, 1.0f, 1.0f, false, null, "mp3",
                        callback, audioDurationMs);
            } else {
                SoundTouchProcessor.processWithEffects(
                        audioFilePath, out.getAbsolutePath(),
                        totalSemitones, 1.0f, 1.0f, false, null, "mp3",
                        callback, audioDurationMs);
            }
        }
    }

    /**
     * Each octave counts as 12 semitones: semitone -5 with octave 2 gives -5 + 24 = 19.
     */
    private int getTotalSemitones() { return semitoneValue + (octaveValue * 12); }

    private void updateLoadingText(String text) {
        // Calls from callback threads are re-posted to the main thread, since views may only be
        // touched there.
        if (Looper.myLooper() != Looper.getMainLooper()) { mainHandler.post(() -> updateLoadingText(text)); return; }
        if (!isUiAlive()) return;
        if (binding.loadingOverlay.getVisibility() == View.VISIBLE) {
            binding.tvLoadingText.setText(text);
        } else {
            binding.tvLoadingText.setText(text);
        }
    }

    private void updateSemitoneLabel() { binding.tvSemitoneValue.setText(formatSigned(semitoneValue)); }
    private void updateOctaveLabel() { binding.tvOctaveValue.setText(formatSigned(octaveValue)); }
    /**
     * Only positive values get a plus sign: 3 gives "+3", -3 gives "-3" and 0 gives "0".
     */
    private String formatSigned(int val) { return val > 0 ? "+" + val : String.valueOf(val); }

    private void updateTotalShiftLabel() {
        int total = getTotalSemitones();
        String sign = total > 0 ? "+" : "";
        // Only a magnitude of 1 takes the singular, so the label reads "+1 semitone", "-1
        // semitone" or "0 semitones"; negative values get their sign from %d.
        String unit = Math.abs(total) == 1 ? "semitone" : "semitones";
        binding.tvTotalShift.setText(String.format(Locale.US, "%s%d %s", sign, total, unit));
    }

    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        // Disabled controls are dimmed to 30% opacity as well as blocked from clicks.
        binding.btnPlayPause.setEnabled(enabled); binding.btnPlayPause.setAlpha(enabled ? 1.0f : 0.3f);
        binding.btnExport.setEnabled(enabled); binding.btnExport.setAlpha(enabled ? 1.0f : 0.3f);
    }

    private void showLoading(String text) { showOverlayLoading(text); }

    /** Overlay loading style — shown during processing. */
    private void showOverlayLoading(String text) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(text);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        // The overlay is raised above the other views and takes focus while work runs.
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    private void showProcessingLoading(String text) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(text);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    private void hideLoading() { if (isUiAlive()) binding.loadingOverlay.setVisibility(View.GONE); }
    private String getDisplayName(Uri uri) {
        String name = null;
        // The try-with-resources closes the cursor; if there is no row, no such column or the
        // query throws, null is returned and the caller supplies a fallback name.
        try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) { int col = c.getColumnIndex(OpenableColumns.DISPLAY_NAME); if (col >= 0) name = c.getString(col); }
        } catch (Exception ignored) {}
        return name;
    }

    /** Load embedded album art from an audio file; returns null if there is none. */
    private Bitmap loadAudioCover(String audioPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(audioPath);
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null && art.length > 0) {
                return BitmapFactory.decodeByteArray(art, 0, art.length);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            // The retriever is released in every case, including when reading the picture throws.
            try { retriever.release(); } catch (Exception ignored) {}
        }
    }

    private void saveProject(String resultPath) {
        // The saved row stores the resolved path, its file size, the duration of the loaded
        // source, and the upper-case extension, with "MP3" when the path has none; any failure
        // while saving is ignored and the export still counts as successful.
        String resolved = MediaUtils.resolveAudioPath(this, resultPath);
        try {
            long fs = new File(resolved).length(); String ext = MediaUtils.getExtension(resolved); String oc = ext.isEmpty() ? "mp3" : ext;
            AudioProject project = new AudioProject(new File(resolved).getName(), resolved, audioDurationMs,
                    oc.toUpperCase(Locale.US), fs);
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {}
    }

    @Override protected void onActivityResult(int req, int res, Intent d) {
        super.onActivityResult(req, res, d);
        // ActivityResultHelper decides from the result whether this screen should close as well.
        if (ActivityResultHelper.shouldFinish(req, res, d)) finish();
    }

    /**
     * Leaving the screen clears playIntent, so a render that finishes later stores its preview but
     * does not start playing.
     */
    @Override protected void onPause() { super.onPause(); playIntent = false; if (isPlaying) { pausePlayback(); } }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pending main-thread posts are removed and renders cancelled, so a late render success
        // finds a stale token and a null binding and deletes its own file.
        mainHandler.removeCallbacksAndMessages(null); cancelPendingRender(); stopMediaPlayerOnly();
        cleanupPreview(); cleanupCachedPcmWav();
        if (audioFilePath != null) new File(audioFilePath).delete();
        // binding is cleared last, so isUiAlive reports false for any callback that still arrives
        // after this point.
        executor.shutdown(); binding = null;
    }
}
