/*
 * Lets the user pick an audio file, copies it into the app's audio directory on a single
 * background thread, and reads its duration, size, bitrate and cover art there before showing them
 * on the main thread. A four-column grid of fixed target bitrates drives a size estimate, and
 * export re-encodes the copy to MP3 at the chosen rate through an FFmpeg command run by
 * AudioEngine, then records the output as an AudioProject. Source state (path, duration, size,
 * bitrate, name) is written only inside main-thread posts, and each post checks isUiAlive first.
 * The private copy is deleted when a newer file replaces it and again in onDestroy. Playback,
 * export, back navigation, picking and onPause all stop the MediaPlayer first.
 */
package com.welteno.audio.editor.ui.bitrateconverter;

import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityBitrateConverterBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import app.files.MediaUtils;
import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitrateConverterActivity extends AdAwareActivity {

    /**
     * Passed to sanitizeFileName as the fallback for the default export name in the save dialog.
     */
    private static final int MODULE_NAME_RES = R.string.module_convert_kb_per_sec;

    /**
     * Opaque ARGB color used for both the status bar and the navigation bar.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;

    private ActivityBitrateConverterBinding binding;
    /**
     * Carries worker-thread results back to the UI thread; its pending posts are dropped in
     * onDestroy.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so several picks are processed one at a time in order; it is shut
     * down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private MediaPlayer mediaPlayer;
    /**
     * Cleared by stopMediaPlayer and by the completion listener, so it is true only while a
     * started player has not finished.
     */
    private boolean isPlaying = false;
    /**
     * Private copy of the current source; it stays null until the first load succeeds, and failure
     * handlers finish the activity only while it is still null.
     */
    private String audioFilePath;
    private long audioDurationMs;
    private long currentFileSize;
    private int currentBitrateKbps;
    private String displayName;
    private String exportName;

    /**
     * Index into bitrateOptions; 5 selects 192 kbps by default, and it must stay within the
     * eight-entry list.
     */
    private int selectedBitrateIndex = 5;

    private List<BitrateOption> bitrateOptions;
    private BitrateAdapter bitrateAdapter;
    /**
     * Registered as a field initializer so the launcher exists before the activity starts. A
     * cancelled pick closes the screen only when no audio has been loaded yet.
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
     * Pairs a target rate in kbps with a hex color string that Color.parseColor reads for the grid
     * cell.
     */
    static class BitrateOption {
        int bitrate;
        String color;
        BitrateOption(int bitrate, String color) {
            this.bitrate = bitrate;
            this.color = color;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBitrateConverterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initBitrateOptions();
        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupBitrateGrid();

        binding.btnChangeAudio.setOnClickListener(v -> {
            pausePlaybackIfNeeded();
            launchFilePicker();
        });

        binding.btnPlayPause.setEnabled(false);
        binding.btnPlayPause.setAlpha(0.3f);
        binding.btnExport.setEnabled(false);
        binding.btnExport.setAlpha(0.3f);
        // With no duration yet, this shows only the target bitrate and N/A for the estimated size.
        updateEstimatedSize();

        String intentUri = getIntent().getStringExtra("audio_uri");
        if (intentUri != null) {
            processSelectedAudio(Uri.parse(intentUri));
        }
    }

    private void initBitrateOptions() {
        // Eight options in ascending order; the grid position equals the list index.
        bitrateOptions = new ArrayList<>();
        bitrateOptions.add(new BitrateOption(32, "#F44336"));
        bitrateOptions.add(new BitrateOption(64, "#F44336"));
        bitrateOptions.add(new BitrateOption(96, "#FF9800"));
        bitrateOptions.add(new BitrateOption(128, "#4CAF50"));
        bitrateOptions.add(new BitrateOption(160, "#2196F3"));
        bitrateOptions.add(new BitrateOption(192, "#9C27B0"));
        bitrateOptions.add(new BitrateOption(256, "#E91E63"));
        bitrateOptions.add(new BitrateOption(320, "#00BCD4"));
    }

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        // Turning off light appearance gives light icons over the dark bar color.
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            pausePlaybackIfNeeded();
            finish();
        });
        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            pausePlaybackIfNeeded();
            // The default name is built from the current file's base name, with the module name as
            // the fallback; the dialog callback stores the chosen name before exporting.
            String exportBase = MediaUtils.getBaseName(displayName);
            String defaultName = MediaUtils.sanitizeFileName(exportBase, getString(MODULE_NAME_RES));
            ActivityResultHelper.showSaveDialog(this, defaultName, name -> {
                exportName = name;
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

    private void setupBitrateGrid() {
        bitrateAdapter = new BitrateAdapter();
        // Four columns, so the eight options fill two rows.
        binding.rvBitrates.setLayoutManager(new GridLayoutManager(this, 4));
        binding.rvBitrates.setAdapter(bitrateAdapter);
    }

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * Runs entirely on the executor: copy the Uri, get the duration, read or estimate the bitrate,
     * probe the format, load the cover, and then apply everything in one main-thread post.
     */
    private void processSelectedAudio(Uri uri) {
        executor.execute(() -> {
            File dest = null;
            try {
                File dir = MediaUtils.getAppAudioDir(BitrateConverterActivity.this);
                String name = getDisplayName(uri);
                if (name != null) {
                    // Keeps only the last path segment, so a provider name that contains
                    // separators cannot place the copy outside dir.
                    name = new File(name).getName();
                }
                if (name == null || name.isEmpty()) {
                    name = "audio_" + System.currentTimeMillis();
                }
                // The "bc_src_" prefix and the timestamp keep each copy distinct from earlier
                // copies of the same file.
                dest = new File(dir, "bc_src_" + System.currentTimeMillis() + "_" + name);
                boolean copied = MediaUtils.copyUriToFile(this, uri, dest);
                if (!copied) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.error_process_failed, Toast.LENGTH_SHORT).show();
                        // A failed replacement keeps the previously loaded file; the screen closes
                        // only if nothing was ever loaded.
                        if (audioFilePath == null) finish();
                    });
                    return;
                }
                String path = dest.getAbsolutePath();
                long dur = MediaUtils.getDuration(this, Uri.fromFile(dest));
                // Falls back to AudioEngine when MediaUtils reports no duration; if both give zero
                // or less, the copy is deleted and the load fails.
                if (dur <= 0) dur = AudioEngine.getDurationMs(path);
                if (dur <= 0) {
                    dest.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.error_process_failed, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }
                long size = dest.length();
                MediaMetadataRetriever mmr = null;
                int bitrateKbps = 0;
                try {
                    mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(path);
                    String brStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    if (brStr != null && !brStr.isEmpty()) {
                        // The metadata is in bits per second, so "192000" becomes 192; an
                        // unparsable value throws, is caught, and leaves 0.
                        bitrateKbps = Integer.parseInt(brStr) / 1000;
                    }
                } catch (Exception ignored) {
                } finally {
                    if (mmr != null) {
                        try {
                            mmr.release();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Without bitrate metadata, estimate it from file size and duration (bits per millisecond = kbps)
                if (bitrateKbps <= 0 && dur > 0) {
                    // For example, 4,800,000 bytes over 200,000 ms gives 38,400,000 / 200,000 =
                    // 192 kbps; the long arithmetic happens before the cast.
                    bitrateKbps = (int) (size * 8 / dur);
                }
                String formatAndBitrateText = AudioEngine.probeAudioInfo(path).describe();
                Bitmap cover = loadAudioCover(path);
                // Effectively final copies for the lambda below.
                int finalBr = bitrateKbps;
                long finalDur = dur;
                String finalName = name;
                mainHandler.post(() -> {
                    if (!isUiAlive()) {
                        // The activity is going away and will never take ownership of this copy,
                        // so it is removed here.
                        new File(path).delete();
                        return;
                    }
                    // The old player is released before its file is deleted and the path is
                    // replaced.
                    stopMediaPlayer();
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = path;
                    audioDurationMs = finalDur;
                    currentFileSize = size;
                    currentBitrateKbps = finalBr;
                    displayName = finalName;

                    binding.tvFileName.setText(displayName);
                    binding.tvAudioInfo.setText(formatAndBitrateText);
                    if (cover != null) {
                        Glide.with(BitrateConverterActivity.this).load(cover)
                                .placeholder(R.drawable.ic_music_note).error(R.drawable.ic_music_note).into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.ic_music_note);
                    }
                    if (currentBitrateKbps > 0) {
                        binding.tvCurrentBitrate.setText(getString(R.string.bitrate_fmt, currentBitrateKbps));
                    } else {
                        // Shown when neither the metadata nor the size estimate gave a positive
                        // bitrate.
                        binding.tvCurrentBitrate.setText(R.string.label_na);
                    }
                    binding.tvCurrentSize.setText(MediaUtils.formatSize(currentFileSize));

                    binding.btnPlayPause.setImageResource(R.drawable.ic_play_24);
                    binding.btnPlayPause.setEnabled(true);
                    binding.btnPlayPause.setAlpha(1.0f);
                    binding.btnExport.setEnabled(true);
                    binding.btnExport.setAlpha(1.0f);
                    updateEstimatedSize();
                });
            } catch (Exception e) {
                // Any exception during the load removes a partly written copy.
                if (dest != null) dest.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, R.string.error_process_failed, Toast.LENGTH_SHORT).show();
                    if (audioFilePath == null) finish();
                });
            }
        });
    }

    /**
     * Returns the decoded embedded picture, or null when there is none or any step throws; the
     * retriever is always released.
     */
    private Bitmap loadAudioCover(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
            byte[] art = mmr.getEmbeddedPicture();
            if (art != null && art.length > 0) {
                return BitmapFactory.decodeByteArray(art, 0, art.length);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the provider's display name; it returns null when there is no row, no such column, or
     * an exception, and try-with-resources closes the cursor.
     */
    private String getDisplayName(Uri uri) {
        String name = null;
        try (android.database.Cursor c = getContentResolver().query(uri,
                new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) name = c.getString(idx);
            }
        } catch (Exception ignored) {
        }
        return name;
    }

    /**
     * Releases the player instead of pausing it, so the next start builds a new player and plays
     * from the beginning.
     */
    private void stopMediaPlayer() {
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

    private void togglePlayback() {
        // Does nothing until a file has been loaded.
        if (audioFilePath == null) return;
        if (isPlaying) {
            pausePlayback();
        } else {
            startPlaying();
        }
    }

    private void pausePlaybackIfNeeded() {
        if (isPlaying) {
            pausePlayback();
        }
    }

    /**
     * Despite the name, this tears the player down, so resuming starts over from the beginning.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && isPlaying) {
            stopMediaPlayer();
            isPlaying = false;
            if (isUiAlive()) {
                binding.btnPlayPause.setImageResource(R.drawable.ic_play_24);
            }
        }
    }

    /**
     * Prepares synchronously on the calling thread. The completion listener resets the icon and
     * the flag when playback reaches the end.
     */
    private void startPlaying() {
        if (!isUiAlive()) return;
        stopMediaPlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioFilePath);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                if (isUiAlive()) {
                    binding.btnPlayPause.setImageResource(R.drawable.ic_play_24);
                }
            });
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause_24);
        } catch (Exception e) {
            // A failed setup only hides the overlay and shows a toast; isPlaying stays false
            // because it is set only after start.
            hideLoading();
            Toast.makeText(this, R.string.error_process_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Estimated bytes = kbps × 1000 / 8 × seconds; for 192 kbps over 180,000 ms that is 24,000 B/s
     * × 180 = 4,320,000 bytes, counting only the audio bitrate.
     */
    private void updateEstimatedSize() {
        int selectedBr = bitrateOptions.get(selectedBitrateIndex).bitrate;
        binding.tvTargetBitrate.setText(getString(R.string.bitrate_fmt, selectedBr));

        if (audioDurationMs <= 0) {
            binding.tvEstimatedSize.setText(R.string.label_na);
            return;
        }

        double durationSec = audioDurationMs / 1000.0;
        double estimatedBytes = (selectedBr * 1000.0 / 8.0) * durationSec;
        binding.tvEstimatedSize.setText(MediaUtils.formatSize((long) estimatedBytes));
    }

    private void onExportClicked() {
        // Guards against exporting before any source is loaded.
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.bitrate_audio_not_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        exportWithBitrate();
    }

    /**
     * Builds the output name, shows the progress overlay, and runs the FFmpeg command; callbacks
     * re-post to the main thread before touching the UI.
     */
    private void exportWithBitrate() {
        stopMediaPlayer();
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.ic_play_24);
        }

        int selectedBr = bitrateOptions.get(selectedBitrateIndex).bitrate;

        showLoading(getString(R.string.exporting) + " 0%");

        File outputDir = MediaUtils.getAppAudioDir(this);
        String effectiveBase = displayName != null ? displayName : "bitrate_converted";
        int dotIdx = effectiveBase.lastIndexOf('.');
        // A dot at index 0 is not treated as an extension, so ".track" stays whole while
        // "song.wav" becomes "song".
        String cleanBase = dotIdx > 0 ? effectiveBase.substring(0, dotIdx) : effectiveBase;
        // A name typed in the save dialog takes priority, with the stripped source name as the
        // sanitizing fallback; the output then becomes, for example, "song_192kbps" with an mp3
        // extension.
        if (exportName != null) cleanBase = MediaUtils.sanitizeFileName(exportName, cleanBase);

        File outputFile = new File(outputDir, MediaUtils.buildFileName(cleanBase + "_" + selectedBr + "kbps", "mp3"));

        // -y overwrites an existing output, -vn/-sn/-dn drop video (including attached cover art),
        // subtitle and data streams, and libmp3lame encodes at the selected constant "-b:a" rate.
        String[] cmd = {
                "-y",
                "-i", audioFilePath,
                "-vn", "-sn", "-dn",
                "-acodec", "libmp3lame",
                "-b:a", selectedBr + "k",
                outputFile.getAbsolutePath()
        };

        AudioEngine.runFFmpegWithDuration(cmd, new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percentage) {
                // This may arrive off the main thread; updateLoadingText re-posts itself when that
                // happens.
                updateLoadingText(getString(R.string.exporting) + " " + percentage + "%");
            }

            @Override
            public void onSuccess(String outputPath) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    updateLoadingText(getString(R.string.exporting) + " 100%");
                    // Saves the project, confirms with a toast, sets RESULT_OK for the caller,
                    // hides the overlay and then opens the result, all after checking that the UI
                    // is still alive.
                    saveProject(outputPath);
                    Toast.makeText(BitrateConverterActivity.this, R.string.audio_saved, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    hideLoading();
                    ActivityResultHelper.openResult(BitrateConverterActivity.this, outputPath);
                });
            }

            @Override
            public void onError(String error) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    // Shows the engine's message, or the generic failure text when the message is
                    // null.
                    Toast.makeText(BitrateConverterActivity.this, error != null ? error : getString(R.string.error_process_failed), Toast.LENGTH_LONG).show();
                });
            }
        }, outputFile.getAbsolutePath(), audioDurationMs);
    }

    /**
     * Records the exported file with the source duration. The extension defaults to "MP3" when
     * none is found, and any failure is swallowed so the export still counts as successful.
     */
    private void saveProject(String filePath) {
        String actualPath = MediaUtils.resolveAudioPath(this, filePath);
        try {
            File f = new File(actualPath);
            long outSize = f.length();
            String ext = MediaUtils.getExtension(actualPath);
            if (ext.isEmpty()) ext = "mp3";
            AudioProject project = new AudioProject(
                    f.getName(),
                    actualPath,
                    audioDurationMs,
                    ext.toUpperCase(java.util.Locale.US),
                    outSize
            );
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {
        }
    }

    private void showLoading(String message) {
        showOverlayLoading(message);
    }

    private void showOverlayLoading(String message) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(message);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        // Raises the overlay above its siblings and moves focus to it while work is running.
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    private void updateLoadingText(String message) {
        // Lets background callbacks call this directly; off the main looper it re-posts itself.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(message));
            return;
        }
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(message);
    }

    private void hideLoading() {
        if (isUiAlive()) {
            binding.loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * False once onDestroy has cleared binding or while the activity is finishing; every posted
     * callback checks this before touching views.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    /**
     * Binds each option from the outer list and reads and writes the outer selectedBitrateIndex
     * directly.
     */
    class BitrateAdapter extends RecyclerView.Adapter<BitrateAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bitrate_option, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            BitrateOption option = bitrateOptions.get(position);

            holder.tvIcon.setText(String.valueOf(option.bitrate));
            holder.tvName.setText(R.string.physical_bitrate);

            GradientDrawable circleBg = new GradientDrawable();
            circleBg.setShape(GradientDrawable.OVAL);
            circleBg.setColor(Color.parseColor(option.color));
            // 120 out of 255, so the colored circle is roughly half transparent.
            circleBg.setAlpha(120);
            holder.tvIcon.setBackground(circleBg);

            boolean isSelected = position == selectedBitrateIndex;
            holder.card.setStrokeColor(isSelected ? Color.parseColor(option.color) : Color.TRANSPARENT);
            // 1.4 dp rounded up to whole pixels; density 2.0 gives 2.8, so 3 px, and density 3.0
            // gives 4.2, so 5 px.
            int strokePx = (int) Math.ceil(1.4f * getResources().getDisplayMetrics().density);
            holder.card.setStrokeWidth(isSelected ? strokePx : 0);

            holder.itemView.setOnClickListener(v -> {
                int oldPos = selectedBitrateIndex;
                // Reads the position at click time rather than using the bound position, redraws
                // only the old and new cells, then refreshes the estimate.
                selectedBitrateIndex = holder.getAdapterPosition();
                notifyItemChanged(oldPos);
                notifyItemChanged(selectedBitrateIndex);
                updateEstimatedSize();
                restartPlaybackAfterParameterChange();
            });
        }

        @Override
        public int getItemCount() {
            return bitrateOptions.size();
        }

        class VH extends RecyclerView.ViewHolder {
            MaterialCardView card;
            TextView tvIcon, tvName;

            VH(View itemView) {
                super(itemView);
                card = itemView.findViewById(R.id.cardBitrate);
                tvIcon = itemView.findViewById(R.id.tvBitrateIcon);
                tvName = itemView.findViewById(R.id.tvBitrateName);
            }
        }
    }

    /**
     * Restarts only when audio is already playing, and the source then plays again from the
     * beginning.
     */
    private void restartPlaybackAfterParameterChange() {
        if (!isPlaying) return;
        startPlaying();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio stops whenever the screen loses the foreground.
        pausePlaybackIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued posts so worker results are not applied after teardown. A task still
        // running posts later, sees isUiAlive as false, and deletes its own copy.
        mainHandler.removeCallbacksAndMessages(null);
        stopMediaPlayer();
        if (audioFilePath != null) new File(audioFilePath).delete();
        executor.shutdown();
        binding = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityResultHelper decides from the request, result code and data whether this screen
        // should close.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

}
