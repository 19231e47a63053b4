/*
 * Lets the user pick an audio file, copies it into the app's audio folder, and converts it with
 * ffmpeg into a 44100 Hz mono 16-bit WAV. It then renders a pitch-corrected WAV by detecting each
 * block's pitch with YIN and pulling it toward the nearest note of the chosen key and scale,
 * either as a preview to play or as an export encoded to MP3. All file and DSP work runs on one
 * background thread, and results come back through mainHandler. Each posted result is checked
 * against isUiAlive, and preview results also against renderToken, so stale or late results are
 * dropped. A file must be loaded, which sets pcmWavPath, before play or export can render
 * anything.
 */
package com.welteno.audio.editor.ui.autotune;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityAutoTuneBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import app.files.MediaUtils;

import helpers.ActivityResultHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import helpers.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen state lives in fields shared by the UI thread and the worker: playIntent records that the
 * user wants sound, previewValid and currentPreviewFile hold the last render, and renderToken
 * identifies the newest preview job.
 */
public class AutoTuneActivity extends AdAwareActivity {

    private static final int COLOR_BACKGROUND = 0xFF121218;
    private static final int COLOR_SELECTED = 0xFF14A3FF;
    private static final int COLOR_TEXT_PRIMARY = 0xFFFFFFFF;
    private static final int MODULE_NAME_RES = R.string.module_name_autotune;

    /**
     * The index into this array is also the key's offset in semitones, which is subtracted from
     * each detected note before it is matched against the scale.
     */
    private static final String[] KEYS = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    private String[] scaleLabels;
    /**
     * Each row lists semitone offsets from the key's root, and the first row has all twelve. Rows
     * are chosen by selectedScaleIndex, the same index used for the labels from
     * R.array.autotune_scale_options, so the two must stay in the same order and the label array
     * must not have more than six entries.
     */
    private static final double[][] SCALE_INTERVALS = {
        {0,1,2,3,4,5,6,7,8,9,10,11},
        {0,2,4,5,7,9,11},
        {0,2,3,5,7,8,10},
        {0,2,4,7,9},
        {0,3,5,7,10},
        {0,3,5,6,7,10}
    };

    private ActivityAutoTuneBinding binding;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs jobs in submission order, so a new render or file load waits behind any
     * job already running instead of running beside it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private MediaPlayer mediaPlayer;
    /**
     * Path of the private copy of the picked audio inside the app's audio folder, not the user's
     * original; it is deleted when it is replaced or the screen is destroyed.
     */
    private String audioFilePath;
    private long audioDurationMs;
    private String displayName;
    private String exportName;
    /**
     * Path of the 44100 Hz mono PCM WAV that every render reads; null until a conversion succeeds,
     * and while null play and export stay disabled.
     */
    private String pcmWavPath;
    private boolean isPlaying = false;
    private boolean previewValid = false;
    /**
     * True while the user wants audio playing; a render that finishes, or a setting change that
     * triggers a new render, starts playback only when this is set.
     */
    private boolean playIntent = false;
    /**
     * Incremented by every preview render and every cancel; a finished preview is used only if its
     * captured token still equals this value.
     */
    private int renderToken = 0;
    private File currentPreviewFile;
    private int selectedKeyIndex = 0;
    private int selectedScaleIndex = 0;
    private int correctionSpeed = 50;
    private int tolerance = 20;
    private PopupWindow dropdownPopup;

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
        binding = ActivityAutoTuneBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupPlaybackButton();
        setupKeyScalePickers();
        setupCorrectionSpeed();
        setupTolerance();
        // Play and export stay disabled until a file has been converted, since both need
        // pcmWavPath.
        setControlsEnabled(false);

