/*
 * Lets the user pick an audio file, plays it with a live spectrum drawn from the platform
 * Visualizer's FFT capture, and exports the spectrum as a square MP4 video. Choosing a file copies
 * it into the app audio directory; that cached copy is the only source for playback, duration,
 * cover art and export, and it is deleted when it is replaced or the activity is destroyed.
 * Playback, the Visualizer and the 50 ms progress poller are started together and torn down
 * together through stopPlayback. Export runs on a single background thread. It decodes the copy to
 * 22050 Hz mono 16-bit WAV, renders one JPEG per video frame from a Hann-windowed 1024-point FFT,
 * then has FFmpegKit join the frames with the original audio. Results and errors go back to the
 * main thread through mainHandler, and each posted task first checks isUiAlive.
 */
package com.welteno.audio.editor.ui.spectrumvisualizer;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivitySpectrumVisualizerBinding;
import com.welteno.audio.editor.databinding.DialogOutputDeleteBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.ui.videoresult.VideoSaveResultActivity;
import com.welteno.audio.editor.view.SpectrumView;

import dialog.ConversionDialog;
import helpers.PermissionHelper;

import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import app.files.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Audio Spectrum Visualizer активити.
 *
 * Flow:
 *   Входно аудио → live FFT визуализација при плејбек →
 *   Избор на тема и стил → Export во MP4 видео (со FFmpegKit).
 */
public class AudioSpectrumActivity extends AdAwareActivity {

    /**
     * Inflated in onCreate and set to null in onDestroy; isUiAlive tests it for null so background
     * callbacks stop touching views after teardown.
     */
    private ActivitySpectrumVisualizerBinding binding;

    // ---- State ----
    private String audioFilePath;
    /**
     * File name without path components, taken from the picker's display name or a timestamp
     * fallback; it seeds the default export name.
     */
    private String displayName;
    /**
     * Never left at zero or below after a file loads: it falls back through two probes to 60000,
     * and it sets the export frame count.
     */
    private long audioDurationMs;
    /**
     * Sanitized name from the export dialog; it is read on the worker thread when the output file
     * is named.
     */
    private String pendingOutputBaseName;

    // ---- Playback ----
    private MediaPlayer mediaPlayer;
    /**
     * Attached to the current player's audio session, and only created while RECORD_AUDIO is
     * granted; null at all other times.
     */
    private Visualizer visualizer;

    // ---- UI ----
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ---- Threading ----
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // ---- Playback state ----
    private boolean isPlaying = false;
    /**
     * Keeps repeated permission denials from stacking several explanation dialogs; the dialog's
     * dismiss listener clears it.
     */
    private boolean recordPermissionDialogShowing;

    // ---- Configuration ----
    private int barCount = 64;
    /**
     * Indices into styleItems and themeItems; both start at the first entry and change only
     * through applyStyle and applyTheme.
     */
    private int selectedStyleIndex = 0;
    private int selectedThemeIndex = 0;

    // ---- Styles ----
    private List<StyleItem> styleItems;

    // ---- Themes ----
    private List<ThemeItem> themeItems;

    // ---- Adapters ----
    private StyleAdapter styleAdapter;
    private ThemeAdapter themeAdapter;

    // ---- Progress polling ----
    private Runnable progressRunnable;

    // ---- Export settings ----
    private static final int VIDEO_FPS = 24;
    /**
     * The frames and the video are 720 by 720 pixels, while the on-screen container is sized at
     * 85% of its width, so the two aspect ratios differ.
     */
    private static final int VIDEO_WIDTH = 720;
    private static final int VIDEO_HEIGHT = 720;

    // ---- Activity Result launchers ----
    private final ActivityResultLauncher<String[]> audioPickerLauncher;
    /**
     * Result launchers have to be registered before the activity reaches STARTED, so both are
     * created in the constructor rather than in onCreate.
     */
    private final ActivityResultLauncher<String> recordPermLauncher;

    public AudioSpectrumActivity() {
        // A null uri means the picker was cancelled. The activity closes only when no audio was
        // ever loaded; otherwise the current file stays.
        audioPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(), uri -> {
                    if (uri != null) {
                        processSelectedAudio(uri);
                        requestRecordPermissionIfNeeded();
                    } else if (audioFilePath == null) {
                        finish();
                    }
                }
        );

