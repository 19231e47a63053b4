/*
 * Loads a picked audio file and plays or exports a copy with vocals removed or kept. The picked
 * file is copied on a single background thread into the app's audio folder, and this activity owns
 * that working copy. Both the WAV preview and the MP3 export run FFmpeg with the filter graph that
 * ChannelGraphBuilder builds from the current mode and the two preserve flags. A rendered preview
 * is cached until any parameter changes. renderToken drops results from older preview renders, and
 * playIntent decides whether a finished render starts playing. Export asks for a name first, then
 * writes an AudioProject row for the output file.
 */
package com.welteno.audio.editor.ui.vocalremover;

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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityVocalRemoverBinding;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.view.FlowLayout;

import app.filter.ChannelGraphBuilder;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.PermissionHelper;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.files.MediaUtils;

/**
 * Vocal Remover Activity — extracts or removes vocals using FFmpeg channel engineering.
 * <p>
 * Mode strategies: Keep Instrumental / Keep Vocal
 * Optional: Preserve Bass, Preserve Treble
 */
public class VocalRemoverActivity extends AdAwareActivity {

    /**
     * Set to null in onDestroy, and isUiAlive checks it, so callbacks posted after destruction do
     * nothing.
     */
    private ActivityVocalRemoverBinding binding;

    /**
     * Background copy results are posted through this handler so that views and fields are only
     * touched on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With a single thread, source copies run one at a time in the order they were submitted.
     * onDestroy shuts it down, which lets a copy already queued finish.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // ───── Audio State ─────
    private String audioFilePath;
    /**
     * Passed to runFFmpegWithDuration for both preview and export, and stored in the saved
     * project.
     */
    private long audioDurationMs;
    /**
     * Either the provider's display name or a generated "audio_<millis>". It is used for the file
     * label, the default export name and the export base name.
     */
    private String displayName;
    /**
     * Null until the save dialog returns a name. After that, exportAsMp3 uses it in place of
     * displayName.
     */
    private String exportName;

    // ───── Processing Options ─────
    private int mode = 0; // 0=Instrumental, 1=Vocal
    /**
     * Both flags go to buildChannelGraph even in vocal mode, where their container is hidden.
     */
    private boolean preserveBass = true;
    private boolean preserveTreble = false;

    // ───── Chip groups ─────
    private TextView[] modeChips;

    // ───── Playback ─────
    private MediaPlayer mediaPlayer;
    /**
     * isPlaying reflects the MediaPlayer. playIntent records that the user wants playback, and it
     * stays true while a preview renders so that onSuccess knows to start it.
     */
    private boolean isPlaying = false;
    /**
     * Cleared by back, export, change audio, pause, onPause, onDestroy and playback completion.
     */
    private boolean playIntent = false;
    /**
     * A non-null previewPath means the play button can replay the cached WAV without rendering it
     * again.
     */
    private File previewFile;
    private String previewPath;

    // ───── Render token to discard stale renders ─────
    private int renderToken = 0;

    // ───── Constants ─────
    private static final int COLOR_BACKGROUND = -15592936;
    private static final int COLOR_CHIP_TEXT_NORMAL = -6710887;
    private static final int COLOR_CHIP_TEXT_SELECTED = -15424513;
    /**
     * Passed as the second argument to sanitizeFileName when the default export name is built.
     */
    private static final int MODULE_NAME_RES = R.string.module_vocal_remover;

    // ───── System Bars ─────
    private void setupSystemBars() {
        // Both bars take the screen background color.
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(
                getWindow(),
                getWindow().getDecorView()
        );
        // Passing false asks for the light icon variant, the one used on bars that are not light.
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    // ───── Audio Picker ─────
    private final ActivityResultLauncher<String[]> audioPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::processSelectedAudio);

    // ═══════════════════════════════════════════
    //  Lifecycle
    // ═══════════════════════════════════════════

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The picker launcher is registered as a field initializer, which satisfies the rule that
        // registration happens before the activity starts.
        super.onCreate(savedInstanceState);
        binding = ActivityVocalRemoverBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupModeChips();
        setupOptions();
        // Play and export stay disabled until a source has loaded; processSelectedAudio enables
        // them.
        setControlsEnabled(false);

