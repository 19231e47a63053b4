/*
 * Lets the user pick an audio file, shows its sample rate, size and cover, and exports a copy
 * resampled to one of eight fixed rates in a chosen container format. A picked URI is copied into
 * the app audio folder on a single background thread. There it is probed for duration, rate,
 * channels and bitrate, and the results are posted to the main thread, where applyAudioSelection
 * swaps in the new working copy and deletes the previous one. Taps in the rate grid and on format
 * chips both refresh the size estimate and restart any running preview. Export builds an FFmpeg
 * argument list, runs it through AudioEngine, records the output as a project and opens it.
 */
package com.welteno.audio.editor.ui.samplerateconverter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.files.MediaUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivitySampleRateConverterBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.view.FlowLayout;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the loaded file's working copy path and probed properties in fields that every estimate,
 * preview and export reads; they are only written on the main thread, in applyAudioSelection.
 */
public class SampleRateConverterActivity extends AdAwareActivity {

    /**
     * FORMAT_LABELS and FORMAT_VALUES are parallel: formatIndex picks the chip label and the
     * extension at the same position, so both arrays must keep the same length and order, eleven
     * entries each.
     */
    private static final String[] FORMAT_LABELS = {"MP3", "WAV", "AAC", "FLAC", "M4A", "OGG", "OPUS", "AIFF", "OGA", "3GP", "AMR"};
    private static final String[] FORMAT_VALUES = {"mp3", "wav", "aac", "flac", "m4a", "ogg", "opus", "aiff", "oga", "3gp", "amr"};
    private static final int DEFAULT_FORMAT_INDEX = 0;
    private static final int COLOR_BACKGROUND = 0xFF121218;
    private static final int COLOR_CHIP_TEXT_NORMAL = 0xFF999999;
    private static final int COLOR_CHIP_TEXT_SELECTED = 0xFF14A3FF;
    private static final int MODULE_NAME_RES = R.string.sample_rate_converter;
    /**
     * All UI work from the import thread and engine callbacks is posted through this handler;
     * onDestroy clears its pending messages.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs imports one at a time, so two quick picks are processed in order rather
     * than racing each other.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Registered in the constructor because the activity result API requires registration before
     * the activity is started.
     */
    private final ActivityResultLauncher<String[]> audioPickerLauncher;
    private ActivitySampleRateConverterBinding binding;
    private MediaPlayer mediaPlayer;
    private List<RateOption> rateOptions;
    private SampleRateAdapter rateAdapter;
    private TextView[] formatChips;
    /**
     * App-private working copy of the loaded file; null until the first valid import, and deleted
     * when replaced and on destroy.
     */
    private String audioFilePath;
    /**
     * Zero until a file is loaded; the size estimate shows not available while it is zero or less.
     */
    private long audioDurationMs;
    private long currentFileSize;
    /**
     * Zero when the extractor gave no rate; the current-rate label then shows not available.
     */
    private int currentSampleRate;
    /**
     * Assumed stereo until a file's first audio track reports its channel count.
     */
    private int currentChannels = 2;
    /**
     * Zero means unknown; the bitrate helpers then fall back to 192 kbps.
     */
    private int currentBitrateKbps;
    private String displayName;
    /**
     * Name chosen in the save dialog; when set it overrides the name derived from displayName.
     */
    private String exportBaseName;
    private boolean isPlaying = false;
    /**
     * Position in rateOptions; the grid outlines this cell and export resamples to its rate.
     */
    private int selectedRateIndex = 5; // default 44.1 kHz
    private int formatIndex = DEFAULT_FORMAT_INDEX;