        // On denial it explains and offers the settings page. On grant it restarts playback from
        // the start so that startPlayback can attach a Visualizer now that the permission is held.
        recordPermLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), granted -> {
                    if (!granted) {
                        showRecordPermissionDialog();
                    } else if (audioFilePath != null) {
                        startPlayback();
                    } else if (mediaPlayer != null && isPlaying) {
                        setupVisualizer(mediaPlayer.getAudioSessionId());
                    }
                }
        );
    }

    /**
     * The setup order matters: click handlers and adapters have to exist before a preselected file
     * from the intent is processed, because processSelectedAudio writes to the views and starts
     * playback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySpectrumVisualizerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupStyles();
        setupThemes();
        setupBarCount();
        setupPlayback();
        setupSquareSpectrumContainer();

        // Start with empty spectrum bars and controls locked
        binding.spectrumView.clear();
        setControlsEnabled(false);

        // If launched from module with pre-selected audio
        String audioUriStr = getIntent().getStringExtra("audio_uri");
        if (audioUriStr == null) {
            audioUriStr = getIntent().getStringExtra("audio_uri");
        }
        // Without an "audio_uri" extra the screen stays empty with controls disabled until the
        // user uses the change-audio button.
        if (audioUriStr != null) {
            Uri audioUri = Uri.parse(audioUriStr);
            processSelectedAudio(audioUri);
            requestRecordPermissionIfNeeded();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending poller ticks, FFT updates and export progress posts are dropped first, so none
        // of them runs against a binding that is about to be nulled.
        mainHandler.removeCallbacksAndMessages(null);
        // Releases the Visualizer and the player; binding is still set here, so the spectrum is
        // cleared as well.
        stopPlayback();
        // Removes this screen's cached copy of the source audio.
        if (audioFilePath != null) new File(audioFilePath).delete();
        // shutdown accepts no new tasks but lets an export already running finish; its UI posts
        // then hit the isUiAlive guard.
        executor.shutdown();
        binding = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Auto-pause playback when app goes to background
        if (isPlaying) {
            // The player is released, not paused, so pressing play later starts a new player at
            // the beginning of the file. The spectrum keeps its last bars.
            stopPlayback(false);
        }
    }

    // ========================= System Bars =========================

    private void setupSystemBars() {
        // Bars take the screen's fixed dark background, and light appearance is turned off so
        // their icons are drawn light.
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);

        WindowInsetsControllerCompat wic = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        wic.setAppearanceLightStatusBars(false);
        wic.setAppearanceLightNavigationBars(false);
    }

    // ========================= Toolbar =========================

    private void setupToolbar() {
        // Each click handler below checks isEnabled again, because setControlsEnabled only dims
        // the buttons and changes their enabled flag.
        binding.btnBack.setOnClickListener(v -> finish());

        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            // If storage permission is missing, the click does nothing more here;
            // PermissionHelper's own handling decides what the user sees.
            if (!PermissionHelper.checkStoragePermission(this)) {
                return;
            }
            onExportClicked();
        });

        // Any file picked here goes through processSelectedAudio, which replaces the current audio
        // only when the copy succeeds.
        binding.btnChangeAudio.setOnClickListener(v -> launchFilePicker());
    }

    // ========================= Styles Setup =========================

    private void setupStyles() {
        // Each styleId equals the item's position and is passed unchanged to SpectrumView for both
        // live drawing and export rendering.
        styleItems = new ArrayList<>();
        styleItems.add(new StyleItem(getString(R.string.sv_style_aqua_flow), 0));
        styleItems.add(new StyleItem(getString(R.string.sv_style_led_matrix), 1));
        styleItems.add(new StyleItem(getString(R.string.sv_style_filled_bars), 2));
        styleItems.add(new StyleItem(getString(R.string.sv_style_wave_line), 3));
        styleItems.add(new StyleItem(getString(R.string.sv_style_mirror_top), 4));
        styleItems.add(new StyleItem(getString(R.string.sv_style_circular), 5));
        styleItems.add(new StyleItem(getString(R.string.sv_style_radio_between), 6));
        styleItems.add(new StyleItem(getString(R.string.sv_style_pulse_bars), 7));
        styleItems.add(new StyleItem(getString(R.string.sv_style_bars_both_sides), 8));
        styleItems.add(new StyleItem(getString(R.string.sv_style_cool), 9));
        styleItems.add(new StyleItem(getString(R.string.sv_style_spiral), 10));

        // The adapters read styleItems and themeItems directly, so the lists must be filled before
        // an adapter is attached.
        styleAdapter = new StyleAdapter();
        binding.rvStyles.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        binding.rvStyles.setAdapter(styleAdapter);
    }

    // ========================= Themes Setup =========================

    private void setupThemes() {
        // Each theme is a two-stop gradient array. It is passed as-is to the swatch drawable, the
        // live view and the export renderer.
        themeItems = new ArrayList<>();
        // Modern vibrant gradients
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_ocean), new int[]{Color.parseColor("#4FC3F7"), Color.parseColor("#AB47BC")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_sunset), new int[]{Color.parseColor("#FF6F00"), Color.parseColor("#F44336")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_cyberpunk), new int[]{Color.parseColor("#00BCD4"), Color.parseColor("#1565C0")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_neon), new int[]{Color.parseColor("#76FF03"), Color.parseColor("#00E5FF")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_fire), new int[]{Color.parseColor("#FFD54F"), Color.parseColor("#FF5722")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_sakura), new int[]{Color.parseColor("#FF80AB"), Color.parseColor("#E040FB")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_matrix), new int[]{Color.parseColor("#69F0AE"), Color.parseColor("#00E676")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_ice), new int[]{Color.parseColor("#E0F7FA"), Color.parseColor("#4DD0E1")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_aurora_glow), new int[]{Color.parseColor("#00F5A0"), Color.parseColor("#00D9F5")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_electric), new int[]{Color.parseColor("#7F00FF"), Color.parseColor("#E100FF")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_volcano), new int[]{Color.parseColor("#FF512F"), Color.parseColor("#DD2476")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_ice_blue), new int[]{Color.parseColor("#14A3FF"), Color.parseColor("#00FFB2")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_golden), new int[]{Color.parseColor("#F7971E"), Color.parseColor("#FFD200")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_deep_space), new int[]{Color.parseColor("#654EA3"), Color.parseColor("#EAAFC8")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_mint_aqua), new int[]{Color.parseColor("#11998E"), Color.parseColor("#38EF7D")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_rose_gold), new int[]{Color.parseColor("#F953C6"), Color.parseColor("#B91D73")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_rainbow), new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#999999")}));
        themeItems.add(new ThemeItem(getString(R.string.sv_theme_ultra_violet), new int[]{Color.parseColor("#4568DC"), Color.parseColor("#B06AB3")}));

        // Horizontal strip; the highlight follows selectedThemeIndex.
        themeAdapter = new ThemeAdapter();
        binding.rvThemes.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        binding.rvThemes.setAdapter(themeAdapter);
    }

    // ========================= Square Container Setup =========================

    /**
     * Sets the spectrum container height to 85% of its width.
     */
    private void setupSquareSpectrumContainer() {
        // The listener runs on every layout pass of the container, so the height follows width
        // changes such as rotation.
        binding.spectrumContainer.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    int width = right - left;
                    // A zero width means the view has not been measured yet; skipping it avoids
                    // setting the height to 0.
                    if (width <= 0) return;

                    ViewGroup.LayoutParams lp = v.getLayoutParams();
                    int targetHeight = (int) (width * 0.85f);
                    // Setting layout params triggers another layout and another call to this
                    // listener; the equality check stops that loop. For example, width 1000 gives
                    // 850, and the next pass finds 850 already set.
                    if (lp.height != targetHeight) {
                        lp.height = targetHeight;
                        v.setLayoutParams(lp);
                    }
                }
        );
    }

    // ========================= Bar Count Setup =========================

    private void setupBarCount() {
        // The range of the spectrum bar count starts at 8.
        SeekBar seekBar = binding.seekBarCount;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 gives 8 bars and progress 56 gives 64. The value is stored for export
                // and pushed to the live view at once.
                barCount = progress + 8;
                binding.tvBarCount.setText(String.valueOf(barCount));
                binding.spectrumView.setBarCount(barCount);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    // ========================= Record Permission Handling =========================

    private void requestRecordPermissionIfNeeded() {
        // Playback does not wait for this request; the launcher callback restarts playback once
        // the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            recordPermLauncher.launch(Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Reuses the delete-confirmation layout: its cancel button closes the dialog and its delete
     * button is relabelled to open app settings.
     */
    private void showRecordPermissionDialog() {
        // Showing a dialog on a finishing or destroyed activity fails, so those cases return
        // early, like a repeat while one is already open.
        if (recordPermissionDialogShowing || isFinishing() || isDestroyed()) return;
        recordPermissionDialogShowing = true;

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches are allowed; both go through the dismiss listener, so the flag
        // is always reset.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        DialogOutputDeleteBinding d = DialogOutputDeleteBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(d.getRoot());
        d.tvTitle.setText(R.string.rec_permission_title);
        d.tvMessage.setText(R.string.rec_permission_message);
        d.btnCancel.setOnClickListener(v -> dialog.dismiss());
        d.btnDelete.setText(R.string.allow);
        d.btnDelete.setBackgroundResource(R.drawable.bg_btn_action);
        // After a denial the user can grant the permission by hand on the app's system settings
        // page; the dialog closes either way.
        d.btnDelete.setOnClickListener(v -> {
            openAppSettings();
            dialog.dismiss();
        });
        dialog.setOnDismissListener(d2 -> recordPermissionDialogShowing = false);
        dialog.show();

        // The window is styled after show(), using the window that show() has prepared, so the
        // layout's own rounded background shows through at full width.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
    }

    private void openAppSettings() {
        // A package: URI built from this app's package name opens its details page in system
        // settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    private void launchFilePicker() {
        // OpenDocument takes a MIME filter array; only audio types are offered.
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * Produces a private file copy that every later step reads by path: MediaPlayer, the duration
     * probes, cover art and the FFmpeg export.
     */
    private void processSelectedAudio(Uri uri) {
        // Releases any current player first, so no stream still plays the file that may be deleted
        // below.
        stopPlayback();

        try {
            File cacheDir = MediaUtils.getAppAudioDir(this);
            String name = getDisplayName(uri);
            if (name != null) {
                // Keeps only the last path segment, so a display name containing separators cannot
                // point outside the cache directory.
                name = new File(name).getName();
            }
            if (name == null || name.isEmpty()) {
                name = "audio_" + System.currentTimeMillis();
            }
            // The timestamp prefix keeps a repeat of the same file name from overwriting a copy
            // that may still be open.
            File cacheFile = new File(cacheDir, "sv_src_" + System.currentTimeMillis() + "_" + name);

            // On failure the previous audio stays loaded; only a screen with nothing loaded yet is
            // closed.
            if (!MediaUtils.copyUriToFile(this, uri, cacheFile)) {
                Toast.makeText(this, R.string.error_file_copy_failed, Toast.LENGTH_SHORT).show();
                if (audioFilePath == null) finish();
                return;
            }

            // The old copy is deleted only after the new one exists, so a failed pick never leaves
            // the screen without a file.
            if (audioFilePath != null) new File(audioFilePath).delete();
            audioFilePath = cacheFile.getAbsolutePath();
            displayName = name;
            // Duration probes are tried in turn: MediaUtils on the file URI, then AudioEngine,
            // then a fixed 60000 ms.
            audioDurationMs = MediaUtils.getDuration(this, Uri.fromFile(cacheFile));
            if (audioDurationMs <= 0) {
                audioDurationMs = AudioEngine.getDurationMs(audioFilePath);
            }
            // The 60000 fallback still lets export compute a frame count; samplesPerFrame later
            // spreads the real decoded samples over those frames.
            if (audioDurationMs <= 0) audioDurationMs = 60000;

            // Codec and format summary from AudioEngine, shown under the file name.
            String infoText = AudioEngine.probeAudioInfo(audioFilePath).describe();

            binding.tvFileName.setText(name);
            binding.tvAudioInfo.setText(infoText);
            binding.tvCurrentTime.setText(String.format(Locale.US, "%s / %s", DurationFormatter.format(0), DurationFormatter.format(audioDurationMs)));

            // Load embedded cover art
            android.graphics.Bitmap cover = loadAudioCover(audioFilePath);
            // The decoded embedded picture, if any, is loaded through Glide; without one, the
            // placeholder drawable is set directly.
            if (cover != null) {
                Glide.with(this)
                        .load(cover)
                        .placeholder(R.drawable.bg_music_notes_placeholder)
                        .error(R.drawable.bg_music_notes_placeholder)
                        .into(binding.ivMusicCover);
            } else {
                binding.ivMusicCover.setImageResource(R.drawable.bg_music_notes_placeholder);
            }

            // Keep spectrum bars empty until playback starts
            binding.spectrumView.clear();

            // Controls are enabled only after a successful copy, so export and play always find a
            // loaded file.
            setControlsEnabled(true);

            // Starts playback right away. Without RECORD_AUDIO the audio plays but the bars stay
            // empty.
            startPlayback();

        } catch (Exception e) {
            // Any failure after the copy, such as a probe or binding error, is reported with the
            // same copy-failed message.
            Toast.makeText(this, R.string.error_file_copy_failed, Toast.LENGTH_SHORT).show();
            if (audioFilePath == null) finish();
        }
    }

    /**
     * Returns null when the provider has no row, no display-name column, or throws; the caller
     * then builds a timestamp name.
     */
    private String getDisplayName(Uri uri) {
        String result = null;
        // try-with-resources closes the cursor on every path, including a null result from query.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) result = cursor.getString(idx);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Play and export move together: both are off until audio loads.
     */
    private void setControlsEnabled(boolean enabled) {
        // Called from onCreate and processSelectedAudio; the guard keeps it from touching a
        // binding already cleared.
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        // 0.3 alpha is the disabled look and 1.0 the normal one.
        binding.btnPlayPause.setAlpha(enabled ? 1.0f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * The play button toggles: while playing it releases the player, otherwise it builds a new one
     * from the cached file.
     */
    private void setupPlayback() {
        binding.btnPlayPause.setOnClickListener(v -> {
            // Disabled buttons can still receive clicks routed to this listener, so the state is
            // checked again.
            if (!binding.btnPlayPause.isEnabled()) return;
            if (audioFilePath == null) {
                Toast.makeText(this, R.string.sv_no_audio, Toast.LENGTH_SHORT).show();
                return;
            }
            if (isPlaying) {
                stopPlayback(false);
            } else {
                startPlayback();
            }
        });
    }

    // ========================= Playback =========================

    private void startPlayback() {
        // Always tears down any earlier player, poller and Visualizer first, keeping the last bars
        // visible so the view does not flash empty.
        stopPlayback(false);

        // Covers callers reached before any audio has loaded, such as the permission result.
        if (audioFilePath == null) return;

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioFilePath);
            // prepare() is synchronous and runs on the main thread; it reads a local file, so the
            // cost is the file open and header parse.
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause);

            // The Visualizer hooks to this player's session id, so it must be rebuilt for every
            // new MediaPlayer.
            setupVisualizer(mediaPlayer.getAudioSessionId());

            // Natural end of playback: the poller and Visualizer stop, and the time label resets
            // to zero over the total. The player object stays until the next stopPlayback.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                stopProgressUpdates();
                releaseVisualizer();
                if (!isUiAlive()) return;
                binding.btnPlayPause.setImageResource(R.drawable.ic_play);
                binding.tvCurrentTime.setText(String.format(Locale.US, "%s / %s", DurationFormatter.format(0), DurationFormatter.format(audioDurationMs)));
            });

            // Progress polling starts only after isPlaying is true, because the poller stops
            // itself when that flag is false.
            startProgressUpdates();

        } catch (Exception e) {
            // Errors from setDataSource, prepare or start show the shared copy-failed message, and
            // isPlaying may stay false.
            Toast.makeText(this, R.string.error_file_copy_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Full stop that also clears the bars; used when the file changes or the activity is
     * destroyed.
     */
    private void stopPlayback() {
        stopPlayback(true);
    }

    /**
     * Order: the state flag, the poller, the Visualizer, then the player. The Visualizer is
     * released while the session it listens to still exists.
     */
    private void stopPlayback(boolean clearSpectrum) {
        isPlaying = false;
        stopProgressUpdates();

        // Stops FFT callbacks before the player goes away.
        releaseVisualizer();

        // May run from onDestroy or from background callbacks, so the view is touched only while
        // the UI is alive.
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        }

        // Exceptions from stop or release are swallowed, and the field is set to null either way,
        // so a broken player is not reused.
        if (mediaPlayer != null) {
            try {
                // stop() is called only on a playing player; a paused or completed one is released
                // directly.
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }

        // With false the last spectrum frame stays on screen, as after pause, export or restart.
        if (clearSpectrum && isUiAlive()) {
            binding.spectrumView.clear();
        }
    }

    // ========================= Audio Cover Art =========================

    private android.graphics.Bitmap loadAudioCover(String audioPath) {
        // Returns a decoded bitmap from the file's embedded picture, or null when there is none,
        // it is empty, it cannot be decoded, or reading throws.
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(audioPath);
            // Embedded art comes back as raw encoded image bytes.
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null && art.length > 0) {
                return android.graphics.BitmapFactory.decodeByteArray(art, 0, art.length);
            }
        } catch (Exception ignored) {
        } finally {
            // Released in finally so the retriever's native resources are freed even when
            // setDataSource throws.
            try { retriever.release(); } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * Runs a self-reposting main-thread task that updates the position label every 50 ms, about 20
     * times a second.
     */
    private void startProgressUpdates() {
        // Cancels any earlier chain so that only one poller is ever running.
        stopProgressUpdates();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // After teardown the chain ends without reposting.
                if (!isUiAlive()) return;
                // The chain ends once playback stops; it does not repost when isPlaying is false.
                if (mediaPlayer != null && isPlaying) {
                    try {
                        int pos = mediaPlayer.getCurrentPosition();
                        int dur = mediaPlayer.getDuration();
                        binding.tvCurrentTime.setText(String.format(Locale.US, "%s / %s", DurationFormatter.format(pos),
                                DurationFormatter.format(dur > 0 ? dur : audioDurationMs)));
                    } catch (Exception ignored) {}
                    // Reposts itself even if reading the player threw once, so one error does not
                    // stop the label updates.
                    mainHandler.postDelayed(this, 50);
                }
            }
        };
        // The first tick is immediate, so the label changes at once.
        mainHandler.post(progressRunnable);
    }

    /**
     * Removing the runnable and then nulling it means a later start always begins a new chain.
     */
    private void stopProgressUpdates() {
        if (progressRunnable != null) {
            mainHandler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    // ========================= Visualizer =========================

    private void setupVisualizer(int audioSessionId) {
        // Any Visualizer bound to an earlier session is released before a new one is created.
        releaseVisualizer();

        // Capturing another session's output with Visualizer needs RECORD_AUDIO; without it the
        // bars stay empty and playback goes on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // No permission — keep bars empty, user can still pick audio and play
            if (binding != null && binding.spectrumView != null) {
                binding.spectrumView.clear();
            }
            return;
        }

        try {
            // Creating it can throw, for example on devices or sessions that refuse capture. The
            // catch below swallows that, and the bars just stay empty.
            visualizer = new Visualizer(audioSessionId);
            // Uses the largest capture size the device allows, giving the most FFT bins per
            // callback.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

            // Only FFT data is requested (waveform false, fft true) at the fastest rate the device
            // supports.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer vis, byte[] waveform, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer vis, byte[] fft, int samplingRate) {
                    processFFTData(fft);
                }
            }, Visualizer.getMaxCaptureRate(), false, true);

            // Capture starts only after the listener is set, so no data arrives with no handler.
            visualizer.setEnabled(true);

        } catch (Exception ignored) {
        }
    }

    /**
     * Safe to call repeatedly: it acts only while a Visualizer exists, and clears the field even
     * if release throws.
     */
    private void releaseVisualizer() {
        if (visualizer != null) {
            try {
                visualizer.setEnabled(false);
                visualizer.release();
            } catch (Exception ignored) {
            }
            visualizer = null;
        }
    }

    /**
     * Turns one Visualizer FFT packet into normalized bar heights. Bytes come in pairs of real and
     * imaginary parts per bin.
     */
    private void processFFTData(byte[] fft) {
        // Fewer than 4 bytes holds no usable bin beyond the first pair.
        if (fft == null || fft.length < 4) return;

        // For a 1024-byte capture, n is 512 magnitudes.
        int n = fft.length / 2;
        float[] magnitudes = new float[n];
        float maxMag = 0;

        // Starts at bin 1 because the first byte pair does not hold a normal real and imaginary
        // pair for one bin; bin 0 is set to zero below.
        for (int i = 1; i < n; i++) {
            float re = fft[2 * i];
            float im = fft[2 * i + 1];
            magnitudes[i] = (float) Math.sqrt(re * re + im * im);
            if (magnitudes[i] > maxMag) maxMag = magnitudes[i];
        }

        // DC component
        magnitudes[0] = 0;

        // Normalize to 0-1
        if (maxMag > 0) {
            // Scales by this packet's own peak, so the loudest bin always reaches 1.0. A bin with
            // re 3 and im 4 has magnitude 5, and with a peak of 10 it becomes 0.5. All-zero input
            // stays zero.
            for (int i = 0; i < n; i++) {
                magnitudes[i] /= maxMag;
            }
        }

        // Update UI on main thread
        mainHandler.post(() -> {
            // FFT callbacks can arrive after teardown; the guard drops those updates.
            if (!isUiAlive() || binding.spectrumView == null) return;
            binding.spectrumView.setMagnitudes(magnitudes);
        });
    }

    // ========================= Export Video =========================

    private void onExportClicked() {
        // Guards a click that reaches this point with no file loaded.
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.sv_no_audio, Toast.LENGTH_SHORT).show();
            return;
        }

        // Stop playback before exporting
        stopPlayback(false);

        // The default name is the source file's base name, sanitized, or the module name when that
        // comes out empty.
        String defaultBase = MediaUtils.sanitizeFileName(MediaUtils.getBaseName(displayName), getString(R.string.sv_module_name));
        // Export starts only from the dialog's confirm callback; cancelling the dialog leaves
        // nothing running.
        new ConversionDialog(this, defaultBase, baseName -> {
            // The typed name is sanitized again, falling back to the default when the result is
            // empty.
            pendingOutputBaseName = MediaUtils.sanitizeFileName(baseName, defaultBase);
            exportSpectrumVideo();
        }).show();
    }

    /**
     * Frames are rendered, not captured from the screen, so the video comes out the same whether
     * or not RECORD_AUDIO was granted.
     */
    private void exportSpectrumVideo() {
        // The overlay text starts at 0% and is updated from the worker through mainHandler.
        showLoading(getString(R.string.sv_creating_frames) + " 0%");

        // Style, theme and bar count are read on the main thread before the task is queued, so
        // changes made during export do not affect the video.
        final int selectedStyle = styleItems.get(selectedStyleIndex).styleId;
        final int[] gradientColors = themeItems.get(selectedThemeIndex).gradientColors;
        final int barCountFinal = barCount;

        // The single-thread executor runs exports one at a time; a second request waits until the
        // first finishes.
        executor.execute(() -> {
            // Frames, the temporary WAV and the output MP4 all go under the app audio directory.
            File videoCacheDir = MediaUtils.getAppAudioDir(this);

            // 1. Create temp directory for frames
            File frameDir = new File(videoCacheDir, "sv_frames_" + System.currentTimeMillis());
            //noinspection ResultOfMethodCallIgnored
            frameDir.mkdirs();

            // 2. Decode audio to WAV so we can read real PCM samples
            File pcmFile = new File(videoCacheDir, "sv_pcm_" + System.currentTimeMillis() + ".wav");
            try {
                // Blocks this worker thread until the FFmpeg decode reports back.
                if (!decodeToWav(audioFilePath, pcmFile.getAbsolutePath())) {
                    cleanupFrames(frameDir);
                    pcmFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(AudioSpectrumActivity.this, R.string.error_audio_decode_failed, Toast.LENGTH_LONG).show();
                    });
                    return;
                }

                // Sample count is computed from file size, so a WAV containing only a header gives
                // zero and ends the export.
                long pcmSamples = getPcmSampleCount(pcmFile);
                // Every failure path removes the frame directory and the WAV before reporting on
                // the main thread.
                if (pcmSamples <= 0) {
                    cleanupFrames(frameDir);
                    pcmFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(AudioSpectrumActivity.this, R.string.error_audio_empty, Toast.LENGTH_LONG).show();
                    });
                    return;
                }

                // 3. Generate frames
                int totalFrames = (int) (audioDurationMs / 1000.0 * VIDEO_FPS);
                // For 60000 ms at 24 fps this gives 1440 frames. A very short clip that rounds to
                // zero still gets one frame.
                if (totalFrames <= 0) totalFrames = 1;

                // Must be a power of two for the radix-2 fft below.
                final int FFT_SIZE = 1024;
                // Maps frames to samples evenly over the decoded audio. At 22050 Hz, 60 s is
                // 1,323,000 samples, so 1440 frames gives 918.75 samples per frame.
                double samplesPerFrame = pcmSamples / (double) totalFrames;

                // One read handle stays open for the whole frame loop; each frame seeks to its own
                // window.
                try (RandomAccessFile pcm = new RandomAccessFile(pcmFile, "r")) {
                    for (int i = 0; i < totalFrames; i++) {
                        // Frame 2 has its centre at round(2 × 918.75) = 1838, so its window starts
                        // at 1326.
                        long centerSample = Math.round(i * samplesPerFrame);
                        // Early frames clamp at sample 0, so their windows start at the beginning
                        // instead of being centred.
                        long startSample = Math.max(0, centerSample - FFT_SIZE / 2);
                        // Near the end the window holds fewer than 1024 samples, or none;
                        // computeFFTMagnitudes zero-pads the rest.
                        short[] pcmData = readPcmWindow(pcm, startSample, FFT_SIZE, pcmSamples);
                        // Each frame is normalized on its own, like the live view, so bar heights
                        // show spectral shape rather than loudness.
                        float[] magnitudes = computeFFTMagnitudes(pcmData, 0, pcmData.length, FFT_SIZE);

                        // Render frame
                        Bitmap bmp = SpectrumView.renderBitmap(
                                VIDEO_WIDTH, VIDEO_HEIGHT,
                                magnitudes, selectedStyle, gradientColors, barCountFinal);

                        // Save frame as file
                        String frameFile = String.format(Locale.US, "frame_%06d.jpg", i);
                        // Zero-padded six-digit names match the %06d input pattern passed to
                        // FFmpeg and keep frames in order.
                        File frame = new File(frameDir, frameFile);
                        try (FileOutputStream fos = new FileOutputStream(frame)) {
                            // JPEG at quality 85 keeps the frame files small for the encoder.
                            bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                        }
                        // Recycling each bitmap right away keeps only one 720×720 frame in memory
                        // at a time.
                        bmp.recycle();

                        // Progress update (every 5 frames)
                        if (i % 5 == 0) {
                            // Frame 720 of 1440 shows 50%. The percent is computed before the
                            // frame index goes up, so this stage never shows 100.
                            final int pct = (int) ((i / (float) totalFrames) * 100);
                            mainHandler.post(() -> {
                                if (!isUiAlive()) return;
                                binding.tvLoadingText.setText(getString(R.string.sv_creating_frames) + " " + pct + "%");
                            });
                        }
                    }
                }

                // 4. Clean up PCM temporary file
                pcmFile.delete();

                // Verify first frame was created
                if (!new File(frameDir, "frame_000000.jpg").exists()) {
                    // If frame 0 does not exist, FFmpeg's image-sequence input would find nothing
                    // to read, so the export stops here.
                    cleanupFrames(frameDir);
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(AudioSpectrumActivity.this, R.string.sv_error_no_frames, Toast.LENGTH_LONG).show();
                    });
                    return;
                }

                // Switches the overlay to the encoding stage; updateExportProgress then advances
                // it.
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    binding.tvLoadingText.setText(getString(R.string.sv_encoding_video) + " 0%");
                });

                // 5. Export with FFmpegKit: frames + source audio
                String safeBase = MediaUtils.sanitizeFileName(
                        pendingOutputBaseName,
                        MediaUtils.getBaseName(displayName));
                // Falls back to "spectrum" when both the chosen name and the file's base name
                // sanitize to nothing.
                if (safeBase.isEmpty()) safeBase = "spectrum";
                // A timestamp suffix keeps repeat exports from clashing.
                String outputFileName = buildVideoFileName(safeBase);
                File outputFile = new File(videoCacheDir, outputFileName);

                // The printf-style pattern is expanded by FFmpeg's image-sequence reader, not by
                // Java.
                String inputPattern = new File(frameDir, "frame_%06d.jpg").getAbsolutePath();
                // Frames are read at 24 fps from index 0, and the cached source audio is the
                // second input. Video is mpeg4 at quantizer 4 in yuv420p, audio is AAC at 192k,
                // and -shortest ends the file at the shorter stream.
                String[] cmdArgs = new String[]{
                    "-y",
                    "-framerate", String.valueOf(VIDEO_FPS),
                    "-start_number", "0",
                    "-i", inputPattern,
                    "-i", audioFilePath,
                    "-c:v", "mpeg4",
                    "-qscale:v", "4",
                    "-pix_fmt", "yuv420p",
                    "-r", String.valueOf(VIDEO_FPS),
                    "-c:a", "aac",
                    "-b:a", "192k",
                    "-shortest",
                    outputFile.getAbsolutePath()
                };

                android.util.Log.d("SpectrumExport", "FFmpeg args: " + java.util.Arrays.toString(cmdArgs));

                // Blocks until FFmpegKit reports completion. A null session means the engine was
                // not ready or the launch threw.
                FFmpegSession session = executeExportWithProgress(cmdArgs, audioDurationMs);
                // The throw goes to the catch below, which cleans up and shows the message.
                if (session == null) throw new IllegalStateException("FFmpeg failed to start");
                ReturnCode rc = session.getReturnCode();
                String ffmpegOutput = session.getAllLogsAsString();
                android.util.Log.d("SpectrumExport", "FFmpeg rc=" + rc + "\n" + ffmpegOutput);
                // A success code alone is not enough: the output must also exist and be non-empty.
                boolean success = ReturnCode.isSuccess(rc) && outputFile.exists() && outputFile.length() > 0;

                // 6. Clean up temporary frames
                cleanupFrames(frameDir);

                // Publishing, saving the project record and opening the result screen all run on
                // the main thread after the overlay hides.
                if (success) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        // The project record and the result screen use the path returned by
                        // MediaUtils, not the file in the app directory.
                        String savedPath = publishVideo(outputFile.getAbsolutePath());
                        // Stores the returned path with the source duration and the MP4 format
                        // label.
                        saveProject(savedPath);
                        Toast.makeText(AudioSpectrumActivity.this, R.string.success_processing_complete, Toast.LENGTH_SHORT).show();
                        openVideoSaveResult(savedPath);
                    });
                } else {
                    // A partial output is deleted so it is never published by mistake.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    // Only the last lines of FFmpeg's log go into the dialog, with the return code
                    // in the title.
                    final String errorFooter = extractErrorTail(ffmpegOutput);
                    final String returnCode = String.valueOf(rc);
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        showExportErrorDialog(returnCode, errorFooter);
                    });
                }
            } catch (Exception e) {
                // Covers I/O errors during frame writing as well as the missing-session case; both
                // temporary artifacts are removed.
                cleanupFrames(frameDir);
                pcmFile.delete();
                // Some exceptions have no message, so their toString is shown instead.
                final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(AudioSpectrumActivity.this,
                            getString(R.string.sv_error_encoding, msg),
                            Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Подготвува аудио PCM во WAV (22050 Hz, mono, 16-bit).
     */
    private boolean decodeToWav(String inputPath, String outputPath) {
        // Turns AudioEngine's callback API into a blocking call: the worker waits on a lock until
        // onSuccess or onError sets done.
        final Object lock = new Object();
        final boolean[] done = {false};
        final boolean[] success = {false};

        // 22050 Hz mono 16-bit little-endian PCM is the layout that getPcmSampleCount and
        // readPcmWindow expect.
        AudioEngine.runFFmpegCommand(
                new String[]{
                    "-y", "-i", inputPath,
                    "-ar", "22050",
                    "-ac", "1",
                    "-acodec", "pcm_s16le",
                    outputPath
                },
                new AudioEngine.ProcessCallback() {
                    @Override public void onProgress(int percent) { }
                    @Override public void onSuccess(String msg) {
                        synchronized (lock) { success[0] = true; done[0] = true; lock.notify(); }
                    }
                    @Override public void onError(String error) {
                        synchronized (lock) { done[0] = true; lock.notify(); }
                    }
                },
                outputPath
        );

        // If the callback already fired before this point, done is true and the loop never waits.
        synchronized (lock) {
            // Waiting in a loop handles spurious wakeups. A 120-second timeout only makes it check
            // done again; it does not give up.
            while (!done[0]) {
                // An interrupt breaks out early; success then stays false unless the callback
                // already set it.
                try { lock.wait(120_000);
                } catch (InterruptedException e) { break; }
            }
        }
        // Also checks the file exists, so a callback reporting success without output still counts
        // as failure.
        return success[0] && new File(outputPath).exists();
    }

    /**
     * Го враќа вкупниот број на PCM samples во WAV, претпоставувајќи хедер од 44 бајти.
     */
    private long getPcmSampleCount(File wavFile) {
        // Assumes a 44-byte header followed directly by 16-bit mono data; other header sizes shift
        // the count by a few samples.
        long fileSize = wavFile.length();
        long dataSize = fileSize - 44; // skip WAV header
        // A file of 2,646,044 bytes gives (2,646,044 − 44) / 2 = 1,323,000 samples. A header-only
        // or smaller file gives 0.
        return dataSize > 0 ? dataSize / 2 : 0; // 16-bit PCM = 2 bytes per sample
    }

    /**
     * Чита до numSamples i16 samples од RandomAccessFile од даден startSample.
     */
    private short[] readPcmWindow(RandomAccessFile pcm, long startSample, int numSamples, long totalSamples)
            throws IOException {
        // Clamp to available range
        int available = (int) Math.min(numSamples, totalSamples - startSample);
        // A start at or past the end returns an empty array, and the FFT sees pure zero-padding.
        if (available <= 0) return new short[0];

        // For 1024 samples this is 2048 bytes.
        byte[] bytes = new byte[available * 2];
        // Sample 1000 starts at byte 44 + 2000 = 2044.
        long offset = 44 + startSample * 2; // skip WAV header, convert samples to bytes

        pcm.seek(offset);
        int bytesRead = 0;
        // A single read may return fewer bytes than asked, so it loops until the buffer is full or
        // EOF is hit.
        while (bytesRead < bytes.length) {
            int r = pcm.read(bytes, bytesRead, bytes.length - bytesRead);
            if (r < 0) break;
            bytesRead += r;
        }

        // An odd trailing byte at EOF is dropped by the integer division.
        int samplesRead = bytesRead / 2;
        short[] samples = new short[samplesRead];
        // Little-endian order matches the pcm_s16le format requested in decodeToWav.
        ByteBuffer bb = ByteBuffer.wrap(bytes, 0, samplesRead * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samplesRead; i++) {
            samples[i] = bb.getShort();
        }
        return samples;
    }

    /**
     * Пресметува FFT magnitudes од PCM прозорец (Cooley-Tukey radix-2 DIT).
     * Ги враќа нормализирани magnitudes [0..1] за fftSize/2 frequency bins.
     */
    private float[] computeFFTMagnitudes(short[] pcmData, int offset, int length, int fftSize) {
        // Number of usable samples; windows shorter than fftSize are zero-padded below.
        int avail = length - offset;

        // Apply Hann window and convert to double
        double[] re = new double[fftSize];
        double[] im = new double[fftSize];
        // Fills all fftSize slots whatever the input length, so fft always receives a full
        // power-of-two array.
        for (int i = 0; i < fftSize; i++) {
            if (i < avail) {
                // The Hann window tapers both ends of the window to zero, reducing leakage between
                // bins; the centre weight is about 1.
                double window = 0.5 * (1.0 - Math.cos(2.0 * Math.PI * i / (fftSize - 1)));
                // Dividing by 32768 scales 16-bit samples to the range −1 to just under 1.
                re[i] = (pcmData[offset + i] / 32768.0) * window;
            } else {
                re[i] = 0;
            }
            im[i] = 0;
        }

        // In-place Cooley-Tukey FFT
        fft(re, im, fftSize);

        // Compute magnitudes for positive frequencies (skip DC)
        int numBins = fftSize / 2;
        float[] magnitudes = new float[numBins];
        float maxMag = 0;

        // Only the first half of the bins is kept, because for real input the upper half mirrors
        // it. At 22050 Hz and 1024 points each bin is about 21.5 Hz wide. Bin 0 stays zero.
        for (int i = 1; i < numBins; i++) {
            float mag = (float) Math.sqrt(re[i] * re[i] + im[i] * im[i]);
            magnitudes[i] = mag;
            if (mag > maxMag) maxMag = mag;
        }

        // Normalize to [0..1]
        if (maxMag > 0) {
            // Divides by this window's peak, so the strongest bin is 1.0. A silent window leaves
            // every bin at 0.
            for (int i = 0; i < numBins; i++) {
                magnitudes[i] /= maxMag;
            }
        }

        // Returns fftSize/2 values, for example 512 bins for a 1024-point window.
        return magnitudes;
    }

    /**
     * In-place Cooley-Tukey radix-2 DIT FFT.
     */
    private void fft(double[] re, double[] im, int n) {
        // n must be a power of two; for 1024 this gives 10 bits.
        int bits = Integer.numberOfTrailingZeros(n);

        // Bit-reverse permutation
        for (int i = 0; i < n; i++) {
            // Reverses the low bits of the index: with 10 bits, index 1 maps to 512 and index 3 to
            // 768.
            int j = Integer.reverse(i) >>> (32 - bits);
            // Swapping only when j > i swaps each pair once; swapping again on the mirrored index
            // would undo it.
            if (j > i) {
                double tmp = re[i]; re[i] = re[j]; re[j] = tmp;
                tmp = im[i]; im[i] = im[j]; im[j] = tmp;
            }
        }

        // Butterfly operations
        for (int len = 2; len <= n; len <<= 1) {
            // Stages double in size, 2, 4, 8 up to n, each merging pairs of half-size transforms.
            int halfLen = len / 2;
            // A negative angle gives the forward transform's twiddle factors.
            double angle = -2.0 * Math.PI / len;
            // Step factor for this stage; the twiddle for each j comes from repeated
            // multiplication instead of separate cos and sin calls.
            double wRealStep = Math.cos(angle);
            double wImagStep = Math.sin(angle);

            for (int i = 0; i < n; i += len) {
                // Each block starts with a twiddle of 1, so the first butterfly of each block uses
                // v unrotated.
                double wReal = 1.0, wImag = 0.0;
                for (int j = 0; j < halfLen; j++) {
                    int u = i + j;
                    int v = i + j + halfLen;
                    // Complex product of the twiddle and the lower-half element.
                    double tReal = wReal * re[v] - wImag * im[v];
                    double tImag = wReal * im[v] + wImag * re[v];

                    // The lower element is written first because it reads the original re[u] and
                    // im[u], which are overwritten on the next lines.
                    re[v] = re[u] - tReal;
                    im[v] = im[u] - tImag;
                    re[u] = re[u] + tReal;
                    im[u] = im[u] + tImag;

                    // Multiplies the twiddle by the step factor; the next wReal is kept aside so
                    // wImag is computed from the old wReal.
                    double nextWReal = wReal * wRealStep - wImag * wImagStep;
                    wImag = wReal * wImagStep + wImag * wRealStep;
                    wReal = nextWReal;
                }
            }
        }
    }

    /**
     * Shows the blocking overlay with its starting text; later stages change only the text.
     */
    private void showLoading(String text) {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.tvLoadingText.setText(text);
    }

    /**
     * Called on every export end path: success, decode failure, empty audio, no frames, FFmpeg
     * error and exception.
     */
    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * False after onDestroy nulls the binding, or while finishing or destroyed; every posted UI
     * task checks it.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    /**
     * Records the exported video in the app database with its name, path, source duration, "MP4"
     * and file size; any failure is ignored.
     */
    private void saveProject(String outputPath) {
        try {
            File f = new File(outputPath);
            long size = f.length();
            // The duration stored is that of the source audio, not of the encoded video.
            com.welteno.audio.editor.model.AudioProject project = new com.welteno.audio.editor.model.AudioProject(
                    f.getName(), outputPath, audioDurationMs, "MP4", size);
            // Runs on the main thread, since it is called from a mainHandler post.
            com.welteno.audio.editor.model.AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {}
    }

    /**
     * Makes FFmpegKit's asynchronous run blocking for the export worker, while forwarding its
     * statistics to the progress label.
     */
    private FFmpegSession executeExportWithProgress(String[] cmdArgs, long durationMs) {
        Object lock = new Object();
        FFmpegSession[] sessionRef = new FFmpegSession[1];
        boolean[] completed = {false};
        try {
            // When the engine is not ready it returns null at once, and the caller turns that into
            // an error.
            if (!AudioEngine.isEngineReady()) {
                synchronized (lock) {
                    completed[0] = true;
                    lock.notify();
                }
                return sessionRef[0];
            }
            // The completion callback stores the session and wakes the waiting thread. Log lines
            // are discarded here, because the caller reads all logs from the session afterwards.
            FFmpegKit.executeWithArgumentsAsync(
                    cmdArgs,
                    session -> {
                        synchronized (lock) {
                            sessionRef[0] = session;
                            completed[0] = true;
                            lock.notify();
                        }
                    },
                    (Log log) -> { },
                    (Statistics stats) -> updateExportProgress(stats, durationMs)
            );
        } catch (Throwable ignored) {
            // A failed launch also sets completed, so the wait below cannot block with nothing
            // left to wake it.
            synchronized (lock) {
                completed[0] = true;
                lock.notify();
            }
        }
        // Loops on completed to handle spurious wakeups; no timeout, so it waits as long as FFmpeg
        // runs.
        synchronized (lock) {
            while (!completed[0]) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns whatever session has been stored so
                    // far, possibly null.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return sessionRef[0];
    }

    /**
     * Name is base name, underscore, local time with underscores between the fields, then ".mp4".
     * Locale.US keeps the digits ASCII.
     */
    private String buildVideoFileName(String baseName) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        return baseName + "_" + format.format(new Date()) + ".mp4";
    }

    /**
     * Hands the finished file to MediaUtils for MediaStore publishing and returns the path it
     * gives back.
     */
    private String publishVideo(String outputPath) {
        return MediaUtils.saveVideoToMediaStore(this, outputPath);
    }

    /**
     * Opens the result screen with the published path under the "save_result_file_path" key.
     */
    private void openVideoSaveResult(String filePath) {
        Intent intent = new Intent(this, VideoSaveResultActivity.class);
        intent.putExtra("save_result_file_path", filePath);
        startActivity(intent);
    }

    /**
     * Turns FFmpeg's encoded time into a percentage of the source duration.
     */
    private void updateExportProgress(Statistics statistics, long totalDurationMs) {
        if (statistics == null || totalDurationMs <= 0) return;
        // With 30000 ms encoded out of 60000 this gives 50.
        int pct = (int) ((statistics.getTime() * 100.0) / totalDurationMs);
        // Capped at 99, so 100% is never shown before the session completes, even when the time
        // estimate runs past the duration.
        pct = Math.max(0, Math.min(99, pct));
        final int progress = pct;
        mainHandler.post(() -> {
            if (!isUiAlive()) return;
            binding.tvLoadingText.setText(getString(R.string.sv_encoding_video) + " " + progress + "%");
        });
    }

    /**
     * Shows the return code in the title and the log tail as the message; nothing is shown if the
     * activity is going away.
     */
    private void showExportErrorDialog(String returnCode, String ffmpegOutput) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.video_export_error_title, returnCode))
                .setMessage(ffmpegOutput)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Keeps the last 15 log lines, trimmed, and skips blank ones. Empty logs or only blank lines
     * give the generic unknown-error text.
     */
    private String extractErrorTail(String logs) {
        if (logs == null || logs.isEmpty()) {
            return getString(R.string.video_export_error_unknown);
        }
        String[] lines = logs.split("\n");
        // Shorter logs start at 0 and are kept whole.
        int start = Math.max(0, lines.length - 15);
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < lines.length; i++) {
            String line = lines[i].trim();
            if (!line.isEmpty()) {
                sb.append(line).append('\n');
            }
        }
        return sb.length() == 0 ? getString(R.string.video_export_error_unknown) : sb.toString();
    }

    /**
     * Deletes the files in the frame directory and then the directory itself. It is one level deep
     * only, which fits the flat frame layout.
     */
    private void cleanupFrames(File frameDir) {
        try {
            // listFiles returns null when the directory is missing or unreadable; the null check
            // handles that case.
            File[] files = frameDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }
            //noinspection ResultOfMethodCallIgnored
            frameDir.delete();
        } catch (Exception ignored) {
        }
    }

    /**
     * Converts density-independent pixels with the display density; 6 dp at density 2.0 is 12 px.
     */
    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    // ========================= StyleItem =========================

    static class StyleItem {
        /**
         * Label shown on the chip, and the id passed to SpectrumView.
         */
        String label;
        int styleId;
        StyleItem(String label, int styleId) {
            this.label = label;
            this.styleId = styleId;
        }
    }

    // ========================= StyleAdapter =========================

    class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.VH> {

        /**
         * Each chip is a text view whose background and colour show selection.
         */
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_style_chip, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // The position indexes styleItems directly, so the list order is the on-screen order.
            StyleItem item = styleItems.get(position);
            holder.name.setText(item.label);

            // Only the chip at selectedStyleIndex gets the selected background and text colour.
            boolean selected = (position == selectedStyleIndex);
            holder.name.setBackgroundResource(selected
                    ? R.drawable.bg_style_chip_selected : R.drawable.bg_style_chip);
            holder.name.setTextColor(selected
                    ? COLOR_TEXT_SELECTED : COLOR_TEXT_NORMAL);

            // The listener reads the holder's current position when clicked, not the bound
            // position, which may be stale after changes.
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    applyStyle(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return styleItems.size();
        }

        class VH extends RecyclerView.ViewHolder {
            TextView name;
            VH(View v) {
                super(v);
                name = v.findViewById(R.id.tvStyleName);
            }
        }
    }

    /**
     * Updates the index used for export, applies the style to the live view, and rebinds all chips
     * to move the highlight.
     */
    private void applyStyle(int position) {
        selectedStyleIndex = position;
        StyleItem item = styleItems.get(position);
        binding.spectrumView.setStyle(item.styleId);
        // A full rebind is used because both the old and new chips change; with 11 items the cost
        // is small.
        styleAdapter.notifyDataSetChanged();
    }

    // ========================= ThemeItem =========================

    static class ThemeItem {
        /**
         * Colours for a left-to-right gradient, used by the swatch, the live view and export.
         */
        String label;
        int[] gradientColors;
        ThemeItem(String label, int[] gradientColors) {
            this.label = label;
            this.gradientColors = gradientColors;
        }
    }

    // ========================= ThemeAdapter =========================

    class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.VH> {

        /**
         * Each swatch has a card for the selection outline, a preview painted with the theme's
         * gradient, and a label.
         */
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_color_swatch, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // Position indexes themeItems directly.
            ThemeItem item = themeItems.get(position);
            holder.name.setText(item.label);

            boolean selected = (position == selectedThemeIndex);

            // Paint gradient swatch
            android.graphics.drawable.GradientDrawable grad =
                    new android.graphics.drawable.GradientDrawable(
                            android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
                            item.gradientColors);
            // A new GradientDrawable is built on each bind, with 6 dp corners.
            grad.setCornerRadius(dpToPx(6));
            holder.preview.setBackground(grad);

            // Selected state
            holder.card.setBackgroundResource(selected
                    ? R.drawable.bg_theme_swatch_selected : R.drawable.bg_theme_swatch);
            holder.name.setTextColor(selected
                    ? COLOR_TEXT_SELECTED : COLOR_TEXT_NORMAL);

            // Same click rule as the style chips: the current adapter position, ignored when
            // NO_POSITION.
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    applyTheme(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return themeItems.size();
        }

        class VH extends RecyclerView.ViewHolder {
            View card;
            View preview;
            TextView name;
            VH(View v) {
                super(v);
                card = v.findViewById(R.id.themeSwatchCard);
                preview = v.findViewById(R.id.view_theme_preview);
                name = v.findViewById(R.id.tvThemeName);
            }
        }
    }

    /**
     * Stores the index for export, recolours the live view, and rebinds all swatches.
     */
    private void applyTheme(int position) {
        selectedThemeIndex = position;
        ThemeItem item = themeItems.get(position);
        binding.spectrumView.setColorTheme(item.gradientColors);
        // Rebinds every swatch so the outline moves from the old selection to the new one.
        themeAdapter.notifyDataSetChanged();
    }

    // ========================= Constants =========================

    private static final int COLOR_BACKGROUND = 0xFF121218;
    /**
     * Label colours for unselected and selected chips and swatches.
     */
    private static final int COLOR_TEXT_NORMAL = 0xFF999999;
    private static final int COLOR_TEXT_SELECTED = 0xFF14A3FF;
    private static final int MODULE_NAME_RES = R.string.sv_module_name;
}