        // Without this extra, nothing loads until the user taps change audio.
        String uriStr = getIntent().getStringExtra("audio_uri");
        if (uriStr != null) {
            processSelectedAudio(Uri.parse(uriStr));
        }
    }

    @Override
    protected void onPause() {
        // Clearing playIntent means a preview that finishes rendering while paused is stored but
        // not started.
        super.onPause();
        playIntent = false;
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        // Bumping renderToken makes any in-flight preview callback stale, so it deletes its own
        // output instead of storing it. The working copy is then deleted and binding is cleared
        // last.
        super.onDestroy();
        playIntent = false;
        renderToken++;
        stopPlayback();
        cleanupPreview();
        if (audioFilePath != null) new File(audioFilePath).delete();
        executor.shutdown();
        binding = null;
    }

    // ═══════════════════════════════════════════
    //  UI Setup
    // ═══════════════════════════════════════════

    private void setupToolbar() {
        // Back stops playback before finishing, so the player is released at once.
        binding.btnBack.setOnClickListener(v -> {
            playIntent = false;
            stopPlayback();
            finish();
        });

        binding.btnExport.setOnClickListener(v -> {
            // Disabled buttons can still receive this call, so the guard repeats the enabled
            // check.
            if (!binding.btnExport.isEnabled()) return;
            // Nothing happens here when the permission check returns false.
            if (PermissionHelper.checkStoragePermission(this)) {
                playIntent = false;
                stopPlayback();
                // The default offered name is displayName without its extension, passed through
                // sanitizeFileName.
                String defaultName = MediaUtils.sanitizeFileName(
                        MediaUtils.getBaseName(displayName),
                        getString(MODULE_NAME_RES));
                // The entered name is kept in exportName and replaces the base name the export
                // would take from displayName.
                ActivityResultHelper.showSaveDialog(this, defaultName, name -> {
                    exportName = name;
                    onExportClicked();
                });
            }
        });

        // The picker result goes to processSelectedAudio. A cancelled pick passes null there and
        // keeps the current audio.
        binding.btnChangeAudio.setOnClickListener(v -> {
            playIntent = false;
            stopPlayback();
            audioPickerLauncher.launch(new String[]{"audio/*"});
        });
    }

    private void setupPlaybackButton() {
        // Three cases: no source shows a toast, playing stops, and stopped either replays the
        // cached preview or renders one with autoPlay.
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) return;
            if (audioFilePath == null) {
                Toast.makeText(this, R.string.audio_preview_select_audio, Toast.LENGTH_SHORT).show();
                return;
            }
            if (isPlaying) {
                playIntent = false;
                stopPlayback();
            } else {
                // Setting playIntent before generatePreview lets onSuccess start playback once the
                // render arrives.
                if (previewPath != null) {
                    playIntent = true;
                    playFile(previewPath);
                } else {
                    playIntent = true;
                    generatePreview(true);
                }
            }
        });
    }

    /**
     * Receives the position of the tapped chip within the array buildChips returned.
     */
    private interface ChipClickListener {
        void onChipClick(int index);
    }

    /**
     * Clears the layout and adds one clickable TextView chip per item, with sizes converted from
     * dp by screen density. For example, at density 2.75 the height is 32 × 2.75 = 88 px, and the
     * padding 14 × 2.75 = 38.5 truncates to 38 px.
     */
    private TextView[] buildChips(FlowLayout layout, String[] items,
                                  ChipClickListener listener) {
        layout.removeAllViews();

        float density = getResources().getDisplayMetrics().density;
        int chipHeight = (int) (32 * density);
        int chipPaddingH = (int) (14 * density);
        int chipSpacing = (int) (10 * density);

        layout.setHorizontalSpacing(chipSpacing);
        layout.setVerticalSpacing(chipSpacing);

        TextView[] views = new TextView[items.length];
        for (int i = 0; i < items.length; i++) {
            TextView tv = new TextView(this);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, chipHeight);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(chipPaddingH, 0, chipPaddingH, 0);
            tv.setText(items[i]);
            tv.setTextColor(COLOR_CHIP_TEXT_NORMAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setBackgroundResource(R.drawable.chip_background);
            tv.setClickable(true);
            tv.setFocusable(true);

            // A per-iteration final copy lets each lambda capture its own index.
            final int index = i;
            tv.setOnClickListener(v -> listener.onChipClick(index));

            layout.addView(tv);
            views[i] = tv;
        }
        return views;
    }

    /**
     * Only the chip at selectedIndex gets the selected background and text color. An out-of-range
     * index leaves every chip in the normal style.
     */
    private void updateSelection(TextView[] views, int selectedIndex) {
        if (views == null) return;
        for (int i = 0; i < views.length; i++) {
            boolean active = (i == selectedIndex);
            views[i].setBackgroundResource(active ? R.drawable.chip_background_selected : R.drawable.chip_background);
            views[i].setTextColor(active ? COLOR_CHIP_TEXT_SELECTED : COLOR_CHIP_TEXT_NORMAL);
        }
    }

    /**
     * Chip order matches mode values: position 0 is instrumental and position 1 is vocal.
     */
    private void setupModeChips() {
        String[] modeItems = {
                getString(R.string.audio_editor_vr_mode_instrumental),
                getString(R.string.audio_editor_vr_mode_vocal)
        };

        modeChips = buildChips(binding.flowMode, modeItems, index -> {
            // Any index other than 1 falls back to mode 0.
            int newMode = index == 1 ? 1 : 0;
            // Tapping the chip that is already selected neither re-renders nor drops the preview.
            if (newMode != mode) {
                mode = newMode;
                updateSelection(modeChips, mode);
                // The preserve options are shown only in instrumental mode.
                binding.optionsContainer.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
                maybeRenderAfterParameterChange();
            }
        });

        updateSelection(modeChips, mode);
        // Shown initially because mode starts at 0.
        binding.optionsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Toggling either option drops the cached preview, because the filter graph depends on both
     * flags.
     */
    private void setupOptions() {
        binding.cbPreserveBass.setOnCheckedChangeListener((btn, checked) -> {
            preserveBass = checked;
            maybeRenderAfterParameterChange();
        });

        binding.cbPreserveTreble.setOnCheckedChangeListener((btn, checked) -> {
            preserveTreble = checked;
            maybeRenderAfterParameterChange();
        });
    }

    // ═══════════════════════════════════════════
    //  Parameter change — drop preview, re-render if playing
    // ═══════════════════════════════════════════

    private void maybeRenderAfterParameterChange() {
        // Always discards the cached preview so the next play renders with the new settings. It
        // re-renders at once only when a source is loaded and playIntent is set. For example,
        // toggling Preserve Bass during playback stops the player and renders again, and because
        // stopPlayback leaves playIntent set, the new preview starts when ready.
        cleanupPreview();
        if (audioFilePath != null && playIntent) {
            stopPlayback();
            generatePreview(true);
        }
    }

    // ═══════════════════════════════════════════
    //  Audio Processing
    // ═══════════════════════════════════════════

    private void processSelectedAudio(Uri uri) {
        // A null uri means the picker was cancelled. The screen closes only if it has no audio to
        // fall back on.
        if (uri == null) {
            if (audioFilePath == null) {
                finish();
            }
            return;
        }

        // Copying, probing and cover decoding run on the executor. Field updates wait for the
        // posted main-thread block.
        executor.execute(() -> {
            try {
                File audioDir = MediaUtils.getAppAudioDir(this);
                String queriedName = getDisplayName(uri);
                String name = queriedName == null || queriedName.isEmpty()
                        ? "audio_" + System.currentTimeMillis()
                        : queriedName;

                // The millis prefix keeps repeated picks of the same name apart. getName drops any
                // path part, so a name like "a/b.mp3" becomes "b.mp3".
                File targetFile = new File(audioDir,
                        "vr_src_" + System.currentTimeMillis() + "_" + new File(name).getName());

                // On a failed copy the current audio is kept, or the screen closes if none was
                // loaded yet.
                boolean copied = MediaUtils.copyUriToFile(this, uri, targetFile);
                if (!copied) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.audio_preview_copy_failed,
                                Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }

                String path = targetFile.getAbsolutePath();
                // MediaUtils is tried first, then AudioEngine. A duration that is still zero or
                // negative rejects the file, and the copy is deleted.
                long duration = MediaUtils.getDuration(this, Uri.fromFile(targetFile));
                if (duration <= 0) {
                    duration = com.welteno.audio.editor.engine.AudioEngine.getDurationMs(path);
                }

                if (duration <= 0) {
                    targetFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.audio_preview_copy_failed,
                                Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }

                // Format info and the embedded cover are read here so the main thread only sets
                // views.
                String info = com.welteno.audio.editor.engine.AudioEngine.probeAudioInfo(path).describe();
                Bitmap cover = loadAudioCover(path);

                final long finalDuration = duration;
                mainHandler.post(() -> {
                    // When the UI is gone, no field will own the new copy, so it is deleted here.
                    if (!isUiAlive()) {
                        targetFile.delete();
                        return;
                    }
                    // Playback and the old preview are torn down before the source changes,
                    // because the preview was rendered from the old file.
                    hideLoading();
                    playIntent = false;
                    stopPlayback();
                    cleanupPreview();

                    // Bumping renderToken makes any preview still rendering from the previous
                    // source stale. The previous working copy is then deleted, so only one copy is
                    // kept.
                    renderToken++;
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = path;
                    audioDurationMs = finalDuration;
                    displayName = name;

                    binding.tvFileName.setText(name);
                    binding.tvAudioInfo.setText(info);
                    // Glide shows the placeholder while loading and on error. Without a cover, the
                    // placeholder is set directly.
                    if (cover != null) {
                        Glide.with(this)
                                .load(cover)
                                .placeholder(R.drawable.ic_audio_placeholder)
                                .error(R.drawable.ic_audio_placeholder)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.ic_audio_placeholder);
                    }

                    setControlsEnabled(true);
                });

            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, R.string.audio_preview_copy_failed,
                            Toast.LENGTH_SHORT).show();
                    if (audioFilePath == null) finish();
                });
            }
        });
    }

    /**
     * Returns null when there is no embedded picture or when reading or decoding throws. The
     * retriever is released in every case.
     */
    private Bitmap loadAudioCover(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture == null || picture.length == 0) {
                return null;
            }
            return BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Disabled controls are dimmed to 30% alpha.
     */
    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        binding.btnPlayPause.setAlpha(enabled ? 1f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1f : 0.3f);
    }

    // ═══════════════════════════════════════════
    //  Preview Generation
    // ═══════════════════════════════════════════

    private void generatePreview(boolean autoPlay) {
        // Returns without a source. Each call takes a new token, so only the newest render may
        // store its result.
        if (audioFilePath == null) return;

        showLoading(getString(R.string.vr_preview_generating) + " 0%");
        int token = ++renderToken;

        File previewDir = MediaUtils.getAppAudioDir(this);
        // The millis timestamp gives each render its own file, so an older render never overwrites
        // a newer one.
        File outFile = new File(previewDir, "vr_preview_" + System.currentTimeMillis() + ".wav");

        // Uses the same graph as export, so the preview matches the exported sound.
        String filterChain = ChannelGraphBuilder.buildChannelGraph(mode, preserveBass, preserveTreble);

        // -y overwrites, -vn drops any video or cover stream, and -map takes the graph output
        // labeled [out], which the graph must define. The output is 16-bit PCM WAV.
        String[] cmd = new String[]{
                "-y", "-i", audioFilePath,
                "-vn",
                "-filter_complex", filterChain,
                "-map", "[out]",
                "-acodec", "pcm_s16le",
                outFile.getAbsolutePath()
        };

        com.welteno.audio.editor.engine.AudioEngine.runFFmpegWithDuration(cmd,
                new com.welteno.audio.editor.engine.AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int percent) {
                        // Progress from a stale render is ignored, so it cannot overwrite the
                        // current render's percentage.
                        if (token != renderToken) return;
                        updateLoadingText(getString(R.string.vr_preview_generating) + " " + percent + "%");
                    }

                    @Override
                    public void onSuccess(String message) {
                        // Stale or orphaned output is deleted because nothing will reference it.
                        if (token != renderToken || !isUiAlive()) {
                            if (outFile.exists()) outFile.delete();
                            return;
                        }
                        updateLoadingText(getString(R.string.vr_preview_generating) + " 100%");
                        hideLoading();

                        // An empty file counts as failure even when FFmpeg reports success.
                        if (outFile.exists() && outFile.length() > 0) {
                            // Deletes the previous cached preview before the new one replaces it.
                            cleanupPreview();
                            previewFile = outFile;
                            previewPath = outFile.getAbsolutePath();
                            // Starts only when the caller asked for autoplay and the user has not
                            // cancelled playback since.
                            if (autoPlay && playIntent) {
                                playFile(previewPath);
                            }
                        } else {
                            if (outFile.exists()) outFile.delete();
                            android.util.Log.e("VocalRemover", "Preview output is empty");
                            hideLoading();
                            Toast.makeText(VocalRemoverActivity.this,
                                    R.string.audio_preview_copy_failed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Stale errors delete the partial output silently, without a toast.
                        if (token != renderToken) {
                            if (outFile.exists()) outFile.delete();
                            return;
                        }
                        if (!isUiAlive()) return;
                        hideLoading();
                        if (outFile.exists()) outFile.delete();
                        android.util.Log.e("VocalRemover", "Preview failed: " + message);
                        // Falls back to the generic failure string when the engine gives no
                        // message.
                        String msg = message != null ? message : getString(R.string.audio_preview_copy_failed);
                        android.widget.Toast.makeText(VocalRemoverActivity.this, msg, android.widget.Toast.LENGTH_LONG).show();
                    }
                }, outFile.getAbsolutePath(), audioDurationMs);
    }

    // ═══════════════════════════════════════════
    //  Playback
    // ═══════════════════════════════════════════

    private void playFile(String path) {
        // Any existing player is released first. prepare runs synchronously on the calling thread.
        stopPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
            // Keeping playIntent set during playback makes parameter changes re-render and
            // continue playing.
            playIntent = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause);
            // On natural completion both flags are cleared and the icon returns to play.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                playIntent = false;
                if (isUiAlive()) {
                    binding.btnPlayPause.setImageResource(R.drawable.ic_play);
                }
            });
        } catch (Exception e) {
            // A failed setup shows a toast and leaves isPlaying false.
            hideLoading();
            Toast.makeText(this, R.string.audio_preview_copy_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves playIntent alone, so callers decide whether the user still wants playback.
     */
    private void stopPlayback() {
        isPlaying = false;
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        }

        if (mediaPlayer != null) {
            try {
                // Exceptions from an invalid player state are swallowed. The reference is cleared
                // either way.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
    }

    /**
     * previewPath is always cleared, which makes the play button render again next time.
     */
    private void cleanupPreview() {
        if (previewFile != null && previewFile.exists()) {
            previewFile.delete();
            previewFile = null;
        }
        previewPath = null;
    }

    // ═══════════════════════════════════════════
    //  Export
    // ═══════════════════════════════════════════

    private void exportAsMp3() {
        // Returns without a source.
        if (audioFilePath == null) return;

        showLoading(getString(R.string.vr_exporting) + " 0%");

        File outputDir = MediaUtils.getAppAudioDir(this);
        // Example: "song.final.mp3" becomes "song.final", then "song.final_instrumental" in mode
        // 0. The lastDot > 0 check keeps a name that starts with its only dot.
        String baseName = displayName != null ? displayName : "vocal_removed";
        int lastDot = baseName.lastIndexOf('.');
        if (lastDot > 0) baseName = baseName.substring(0, lastDot);
        // A name from the save dialog replaces the base name, and the current base name is passed
        // as the second sanitizeFileName argument.
        if (exportName != null) baseName = MediaUtils.sanitizeFileName(exportName, baseName);
        baseName += (mode == 0) ? "_instrumental" : "_vocal";

        File outFile = new File(outputDir, MediaUtils.buildFileName(baseName, "mp3"));

        String filterChain = ChannelGraphBuilder.buildChannelGraph(mode, preserveBass, preserveTreble);

        // Same graph as the preview, but encoded with libmp3lame at 192 kbps.
        String[] cmd = new String[]{
                "-y", "-i", audioFilePath,
                "-vn",
                "-filter_complex", filterChain,
                "-map", "[out]",
                "-acodec", "libmp3lame",
                "-b:a", "192k",
                outFile.getAbsolutePath()
        };

        com.welteno.audio.editor.engine.AudioEngine.runFFmpegWithDuration(cmd,
                new com.welteno.audio.editor.engine.AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int percent) {
                        // Export progress has no token check because exports are not tracked by
                        // renderToken.
                        updateLoadingText(getString(R.string.vr_exporting) + " " + percent + "%");
                    }

                    @Override
                    public void onSuccess(String message) {
                        // If the UI is gone, the output file is left in place and no project is
                        // saved.
                        if (!isUiAlive()) return;
                        updateLoadingText(getString(R.string.vr_exporting) + " 100%");
                        hideLoading();

                        // Only a non-empty file is saved as a project and opened. An empty file is
                        // deleted and reported.
                        if (outFile.exists() && outFile.length() > 0) {
                            saveProject(outFile.getAbsolutePath());
                            Toast.makeText(VocalRemoverActivity.this,
                                    R.string.create_project_success, Toast.LENGTH_SHORT).show();
                            // RESULT_OK is set before openResult, so the result is already in
                            // place if this activity finishes later.
                            setResult(RESULT_OK);
                            ActivityResultHelper.openResult(VocalRemoverActivity.this, message);
                        } else {
                            if (outFile.exists()) outFile.delete();
                            android.util.Log.e("VocalRemover", "Export output is empty");
                            Toast.makeText(VocalRemoverActivity.this,
                                    R.string.audio_preview_copy_failed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // A failed export deletes its partial output and shows the engine's
                        // message or the generic one.
                        if (!isUiAlive()) return;
                        hideLoading();
                        if (outFile.exists()) outFile.delete();
                        android.util.Log.e("VocalRemover", "Export failed: " + message);
                        String msg = message != null ? message : getString(R.string.audio_preview_copy_failed);
                        android.widget.Toast.makeText(VocalRemoverActivity.this, msg, android.widget.Toast.LENGTH_LONG).show();
                    }
                }, outFile.getAbsolutePath(), audioDurationMs);
    }

    /**
     * Checks the source again because the save dialog callback arrives later.
     */
    private void onExportClicked() {
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.audio_preview_select_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        playIntent = false;
        stopPlayback();
        exportAsMp3();
    }

    // ═══════════════════════════════════════════
    //  Loading overlay
    // ═══════════════════════════════════════════

    private void showLoading(String text) {
        // Shows the overlay and sets its text in one step.
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        updateLoadingText(text);
    }

    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Callable from any thread. Off the main looper, the text update is posted through
     * mainHandler.
     */
    private void updateLoadingText(String text) {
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

    // ═══════════════════════════════════════════
    //  Utilities
    // ═══════════════════════════════════════════

    private boolean isUiAlive() {
        // False once the activity is finishing or destroyed, or once binding has been cleared, so
        // late callbacks skip view access.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityResultHelper decides from the result whether this screen should close.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    /**
     * Returns null when the provider gives no DISPLAY_NAME column or the query throws. The cursor
     * is closed by try-with-resources.
     */
    private String getDisplayName(Uri uri) {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) name = cursor.getString(idx);
            }
        } catch (Exception ignored) {
        }
        return name;
    }

    /**
     * Resolves the path through MediaUtils and falls back to "mp3" when there is no extension. The
     * duration stored is the source's. Any failure is swallowed, so the export still reports
     * success.
     */
    private void saveProject(String path) {
        String resolvedPath = MediaUtils.resolveAudioPath(this, path);
        try {
            File file = new File(resolvedPath);
            long fileSize = file.length();
            // Locale.US keeps upper-casing independent of the device locale.
            String ext = MediaUtils.getExtension(resolvedPath);
            if (ext.isEmpty()) ext = "mp3";

            AudioProject project = new AudioProject(
                    file.getName(),
                    resolvedPath,
                    audioDurationMs,
                    ext.toUpperCase(Locale.US),
                    fileSize
            );
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {
        }
    }
}
