/*
 * Copies a picked audio file into app storage, lets the user tune FFT noise reduction strength and
 * a high-pass cutoff through presets or sliders, renders a WAV preview when asked and exports an
 * MP3. Audio selection runs on a background thread and hands its results back through mainHandler.
 * Previews and exports both go through AudioEngine.runFFmpegWithDuration with a filter string from
 * buildNoiseFilter. strengthPercent and highpassFreq feed that filter, while
 * previewStrengthPercent and previewHighpassFreq record what the cached preview was rendered with,
 * so hasReusablePreview can skip a render. playIntent and isPlaying together decide whether a
 * finished render starts playback, and play and export stay disabled until a source copy and its
 * duration are ready.
 */
package com.welteno.audio.editor.ui.noisereduction;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityNoiseReductionBinding;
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

/**
 * Noise reduction page.
 *
 * The user picks an audio file, chooses a preset or adjusts the strength and
 * high-pass cutoff, previews the processed audio and exports it as MP3.
 *
 * All FFmpeg work goes through AudioEngine.runFFmpegWithDuration with
 * percent-based progress that is forwarded to the loading overlay.
 */
public class NoiseReductionActivity extends AdAwareActivity {

    /**
     * Stroke colours for the selected preset card, picked by position modulo the array length;
     * with eight presets each card gets its own colour, and a ninth preset would reuse the first.
     */
    private static final String[] SELECTION_COLORS = {
            "#F3C966", "#75C8F5", "#F1E8A4", "#ACCCFF",
            "#C195FF", "#F17B5E", "#41CA9F", "#93603B"
    };
    /**
     * Opaque dark colour (alpha FF) applied to both system bars in setupSystemBars, which is why
     * light-bar icon appearance is switched off there.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;
    /**
     * String resource passed to sanitizeFileName alongside the display name's base when building
     * the save dialog's suggested name.
     */
    private static final int MODULE_NAME_RES = R.string.ai_noise_reduction;

    /**
     * Set in onCreate and nulled in onDestroy; isUiAlive checks it so callbacks arriving after
     * destruction touch no views.
     */
    private ActivityNoiseReductionBinding binding;
    /**
     * Posts results from the copy thread, and progress text arriving off the main thread, back
     * onto the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Path of the private copy of the chosen audio, not the picked URI; null until a copy
     * succeeds, deleted when replaced or in onDestroy. Failure paths treat null as nothing loaded
     * and close the page.
     */
    private String audioFilePath;
    /**
     * Passed to runFFmpegWithDuration with each command and stored with the exported project.
     */
    private long audioDurationMs;
    /**
     * Name from the picker's display-name column cut to its last path segment, or a timestamped
     * fallback; shown as the title and used for the export name.
     */
    private String displayName;
    /**
     * Name entered in the save dialog; set right before onExportClicked runs, and it takes
     * precedence over displayName when naming the output.
     */
    private String exportOutputName;

    /**
     * A new player is created by each playFile call and released by stopPlayback, so at most one
     * exists at a time.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Last rendered WAV preview; this activity owns it and deletes it through cleanupPreviewFile.
     */
    private File currentPreviewFile;
    /**
     * Whether the player is actually running, as distinct from playIntent;
     * maybeRenderAfterParameterChange re-renders only when this is true.
     */
    private boolean isPlaying = false;
    /**
     * Intentional playback intent. True=user wants the preview to play
     * (set from the play button, but also after a parameter change if we
     * were playing at the time). False=user wants no auto-playback
     * (pause / leaving the page). Prevents FFmpeg completing after
     * the user has explicitly paused from being read as "user wants play".
     */
    private boolean playIntent = false;
    /**
     * Strength the cached preview was rendered with; Integer.MIN_VALUE marks no valid preview,
     * since the parameters never take that value.
     */
    private int previewStrengthPercent = Integer.MIN_VALUE;
    /**
     * Cutoff the cached preview was rendered with, reset to Integer.MIN_VALUE together with the
     * strength marker.
     */
    private int previewHighpassFreq = Integer.MIN_VALUE;

    private final List<Preset> presets = new ArrayList<>();
    /**
     * Index 0 starts highlighted because its strength 50 and cutoff 80 equal the parameter
     * defaults.
     */
    private int selectedPresetIndex = 0;  // Currently highlighted preset
    private PresetAdapter presetAdapter;