        String audioUri = getIntent().getStringExtra("audio_uri");
        // A caller can pass a uri string under "audio_uri" to skip the picker; otherwise nothing
        // loads until the user chooses a file.
        if (audioUri != null) processSelectedAudio(Uri.parse(audioUri));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing playIntent here keeps a render that finishes while the screen is paused from
        // starting playback.
        playIntent = false;
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued UI work first. Results posted later by a running job skip all UI work
        // through isUiAlive.
        mainHandler.removeCallbacksAndMessages(null);
        playIntent = false;
        cancelPendingRender();
        stopPlayback();
        cleanupPreview();
        if (pcmWavPath != null) new File(pcmWavPath).delete();
        if (audioFilePath != null) new File(audioFilePath).delete();
        executor.shutdown();
        binding = null;
    }

    private boolean isUiAlive() {
        // Checked before any UI work posted from the worker, because binding is set to null in
        // onDestroy and later posts would otherwise touch released views.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat insetsController =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> {
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            finish();
        });

        binding.btnExport.setOnClickListener(v -> {
            if (!binding.btnExport.isEnabled()) return;
            // Export stops here when the storage check fails, before playback is stopped or a
            // render is cancelled.
            if (!PermissionHelper.checkStoragePermission(this)) return;
            playIntent = false;
            cancelPendingRender();
            stopPlayback();
            ActivityResultHelper.showSaveDialog(this,
                    MediaUtils.sanitizeFileName(MediaUtils.getBaseName(displayName), getString(MODULE_NAME_RES)),
                    resultPath -> {
                        exportName = resultPath;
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
            if (audioFilePath == null) {
                Toast.makeText(this, R.string.error_no_audio, Toast.LENGTH_SHORT).show();
                return;
            }

            // A press while playing only stops; it does not throw away the rendered preview, so
            // the next press replays it without rendering again.
            if (isPlaying) {
                playIntent = false;
                stopPlayback();
                return;
            }

            // The preview is reused only while no setting has changed since it was rendered and
            // its file still exists on disk.
            if (previewValid && currentPreviewFile != null && currentPreviewFile.exists()) {
                playIntent = true;
                playFile(currentPreviewFile.getAbsolutePath());
                return;
            }

            playIntent = true;
            // No valid preview exists, so a new one is rendered, and playIntent makes it start
            // playing as soon as it is ready.
            applyAutoTune(false);
        });
    }

    private void setupKeyScalePickers() {
        scaleLabels = getResources().getStringArray(R.array.autotune_scale_options);

        binding.tvKeyValue.setText(KEYS[selectedKeyIndex]);
        binding.tvScaleValue.setText(scaleLabels[selectedScaleIndex]);

        binding.keyPicker.setOnClickListener(v -> showDropdownPopup(
                binding.keyPicker,
                KEYS,
                selectedKeyIndex,
                index -> {
                    selectedKeyIndex = index;
                    binding.tvKeyValue.setText(KEYS[index]);
                    dismissDropdownPopup();
                    markPreviewStaleAndMaybeRender();
                }
        ));

        binding.scalePicker.setOnClickListener(v -> showDropdownPopup(
                binding.scalePicker,
                scaleLabels,
                selectedScaleIndex,
                index -> {
                    selectedScaleIndex = index;
                    binding.tvScaleValue.setText(scaleLabels[index]);
                    dismissDropdownPopup();
                    markPreviewStaleAndMaybeRender();
                }
        ));
    }

    private void setupCorrectionSpeed() {
        binding.seekCorrection.setVolumeRange(0f, 100f);
        binding.seekCorrection.setStep(1f);
        binding.seekCorrection.setVolume(correctionSpeed);
        updateCorrectionSpeedLabel();

        binding.seekCorrection.setOnVolumeChangeListener(val -> {
            // While the slider moves, only the label changes and the old preview is discarded; a
            // new render waits for the slide to finish, so dragging does not queue a render for
            // every step.
            correctionSpeed = Math.round(val);
            updateCorrectionSpeedLabel();
            cleanupPreview();
            previewValid = false;
        });
        binding.seekCorrection.setOnSlideFinishedListener(val -> markPreviewStaleAndMaybeRender());

        binding.btnCorrectionMinus.setOnClickListener(v -> {
            binding.seekCorrection.changeVolumeBy(-1f);
            markPreviewStaleAndMaybeRender();
        });
        binding.btnCorrectionPlus.setOnClickListener(v -> {
            binding.seekCorrection.changeVolumeBy(1f);
            markPreviewStaleAndMaybeRender();
        });
    }

    private void setupTolerance() {
        binding.seekTolerance.setVolumeRange(0f, 50f);
        binding.seekTolerance.setStep(1f);
        binding.seekTolerance.setVolume(tolerance);
        updateToleranceLabel();

        binding.seekTolerance.setOnVolumeChangeListener(val -> {
            tolerance = Math.round(val);
            updateToleranceLabel();
            cleanupPreview();
            previewValid = false;
        });
        binding.seekTolerance.setOnSlideFinishedListener(val -> markPreviewStaleAndMaybeRender());

        binding.btnToleranceMinus.setOnClickListener(v -> {
            binding.seekTolerance.changeVolumeBy(-1f);
            markPreviewStaleAndMaybeRender();
        });
        binding.btnTolerancePlus.setOnClickListener(v -> {
            binding.seekTolerance.changeVolumeBy(1f);
            markPreviewStaleAndMaybeRender();
        });
    }

    private void onExportClicked() {
        // pcmWavPath can be null even after a file was picked, when the PCM conversion failed.
        if (pcmWavPath == null) {
            Toast.makeText(this, R.string.error_no_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        playIntent = false;
        cancelPendingRender();
        stopPlayback();
        applyAutoTune(true);
    }

    private void applyAutoTune(boolean isExport) {
        // Rendering needs the converted PCM file; callers that reach this without one get no
        // loading overlay and no job.
        if (pcmWavPath == null) return;

        showLoading(getString(isExport ? R.string.loading_exporting : R.string.loading_applying) + " 0%");

        if (isExport) playIntent = false;
        stopPlayback();
        // The token is captured before the job is queued, so any later render or cancel makes this
        // preview result stale when it arrives.
        int token = ++renderToken;

        executor.execute(() -> {
            try {
                File appDir = MediaUtils.getAppAudioDir(this);
                File resultFile;
                if (isExport) {
                    // Export naming: for "song.mp3" with no saved name the base is "song", and
                    // buildFileName receives "song_at" with extension "wav"; a name from the save
                    // dialog replaces the base after sanitizing, with "song" as its fallback.
                    String name = displayName != null ? displayName : "autotune";
                    int dotIdx = name.lastIndexOf('.');
                    String baseName = dotIdx > 0 ? name.substring(0, dotIdx) : name;
                    if (exportName != null) baseName = MediaUtils.sanitizeFileName(exportName, baseName);
                    resultFile = new File(appDir, MediaUtils.buildFileName(baseName + "_at", "wav"));
                } else {
                    // A timestamp in the name keeps each preview file separate, so a stale render
                    // deleting its own file never removes the current preview.
                    resultFile = new File(appDir, "at_preview_" + System.currentTimeMillis() + ".wav");
                }

                boolean ok = processAutoTuneToWav(new File(pcmWavPath), resultFile,
                        AUTO_TUNE_SAMPLE_RATE, isExport);

                if (!ok) {
                    // A failed render can leave a partial file behind, which is removed before the
                    // error is shown.
                    if (resultFile.exists()) resultFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, R.string.error_processing_failed, Toast.LENGTH_SHORT).show();
                    });
                    return;
                }

                if (isExport) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        binding.tvLoadingText.setText(getString(R.string.loading_exporting) + " 0%");
                    });
                    // The MP3 shares the WAV's name with its extension swapped and is written to
                    // the same folder.
                    File outputFile = new File(appDir, resultFile.getName().replace(".wav", ".mp3"));
                    String[] cmd = {"-y", "-i", resultFile.getAbsolutePath(),
                        "-acodec", "libmp3lame", "-b:a", "192k", outputFile.getAbsolutePath()};

                    // Inline synchronous wait for export
                    final Object lock = new Object();
                    final boolean[] done = {false};
                    final boolean[] success = {false};

                    AudioEngine.runFFmpegWithDuration(cmd, new AudioEngine.ProcessCallback() {
                        @Override
                        public void onProgress(int progressPercent) {
                            updateLoadingText(getString(R.string.loading_exporting) + " " + progressPercent + "%");
                        }
                        @Override public void onSuccess(String d) { synchronized(lock) { success[0]=true; done[0]=true; lock.notify(); } }
                        @Override public void onError(String m) { synchronized(lock) { done[0]=true; lock.notify(); } }
                    }, outputFile.getAbsolutePath(), audioDurationMs);

                    // The timeout only wakes the loop to check done again; waiting continues until
                    // a callback sets done, and an interrupt ends it early with success still
                    // false.
                    synchronized(lock) { while(!done[0]) { try { lock.wait(120000); } catch(InterruptedException e) { break; } } }
                    // The intermediate WAV is deleted whether or not the MP3 encode succeeded.
                    resultFile.delete();

                    if (success[0] && outputFile.exists()) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            // The project record uses audioDurationMs of the source, since the
                            // render keeps the same number of samples.
                            saveProject(outputFile.getAbsolutePath());
                            Toast.makeText(this, R.string.msg_export_complete, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            hideLoading();
                            ActivityResultHelper.openResult(this, outputFile.getAbsolutePath());
                        });
                    } else {
                        mainHandler.post(() -> { if (!isUiAlive()) return; hideLoading(); Toast.makeText(this, R.string.error_processing_failed, Toast.LENGTH_LONG).show(); });
                    }
                } else {
                    mainHandler.post(() -> {
                        // The screen is gone, or a newer render or a cancel came after this one
                        // started, so this result is stale.
                        if (token != renderToken || !isUiAlive()) { if (resultFile.exists()) resultFile.delete(); return; }
                        binding.tvLoadingText.setText(getString(R.string.loading_applying) + " 100%");
                        hideLoading(); cleanupPreview();
                        currentPreviewFile = resultFile; previewValid = true;
                        // Playback starts only if the user still wants sound; otherwise the
                        // preview waits for the next press of play.
                        if (playIntent) playFile(resultFile.getAbsolutePath());
                    });
                }

            } catch (OutOfMemoryError e) {
                // OutOfMemoryError is caught on its own because it is an Error and would pass by
                // the Exception handler below.
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    if (token != renderToken) return;
                    hideLoading(); Toast.makeText(this, R.string.error_processing_failed, Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    if (token != renderToken) return;
                    hideLoading(); Toast.makeText(this, R.string.error_processing_failed, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void playFile(String path) {
        // Stopping first releases any previous player, so at most one MediaPlayer exists at a
        // time.
        stopPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            // prepare() is synchronous and runs on the main thread; the local WAV and MP3 files
            // played here are read directly from disk.
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true; playIntent = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause_circle);
            // When playback ends naturally, playIntent is cleared too, so a later setting change
            // does not start a render and autoplay.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false; playIntent = false;
                if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_play_circle);
            });
        } catch (Exception e) {
            hideLoading(); Toast.makeText(this, R.string.error_processing_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPlayback() {
        isPlaying = false;
        if (isUiAlive()) binding.btnPlayPause.setImageResource(R.drawable.ic_play_circle);
        if (mediaPlayer != null) {
            // Failures while stopping or releasing are ignored so the field is always cleared and
            // a new player can be made.
            try { if (mediaPlayer.isPlaying()) mediaPlayer.stop(); mediaPlayer.release(); } catch (Exception ignored) {}
            mediaPlayer = null;
        }
    }

    private void launchFilePicker() { audioPickerLauncher.launch(new String[]{"audio/*"}); }

    private void showLoading(String message) {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.tvLoadingText.setText(message);
    }

    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    private void updateLoadingText(String message) {
        // Progress callbacks may arrive on the worker thread or on ffmpeg's callback thread, so
        // off-main calls are posted instead of touching views directly.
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

    private void updateCorrectionSpeedLabel() { binding.tvCorrectionSpeed.setText(correctionSpeed + "%"); }
    private void updateToleranceLabel() { binding.tvTolerance.setText(String.valueOf(tolerance)); }

    private void showDropdownPopup(View anchor, String[] items, int selectedIndex, OnItemSelectedListener listener) {
        // Any open dropdown is closed first, so only one popup is shown at a time.
        if (dropdownPopup != null && dropdownPopup.isShowing()) dropdownPopup.dismiss();

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundResource(R.drawable.bg_autotune_dropdown);
        root.setClipToOutline(true);

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, dpToPx(8), 0, dpToPx(8));

        buildDropdown(list, items, selectedIndex, listener);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(false);
        scrollView.addView(list, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        int w = anchor.getWidth();
        // The height the list needs is 16 dp of padding plus 40 dp per row: the 12 keys need 496
        // dp and are capped to 360 dp and scroll, while six scales need 256 dp and fit.
        int fullHeight = dpToPx(16) + (items.length * dpToPx(40));
        int maxHeight = dpToPx(360);
        int availableHeight = getAvailablePopupHeight(anchor);

        // The popup takes the smallest of the list's own height, the 360 dp cap and the space left
        // below the anchor.
        int h = Math.min(maxHeight, Math.min(fullHeight, availableHeight));

        // Passing true makes the popup focusable, so a touch outside or the back button dismisses
        // it.
        dropdownPopup = new PopupWindow(root, w, h, true);
        dropdownPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dropdownPopup.setOutsideTouchable(true);
        dropdownPopup.setClippingEnabled(true);
        dropdownPopup.showAsDropDown(anchor, 0, dpToPx(8));
    }

    private void dismissDropdownPopup() {
        if (dropdownPopup != null) { dropdownPopup.dismiss(); dropdownPopup = null; }
    }

    private int getAvailablePopupHeight(View anchor) {
        int[] anchorPos = new int[2];
        anchor.getLocationOnScreen(anchorPos);
        int anchorBottom = anchorPos[1] + anchor.getHeight();
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int available = screenHeight - anchorBottom - dpToPx(8);
        // When the anchor sits at or below the bottom edge, the space left is zero or negative and
        // the full screen height is used instead, so the popup height never becomes zero or
        // negative.
        return available > 0 ? available : screenHeight;
    }

    private void buildDropdown(LinearLayout list, String[] items, int selectedIndex, OnItemSelectedListener listener) {
        list.removeAllViews();
        int itemHeight = dpToPx(40);
        int paddingHorizontal = dpToPx(20);

        for (int i = 0; i < items.length; i++) {
            // The rows are reordered for display, but itemIndex stays the original array index, so
            // the click listener and the selection highlight both work on real indexes.
            int itemIndex = getDropdownDisplayIndex(i, selectedIndex, items.length);
            boolean isSelected = itemIndex == selectedIndex;
            LinearLayout item = new LinearLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            lp.setMargins(dpToPx(8), 0, dpToPx(8), 0);
            item.setLayoutParams(lp);
            // Only the row for the current selection gets the highlight background, blue text and
            // a visible check mark.
            item.setBackgroundResource(isSelected ? R.drawable.bg_autotune_dropdown_item_selected : android.R.color.transparent);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
            item.setClickable(true); item.setFocusable(true);

            TextView tv = new TextView(this);
            tv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            tv.setText(items[itemIndex]); tv.setTextColor(isSelected ? COLOR_SELECTED : COLOR_TEXT_PRIMARY);
            tv.setTextSize(14); tv.setSingleLine(true);
            tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

            ImageView check = new ImageView(this);
            check.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(18), dpToPx(18)));
            check.setImageResource(R.drawable.ic_check);
            check.setColorFilter(COLOR_SELECTED);
            // INVISIBLE rather than GONE keeps the space for the check mark, so text in every row
            // ends at the same place.
            check.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

            item.addView(tv); item.addView(check);
            item.setOnClickListener(v -> listener.onItemSelected(itemIndex));
            list.addView(item);
        }
    }

    // Shows the selected item first, then the remaining items in their original order.
    private int getDropdownDisplayIndex(int indexInList, int selectedIndex, int itemCount) {
        // An out-of-range selection leaves the order unchanged.
        if (selectedIndex < 0 || selectedIndex >= itemCount) return indexInList;
        if (indexInList == 0) return selectedIndex;
        // With selection 3 of 5 items, list positions 0 to 4 show items 3, 0, 1, 2, 4: positions
        // before and at the selection shift back by one, later ones are unchanged.
        if (indexInList - 1 < selectedIndex) return indexInList - 1;
        return indexInList;
    }

    private void saveProject(String audioPath) {
        String filePath = MediaUtils.resolveAudioPath(this, audioPath);
        try {
            long fileSize = new File(filePath).length();
            String ext = MediaUtils.getExtension(filePath);
            // A file with no extension is recorded as MP3, and the format is stored in upper case,
            // for example "MP3".
            String format = ext.isEmpty() ? "mp3" : ext;
            AudioProject project = new AudioProject(
                    new File(filePath).getName(), filePath, audioDurationMs,
                    format.toUpperCase(Locale.US), fileSize);
            // This insert runs on the main thread inside the posted export result, and any failure
            // is ignored, so export still reports success.
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {}
    }

    private void processSelectedAudio(Uri uri) {
        showLoading(getString(R.string.loading_processing_audio) + " 0%");

        executor.execute(() -> {
            File sourceFile = null;
            try {
                File appDir = MediaUtils.getAppAudioDir(this);
                String rawName = getDisplayName(uri);
                // When the provider gives no name, a timestamped name such as "audio_" plus the
                // current milliseconds is used.
                String name = (rawName != null && !rawName.isEmpty()) ? rawName : "audio_" + System.currentTimeMillis();
                // Slashes in the display name become underscores so the name cannot point into
                // another folder, and the "at_src_" prefix with a timestamp keeps repeated picks
                // of the same file apart.
                sourceFile = new File(appDir, "at_src_" + System.currentTimeMillis() + "_" + name.replace('/', '_'));

                if (!MediaUtils.copyUriToFile(this, uri, sourceFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading(); Toast.makeText(this, R.string.error_processing_failed, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }
                updateLoadingText(getString(R.string.loading_processing_audio) + " 10%");

                String srcPath = sourceFile.getAbsolutePath();
                // The duration comes from MediaUtils first and falls back to AudioEngine; if both
                // give zero or less the file is treated as unreadable.
                long duration = MediaUtils.getDuration(this, Uri.fromFile(sourceFile));
                if (duration <= 0) duration = AudioEngine.getDurationMs(srcPath);
                if (duration <= 0) {
                    sourceFile.delete();
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading(); Toast.makeText(this, R.string.error_processing_failed, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }

                String audioInfo = AudioEngine.probeAudioInfo(srcPath).describe();
                updateLoadingText(getString(R.string.loading_processing_audio) + " 20%");
                Bitmap cover = loadAudioCover(srcPath);
                // The PCM file keeps the source's length, so the source duration is reused for
                // ffmpeg progress and later for the project record.
                long pcmDurationMs = duration;
                File pcmFile = new File(appDir, "at_pcm_" + System.currentTimeMillis() + ".wav");

                // Produces 44100 Hz mono 16-bit little-endian PCM, the layout processAutoTuneToWav
                // and its 44-byte offset expect. Bitexact output without metadata keeps ffmpeg from
                // adding a LIST chunk before the samples. Changing the rate or channels here also
                // requires changing AUTO_TUNE_SAMPLE_RATE and the reader.
                String[] cmd = {"-y", "-i", srcPath, "-ar", "44100", "-ac", "1", "-acodec", "pcm_s16le",
                    "-fflags", "+bitexact", "-map_metadata", "-1", pcmFile.getAbsolutePath()};

                // Inline synchronous wait
                final Object lock = new Object();
                final boolean[] done = {false};
                final boolean[] success = {false};

                AudioEngine.runFFmpegWithDuration(cmd, new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int progressPercent) {
                        updateLoadingText(getString(R.string.loading_processing_audio) + " " + progressPercent + "%");
                    }
                    @Override public void onSuccess(String d) { synchronized(lock) { success[0]=true; done[0]=true; lock.notify(); } }
                    @Override public void onError(String m) { synchronized(lock) { done[0]=true; lock.notify(); } }
                }, pcmFile.getAbsolutePath(), duration);

                // The wait only ends when a callback sets done or the thread is interrupted; the
                // timeout just wakes the loop to check again.
                synchronized(lock) { while(!done[0]) { try { lock.wait(60000); } catch(InterruptedException e) { break; } } }

                // A failed conversion still loads the file, but with a null PCM path, so play and
                // export stay disabled for it.
                String resultPath = (success[0] && pcmFile.exists()) ? pcmFile.getAbsolutePath() : null;
                final Bitmap loadedCover = cover; final long finalDuration = pcmDurationMs; final String finalPcm = resultPath;

                mainHandler.post(() -> {
                    // When the screen is already gone, the new source copy is deleted so it is not
                    // left in the app folder.
                    if (!isUiAlive()) { new File(srcPath).delete(); return; }
                    hideLoading();
                    // Everything tied to the previous file is dropped first: playback, any pending
                    // render, the preview and the previous source and PCM copies.
                    playIntent = false; cancelPendingRender(); stopPlayback(); cleanupPreview();
                    previewValid = false;
                    if (pcmWavPath != null) new File(pcmWavPath).delete();
                    if (audioFilePath != null) new File(audioFilePath).delete();

                    audioFilePath = srcPath; audioDurationMs = finalDuration; displayName = name; pcmWavPath = finalPcm;
                    binding.tvFileName.setText(name); binding.tvAudioInfo.setText(audioInfo);
                    if (loadedCover != null) {
                        Glide.with(this).load(loadedCover).placeholder(R.drawable.bg_misic_embedded).error(R.drawable.bg_misic_embedded).into(binding.ivMusicCover);
                    } else { binding.ivMusicCover.setImageResource(R.drawable.bg_misic_embedded); }
                    setControlsEnabled(pcmWavPath != null);
                });

            } catch (Exception e) {
                if (sourceFile != null) sourceFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading(); Toast.makeText(this, R.string.error_processing_failed, Toast.LENGTH_SHORT).show();
                    if (audioFilePath == null) finish();
                });
            }
        });
    }

    private void setControlsEnabled(boolean enabled) {
        if (!isUiAlive()) return;
        binding.btnPlayPause.setEnabled(enabled);
        // Disabled buttons are also dimmed to 30% opacity; their click handlers recheck isEnabled
        // as well.
        binding.btnPlayPause.setAlpha(enabled ? 1f : 0.3f);
        binding.btnExport.setEnabled(enabled);
        binding.btnExport.setAlpha(enabled ? 1f : 0.3f);
    }

    private void markPreviewStaleAndMaybeRender() {
        cancelPendingRender(); cleanupPreview(); previewValid = false;
        // A new render starts only while the user wants sound; otherwise the change waits for the
        // next press of play.
        if (playIntent && pcmWavPath != null) { stopPlayback(); applyAutoTune(false); }
    }

    /**
     * Bumping the token makes any preview job already queued or running discard its result when it
     * finishes.
     */
    private void cancelPendingRender() { renderToken++; }

    private void cleanupPreview() {
        if (currentPreviewFile != null && currentPreviewFile.exists()) { currentPreviewFile.delete(); currentPreviewFile = null; }
    }

    private boolean processAutoTuneToWav(File inputFile, File outputFile, int sampleRate, boolean isExport) throws IOException {
        // The input is expected to be the converted PCM WAV with a 44-byte header and 16-bit mono
        // samples right after it, so the sample count is the remaining bytes divided by 2.
        long fileSize = inputFile.length();
        long dataSize = fileSize - 44;
        if (dataSize <= 0) return false;
        long totalSamples = dataSize / 2;

        // Settings are read once here, so a change made during a render does not affect it; that
        // render's result is dropped by the token check instead.
        double[] scale = SCALE_INTERVALS[selectedScaleIndex];
        int key = selectedKeyIndex;
        double correctionSpeedVal = correctionSpeed / 100.0;
        double toleranceCents = tolerance;

        // At speed 100 smoothing is 0.1, so the shift moves 90% of the way to its target each
        // block; at speed 0 it is 1 and the shift never moves.
        double smoothing = 1.0 - (0.9 * correctionSpeedVal);

        int windowSize = AUTO_TUNE_WINDOW_SIZE;
        int hopSize = AUTO_TUNE_HOP_SIZE;
        double[] inputWindow = new double[windowSize];
        // Smoothed pitch shift in cents, carried across blocks
        double currentShiftCents = 0.0;

        int chunkSamples = AUTO_TUNE_CHUNK_SAMPLES;
        long processedSamples = 0;

        RandomAccessFile inputRaf = new RandomAccessFile(inputFile, "r");
        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            writePcmWavHeader(fos, dataSize, sampleRate);

            while (processedSamples < totalSamples) {
                int samplesToRead = (int) Math.min(chunkSamples, totalSamples - processedSamples);
                // Each read takes up to one extra window past the chunk, so blocks that start near
                // the chunk's end still see a full 2048 samples; the extra samples are not written
                // and are read again as the next chunk's start.
                int actualReadRequest = samplesToRead + (int) Math.min(windowSize, totalSamples - processedSamples - samplesToRead);
                short[] rawInput = readPcmChunk(inputRaf, processedSamples, actualReadRequest, totalSamples);
                if (rawInput.length == 0) break;

                int rawLen = rawInput.length;
                short[] outputBuffer = new short[rawLen];
                System.arraycopy(rawInput, 0, outputBuffer, 0, rawInput.length);

                // For a full chunk rawLen is 442368, so lastPossibleStart is min(440319, 440320) =
                // 440319, giving 430 blocks at starts 0 to 439296. The chunk size is exactly 430
                // hops, so the next chunk continues on the same 1024-sample grid.
                int lastPossibleStart = Math.min(samplesToRead - 1, rawInput.length - windowSize);
                int blockCount = lastPossibleStart >= 0 ? (lastPossibleStart / hopSize + 1) : 0;

                for (int block = 0; block < blockCount; block++) {
                    int start = block * hopSize;
                    long blockPosition = processedSamples + start;

                    // Progress is reported every 20 blocks to limit posts to the main thread.
                    if ((block % 20) == 0) {
                        updateAutoTuneProgress(isExport, blockPosition, totalSamples);
                    }

                    for (int i = 0; i < windowSize; i++) {
                        // Samples are scaled to about -1..1 for pitch detection; the window array
                        // is reused for every block.
                        inputWindow[i] = rawInput[start + i] / 32768.0;
                    }
                    double detectedFreq = detectPitchYIN(inputWindow, sampleRate);
                    // Silence and unvoiced blocks give -1, and pitches outside 50 to 2000 Hz are
                    // treated as unreliable, so these blocks are left as they were.
                    if (detectedFreq <= 0 || detectedFreq < 50 || detectedFreq > 2000) continue;

                    // The frequency becomes a MIDI note number: 440 Hz gives 69 and 880 Hz gives
                    // 81.
                    double midi = 69 + 12 * Math.log(detectedFreq / 440.0) / Math.log(2.0);
                    // The note within the octave is taken relative to the key: 440 Hz gives 69 %
                    // 12 = 9, which with key A (index 9) becomes 0. Within 50 to 2000 Hz the MIDI
                    // value is positive, so the result stays in 0..12.
                    double inputNote = ((midi % 12) - key + 12) % 12;
                    double targetNote = findNearestScaleNote(inputNote, scale);
                    // One semitone is 100 cents. An inputNote of 4.3 against a target of 4
                    // deviates by 30 cents, which is corrected when tolerance is below 30. The
                    // difference wraps around the octave as the scale search does, so 11.8 against
                    // 0 deviates by -20 cents.
                    double deviationCents = Math.IEEEremainder(inputNote - targetNote, 12) * 100.0;

                    // Blocks already within tolerance are left untouched, and the smoothed shift
                    // keeps its value for the next corrected block.
                    if (Math.abs(deviationCents) < toleranceCents) continue;

                    // With speed 50 the step factor is 0.45, so a 30-cent deviation moves the
                    // shift from 0 to -13.5 cents in one block.
                    currentShiftCents += (-deviationCents - currentShiftCents) * (1 - smoothing);
                    // Cents become a frequency ratio: -13.5 cents gives about 0.9922, and 1200
                    // cents gives 2.0.
                    double pitchRatio = Math.pow(2, currentShiftCents / 1200.0);

                    for (int i = 0; i < windowSize; i++) {
                        int outPos = start + i;
                        if (outPos >= rawLen) break;
                        // A Hann window weight runs from 0 at the block's edges to 1 at its
                        // centre, so overlapping blocks blend in smoothly.
                        double w = 0.5 * (1 - Math.cos(2 * Math.PI * i / windowSize));
                        // Reading the input at i times the ratio resamples the block; a ratio
                        // above 1 reads ahead and raises the pitch. Positions outside the read
                        // buffer leave the sample unchanged.
                        int srcPos = (int)(i * pitchRatio) + start;
                        if (srcPos >= 0 && srcPos < rawInput.length) {
                            double inputVal = outputBuffer[outPos] / 32768.0;
                            double pitchedVal = rawInput[srcPos] / 32768.0;
                            // The blend starts from outputBuffer, which may already hold the
                            // previous overlapping block's result, so neighbouring blocks build on
                            // each other; the pitched part weighs w times the speed.
                            double blended = inputVal * (1.0 - w * correctionSpeedVal) + pitchedVal * w * correctionSpeedVal;
                            blended = Math.max(-1.0, Math.min(1.0, blended));
                            // Values are clamped to -1..1 before scaling by 32767, so full-scale
                            // samples cannot wrap around in the short cast.
                            outputBuffer[outPos] = (short)(blended * 32767.0);
                        }
                    }
                }

                // Only the chunk's own samples are written; the lookahead part of the buffer is
                // dropped.
                int writeCount = Math.min(samplesToRead, outputBuffer.length);
                writePcmSamples(fos, outputBuffer, writeCount);
                processedSamples += writeCount;
                updateAutoTuneProgress(isExport, processedSamples, totalSamples);
            }
        } finally {
            inputRaf.close();
        }

        // A file that holds only the 44-byte header counts as a failure.
        boolean ok = outputFile.exists() && outputFile.length() > 44;
        return ok;
    }

    private short[] readPcmChunk(RandomAccessFile raf, long offsetSamples, int maxSamples, long totalSamples) throws IOException {
        // Reads are clamped to the samples left, so a request past the end returns a shorter array
        // or an empty one.
        int samplesToRead = (int) Math.min(maxSamples, totalSamples - offsetSamples);
        if (samplesToRead <= 0) return new short[0];
        int bytesToRead = samplesToRead * 2;
        byte[] buffer = new byte[bytesToRead];
        // Sample n starts at byte 44 + 2n: sample 440320 is at byte 880684.
        raf.seek(44 + offsetSamples * 2);
        int bytesRead = 0;
        while (bytesRead < bytesToRead) {
            int n = raf.read(buffer, bytesRead, bytesToRead - bytesRead);
            if (n < 0) break;
            bytesRead += n;
        }
        // Reads stop at end of file, and an odd trailing byte is dropped, so only whole samples
        // are returned.
        int actualSamples = bytesRead / 2;
        short[] result = new short[actualSamples];
        ByteBuffer bb = ByteBuffer.wrap(buffer, 0, actualSamples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < actualSamples; i++) result[i] = bb.getShort();
        return result;
    }

    private void writePcmSamples(FileOutputStream fos, short[] samples, int count) throws IOException {
        // Samples are written 4096 at a time through one 8192-byte buffer rather than one write
        // per sample.
        byte[] buffer = new byte[8192];
        int offset = 0;
        while (offset < count) {
            int chunk = Math.min(4096, count - offset);
            for (int i = 0; i < chunk; i++) {
                short s = samples[offset + i];
                // Little-endian order puts the low byte first, matching the format written in the
                // header.
                buffer[i * 2] = (byte)(s & 0xFF);
                buffer[i * 2 + 1] = (byte)((s >> 8) & 0xFF);
            }
            fos.write(buffer, 0, chunk * 2);
            offset += chunk;
        }
    }

    private void writePcmWavHeader(FileOutputStream fos, long dataSize, int sampleRate) throws IOException {
        int channels = 1, bitsPerSample = 16;
        // At 44100 Hz mono 16-bit the byte rate is 88200 and each frame is 2 bytes.
        int byteRate = sampleRate * channels * bitsPerSample / 8;
        int align = channels * bitsPerSample / 8;
        ByteBuffer bb = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: the 36 header bytes that follow
        // plus the sample data.
        bb.put("RIFF".getBytes()); bb.putInt((int)(36 + dataSize));
        bb.put("WAVE".getBytes()); bb.put("fmt ".getBytes());
        // A fmt chunk of 16 bytes with format code 1 marks uncompressed PCM.
        bb.putInt(16); bb.putShort((short)1); bb.putShort((short)channels);
        bb.putInt(sampleRate); bb.putInt(byteRate); bb.putShort((short)align);
        bb.putShort((short)bitsPerSample); bb.put("data".getBytes());
        bb.putInt((int)dataSize);
        fos.write(bb.array());
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 8 dp at density 2.75 is 22.0,
        // which becomes 22.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void updateAutoTuneProgress(boolean isExport, long processedSamples, long totalSamples) {
        if (totalSamples <= 0) return;
        // Progress is capped at 99%, so 100% appears only when a preview result is accepted on the
        // main thread.
        int percent = Math.min(99, Math.max(0,
                (int) ((processedSamples * 100L) / totalSamples)));
        updateLoadingText((isExport ? getString(R.string.loading_exporting) : getString(R.string.loading_applying))
                + " " + percent + "%");
    }

    private interface OnItemSelectedListener { void onItemSelected(int index); }

    @Nullable
    private Bitmap loadAudioCover(String filePath) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        // Returns the embedded cover picture decoded as a bitmap, or null when there is none or
        // reading fails; the retriever is released in every case.
        try { r.setDataSource(filePath); byte[] a = r.getEmbeddedPicture(); return (a != null && a.length > 0) ? BitmapFactory.decodeByteArray(a, 0, a.length) : null; }
        catch (Exception e) { return null; } finally { try { r.release(); } catch (Exception ignored) {} }
    }

    @Nullable
    private String getDisplayName(Uri uri) {
        // Asks the content provider for the file's display name and returns null when the query
        // fails or the column is missing.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) { int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME); if (idx >= 0) return cursor.getString(idx); }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Must match the -ar value in the ffmpeg conversion command, because the PCM reader assumes
     * this rate.
     */
    private static final int AUTO_TUNE_SAMPLE_RATE = 44100;
    /**
     * Equal to 430 hops of 1024 samples, so block starts stay on one grid across chunks.
     */
    private static final int AUTO_TUNE_CHUNK_SAMPLES = 440320;
    /**
     * The window is twice the hop, so blocks overlap by half; YIN searches lags up to half the
     * window, 1024 samples, which at 44100 Hz reaches down to about 43 Hz.
     */
    private static final int AUTO_TUNE_WINDOW_SIZE = 2048;
    private static final int AUTO_TUNE_HOP_SIZE = 1024;

    // YIN pitch detection; returns the frequency in Hz, or -1 when no pitch is found.
    private double detectPitchYIN(double[] buf, int sr) {
        int len = buf.length, hb = len / 2;
        double[] diff = new double[hb], cmnd = new double[hb];
        // The difference function compares the first half of the window with copies shifted by
        // each lag; a periodic signal gives a small value at its period.
        for (int tau = 0; tau < hb; tau++) { double sum = 0; for (int j = 0; j < hb; j++) { double d = buf[j] - buf[j+tau]; sum += d*d; } diff[tau] = sum; }
        cmnd[0] = 1; double sb = 0;
        // Each value is divided by the running mean of earlier values, which removes the dip at
        // small lags. For silence every difference is 0, so 0/0 gives NaN, no comparison below
        // succeeds, and the method returns -1.
        for (int tau = 1; tau < hb; tau++) { sb += diff[tau]; cmnd[tau] = diff[tau] * tau / sb; }
        int tb = -1;
        // The first lag from 2 onward below 0.15 is taken, then followed down to the bottom of its
        // dip, so the period's minimum is chosen rather than the first point under the threshold.
        for (int tau = 2; tau < hb; tau++) { if (cmnd[tau] < 0.15) { while (tau+1 < hb && cmnd[tau+1] < cmnd[tau]) tau++; tb = tau; break; } }
        if (tb < 0) return -1;
        // A parabola through the minimum and its two neighbours refines the lag to a fraction of a
        // sample before dividing the sample rate by it.
        double rt = tb; if (tb > 0 && tb < hb - 1) { double s0 = cmnd[tb-1], s1 = cmnd[tb], s2 = cmnd[tb+1]; rt += (s0 - s2) / (2 * (s0 - 2 * s1 + s2)); }
        return (double) sr / rt;
    }

    private double findNearestScaleNote(double inputNote, double[] scale) {
        double best = scale[0], bestDist = Double.MAX_VALUE;
        // Distances also compare against each scale note shifted an octave up and down, so notes
        // near 12 can match 0; ties keep the earlier scale note, and the unshifted scale value is
        // returned.
        for (double v : scale) { double d = Math.min(Math.abs(inputNote - v), Math.min(Math.abs(inputNote - (v + 12)), Math.abs(inputNote - (v - 12)))); if (d < bestDist) { bestDist = d; best = v; } }
        return best;
    }
}
