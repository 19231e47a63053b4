/*
 * Imports one audio file and compresses it to a chosen format, bitrate, sample rate and channel
 * count. The file arrives from the "audio_uri" extra or the document picker. A single background
 * thread copies it into the app audio folder and reads its duration, info text and cover, then
 * posts the results to the main thread. Five chip groups write indexes into parallel option
 * arrays. Previews play the private copy. Compressing asks for a save name, runs AudioEngine,
 * stores a project row and opens the result. The private copy is deleted when it is replaced or
 * the page is destroyed.
 */
package com.welteno.audio.editor.ui.compressor;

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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityAudioCompressorBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.view.FlowLayout;

import app.files.MediaUtils;
import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 音频压缩页面。
 * 页面 UI：activity_audio_compressor.xml
 */
public class AudioCompressorActivity extends AdAwareActivity {

    /**
     * Its string is passed as the second argument to sanitizeFileName when the save dialog name is
     * prefilled.
     */
    private static final int MODULE_NAME_RES = R.string.module_name_audio_compressor;
    /**
     * Used for both the status bar and the navigation bar; setupSystemBars turns the
     * light-appearance flags off so the bar icons stay readable on this dark colour.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;
    private static final int COLOR_CHIP_TEXT_NORMAL = 0xFF999999;
    private static final int COLOR_CHIP_TEXT_SELECTED = 0xFF14A3FF;

    /**
     * Lets buildChips hand each group's own handler the index of the tapped chip in that group's
     * label array.
     */
    private interface ChipSelectListener {
        void select(int index);
    }

    /**
     * Must stay parallel to FORMAT_VALUES: formatIndex indexes both, and the lowercase value is
     * what AudioEngine receives and what buildTimestampedName gets as the format.
     */
    private static final String[] FORMAT_OPTIONS = {
            "MP3", "WAV", "AAC", "FLAC", "M4A", "OGG", "OPUS", "AIFF", "OGA", "3GP", "AMR"
    };
    private static final String[] FORMAT_VALUES = {
            "mp3", "wav", "aac", "flac", "m4a", "ogg", "opus", "aiff", "oga", "3gp", "amr"
    };
    private static final String[] BITRATE_LABELS = {
            "32 kbps", "64 kbps", "96 kbps", "128 kbps", "160 kbps", "192 kbps", "256 kbps", "320 kbps"
    };
    /**
     * Values are in kbps and parallel to BITRATE_LABELS; the preset values 192, 128 and 64 must
     * stay in this array, or setBitrate will not find them and will leave the selection unchanged.
     */
    private static final int[] BITRATE_VALUES = {32, 64, 96, 128, 160, 192, 256, 320};
    private static final String[] SAMPLE_RATE_LABELS = {
            "8000 Hz", "11025 Hz", "16000 Hz", "22050 Hz", "32000 Hz", "44100 Hz", "48000 Hz", "96000 Hz"
    };
    /**
     * Parallel to SAMPLE_RATE_LABELS; the preset rates 44100 and 22050 must stay present for
     * setSampleRate to find them.
     */
    private static final int[] SAMPLE_RATE_VALUES = {
            8000, 11025, 16000, 22050, 32000, 44100, 48000, 96000
    };
    /**
     * The channel chip labels come from a resource array, but the tapped index is used directly on
     * this array, so that resource must list at most two entries, mono first.
     */
    private static final int[] CHANNEL_VALUES = {1, 2};

    /**
     * Defaults decode to medium quality, MP3, 128 kbps, 44100 Hz and 2 channels; the medium preset
     * yields the same bitrate and sample rate.
     */
    private static final int DEFAULT_QUALITY_INDEX = 1;
    private static final int DEFAULT_FORMAT_INDEX = 0;
    private static final int DEFAULT_BITRATE_INDEX = 3;
    private static final int DEFAULT_SAMPLE_RATE_INDEX = 5;
    private static final int DEFAULT_CHANNEL_INDEX = 1;

    /**
     * These match the order of the compressor_quality_options chips, because the tapped index goes
     * straight into applyQualityPreset; any other value is treated as medium.
     */
    private static final int QUALITY_HIGH = 0;
    private static final int QUALITY_MEDIUM = 1;
    private static final int QUALITY_LOW = 2;
    private static final int QUALITY_CUSTOM = 3;