    public SampleRateConverterActivity() {
        // A null URI means the picker was cancelled; the screen closes only if no audio has been
        // loaded yet, so cancelling a change of file keeps the current one.
        audioPickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            if (uri != null) {
                processSelectedAudio(uri);
            } else if (audioFilePath == null) {
                finish();
            }
        });
    }

    /**
     * Uses the source bitrate, or 192 when unknown, capped by the target rate and floored at 32
     * kbps. A 256 kbps source to 22050 Hz gives min(256, 160) = 160, an unknown source to 8000 Hz
     * gives min(192, 64) = 64, and a 24 kbps source at 48000 Hz is raised to 32.
     */
    private int effectiveMp3BitrateKbps(int targetSampleRate) {
        final int sourceBitrate = currentBitrateKbps > 0 ? currentBitrateKbps : 192;
        final int cap;
        if (targetSampleRate >= 32000) {
            cap = 320;
        } else if (targetSampleRate >= 16000) {
            cap = 160;
        } else {
            cap = 64;
        }
        return Math.max(32, Math.min(sourceBitrate, cap));
    }

    /**
     * Callback from buildChips, receiving the tapped chip's position in its label array.
     */
    private interface ChipSelectListener {
        void onChipSelected(int index);
    }

    // ── Data ────────────────────────────────────────────────────────────────

    static class RateOption {
        /**
         * Target rate in Hz, passed to the encoder's -ar option and compared with the source rate
         * by preselectClosestRate.
         */
        int sampleRate;
        String label;   // "44.1"
        String unit;    // "kHz"
        String color;   // "#RRGGBB"

        RateOption(int sr, String label, String unit, String color) {
            this.sampleRate = sr;
            this.label = label;
            this.unit = unit;
            this.color = color;
        }
    }

    // ── Adapter ─────────────────────────────────────────────────────────────

    class SampleRateAdapter extends RecyclerView.Adapter<SampleRateAdapter.VH> {

        /**
         * Inflates one grid cell; VH caches its card and two text views so binding does no view
         * lookups.
         */
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sample_rate_advanced, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // Each cell shows the rate figure inside a tinted circle with the unit beneath it.
            RateOption opt = rateOptions.get(position);
            holder.tvIcon.setText(opt.label);
            holder.tvName.setText(opt.unit);

            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // Color.parseColor throws on a malformed string, so each RateOption color must be a
            // valid #RRGGBB value.
            circle.setColor(Color.parseColor(opt.color));
            // Alpha 120 of 255 leaves the circle roughly half transparent.
            circle.setAlpha(120);
            holder.tvIcon.setBackground(circle);

            // Only the selected cell gets a stroke in its own color; the others get a transparent
            // zero-width stroke, which also clears a leftover outline when a recycled view is
            // rebound.
            boolean isSel = (position == selectedRateIndex);
            holder.card.setStrokeColor(isSel ? Color.parseColor(opt.color) : 0x00000000);
            // A 1.4 dp stroke rounded up to whole pixels, e.g. 1.4 × 2.0 density = 2.8, giving 3
            // px.
            int strokePx = (int) Math.ceil(1.4f * getResources().getDisplayMetrics().density);
            holder.card.setStrokeWidth(isSel ? strokePx : 0);

            holder.itemView.setOnClickListener(v -> {
                int prev = selectedRateIndex;
                // Reads the holder's current position instead of the bound position, which can be
                // stale after the list changes; rebinding both old and new cells moves the
                // outline.
                selectedRateIndex = holder.getAdapterPosition();
                notifyItemChanged(prev);
                notifyItemChanged(selectedRateIndex);
                // The estimate and any running preview follow the new rate at once.
                updateEstimatedSize();
                restartPlaybackAfterParameterChange();
            });
        }

        @Override
        public int getItemCount() {
            return rateOptions.size();
        }

        class VH extends RecyclerView.ViewHolder {
            MaterialCardView card;
            TextView tvIcon, tvName;

            VH(View v) {
                super(v);
                card = v.findViewById(R.id.card);
                tvIcon = v.findViewById(R.id.tvIcon);
                tvName = v.findViewById(R.id.tvName);
            }
        }
    }

    // ── Lifecycle ───────────────────────────────────────────────────────────

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Requests answered here rather than through audioPickerLauncher are passed to
        // ActivityResultHelper, and the screen closes when it says so.
        super.onActivityResult(requestCode, resultCode, data);
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySampleRateConverterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // initRateOptions must run before setupRateGrid and updateEstimatedSize, which both read
        // rateOptions.
        initRateOptions();
        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupRateGrid();
        setupFormatChips();
        binding.btnChangeAudio.setOnClickListener(v -> {
            pausePlaybackIfNeeded();
            launchFilePicker();
        });
        // Play and export stay disabled and dimmed until applyAudioSelection enables them for a
        // valid file.
        binding.btnPlayPause.setEnabled(false);
        binding.btnPlayPause.setAlpha(0.3f);
        binding.btnExport.setEnabled(false);
        binding.btnExport.setAlpha(0.3f);
        // With no duration yet, this shows the default target rate and a not-available estimate.
        updateEstimatedSize();
        // A caller may pass a URI string in the audio_uri extra to load it straight away;
        // otherwise the screen waits for the change-audio button.
        String uriString = getIntent().getStringExtra("audio_uri");
        if (uriString != null) {
            Uri uri = Uri.parse(uriString);
            processSelectedAudio(uri);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending UI posts; anything posted later by the import thread or an export callback
        // finds binding null and returns.
        mainHandler.removeCallbacksAndMessages(null);
        stopMediaPlayer();
        // Removes only the app-private working copy; exported files are separate files.
        if (audioFilePath != null) new File(audioFilePath).delete();
        // shutdown lets a running import finish; applyAudioSelection then discards its result and
        // deletes its copy.
        executor.shutdown();
        binding = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops preview when leaving the screen; because pausing releases the player, playback
        // later starts again from the beginning.
        pausePlaybackIfNeeded();
    }

    private void setupSystemBars() {
        // Paints both system bars with the screen background and turns off light-bar appearance so
        // their icons stay light on the dark color.
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat w = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        w.setAppearanceLightStatusBars(false);
        w.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            pausePlaybackIfNeeded();
            finish();
        });
        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            pausePlaybackIfNeeded();
            // Suggests the display name without extension, with the module title as fallback; the
            // dialog's result is stored in exportBaseName before export starts.
            String base = MediaUtils.sanitizeFileName(
                    MediaUtils.getBaseName(displayName),
                    getString(MODULE_NAME_RES));
            ActivityResultHelper.showSaveDialog(this, base, finalName -> {
                exportBaseName = finalName;
                onExportClicked();
            });
        });
    }

    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (!binding.btnPlayPause.isEnabled()) return;
            togglePlayback();
        });
    }

    private void setupRateGrid() {
        rateAdapter = new SampleRateAdapter();
        // Four columns for the eight rate options, giving two rows.
        binding.rvSampleRates.setLayoutManager(new GridLayoutManager(this, 4));
        binding.rvSampleRates.setAdapter(rateAdapter);
    }

    private void setupFormatChips() {
        // Chip taps store the format, repaint every chip, refresh the estimate and restart any
        // running preview.
        formatChips = buildChips(binding.flowFormat, FORMAT_LABELS, index -> {
            formatIndex = index;
            updateSelection(formatChips, index);
            updateEstimatedSize();
            restartPlaybackAfterParameterChange();
        });
        // Marks the default chip, index 0, before any tap.
        updateSelection(formatChips, formatIndex);
    }

    private void launchFilePicker() {
        // Only audio MIME types are offered; OpenDocument returns a URI read later through the
        // content resolver.
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    // ── Rate helpers ────────────────────────────────────────────────────────

    @Nullable
    private String getDisplayName(Uri uri) {
        // Returns the provider's display name, or null when the cursor is empty, lacks the column
        // or the query throws, so callers must supply a fallback.
        try {
            try (Cursor cursor = getContentResolver().query(
                    uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (idx >= 0) return cursor.getString(idx);
                }
            }
        } catch (Exception ignore) { }
        return null;
    }

    /**
     * Fixed list in ascending order; selectedRateIndex refers to these positions, so index 5 is
     * 44.1 kHz.
     */
    private void initRateOptions() {
        rateOptions = new ArrayList<>();
        rateOptions.add(new RateOption(8000, "8", "kHz", "#F44336"));
        rateOptions.add(new RateOption(16000, "16", "kHz", "#FF9800"));
        rateOptions.add(new RateOption(22050, "22.05", "kHz", "#4CAF50"));
        rateOptions.add(new RateOption(24000, "24", "kHz", "#2196F3"));
        rateOptions.add(new RateOption(32000, "32", "kHz", "#9C27B0"));
        rateOptions.add(new RateOption(44100, "44.1", "kHz", "#E91E63"));
        rateOptions.add(new RateOption(48000, "48", "kHz", "#00BCD4"));
        rateOptions.add(new RateOption(96000, "96", "kHz", "#795548"));
    }

    /**
     * Linear search for the smallest absolute difference; the strict less-than keeps the lower
     * rate on a tie. 44000 Hz picks 44.1 kHz (difference 100), and 46050 Hz, 1950 away from both
     * 44.1 and 48 kHz, also picks 44.1 kHz.
     */
    private void preselectClosestRate(int currentSr) {
        int bestIdx = 5;
        int diff = Integer.MAX_VALUE;
        for (int i = 0; i < rateOptions.size(); i++) {
            int d = Math.abs(rateOptions.get(i).sampleRate - currentSr);
            if (d < diff) {
                diff = d;
                bestIdx = i;
            }
        }
        selectedRateIndex = bestIdx;
        // Redraws every cell since both the old and new outlines change.
        if (rateAdapter != null) {
            rateAdapter.notifyDataSetChanged();
        }
    }

    private String formatRate(int sr) {
        // Whole kilohertz print without decimals and others with two: 48000 gives 48 kHz and 22050
        // gives 22.05 kHz; Locale.US keeps a dot as the decimal separator.
        return (sr % 1000 == 0) ? (sr / 1000) + " kHz" : String.format(Locale.US, "%.2f kHz", sr / 1000.0);
    }

    // ── File selection ──────────────────────────────────────────────────────

    private void processSelectedAudio(@NonNull Uri uri) {
        // Copying, probing and cover decoding all run off the main thread; every UI change is
        // posted back through mainHandler.
        executor.execute(() -> {
            File destFile = null;
            try {
                File destDir = MediaUtils.getAppAudioDir(this);
                String rawName = getDisplayName(uri);
                if (rawName == null || rawName.isEmpty()) {
                    // A timestamp name keeps the copy unique when the provider reports no name.
                    rawName = "audio_" + System.currentTimeMillis();
                }
                // Replacing slashes, backslashes and NUL keeps the name a single file name inside
                // the app audio folder.
                rawName = rawName.replace('/', '_').replace('\\', '_').replace('\0', '_');

                // The timestamp keeps repeated imports of the same name from overwriting each
                // other.
                destFile = new File(destDir,
                        "src_src_" + System.currentTimeMillis() + "_" + rawName);

                if (!MediaUtils.copyUriToFile(this, uri, destFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.invalid_audio, Toast.LENGTH_SHORT).show();
                        // On failure the screen closes only when nothing was loaded before; with a
                        // file already loaded it just shows a toast and keeps that file.
                        if (audioFilePath == null) finish();
                    });
                    return;
                }

                String filePath = destFile.getAbsolutePath();
                // Duration comes from MediaUtils first and from AudioEngine if that gives zero or
                // less; a file with no positive duration counts as invalid and its copy is
                // removed.
                long durationMs = MediaUtils.getDuration(this, Uri.fromFile(destFile));
                if (durationMs <= 0) {
                    durationMs = AudioEngine.getDurationMs(filePath);
                }
                if (durationMs <= 0) {
                    destFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.invalid_audio, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }

                final String selectedPath = filePath;
                final long selectedDurationMs = durationMs;
                final long selectedSize = destFile.length();

                // Defaults kept when the extractor fails or lacks a key: rate 0 (unknown), 2
                // channels, bitrate 0 (unknown).
                int sr = 0, ch = 2, rateBitrateKbps = 0;
                MediaExtractor ex = null;
                try {
                    ex = new MediaExtractor();
                    ex.setDataSource(selectedPath);
                    for (int i = 0; i < ex.getTrackCount(); i++) {
                        MediaFormat f = ex.getTrackFormat(i);
                        String mime = f.getString(MediaFormat.KEY_MIME);
                        // Only the first audio track is read; the loop stops after it.
                        if (mime != null && mime.startsWith("audio/")) {
                            if (f.containsKey(MediaFormat.KEY_SAMPLE_RATE))
                                sr = f.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            if (f.containsKey(MediaFormat.KEY_CHANNEL_COUNT))
                                ch = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                            if (f.containsKey(MediaFormat.KEY_BIT_RATE))
                                rateBitrateKbps = Math.max(0, f.getInteger(MediaFormat.KEY_BIT_RATE) / 1000);
                            break;
                        }
                    }
                } catch (Exception ignore) { } finally {
                    // Released in finally so the extractor is freed even when setDataSource
                    // throws.
                    if (ex != null) try { ex.release(); } catch (Exception ignore) { }
                }

                MediaUtils.getExtension(selectedPath).isEmpty();

                // The info text comes from AudioEngine's own probe, separate from the extractor
                // values above.
                final String info = AudioEngine.probeAudioInfo(selectedPath).describe();
                final Bitmap cover = loadAudioCover(selectedPath);

                // Effectively final copies so the posted lambda can capture them.
                final int finalSr = sr;
                final int finalCh = ch;
                final int finalRateBitrateKbps = rateBitrateKbps;
                final String finalName = rawName;
                mainHandler.post(() -> applyAudioSelection(selectedPath, selectedDurationMs, selectedSize, finalSr, finalCh, finalRateBitrateKbps, finalName, info, cover));

            } catch (Exception e) {
                // Any unexpected exception removes the partial copy and reports the file as
                // invalid.
                if (destFile != null) destFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, R.string.invalid_audio, Toast.LENGTH_SHORT).show();
                    if (audioFilePath == null) finish();
                });
            }
        });
    }

    private void applyAudioSelection(String path, long durationMs, long size, int sr, int ch, int brKbps, String name, String info, Bitmap cover) {
        // Results can arrive after the screen is gone, so this deletes the new copy and returns
        // before touching binding.
        if (!isUiAlive()) {
            new File(path).delete();
            return;
        }
        // Playback is stopped before the old copy is deleted, since the player may still be
        // reading it.
        stopMediaPlayer();
        if (audioFilePath != null) new File(audioFilePath).delete();
        this.audioFilePath = path;
        this.audioDurationMs = durationMs;
        this.currentFileSize = size;
        this.currentSampleRate = sr;
        this.currentChannels = ch;
        this.currentBitrateKbps = brKbps;
        this.displayName = name;

        binding.tvFileName.setText(name);
        binding.tvAudioInfo.setText(info);

        if (cover != null) {
            Glide.with(this).load(cover)
                    .placeholder(R.drawable.music_note_24px)
                    .error(R.drawable.music_note_24px)
                    .into(binding.ivMusicCover);
        } else {
            binding.ivMusicCover.setImageResource(R.drawable.music_note_24px);
        }

        // With an unknown rate the previous grid selection is kept.
        if (currentSampleRate > 0) {
            binding.tvCurrentSampleRate.setText(formatRate(currentSampleRate));
            preselectClosestRate(currentSampleRate);
        } else {
            binding.tvCurrentSampleRate.setText(R.string.not_available);
        }

        binding.tvCurrentSize.setText(MediaUtils.formatSize(currentFileSize));
        // Resets the icon to play because stopMediaPlayer ended any preview.
        binding.btnPlayPause.setImageResource(R.drawable.play_arrow_24px);
        binding.btnPlayPause.setEnabled(true);
        binding.btnPlayPause.setAlpha(1f);
        binding.btnExport.setEnabled(true);
        binding.btnExport.setAlpha(1f);
        updateEstimatedSize();
    }

    // ── Playback ─────────────────────────────────────────────────────────────

    private @Nullable Bitmap loadAudioCover(String filePath) {
        // Decodes embedded artwork when present; returns null when there is none or on any error,
        // and the retriever is released on every path.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null && art.length > 0) {
                return BitmapFactory.decodeByteArray(art, 0, art.length);
            }
            return null;
        } catch (Exception ignored) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Does nothing until a file is loaded.
     */
    private void togglePlayback() {
        if (audioFilePath == null) return;
        if (isPlaying) {
            pausePlayback();
        } else {
            startPlaying();
        }
    }

    /**
     * Builds a fresh player on the working copy and prepares it synchronously on the main thread,
     * so preview always starts at the beginning of the source file as stored, without the selected
     * rate or format applied.
     */
    private void startPlaying() {
        stopMediaPlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioFilePath);
            mediaPlayer.prepare();
            // On natural completion only the flag and icon reset; the player is kept until the
            // next stopMediaPlayer call.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                if (isUiAlive()) {
                    binding.btnPlayPause.setImageResource(R.drawable.play_arrow_24px);
                }
            });
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.pause_24px);
        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.invalid_audio, Toast.LENGTH_SHORT).show();
        }
    }

    private void pausePlaybackIfNeeded() {
        if (isPlaying) pausePlayback();
    }

    /**
     * Pausing releases the player rather than calling pause, so the next play starts from the
     * beginning.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            stopMediaPlayer();
            isPlaying = false;
            binding.btnPlayPause.setImageResource(R.drawable.play_arrow_24px);
        }
    }

    /**
     * Only a running preview is restarted, so changing options while stopped does not start
     * playback.
     */
    private void restartPlaybackAfterParameterChange() {
        if (!isPlaying) return;
        startPlaying();
    }

    /**
     * Can be called with no player; it always clears isPlaying, and errors from stop or release
     * are ignored while the reference is still dropped.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignore) { }
            mediaPlayer = null;
        }
        isPlaying = false;
    }

    // ── Size estimation ─────────────────────────────────────────────────────

    private int estimatedBitrateKbps(String ext, int targetSampleRate, int channels) {
        // Returns kbps per format: lossy codecs use fixed or clamped rates, PCM uses rate ×
        // channels × 16 bits, and FLAC is estimated at half of PCM. For 44100 Hz stereo, WAV gives
        // 1411200 / 1000 = 1411 and FLAC 705.
        switch (ext) {
            case "mp3":
                return effectiveMp3BitrateKbps(targetSampleRate);
            case "aac":
            case "m4a":
            case "3gp":
                // AAC-family formats clamp the source bitrate, or 192 when unknown, to 32–320 kbps
                // regardless of target rate.
                return Math.max(32, Math.min(320, currentBitrateKbps > 0 ? currentBitrateKbps : 192));
            case "amr":
                return 12;
            case "ogg":
            case "oga":
            case "opus":
                return 160;
            case "wav":
            case "aiff":
                return (targetSampleRate * channels * 16) / 1000;
            case "flac":
                return ((targetSampleRate * channels * 16) / 1000) / 2;
            default:
                return 192;
        }
    }

    private void updateEstimatedSize() {
        // Called whenever rate, format or file changes; it always shows the target rate, even
        // before a file is loaded.
        RateOption selected = rateOptions.get(selectedRateIndex);
        int targetSr = selected.sampleRate;
        binding.tvTargetSampleRate.setText(formatRate(targetSr));
        if (audioDurationMs <= 0) {
            binding.tvEstimatedSize.setText(R.string.not_available);
            return;
        }

        String ext = getOutputFormat();
        // At least one channel, so a reported count of zero still gives a nonzero PCM estimate.
        int bitrate = estimatedBitrateKbps(ext, targetSr, Math.max(1, currentChannels));
        // kbps / 8 gives kilobytes per second, times 1000 bytes and the duration in seconds; 160
        // kbps over 180000 ms gives 20 × 1000 × 180 = 3,600,000 bytes.
        long estimated = (long) ((bitrate / 8.0) * 1000.0 * (audioDurationMs / 1000.0));
        binding.tvEstimatedSize.setText(MediaUtils.formatSize(estimated));
    }

    /**
     * Rates the MP3 export accepts; of the grid options only 96 kHz falls outside this set.
     */
    private boolean isMp3SupportedRate(int sampleRate) {
        return sampleRate == 8000 || sampleRate == 11025 || sampleRate == 12000
                || sampleRate == 16000 || sampleRate == 22050 || sampleRate == 24000
                || sampleRate == 32000 || sampleRate == 44100 || sampleRate == 48000;
    }

    // ── Export ──────────────────────────────────────────────────────────────

    private void onExportClicked() {
        // Shows a prompt instead of exporting when no file has been loaded.
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.select_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        exportWithSampleRate();
    }

    private void exportWithSampleRate() {
        // Stops preview before encoding and sets the icon back to play.
        stopMediaPlayer();
        binding.btnPlayPause.setImageResource(R.drawable.play_arrow_24px);
        RateOption selected = rateOptions.get(selectedRateIndex);
        int targetSr = selected.sampleRate;

        String outExt = getOutputFormat();

        // MP3 at an unsupported rate is rejected before any work; with the current list this
        // happens only for 96 kHz.
        if ("mp3".equals(outExt) && !isMp3SupportedRate(targetSr)) {
            Toast.makeText(this, getString(R.string.export_error_sample_rate, formatRate(targetSr)), Toast.LENGTH_LONG).show();
            return;
        }

        showLoading(getString(R.string.exporting) + " 0%");

        File outDir = MediaUtils.getAppAudioDir(this);
        String base = (displayName != null) ? displayName : "sr_converted";
        // Strips the extension from the display name; dot > 0 keeps a name that starts with a dot
        // whole.
        int dot = base.lastIndexOf('.');
        if (dot > 0) base = base.substring(0, dot);
        if (exportBaseName != null) base = MediaUtils.sanitizeFileName(exportBaseName, base);
        // The name carries the rate, e.g. song.flac at 22050 Hz becomes song_22050Hz, and
        // buildFileName adds the chosen extension.
        String outputName = base + "_" + targetSr + "Hz";
        File outputFile = new File(outDir, MediaUtils.buildFileName(outputName, outExt));

        List<String> cmd = new ArrayList<>();
        // -y overwrites an existing output, -vn, -sn and -dn drop video, subtitle and data streams
        // such as cover art, and -ar sets the output sample rate.
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(audioFilePath);

        cmd.add("-vn");
        cmd.add("-sn");
        cmd.add("-dn");
        cmd.add("-ar");
        cmd.add(String.valueOf(targetSr));

        switch (outExt) {
            case "mp3":
                cmd.add("-acodec");
                cmd.add("libmp3lame");
                cmd.add("-b:a");
                // Uses the clamped MP3 bitrate, so 44.1 kHz from an unknown source is encoded at
                // 192k.
                cmd.add(estimatedBitrateKbps(outExt, targetSr, currentChannels) + "k");
                break;
            case "wav":
                cmd.add("-acodec");
                cmd.add("pcm_s16le");
                break;
            case "aac":
            case "m4a":
            case "3gp":
                cmd.add("-acodec");
                cmd.add("aac");
                cmd.add("-b:a");
                cmd.add(estimatedBitrateKbps(outExt, targetSr, currentChannels) + "k");
                break;
            case "flac":
                cmd.add("-acodec");
                cmd.add("flac");
                break;
            case "ogg":
            case "oga":
                cmd.add("-acodec");
                cmd.add("libvorbis");
                cmd.add("-b:a");
                cmd.add("160k");
                break;
            case "opus":
                cmd.add("-acodec");
                cmd.add("libopus");
                cmd.add("-b:a");
                cmd.add("160k");
                break;
            case "aiff":
                cmd.add("-acodec");
                cmd.add("pcm_s16be");
                break;
            // AMR output is 8 kHz mono at 12.2 kbps; the later -ar 8000 replaces the selected rate
            // for this format.
            case "amr":
                cmd.add("-acodec");
                cmd.add("libopencore_amrnb");
                cmd.add("-b:a");
                cmd.add("12.2k");
                cmd.add("-ar");
                cmd.add("8000");
                cmd.add("-ac");
                cmd.add("1");
                break;
            // Any other extension is encoded with the MP3 settings and clamped bitrate.
            default:
                cmd.add("-acodec");
                cmd.add("libmp3lame");
                cmd.add("-b:a");
                cmd.add(effectiveMp3BitrateKbps(targetSr) + "k");
                break;
        }

        cmd.add(outputFile.getAbsolutePath());

        String[] cmdArray = cmd.toArray(new String[0]);

        // Runs the command with the source duration so the engine can report percentages; success
        // and error are posted to the main thread before touching the UI.
        AudioEngine.runFFmpegWithDuration(cmdArray, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percentage) {
                // updateLoadingText reposts itself to the main thread when called from another
                // thread.
                updateLoadingText(getString(R.string.exporting) + " " + percentage + "%");
            }

            @Override
            public void onSuccess(String path) {
                mainHandler.post(() -> handleExportSuccess(path));
            }

            @Override
            public void onError(String log) {
                mainHandler.post(() -> handleExportError(outputFile, log));
            }

            private void handleExportSuccess(String outputPath) {
                if (!isUiAlive()) return;
                updateLoadingText(getString(R.string.exporting) + " 100%");
                // The project is saved and RESULT_OK set before the output is handed to
                // ActivityResultHelper.
                saveProject(outputPath);
                Toast.makeText(SampleRateConverterActivity.this,
                        R.string.export_done, Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                hideLoading();
                ActivityResultHelper.openResult(SampleRateConverterActivity.this, outputPath);
            }

            private void handleExportError(File outputFile, String log) {
                if (!isUiAlive()) return;
                hideLoading();
                // Removes any partial output so a failed export leaves no file behind.
                if (outputFile.exists()) outputFile.delete();
                showExportErrorDialog("1", log != null ? log : getString(R.string.export_failed));
            }

        }, outputFile.getAbsolutePath(), audioDurationMs);
    }

    private String extractErrorTail(String log) {
        if (log == null || log.isEmpty()) {
            return getString(R.string.error_empty_log);
        }
        String[] lines = log.split("\n");
        StringBuilder tail = new StringBuilder();
        int start = Math.max(0, lines.length - 15);
        for (int i = start; i < lines.length; i++) {
            String trimmed = lines[i].trim();
            if (!trimmed.isEmpty()) {
                tail.append(trimmed).append('\n');
            }
        }
        return tail.length() == 0 ? getString(R.string.error_empty_log) : tail.toString();
    }

    /**
     * formatIndex only ever comes from chip positions, so it lies within FORMAT_VALUES.
     */
    private String getOutputFormat() {
        return FORMAT_VALUES[formatIndex];
    }

    private void updateLoadingText(@NonNull String text) {
        // Hops to the main thread first, because progress may arrive on the engine's thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(text));
            return;
        }
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(text);
    }

    private void saveProject(String outputPath) {
        // The stored path is what MediaUtils resolves from the engine's output path; the extension
        // falls back to the chosen format when the name has none.
        String resolvedPath = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            File f = new File(resolvedPath);
            long size = f.length();
            String ext = MediaUtils.getExtension(resolvedPath);
            if (ext.isEmpty()) {
                ext = getOutputFormat();
            }
            // Records the source duration and the upper-cased extension as the project's type.
            AudioProject p = new AudioProject(f.getName(), resolvedPath, audioDurationMs, ext.toUpperCase(Locale.US), size);
            // Database errors are swallowed so a failed insert does not stop the success toast and
            // result screen.
            AppDatabase.getInstance(this).projectDao().insert(p);
        } catch (Exception ignore) {
        }
    }

    private void showExportErrorDialog(String model, String details) {
        // Showing a dialog on a finishing or destroyed activity would fail to attach its window,
        // so this returns early.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.error_exporting_using_model_fmt, model))
                .setMessage(details)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // ── Loading ─────────────────────────────────────────────────────────────

    private void showLoading(@NonNull String message) {
        showOverlayLoading(message);
    }

    private void showOverlayLoading(@NonNull String message) {
        // bringToFront and requestFocus place the overlay above the content and move focus onto
        // it.
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(message);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    private boolean isUiAlive() {
        // binding is nulled in onDestroy, so this is false after destruction as well as while
        // finishing; posted UI tasks check it before using binding.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    // ── Chips ───────────────────────────────────────────────────────────────

    private TextView[] buildChips(FlowLayout container, String[] labels, ChipSelectListener listener) {
        // Clears the container first so rebuilding does not stack duplicate chips.
        container.removeAllViews();

        float density = getResources().getDisplayMetrics().density;
        // Sizes in dp scaled to pixels; at density 2.0 a chip is 64 px high with 28 px side
        // padding and 20 px gaps.
        int height = (int) (32 * density);
        int paddingH = (int) (14 * density);
        int gap = (int) (10 * density);
        container.setHorizontalSpacing(gap);
        container.setVerticalSpacing(gap);

        TextView[] chips = new TextView[labels.length];
        for (int i = 0; i < labels.length; i++) {
            TextView chip = new TextView(this);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    height);
            chip.setLayoutParams(params);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(paddingH, 0, paddingH, 0);
            chip.setText(labels[i]);
            chip.setTextColor(COLOR_CHIP_TEXT_NORMAL);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            chip.setBackgroundResource(R.drawable.chip_toggle_background);
            chip.setClickable(true);
            chip.setFocusable(true);
            // Final copy of the loop index so each chip reports its own position.
            final int index = i;
            chip.setOnClickListener(v -> listener.onChipSelected(index));
            container.addView(chip);
            chips[i] = chip;
        }
        return chips;
    }

    private void updateSelection(TextView[] chips, int selectedIndex) {
        // Null until buildChips returns, so a selection before then is ignored.
        if (chips == null) return;
        for (int i = 0; i < chips.length; i++) {
            boolean selected = (i == selectedIndex);
            // Every chip is repainted, which clears the previous selection without tracking it.
            chips[i].setBackgroundResource(
                    selected ? R.drawable.chip_toggle_selected : R.drawable.chip_toggle_background);
            chips[i].setTextColor(
                    selected ? COLOR_CHIP_TEXT_SELECTED : COLOR_CHIP_TEXT_NORMAL);
        }
    }
}
