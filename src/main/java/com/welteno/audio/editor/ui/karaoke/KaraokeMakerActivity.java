package com.welteno.audio.editor.ui.karaoke;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsControllerCompat;

import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import app.files.MediaUtils;
import app.filter.ChannelGraphBuilder;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityKaraokeMakerBinding;
import com.welteno.audio.editor.databinding.DialogOutputDeleteBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.engine.SoundTouchProcessor;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import helpers.ActivityResultHelper;
import helpers.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Picks a song and renders an accompaniment with optional key and tempo shift. Records the voice
 * over it, previews a reverb mix, and saves the mix as MP3. Fields and views change on the main
 * thread. Async work checks a token before touching them.
 */
public class KaraokeMakerActivity extends AdAwareActivity {
    private static final int MODULE_NAME_RES = R.string.edit_karaokee;

    private static final String TAG = "KaraokeMaker";
    private static final int COLOR_BACKGROUND = 0xFF121218;

    private ActivityKaraokeMakerBinding binding;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so imports run one at a time in the order requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // --- Audio state ---
    private String audioFilePath;
    /**
     * Used as the total length when the engine reports progress for renders and mixes.
     */
    private long audioDurationMs;
    private String displayName;
    /** Name chosen in the save dialog for the next saved mix. */
    private String pendingOutputName;
    /**
     * True only after stopRecording finds a non-empty vocal file. Preview and save both require
     * it.
     */
    private boolean hasRecording = false;

    // --- Intermediate files (tracked for cleanup) ---
    private File accompanimentFile;     // karaoke-processed accompaniment (for playback + save mix)
    private File userVocalFile;         // recorded user voice (m4a)
    private File mixPreviewFile;        // temporary mixed preview file

    private String accompanimentPath;   // = accompanimentFile absolute path

    // Tracks which preview mix request is currently valid.  Any stale mixer
    // callback compares against this value before touching shared state/UI.
    private int mixPreviewToken = 0;

    // 0 while idle; previewMix() sets it to mixPreviewToken and clears it when
    // that exact request finishes or is discarded.  removeRecordingAndMix() uses it
    // to hide loading without waiting for a long preview render to complete.
    private int activeMixPreviewToken = 0;

    // --- Playback state ---
    private MediaPlayer mediaPlayer;
    private boolean isPlaying = false;
    private boolean accompanimentDirty = true;  // true when key/tempo changed and accompaniment needs re-render
    private boolean playAfterRender = false;    // |> clicked while dirty — auto-play after render completes
    private int accompanimentRenderToken = 0;    // monotonic token — async render callbacks compare this before writing to shared state

    // --- Recording state ---
    private MediaRecorder mediaRecorder;
    private boolean isRecording = false;
    private boolean recordPermissionDialogShowing = false;
    /**
     * Taken from elapsedRealtime, so clock changes do not affect the shown take length.
     */
    private long recordStartMs = 0;
    private Runnable recordingTimerRunnable;

    // --- Slider state ---
    private int keySemitones = 0;                       // semitones
    private float tempoMultiplier = 1.0f;               // playback speed factor
    /**
     * Starts at 30%, which gives the aecho values worked out in buildMixCommand.
     */
    private int reverbPercent = 30;                     // reverb amount in percent
    private Runnable progressRunnable;

    // Debounced re-generation of accompaniment — prevents flooding FFmpeg while sliders are dragged.
    private final Runnable regenAccompanimentRunnable = this::regenerateAccompaniment;