    private ActivityAudioCompressorBinding binding;
    /**
     * Every UI update from the executor or an AudioEngine callback is posted here; onDestroy
     * clears whatever is still queued.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Running on one thread keeps imports and project inserts in order, so a second pick waits
     * until the first copy finishes.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Path of the private copy, not the picked URI. It stays null until the first import succeeds,
     * and null decides whether a cancel or failure closes the page.
     */
    private String audioFilePath;
    private String displayName;
    /**
     * Set by the save dialog callback just before onCompressClicked reads it.
     */
    private String saveName;
    /**
     * Used by the size estimate, passed to the converter and stored in the project row.
     */
    private long audioDurationMs;
    private long originalFileSize;

    private MediaPlayer mediaPlayer;
    /**
     * Cleared by stopMediaPlayer and by the completion listener, so it reports only a preview that
     * is actually running.
     */
    private boolean isPlaying = false;

    private int qualityIndex = DEFAULT_QUALITY_INDEX;
    private int formatIndex = DEFAULT_FORMAT_INDEX;
    private int bitrateIndex = DEFAULT_BITRATE_INDEX;
    private int sampleRateIndex = DEFAULT_SAMPLE_RATE_INDEX;
    private int channelIndex = DEFAULT_CHANNEL_INDEX;

    /**
     * These stay null until setupChipGroups runs; setChipsEnabled and updateSelection return early
     * while a group is null.
     */
    private TextView[] qualityChips;
    private TextView[] formatChips;
    private TextView[] bitrateChips;
    private TextView[] sampleRateChips;
    private TextView[] channelChips;

    /**
     * Registered as a field initializer because the launcher must exist before the activity
     * starts. A null URI means the picker was cancelled, which closes the page only if no audio is
     * loaded yet.
     */
    private final ActivityResultLauncher<String[]> audioPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
                if (uri != null) {
                    processSelectedAudio(uri);
                } else if (audioFilePath == null) {
                    finish();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAudioCompressorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The chip groups are built before the preset is applied, so the lock state and highlight
        // reach real views. Play and compress stay disabled until an import succeeds.
        setupSystemBars();
        setupToolbar();
        setupChipGroups();
        setupPlaybackButton();
        setControlsEnabled(false);
        applyQualityPreset(qualityIndex);

        // Without this extra the page opens empty and waits for the change-audio button.
        String audioUriStr = getIntent().getStringExtra("audio_uri");
        if (audioUriStr != null) {
            processSelectedAudio(Uri.parse(audioUriStr));
        }
    }

    /**
     * 质量预设是页面快捷入口，只更新比特率和采样率；容器格式和声道保持用户当前选择。
     */
    private void applyQualityPreset(int q) {
        // 质量只改“比特率/采样率”两个编码参数，容器和声道让用户自己选。
        // 非“自定义”时这两组 chip 不可点击，用户改不动预设算出来的值。
        setChipsEnabled(bitrateChips, q == QUALITY_CUSTOM);
        setChipsEnabled(sampleRateChips, q == QUALITY_CUSTOM);
        // Example: low calls setBitrate(64), which selects index 1, and setSampleRate(22050),
        // which selects index 3. Custom keeps the current indexes, so going from high to custom
        // unlocks 192 kbps and 44100 Hz as they are.
        switch (q) {
            case QUALITY_HIGH:
                setBitrate(192);
                setSampleRate(44100);
                break;
            case QUALITY_LOW:
                setBitrate(64);
                setSampleRate(22050);
                break;
            case QUALITY_CUSTOM:
                break;
            case QUALITY_MEDIUM:
            default:
                setBitrate(128);
                setSampleRate(44100);
                break;
        }
    }

