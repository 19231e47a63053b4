/*
 * Generates a silent audio file of a chosen length, format, bitrate, sample rate and channel
 * count. The three time fields feed a live total, and four rows of tappable chips set the selected
 * indexes into parallel constant arrays. On generate, the duration is checked and a name is asked
 * for through ConversionDialog. An ffmpeg argument list built on the lavfi anullsrc silence source
 * is then run by AudioEngine, with a blocking overlay showing progress. On success the file is
 * recorded as an AudioProject and the result screen opens.
 */
package com.welteno.audio.editor.ui.blankaudio;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityBlankAudioBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.ui.saveresult.SaveResultActivity;
import com.welteno.audio.editor.view.FlowLayout;

import dialog.ConversionDialog;

import java.io.File;
import java.util.Locale;

import app.files.MediaUtils;

/**
 * Screen that holds the current chip selections and the view binding, and which every asynchronous
 * callback checks through isUiAlive before touching views.
 */
public class BlankAudioActivity extends AdAwareActivity {

    /**
     * Display labels and values are parallel arrays, so the same selected index reads both: index
     * 0 is the label "MP3" and the value "mp3".
     */
    private static final String[] FORMATS       = {"MP3","WAV","AAC","FLAC","M4A","OGG","OPUS","AIFF","OGA","3GP","AMR"};
    private static final String[] FORMAT_VALUES = {"mp3","wav","aac","flac","m4a","ogg","opus","aiff","oga","3gp","amr"};
    private static final String[] BITRATE_LABELS = {"32 kbps","64 kbps","96 kbps","128 kbps","160 kbps","192 kbps","256 kbps","320 kbps"};
    /**
     * Bits per second, divided by 1000 when building the ffmpeg -b:a option, so 192000 becomes
     * "192k".
     */
    private static final int[]    BITRATE_VALUES = {32000,64000,96000,128000,160000,192000,256000,320000};
    private static final String[] SAMPLE_RATE_LABELS = {"8000 Hz","11025 Hz","16000 Hz","22050 Hz","32000 Hz","44100 Hz","48000 Hz","96000 Hz"};
    private static final int[]    SAMPLE_RATES = {8000,11025,16000,22050,32000,44100,48000,96000};
    private static final String[] CHANNELS        = {"Mono","Stereo"};
    private static final int[]    CHANNEL_VALUES  = {1,2};

    /**
     * String resource used both as the dialog's default name and as the fallback passed when
     * sanitizing the typed name.
     */
    private static final int MODULE_NAME_RES   = R.string.app_name_blank_audio_generator;
    private static final int COLOR_CHIP_TEXT_SELECTED = 0xFF14A3FF;
    private static final int COLOR_CHIP_TEXT_NORMAL   = 0xFF999999;
    private static final int COLOR_BACKGROUND         = 0xFF121218;

    private ActivityBlankAudioBinding binding;

    /**
     * Defaults point into the arrays above: MP3, 192 kbps, 44100 Hz and Stereo.
     */
    private int selectedFormatIndex    = 0;
    private int selectedBitrateIndex   = 5;
    private int selectedSampleRateIndex = 5;
    private int selectedChannelIndex   = 1;

