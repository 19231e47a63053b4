/*
 * Drives a recording screen: it binds RecorderService and, through the RecorderCallback methods,
 * turns the service's state, meter and completion events into waveform, timer and button updates.
 * Recording options chosen in a popup of chips and check rows live in index and flag fields here.
 * They are read when a recording starts (buildConfig) and again when saving (performSave and
 * convertRecording), which either copies the finished WAV or runs FFmpeg through AudioEngine on a
 * worker thread. hasRecording and recordedWavFile are the shared state that gates saving, preview
 * playback, the record button's routing and whether the temp file is deleted on exit. Countdown
 * ticks, preview progress and results from worker threads are all posted on one main-thread
 * Handler, which onDestroy clears.
 */
package com.welteno.audio.editor.ui.recorder;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityRecorderBinding;
import com.welteno.audio.editor.databinding.DialogOutputDeleteBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.ui.saveresult.SaveResultActivity;
import com.welteno.audio.editor.view.FlowLayout;
import com.welteno.audio.editor.view.WaveformView;

import app.files.MediaUtils;
import utils.PermissionUtils;

import dialog.ConversionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 录音页面。
 *
 * <p>职责包括：申请麦克风权限、绑定 {@link RecorderService}、展示波形和计时信息、
 * 根据录音状态切换按钮与布局，以及录制完成后的保存、转换和跳转结果页。</p>
 */