    /** 在 FlowLayout 中生成一组可点击的 TextView chip；点击时若正在试听则先停止，选择后重新播放。 */
    private TextView[] buildChips(FlowLayout flowLayout, String[] labels, ChipSelectListener listener) {
        // Clearing first means a rebuild replaces the old chips instead of adding more. Sizes
        // convert dp to px; at density 2.0 the height is 64 px, the side padding 28 px and the
        // spacing 20 px.
        flowLayout.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int chipHeightPx = (int) (32 * density);
        int chipPaddingHorizontal = (int) (14 * density);
        int chipSpacingPx = (int) (10 * density);

        flowLayout.setHorizontalSpacing(chipSpacingPx);
        flowLayout.setVerticalSpacing(chipSpacingPx);

        TextView[] chips = new TextView[labels.length];
        for (int i = 0; i < labels.length; i++) {
            TextView chip = new TextView(this);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, chipHeightPx);
            chip.setLayoutParams(lp);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(chipPaddingHorizontal, 0, chipPaddingHorizontal, 0);
            chip.setText(labels[i]);
            chip.setTextColor(COLOR_CHIP_TEXT_NORMAL);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            chip.setBackgroundResource(R.drawable.bg_compressor_chip);
            chip.setClickable(true);
            chip.setFocusable(true);

            // Each listener captures its own index, which is the position in labels and in the
            // returned array.
            final int index = i;
            chip.setOnClickListener(v -> {
                // The flag is read before stopping, because stopMediaPlayer clears isPlaying.
                // After the selection changes, the loaded file plays again from its start on a new
                // player.
                boolean wasPlaying = isPlaying;
                if (wasPlaying) {
                    stopMediaPlayer();
                }
                listener.select(index);
                if (wasPlaying) {
                    startPlaying();
                }
            });

            flowLayout.addView(chip);
            chips[i] = chip;
        }
        return chips;
    }

    /**
     * Used for import failures. The page closes only when nothing was loaded before, so a failed
     * re-pick keeps the previous audio.
     */
    private void failAndMaybeFinish() {
        hideLoading();
        Toast.makeText(this, R.string.error_processing_failed, Toast.LENGTH_SHORT).show();
        if (audioFilePath == null) {
            finish();
        }
    }

    /** 从内容提供者读取文件显示名，读取失败时返回 null。 */
    private String getDisplayName(Uri uri) {
        // Asks the provider only for the display-name column. Any exception, a null cursor or a
        // missing column returns null, and the caller then builds a fallback name.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("_display_name");
                if (columnIndex >= 0) {
                    return cursor.getString(columnIndex);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private void hideLoading() {
        // The guard is needed because this also runs from posted callbacks after the binding may
        // have been cleared.
        if (isUiAlive()) {
            binding.loadingOverlay.setVisibility(View.GONE);
        }
    }

    private boolean isUiAlive() {
        // onDestroy sets binding to null, so every view access from async work checks this first.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    /** 读取音频内嵌封面，没有封面或读取失败时返回 null。 */
    private Bitmap loadAudioCover(String path) {
        // Release sits in finally so the retriever is freed on every path, and errors from release
        // are ignored. An empty picture counts as no cover, and decodeByteArray may also return
        // null for bytes it cannot decode.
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

    /** 整理压缩参数并调用 AudioEngine 异步转换，回调结果切回主线程处理。 */
    private void onCompressClicked() {
        if (audioFilePath == null) {
            Toast.makeText(this, R.string.toast_provide_audio, Toast.LENGTH_SHORT).show();
            return;
        }

        // 转换前先释放试听播放器。
        stopMediaPlayer();
        // stopMediaPlayer does not touch the view, so the play icon is restored here.
        binding.btnPlayPause.setImageResource(R.drawable.ic_play);

        String format = FORMAT_VALUES[formatIndex];
        // The kbps value is converted to bits per second: index 3 gives 128 * 1000 = 128000.
        int targetBitrate = BITRATE_VALUES[bitrateIndex] * 1000;
        int targetSampleRate = SAMPLE_RATE_VALUES[sampleRateIndex];
        int targetChannels = CHANNEL_VALUES[channelIndex];

        File dir = MediaUtils.getAppAudioDir(this);
        // The extension is cut at the last dot: "song.mp3" becomes "song", "a.b.c" becomes "a.b",
        // and a name with no dot stays whole. A confirmed save name replaces the base. The helper
        // then receives base + "_compressed" and the format, for example "song_compressed" and
        // "mp3".
        String base = displayName != null ? displayName : "compressed";
        int dot = base.contains(".") ? base.lastIndexOf('.') : base.length();
        base = base.substring(0, dot);
        if (saveName != null && !saveName.isEmpty()) base = MediaUtils.sanitizeFileName(saveName, base);
        String outputName = MediaUtils.buildTimestampedName(base + "_compressed", format);
        File output = new File(dir, outputName);

        // The overlay starts at 0%, and onProgress rewrites only its text.
        showLoading(getString(R.string.status_processing) + " 0%");

        final String finalFormat = format;
        // Callbacks may arrive on other threads, so each one posts to mainHandler. The source
        // duration and a flag are passed as the final arguments.
        AudioEngine.convertAudioWithOptions(audioFilePath, output.getAbsolutePath(),
                format, targetBitrate, targetSampleRate, targetChannels,
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int percent) {
                        mainHandler.post(() -> updateLoadingText(
                                getString(R.string.status_processing) + " " + percent + "%"));
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        // Order on success: store the project row, show a toast, set RESULT_OK,
                        // hide the overlay, then open the result.
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            updateLoadingText(getString(R.string.status_processing) + " 100%");
                            saveProject(outputPath, finalFormat);
                            Toast.makeText(AudioCompressorActivity.this, R.string.toast_compression_complete, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            hideLoading();
                            ActivityResultHelper.openResult(AudioCompressorActivity.this, outputPath);
                        });
                    }

                    @Override
                    public void onError(String error) {
                        // The engine's message is shown when it is present; the loaded audio
                        // stays, so the user can change options and retry.
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            hideLoading();
                            Toast.makeText(AudioCompressorActivity.this,
                                    error != null ? error : getString(R.string.error_processing_failed),
                                    Toast.LENGTH_LONG).show();
                        });
                    }
                }, audioDurationMs, true);
    }

    /**
     * 正在试听时停止播放，并把按钮恢复为播放图标。
     */
    private void pausePlayback() {
        // The player is released rather than paused, so the next play starts from the beginning.
        if (mediaPlayer != null && isPlaying) {
            stopMediaPlayer();
            isPlaying = false;
            if (isUiAlive()) {
                binding.btnPlayPause.setImageResource(R.drawable.ic_play);
            }
        }
    }


    /** 仅在试听中时暂停播放。 */
    private void pausePlaybackIfNeeded() {
        // Called before leaving the page, before compressing, before picking another file and in
        // onPause.
        if (isPlaying) {
            pausePlayback();
        }
    }

    /**
     * 在后台线程把选中的音频复制到应用目录，读取时长、信息和封面，
     * 再回到主线程更新界面。
     */
    private void processSelectedAudio(Uri uri) {
        // Runs entirely on the executor. Every failure path deletes any partial copy where it can
        // and posts the UI response to the main thread.
        executor.execute(() -> {
            File dest = null;
            try {
                File dir = MediaUtils.getAppAudioDir(this);
                String name = getDisplayName(uri);
                if (name != null) {
                    // getName keeps only the part after the last separator, so a provider name
                    // such as "a/../x.mp3" becomes "x.mp3" and the copy stays inside dir.
                    name = new File(name).getName();
                }
                if (name == null || name.isEmpty()) {
                    name = "audio_" + System.currentTimeMillis();
                }

                // The timestamp prefix keeps repeated picks of the same file apart, giving names
                // like comp_src_<millis>_song.mp3.
                dest = new File(dir, "comp_src_" + System.currentTimeMillis() + "_" + name);
                if (!MediaUtils.copyUriToFile(this, uri, dest)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                    });
                    return;
                }

                String path = dest.getAbsolutePath();
                // Duration comes from MediaUtils first, then AudioEngine. If neither gives a
                // positive value, the file is treated as unusable and the copy is deleted.
                long dur = MediaUtils.getDuration(this, Uri.fromFile(dest));
                if (dur <= 0) dur = AudioEngine.getDurationMs(path);
                if (dur <= 0) {
                    dest.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        failAndMaybeFinish();
                    });
                    return;
                }

                // Size, info text and cover are all read here so the posted block only touches
                // views.
                long fileSize = dest.length();
                String infoText = AudioEngine.probeAudioInfo(path).describe();
                Bitmap cover = loadAudioCover(path);
                String finalName = name;
                long finalDuration = dur;
                mainHandler.post(() -> {
                    // When the page is already gone, nothing else owns the new copy, so it is
                    // deleted here; this also covers imports that finish after onDestroy has
                    // cleared the queue.
                    if (!isUiAlive()) {
                        new File(path).delete();
                        return;
                    }
                    hideLoading();
                    // The preview of the previous file is stopped before that file is deleted and
                    // replaced by the new copy.
                    stopMediaPlayer();
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = path;
                    audioDurationMs = finalDuration;
                    originalFileSize = fileSize;
                    displayName = finalName;

                    binding.tvInputFile.setText(finalName);
                    binding.tvInputInfo.setText(infoText);
                    if (cover != null) {
                        Glide.with(this)
                                .load(cover)
                                .placeholder(R.drawable.ic_audio_cover_placeholder)
                                .error(R.drawable.ic_audio_cover_placeholder)
                                .into(binding.ivMusicCover);
                    } else {
                        binding.ivMusicCover.setImageResource(R.drawable.ic_audio_cover_placeholder);
                    }
                    binding.tvOriginalSize.setText(MediaUtils.formatSize(originalFileSize));
                    binding.btnPlayPause.setImageResource(R.drawable.ic_play);
                    // Controls become usable only now, and the estimate is recomputed with the new
                    // duration and the current chip choices.
                    setControlsEnabled(true);
                    updateEstimatedSize();
                });
            } catch (Exception e) {
                if (dest != null) dest.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    failAndMaybeFinish();
                });
            }
        });
    }


    /** 压缩成功后在后台线程把输出文件写入项目表。 */
    private void saveProject(String outputPath, String format) {
        // The file size is read on the main thread and the insert runs on the executor behind any
        // queued import. Any exception drops the row without notice.
        String rp = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            long size = new File(rp).length();
            AudioProject project = new AudioProject(
                    MediaUtils.getBaseName(rp), rp, audioDurationMs, format, size);
            executor.execute(() -> AppDatabase.getInstance(this).projectDao().insert(project));
        } catch (Exception ignored) {
        }
    }

    /**
     * Linear search over the kbps values. A value not in the array leaves both the index and the
     * highlight unchanged.
     */
    private void setBitrate(int bitrateKbps) {
        for (int i = 0; i < BITRATE_VALUES.length; i++) {
            if (BITRATE_VALUES[i] == bitrateKbps) {
                bitrateIndex = i;
                updateSelection(bitrateChips, bitrateIndex);
                return;
            }
        }
    }

    /**
     * Only clickability, focus and opacity change; locked chips are dimmed to 0.4 and still show
     * their selection.
     */
    private void setChipsEnabled(TextView[] chips, boolean enabled) {
        if (chips == null) return;
        for (TextView chip : chips) {
            chip.setClickable(enabled);
            chip.setFocusable(enabled);
            chip.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    /**
     * Only play and compress are toggled; back and change-audio always stay active.
     */
    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        binding.btnPlayPause.setAlpha(enabled ? 1f : 0.3f);
        binding.btnCompress.setEnabled(enabled);
        binding.btnCompress.setAlpha(enabled ? 1f : 0.3f);
    }

    private void setSampleRate(int sampleRateHz) {
        for (int i = 0; i < SAMPLE_RATE_VALUES.length; i++) {
            if (SAMPLE_RATE_VALUES[i] == sampleRateHz) {
                sampleRateIndex = i;
                updateSelection(sampleRateChips, sampleRateIndex);
                return;
            }
        }
    }

    /**
     * Each handler stores its index, moves the highlight and refreshes the estimate; the quality
     * handler also reapplies the preset. The final calls highlight the default choices.
     */
    private void setupChipGroups() {
        String[] qualityLabels = getResources().getStringArray(R.array.compressor_quality_options);
        String[] channelLabels = getResources().getStringArray(R.array.compressor_channel_options);

        qualityChips = buildChips(binding.flowQuality, qualityLabels, i -> {
            qualityIndex = i;
            updateSelection(qualityChips, qualityIndex);
            applyQualityPreset(qualityIndex);
            updateEstimatedSize();
        });

        formatChips = buildChips(binding.flowFormat, FORMAT_OPTIONS, i -> {
            formatIndex = i;
            updateSelection(formatChips, formatIndex);
            updateEstimatedSize();
        });

        bitrateChips = buildChips(binding.flowBitrate, BITRATE_LABELS, i -> {
            bitrateIndex = i;
            updateSelection(bitrateChips, bitrateIndex);
            updateEstimatedSize();
        });

        sampleRateChips = buildChips(binding.flowSampleRate, SAMPLE_RATE_LABELS, i -> {
            sampleRateIndex = i;
            updateSelection(sampleRateChips, sampleRateIndex);
            updateEstimatedSize();
        });

        channelChips = buildChips(binding.flowChannel, channelLabels, i -> {
            channelIndex = i;
            updateSelection(channelChips, channelIndex);
            updateEstimatedSize();
        });

        updateSelection(qualityChips, qualityIndex);
        updateSelection(formatChips, formatIndex);
        updateSelection(bitrateChips, bitrateIndex);
        updateSelection(sampleRateChips, sampleRateIndex);
        updateSelection(channelChips, channelIndex);
    }

    private void setupPlaybackButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            // Clicks are ignored while the button is disabled, before any audio is loaded.
            if (!binding.btnPlayPause.isEnabled()) return;
            togglePlayback();
        });
    }

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);

        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        // Stops the preview before finishing; onDestroy then deletes the private copy.
        binding.btnBack.setOnClickListener(v -> {
            pausePlaybackIfNeeded();
            finish();
        });
        binding.btnCompress.setOnClickListener(v -> {
            if (!binding.btnCompress.isEnabled()) return;
            pausePlaybackIfNeeded();
            // Compression starts only from the save callback. The output file name is built in
            // onCompressClicked from the name confirmed in the dialog, which is prefilled from
            // displayName or the base name of the loaded path when displayName is empty.
            ActivityResultHelper.showSaveDialog(this,
                    MediaUtils.sanitizeFileName(
                            MediaUtils.getBaseName(displayName != null && !displayName.isEmpty()
                                    ? displayName
                                    : MediaUtils.getBaseName(audioFilePath)),
                            getString(MODULE_NAME_RES)
                    ), name -> {
                        // The name is stored before compressing starts, because onCompressClicked
                        // reads saveName to build the output name.
                        saveName = name;
                        onCompressClicked();
                    });
        });
        // A cancel in the picker keeps the current audio, because audioFilePath is no longer null.
        binding.btnChangeAudio.setOnClickListener(v -> {
            pausePlaybackIfNeeded();
            launchFilePicker();
        });
    }

    private void showLoading(String text) {
        showOverlayLoading(text);
    }

    /** 显示加载遮罩并设置提示文字。 */
    private void showOverlayLoading(String text) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(text);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        // Bringing the overlay to the front and giving it focus keeps it above the form while work
        // runs.
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    private void launchFilePicker() {
        // Filters the picker to audio MIME types.
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    /**
     * A new player is created each time and prepared synchronously on the main thread. The
     * completion listener resets the flag and the icon, and any failure only shows a toast.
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
                    binding.btnPlayPause.setImageResource(R.drawable.ic_play);
                }
            });
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause);
        } catch (Exception e) {
            hideLoading();
            Toast.makeText(this, R.string.error_processing_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** MediaPlayer.release 后必须置空，否则后续点击播放会继续操作已释放资源。 */
    private void stopMediaPlayer() {
        // The player is set to null even if stop or release threw, so later calls never reuse a
        // released player.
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
        // The flag is cleared even when no player exists, which chip clicks and pauses rely on.
        isPlaying = false;
    }

    private void togglePlayback() {
        if (audioFilePath == null) return;
        if (isPlaying) {
            pausePlayback();
        } else {
            startPlaying();
        }
    }

    /** 大小只是按比特率、声道和时长粗略估算。 */
    private void updateEstimatedSize() {
        // bytes = kbps * 1000 / 8 * seconds. Example: 128 kbps for 180000 ms gives 16000 * 180 =
        // 2880000; for mono at 128 kbps or less this is scaled by 6/10 to 1728000. Format and
        // sample rate are not used. Nothing is shown until the duration is known.
        if (audioDurationMs <= 0) return;
        int bitratKbps = BITRATE_VALUES[bitrateIndex];
        int channels = CHANNEL_VALUES[channelIndex];
        long estimatedBytes = (long) ((bitratKbps * 1000.0 / 8.0) * (audioDurationMs / 1000.0));
        if (channels == 1 && bitratKbps <= 128) estimatedBytes = estimatedBytes * 6 / 10;
        binding.tvEstimatedSize.setText(MediaUtils.formatSize(estimatedBytes));
    }

    private void updateLoadingText(String text) {
        // Safe to call from any thread: off the main looper it reposts itself and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> updateLoadingText(text));
            return;
        }
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(text);
    }

    /** 按选中态更新 chip 的背景和文字颜色。 */
    private void updateSelection(TextView[] chips, int index) {
        if (chips == null) return;
        for (int i = 0; i < chips.length; i++) {
            boolean selected = i == index;
            chips[i].setBackgroundResource(selected ? R.drawable.bg_compressor_chip_active : R.drawable.bg_compressor_chip);
            chips[i].setTextColor(selected ? COLOR_CHIP_TEXT_SELECTED : COLOR_CHIP_TEXT_NORMAL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityResultHelper decides from the returned result whether this page should close.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview whenever the page leaves the foreground.
        pausePlaybackIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending posts are removed first so queued UI updates never run against a destroyed page.
        // Then the player is released, the private copy deleted and the executor shut down; tasks
        // already submitted still run, and the isUiAlive check deletes any copy they finish.
        mainHandler.removeCallbacksAndMessages(null);
        stopMediaPlayer();
        if (audioFilePath != null) new File(audioFilePath).delete();
        executor.shutdown();
        binding = null;
    }
}