    /**
     * Filled by setupChipGroups. The click lambdas read these fields, which are assigned before
     * any click can arrive.
     */
    private TextView[] formatChips, bitrateChips, sampleRateChips, channelChips;
    /**
     * Keyboard state from the previous layout pass, so focus is cleared only on the
     * visible-to-hidden transition.
     */
    private boolean keyboardVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every setup method below dereferences binding, so inflation must come first.
        binding = ActivityBlankAudioBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupToolbar();
        setupDurationInputs();
        setupKeyboardFocusHandling();
        setupLoadingOverlay();
        setupChipGroups();
    }

    private void setupLoadingOverlay() {
        // A view only gets key events while it holds focus, which showLoading requests. Back is
        // then swallowed while the overlay is visible, so the user cannot leave mid-generation
        // this way.
        binding.loadingOverlay.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && binding.loadingOverlay.getVisibility() == View.VISIBLE) {
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the binding makes isUiAlive false, so late engine callbacks stop touching views.
        binding = null;
    }

    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat( getWindow(), getWindow().getDecorView());
        // Passing false gives light icons, which suit the dark bar colour set above.
        insetsController.setAppearanceLightStatusBars( false);
        insetsController.setAppearanceLightNavigationBars( false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> finish());
        binding.btnGenerate.setOnClickListener(v -> onGenerateClicked());
    }

    private void onGenerateClicked() {
        // The hours, minutes and seconds fields are summed. An empty or unparsable total is 0 and
        // is rejected here.
        long totalDuration = getTotalDurationSeconds();
        if (totalDuration <= 0) {
            Toast.makeText(this, R.string.blankaudio_toast_invalid_duration, Toast.LENGTH_SHORT).show();
            return;
        }
        // The upper limit is 7200 seconds (two hours); 2:00:01 is refused.
        if (totalDuration > 2 * 60 * 60) {
            Toast.makeText(this, R.string.blankaudio_toast_max_duration, Toast.LENGTH_SHORT).show();
            return;
        }
        new ConversionDialog(this, getString(MODULE_NAME_RES), fileName -> {
            // The name typed in the dialog is passed through MediaUtils.sanitizeFileName, with the
            // module name as its second argument, before generation starts.
            String safeName = MediaUtils.sanitizeFileName(fileName, getString(MODULE_NAME_RES));
            generateBlankAudio(totalDuration, safeName);
        }).show();
    }

    private void generateBlankAudio(long durationSeconds, String outputName) {
        // The overlay appears at 0% before the engine starts, so the first progress callback only
        // changes the text.
        showLoading(getString(R.string.progress_converting) + " 0%");

        File outDir        = MediaUtils.getAppAudioDir(this);
        String format      = FORMAT_VALUES[selectedFormatIndex];
        int sampleRate     = SAMPLE_RATES[selectedSampleRateIndex];
        int channels       = CHANNEL_VALUES[selectedChannelIndex];
        // The extension comes from the selected format value, so the file name and the codec
        // chosen in buildFFmpegCommand agree.
        String outputFileName = MediaUtils.buildFileName(outputName, format);
        File   outputFile  = new File(outDir, outputFileName);

        String[] cmd = buildFFmpegCommand(
                durationSeconds, sampleRate, channels, format,
                BITRATE_VALUES[selectedBitrateIndex], outputFile.getAbsolutePath());

        // Besides the argument list, the engine gets the output path and the expected length in
        // milliseconds.
        AudioEngine.runFFmpegWithDuration(cmd,
                new AudioEngine.ProcessCallback() {
                    @Override
                    public void onProgress(int percent) {
                        // updateLoadingText handles being called on or off the main thread.
                        updateLoadingText(
                                getString(R.string.progress_converting) + " " + percent + "%");
                    }
                    @Override
                    public void onSuccess(String outputPath) {
                        if (!isUiAlive()) return;
                        hideLoading();
                        // The duration stored is the requested one: 90 seconds is saved as 90000
                        // ms.
                        String libraryPath = saveProject(
                                outputPath, durationSeconds * 1000L, format);
                        Toast.makeText(BlankAudioActivity.this,
                                R.string.blankaudio_success, Toast.LENGTH_SHORT).show();
                        // RESULT_OK is set for whoever started this screen. The activity is not
                        // finished, so Back from the result screen returns here.
                        setResult(android.app.Activity.RESULT_OK);
                        openSaveResult(libraryPath);
                    }
                    @Override
                    public void onError(String errorMessage) {
                        if (!isUiAlive()) return;
                        hideLoading();
                        // A null engine message falls back to the generic error string.
                        Toast.makeText(BlankAudioActivity.this,
                                errorMessage != null
                                        ? errorMessage
                                        : getString(R.string.blankaudio_error_generic),
                                Toast.LENGTH_LONG).show();
                    }
                },
                outputFile.getAbsolutePath(),
                durationSeconds * 1000L);
    }

    /**
     * Every branch uses lavfi's anullsrc to produce silence at the chosen rate and layout, with -t
     * cutting it to the requested seconds and -y overwriting an existing file. Example: 44100 Hz
     * stereo gives "anullsrc=r=44100:cl=stereo".
     */
    private String[] buildFFmpegCommand(long durationSeconds, int sampleRate,
                                        int channels, String ext, int bitrateVal,
                                        String output) {
        String seconds = String.valueOf(durationSeconds);
        String layout  = channelLayout(channels);
        String anullsrc = "anullsrc=r=" + sampleRate + ":cl=" + layout;
        String bitrate  = (bitrateVal / 1000) + "k";

        switch (ext) {
            // Uncompressed and lossless branches pass no -b:a, so the bitrate selection has no
            // effect for WAV, FLAC and AIFF.
            case "wav":
                return new String[]{"-y", "-f", "lavfi", "-i", anullsrc,
                        "-t", seconds, "-acodec", "pcm_s16le", output};
            case "flac":
                return new String[]{"-y", "-f", "lavfi", "-i", anullsrc,
                        "-t", seconds, "-acodec", "flac", output};
            case "aac": case "m4a":
                return new String[]{"-y", "-f", "lavfi", "-i", anullsrc,
                        "-t", seconds, "-acodec", "aac", "-b:a", bitrate, output};
            case "ogg": case "oga":
                return new String[]{"-y", "-f", "lavfi", "-i", anullsrc,
                        "-t", seconds, "-acodec", "libvorbis", "-b:a", bitrate, output};
            case "opus":
                return new String[]{"-y", "-f", "lavfi", "-i", anullsrc,
                        "-t", seconds, "-acodec", "libopus", "-b:a", bitrate, output};
            case "aiff":
                return new String[]{"-y", "-f", "lavfi", "-i", anullsrc,
                        "-t", seconds, "-acodec", "pcm_s16be", output};
            // For 3GP and AMR the chosen sample rate, channels and bitrate are all ignored. The
            // source is fixed at 8000 Hz mono and AMR-NB is encoded at 12.2k.
            case "3gp": case "amr":
                return new String[]{"-y", "-f", "lavfi", "-i", "anullsrc=r=8000:cl=mono",
                        "-t", seconds, "-acodec", "libopencore_amrnb", "-b:a", "12.2k", output};
            // Unmatched extensions fall through to MP3 encoding.
            case "mp3": default:
                return new String[]{"-y", "-f", "lavfi", "-i", anullsrc,
                        "-t", seconds, "-acodec", "libmp3lame", "-b:a", bitrate, output};
        }
    }

    private String channelLayout(int channels) {
        // Any count other than 1 is treated as stereo.
        return (channels == 1) ? "mono" : "stereo";
    }

    private String saveProject(String outputPath, long durationMs, String format) {
        // MediaUtils.resolveAudioPath turns the engine's reported output path into the path stored
        // in the record and returned to the caller.
        String path = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            // File.length returns 0 for a missing file, so a record can still be written with size
            // 0.
            long fileSize = new File(path).length();
            AudioProject project = new AudioProject(
                    new File(path).getName(), path, durationMs,
                    format.toUpperCase(Locale.US), fileSize);
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {}
        return path;
    }

    private void openSaveResult(String filePath) {
        Intent intent = new Intent(this, SaveResultActivity.class);
        intent.putExtra("save_result_file_path",       filePath);
        // The result screen receives this activity's class name, telling it which screen produced
        // the file.
        intent.putExtra("save_result_source_activity", getClass().getName());
        startActivity(intent);
    }

    private void setupDurationInputs() {
        // One watcher is shared by all three fields, and any edit to any of them recomputes the
        // total label.
        TextWatcher watcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { updateTotalDuration(); }
        };
        binding.etHours.addTextChangedListener(watcher);
        binding.etMinutes.addTextChangedListener(watcher);
        binding.etSeconds.addTextChangedListener(watcher);
    }

    private void updateTotalDuration() {
        long total = getTotalDurationSeconds();
        int h = (int)(total / 3600);
        // Fields are not limited to their usual ranges, so the label normalizes. Example: 1 h, 30
        // min, 5 s is 5405 s; h = 1, m = 1805 / 60 = 30, s = 5, shown as "Total: 01:30:05".
        // Entering 90 minutes alone also shows 01:30:00.
        int m = (int)((total % 3600) / 60);
        int s = (int)(total % 60);
        binding.tvTotalDuration.setText(
                String.format(Locale.US, "Total: %02d:%02d:%02d", h, m, s));
    }

    private long getTotalDurationSeconds() {
        // Long multipliers keep the arithmetic in long, so large hour values do not overflow int
        // before the two-hour check.
        return getEditTextInt(binding.etHours) * 3600L
                + getEditTextInt(binding.etMinutes) * 60L
                + getEditTextInt(binding.etSeconds);
    }

    private int getEditTextInt(android.widget.EditText et) {
        // Empty, non-numeric or out-of-int-range text yields 0. Text that parses as negative
        // counts negatively, and the generate check rejects totals at or below zero.
        String s = et.getText() != null ? et.getText().toString().trim() : "";
        if (s.isEmpty()) return 0;
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return 0; }
    }

    private void setupKeyboardFocusHandling() {
        View root = binding.getRoot();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (!isUiAlive()) return;
            Rect visibleFrame = new Rect();
            root.getWindowVisibleDisplayFrame(visibleFrame);
            int screenHeight = root.getRootView().getHeight();
            // The keyboard counts as shown when more than 15% of the root height is hidden.
            // Example: a 2000 px root with a 1500 px visible frame hides 500 px, which is above
            // 300, so it counts as shown.
            boolean isKeyboardVisible = (screenHeight - visibleFrame.height()) > screenHeight * 0.15f;
            // When the keyboard closes, the time fields drop focus so the cursor does not stay in
            // a field the user has left.
            if (keyboardVisible && !isKeyboardVisible) clearTimeInputFocus();
            keyboardVisible = isKeyboardVisible;
        });
    }

    private void clearFocusIfTimeInput(EditText editText) {
        if (editText != null && editText.hasFocus()) editText.clearFocus();
    }

    private void clearTimeInputFocus() {
        clearFocusIfTimeInput(binding.etHours);
        clearFocusIfTimeInput(binding.etMinutes);
        clearFocusIfTimeInput(binding.etSeconds);
        // Asks the root view to take the focus released by the time fields.
        binding.getRoot().requestFocus();
    }

    private void setupChipGroups() {
        // Each callback stores the tapped index and repaints its own row, leaving the other groups
        // unchanged.
        formatChips = buildChips(binding.flowFormat, FORMATS, index -> {
            selectedFormatIndex = index; updateSelection(formatChips, index); });
        bitrateChips = buildChips(binding.flowBitrate, BITRATE_LABELS, index -> {
            selectedBitrateIndex = index; updateSelection(bitrateChips, index); });
        sampleRateChips = buildChips(binding.flowSampleRate, SAMPLE_RATE_LABELS, index -> {
            selectedSampleRateIndex = index; updateSelection(sampleRateChips, index); });
        channelChips = buildChips(binding.flowChannel, CHANNELS, index -> {
            selectedChannelIndex = index; updateSelection(channelChips, index); });
        // Paints the default selections, since buildChips styles every chip as unselected.
        updateSelection(formatChips,       selectedFormatIndex);
        updateSelection(bitrateChips,      selectedBitrateIndex);
        updateSelection(sampleRateChips,   selectedSampleRateIndex);
        updateSelection(channelChips,      selectedChannelIndex);
    }

    private TextView[] buildChips(FlowLayout flow,
                                  String[] labels, ChipClickListener listener) {
        // Existing children are removed first, so calling this again does not duplicate chips.
        flow.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp converted to pixels and truncated. At density 2.75, 32 dp becomes 88 px.
        int h  = (int)(32 * density);
        int ph = (int)(14 * density);
        int md = (int)(10 * density);
        flow.setHorizontalSpacing(md);
        flow.setVerticalSpacing(md);
        TextView[] chips = new TextView[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // A per-iteration final copy is needed because the click lambda captures the index.
            final int index = i;
            TextView chip = new TextView(this);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, h);
            chip.setLayoutParams(lp);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(ph, 0, ph, 0);
            chip.setText(labels[i]);
            chip.setTextColor(COLOR_CHIP_TEXT_NORMAL);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            chip.setBackgroundResource(R.drawable.bg_chip_unselected);
            chip.setClickable(true);
            chip.setFocusable(true);
            chip.setOnClickListener(v -> listener.onChipClick(index));
            flow.addView(chip);
            chips[i] = chip;
        }
        return chips;
    }

    private void updateSelection(TextView[] chips, int selectedIndex) {
        // Skips a row that has not been built yet. An out-of-range index leaves every chip
        // unselected.
        if (chips == null) return;
        for (int i = 0; i < chips.length; i++) {
            boolean sel = (i == selectedIndex);
            chips[i].setBackgroundResource(sel
                    ? R.drawable.bg_chip_selected
                    : R.drawable.bg_chip_unselected);
            chips[i].setTextColor(sel ? COLOR_CHIP_TEXT_SELECTED : COLOR_CHIP_TEXT_NORMAL);
        }
    }

    /**
     * Guards all view access from callbacks: no binding, a finishing activity or a destroyed
     * activity all count as not alive.
     */
    private boolean isUiAlive() { return binding != null && !isFinishing() && !isDestroyed(); }

    private void showLoading(String message) {
        if (!isUiAlive()) return;
        binding.tvLoadingText.setText(message);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        // The overlay is raised above its siblings and given focus, so it covers the form and
        // receives the Back key.
        binding.loadingOverlay.bringToFront();
        binding.loadingOverlay.requestFocus();
    }

    private void hideLoading() { if (isUiAlive()) binding.loadingOverlay.setVisibility(View.GONE); }

    private void updateLoadingText(String message) {
        if (!isUiAlive()) return;
        if (Looper.myLooper() == Looper.getMainLooper()) { binding.tvLoadingText.setText(message); return; }
        // The alive check runs again inside the posted task, because the activity may be destroyed
        // before the task runs.
        runOnUiThread(() -> { if (isUiAlive()) binding.tvLoadingText.setText(message); });
    }

    /**
     * Callback that buildChips passes the tapped chip's position in its label array.
     */
    private interface ChipClickListener { void onChipClick(int index); }
}
