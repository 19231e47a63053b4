/*
 * Imports an audio file, applies one of a fixed list of voice effects to it, previews the result
 * and exports it as MP3. A picked or passed-in URI is copied into the app audio folder on a single
 * worker thread, measured, probed for info and cover art, and converted to a cached PCM WAV; the
 * results are then swapped into the activity's fields on the main thread. Previews and exports
 * both render from that cached WAV when it exists, or from the copied source otherwise. Previews
 * are written as WAV files, and renderToken and playIntent decide whether a finished render is
 * kept and played or thrown away. The activity owns and deletes its temporary files: the source
 * copy, the PCM cache and the current preview.
 */
package com.welteno.audio.editor.ui.voicechanger;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityVoiceChangerBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.engine.SoundTouchProcessor;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import app.files.MediaUtils;
import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Voice changer with 20 effects: pitch shift + speed adjust + EQ/timbre filters.
 * Converts the imported audio once to a cached PCM WAV and renders effects from it when available.
 */
public class VoiceChangerActivity extends AdAwareActivity {

    /**
     * Passed as the second argument to sanitizeFileName when the default export name is built.
     */
    private static final int MODULE_NAME_RES = R.string.module_name_voice_changer;
    /**
     * Used for both the status bar and the navigation bar; setupSystemBars pairs it with non-light
     * bar appearance.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;

    /**
     * Holds 20 stroke colors, one per entry of voiceEffects, chosen in onBindViewHolder by
     * position modulo length. With more effects the colors would repeat: position 20 would reuse
     * the color of position 0.
     */
    private static final int[] SELECTION_COLORS = {
            0xFF14A3FF, 0xFFFDD95F, 0xFFED82BF, 0xFF80C17E, 0xFF8C96C1,
            0xFFFE9365, 0xFFFEF3A6, 0xFFB06BE0, 0xFF6EC6E3, 0xFFF783BE,
            0xFFFDC74C, 0xFF94E56F, 0xFFFDCB50, 0xFF96BD61, 0xFFFEACCA,
            0xFF54D0CF, 0xFF41C4BC, 0xFF4D7FBD, 0xFF159CC5,
            0xFFEDC47E
    };

    private ActivityVoiceChangerBinding binding;
    /**
     * Absolute path of the copied source in the app audio folder. It stays null until the first
     * import succeeds, and the picker callback and failAndMaybeFinish use that null to decide
     * whether to close the screen.
     */
    private String audioFilePath;
    /**
     * Either the content resolver's display name or a generated timestamp name; it supplies the
     * shown title and the export base name.
     */
    private String displayName;
    /**
     * Stays null until the save dialog returns a name; from then on it replaces the base name in
     * applyEffectForExport.
     */
    private String exportName;
    /**
     * Passed to every processing call and stored with the saved project.
     */
    private long audioDurationMs;

    /**
     * Stays null when the PCM conversion failed; renders then process audioFilePath directly
     * through processWithEffects.
     */
    private String cachedPcmWavPath;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs the import work only, so two imports never overlap; effect rendering is started on the
     * main thread through SoundTouchProcessor.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private MediaPlayer mediaPlayer;

    /**
     * Set only by startPlaying after a successful start, and cleared by stopMediaPlayerOnly and by
     * the completion listener.
     */
    private boolean isPlaying = false;
    /**
     * Records that the user wants sound once a pending render finishes. Back, export, change
     * audio, pause, completion and onPause clear it, so a late render result is cached but not
     * played.
     */
    private boolean playIntent = false;

    // Incremented to invalidate preview renders that are still running.
    private int renderToken = 0;

    /**
     * Index into voiceEffects and into the grid. Entry 0 is the pass-through effect, which each
     * successful import selects again.
     */
    private int selectedEffectIndex = 0;

    /**
     * previewFile, previewPath and previewEffectIndex together describe the last finished preview
     * render. previewValid lets playCurrentEffect replay it without rendering again.
     */
    private File previewFile;
    private String previewPath;
    private int previewEffectIndex = -1;
    private boolean previewValid = false;

