/*
 * Lets the user load an audio file, apply one of a fixed list of FFmpeg filter presets at an
 * adjustable strength, preview the result and export it as an MP3. A picked file is copied into
 * the app audio folder on a background executor. The main thread then swaps the copy in as the
 * current source. Playing a filtered style first renders a WAV preview through AudioEngine. That
 * preview is cached by style index and intensity, and a render token discards results made stale
 * by a newer render or a cancel. Export runs the same filter chain to MP3, stores a project record
 * and opens the result; temporary copies are deleted when replaced and on destroy.
 */
package com.welteno.audio.editor.ui.effect;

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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityAudioEffectBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.PermissionHelper;

import app.files.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class  AudioEffectActivity extends AdAwareActivity {

    /**
     * Fill colour for the status and navigation bars, applied in setupSystemBars.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;
    /**
     * Border colours for grid items, picked by position modulo the array length; the sixteen
     * styles built in initStyles each get their own colour.
     */
    private static final int[] SELECTION_COLORS = {
        0xFF14A3FF, 0xFF27C09A, 0xFFD35A57, 0xFF0158A0,
        0xFFD68234, 0xFF4DBBE6, 0xFF74B35D, 0xFFFF8635,
        0xFF176FB9, 0xFF93732F, 0xFF42B8AA, 0xFFE8AE40,
        0xFF398142, 0xFFB24EA7, 0xFF49B1D5, 0xFFFD883B
    };
    /**
     * Passed to sanitizeFileName together with the display name's base name when building the
     * default name offered in the save dialog.
     */
    private static final int MODULE_NAME_RES = 2131886370;

    /**
     * One grid entry: a label, an icon and an FFmpeg -af filter chain, where a null chain marks
     * the style that plays the source unchanged.
     */
    static class EffectStyle {
        final String name;
        final int iconRes;
        final String filter;

        EffectStyle(String name, int iconRes, String filter) {
            this.name = name;
            this.iconRes = iconRes;
            this.filter = filter;
        }
    }

    /**
     * Used to hop from executor and FFmpeg callbacks back to the main thread before any view or
     * state field is touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so imports queued by repeated picks run one after another in order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ActivityAudioEffectBinding binding;
    /**
     * Registered in the constructor so the launcher exists before the activity starts, which the
     * Activity Result API requires.
     */
    private final androidx.activity.result.ActivityResultLauncher<String[]> audioPickerLauncher;

    /**
     * Absolute path of the private copy of the current source; it stays null until the first
     * import succeeds, and several guards and the finish-on-failure logic depend on that.
     */
    private String audioFilePath;
    private long audioDurationMs;
    private String displayName;

    private MediaPlayer mediaPlayer;
    private boolean isPlaying = false;
    /**
     * Records that the user wants sound even while nothing is playing yet, such as during a
     * preview render, so a finished render knows whether to start playback.
     */
    private boolean playIntent = false;
    /**
     * Incremented by every new render and every cancel; render callbacks compare their captured
     * value to it and drop their result on a mismatch.
     */
    private int renderToken = 0;

    private List<EffectStyle> styles;
    private StyleAdapter styleAdapter;
    /**
     * Effect strength in percent from the slider, 0 to 100; buildFilter divides it by 100.
     */
    private int intensityValue = 80;

    /**
     * Index into styles; it starts at 0, the pass-through style.
     */
    private int selectedStyleIndex = 0;

    private File previewFile;
    private String previewPath;
    /**
     * previewStyleIndex and previewIntensity form the cache key for previewFile, with -1 meaning
     * no preview; playCurrentStyle reuses the file only when both match the current selection.
     */
    private int previewStyleIndex = -1;
    private int previewIntensity = -1;
    private boolean previewValid = false;
    /**
     * Name typed into the save dialog, read by applyEffectForExport.
     */
    private String exportFileName;

    public AudioEffectActivity() {
        // A null uri means the picker was cancelled: the activity closes only when no audio has
        // been loaded yet, otherwise the current file stays.
        audioPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(),
            uri -> {
                if (uri != null) {
                    processSelectedAudio(uri);
                } else if (audioFilePath == null) {
                    finish();
                }
            });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAudioEffectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initStyles();
        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupStyleGrid();
        setupIntensitySlider();
        // Play and export stay disabled until processSelectedAudio finishes loading a file.
        setControlsEnabled(false);

        // Without this extra nothing is loaded here, and audio can only arrive through the
        // change-audio button's picker.
        String uriString = getIntent().getStringExtra("audio_uri");
        if (uriString != null) {
            processSelectedAudio(Uri.parse(uriString));
        }
    }

    private void initStyles() {
        styles = new ArrayList<>();
        // The order here sets each style's grid position and colour index; this first entry has no
        // filter and is the pass-through style.
        styles.add(new EffectStyle(getString(2131886832),  2131231490,  null));
        styles.add(new EffectStyle(getString(2131886837), 2131231509,
            "equalizer=f=40:t=o:w=0.8:g=9,"
            + "equalizer=f=100:t=o:w=1.0:g=5,"
            + "equalizer=f=500:t=o:w=1.5:g=-6,"
            + "equalizer=f=8000:t=o:w=1.0:g=5,"
            + "equalizer=f=14000:t=o:w=1.0:g=4,"
            + "aecho=0.8:0.75:40:0.12"));
        styles.add(new EffectStyle(getString(2131886828), 2131231501,
            "equalizer=f=100:t=o:w=1.0:g=5,"
            + "equalizer=f=500:t=o:w=1.0:g=-3,"
            + "equalizer=f=1500:t=o:w=0.8:g=7,"
            + "equalizer=f=4000:t=o:w=1.0:g=5,"
            + "equalizer=f=8000:t=o:w=1.5:g=3,"
            + "compand=attacks=0.01:decays=0.3:points=-80/-80|-30/-15|0/-3|20/-3"));
        styles.add(new EffectStyle(getString(2131886823), 2131231496,
            "equalizer=f=80:t=o:w=1.0:g=7,"
            + "equalizer=f=300:t=o:w=1.5:g=-4,"
            + "equalizer=f=1000:t=o:w=1.0:g=3,"
            + "lowpass=f=10000,"
            + "aecho=0.8:0.7:25:0.15"));
        styles.add(new EffectStyle(getString(2131886827),  2131231500,
            "highpass=f=120,"
            + "equalizer=f=250:t=o:w=1.5:g=4,"
            + "equalizer=f=800:t=o:w=1.0:g=5,"
            + "equalizer=f=2500:t=o:w=1.5:g=3,"
            + "equalizer=f=8000:t=o:w=2.0:g=-2,"
            + "lowpass=f=12000"));
        styles.add(new EffectStyle(getString(2131886833), 2131231505,
            "equalizer=f=80:t=o:w=1.0:g=4,"
            + "equalizer=f=300:t=o:w=1.5:g=-3,"
            + "equalizer=f=3000:t=o:w=1.0:g=6,"
            + "equalizer=f=8000:t=o:w=1.0:g=5,"
            + "equalizer=f=14000:t=o:w=1.0:g=3,"
            + "compand=attacks=0.005:decays=0.2:points=-80/-80|-25/-12|0/-2|20/-2"));
        styles.add(new EffectStyle(getString(2131886835), 2131231507,
            "equalizer=f=60:t=o:w=1.0:g=7,"
            + "equalizer=f=200:t=o:w=1.5:g=3,"
            + "equalizer=f=1500:t=o:w=1.5:g=2,"
            + "equalizer=f=5000:t=o:w=1.5:g=-2,"
            + "lowpass=f=13000,"
            + "aecho=0.8:0.8:30:0.1"));
        styles.add(new EffectStyle(getString(2131886836), 2131231508,
            "equalizer=f=120:t=o:w=1.5:g=3,"
            + "equalizer=f=500:t=o:w=0.8:g=6,"
            + "equalizer=f=1500:t=o:w=1.0:g=4,"
            + "equalizer=f=5000:t=o:w=1.5:g=-3,"
            + "lowpass=f=9000"));
        styles.add(new EffectStyle(getString(2131886830), 2131231503,
            "equalizer=f=200:t=o:w=1.0:g=5,"
            + "equalizer=f=600:t=o:w=1.0:g=4,"
            + "equalizer=f=1200:t=o:w=1.5:g=2,"
            + "equalizer=f=4000:t=o:w=1.5:g=-4,"
            + "lowpass=f=8000"));
        styles.add(new EffectStyle(getString(2131886825), 2131231498,
            "highpass=f=100,"
            + "equalizer=f=200:t=o:w=1.5:g=-2,"
            + "equalizer=f=1500:t=o:w=0.8:g=6,"
            + "equalizer=f=3500:t=o:w=1.0:g=6,"
            + "equalizer=f=8000:t=o:w=1.0:g=4,"
            + "equalizer=f=12000:t=o:w=1.5:g=2"));
        styles.add(new EffectStyle(getString(2131886826), 2131231499,
            "equalizer=f=40:t=o:w=0.8:g=8,"
            + "equalizer=f=100:t=o:w=1.0:g=5,"
            + "equalizer=f=500:t=o:w=1.5:g=-5,"
            + "equalizer=f=5000:t=o:w=1.0:g=4,"
            + "equalizer=f=14000:t=o:w=0.8:g=6,"
            + "chorus=0.5:0.9:50|60:0.4|0.3:0.25|0.4:2|1.3"));
        styles.add(new EffectStyle(getString(2131886824), 2131231497,
            "equalizer=f=150:t=o:w=2.0:g=2,"
            + "equalizer=f=500:t=o:w=2.0:g=2,"
            + "equalizer=f=2000:t=o:w=2.0:g=1,"
            + "equalizer=f=6000:t=o:w=2.0:g=2,"
            + "aecho=0.6:0.6:60|120:0.25|0.15"));
        styles.add(new EffectStyle(getString(2131886834), 2131231506,
            "equalizer=f=60:t=o:w=1.0:g=8,"
            + "equalizer=f=200:t=o:w=1.5:g=3,"
            + "equalizer=f=800:t=o:w=1.0:g=-5,"
            + "equalizer=f=3000:t=o:w=1.5:g=-2,"
            + "aecho=0.6:0.5:200|400:0.35|0.2"));
        styles.add(new EffectStyle(getString(2131886831), 2131231504,
            "equalizer=f=80:t=o:w=1.0:g=6,"
            + "equalizer=f=400:t=o:w=1.0:g=-5,"
            + "equalizer=f=1500:t=o:w=0.7:g=8,"
            + "equalizer=f=4000:t=o:w=1.0:g=5,"
            + "equalizer=f=10000:t=o:w=1.0:g=4,"
            + "compand=attacks=0.005:decays=0.2:points=-80/-80|-30/-12|0/-2|20/-2"));
        styles.add(new EffectStyle(getString(2131886822), 2131231495,
            "equalizer=f=100:t=o:w=1.5:g=4,"
            + "equalizer=f=400:t=o:w=1.0:g=5,"
            + "equalizer=f=1200:t=o:w=1.0:g=3,"
            + "equalizer=f=4000:t=o:w=1.5:g=-2,"
            + "lowpass=f=11000,"
            + "aecho=0.8:0.8:35:0.1"));
        styles.add(new EffectStyle(getString(2131886829), 2131231502,
            "equalizer=f=50:t=o:w=1.0:g=7,"
            + "equalizer=f=150:t=o:w=1.5:g=3,"
            + "equalizer=f=600:t=o:w=1.5:g=-4,"
            + "equalizer=f=3000:t=o:w=1.0:g=5,"
            + "equalizer=f=10000:t=o:w=1.0:g=4,"
            + "aecho=0.8:0.75:20:0.08"));
    }

    /** A style without a filter plays the source audio unchanged. */
    private static boolean isPassThrough(EffectStyle s) {
        // Checked before rendering, so this style plays the source file directly and never starts
        // an FFmpeg run.
        return s.filter == null;
    }

    /** Scales every ":g=" gain in the style's filter chain by the current intensity. */
    private String buildFilter(EffectStyle style) {
        // Intensity 0 yields the no-op "anull" filter and 100 returns the chain untouched;
        // anything between is rewritten gain by gain.
        String baseFilter = style.filter;
        if (baseFilter == null) return "anull";
        float intensity = intensityValue / 100f;
        if (intensity < 0.01f) {
            return "anull";
        }
        if (intensity > 0.99f) {
            return baseFilter;
        }

        // Copies the chain piece by piece, replacing each number after ":g=" with the scaled
        // value; a gain ends at the first character that is not a digit, '.' or '-'.
        StringBuilder out = new StringBuilder();
        int index = 0;
        while (index < baseFilter.length()) {
            int match = baseFilter.indexOf(":g=", index);
            if (match < 0) {
                out.append(baseFilter, index, baseFilter.length());
                break;
            }
            int valueStart = match + 3;
            out.append(baseFilter, index, valueStart);
            int valueEnd = valueStart;
            while (valueEnd < baseFilter.length()) {
                char c = baseFilter.charAt(valueEnd);
                if ((c >= '0' && c <= '9') || c == '.' || c == '-') {
                    valueEnd++;
                } else {
                    break;
                }
            }
            // At intensity 80, g=9 becomes 7.2 and g=-6 becomes -4.8; only values after ":g="
            // change, so frequencies, widths and echo or compressor parameters keep their preset
            // values.
            float gain = Float.parseFloat(baseFilter.substring(valueStart, valueEnd));
            gain *= intensity;
            // Locale.US forces a '.' decimal separator, because a comma would split the FFmpeg
            // filter chain at the wrong place.
            out.append(String.format(Locale.US, "%.1f", gain));
            index = valueEnd;
        }
        return out.toString();
    }

    private void setupToolbar() {
        // Back, export and change-audio all clear the play intent, invalidate any render and stop
        // the player first, so no late render result can start sound after leaving.
        binding.btnBack.setOnClickListener(v -> {
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            finish();
        });

        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            // Export stops here when the storage permission check fails.
            if (!PermissionHelper.checkStoragePermission(this)) return;
            String defaultName = MediaUtils
                .sanitizeFileName(MediaUtils.getBaseName(displayName), getString(MODULE_NAME_RES));
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            ActivityResultHelper.showSaveDialog(this, defaultName,
                fileName -> {
                    exportFileName = fileName;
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

    private void setupStyleGrid() {
        styleAdapter = new StyleAdapter();
        // Four columns; the item animator is removed so selection changes are redrawn without a
        // change animation.
        binding.rvStyles.setLayoutManager(new GridLayoutManager(this, 4));
        binding.rvStyles.setAdapter(styleAdapter);
        binding.rvStyles.setItemAnimator(null);
    }

    private void setupIntensitySlider() {
        binding.seekIntensity.setProgress(intensityValue);
        binding.tvIntensityValue.setText(intensityValue + "%");
        binding.seekIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change intensityValue; setting the progress from code in setup
                // does not pass this check.
                if (!fromUser) return;
                intensityValue = progress;
                binding.tvIntensityValue.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the slider invalidates the cached preview and any render in flight and
                // silences the player, but leaves playIntent set so playback can resume on
                // release.
                cancelPendingRender();
                previewValid = false;
                if (isPlaying) {
                    stopMediaPlayerOnly();
                    binding.btnPlayPause.setImageResource(2131231420);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, playback resumes only if the user still wants it: filtered styles
                // are re-rendered at the new intensity and the pass-through style replays the
                // source.
                if (!playIntent || audioFilePath == null) {
                    return;
                }
                if (selectedStyleIndex >= 0 && !isPassThrough(styles.get(selectedStyleIndex))) {
                    startRender();
                } else {
                    startPlaying(audioFilePath);
                }
            }
        });
    }

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    private void processSelectedAudio(Uri uri) {
        // Runs on the executor because it copies the whole file and probes it.
        executor.execute(() -> {
            try {
                File dir = MediaUtils.getAppAudioDir(this);
                String sourceName = getDisplayName(uri);
                String baseName = sourceName == null ? null : new File(sourceName).getName();
                // Falls back to a timestamped name when the provider gives no display name; new
                // File(...).getName() drops any path parts from the provider's name.
                String name = baseName == null || baseName.isEmpty()
                    ? "audio_" + System.currentTimeMillis()
                    : baseName;
                // The ve_src_ prefix and a timestamp keep this private copy apart from other files
                // in the same folder.
                File dst = new File(dir, "ve_src_" + System.currentTimeMillis() + "_" + name);
                if (!MediaUtils.copyUriToFile(this, uri, dst)) {
                    mainHandler.post(this::failAndMaybeFinish);
                    return;
                }

                String path = dst.getAbsolutePath();

                long probedDuration = MediaUtils.getDuration(this, Uri.fromFile(dst));
                // Uses MediaUtils first and asks AudioEngine only when that returns zero or less;
                // if both fail, the copy is deleted and the import is reported as failed.
                long duration = probedDuration <= 0 ? AudioEngine.getDurationMs(path) : probedDuration;

                if (duration <= 0) {
                    dst.delete();
                    mainHandler.post(this::failAndMaybeFinish);
                    return;
                }

                String fileInfo = AudioEngine.probeAudioInfo(path)
                    .describe();
                Bitmap cover = loadAudioCover(path);
                // All state changes happen on the main thread; if the activity died meanwhile, the
                // new copy is deleted so it is not left behind.
                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        new File(path).delete();
                        return;
                    }
                    // Before swapping in the new file, playback and pending renders are stopped,
                    // the old preview is dropped and the previous source copy is deleted.
                    playIntent = false;
                    cancelPendingRender();
                    stopPlayback();
                    cleanupPreview();
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = path;
                    audioDurationMs = duration;
                    displayName = name;
                    binding.tvFileName.setText(name);
                    binding.tvAudioInfo.setText(fileInfo);
                    if (cover != null) {
                        com.bumptech.glide.Glide.with(this)
                            .load(cover)
                            .placeholder(2131231292)
                            .error(2131231292)
                            .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(2131231292);
                    }
                    binding.btnPlayPause.setImageResource(2131231420);
                    setControlsEnabled(true);
                });
            } catch (Exception e) {
                mainHandler.post(this::failAndMaybeFinish);
            }
        });
    }

    /**
     * Shared failure path for imports: on the first load the activity closes, while a failed
     * re-pick keeps the current audio.
     */
    private void failAndMaybeFinish() {
        hideLoading();
        Toast.makeText(this, 2131886252, Toast.LENGTH_SHORT).show();
        if (audioFilePath == null) {
            finish();
        }
    }

    private boolean isUiAlive() {
        // binding is nulled in onDestroy, so late callbacks that pass through here leave the views
        // alone.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private void togglePlayback() {
        if (audioFilePath == null) return;
        // playIntent follows the button: pausing clears it and pressing play sets it before
        // playCurrentStyle, which may only start a render.
        if (isPlaying) {
            playIntent = false;
            pausePlayback();
        } else {
            playIntent = true;
            playCurrentStyle();
        }
    }

    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            stopMediaPlayerOnly();
            isPlaying = false;
            binding.btnPlayPause.setImageResource(2131231420);
        }
    }

    private void playCurrentStyle() {
        if (audioFilePath == null) return;
        // The pass-through style plays the source directly and resets the cache key so no stale
        // preview is reused later.
        if (selectedStyleIndex < 0 || isPassThrough(styles.get(selectedStyleIndex))) {
            previewValid = false;
            previewStyleIndex = -1;
            previewIntensity = -1;
            startPlaying(audioFilePath);
            return;
        }

        // Reuses the last rendered WAV when style and intensity still match; for example, pausing
        // and replaying style 3 at 80% skips a second render.
        if (previewValid && previewPath != null
            && previewStyleIndex == selectedStyleIndex
            && previewIntensity == intensityValue) {
            startPlaying(previewPath);
            return;
        }

        startRender();
    }

    private void startRender() {
        if (audioFilePath == null || selectedStyleIndex < 0) return;

        EffectStyle style = styles.get(selectedStyleIndex);
        // Taking a fresh token makes every older render stale; if a cancel then bumps it from 4 to
        // 5, this render's callbacks with 4 are ignored.
        final int myToken = ++renderToken;
        showLoading(getString(2131886694) + " 0%");

        File outputDir = MediaUtils.getAppAudioDir(this);
        File out = new File(outputDir, "ve_preview_" + System.currentTimeMillis() + ".wav");
        // Style index and intensity are captured now, because the user may change both before the
        // render finishes and the cache key must match what was rendered.
        final int styleIdx = selectedStyleIndex;
        final int intensity = intensityValue;

        // Renders 16-bit PCM WAV to a timestamped ve_preview_ file; the output path and the source
        // duration are also handed to AudioEngine.
        AudioEngine.runFFmpegWithDuration(
            new String[]{
                "-y", "-i", audioFilePath, "-vn", "-af", buildFilter(style),
                "-acodec", "pcm_s16le", out.getAbsolutePath()
            },
            new AudioEngine.ProcessCallback() {
                @Override
                public void onProgress(int percent) {
                    // Progress from stale renders is dropped; updateLoadingText reposts itself if
                    // this runs off the main thread.
                    if (myToken != renderToken) return;
                    updateLoadingText(getString(2131886694) + " " + percent + "%");
                }

                @Override
                public void onSuccess(String outputPath) {
                    // Success and error handling are posted to the main thread together with the
                    // captured token.
                    mainHandler.post(() -> handleRenderSuccess(myToken, out, outputPath, styleIdx, intensity));
                }

                @Override
                public void onError(String error) {
                    mainHandler.post(() -> handleRenderError(myToken, out, error));
                }
            },
            out.getAbsolutePath(),
            audioDurationMs);
    }

    private void handleRenderSuccess(int token, File output, String path, int styleIdx, int intensity) {
        // If the activity is gone the file is deleted at once, since nothing would ever play or
        // clean it.
        if (!isUiAlive()) {
            output.delete();
            return;
        }
        // A newer render or a cancel made this result stale.
        if (token != renderToken) {
            if (output.exists()) {
                output.delete();
            }
            return;
        }

        // cleanupPreview deletes the previous preview file before this one takes its place, so
        // only one preview is kept.
        updateLoadingText(getString(2131886694) + " 100%");
        hideLoading();
        cleanupPreview();
        previewFile = output;
        previewPath = path;
        previewStyleIndex = styleIdx;
        previewIntensity = intensity;
        previewValid = true;

        // Playback starts only if the user did not pause, leave or change style while the render
        // ran.
        if (playIntent) {
            startPlaying(previewPath);
        }
    }

    private void handleRenderError(int token, File output, String error) {
        if (!isUiAlive()) {
            return;
        }
        // A stale failure deletes its partial output but shows nothing, so an old error cannot
        // hide a newer render's progress.
        if (token != renderToken) {
            if (output.exists()) {
                output.delete();
            }
            return;
        }
        hideLoading();
        if (output.exists()) {
            output.delete();
        }
        Toast.makeText(this,
            error != null ? error : getString(2131886252),
            Toast.LENGTH_LONG).show();
    }

    private void startPlaying(String path) {
        // Any earlier player is released first, so only one MediaPlayer exists at a time.
        stopMediaPlayerOnly();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            // prepare() is synchronous and runs on the caller's thread, which is the main thread
            // for every caller here.
            mediaPlayer.prepare();
            // Natural end clears both flags, so the next tap on play starts from the beginning
            // through playCurrentStyle.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                playIntent = false;
                if (isUiAlive()) {
                    binding.btnPlayPause.setImageResource(2131231420);
                }
            });
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(2131231417);
        } catch (Exception e) {
            // On failure isPlaying stays false, because stopMediaPlayerOnly already cleared it
            // before the try block.
            hideLoading();
            Toast.makeText(this, 2131886252, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Releases the player without touching the play button icon; callers that need the icon reset
     * do it themselves or use stopPlayback.
     */
    private void stopMediaPlayerOnly() {
        if (mediaPlayer != null) {
            try {
                // stop() is called only while playing, and errors from stop or release are ignored
                // so the reference is always cleared.
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
        isPlaying = false;
    }

    private void stopPlayback() {
        stopMediaPlayerOnly();
        // Guarded because this also runs after the activity may be finishing, when the binding can
        // be gone.
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(2131231420);
        }
    }

    private void cleanupPreview() {
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
            previewFile = null;
        }
        previewPath = null;
        previewValid = false;
        // The -1 values guarantee the cache-key comparison in playCurrentStyle fails until a new
        // preview is stored.
        previewStyleIndex = -1;
        previewIntensity = -1;
    }

    private void onExportClicked() {
        if (audioFilePath == null) {
            Toast.makeText(this, 2131886723, Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedStyleIndex < 0) {
            Toast.makeText(this, 2131886820, Toast.LENGTH_SHORT).show();
            return;
        }
        // Playback and any preview render are stopped so the export is the only FFmpeg job this
        // screen still tracks.
        playIntent = false;
        cancelPendingRender();
        stopPlayback();
        applyEffectForExport();
    }

    private void applyEffectForExport() {
        if (audioFilePath == null || selectedStyleIndex < 0) return;

        EffectStyle style = styles.get(selectedStyleIndex);
        showLoading(getString(2131886716) + " 0%");
        // Name choice: the dialog name sanitized with a vocal_effect fallback, else the display
        // name without its extension, else vocal_effect; then "_" and the lowercased style name
        // with spaces turned into underscores. For example, no dialog name, "song.m4a" and style
        // "Deep Bass" give "song_deep_bass", handed to buildFileName with "mp3".
        File out = new File(
            MediaUtils.getAppAudioDir(this),
            MediaUtils.buildFileName((exportFileName != null
                    ? MediaUtils.sanitizeFileName(exportFileName, "vocal_effect")
                    : displayName != null
                    ? (displayName.lastIndexOf('.') > 0
                        ? displayName.substring(0, displayName.lastIndexOf('.'))
                        : displayName)
                    : "vocal_effect") + "_" + style.name.toLowerCase(Locale.US).replace(" ", "_"), "mp3")
        );

        // Encodes MP3 at 192 kbit/s with the same buildFilter output the preview uses, so the
        // export matches what was heard at the current intensity.
        AudioEngine.runFFmpegWithDuration(
            new String[]{
                "-y", "-i", audioFilePath, "-vn", "-af", buildFilter(style),
                "-acodec", "libmp3lame", "-b:a", "192k", out.getAbsolutePath()
            },
            new AudioEngine.ProcessCallback() {
                @Override
                public void onProgress(int percent) {
                    updateLoadingText(getString(2131886716) + " " + percent + "%");
                }

                @Override
                public void onSuccess(String outputPath) {
                    mainHandler.post(() -> handleSuccess(outputPath));
                }

                @Override
                public void onError(String error) {
                    mainHandler.post(() -> handleError(out, error));
                }

                // Runs on the main thread via mainHandler; it records the project, reports success
                // to the caller and opens the exported file.
                private void handleSuccess(String path) {
                    if (!isUiAlive()) {
                        return;
                    }
                    updateLoadingText(getString(2131886716) + " 100%");
                    saveProject(path);
                    Toast.makeText(AudioEffectActivity.this, 2131886310, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    hideLoading();
                    ActivityResultHelper.openResult(AudioEffectActivity.this, path);
                }

                // A failed export deletes its partial file and shows FFmpeg's message, or a
                // generic one when there is none.
                private void handleError(File output, String error) {
                    if (!isUiAlive()) {
                        return;
                    }
                    hideLoading();
                    if (output.exists()) {
                        output.delete();
                    }
                    Toast.makeText(AudioEffectActivity.this,
                        error != null ? error : getString(2131886252),
                        Toast.LENGTH_LONG).show();
                }
            },
            out.getAbsolutePath(),
            audioDurationMs);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityResultHelper decides from the request and result whether this screen should
        // close.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    private void saveProject(String path) {
        // The path is resolved through MediaUtils first, and the size and name come from the
        // resolved path.
        String actual = MediaUtils.resolveAudioPath(this, path);
        try {
            long size = new File(actual).length();
            String ext = MediaUtils.getExtension(actual);
            // Falls back to "mp3" when no extension is found; the stored type is upper-cased, for
            // example "MP3".
            if (ext.isEmpty()) ext = "mp3";
            AudioProject project = new AudioProject(
                new File(actual).getName(), actual, audioDurationMs, ext.toUpperCase(Locale.US), size);
            // Inserted on the main thread, because handleSuccess is posted there; any exception is
            // swallowed so a failed insert does not block the success message.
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
        // bringToFront and requestFocus put the overlay above the other views while a render or
        // export runs.
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    private void updateLoadingText(String text) {
        // Progress callbacks can arrive on another thread, so this reposts itself to the main
        // thread before touching views.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(text));
            return;
        }
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(text);
    }

    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        // Disabled buttons are also dimmed to 30% opacity; their click handlers check isEnabled as
        // well.
        binding.btnPlayPause.setAlpha(enabled ? 1f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1f : 0.3f);
    }

    /**
     * Returns null when the provider has no display-name column, no rows, or throws;
     * processSelectedAudio then uses a timestamped name.
     */
    private String getDisplayName(Uri uri) {
        String result = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
            null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) result = cursor.getString(idx);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    private Bitmap loadAudioCover(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] bytes = retriever.getEmbeddedPicture();
            // Returns null when the file has no embedded picture or cannot be read; the caller
            // then shows the default cover.
            if (bytes == null || bytes.length == 0) {
                return null;
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception ignored) {
            return null;
        } finally {
            try {
                // Released in finally so the native retriever is freed on every path, including
                // the early return.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void cancelPendingRender() {
        // Only advances the token: results of older renders are discarded and their files deleted
        // when they arrive.
        renderToken++;
    }

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);

        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    @Override
    protected void onPause() {
        // Leaving the screen clears the play intent, so a render finishing in the background does
        // not start sound.
        super.onPause();
        playIntent = false;
        if (isPlaying) {
            pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued posts are removed before binding is nulled, and the token bump makes any later
        // render callbacks discard their output.
        mainHandler.removeCallbacksAndMessages(null);
        cancelPendingRender();
        stopMediaPlayerOnly();
        cleanupPreview();
        // Deletes the private source copy; the preview copy is removed by cleanupPreview just
        // before.
        if (audioFilePath != null) new File(audioFilePath).delete();
        executor.shutdown();
        binding = null;
    }

    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    private GradientDrawable buildItemBackground(boolean selected, int primaryColor) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(0x1AFFFFFF);
        background.setCornerRadius(dpToPx(10));
        if (selected) {
            // The border width is rounded up to whole pixels; at density 3.0, 1.4dp gives 4.2,
            // drawn as 5px.
            int strokeWidth = (int) Math.ceil(dpToPx(1.4f));
            background.setStroke(strokeWidth, primaryColor);
        }
        return background;
    }

    class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.VH> {

        class VH extends RecyclerView.ViewHolder {
            final View root;
            final ImageView ivIcon;
            final TextView tvName;

            VH(View v) {
                super(v);
                root = v.findViewById(R.id.cardRoot);
                ivIcon = v.findViewById(R.id.ivStyleIcon);
                tvName = v.findViewById(R.id.tvStyleName);
            }
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                .inflate(2131558545, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int pos) {
            EffectStyle style = styles.get(pos);
            h.tvName.setText(style.name);
            h.ivIcon.setImageResource(style.iconRes);

            boolean selected = pos == selectedStyleIndex;
            // Colours repeat after sixteen positions; position 17 would get the second colour.
            int selectionColor = SELECTION_COLORS[pos % SELECTION_COLORS.length];
            h.root.setBackground(buildItemBackground(selected, selectionColor));

            h.itemView.setOnClickListener(v -> {
                // The position is read at click time instead of using pos, because a bound holder
                // can move; clicks during layout changes report NO_POSITION and are ignored.
                int adapterPos = h.getAdapterPosition();
                if (adapterPos == RecyclerView.NO_POSITION) return;
                onStyleClicked(adapterPos);
            });
        }

        @Override
        public int getItemCount() {
            return styles.size();
        }
    }

    private void onStyleClicked(int pos) {
        // Re-selecting the current style does nothing, so its cached preview and playback are left
        // alone.
        if (pos == selectedStyleIndex) return;

        int oldPos = selectedStyleIndex;
        selectedStyleIndex = pos;

        // The old and the new item are redrawn so the border moves; the oldPos >= 0 check skips a
        // missing previous selection.
        if (oldPos >= 0) {
            styleAdapter.notifyItemChanged(oldPos);
        }
        styleAdapter.notifyItemChanged(selectedStyleIndex);

        // If sound was playing or a render was pending, the old render and preview are dropped and
        // the new style is played, rendering first when it has a filter.
        if (isPlaying || playIntent) {
            cancelPendingRender();
            previewValid = false;
            stopMediaPlayerOnly();
            binding.btnPlayPause.setImageResource(2131231420);
            playIntent = true;
            playCurrentStyle();
        }
    }
}