    // ── Parameters ──
    private int strengthPercent = 50;
    /**
     * Cutoff in Hz; the slider maps progress 0..100 onto 20..500 Hz, while presets set it
     * directly.
     */
    private int highpassFreq = 80;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNoiseReductionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Presets must exist before setupPresetList builds its adapter, and the two control setups
        // read the default parameters to place their sliders.
        initPresets();
        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupPresetList();
        setupStrengthControl();
        setupHighpassControl();

        // Play and export stay disabled until processSelectedAudio has copied and timed a file.
        setControlsEnabled(false);

        // An audio_uri extra starts loading at once; without it the page waits for the
        // change-audio button.
        String uriStr = getIntent().getStringExtra("audio_uri");
        if (uriStr != null) processSelectedAudio(Uri.parse(uriStr));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page → kill any pending playback intent so the
        // async FFmpeg completion doesn't auto-start music when the user returns.
        playIntent = false;
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayback();
        cleanupPreviewFile();
        // The source copy belongs to this page only, so it is removed together with the preview.
        if (audioFilePath != null) new File(audioFilePath).delete();
        binding = null;
    }

    private void setupSystemBars() {
        // Both status bar and navigation bar are visible with the brand background.
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat c =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        c.setAppearanceLightStatusBars(false);
        c.setAppearanceLightNavigationBars(false);
    }

    // ════════════════════════════════════════════════════════════
    // Toolbar
    // ════════════════════════════════════════════════════════════

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            stopPlayback();
            finish();
        });

        binding.btnExport.setOnClickListener(v -> {
            // Ignores clicks while setControlsEnabled has the button disabled.
            if (!binding.btnExport.isEnabled()) return;
            // When the storage permission check fails, the click is dropped and nothing is
            // exported.
            if (!PermissionHelper.checkStoragePermission(this)) return;
            stopPlayback();
            // Suggested name is the display name without its extension, sanitised with the module
            // name string passed as the second argument.
            String name = MediaUtils.sanitizeFileName(
                    MediaUtils.getBaseName(displayName), getString(MODULE_NAME_RES));
            ActivityResultHelper.showSaveDialog(this, name,
                    outputName -> {
                        exportOutputName = outputName;
                        onExportClicked();
                    });
        });

        binding.btnChangeAudio.setOnClickListener(v -> {
            stopPlayback();
            launchFilePicker();
        });
    }

    /**
     * Opens the system audio picker. Cancelling without any audio loaded closes the page.
     */
    private final ActivityResultLauncher<String[]> audioPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
                // A null URI means the picker was cancelled; the page closes only if no audio was
                // ever loaded, so an existing session survives a cancel.
                if (uri != null) {
                    processSelectedAudio(uri);
                } else if (audioFilePath == null) {
                    finish();
                }
            });

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    // ════════════════════════════════════════════════════════════
    // Playback
    // ════════════════════════════════════════════════════════════

    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) return;
            // Pressing play before any audio is loaded only shows a hint.
            if (audioFilePath == null) {
                Toast.makeText(this, R.string.select_audio_first, Toast.LENGTH_SHORT).show();
                return;
            }
            if (isPlaying) {
                // User pauses → clear intent
                playIntent = false;
                stopPlayback();
            } else {
                // User plays → record intent even if preview isn't ready; the async
                // preview render checks playIntent on completion, and only auto-starts
                // playback when the user still wants it.
                playIntent = true;
                // Reuses the cached WAV only if it was rendered with the current strength and
                // cutoff; otherwise a render starts and playIntent decides whether it plays when
                // done.
                if (hasReusablePreview()) {
                    playFile(currentPreviewFile.getAbsolutePath());
                } else {
                    applyAndPlay();
                }
            }
        });
    }

    private void playFile(String path) {
        // Releases any previous player first so two never play at once.
        stopPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            // prepare is synchronous on the calling thread; any set-up failure lands in the catch,
            // which also hides the overlay that applyAndPlay left open.
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
            playIntent = true;
            // While playing the button shows the purple icon; the completion listener and
            // stopPlayback switch it back to ic_play.
            binding.btnPlayPause.setImageResource(R.drawable.ic_play_purple);
            mediaPlayer.setOnCompletionListener(mp -> {
                // A natural end of playback clears both flags, so a later parameter change only
                // drops the preview instead of re-rendering.
                isPlaying = false;
                playIntent = false;
                if (!isUiAlive()) return;
                binding.btnPlayPause.setImageResource(R.drawable.ic_play);
            });
        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.processing_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPlayback() {
        // Can be called repeatedly; it leaves playIntent untouched so each caller decides whether
        // the user still wants playback.
        isPlaying = false;
        if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        if (mediaPlayer != null) {
            // Exceptions from a player in a bad state are swallowed so the reference is still
            // cleared below.
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
    }

    // ════════════════════════════════════════════════════════════
    // Audio selection
    // ════════════════════════════════════════════════════════════

    private void processSelectedAudio(Uri uri) {
        // Copying, probing and cover decoding run on a plain thread; each UI change is posted back
        // through mainHandler and rechecks isUiAlive there.
        new Thread(() -> {
            try {
                File dir = MediaUtils.getAppAudioDir(this);
                String name = getDisplayName(uri);
                // Keeps only the last path segment, so a display name containing separators still
                // yields a file directly inside dir.
                if (name != null) name = new File(name).getName();
                // A missing or empty name becomes audio_ followed by the current time in
                // milliseconds.
                if (name == null || name.isEmpty()) name = "audio_" + System.currentTimeMillis();
                // The nr_src_ prefix plus a timestamp keeps successive copies apart, e.g.
                // nr_src_<millis>_song.mp3.
                File destFile = new File(dir, "nr_src_" + System.currentTimeMillis() + "_" + name);

                // On copy failure the page closes only if no earlier audio is loaded.
                if (!MediaUtils.copyUriToFile(this, uri, destFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.processing_failed, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }

                String path = destFile.getAbsolutePath();
                long durationMs = MediaUtils.getDuration(this, Uri.fromFile(destFile));
                // Falls back to AudioEngine when MediaUtils reports no positive duration; a file
                // neither can time is deleted and rejected.
                if (durationMs <= 0) durationMs = AudioEngine.getDurationMs(path);
                if (durationMs <= 0) {
                    destFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.processing_failed, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }

                // Probing and cover decoding stay on this thread so the main thread only assigns
                // fields and views.
                String info = AudioEngine.probeAudioInfo(path).describe();
                Bitmap cover = loadAudioCover(path);

                final String fp = path;
                final long dur = durationMs;
                final String fName = name;
                final String fInfo = info;
                mainHandler.post(() -> {
                    // If the page died meanwhile, the fresh copy would be orphaned, so it is
                    // deleted here.
                    if (!isUiAlive()) {
                        new File(fp).delete();
                        return;
                    }
                    // Old player, preview and previous source copy are discarded before the new
                    // path is installed, so a preview of the old file is not reused.
                    stopPlayback();
                    cleanupPreviewFile();
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = fp;
                    audioDurationMs = dur;
                    displayName = fName;

                    binding.tvFileName.setText(fName);
                    binding.tvAudioInfo.setText(fInfo);
                    if (cover != null) {
                        Glide.with(this).load(cover)
                                .placeholder(R.drawable.icon_default_cover)
                                .error(R.drawable.icon_default_cover)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.icon_default_cover);
                    }

                    // Audio is ready — controls become interactive.
                    // Preview rendering is deferred until the user presses Play.
                    setControlsEnabled(true);
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, R.string.processing_failed, Toast.LENGTH_SHORT).show();
                    if (audioFilePath == null) finish();
                });
            }
        }).start();
    }

    private Bitmap loadAudioCover(String filePath) {
        // Returns the embedded artwork as a Bitmap, or null when there is none, it fails to
        // decode, or the retriever throws; the retriever is released in every case.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null && art.length > 0) return BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (Exception ignored) {
        } finally {
            try { retriever.release(); } catch (Exception ignored) {}
        }
        return null;
    }

    private String getDisplayName(Uri uri) {
        // Queries only the display-name column; try-with-resources closes the cursor, and any
        // failure or missing column yields null.
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) return cursor.getString(idx);
            }
        } catch (Exception ignored) {}
        return null;
    }

    // ════════════════════════════════════════════════════════════
    // Initialization
    // ════════════════════════════════════════════════════════════

    private void initPresets() {
        // Order here is grid order and decides each card's stroke colour; each entry holds label,
        // icon, strength percent and cutoff in Hz.
        presets.add(new Preset(getString(R.string.noise_reduction_module),
                R.drawable.pres_icon_1, 50, 80));
        presets.add(new Preset(getString(R.string.bass_cancellation),
                R.drawable.pres_icon_7, 60, 120));
        // A cutoff of 20 Hz means buildNoiseFilter adds no highpass stage for this preset.
        presets.add(new Preset(getString(R.string.classroom),
                R.drawable.pres_icon_6, 30, 20));
        presets.add(new Preset(getString(R.string.loud_activities),
                R.drawable.pres_icon_8, 70, 150));
        presets.add(new Preset(getString(R.string.train),
                R.drawable.pres_icon_4, 65, 60));
        presets.add(new Preset(getString(R.string.restaurant),
                R.drawable.pres_icon_3, 55, 80));
        presets.add(new Preset(getString(R.string.coffee_shop),
                R.drawable.pres_icon_5, 25, 60));
        presets.add(new Preset(getString(R.string.entrance),
                R.drawable.pres_icon_2, 85, 100));
    }

    /**
     * Holder for one preset; applyPreset copies its values into strengthPercent and highpassFreq.
     */
    static class Preset {
        String label;
        int iconRes;
        int strengthPercent;
        int highpassFreq;

        Preset(String label, int iconRes, int strengthPercent, int highpassFreq) {
            this.label = label;
            this.iconRes = iconRes;
            this.strengthPercent = strengthPercent;
            this.highpassFreq = highpassFreq;
        }
    }

    // ════════════════════════════════════════════════════════════
    // Preset list
    // ════════════════════════════════════════════════════════════

    private void setupPresetList() {
        presetAdapter = new PresetAdapter();
        // Four columns, so the eight presets form two rows.
        binding.rvPresets.setLayoutManager(new GridLayoutManager(this, 4));
        binding.rvPresets.setAdapter(presetAdapter);
        // Without an item animator, notifyItemChanged repaints the selection stroke with no change
        // animation.
        binding.rvPresets.setItemAnimator(null);
    }

    class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.VH> {
        @Override
        public int getItemCount() { return presets.size(); }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int vt) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_preset, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            Preset preset = presets.get(position);
            holder.tvName.setText(preset.label);
            holder.ivIcon.setImageResource(preset.iconRes);

            boolean sel = (position == selectedPresetIndex);
            // Every card gets a colour, but buildItemBackground draws the stroke only for the
            // selected one.
            int color = Color.parseColor(SELECTION_COLORS[position % SELECTION_COLORS.length]);
            holder.root.setBackground(buildItemBackground(sel, color));

            holder.itemView.setOnClickListener(v -> {
                // Snapshot the current selection before switching so the
                // previously selected card can be repainted.
                int oldSelected = selectedPresetIndex;
                // Position is read at click time instead of using the bound position, which can be
                // stale by then.
                selectedPresetIndex = holder.getAdapterPosition();
                // Repaint the previous VH so its background refreshes.
                if (oldSelected >= 0) {
                    notifyItemChanged(oldSelected);
                }
                // Repaint the current newly-selected VH.
                notifyItemChanged(selectedPresetIndex);
                // Sync parameters and re-render the preview if needed.
                Preset selected = presets.get(selectedPresetIndex);
                // Parameters change first so maybeRenderAfterParameterChange compares the new
                // values against the cached preview.
                applyPreset(selected);
                maybeRenderAfterParameterChange();
            });
        }

        class VH extends RecyclerView.ViewHolder {
            View root;
            ImageView ivIcon;
            TextView tvName;

            VH(View v) {
                super(v);
                root = v.findViewById(R.id.preset_root);
                ivIcon = v.findViewById(R.id.iv_preset_icon);
                tvName = v.findViewById(R.id.tv_preset_name);
            }
        }
    }

    private GradientDrawable buildItemBackground(boolean selected, int strokeColor) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        // White at alpha 0x1A (26 of 255, about 10%) gives a faint translucent fill.
        bg.setColor(0x1AFFFFFF);
        bg.setCornerRadius(dpToPx(10));
        // Stroke width rounds up, so at density 2.0 a 1.2 dp stroke is ceil(2.4) = 3 px.
        if (selected) bg.setStroke((int) Math.ceil(dpToPx(1.2f)), strokeColor);
        return bg;
    }

    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    private void applyPreset(Preset preset) {
        strengthPercent = preset.strengthPercent;
        highpassFreq = preset.highpassFreq;
        // This setProgress call is not from the user, so the listener's fromUser check keeps the
        // preset's value instead of recomputing it.
        binding.seekStrength.setProgress(strengthPercent);
        binding.tvStrengthValue.setText(strengthPercent + "%");
        // Cutoff is mapped back to slider progress, e.g. 150 Hz gives round(130 / 480 * 100) = 27.
        updateHighpassValue();
    }

    // ════════════════════════════════════════════════════════════
    // Parameter controls
    // ════════════════════════════════════════════════════════════

    private void setupStrengthControl() {
        binding.seekStrength.setProgress(strengthPercent);
        binding.tvStrengthValue.setText(strengthPercent + "%");
        binding.seekStrength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!fromUser) return;
                // Progress 0 is raised to 1, so the slider never yields a strength of 0.
                strengthPercent = Math.max(1, progress);
                binding.tvStrengthValue.setText(strengthPercent + "%");
            }
            @Override public void onStartTrackingTouch(SeekBar sb) {}
            @Override public void onStopTrackingTouch(SeekBar sb) {
                // Rendering waits until the finger lifts, so a drag does not start an FFmpeg run
                // per step.
                maybeRenderAfterParameterChange();
            }
        });
    }

    private void setupHighpassControl() {
        updateHighpassValue();
        binding.seekHighpass.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!fromUser) return;
                // Maps progress linearly from 20 to 500 Hz, e.g. progress 50 gives 20 + round(240)
                // = 260 Hz.
                highpassFreq = 20 + Math.round(progress / 100f * 480f);
                binding.tvHighpassValue.setText(getString(R.string.highpass_value, highpassFreq));
            }
            @Override public void onStartTrackingTouch(SeekBar sb) {}
            @Override public void onStopTrackingTouch(SeekBar sb) {
                maybeRenderAfterParameterChange();
            }
        });
    }

    private void updateHighpassValue() {
        // Inverse of the slider mapping, clamped to 0..100; it rounds, so 80 Hz shows as progress
        // 13 (12.5 rounded), which the slider would read back as 82 Hz.
        int progress = Math.round((highpassFreq - 20f) / 480f * 100f);
        binding.seekHighpass.setProgress(Math.max(0, Math.min(100, progress)));
        binding.tvHighpassValue.setText(getString(R.string.highpass_value, highpassFreq));
    }

    // ════════════════════════════════════════════════════════════
    // Render pipeline
    // ════════════════════════════════════════════════════════════

    /**
     * After a parameter change, decide whether to re-render or preserve state.
     * - If the user is currently playing → re-render and auto-resume playback.
     * - If the user has paused or was never playing → just clear the cached
     *   preview so the next play triggers a fresh render.
     */
    private void maybeRenderAfterParameterChange() {
        // If the parameters came back to those of the cached preview, nothing changes.
        if (hasReusablePreview()) return;
        // Otherwise the stale preview is dropped even while paused, so the next Play renders
        // fresh.
        cleanupPreviewFile();
        if (audioFilePath != null && isPlaying) {
            // Currently playing → re-render, and applyAndPlay()'s playIntent check
            // will automatically start playback once the render completes.
            playIntent = true;
            stopPlayback();
            applyAndPlay();
        }
        // If paused or not playing at all → do nothing, preserve state.
    }

    private void applyAndPlay() {
        if (audioFilePath == null) return;
        // The overlay starts at 0% and onProgress updates it; updateLoadingText posts to the main
        // thread when called elsewhere.
        showLoading(getString(R.string.loading_audio) + " 0%");

        File dir = MediaUtils.getAppAudioDir(this);
        // Each render writes a new timestamped WAV; the previous one is deleted only when this
        // render succeeds.
        File tmpFile = new File(dir, "nr_preview_" + System.currentTimeMillis() + ".wav");
        // The filter is captured now because the parameters may change while rendering, which
        // onSuccess checks.
        String af = buildNoiseFilter();

        // -y overwrites any existing target; output is 16-bit little-endian PCM WAV.
        String[] cmd = {
                "-y", "-i", audioFilePath, "-af", af,
                "-acodec", "pcm_s16le", tmpFile.getAbsolutePath()
        };
        AudioEngine.runFFmpegWithDuration(cmd, new AudioEngine.ProcessCallback() {
            @Override public void onProgress(int percent) {
                updateLoadingText(getString(R.string.loading_audio) + " " + percent + "%");
            }
            @Override public void onSuccess(String outputPath) {
                // A result arriving after the page has gone is deleted so no temporary file is
                // left behind.
                if (!isUiAlive()) {
                    tmpFile.delete();
                    return;
                }
                updateLoadingText(getString(R.string.loading_audio) + " 100%");
                hideLoading();
                // cleanupPreviewFile() resets the recorded parameters to MIN_VALUE, so the new
                // values have to be recorded after it, not before, and only while they still give
                // the filter this preview was rendered with.
                cleanupPreviewFile();
                currentPreviewFile = tmpFile;
                // When the parameters changed mid-render, the markers stay at MIN_VALUE, so
                // hasReusablePreview fails and the next Play renders again.
                if (af.equals(buildNoiseFilter())) {
                    previewStrengthPercent = strengthPercent;
                    previewHighpassFreq = highpassFreq;
                }
                // Only auto-play if the user still wants it (they could have paused
                // or left the page while we were encoding).
                if (playIntent) {
                    playFile(outputPath);
                }
            }
            @Override public void onError(String errorMsg) {
                // Shows the engine's message if it has one, else the generic failure string;
                // playIntent is left as it was.
                if (!isUiAlive()) return;
                hideLoading();
                Toast.makeText(NoiseReductionActivity.this,
                        errorMsg != null ? errorMsg : getString(R.string.processing_failed),
                        Toast.LENGTH_LONG).show();
            }
        }, tmpFile.getAbsolutePath(), audioDurationMs);
    }

    /**
     * Build FFmpeg noise-reduction audio filter.
     * - afftdn: FFT-based noise reduction, nr and nf scaled by strength.
     * - highpass=f=N:p=2: low-cut, added when the cutoff is above 20 Hz.
     * - lowpass: added above 60% strength; stronger strength cuts more high frequencies.
     * - compand: fixed gate/compressor curve added above 40% strength.
     * @return the complete -af filter string
     */
    private String buildNoiseFilter() {
        StringBuilder sb = new StringBuilder();

        // afftdn: noise reduction amount and noise floor scale with strength
        float nr = 5f + (strengthPercent / 100f) * 40f;  // 5-45
        // At 50% strength nr = 5 + 20 = 25 and nf = -20 - 20 = -40, giving
        // afftdn=nr=25:nf=-40:tn=1; Locale.US fixes the number formatting.
        float nf = -20f - (strengthPercent / 100f) * 40f;  // -20 to -60
        sb.append(String.format(Locale.US, "afftdn=nr=%.0f:nf=%.0f:tn=1", nr, nf));

        // highpass: cut low-frequency rumble below the chosen cutoff. p=2 = 12dB/oct.
        if (highpassFreq > 20) {
            sb.append(String.format(Locale.US, ",highpass=f=%d:p=2", highpassFreq));
        }

        // lowpass: strength up to 60%: no lowpass; above 60%: cutoff drops 50 Hz per
        // percent from 16kHz, never below 12kHz
        if (strengthPercent > 60) {
            // At 80% strength the cutoff is 16000 - 20 * 50 = 15000 Hz; the 12000 floor applies
            // only from a strength of 140 upward.
            int cutoff = 16000 - ((strengthPercent - 60) * 50);  // 16000 → 14000 at 100%
            cutoff = Math.max(cutoff, 12000);
            sb.append(String.format(Locale.US, ",lowpass=f=%d", cutoff));
        }

        // compand: fixed gate/compressor curve above 40% strength
        if (strengthPercent > 40) {
            sb.append(",compand=attacks=0.02:decays=0.15:points=-80/-80|-45/-30|-27/-20|0/-10:gain=3");
        }

        // For the defaults 50% and 80 Hz the result is the afftdn stage, then highpass=f=80:p=2,
        // then compand, with no lowpass.
        return sb.toString();
    }

    private void cleanupPreviewFile() {
        // The reference is cleared only when the file existed, but the MIN_VALUE markers below
        // make hasReusablePreview false either way.
        if (currentPreviewFile != null && currentPreviewFile.exists()) {
            currentPreviewFile.delete();
            currentPreviewFile = null;
        }
        previewStrengthPercent = Integer.MIN_VALUE;
        previewHighpassFreq = Integer.MIN_VALUE;
    }

    private boolean hasReusablePreview() {
        // Requires the file to still be on disk and both recorded parameters to match exactly, so
        // a drag back to the same values reuses the preview.
        return currentPreviewFile != null && currentPreviewFile.exists()
                && previewStrengthPercent == strengthPercent
                && previewHighpassFreq == highpassFreq;
    }

    private void onExportClicked() {
        // Export needs a loaded source; otherwise only a hint is shown.
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.select_audio_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // Export always re-renders and uses MP3.
        stopPlayback();
        applyForExport();
    }

    private void applyForExport() {
        if (audioFilePath == null) return;
        showLoading(getString(R.string.saving_result) + " 0%");

        File dir = MediaUtils.getAppAudioDir(this);
        // Strips the extension, e.g. song.mp3 becomes song; a name like .wav keeps its dot because
        // lastIndexOf returns 0 there.
        String nameBase = displayName != null ? displayName : "nr_audio";
        if (nameBase.lastIndexOf('.') > 0) {
            nameBase = nameBase.substring(0, nameBase.lastIndexOf('.'));
        }
        // A name from the save dialog replaces it, with the stripped display name passed to
        // sanitizeFileName as the second argument.
        if (exportOutputName != null) nameBase = MediaUtils.sanitizeFileName(exportOutputName, nameBase);
        // The _denoised suffix is appended and mp3 is handed to buildFileName as the extension.
        File outFile = new File(dir, MediaUtils.buildFileName(nameBase + "_denoised", "mp3"));

        String af = buildNoiseFilter();
        // Same filter as the preview, built from the current parameters, encoded with LAME at 192
        // kbit/s.
        String[] cmd = {
                "-y", "-i", audioFilePath, "-af", af,
                "-acodec", "libmp3lame", "-b:a", "192k", outFile.getAbsolutePath()
        };
        AudioEngine.runFFmpegWithDuration(cmd, new AudioEngine.ProcessCallback() {
            @Override public void onProgress(int percent) {
                updateLoadingText(getString(R.string.saving_result) + " " + percent + "%");
            }
            @Override public void onSuccess(String outputPath) {
                if (!isUiAlive()) return;
                updateLoadingText(getString(R.string.saving_result) + " 100%");
                // The project row is written before the result screen opens.
                saveProject(outputPath);
                Toast.makeText(NoiseReductionActivity.this, R.string.result_saved, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                hideLoading();
                ActivityResultHelper.openResult(NoiseReductionActivity.this, outputPath);
            }
            @Override public void onError(String errorMsg) {
                if (!isUiAlive()) return;
                hideLoading();
                Toast.makeText(NoiseReductionActivity.this,
                        errorMsg != null ? errorMsg : getString(R.string.processing_failed),
                        Toast.LENGTH_LONG).show();
            }
        }, outFile.getAbsolutePath(), audioDurationMs);
    }

    private void saveProject(String outputPath) {
        // The engine's output path is resolved first; name, size and extension come from the
        // resolved path, with MP3 when no extension is found, and any failure is swallowed so the
        // export still reports success.
        String realPath = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            long size = new File(realPath).length();
            String ext = MediaUtils.getExtension(realPath);
            if (ext.isEmpty()) ext = "mp3";
            AudioProject project =
                    new AudioProject(
                            new File(realPath).getName(), realPath,
                            audioDurationMs, ext.toUpperCase(Locale.US), size);
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {}
    }

    // ════════════════════════════════════════════════════════════
    // UI helpers
    // ════════════════════════════════════════════════════════════

    private boolean isUiAlive() {
        // Checked by async callbacks before touching views, since FFmpeg and the copy thread can
        // finish after finish() or destruction.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private void showLoading(String message) {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        updateLoadingText(message);
    }

    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    private void updateLoadingText(String message) {
        // Progress can arrive on any thread; off the main looper the text is posted and the page
        // is rechecked there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!isUiAlive()) return;
            binding.tvLoadingText.setText(message);
        } else {
            mainHandler.post(() -> {
                if (!isUiAlive()) return;
                binding.tvLoadingText.setText(message);
            });
        }
    }

    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        // Disabled buttons are dimmed to 30% alpha, and their click handlers also check isEnabled.
        binding.btnPlayPause.setAlpha(enabled ? 1f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1f : 0.3f);
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // The page closes whenever ActivityResultHelper.shouldFinish reports the result as
        // handled.
        if (ActivityResultHelper.shouldFinish(req, res, data)) finish();
    }
}