    /**
     * Describes an effect as a pitch shift in semitones (0 means none), a speed factor (1 means
     * unchanged) and an optional filter-chain string (null or empty means none).
     */
    static class VoiceEffect {
        final String name;
        final int iconRes;
        final float pitchSemitones;
        final float speed;
        final String filterChain;

        VoiceEffect(String name, int iconRes,
                    float pitchSemitones, float speed,
                    String filterChain) {
            this.name = name;
            this.iconRes = iconRes;
            this.pitchSemitones = pitchSemitones;
            this.speed = speed;
            this.filterChain = filterChain;
        }
    }

    private List<VoiceEffect> voiceEffects;
    private EffectAdapter effectAdapter;

    /**
     * Registered as a field initializer, so the launcher exists before the activity starts. A null
     * URI means the picker was cancelled: that closes the screen only when no audio has been
     * loaded yet, so cancelling a change-audio pick keeps the current audio.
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
     * Closes the activity when ActivityResultHelper.shouldFinish accepts the request code, result
     * code and data; the audio picker reports through its launcher and not through this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    /**
     * The effects list is built before the grid because the adapter reads voiceEffects for its
     * item count. Play and export stay disabled until an import succeeds. An "audio_uri" string
     * extra starts the import at once; without it nothing loads until Change Audio is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVoiceChangerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initVoiceEffects();
        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupEffectGrid();

        setControlsEnabled(false);

        String incomingUri = getIntent().getStringExtra("audio_uri");
        if (incomingUri != null) {
            processSelectedAudio(Uri.parse(incomingUri));
        }
    }

    /**
     * List order fixes each effect's grid position and its SELECTION_COLORS entry. Every entry has
     * a pitch, speed and filter chain, and these are passed unchanged to SoundTouchProcessor.
     */
    private void initVoiceEffects() {
        voiceEffects = new ArrayList<>();

        // This is the only entry that isPassThroughEffect accepts, because every other entry has a
        // nonzero pitch or a filter chain. It is therefore played straight from the source file.
        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_none),
                R.drawable.ic_mic_off, 0f, 1f, null));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_chipmunk),
                R.drawable.ic_chipmunk, 3f, 1.00f,
                "highpass=f=120,equalizer=f=3000:t=h:w=1000:g=3"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_deep_voice),
                R.drawable.ic_deep_voice, -3f, 0.97f,
                "lowpass=f=6000,equalizer=f=200:t=h:w=200:g=4"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_robot),
                R.drawable.ic_robot, 6f, 1.12f,
                "highpass=f=200,equalizer=f=3500:t=h:w=1200:g=3,chorus=0.5:0.9:40:0.3:0.2:2"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_baby),
                R.drawable.ic_baby, -4f, 0.85f,
                "lowpass=f=4000,bass=g=4:f=150:w=0.8"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_alien),
                R.drawable.ic_alien, -1f, 0.92f,
                "aecho=0.8:0.7:20:0.5,flanger=delay=2:depth=3:speed=0.5,lowpass=f=5000"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_small_dog),
                R.drawable.ic_small_dog, 8f, 1.25f,
                "highpass=f=300,equalizer=f=4000:t=h:w=1500:g=4"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_minion),
                R.drawable.ic_minion, 5f, 1.05f,
                "highpass=f=150,equalizer=f=2500:t=h:w=800:g=2,chorus=0.6:0.9:50:0.4:0.25:2"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_old_man),
                R.drawable.ic_old_man, -6f, 0.90f,
                "lowpass=f=4000,equalizer=f=100:t=h:w=150:g=6,equalizer=f=250:t=h:w=200:g=3"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_squirrel),
                R.drawable.ic_squirrel, 10f, 1.35f,
                "highpass=f=400,equalizer=f=5000:t=h:w=2000:g=5"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_dark_voice),
                R.drawable.ic_dark_voice, -8f, 0.75f,
                "aecho=0.8:0.75:40:0.4,lowpass=f=3000,equalizer=f=150:t=h:w=200:g=5"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_a_i_voice),
                R.drawable.ic_a_i_voice, 1f, 0.95f,
                "highpass=f=250,equalizer=f=6000:t=h:w=2000:g=4,tremolo=f=8:d=0.3"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_giant),
                R.drawable.ic_giant, -10f, 0.90f,
                "lowpass=f=2500,bass=g=7:f=100:w=1.0,aecho=0.8:0.88:60:0.4"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_echo),
                R.drawable.ic_echo, -1f, 1.00f,
                "aecho=0.8:0.9:500|1000:0.3|0.15"));

        // Pitch 0 and speed 1, but the filter chain still makes isPassThroughEffect return false,
        // so this effect is rendered like the others.
        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_female),
                R.drawable.ic_female, 0f, 1.00f,
                "highpass=f=300,lowpass=f=3400"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_male),
                R.drawable.ic_male, -2f, 0.85f,
                "lowpass=f=600,bass=g=6:f=80:w=1.0"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_flanger),
                R.drawable.ic_flanger, 3f, 1.00f,
                "flanger=delay=3:depth=4:speed=0.4"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_vibrato),
                R.drawable.ic_vibrato, -3f, 0.88f,
                "vibrato=f=4:d=0.3"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_monster),
                R.drawable.ic_monster, -14f, 0.85f,
                "lowpass=f=2000,bass=g=10:f=80:w=1.0,aecho=0.8:0.88:30:0.3"));

        voiceEffects.add(new VoiceEffect(getString(R.string.vc_effect_helium),
                R.drawable.ic_helium, 7f, 1.18f,
                "highpass=f=200,equalizer=f=4500:t=h:w=1500:g=4"));
    }

    /**
     * Passing false for light appearance keeps the bar icons light, to match the dark bar color.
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
        // playIntent is cleared and the render token bumped before finishing, so a render that
        // completes later deletes its output instead of playing it.
        binding.btnBack.setOnClickListener(v -> {
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            finish();
        });

        binding.btnExport.setOnClickListener(v -> {
            // Stops here when checkStoragePermission returns false, before playback is paused or
            // the dialog is shown.
            if (!binding.btnExport.isEnabled()) return;
            if (!PermissionHelper.checkStoragePermission(this)) return;

            playIntent = false;
            pausePlayback();

            // The default name offered in the dialog is the display name without its extension,
            // passed through sanitizeFileName.
            String defaultName = MediaUtils.sanitizeFileName(
                    MediaUtils.getBaseName(displayName),
                    getString(MODULE_NAME_RES));
            // The entered name is kept in exportName and replaces the base name that
            // applyEffectForExport would take from displayName.
            ActivityResultHelper.showSaveDialog(this, defaultName, name -> {
                exportName = name;
                onExportClicked();
            });
        });

        // Playback is stopped and pending renders are invalidated before the picker opens. The
        // loaded audio stays in place until a new import succeeds, and is kept if the pick is
        // cancelled.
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

    private void setupEffectGrid() {
        effectAdapter = new EffectAdapter();
        // Four columns, so the 20 effects fill five rows.
        binding.rvEffects.setLayoutManager(new GridLayoutManager(this, 4));
        binding.rvEffects.setAdapter(effectAdapter);
        // With no item animator, notifyItemChanged swaps the selection stroke at once, without a
        // change animation.
        binding.rvEffects.setItemAnimator(null);
    }

    /**
     * Disabled buttons are drawn at 0.3 alpha. The method does nothing once the UI is gone.
     */
    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        binding.btnPlayPause.setAlpha(enabled ? 1f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1f : 0.3f);
    }

    /**
     * Every callback that comes back from background work checks this, because onDestroy sets
     * binding to null.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * Shows the overlay, then after 120 ms queues the import on the executor. The worker copies
     * the URI, finds the duration, probes info and cover, and converts the copy to the PCM cache.
     * It then posts to the main thread, which tears down the old audio's state and installs the
     * new one. Any failure deletes the copy, or ends before one exists, and calls
     * failAndMaybeFinish.
     */
    private void processSelectedAudio(Uri uri) {
        showProcessingLoading(getString(R.string.vc_processing) + " 0%");
        mainHandler.postDelayed(() -> executor.execute(() -> {
            File copiedFile = null;
            try {
                File audioDir = MediaUtils.getAppAudioDir(this);
                String name = getDisplayName(uri);
                // A null or empty display name becomes "audio_" plus the current milliseconds.
                if (name == null || name.isEmpty()) name = "audio_" + System.currentTimeMillis();
                final String finalName = name;

                // new File(finalName).getName() drops any path part of the display name, so
                // "a/b.mp3" is copied as "vc_src_<millis>_b.mp3" inside audioDir. The millisecond
                // prefix keeps repeated imports of the same file apart.
                copiedFile = new File(audioDir,
                        "vc_src_" + System.currentTimeMillis() + "_" + new File(finalName).getName());
                if (!MediaUtils.copyUriToFile(this, uri, copiedFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                    });
                    return;
                }

                String path = copiedFile.getAbsolutePath();
                long duration = MediaUtils.getDuration(this, Uri.fromFile(copiedFile));
                // When MediaUtils reports no duration, AudioEngine is asked instead; the import is
                // rejected only when both return zero or less.
                if (duration <= 0) {
                    duration = AudioEngine.getDurationMs(path);
                }

                if (duration <= 0) {
                    copiedFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                    });
                    return;
                }

                final long finalDuration = duration;
                // Info text and cover bitmap are computed here on the worker thread; the main
                // thread only displays them.
                final String finalInfo = AudioEngine.probeAudioInfo(path).describe();
                final Bitmap finalCover = loadAudioCover(path);

                String pcmPath = new File(audioDir,
                        "vc_pcm_cache_" + System.currentTimeMillis() + ".wav")
                        .getAbsolutePath();

                // One-element arrays let the anonymous callback set results that this method's
                // locals can read, since captured locals must be effectively final. Both are
                // written and read only while holding lock.
                final boolean[] done = {false};
                final boolean[] success = {false};
                final Object lock = new Object();

                SoundTouchProcessor.convertToPcmWav(path, pcmPath,
                        new AudioEngine.ProcessCallback() {
                            @Override
                            public void onProgress(int percent) {
                                // updateLoadingText reposts itself to the main thread, so the
                                // callback can call it from whatever thread reports progress.
                                updateLoadingText(getString(R.string.vc_processing)
                                        + " " + percent + "%");
                            }

                            @Override
                            public void onSuccess(String outputPath) {
                                synchronized (lock) {
                                    success[0] = true;
                                    done[0] = true;
                                    lock.notify();
                                }
                            }

                            @Override
                            public void onError(String errorMessage) {
                                // success stays false here, so resultPcmPath becomes null and
                                // later renders process the source file.
                                synchronized (lock) {
                                    done[0] = true;
                                    lock.notify();
                                }
                            }
                        }, finalDuration);

                // Block this worker thread until the PCM conversion reports back.
                synchronized (lock) {
                    // Each wait lasts at most 60 s; when it ends without a notify, done is checked
                    // again and the wait resumes. An interrupt breaks out with success still false
                    // unless onSuccess has already run.
                    while (!done[0]) {
                        try {
                            lock.wait(60000);
                        } catch (InterruptedException ignored) {
                            break;
                        }
                    }
                }

                final String resultPcmPath = success[0] ? pcmPath : null;

                mainHandler.post(() -> {
                    // When the screen is gone, only the source copy is deleted and no state is
                    // changed.
                    if (!isUiAlive()) {
                        new File(path).delete();
                        return;
                    }
                    hideLoading();
                    // The old audio's playback, pending renders, preview file, PCM cache and
                    // source copy are released before the fields are overwritten, because the
                    // cleanup methods act on whatever the fields currently hold.
                    playIntent = false;
                    cancelPendingRender();
                    stopPlayback();
                    cleanupPreview();
                    cleanupCachedPcmWav();
                    if (audioFilePath != null) new File(audioFilePath).delete();

                    audioFilePath = path;
                    audioDurationMs = finalDuration;
                    displayName = finalName;
                    cachedPcmWavPath = resultPcmPath;

                    binding.tvFileName.setText(finalName);
                    binding.tvAudioInfo.setText(finalInfo);

                    if (finalCover != null) {
                        Glide.with(this).load(finalCover)
                                .placeholder(R.drawable.music_placeholder_1)
                                .error(R.drawable.music_placeholder_1)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.music_placeholder_1);
                    }

                    // The selection returns to the pass-through effect. The full rebind redraws
                    // every item's stroke.
                    selectedEffectIndex = 0;
                    if (effectAdapter != null) {
                        effectAdapter.notifyDataSetChanged();
                    }

                    binding.btnPlayPause.setImageResource(R.drawable.ic_play_yellow);
                    setControlsEnabled(true);
                });

            } catch (Exception e) {
                if (copiedFile != null) copiedFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    failAndMaybeFinish();
                });
            }
        }), 120);
    }

    /**
     * Returns null when the query throws, returns no rows or lacks the display-name column; the
     * caller then uses a generated name.
     */
    private String getDisplayName(Uri uri) {
        String name = null;
        try (Cursor cursor = getContentResolver().query(
                uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) name = cursor.getString(idx);
            }
        } catch (Exception ignored) {
        }
        return name;
    }

    /**
     * Returns null when there is no embedded picture or when reading or decoding throws. The
     * retriever is released in every case.
     */
    private Bitmap loadAudioCover(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] embedded = retriever.getEmbeddedPicture();
            if (embedded != null && embedded.length > 0) {
                return BitmapFactory.decodeByteArray(embedded, 0, embedded.length);
            }
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Tapping the selected effect does nothing. Otherwise the old and new items are rebound so the
     * stroke moves. When nothing is playing only the selection changes, and the next play renders
     * it. While playing, the player is stopped, the old preview is marked invalid, and playIntent
     * is set so the render started after the 120 ms delay plays as soon as it finishes.
     */
    private void onEffectClicked(int position) {
        int prevIndex = selectedEffectIndex;
        if (position == prevIndex) return;

        selectedEffectIndex = position;
        effectAdapter.notifyItemChanged(prevIndex);
        effectAdapter.notifyItemChanged(selectedEffectIndex);

        if (isPlaying) {
            cancelPendingRender();
            final int token = renderToken;
            final int pos = position;

            previewValid = false;
            stopMediaPlayerOnly();

            binding.btnPlayPause.setImageResource(R.drawable.ic_play_yellow);
            playIntent = true;

            showLoading(getString(R.string.vc_starting_preview) + " 0%");

            mainHandler.postDelayed(() -> {
                if (!isUiAlive()) return;
                // Each tap bumps renderToken and schedules its own task. After the 120 ms delay,
                // only the task from the last such tap still matches the token, and it renders the
                // effect selected at that moment. Rapid taps therefore start one render, not one
                // per tap.
                if (token != renderToken) return;

                VoiceEffect effect = voiceEffects.get(selectedEffectIndex);
                // The pass-through effect needs no render: the overlay is closed and the copied
                // source plays directly.
                if (isPassThroughEffect(effect)) {
                    updateLoadingText(getString(R.string.vc_starting_preview) + " 100%");
                    hideLoading();
                    if (playIntent) {
                        startPlaying(audioFilePath);
                    }
                } else {
                    startRender();
                }
            }, 120);
        }
    }

    /**
     * Treats values within 0.01 of neutral as unchanged. For example, a pitch of 0.005 or a speed
     * of 1.009 still counts as no change.
     */
    private static boolean isPassThroughEffect(VoiceEffect e) {
        boolean hasPitch = Math.abs(e.pitchSemitones) > 0.01f;
        boolean hasSpeed = Math.abs(e.speed - 1.0f) > 0.01f;
        boolean hasFilter = e.filterChain != null && !e.filterChain.isEmpty();
        return !hasPitch && !hasSpeed && !hasFilter;
    }

    /**
     * A tap while playing pauses; otherwise it sets playIntent and plays or renders the selected
     * effect.
     */
    private void togglePlayback() {
        if (audioFilePath == null) return;

        if (isPlaying) {
            playIntent = false;
            pausePlayback();
            return;
        }

        playIntent = true;
        playCurrentEffect();
    }

    /**
     * Picks the cheapest path: the pass-through effect plays the source, a valid preview of the
     * same effect replays that file, and anything else starts a render that plays when done.
     */
    private void playCurrentEffect() {
        if (audioFilePath == null) return;

        VoiceEffect effect = voiceEffects.get(selectedEffectIndex);
        if (isPassThroughEffect(effect)) {
            previewValid = false;
            previewEffectIndex = -1;
            startPlaying(audioFilePath);
            return;
        }

        if (previewValid && previewPath != null && previewEffectIndex == selectedEffectIndex) {
            startPlaying(previewPath);
            return;
        }

        startRender();
    }

    /**
     * The player is released rather than paused, so the next play builds a new player and starts
     * from the beginning.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            stopMediaPlayerOnly();
            isPlaying = false;
            if (isUiAlive()) {
                binding.btnPlayPause.setImageResource(R.drawable.ic_play_yellow);
            }
        }
    }

    /**
     * Any previous player is released first. prepare() runs synchronously on the calling thread.
     * The completion listener resets both flags and the icon, so the next tap renders or replays
     * from the start. A failure shows a toast and leaves isPlaying false.
     */
    private void startPlaying(String path) {
        if (!isUiAlive()) return;
        stopMediaPlayerOnly();

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                playIntent = false;
                if (isUiAlive()) {
                    binding.btnPlayPause.setImageResource(R.drawable.ic_play_yellow);
                }
            });
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause_yellow);
        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.vc_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * stop() is called only while the player is playing, but release() is always called. Errors
     * are ignored, and isPlaying is cleared even when there was no player.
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

    private void stopPlayback() {
        stopMediaPlayerOnly();
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.ic_play_yellow);
        }
    }

    /**
     * Bumps and captures renderToken, so this render is the only one whose results are accepted.
     * Progress may come from any thread, while success and error are handled on the main thread. A
     * stale or orphaned result deletes its own vc_preview_<millis>.wav. The cached PCM WAV is used
     * as input when the file still exists.
     */
    private void startRender() {
        if (audioFilePath == null) return;

        VoiceEffect effect = voiceEffects.get(selectedEffectIndex);
        final int effectIndex = selectedEffectIndex;
        final int token = ++renderToken;

        showLoading(getString(R.string.vc_starting_preview) + " 0%");

        File audioDir = MediaUtils.getAppAudioDir(this);
        File outputFile = new File(audioDir, "vc_preview_" + System.currentTimeMillis() + ".wav");

        AudioEngine.ProcessCallback callback = new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                // Progress from a render that has been superseded is dropped, so it cannot
                // overwrite the text of a newer render.
                if (token != renderToken) return;
                updateLoadingText(getString(R.string.vc_starting_preview) + " " + percent + "%");
            }

            @Override
            public void onSuccess(String outputPath) {
                mainHandler.post(() -> {
                    if (token != renderToken || !isUiAlive()) {
                        if (outputFile.exists()) outputFile.delete();
                        return;
                    }

                    updateLoadingText(getString(R.string.vc_starting_preview) + " 100%");
                    hideLoading();

                    // The previous preview file is deleted before the new one is recorded, so at
                    // most one preview file is kept at a time.
                    cleanupPreview();
                    previewFile = outputFile;
                    previewPath = outputPath;
                    previewEffectIndex = effectIndex;
                    previewValid = true;

                    // When playIntent has been cleared, the preview stays cached and is replayed
                    // on the next play of the same effect.
                    if (playIntent) {
                        startPlaying(previewPath);
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                mainHandler.post(() -> {
                    if (token != renderToken || !isUiAlive()) {
                        if (outputFile.exists()) outputFile.delete();
                        return;
                    }
                    hideLoading();
                    if (outputFile.exists()) outputFile.delete();
                    Toast.makeText(VoiceChangerActivity.this,
                            errorMessage != null ? errorMessage : getString(R.string.vc_failed),
                            Toast.LENGTH_LONG).show();
                });
            }
        };

        if (cachedPcmWavPath != null && new File(cachedPcmWavPath).exists()) {
            SoundTouchProcessor.processFromPcmWav(
                    cachedPcmWavPath, outputFile.getAbsolutePath(),
                    effect.pitchSemitones, effect.speed,
                    1.0f, true, effect.filterChain, "wav",
                    callback, audioDurationMs);
        } else {
            SoundTouchProcessor.processWithEffects(
                    audioFilePath, outputFile.getAbsolutePath(),
                    effect.pitchSemitones, effect.speed,
                    1.0f, true, effect.filterChain, "wav",
                    callback, audioDurationMs);
        }
    }

    /**
     * Does not stop any processing already running. It only makes every captured token stale, so
     * those callbacks discard their output.
     */
    private void cancelPendingRender() {
        renderToken++;
    }

    /**
     * Playback stops and pending previews are invalidated before the export render starts; export
     * does not reuse the cached preview.
     */
    private void onExportClicked() {
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.no_audio_selected, Toast.LENGTH_SHORT).show();
            return;
        }

        playIntent = false;
        cancelPendingRender();
        stopPlayback();
        applyEffectForExport();
    }

    /**
     * Builds the output name from the display name's last path part with its extension cut at the
     * last dot, so "My Song.mp3" becomes "My Song". A name chosen in the dialog replaces it. The
     * effect name is then appended in lower case with spaces turned into underscores; an effect
     * named "Deep Voice" gives "My Song_deep_voice" before buildFileName adds "mp3".
     */
    private void applyEffectForExport() {
        if (audioFilePath == null) return;

        VoiceEffect effect = voiceEffects.get(selectedEffectIndex);
        showLoading(getString(R.string.vc_applying) + " 0%");

        File audioDir = MediaUtils.getAppAudioDir(this);
        String base = (displayName != null) ? new File(displayName).getName() : "voice_changed";
        if (base.contains(".")) base = base.substring(0, base.lastIndexOf('.'));
        if (exportName != null) base = MediaUtils.sanitizeFileName(exportName, base);

        File outputFile = new File(audioDir, MediaUtils.buildFileName(
                base + "_" + effect.name.toLowerCase(Locale.US).replace(" ", "_"), "mp3"));

        AudioEngine.ProcessCallback callback = new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                updateLoadingText(getString(R.string.vc_applying) + " " + percent + "%");
            }

            // On success, the project row is saved, RESULT_OK is set, the overlay is hidden, and
            // ActivityResultHelper opens the exported file.
            @Override
            public void onSuccess(String outputPath) {
                if (!isUiAlive()) return;
                updateLoadingText(getString(R.string.vc_applying) + " 100%");

                saveProject(outputPath);
                Toast.makeText(VoiceChangerActivity.this,
                        R.string.vc_success, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                hideLoading();

                ActivityResultHelper.openResult(VoiceChangerActivity.this, outputPath);
            }

            @Override
            public void onError(String errorMessage) {
                if (!isUiAlive()) return;
                hideLoading();
                Toast.makeText(VoiceChangerActivity.this,
                        errorMessage != null ? errorMessage : getString(R.string.vc_failed),
                        Toast.LENGTH_LONG).show();
            }
        };

        if (cachedPcmWavPath != null && new File(cachedPcmWavPath).exists()) {
            SoundTouchProcessor.processFromPcmWav(
                    cachedPcmWavPath, outputFile.getAbsolutePath(),
                    effect.pitchSemitones, effect.speed,
                    1.0f, true, effect.filterChain, "mp3",
                    callback, audioDurationMs);
        } else {
            SoundTouchProcessor.processWithEffects(
                    audioFilePath, outputFile.getAbsolutePath(),
                    effect.pitchSemitones, effect.speed,
                    1.0f, true, effect.filterChain, "mp3",
                    callback, audioDurationMs);
        }
    }

    /**
     * Records the resolved output path, its file size, and its extension upper-cased (MP3 when
     * none is found), together with the source duration. Any exception is swallowed, so a failed
     * insert does not stop the export flow.
     */
    private void saveProject(String outputPath) {
        String resolved = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            File f = new File(resolved);
            long size = f.length();
            String ext = MediaUtils.getExtension(resolved);
            if (ext.isEmpty()) ext = "mp3";

            AudioProject project = new AudioProject(
                    new File(resolved).getName(),
                    resolved,
                    audioDurationMs,
                    ext.toUpperCase(Locale.US),
                    size
            );

            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception e) {
        }
    }

    private void showLoading(String text) {
        showOverlayLoading(text);
    }

    /**
     * Brings the overlay to the front and gives it focus, so it sits over the grid and buttons
     * while it is visible.
     */
    private void showOverlayLoading(String text) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(text);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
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

    /**
     * Off the main thread, the call reposts itself through mainHandler, so processing callbacks
     * can call it directly. The text is set whether or not the overlay is showing.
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

    private void hideLoading() {
        if (isUiAlive()) {
            binding.loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the screen only when no audio was loaded before this attempt; otherwise the
     * previously loaded audio stays usable.
     */
    private void failAndMaybeFinish() {
        hideLoading();
        Toast.makeText(this, R.string.vc_failed, Toast.LENGTH_SHORT).show();
        if (audioFilePath == null) {
            finish();
        }
    }

    /**
     * Resets the preview metadata so playCurrentEffect cannot reuse it; the next play of a
     * rendered effect starts a new render.
     */
    private void cleanupPreview() {
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
            previewFile = null;
        }
        previewPath = null;
        previewValid = false;
        previewEffectIndex = -1;
    }

    /**
     * Deletes the cache file and clears the path, so later renders use the source file until
     * another import sets it again.
     */
    private void cleanupCachedPcmWav() {
        if (cachedPcmWavPath != null) {
            new File(cachedPcmWavPath).delete();
            cachedPcmWavPath = null;
        }
    }

    /**
     * Inner class that reads voiceEffects and selectedEffectIndex directly from the activity and
     * sends taps to onEffectClicked.
     */
    class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_voice_effect, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            VoiceEffect effect = voiceEffects.get(position);
            holder.tvName.setText(effect.name);
            holder.ivIcon.setImageResource(effect.iconRes);

            boolean isSelected = position == selectedEffectIndex;
            int color = SELECTION_COLORS[position % SELECTION_COLORS.length];

            // A new background is built on each bind; only the selected position gets a stroke.
            holder.root.setBackground(buildItemBackground(isSelected, color));

            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time instead of being captured at bind, so a
                // rebound holder reports its current position; NO_POSITION during layout changes
                // is ignored.
                int idx = holder.getAdapterPosition();
                if (idx == RecyclerView.NO_POSITION) return;
                onEffectClicked(idx);
            });
        }

        @Override
        public int getItemCount() {
            return voiceEffects.size();
        }

        class VH extends RecyclerView.ViewHolder {
            final View root;
            final ImageView ivIcon;
            final TextView tvName;

            VH(View itemView) {
                super(itemView);
                root = itemView.findViewById(R.id.effectRoot);
                ivIcon = itemView.findViewById(R.id.ivIcon);
                tvName = itemView.findViewById(R.id.tvName);
            }
        }
    }

    /**
     * Translucent white fill with 10 dp corners. The selected stroke is 1.4 dp rounded up to whole
     * pixels: 4.2 px becomes 5 at density 3, and 2.8 px becomes 3 at density 2.
     */
    private GradientDrawable buildItemBackground(boolean selected, int strokeColor) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(0x1AFFFFFF);
        d.setCornerRadius(dpToPx(10));
        if (selected) {
            int stroke = (int) Math.ceil(dpToPx(1.4f));
            d.setStroke(stroke, strokeColor);
        }
        return d;
    }

    /**
     * Multiplies by the display density; 10 dp at density 2.0 gives 20 px.
     */
    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing playIntent means a render that finishes while the screen is in the background
        // is cached without starting playback.
        playIntent = false;
        if (isPlaying) {
            pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing posted callbacks drops pending delayed tasks and main-thread results, including
        // an import result not yet delivered. Bumping the token then makes late render callbacks
        // delete their files. The player, preview, PCM cache and source copy are released before
        // binding is cleared, which also makes isUiAlive return false.
        mainHandler.removeCallbacksAndMessages(null);
        cancelPendingRender();
        stopMediaPlayerOnly();
        cleanupPreview();
        cleanupCachedPcmWav();
        if (audioFilePath != null) new File(audioFilePath).delete();
        // shutdown() accepts no new tasks but does not interrupt an import that is already
        // running.
        executor.shutdown();
        binding = null;
    }
}