public class RecorderActivity extends AdAwareActivity
        implements RecorderService.RecorderCallback {

    private static final int MODULE_NAME_RES = R.string.module_name_recorder;

    // UI 使用的固定颜色常量。
    private static final int COLOR_BACKGROUND = 0xFF121218;
    /**
     * Grey is the unselected chip text and the status colour in the ready and preview states; the
     * blue is the selected chip text and also the paused status colour.
     */
    private static final int COLOR_CHIP_TEXT_NORMAL = 0xFF999999;
    private static final int COLOR_CHIP_TEXT_SELECTED = 0xFF14A3FF;
    /**
     * Output formats offered as chips; performSave copies the raw file when the choice is WAV and
     * sends every other entry through FFmpeg, where MP3 uses libmp3lame and the rest use aac.
     */
    private static final String[] FORMATS = {"MP3", "WAV", "M4A", "AAC"};
    /**
     * Parallel to SAMPLE_RATE_LABELS: one selectedSampleRateIndex picks from both, so the two
     * arrays must keep the same length and order.
     */
    private static final int[] SAMPLE_RATES = {16000, 22050, 44100, 48000};
    private static final String[] SAMPLE_RATE_LABELS = {"16kHz", "22kHz", "44.1kHz", "48kHz"};
    /**
     * Parallel to BIT_RATE_LABELS; the numeric value goes into RecordingConfig, while the FFmpeg
     * bitrate argument is built from the label text.
     */
    private static final int[] BIT_RATES = {64000, 128000, 192000, 256000, 320000};
    private static final String[] BIT_RATE_LABELS = {"64k", "128k", "192k", "256k", "320k"};
    /**
     * Indexed by selectedCountdownIndex, which the popup chips set from positions in
     * R.array.recorder_countdown, so that resource array must list matching entries in the same
     * order; 0 means recording starts at once.
     */
    private static final int[] COUNTDOWN_SECONDS = {0, 3, 5, 10};

    /**
     * Main-looper handler shared by the countdown, the preview progress loop and results posted
     * back from the save thread; onDestroy drops everything queued on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Registered as a field initializer so it exists before the activity starts, which androidx
     * requires for result launchers; it is launched at creation and on each record tap made
     * without permission.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                // A grant needs no action here; a denial opens the dialog that leads to the app's
                // system settings page.
                if (!granted) showRecordPermissionDialog();
            });

    /**
     * Set to null at the end of onDestroy; asynchronous paths check isUiAlive before touching it.
     */
    private ActivityRecorderBinding binding;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, so every use is
     * null-checked; serviceBound tracks whether unbindService must still run.
     */
    private RecorderService recorderService;
    private boolean serviceBound;
    /**
     * Keeps a second permission dialog from stacking on the first; the dialog's dismiss listener
     * clears it.
     */
    private boolean recordPermissionDialogShowing;
    /**
     * True from onRecordingCompleted until the take is discarded or a new recording starts; it
     * enables saving and preview, makes the record button ask save-or-discard, and keeps onDestroy
     * from deleting the file.
     */
    private boolean hasRecording;
    /**
     * Temporary WAV handed over by the service; cleanupRecordingFile deletes it and sets this to
     * null.
     */
    private File recordedWavFile;
    /**
     * Length reported with the completed take; it maps seek ratios to milliseconds, turns player
     * position into progress, and stands in when the saved file's duration reads as zero or less.
     */
    private long recordedDurationMs;
    /**
     * Created lazily by preparePreviewPlayer on the first play or seek, kept across pause, and
     * released by stopPreviewPlayback.
     */
    private MediaPlayer previewPlayer;
    private Runnable previewProgressRunnable;
    private Runnable countdownRunnable;
    /**
     * Seconds still to display; it drops by one per tick, and recording starts on the tick that
     * finds it at zero.
     */
    private int countdownRemaining;
    /**
     * Rebuilt on each open of the settings popup; dismissed when recording starts or the state
     * turns active.
     */
    private PopupWindow settingsPopup;
    /**
     * Default picks are MP3, 44.1kHz, 128k and the 3-second countdown, with noise suppression on
     * and the other two switches off.
     */
    private int selectedFormatIndex = 0;
    private int selectedSampleRateIndex = 2;
    private int selectedBitRateIndex = 1;
    private int selectedCountdownIndex = 1;
    private boolean noiseSuppressionEnabled = true;
    private boolean autoGainEnabled;
    private boolean skipSilenceEnabled;

    /**
     * Wires the bound service to this activity as its callback; the reference and flag are cleared
     * again if the service disconnects.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            recorderService = ((RecorderService.LocalBinder) iBinder).getService();
            // From here on, state, meter, completion and error events reach the RecorderCallback
            // methods below.
            recorderService.setCallback(RecorderActivity.this);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The callback is detached before the reference is dropped.
            if (recorderService != null) recorderService.setCallback(null);
            recorderService = null;
            serviceBound = false;
        }
    };

    /**
     * 创建录音页，完成 ViewBinding、系统栏风格、服务绑定和权限申请。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRecorderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupSystemBars();
        setupToolbar();
        setupSettings();
        // setupControls ends by drawing the IDLE state, which is what the screen shows until the
        // service connects and reports its own state.
        setupControls();
        // Binding completes asynchronously, so recorderService is still null right after this
        // call; a record tap before the connection arrives ends in the failure toast in
        // startRecording.
        bindRecorderService();
        // Permission is asked up front; onRecordClicked asks again on each tap while it is
        // missing.
        if (!PermissionUtils.hasRecordPermission(this)) {
            requestPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * 页面可见时按服务当前状态刷新 UI。
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until the connection arrives; afterwards it resyncs the buttons with whatever
        // the service did while the page was hidden.
        if (recorderService != null) updateUiForState(recorderService.getState());
    }

    /**
     * 未在录音时释放预览播放。
     */
    @Override
    protected void onPause() {
        super.onPause();
        // A preview is released when leaving the page, unless the service reports it is recording.
        if (recorderService == null || !recorderService.isRecording()) {
            stopPreviewPlayback();
        }
    }

    /**
     * 页面销毁时清理回调、预览播放器和设置弹窗，仅在未保留录音时删除临时文件。
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping all queued work keeps countdown ticks, the preview progress loop and pending
        // save results from running after the views go away.
        mainHandler.removeCallbacksAndMessages(null);
        cancelCountdown();
        stopPreviewPlayback();
        if (settingsPopup != null) {
            settingsPopup.dismiss();
            settingsPopup = null;
        }
        // Cleared before unbinding so the service holds no reference back into a destroyed
        // activity.
        if (recorderService != null) recorderService.setCallback(null);
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // The temp WAV survives configuration changes and any case where a finished take exists;
        // otherwise it is deleted.
        if (!isChangingConfigurations() && !hasRecording) cleanupRecordingFile();
        // After this, isUiAlive returns false, which the worker-thread and player callbacks rely
        // on.
        binding = null;
    }

    /**
     * 处理返回键：录音中提示退出，已有录音时提示保存或放弃，否则正常返回。
     */
    @Override
    public void onBackPressed() {
        // Priority order: an active recording asks to exit and discard, a finished take asks to
        // save or discard, and only a page with neither closes directly.
        if (recorderService != null && recorderService.isRecording()) {
            showActiveRecordingBackDialog();
        } else if (hasRecording) {
            promptSaveOrDiscard(true);
        } else {
            // The settings popup is closed before the activity finishes so it is not left attached
            // to a closing window.
            if (settingsPopup != null) settingsPopup.dismiss();
            super.onBackPressed();
        }
    }

    /**
     * 配置状态栏颜色和导航栏颜色，保持录音页的深色主题一致性。
     */
    private void setupSystemBars() {
        // Both bars take the page background colour, and the light-appearance flags are turned off
        // so their icons draw light on the dark colour.
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);
        WindowInsetsControllerCompat insets = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insets.setAppearanceLightStatusBars(false);
        insets.setAppearanceLightNavigationBars(false);
    }

    /**
     * 设置顶部工具栏；保存按钮仅在已有录音时才响应。
     */
    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> onBackPressed());
        // updateUiForState also dims and disables this button; this check keeps a click from doing
        // anything when no take exists.
        binding.btnSave.setOnClickListener(v -> {
            if (hasRecording) {
                showSaveOnlyDialog();
            }
        });
    }

    /**
     * 设置入口点击时打开参数面板（录音中不响应），并刷新摘要文本。
     */
    private void setupSettings() {
        binding.settingsSummary.setOnClickListener(v -> {
            // While recording, taps on the summary are ignored; updateUiForState also disables it
            // during recording and pause.
            if (recorderService != null && recorderService.isRecording()) return;
            showSettingsPopup();
        });
        updateSettingsSummary();
    }

    /**
     * 绑定录音主按钮、长按停止和预览播放点击事件。
     */
    private void setupControls() {
        // Starts from an empty waveform with zero length and no selection, so nothing from an
        // earlier state is drawn.
        binding.waveformView.setAmplitudes(new float[0]);
        binding.waveformView.setTotalDurationMs(0);
        binding.waveformView.setShowSelection(false);
        binding.waveformView.setPlaybackCursorVisible(true);
        binding.waveformView.setPlaybackProgress(0f);
        binding.waveformView.setOnWaveformTouchListener(new WaveformView.OnWaveformTouchListener() {
            @Override
            public void onSelectionChanged(float start, float end) {
                // 录音页不使用选区。
            }

            @Override
            public void onSeek(float ratio) {
                // Seeking applies only to a finished take; seekPreviewFromWaveform returns early
                // otherwise.
                seekPreviewFromWaveform(ratio);
            }
        });
        binding.btnRecord.setOnClickListener(v -> onRecordClicked());
        // Returns true only when it asked the service to pause, consuming the press; otherwise the
        // long press falls through to normal click handling.
        binding.btnRecord.setOnLongClickListener(v -> {
            if (recorderService != null && recorderService.isRecording()) {
                // stopRecording asks the service to pause() the take.
                stopRecording();
                return true;
            }
            return false;
        });
        binding.btnPreviewPlay.setOnClickListener(v -> {
            // During recording this button ends the take through stopRecording; otherwise it plays
            // or pauses the preview of the finished file.
            if (recorderService != null && recorderService.isRecording()) {
                stopRecording();
            } else {
                togglePreviewPlayback();
            }
        });
        // Initial state before any service event; the preview button stays disabled because
        // hasRecording is false.
        updateUiForState(RecorderService.RecorderState.IDLE);
    }

    /**
     * 绑定录音服务。
     */
    private void bindRecorderService() {
        // BIND_AUTO_CREATE creates the service if it is not running; onDestroy releases the
        // binding.
        bindService(new Intent(this, RecorderService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * 录音主按钮的行为路由。
     */
    private void onRecordClicked() {
        // Permission is rechecked on every tap, since it can be revoked from system settings while
        // the page is open.
        if (!PermissionUtils.hasRecordPermission(this)) {
            requestPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
            return;
        }
        // A finished take must be saved or discarded before a new one; discarding from that dialog
        // starts the next recording right away.
        if (hasRecording) {
            promptSaveOrDiscard(false);
        } else if (recorderService != null && recorderService.isRecording()) {
            // While recording, the tap goes to onPauseClicked, which calls stop() or resume()
            // depending on the exact state.
            onPauseClicked();
        } else {
            // With the default index 1 this is 3, giving three visible ticks before startRecording
            // runs.
            int seconds = COUNTDOWN_SECONDS[selectedCountdownIndex];
            if (seconds > 0) {
                // 倒计时只在 Activity 层维护，最终仍然由 startRecording() 统一触发服务。
                startCountdown(seconds);
            } else {
                startRecording();
            }
        }
    }

    /**
     * 实际启动录音服务，并把当前 UI 拼出来的录制配置交给服务。
     */
    private void startRecording() {
        // Also reached when a countdown ends before the service has connected.
        if (recorderService == null) {
            Toast.makeText(this, R.string.recorder_error_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Clears every trace of the previous take: popup, preview player, temp file, flag,
        // duration and waveform.
        if (settingsPopup != null) settingsPopup.dismiss();
        stopPreviewPlayback();
        cleanupRecordingFile();
        hasRecording = false;
        recordedDurationMs = 0;
        binding.waveformView.setAmplitudes(new float[0]);
        binding.waveformView.setTotalDurationMs(0);
        binding.waveformView.setPlaybackProgress(0f);
        binding.waveformView.setPlaybackCursorVisible(true);
        // 先以前台服务方式启动录音服务，再交给已绑定的服务开始录制。
        ContextCompat.startForegroundService(this, new Intent(this, RecorderService.class));
        // buildConfig reads the selections as they stand at this moment.
        recorderService.start(buildConfig());
    }

    /**
     * 按服务当前状态分派：录制中调用 stop()，已暂停则 resume()。
     */
    private void onPauseClicked() {
        // RECORDING goes to stop() and PAUSED to resume(); any other state leaves the service
        // untouched.
        if (recorderService == null) return;
        if (recorderService.getState() == RecorderService.RecorderState.RECORDING) {
            recorderService.stop();
        } else if (recorderService.getState() == RecorderService.RecorderState.PAUSED) {
            recorderService.resume();
        }
    }

    /**
     * 请求服务结束当前录音，等待用户后续保存或丢弃。
     */
    private void stopRecording() {
        // Reached from the long press and from the preview button while recording; it calls
        // pause() on the service.
        if (recorderService != null) recorderService.pause();
    }

    /**
     * 把当前表单收集的所有录制参数汇总成 {@link RecordingConfig}。
     *
     * @return 可供服务使用的录制配置对象
     */
    private RecordingConfig buildConfig() {
        // Each index picks from its parallel array, e.g. the defaults give MP3, 44100 and 128000;
        // the last argument is the fixed value 3 on every call.
        return new RecordingConfig(FORMATS[selectedFormatIndex], SAMPLE_RATES[selectedSampleRateIndex],
                BIT_RATES[selectedBitRateIndex], noiseSuppressionEnabled, autoGainEnabled, skipSilenceEnabled, 3);
    }

    /**
     * 根据倒计时秒数显示悬浮文本，结束后自动触发正式录音启动。
     */
    private void startCountdown(int seconds) {
        // A countdown already running is cancelled so two runnables never tick the same counter.
        cancelCountdown();
        countdownRemaining = seconds;
        binding.tvCountdownOverlay.setVisibility(View.VISIBLE);
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Trace for 3 seconds: ticks show 3, 2 and 1 one second apart, and the fourth tick
                // finds 0, hides the overlay and starts recording.
                if (countdownRemaining <= 0) {
                    binding.tvCountdownOverlay.setVisibility(View.GONE);
                    startRecording();
                } else {
                    binding.tvCountdownOverlay.setText(getString(R.string.recorder_countdown, countdownRemaining));
                    countdownRemaining--;
                    // The same runnable reposts itself; cancelCountdown removes it by this
                    // reference.
                    mainHandler.postDelayed(this, 1000);
                }
            }
        };
        // The first tick runs on the next loop turn, not after a delay, so the first number
        // appears at once.
        mainHandler.post(countdownRunnable);
    }

    /**
     * 取消倒计时时同步清掉 Runnable 和可见文本。
     */
    private void cancelCountdown() {
        if (countdownRunnable != null) {
            mainHandler.removeCallbacks(countdownRunnable);
            countdownRunnable = null;
        }
        // Hiding the overlay needs binding, so onDestroy calls this before it sets binding to
        // null.
        binding.tvCountdownOverlay.setVisibility(View.GONE);
    }

    /**
     * 显示录制中回退确认，确认后退出并丢弃当前录制。
     */
    private void showActiveRecordingBackDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View content = getLayoutInflater().inflate(R.layout.dialog_recorder_recording_exit, null);
        dialog.setContentView(content);
        TextView exitButton = content.findViewById(R.id.btn_exit);
        TextView cancelButton = content.findViewById(R.id.btn_cancel);
        // Exit dismisses first and then discards and leaves the page; cancel keeps the recording
        // running.
        exitButton.setOnClickListener(v -> {
            dialog.dismiss();
            discardActiveRecordingAndExit();
        });
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        // The window is adjusted after show(): a transparent background lets the layout's own
        // shape show, and the width fills the screen.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 录制中返回时直接解绑 callback 并让服务丢弃当前录音。
     */
    private void discardActiveRecordingAndExit() {
        if (recorderService != null) {
            // The callback is cleared before discard() so no event the service raises while
            // discarding reaches an activity that is finishing.
            recorderService.setCallback(null);
            recorderService.discard();
        }
        // Local state is cleared too, so onDestroy also treats the file as disposable.
        hasRecording = false;
        cleanupRecordingFile();
        finish();
    }

    /**
     * 把当前波形、计时器和播放器恢复到空闲态。
     */
    private void discardCurrentRecording() {
        // Unlike discardActiveRecordingAndExit, this leaves the service alone and only resets
        // local state and the waveform.
        stopPreviewPlayback();
        cleanupRecordingFile();
        hasRecording = false;
        recordedDurationMs = 0;
        binding.waveformView.setAmplitudes(new float[0]);
        binding.waveformView.setTotalDurationMs(0);
        binding.waveformView.setPlaybackProgress(0f);
        // With hasRecording false this lands in the idle branch, which also resets the timer and
        // hides the size.
        updateUiForState(RecorderService.RecorderState.IDLE);
    }

    /**
     * 提供“直接保存”的快捷入口：通过命名弹窗取得文件名后保存。
     */
    private void showSaveOnlyDialog() {
        // Needs a finished take whose file still exists on disk.
        if (!hasRecording || recordedWavFile == null || !recordedWavFile.exists()) return;
        stopPreviewPlayback();
        // The dialog starts from the module name; the entered name is sanitized, with the module
        // name as fallback, before saving.
        new ConversionDialog(this, getString(R.string.module_name_recorder),
                newName -> performSave(MediaUtils.sanitizeFileName(newName, getString(R.string.module_name_recorder)))).show();
    }

    /**
     * 按返回意图显示停止录制后的对话框。
     *
     * @param fromBackPress 是否由返回键触发；是则放弃后退出页面，否则放弃后开始新录音
     */
    private void promptSaveOrDiscard(boolean fromBackPress) {
        // Nothing to ask about without a finished take on disk.
        if (!hasRecording || recordedWavFile == null || !recordedWavFile.exists()) return;
        stopPreviewPlayback();
        // The flag is inverted: from the back key, discarding exits; from the record button,
        // discarding starts a new take.
        showSaveExitDialog(!fromBackPress);
    }

    /**
     * 停止录制后弹出“保存/放弃”选择框。
     *
     * <p>startNewAfterDiscard=false 表示放弃后退出页面；
     * startNewAfterDiscard=true 表示放弃后立即开始下一段录音。</p>
     */
    private void showSaveExitDialog(boolean startNewAfterDiscard) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View content = getLayoutInflater().inflate(R.layout.dialog_recorder_save_exit, null);
        dialog.setContentView(content);
        EditText nameInput = content.findViewById(R.id.et_name);
        TextView actionButton = content.findViewById(R.id.btn_discard);
        TextView saveButton = content.findViewById(R.id.btn_save);
        View closeButton = content.findViewById(R.id.btn_close);
        // The field starts with the module name, cursor at the end, and selects all on focus so
        // typing replaces it.
        String defaultName = getString(R.string.module_name_recorder);
        nameInput.setText(defaultName);
        nameInput.setSelection(nameInput.getText().length());
        nameInput.setSelectAllOnFocus(true);
        closeButton.setOnClickListener(v -> dialog.dismiss());
        // The discard button's label tells which of the two follow-ups runs.
        actionButton.setText(getString(startNewAfterDiscard ? R.string.recorder_save_new : R.string.recorder_save_exit));
        actionButton.setOnClickListener(v -> {
            dialog.dismiss();
            // discardCurrentRecording clears hasRecording, so startRecording below begins from a
            // clean state.
            discardCurrentRecording();
            if (startNewAfterDiscard) {
                startRecording();
            } else {
                finish();
            }
        });
        saveButton.setOnClickListener(v -> {
            // Blank or whitespace-only input falls back to the default name.
            String input = nameInput.getText().toString().trim();
            String finalName = input.isEmpty() ? defaultName : input;
            dialog.dismiss();
            performSave(finalName);
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 引导用户去系统设置页重新开启录音权限。
     */
    private void showRecordPermissionDialog() {
        // No dialog while one is already open or once the activity is closing.
        if (recordPermissionDialogShowing || isFinishing() || isDestroyed()) return;
        recordPermissionDialogShowing = true;
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Reuses the delete-confirmation layout with new text; its delete button becomes the
        // go-to-settings action.
        DialogOutputDeleteBinding dialogBinding = DialogOutputDeleteBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(dialogBinding.getRoot());
        dialogBinding.tvTitle.setText(R.string.dialog_permission_title);
        dialogBinding.tvMessage.setText(R.string.recorder_permission_needed);
        dialogBinding.btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialogBinding.btnDelete.setText(R.string.dialog_permission_go_settings);
        dialogBinding.btnDelete.setBackgroundResource(R.drawable.btn_gradient_primary);
        dialogBinding.btnDelete.setOnClickListener(v -> {
            openAppSettings();
            dialog.dismiss();
        });
        // Every way of closing, including cancel and an outside touch, clears the guard.
        dialog.setOnDismissListener(d -> recordPermissionDialogShowing = false);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 打开应用详情页，供用户手动修改麦克风等系统权限。
     */
    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI targets this app's own details page.
        intent.setData(android.net.Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * 根据当前录音状态切换按钮图标、颜色和可用性。
     *
     * @param state 服务最新录音状态
     */
    private void updateUiForState(RecorderService.RecorderState state) {
        // Only RECORDING and PAUSED count as active; IDLE, STOPPED or any other state goes to the
        // finished-take or idle branch.
        boolean recording = state == RecorderService.RecorderState.RECORDING;
        boolean paused = state == RecorderService.RecorderState.PAUSED;
        boolean active = recording || paused;
        // 录制/暂停期间禁止修改参数。
        binding.settingsSummary.setEnabled(!active);
        binding.settingsSummary.setAlpha(active ? 0.5f : 1f);
        binding.btnToggleSettings.setEnabled(!active);
        binding.tvSettingsSummary.setEnabled(!active);
        // Save follows hasRecording alone, whatever the state.
        binding.btnSave.setEnabled(hasRecording);
        binding.btnSave.setAlpha(hasRecording ? 1f : 0.3f);
        // An open popup is closed as soon as recording or pause begins.
        if (active && settingsPopup != null && settingsPopup.isShowing()) settingsPopup.dismiss();
        // Recording: red status text, a stop icon on the preview button and a pause icon on the
        // record button.
        if (recording) {
            binding.tvStatus.setText(R.string.recorder_status_recording);
            binding.tvStatus.setTextColor(0xFFFF6B6B);
            binding.previewContainer.setVisibility(View.VISIBLE);
            binding.btnPreviewPlay.setImageResource(R.drawable.ic_stop);
            binding.btnPreviewPlay.setBackgroundResource(R.drawable.bg_rounded_layer);
            binding.waveformView.setPlaybackCursorVisible(true);
            binding.btnRecord.setImageResource(R.drawable.ic_record_pause);
        } else if (paused) {
            // Paused: blue status text, the preview button still shows stop, and the record button
            // shows the record icon.
            binding.tvStatus.setText(R.string.recorder_status_paused);
            binding.tvStatus.setTextColor(COLOR_CHIP_TEXT_SELECTED);
            binding.previewContainer.setVisibility(View.VISIBLE);
            binding.btnPreviewPlay.setImageResource(R.drawable.ic_stop);
            binding.btnPreviewPlay.setBackgroundResource(R.drawable.bg_rounded_layer);
            binding.waveformView.setPlaybackCursorVisible(true);
            binding.btnRecord.setImageResource(R.drawable.ic_record);
        } else if (hasRecording) {
            // Finished take: the preview icon mirrors whether the player is playing right now.
            binding.tvStatus.setText(R.string.status_ready_preview);
            binding.tvStatus.setTextColor(COLOR_CHIP_TEXT_NORMAL);
            binding.previewContainer.setVisibility(View.VISIBLE);
            binding.btnPreviewPlay.setBackgroundResource(R.drawable.bg_rounded_layer_10);
            binding.btnPreviewPlay.setImageResource(previewPlayer != null && previewPlayer.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
            binding.waveformView.setPlaybackCursorVisible(true);
            binding.btnRecord.setImageResource(R.drawable.ic_record);
        } else {
            // Idle with no take: the only branch here that restores the timer placeholder and
            // hides the size text.
            binding.tvStatus.setText(R.string.recorder_status_ready);
            binding.tvStatus.setTextColor(COLOR_CHIP_TEXT_NORMAL);
            binding.previewContainer.setVisibility(View.VISIBLE);
            binding.tvTimer.setText(R.string.recorder_timer_placeholder);
            binding.tvFileSize.setVisibility(View.INVISIBLE);
            binding.waveformView.setPlaybackCursorVisible(true);
            binding.btnPreviewPlay.setBackgroundResource(R.drawable.bg_rounded_layer_10);
            binding.btnPreviewPlay.setImageResource(R.drawable.ic_play);
            binding.btnRecord.setImageResource(R.drawable.ic_record);
        }
        // Preview is usable while active, where it ends the take, or when a finished take exists.
        boolean canPreview = active || hasRecording;
        binding.btnPreviewPlay.setEnabled(canPreview);
        binding.btnPreviewPlay.setAlpha(canPreview ? 1f : 0.3f);
    }

    /**
     * 服务状态变化时刷新 UI。
     */
    @Override
    public void onStateChanged(RecorderService.RecorderState state) {
        // Passes the service state straight to the shared UI update.
        updateUiForState(state);
    }

    /**
     * 实时更新录音时长、文件大小和当前波形。
     */
    @Override
    public void onMeter(RecorderService.MeterUpdate meter) {
        // Clock and size text are rebuilt from the meter on each update.
        binding.tvTimer.setText(formatClock(meter.durationMs));
        binding.tvFileSize.setVisibility(View.VISIBLE);
        binding.tvFileSize.setText(getString(R.string.recorder_size_hint, MediaUtils.formatSize(meter.sizeBytes)));
        // The whole live waveform is replaced on each update, and the playback cursor is held at
        // the start.
        binding.waveformView.setTotalDurationMs(meter.durationMs);
        binding.waveformView.setAmplitudes(toArray(meter.samples));
        binding.waveformView.setPlaybackProgress(0f);
        binding.waveformView.setPlaybackCursorVisible(true);
    }

    /**
     * 录音文件生成完成后，记录本地状态并把完整波形和最终时长写入 UI。
     */
    @Override
    public void onRecordingCompleted(File file, long durationMs, List<Float> waveform) {
        // hasRecording is set before updateUiForState so the STOPPED state, which is neither
        // recording nor paused, lands in the finished-take branch.
        recordedWavFile = file;
        recordedDurationMs = durationMs;
        hasRecording = true;
        binding.waveformView.setTotalDurationMs(durationMs);
        binding.waveformView.setAmplitudes(toArray(waveform));
        binding.waveformView.setPlaybackProgress(0f);
        binding.waveformView.setPlaybackCursorVisible(true);
        binding.previewContainer.setVisibility(View.VISIBLE);
        updateUiForState(RecorderService.RecorderState.STOPPED);
    }

    /**
     * 服务向 UI 回报错误时，统一显示提示并把状态重置到空闲。
     */
    @Override
    public void onError(String message) {
        // The service's message is matched against the permission error string to choose the
        // settings dialog over a toast.
        if (getString(R.string.recorder_permission_error).equals(message)) {
            showRecordPermissionDialog();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        // Any error returns the buttons to idle; hasRecording is left as it was.
        updateUiForState(RecorderService.RecorderState.IDLE);
    }

    /**
     * 展开设置弹窗，并把格式、码率、采样率、倒计时和开关项动态注入同一容器。
     */
    private void showSettingsPopup() {
        // Repeats the guard from setupSettings; a second tap while the popup is open closes it
        // instead of stacking another.
        if (recorderService != null && recorderService.isRecording()) return;
        if (settingsPopup != null && settingsPopup.isShowing()) {
            settingsPopup.dismiss();
            return;
        }
        // Built from scratch on every open, so chips reflect the current fields; each listener
        // writes its field and refreshes the summary.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundResource(R.drawable.bg_rounded_card);
        root.setClipToOutline(true);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(dpToPx(14), 0, dpToPx(14), dpToPx(16));
        addChipSection(container, R.string.recorder_section_format, FORMATS, selectedFormatIndex, dpToPx(16), index -> {
            selectedFormatIndex = index;
            updateSettingsSummary();
        });
        addChipSection(container, R.string.dialog_convert_quality, BIT_RATE_LABELS, selectedBitRateIndex, dpToPx(24), index -> {
            selectedBitRateIndex = index;
            updateSettingsSummary();
        });
        addChipSection(container, R.string.recorder_sample_rate, SAMPLE_RATE_LABELS, selectedSampleRateIndex, dpToPx(24), index -> {
            selectedSampleRateIndex = index;
            updateSettingsSummary();
        });
        // Labels come from a resource array, while the seconds come from COUNTDOWN_SECONDS at the
        // same index.
        addChipSection(container, R.string.recorder_section_countdown, getResources().getStringArray(R.array.recorder_countdown), selectedCountdownIndex, dpToPx(24), index -> {
            selectedCountdownIndex = index;
            updateSettingsSummary();
        });
        addCheckRow(container, R.string.recorder_noise_suppression, noiseSuppressionEnabled, dpToPx(24), checked -> {
            noiseSuppressionEnabled = checked;
            updateSettingsSummary();
        });
        addCheckRow(container, R.string.recorder_auto_gain, autoGainEnabled, dpToPx(24), checked -> {
            autoGainEnabled = checked;
            updateSettingsSummary();
        });
        addCheckRow(container, R.string.recorder_skip_silence, skipSilenceEnabled, dpToPx(24), checked -> {
            skipSilenceEnabled = checked;
            updateSettingsSummary();
        });

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Before layout the summary has width 0, so the popup falls back to screen width minus
        // 32dp.
        int width = binding.settingsSummary.getWidth();
        if (width <= 0) width = getResources().getDisplayMetrics().widthPixels - dpToPx(32);
        // Height is the measured content height, capped by the room below the anchor so a long
        // list scrolls inside the ScrollView.
        int height = Math.min(measurePopupContentHeight(container, width), getAvailablePopupHeight(binding.settingsSummary));
        // Focusable popup; with the transparent background and outside-touch flag, a tap outside
        // closes it.
        settingsPopup = new PopupWindow(root, width, height, true);
        settingsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingsPopup.setOutsideTouchable(true);
        settingsPopup.setClippingEnabled(true);
        // Shown 8dp below the settings summary, aligned to its left edge.
        settingsPopup.showAsDropDown(binding.settingsSummary, 0, dpToPx(8), 0);
    }

    /**
     * 向设置弹窗追加一组可切换芯片，并把用户点击结果回传给 Activity 持有的状态字段。
     *
     * @param parent 芯片组要添加到的容器
     * @param titleRes 设置项标题
     * @param labels 芯片文本数组
     * @param selectedIndex 当前已选中项
     * @param topMargin 与上一区块的间距
     * @param listener 芯片点击回调
     */
    private void addChipSection(LinearLayout parent,
                                int titleRes,
                                String[] labels,
                                int selectedIndex,
                                int topMargin,
                                ChipSelectListener listener) {
        TextView title = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        title.setLayoutParams(params);
        title.setText(titleRes);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        parent.addView(title);

        // Chips sit in a FlowLayout inside a horizontal scroller; the row's children are only
        // chips, so child position equals label index.
        HorizontalScrollView scrollView = new HorizontalScrollView(this);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setClipToPadding(false);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollParams.topMargin = dpToPx(12);
        scrollView.setLayoutParams(scrollParams);

        FlowLayout chipRow = new FlowLayout(this);
        chipRow.setHorizontalSpacing(dpToPx(10));
        chipRow.setVerticalSpacing(dpToPx(10));

        for (int i = 0; i < labels.length; i++) {
            TextView chip = new TextView(this);
            ViewGroup.MarginLayoutParams chipParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(32));
            chip.setLayoutParams(chipParams);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(dpToPx(14), 0, dpToPx(14), 0);
            chip.setText(labels[i]);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Copied to a final local for the lambda; the starting selected state comes from the
            // incoming index.
            final int index = i;
            boolean selected = i == selectedIndex;
            chip.setTextColor(selected ? COLOR_CHIP_TEXT_SELECTED : COLOR_CHIP_TEXT_NORMAL);
            chip.setBackgroundResource(selected ? R.drawable.bg_recorder_chip_selected : R.drawable.bg_recorder_chip_normal);
            chip.setClickable(true);
            chip.setFocusable(true);
            chip.setOnClickListener(v -> {
                // The caller's field is updated first, then the row is recoloured to match.
                listener.onSelected(index);
                updateChipSelection(chipRow, index);
            });
            chipRow.addView(chip);
        }

        scrollView.addView(chipRow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(scrollView);
    }

    /**
     * 向设置弹窗追加一个整行可点击的开关项，避免用户必须精确点中 CheckBox 本体。
     */
    private void addCheckRow(LinearLayout parent, int textRes, boolean checked, int topMargin, CheckRowListener listener) {
        LinearLayout row = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        row.setLayoutParams(params);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = new TextView(this);
        label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        label.setText(textRes);
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        CheckBox checkBox = new CheckBox(this);
        LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        boxParams.leftMargin = dpToPx(16);
        checkBox.setLayoutParams(boxParams);
        // The standard box graphic is removed and the page_active drawable on the right side takes
        // its place.
        checkBox.setButtonDrawable(null);
        checkBox.setBackgroundColor(Color.TRANSPARENT);
        checkBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.page_active, 0);
        checkBox.setMinWidth(0);
        checkBox.setMinHeight(0);
        checkBox.setPadding(0, 0, 0, 0);
        checkBox.setChecked(checked);
        // Every change, from the box or from the row, reaches the listener through this one hook.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> listener.onChecked(isChecked));

        // Tapping anywhere on the row flips the box, which fires the change listener above.
        row.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));

        row.addView(label);
        row.addView(checkBox);
        parent.addView(row);
    }

    /**
     * 更新一组芯片的选中态，按钮背景和文字颜色都要同步。
     */
    private void updateChipSelection(FlowLayout chipRow, int selectedIndex) {
        // Recolours every chip: only the one at selectedIndex gets the selected background and
        // blue text.
        for (int i = 0; i < chipRow.getChildCount(); i++) {
            View child = chipRow.getChildAt(i);
            if (child instanceof TextView) {
                boolean selected = i == selectedIndex;
                child.setBackgroundResource(selected ? R.drawable.bg_recorder_chip_selected : R.drawable.bg_recorder_chip_normal);
                ((TextView) child).setTextColor(selected ? COLOR_CHIP_TEXT_SELECTED : COLOR_CHIP_TEXT_NORMAL);
            }
        }
    }

    /**
     * 根据当前录音配置生成简短摘要文本，供设置入口栏快速展示。
     */
    private void updateSettingsSummary() {
        // Defaults give "MP3 · 44.1kHz · 128kbps · 3s · NS"; WAV drops the bitrate part, and a
        // zero countdown drops the seconds.
        StringBuilder builder = new StringBuilder();
        builder.append(FORMATS[selectedFormatIndex]).append(" · ").append(SAMPLE_RATE_LABELS[selectedSampleRateIndex]);
        if (!"WAV".equals(FORMATS[selectedFormatIndex])) {
            builder.append(" · ").append(BIT_RATE_LABELS[selectedBitRateIndex]).append("bps");
        }
        if (COUNTDOWN_SECONDS[selectedCountdownIndex] > 0) {
            builder.append(" · ").append(COUNTDOWN_SECONDS[selectedCountdownIndex]).append("s");
        }
        // Of the three switches, only noise suppression and silence skipping add tags here.
        if (noiseSuppressionEnabled) {
            builder.append(" · NS");
        }
        if (skipSilenceEnabled) {
            builder.append(" · Gate");
        }
        binding.tvSettingsSummary.setText(builder.toString());
    }

    /**
     * 测量设置弹窗内容所需高度，便于按真实内容自适应展开。
     */
    private int measurePopupContentHeight(View contentView, int width) {
        // The width spec is the popup width minus 28dp, with unlimited height, so
        // getMeasuredHeight gives the full unscrolled content height; widths under 28dp clamp to
        // 0.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, width - dpToPx(28)), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(widthSpec, heightSpec);
        return contentView.getMeasuredHeight();
    }

    /**
     * 计算弹窗可用的最大高度，防止在小屏设备上顶出屏幕。
     */
    private int getAvailablePopupHeight(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Space runs from the anchor's bottom edge to the screen bottom, minus the 8dp drop-down
        // offset; e.g. bottom at 400px on a 2000px screen at density 3 leaves 2000 - 400 - 24 =
        // 1576px.
        int top = location[1] + anchor.getHeight();
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int availableHeight = screenHeight - top - dpToPx(8);
        // With no room left below, it falls back to the full screen height.
        return availableHeight > 0 ? availableHeight : screenHeight;
    }

    /**
     * 切换预览播放/暂停，用于试听刚录完的本地 WAV 文件。
     */
    private void togglePreviewPlayback() {
        // Nothing to play until the service has delivered a file that still exists.
        if (recordedWavFile == null || !recordedWavFile.exists()) return;
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            // Pause keeps the player so the next tap resumes from the same spot; the progress loop
            // ends itself once isPlaying turns false.
            previewPlayer.pause();
            binding.btnPreviewPlay.setImageResource(R.drawable.ic_play);
            return;
        }
        if (previewPlayer == null) {
            // Prepared lazily; on failure the field stays null and nothing starts.
            preparePreviewPlayer();
        }
        if (previewPlayer != null) {
            previewPlayer.start();
            binding.btnPreviewPlay.setImageResource(R.drawable.ic_pause);
            startPreviewProgress();
        }
    }

    /**
     * 根据用户在预览波形上拖动/点击的位置定位播放进度。
     *
     * @param ratio 0~1 之间的百分比
     */
    private void seekPreviewFromWaveform(float ratio) {
        // Needs a finished take with a positive duration.
        if (!hasRecording || recordedDurationMs <= 0 || recordedWavFile == null) {
            return;
        }
        // Ratio is clamped to 0..1, e.g. 0.25 of a 12000 ms take seeks to 3000 ms, and 1.3 is
        // treated as 1.
        float safeRatio = Math.max(0f, Math.min(1f, ratio));
        int targetPosition = (int) (recordedDurationMs * safeRatio);
        if (previewPlayer == null) {
            // A seek before any play prepares the player but does not start it.
            preparePreviewPlayer();
        }
        if (previewPlayer != null) {
            previewPlayer.seekTo(targetPosition);
        }
        binding.waveformView.setPlaybackProgress(safeRatio);
        binding.waveformView.setPlaybackCursorVisible(true);
    }

    /**
     * 基于最新录制好的 WAV 文件创建预览播放器，并在结束时恢复按钮态。
     */
    private void preparePreviewPlayer() {
        // Releases any earlier player first, which also resets the play icon.
        stopPreviewPlayback();
        try {
            previewPlayer = new MediaPlayer();
            previewPlayer.setDataSource(recordedWavFile.getAbsolutePath());
            // prepare() is synchronous, so the player is ready for start() or seekTo() as soon as
            // this returns.
            previewPlayer.prepare();
            // On completion the icon and cursor reset only if the UI still exists, but the
            // progress loop is stopped in either case.
            previewPlayer.setOnCompletionListener(mp -> {
                if (isUiAlive()) {
                    binding.btnPreviewPlay.setImageResource(R.drawable.ic_play);
                    binding.waveformView.setPlaybackProgress(0f);
                }
                stopPreviewProgress();
            });
        } catch (Exception e) {
            // Any setup failure shows the shared failure toast and releases the half-built player.
            Toast.makeText(this, R.string.recorder_error_failed, Toast.LENGTH_SHORT).show();
            stopPreviewPlayback();
        }
    }

    /**
     * 播放期间按 100ms 刷新一次进度，让波形游标平滑移动。
     */
    private void startPreviewProgress() {
        stopPreviewProgress();
        previewProgressRunnable = new Runnable() {
            @Override
            public void run() {
                // Ends the loop when the player is gone or paused; startPreviewProgress must run
                // again to restart it.
                if (previewPlayer == null || !previewPlayer.isPlaying()) return;
                int current = previewPlayer.getCurrentPosition();
                if (recordedDurationMs > 0) {
                    // Position over recorded length, capped at 1, e.g. 4500 of 9000 ms gives 0.5.
                    float p = Math.min(1f, current / (float) recordedDurationMs);
                    binding.waveformView.setPlaybackProgress(p);
                }
                mainHandler.postDelayed(this, 100);
            }
        };
        // The first update runs without delay.
        mainHandler.post(previewProgressRunnable);
    }

    /**
     * 停止预览进度刷新任务，避免无效轮询。
     */
    private void stopPreviewProgress() {
        if (previewProgressRunnable != null) {
            mainHandler.removeCallbacks(previewProgressRunnable);
            previewProgressRunnable = null;
        }
    }

    /**
     * 释放预览播放器和对应 UI 状态。
     */
    private void stopPreviewPlayback() {
        stopPreviewProgress();
        if (previewPlayer != null) {
            try {
                // Release errors are ignored so teardown still reaches the null assignment and the
                // icon reset.
                previewPlayer.release();
            } catch (Exception ignored) {
            }
            previewPlayer = null;
        }
        // The icon reset uses binding, so this must run before onDestroy sets binding to null.
        binding.btnPreviewPlay.setImageResource(R.drawable.ic_play);
    }

    /**
     * 删除当前临时 WAV 文件并清空记录。
     */
    private void cleanupRecordingFile() {
        if (recordedWavFile != null && recordedWavFile.exists()) {
            // The delete result is not checked; the field is cleared either way.
            recordedWavFile.delete();
        }
        recordedWavFile = null;
    }

    /**
     * 检查 Activity 是否还活着，避免异步回调访问已销毁的 UI。
     */
    private boolean isUiAlive() {
        // Used by callbacks that can fire after the page is closing: player completion,
        // worker-thread posts and FFmpeg progress.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    /**
     * WAV 直接复制到输出目录；其它格式通过 FFmpeg 转码后保存。
     */
    private void performSave(String finalName) {
        // Needs a file and a live UI; the overlay shows 0% before the work moves to a new thread.
        if (recordedWavFile == null) return;
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.tvLoadingText.setText(getString(R.string.rec_progress) + " 0%");
        // Copy, conversion start and, for WAV, the database insert run on this worker thread;
        // results reach the views through mainHandler.
        new Thread(() -> {
            try {
                File saveDir = MediaUtils.getAppAudioDir(RecorderActivity.this);
                // The format is read at save time, so it follows the current popup choice, and the
                // same lowercase name serves as the file extension.
                String format = FORMATS[selectedFormatIndex].toLowerCase(Locale.US);
                File output = new File(saveDir, MediaUtils.buildFileName(finalName, format));
                // WAV needs no encoding, so the temp file is copied and finalized straight away.
                if ("WAV".equals(FORMATS[selectedFormatIndex])) {
                    MediaUtils.copyFile(recordedWavFile.getAbsolutePath(), output.getAbsolutePath());
                    finalizeSave(output);
                } else {
                    convertRecording(recordedWavFile, output, FORMATS[selectedFormatIndex]);
                }
            } catch (Exception e) {
                // An exception before hand-off hides the overlay and shows the failure toast on
                // the main thread.
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    binding.loadingOverlay.setVisibility(View.GONE);
                    Toast.makeText(RecorderActivity.this, R.string.recorder_error_failed, Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * 调用 FFmpeg 将 WAV 临时文件按目标格式转换为最终输出。
     */
    private void convertRecording(File input, File output, String format) {
        List<String> args = new ArrayList<>();
        // -y lets FFmpeg overwrite an existing output, -i names the WAV input, and -ar resamples
        // to the selected rate, e.g. 44100.
        args.add("-y");
        args.add("-i");
        args.add(input.getAbsolutePath());
        args.add("-ar");
        args.add(String.valueOf(SAMPLE_RATES[selectedSampleRateIndex]));
        // MP3 uses the LAME encoder; every other format passed here, M4A or AAC, uses the aac
        // encoder.
        if ("MP3".equals(format)) {
            args.add("-acodec");
            args.add("libmp3lame");
            args.add("-b:a");
            // Strips the k and adds it back, e.g. "128k" becomes "128" and then "128k".
            args.add(BIT_RATE_LABELS[selectedBitRateIndex].replace("k", "") + "k");
        } else {
            args.add("-acodec");
            args.add("aac");
            args.add("-b:a");
            args.add(BIT_RATE_LABELS[selectedBitRateIndex].replace("k", "") + "k");
        }
        args.add(output.getAbsolutePath());
        // The output path and the recorded length are passed along with the arguments.
        AudioEngine.runFFmpegWithDuration(args.toArray(new String[0]), new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                // Progress is posted to the main thread before the loading text is touched.
                mainHandler.post(() -> updateLoadingText(percent));
            }

            @Override
            public void onSuccess(String path) {
                // finalizeSave is called directly; it posts its own UI work to the main thread.
                finalizeSave(output);
            }

            @Override
            public void onError(String errorMessage) {
                // A failed conversion only hides the overlay and shows a toast; hasRecording stays
                // true, so the take can still be saved again.
                mainHandler.post(() -> finishLoading());
            }
        }, output.getAbsolutePath(), recordedDurationMs);
    }

    /**
     * 刷新保存中的加载百分比文案。
     */
    private void updateLoadingText(int percent) {
        if (isUiAlive()) {
            // Skipped once the page is closing, since progress can arrive late.
            binding.tvLoadingText.setText(getString(R.string.rec_progress) + " " + percent + "%");
        }
    }

    /**
     * 将录音结果写入数据库并跳转到通用保存结果页。
     */
    private void finalizeSave(File savedAudioFile) {
        // MediaUtils can return a different final path, so size, duration and name are all taken
        // from the resolved file.
        String finalPath = MediaUtils.resolveAudioPath(this, savedAudioFile.getAbsolutePath());
        savedAudioFile = new File(finalPath);
        long size = savedAudioFile.length();
        long duration = MediaUtils.getDuration(this, Uri.fromFile(savedAudioFile));
        // If the saved file's duration reads as 0 or less, the recorded length is stored instead.
        if (duration <= 0) duration = recordedDurationMs;
        String format = MediaUtils.getExtension(finalPath);
        AudioProject project = new AudioProject(MediaUtils.getBaseName(finalPath), finalPath, duration, format, size);
        // The insert runs on whichever thread called this: the save worker for WAV, or the FFmpeg
        // success callback.
        AppDatabase.getInstance(this).projectDao().insert(project);
        String finalPathForResult = finalPath;
        mainHandler.post(() -> {
            if (!isUiAlive()) return;
            // Back on the main thread: show 100%, hide the overlay, mark the result OK and open
            // the result screen; this activity is not finished here.
            binding.tvLoadingText.setText(getString(R.string.rec_progress) + " 100%");
            binding.loadingOverlay.setVisibility(View.GONE);
            Toast.makeText(this, R.string.processing_success, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            openSaveResult(finalPathForResult);
        });
    }

    /**
     * 关闭加载遮罩并提示保存失败。
     */
    private void finishLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
        Toast.makeText(this, R.string.recorder_error_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * 将保存后的最终音频路径交给通用保存结果页展示和操作。
     */
    private void openSaveResult(String filePath) {
        Intent intent = new Intent(this, SaveResultActivity.class);
        // Extras carry the saved path and this class's name for the result screen.
        intent.putExtra("save_result_file_path", filePath);
        intent.putExtra("save_result_source_activity", getClass().getName());
        startActivity(intent);
    }

    /**
     * 将 dp 数值转换为当前设备像素值，供动态布局使用。
     *
     * @param dp dp 数值
     * @return 对应像素值
     */
    private int dpToPx(float dp) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 14dp at density 2.75 is 38.5 + 0.5 = 39px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 将毫秒时长格式化为“分:秒.十分之一秒”样式。
     *
     * @param millis 录音时长或播放时长
     * @return 界面展示的时钟字符串
     */
    private String formatClock(long millis) {
        // e.g. 75430 ms: 75 s in total, giving 1 min and 15 s, and 430 ms gives 4 tenths, shown as
        // "01:15.4".
        long totalSec = millis / 1000;
        long min = totalSec / 60;
        long sec = totalSec % 60;
        long centi = (millis % 1000) / 100;
        // Minutes are padded to two digits but not capped, so 100 minutes shows as "100:00.0".
        return String.format(Locale.US, "%02d:%02d.%d", min, sec, centi);
    }

    /**
     * 将服务返回的波形列表转换为波形视图更容易消费的 float 数组。
     */
    private float[] toArray(List<Float> values) {
        // Unboxes each element in order; an empty list gives an empty array.
        float[] result = new float[values.size()];
        for (int i = 0; i < values.size(); i++) result[i] = values.get(i);
        return result;
    }

    /**
     * 芯片点击结果回传接口。
     */
    private interface ChipSelectListener {
        /**
         * 当前芯片被选中后的索引回调。
         *
         * @param index 被点击芯片的索引
         */
        void onSelected(int index);
    }

    /**
     * 勾选项切换结果回传接口。
     */
    private interface CheckRowListener {
        /**
         * 开关项选中态变化后的回调。
         *
         * @param checked 新的选中状态
         */
        void onChecked(boolean checked);
    }
}