    private final ActivityResultLauncher<String[]> audioPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
                // A cancelled pick keeps the current song if one is loaded. Otherwise the activity
                // closes, since there is nothing to edit.
                if (uri != null) processSelectedAudio(uri);
                else if (audioFilePath != null) return;
                else finish();
            });

    private final ActivityResultLauncher<String> micPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) startRecordingInternal();
                else showRecordPermissionDialog();
            });

    // === Lifecycle ===

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityKaraokeMakerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupSystemBars();
        setupToolbar();
        setupPlayback();
        setupSliders();
        setupRecordButton();
        setupResultButtons();

        String audioUriStr = getIntent().getStringExtra("audio_uri");
        if (audioUriStr != null) processSelectedAudio(Uri.parse(audioUriStr));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any take is finished before the activity leaves the foreground, and playback does not
        // continue or start in the background: a render that finishes later does not auto-play.
        if (isRecording) stopRecording();
        playAfterRender = false;
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacks(regenAccompanimentRunnable);
        // Bumped so render and mix callbacks still in flight treat themselves as stale.
        accompanimentRenderToken++;  // invalidate any in-flight async render so its callbacks won't touch binding
        mixPreviewToken++;           // invalidate any in-flight mixer's UI callbacks
        activeMixPreviewToken = 0;
        if (isRecording) stopRecording();
        stopPlayback();
        releaseMediaRecorder();
        cleanupAccompaniment();
        cleanupUserVocal();
        cleanupMixPreview();
        if (audioFilePath != null) new File(audioFilePath).delete();
        // Queued imports may still run after shutdown. Their posted UI updates stop at isUiAlive.
        executor.shutdown();
        // Cleared last, because the stop and cleanup calls above still check binding.
        binding = null;
    }

    // === System Bars ===

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    // === Toolbar ===

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> finish());
        binding.btnExport.setOnClickListener(v -> {
            if (!PermissionHelper.checkStoragePermission(this)) return;
            // Drops a pending auto-play, so a render that finishes later does not start playback
            // during the save.
            playAfterRender = false;
            stopPlayback();
            String defaultOutputName = MediaUtils.sanitizeFileName(
                    MediaUtils.getBaseName(displayName),
                    getString(R.string.edit_karaokee));
            ActivityResultHelper.showSaveDialog(this, defaultOutputName,
                    outputName -> {
                        pendingOutputName = outputName;
                        saveFinalSong();
                    });
        });
        binding.btnChangeAudio.setOnClickListener(v -> launchFilePicker());
    }

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    // === File Processing ===

    private void processSelectedAudio(Uri sourceUri) {
        // Loading is shown on the main thread before the copy starts on the executor.
        showLoading(getString(R.string.status_importing) + " 0%");

        executor.execute(() -> {
            File srcFile = null;
            try {
                File workDir = MediaUtils.getAppAudioDir(this);
                String name = getDisplayName(sourceUri);
                // Falls back to a timestamped name when the provider gives no display name.
                if (name == null || name.isEmpty()) name = "song_" + System.currentTimeMillis();
                // getName() drops any directory part of the display name. The timestamp prefix
                // keeps repeated imports of the same song apart.
                srcFile = new File(workDir, "km_src_" + System.currentTimeMillis() + "_" + new File(name).getName());
                // The copy must sit directly inside workDir. If the display name would put it
                // anywhere else, a name without the display part is used instead.
                if (!workDir.getCanonicalFile().equals(srcFile.getCanonicalFile().getParentFile())) {
                    srcFile = new File(workDir, "km_src_" + System.currentTimeMillis());
                }
                if (!MediaUtils.copyUriToFile(this, sourceUri, srcFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.err_processing_failed, Toast.LENGTH_SHORT).show();
                        // The activity closes only when no song was loaded before. A failed change
                        // of song keeps the current one.
                        if (audioFilePath == null) finish();
                    });
                    return;
                }
                String srcPath = srcFile.getAbsolutePath();

                long duration = MediaUtils.getDuration(this, Uri.fromFile(srcFile));
                // If the first duration probe gives no result, the engine probe is tried. If both
                // give zero or less, the copy is deleted and the import is rejected.
                if (duration <= 0) duration = AudioEngine.getDurationMs(srcPath);
                if (duration <= 0) {
                    srcFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.err_processing_failed, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }

                String infoStr = AudioEngine.probeAudioInfo(srcPath).describe();

                final long finalDuration = duration;
                final String finalName = name;
                final String finalSrcPath = srcPath;

                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        new File(finalSrcPath).delete();
                        return;
                    }

                    // Detach from any running playback from a previous file.
                    stopPlayback();

                    // Cancel any pending async tasks from a previous file.
                    mainHandler.removeCallbacks(regenAccompanimentRunnable);
                    // Tokens are bumped before the old files are cleaned up. Any render or mix
                    // still running for the previous song then deletes its own output instead of
                    // adopting it.
                    accompanimentRenderToken++;
                    mixPreviewToken++;
                    activeMixPreviewToken = 0;

                    // Clean up every per-file artifact from the PREVIOUS file.
                    cleanupAccompaniment();
                    cleanupUserVocal();
                    cleanupMixPreview();
                    if (audioFilePath != null) new File(audioFilePath).delete();

                    // Reset recording state from the PREVIOUS file.
                    hasRecording = false;
                    binding.recordingControls.setVisibility(View.GONE);

                    accompanimentDirty = true;
                    playAfterRender = false;

                    audioFilePath = finalSrcPath;
                    audioDurationMs = finalDuration;
                    displayName = finalName;

                    binding.tvFileName.setText(finalName);
                    binding.tvAudioInfo.setText(infoStr);

                    hideLoading();

                    // Render the accompaniment and auto-play it once it is ready.
                    playAfterRender = true;
                    regenerateAccompaniment();
                });
            } catch (Exception e) {
                if (srcFile != null) srcFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, R.string.err_processing_failed, Toast.LENGTH_SHORT).show();
                    if (audioFilePath == null) finish();
                });
            }
        });
    }

    /**
     * Triggers a debounced regeneration of the accompaniment track.
     */
    private void regenAccompanimentDebounced() {
        if (audioFilePath == null) return;
        mainHandler.removeCallbacks(regenAccompanimentRunnable);
        // Each call restarts the 250 ms delay, so only the last change in a burst triggers a
        // render.
        mainHandler.postDelayed(regenAccompanimentRunnable, 250);
    }

    /**
     * Generate the accompaniment track.
     * Pipeline: source audio → channel filter graph (FFmpeg) → Key/Tempo (SoundTouch, only when needed).
     */
    private void regenerateAccompaniment() {
        if (audioFilePath == null) return;

        // Each render takes a new token. Every later render, song change or destroy bumps the
        // counter. A callback whose token no longer matches then deletes only its own temp files
        // and touches no fields or views.
        final int token = ++accompanimentRenderToken;

        String msg = getString(R.string.status_loading) + " 0%";
        showLoading(msg);

        File workDir = MediaUtils.getAppAudioDir(this);
        File accTmp = new File(workDir, "km_vr_" + System.currentTimeMillis() + ".wav");

        // Determine if pitch/tempo processing is needed
        boolean needsPitchTempo = keySemitones != 0 || Math.abs(tempoMultiplier - 1.0f) > 0.01f;

        // === Stage A: source audio → 16-bit PCM WAV ===
        String accPcm = "[out]";

        String[] accCmd = new String[]{
                "-y", "-i", audioFilePath, "-vn",
                "-filter_complex", ChannelGraphBuilder.buildChannelGraph(0, true, false),
                "-map", accPcm,
                "-ar", "44100", "-ac", "2", "-acodec", "pcm_s16le", accTmp.getAbsolutePath()
        };

        AudioEngine.runFFmpegWithDuration(accCmd, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percentage) {
                if (token != accompanimentRenderToken) return;
                // Accompaniment stage gets 70% of the total bar when pitch/tempo
                // processing follows, or the full bar when it's the last stage.
                int progress = needsPitchTempo ? Math.min(70, Math.round(percentage * 0.7f)) : percentage;
                updateLoadingText(getString(R.string.status_loading) + " " + progress + "%");
            }

            @Override
            public void onSuccess(String path) {
                // A stale success, or one after the screen is gone, deletes its own WAV, so no
                // temp file is left behind.
                if (token != accompanimentRenderToken || !isUiAlive()) {
                    if (accTmp.exists()) accTmp.delete();
                    return;  // stale — newer render is in progress, or the screen is gone
                }
                // Validate output is non-empty.
                if (!accTmp.exists() || accTmp.length() == 0) {
                    handleAccompanimentRenderFailure(accTmp, null, null);
                    return;
                }

                // === Stage A2: Key → Tempo ===
                if (needsPitchTempo) {
                    updateLoadingText(getString(R.string.status_loading) + " 70%");
                    File ptTmp = new File(workDir, "km_acc_" + System.currentTimeMillis() + ".wav");

                    SoundTouchProcessor.processFromPcmWav(
                            accTmp.getAbsolutePath(), ptTmp.getAbsolutePath(),
                            keySemitones, tempoMultiplier,
                            1.0f,
                            false,
                            null,
                            null,
                            new AudioEngine.ProcessCallback() {
                                @Override
                                public void onProgress(int p) {
                                    if (token != accompanimentRenderToken) return;
                                    // Pitch/tempo stage gets the remaining 30% of the bar
                                    int total = 70 + Math.round(p * 0.3f);
                                    updateLoadingText(getString(R.string.status_loading) + " " + Math.min(100, total) + "%");
                                }
                                @Override
                                public void onSuccess(String outputPath) {
                                    // The stage A file is deleted whether or not this result is
                                    // stale, because ptTmp replaces it as the accompaniment.
                                    accTmp.delete();
                                    if (token != accompanimentRenderToken || !isUiAlive()) {
                                        if (ptTmp.exists()) ptTmp.delete();
                                        return;
                                    }
                                    updateLoadingText(getString(R.string.status_loading) + " 100%");
                                    // finalizeAccompaniment re-checks the token on the main
                                    // thread, because a newer render may start between this
                                    // callback and the posted block.
                                    finalizeAccompaniment(ptTmp, token);
                                }
                                @Override
                                public void onError(String error) {
                                    // A stale SoundTouch error still owns both temp files and
                                    // deletes them.
                                    if (token != accompanimentRenderToken) {
                                        accTmp.delete();
                                        if (ptTmp.exists()) ptTmp.delete();
                                        return;
                                    }
                                    if (!isUiAlive()) return;
                                    handleAccompanimentRenderFailure(accTmp, ptTmp, error);
                                }
                            });
                } else {
                    // No pitch/tempo processing needed — accompaniment stage is done.
                    updateLoadingText(getString(R.string.status_loading) + " 100%");
                    finalizeAccompaniment(accTmp, token);
                }
            }

            @Override
            public void onError(String error) {
                if (token != accompanimentRenderToken) {
                    if (accTmp.exists()) accTmp.delete();
                    return;  // stale
                }
                if (!isUiAlive()) return;
                handleAccompanimentRenderFailure(accTmp, null, error);
            }
        }, accTmp.getAbsolutePath(), audioDurationMs);
    }

    /**
     * Move a fully-processed accompaniment file into place (replacing any old one).
     * If play-after-render was requested, starts playback automatically.
     */
    private void finalizeAccompaniment(File processedTmp, int token) {
        // Posted so that accompaniment fields and views change only on the main thread, in order
        // with slider and button handlers.
        mainHandler.post(() -> {
            if (token != accompanimentRenderToken || !isUiAlive()) {
                if (processedTmp.exists()) processedTmp.delete();
                return;
            }
            // The old file is removed before the fields point at the new one, so cleanup cannot
            // delete the file just produced.
            cleanupAccompaniment();
            accompanimentFile = processedTmp;
            accompanimentPath = processedTmp.getAbsolutePath();
            accompanimentDirty = false;

            hideLoading();
            binding.tvRecordStatus.setText(R.string.kcl_ready);

            if (playAfterRender) {
                // Cleared before playing so a later render does not start playback again on its
                // own.
                playAfterRender = false;
                playFile(accompanimentPath, false);
            }
        });
    }

    /** Log the error and delete the stage file (accFailedFile) and the pitch/tempo output (ptOwnedFile). */
    private void handleAccompanimentRenderFailure(File accFailedFile, File ptOwnedFile, String error) {
        Log.e(TAG, "Accompaniment render failed: " + error);
        if (accFailedFile != null && accFailedFile.exists()) accFailedFile.delete();
        if (ptOwnedFile != null && ptOwnedFile.exists()) ptOwnedFile.delete();
        if (!isUiAlive()) return;
        hideLoading();
        Toast.makeText(this, R.string.err_processing_failed, Toast.LENGTH_LONG).show();
    }

    /** Cleanup accompaniment file. Deletes the file if present and clears the path. */
    private void cleanupAccompaniment() {
        if (accompanimentFile != null && accompanimentFile.exists()) {
            accompanimentFile.delete();
            accompanimentFile = null;
        }
        accompanimentPath = null;
    }

    // === Playback ===

    private void setupPlayback() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (audioFilePath == null) {
                Toast.makeText(this, R.string.kcl_select_audio, Toast.LENGTH_SHORT).show();
                return;
            }
            if (isPlaying) {
                stopPlayback();
            } else {
                // A play press while the accompaniment is outdated renders first and starts
                // playback when the render completes.
                if (accompanimentDirty || accompanimentPath == null) {
                    playAfterRender = true;
                    regenerateAccompaniment();
                } else {
                    playFile(accompanimentPath, false);
                }
            }
        });
    }

    private void playFile(String path, boolean stopRecordingAtEnd) {
        // Any earlier player is released first, so only one stream plays at a time.
        stopPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause);

            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_play);
                stopProgressUpdates();
                // The completion listener ends any active take. This is how a recording stops when
                // the accompaniment finishes.
                if (isRecording) stopRecording();
            });
            startProgressUpdates();
        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.err_processing_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPlayback() {
        isPlaying = false;
        stopProgressUpdates();
        if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {}
            mediaPlayer = null;
        }
    }

    private void startProgressUpdates() {
        stopProgressUpdates();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isUiAlive()) return;
                if (mediaPlayer != null && isPlaying) {
                    // Position and duration are read but not shown anywhere.
                    mediaPlayer.getCurrentPosition();
                    mediaPlayer.getDuration();
                    mainHandler.postDelayed(this, 50);
                }
            }
        };
        mainHandler.post(progressRunnable);
    }

    private void stopProgressUpdates() {
        if (progressRunnable != null) {
            mainHandler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    // === Recording ===

    private void setupRecordButton() {
        binding.btnRecord.setOnClickListener(v -> {
            if (audioFilePath == null) {
                Toast.makeText(this, R.string.kcl_select_audio, Toast.LENGTH_SHORT).show();
                return;
            }
            if (isRecording) {
                stopRecording();
            } else {
                if (accompanimentDirty || accompanimentPath == null) {
                    // Pressing record while dirty only renders the accompaniment. The user presses
                    // again to start recording, and no auto-play is queued.
                    playAfterRender = false;
                    regenerateAccompaniment();
                } else {
                    tryStartRecording();
                }
            }
        });
    }

    private void tryStartRecording() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // A denial opens the settings dialog through the permission callback.
            micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
        } else {
            startRecordingInternal();
        }
    }

    private void startRecordingInternal() {
        // A permission result can arrive after the accompaniment was invalidated. In that case no
        // recording starts.
        if (accompanimentPath == null) return;

        // Invalidate any in-flight mixer's UI callbacks — old mix output corresponds
        // to the previous user vocal that is about to be overwritten.
        mixPreviewToken++;
        activeMixPreviewToken = 0;

        // Discard any previous recording + mix preview — user is re-recording fresh.
        cleanupUserVocal();
        cleanupMixPreview();

        File workDir = MediaUtils.getAppAudioDir(this);
        userVocalFile = new File(workDir, "km_vocal_" + System.currentTimeMillis() + ".m4a");

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                KaraokeUtils.noOp();
                mediaRecorder = RecorderFactory.newRecorder(this);
            } else {
                //noinspection deprecation
                mediaRecorder = new MediaRecorder();
            }
            // Mono AAC in MPEG-4, 128 kbps at 44.1 kHz from the microphone.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioEncodingBitRate(128000);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setOutputFile(userVocalFile.getAbsolutePath());

            mediaRecorder.prepare();
            mediaRecorder.start();
            // isRecording becomes true only after start() succeeds. A failure leaves the recorder
            // released and the flag false.
            isRecording = true;
            recordStartMs = SystemClock.elapsedRealtime();

            binding.btnRecord.setImageResource(R.drawable.ic_close);
            binding.recordingControls.setVisibility(View.GONE);  // shown again once recording stops
            startRecordingTimer();

            // Auto-play pre-rendered accompaniment — recording stops when song ends.
            playFile(accompanimentPath, false);

        } catch (Exception e) {
            Log.e(TAG, "Record start failed", e);
            hideLoading();
            Toast.makeText(this, R.string.err_processing_failed, Toast.LENGTH_SHORT).show();
            releaseMediaRecorder();
            isRecording = false;
        }
    }

    private void stopRecording() {
        if (!isRecording) return;
        // Cleared first, so a second call, such as onDestroy after onPause, returns at the guard.
        isRecording = false;
        stopRecordingTimer();

        binding.btnRecord.setImageResource(R.drawable.ic_mic);

        try {
            // MediaRecorder.stop() throws if no audio data was captured. That is ignored here, and
            // the file-length check below decides whether a take exists.
            if (mediaRecorder != null) mediaRecorder.stop();
        } catch (Exception ignored) {}
        releaseMediaRecorder();

        stopPlayback();

        // A missing or zero-length vocal file counts as no recording.
        if (userVocalFile == null || !userVocalFile.exists() || userVocalFile.length() <= 0) {
            hasRecording = false;
            binding.tvRecordStatus.setText(R.string.kcl_not_recorded);
            return;
        }

        // Recording is valid — show the result controls
        hasRecording = true;
        binding.recordingControls.setVisibility(View.VISIBLE);

        // The shown length is elapsed time since start, not the encoded duration.
        String duration = DurationFormatter.format(
                SystemClock.elapsedRealtime() - recordStartMs);
        binding.tvRecordStatus.setText(getString(R.string.status_recording_saved, duration));
    }

    private void startRecordingTimer() {
        stopRecordingTimer();
        recordingTimerRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isUiAlive() || !isRecording) return;
                long elapsed = SystemClock.elapsedRealtime() - recordStartMs;
                binding.tvRecordStatus.setText(getString(R.string.status_loading) + " "
                        + DurationFormatter.format(elapsed));
                mainHandler.postDelayed(this, 200);
            }
        };
        mainHandler.post(recordingTimerRunnable);
    }

    private void stopRecordingTimer() {
        if (recordingTimerRunnable != null) {
            mainHandler.removeCallbacks(recordingTimerRunnable);
            recordingTimerRunnable = null;
        }
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // reset and release are guarded separately, so a failing reset still lets release run.
            try { mediaRecorder.reset(); } catch (Exception ignored) {}
            try { mediaRecorder.release(); } catch (Exception ignored) {}
            mediaRecorder = null;
        }
    }

    // === Result buttons ===

    private void setupResultButtons() {
        binding.btnPreviewMix.setOnClickListener(v -> previewMix());
        binding.btnReRecord.setOnClickListener(v -> removeRecordingAndMix());
    }

    /** Mix accompaniment + user vocal with ffmpeg for preview playback. */
    private void previewMix() {
        // A mix needs a finished take, a rendered accompaniment and the vocal file.
        if (!hasRecording || accompanimentPath == null || userVocalFile == null) {
            Toast.makeText(this, R.string.kcl_not_recorded, Toast.LENGTH_SHORT).show();
            return;
        }

        stopPlayback();

        // Bump the token so any previously-dispatched mixer callback bails at its
        // guard check before touching shared state.
        final int token = ++mixPreviewToken;
        activeMixPreviewToken = token;

        // Delete the previous mix preview file.
        cleanupMixPreview();

        showLoading(getString(R.string.status_loading) + " 0%");

        File workDir = MediaUtils.getAppAudioDir(this);
        File mixTmp = new File(workDir, "km_mix_" + System.currentTimeMillis() + ".wav");

        String[] mixCmd = buildMixCommand(accompanimentPath, userVocalFile.getAbsolutePath(),
                mixTmp.getAbsolutePath(), "pcm_s16le", null);

        AudioEngine.runFFmpegWithDuration(mixCmd, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percentage) {
                if (token != mixPreviewToken) return;
                updateLoadingText(getString(R.string.status_loading) + " " + percentage + "%");
            }

            @Override
            public void onSuccess(String path) {
                if (token != mixPreviewToken || !isUiAlive()) {
                    if (mixTmp.exists()) mixTmp.delete();
                    // Still clear the active token if this request is the active one.
                    if (activeMixPreviewToken == token) {
                        activeMixPreviewToken = 0;
                        hideLoading();
                    }
                    return;
                }
                // This request finished while current, so nothing is pending any more.
                activeMixPreviewToken = 0;

                updateLoadingText(getString(R.string.status_loading) + " 100%");
                hideLoading();

                // Validate output is non-empty.
                if (!mixTmp.exists() || mixTmp.length() == 0) {
                    Log.e(TAG, "Mix preview output is empty");
                    if (mixTmp.exists()) mixTmp.delete();
                    hideLoading();
                    Toast.makeText(KaraokeMakerActivity.this, R.string.err_processing_failed, Toast.LENGTH_LONG).show();
                    return;
                }

                // Tracked so a song change, re-record or parameter change deletes it.
                mixPreviewFile = mixTmp;  // tracked for cleanup on song change and re-record
                playFile(mixTmp.getAbsolutePath(), true);
            }

            @Override
            public void onError(String error) {
                // A stale error only deletes this request's file and leaves shared state alone.
                if (token != mixPreviewToken) {
                    if (mixTmp.exists()) mixTmp.delete();
                    return;
                }
                if (!isUiAlive()) return;
                activeMixPreviewToken = 0;
                hideLoading();
                Log.e(TAG, "Mix preview failed: " + error);
                if (mixTmp.exists()) mixTmp.delete();
                Toast.makeText(KaraokeMakerActivity.this,
                        error != null ? error : getString(R.string.err_processing_failed),
                        Toast.LENGTH_LONG).show();
            }
        }, mixTmp.getAbsolutePath(), audioDurationMs);
    }

    /** Discard the recording and any mix preview. */
    private void removeRecordingAndMix() {
        // Invalidate any in-flight mixer's UI callbacks — old mix output corresponds
        // to the recording that is about to be discarded.
        mixPreviewToken++;
        // The overlay is hidden only when a preview mix raised it.
        if (activeMixPreviewToken != 0) {
            activeMixPreviewToken = 0;
            hideLoading();
        }

        stopPlayback();
        cleanupMixPreview();
        cleanupUserVocal();
        hasRecording = false;
        binding.recordingControls.setVisibility(View.GONE);
        binding.tvRecordStatus.setText(R.string.kcl_not_recorded);
    }

    private void saveFinalSong() {
        if (!hasRecording || accompanimentPath == null || userVocalFile == null) {
            Toast.makeText(this, R.string.kcl_not_recorded, Toast.LENGTH_SHORT).show();
            return;
        }

        stopPlayback();
        String msg = getString(R.string.status_saving) + " 0%";
        showLoading(msg);

        File workDir = MediaUtils.getAppAudioDir(this);
        // Falls back to "karaoke" when no display name is known.
        String baseName = displayName != null ? displayName : "karaoke";
        int dot = baseName.lastIndexOf('.');
        // The extension is cut only when the dot is not the first character. For example,
        // "song.flac" becomes "song", while ".mp3" is kept whole.
        if (dot > 0) baseName = baseName.substring(0, dot);
        if (pendingOutputName != null) baseName = MediaUtils.sanitizeFileName(pendingOutputName, baseName);
        File outputFile = new File(workDir, MediaUtils.buildFileName(baseName + "_karaoke", "mp3"));

        String[] mixCmd = buildMixCommand(accompanimentPath, userVocalFile.getAbsolutePath(),
                outputFile.getAbsolutePath(), "libmp3lame",
                "192k");

        AudioEngine.runFFmpegWithDuration(mixCmd, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percentage) {
                updateLoadingText(getString(R.string.status_saving) + " " + percentage + "%");
            }

            @Override
            public void onSuccess(String path) {
                if (!isUiAlive()) return;
                updateLoadingText(getString(R.string.status_saving) + " 100%");
                hideLoading();

                // Validate non-empty before promoting to "saved" state.
                if (!outputFile.exists() || outputFile.length() == 0) {
                    Log.e(TAG, "Save output is empty");
                    if (outputFile.exists()) outputFile.delete();
                    Toast.makeText(KaraokeMakerActivity.this, R.string.err_processing_failed, Toast.LENGTH_LONG).show();
                    return;
                }

                // The project row records the probed duration of the mixed file.
                saveProject(outputFile.getAbsolutePath());
                Toast.makeText(KaraokeMakerActivity.this, R.string.kcl_saved, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                ActivityResultHelper.openResult(KaraokeMakerActivity.this, path);
            }

            @Override
            public void onError(String error) {
                if (!isUiAlive()) return;
                hideLoading();
                Log.e(TAG, "Save failed: " + error);
                if (outputFile.exists()) outputFile.delete();
                Toast.makeText(KaraokeMakerActivity.this,
                        error != null ? error : getString(R.string.err_processing_failed),
                        Toast.LENGTH_LONG).show();
            }
        }, outputFile.getAbsolutePath(), audioDurationMs);
    }

    /** Build the FFmpeg command mixing the accompaniment with the user vocal (reverb applied to the vocal). */
    private String[] buildMixCommand(String accompanimentInput, String vocalInput,
                                     String outputPath, String codec, String bitrate) {
        // Vocal path: applies reverb if enabled, final mix via amix.
        float wetRatio = reverbPercent / 100f;
        // Worked numbers at reverb 30%: wet 0.30 and decay 0.09 give
        // aecho=0.91:0.58:60|120:0.15|0.09. At 100% this becomes 0.70:1.00:60|120:0.50|0.30.
        float echoDecay = 0.3f * wetRatio;
        String vocalEcho;
        if (reverbPercent <= 0) {
            // At 0% reverb the vocal only gets the 1.6x volume boost, with no aecho.
            vocalEcho = "volume=1.6";
        } else {
            // Two-tap echo (60 ms and 120 ms) whose gains and decays scale with the reverb amount.
            vocalEcho = String.format(Locale.US,
                    "volume=1.6,aecho=%.2f:%.2f:60|120:%.2f|%.2f",
                    1.0f - echoDecay,
                    0.6f * wetRatio + 0.4f,
                    wetRatio * 0.5f,
                    echoDecay);
        }
        // Input 0 is the accompaniment and input 1 is the vocal. duration=longest keeps the mix as
        // long as the longer input. normalize=0 keeps each input at its own level instead of
        // scaling both down for mixing. The vocal is made stereo so the mix stays stereo: the
        // accompaniment's channels are opposite after the vocal removal and cancel in a mono mix.
        String filterStr = "[1:a]" + vocalEcho + ",aformat=channel_layouts=stereo[v];" +
                "[0:a][v]amix=inputs=2:duration=longest:" +
                "normalize=0[out]";

        List<String> cmd = new ArrayList<>();
        cmd.add("-y");
        cmd.add("-i"); cmd.add(accompanimentInput);
        cmd.add("-i"); cmd.add(vocalInput);
        cmd.add("-filter_complex"); cmd.add(filterStr);
        cmd.add("-map"); cmd.add("[out]");
        cmd.add("-acodec"); cmd.add(codec);
        // The bitrate is left out when null, as for the PCM preview. The saved MP3 passes 192k.
        if (bitrate != null) {
            cmd.add("-b:a"); cmd.add(bitrate);
        }
        cmd.add(outputPath);
        return cmd.toArray(new String[0]);
    }

    // === Cleanup Helpers ===

    private void cleanupMixPreview() {
        if (mixPreviewFile != null && mixPreviewFile.exists()) mixPreviewFile.delete();
        mixPreviewFile = null;
    }

    private void cleanupUserVocal() {
        if (userVocalFile != null && userVocalFile.exists()) userVocalFile.delete();
        userVocalFile = null;
    }

    // === Sliders (key + tempo + reverb) ===

    private void setupSliders() {
        binding.seekKey.setOnSeekBarChangeListener(new SeekBarAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The slider value is centred at 12. Progress 12 means 0 semitones and progress 0
                // means -12.
                keySemitones = progress - 12;
                String prefix = keySemitones >= 0 ? "+" : "";
                binding.tvKeyValue.setText(prefix + keySemitones);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Handled only when the drag ends, so one gesture causes at most one render.
                handleAccompanimentParameterChanged();
            }
        });

        binding.seekTempo.setOnSeekBarChangeListener(new SeekBarAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps linearly from 0.5x. For example, progress 50 gives 1.00x and
                // progress 150 gives 2.00x.
                tempoMultiplier = 0.5f + (progress * 0.01f);
                binding.tvTempoValue.setText(String.format(Locale.US, "%.2fx", tempoMultiplier));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handleAccompanimentParameterChanged();
            }
        });

        binding.seekReverb.setOnSeekBarChangeListener(new SeekBarAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                reverbPercent = progress;
                binding.tvReverbValue.setText(reverbPercent + "%");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reverb changes never re-render the accompaniment. They only affect the mix.
                handleReverbParameterChanged();
            }
        });
    }

    /**
     * Reverb applies only to the user-vocal branch of the preview / saved mix,
     * so changing it does not require re-rendering the accompaniment itself.
     * If something is playing and a recording exists, the preview mix is rebuilt
     * so the user hears the new reverb amount.
     */
    private void handleReverbParameterChanged() {
        if (audioFilePath == null) return;
        if (isPlaying && hasRecording) {
            previewMix();  // stopPlayback happens inside previewMix → prevents doubled streams
        } else {
            // Not auto-restarting — invalidate any in-flight mix and drop the old preview file.
            mixPreviewToken++;
            activeMixPreviewToken = 0;
            cleanupMixPreview();
        }
    }

    private void handleAccompanimentParameterChanged() {
        if (audioFilePath == null) return;

        // When nothing is playing, the render waits until the next play or record press.
        accompanimentDirty = true;  // re-render on next play/record

        // Any in-flight mixer is now stale (its accompaniment/recording reference is
        // out of date), so bump the token to make its UI callbacks no-ops AND delete
        // the old mix file.
        mixPreviewToken++;
        activeMixPreviewToken = 0;
        cleanupMixPreview();

        // Cancel any pending debounced regen.
        mainHandler.removeCallbacks(regenAccompanimentRunnable);
        // A render still running used the old values, so its result is dropped.
        accompanimentRenderToken++;
        hideLoading();

        // During playback, the old accompaniment is stopped, a render starts now, and playback
        // resumes on the new file once it is ready.
        if (isPlaying) {
            stopPlayback();
            playAfterRender = true;  // re-render now + auto-play when finished
            regenerateAccompaniment();
        }
    }

    /**
     * Leaves onStartTrackingTouch empty. Each listener supplies the progress and stop-tracking
     * callbacks.
     */
    private abstract static class SeekBarAdapter implements SeekBar.OnSeekBarChangeListener {
        @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    }

    @Nullable
    private String getDisplayName(Uri uri) {
        // try-with-resources closes the cursor. Any query failure yields null, and the caller then
        // uses a timestamp name.
        try (Cursor cursor = getContentResolver().query(
                uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // The column may be missing, giving index -1. That case returns null.
                return idx >= 0 ? cursor.getString(idx) : null;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    // === Loading ===

    private void showLoading(String text) {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        updateLoadingText(text);
    }

    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Update the loading text — safe to call from any thread.
     * If called off the main thread, posts to the main looper.
     */
    private void updateLoadingText(String text) {
        // Engine callbacks can arrive off the main thread. Views are touched only from the main
        // looper.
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

    private boolean isUiAlive() {
        // False once onDestroy has cleared binding, or while the activity is finishing. All async
        // UI updates go through this check.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private void showRecordPermissionDialog() {
        // The flag stops repeated denials from stacking several dialogs. Any dismissal clears it.
        if (recordPermissionDialogShowing || isFinishing() || isDestroyed()) return;
        recordPermissionDialogShowing = true;

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        DialogOutputDeleteBinding d = DialogOutputDeleteBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(d.getRoot());

        d.tvTitle.setText(R.string.permission_rationale_short);
        d.tvMessage.setText(R.string.notification_permission_required);
        d.btnCancel.setOnClickListener(v -> dialog.dismiss());
        d.btnDelete.setText(R.string.dialog_go_to_settings);
        d.btnDelete.setBackgroundResource(com.google.android.material.R.color.mtrl_btn_transparent_bg_color);
        d.btnDelete.setOnClickListener(v -> {
            openAppSettings();
            dialog.dismiss();
        });

        dialog.setOnDismissListener(d1 -> recordPermissionDialogShowing = false);
        dialog.show();

        // Window size and background are set after show(), once the dialog window exists.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI opens the details page for this app only.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    private void saveProject(String path) {
        // The project stores the resolved path and its size at save time.
        path = MediaUtils.resolveAudioPath(this, path);
        try {
            File file = new File(path);
            long size = file.length();
            String format = MediaUtils.getExtension(path);
            // A path with no extension is stored as MP3.
            if (format.isEmpty()) format = "mp3";
            long mixedDurationMs = MediaUtils.getDuration(this, Uri.fromFile(file));
            if (mixedDurationMs <= 0) mixedDurationMs = AudioEngine.getDurationMs(path);
            if (mixedDurationMs <= 0) mixedDurationMs = audioDurationMs;
            AudioProject project = new AudioProject(
                    file.getName(), path, mixedDurationMs, format.toUpperCase(Locale.US), size);
            // Insert failures are ignored, so the save still counts as successful for the user.
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {
        }
    }
}
