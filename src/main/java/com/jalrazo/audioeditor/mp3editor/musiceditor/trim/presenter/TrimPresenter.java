/*
 * Drives the basic trim screen: it takes an Audio with a non-empty path from the launching Intent
 * or from a selection event and hands it to the view, which holds the trim selection and the
 * playback. On save it reads the start and end times from the view, stops playback and asks for a
 * file name. It then runs a TrimCommand alongside a six-second CountDownTimer, and the commandDone
 * and timerDone flags let whichever ends last show the outcome from the shared result, savePath
 * and duration fields.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.trim.presenter;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPath;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DeviceManager;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.view.CommonDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.view.NameDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.view.ProcessingDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.TrimReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.ITrimView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.command.TrimCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.event.TrimSelectAudioEvent;

import java.io.File;

/**
 * 裁剪 Presenter
 */
public class TrimPresenter {

    private ITrimView trimView;

    private Audio audio;

    private NameDialog nameDialog;

    private ProcessingDialog processingDialog;

    /**
     * Output path of the current save, set in onOK and scanned on success in onFinish.
     */
    private String savePath;

    /**
     * Clip length end - start, treated as seconds by onTick, which multiplies it by 1000 before
     * formatting.
     */
    private float duration;

    private boolean result;
    /**
     * Held so onTrimCommandDone can call its onFinish when the command ends after the countdown.
     */
    private CountDownTimer countDownTimer;
    /**
     * Reset by mockProcessing; the outcome is shown only once both are true.
     */
    private boolean commandDone, timerDone;

    public TrimPresenter(ITrimView trimView) {
        this.trimView = trimView;
        TrimReporter.reportTrimCreated();
    }

    /**
     * Finishes the view when the Intent, its "AUDIO" extra or the audio's path is missing; only an
     * audio with a path reaches initAudio.
     */
    public void initData(Intent intent) {
        if (intent == null) {
            trimView.doFinish();
            return;
        }

        audio = (Audio) intent.getSerializableExtra("AUDIO");
        if (audio == null) {
            trimView.doFinish();
            return;
        }

        if (TextUtils.isEmpty(audio.getPath())) {
            trimView.doFinish();
            return;
        }

        // 显示裁剪界面
        initAudio();
    }

    /**
     * Sets the title and hands the whole Audio to the view's initAudio.
     */
    private void initAudio() {
        trimView.setTitle(audio.getTitle());
        trimView.initAudio(audio);
    }

    /**
     * Switches to a newly picked track; a null event, a null audio or an empty path leaves the
     * current audio in place.
     */
    public void onTrimSelectAudioEvent(TrimSelectAudioEvent trimSelectAudioEvent) {
        if (trimSelectAudioEvent == null) {
            return;
        }

        Audio audio = trimSelectAudioEvent.getAudio();
        if (audio == null) {
            return;
        }

        if (TextUtils.isEmpty(audio.getPath())) {
            return;
        }

        this.audio = audio;

        initAudio();
    }

    /**
     * Dispatches clicks by view id; any other id is ignored.
     */
    public void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.back_view:
                onBackClicked();
                break;
            case R.id.select_audio_view:
                onSelectAudioClicked();
                break;
            case R.id.my_creations_view:
                onMyCreationsClicked();
                break;
            case R.id.save_view:
                onSaveClicked();
                break;
            default:
                break;
        }
    }

    private void onBackClicked() {
        trimView.doFinish();
    }

    private void onSaveClicked() {
        // 统计点击保存
        TrimReporter.reportTrimSaveClicked();

        if (trimView.isFinishing()) {
            return;
        }

        // Start and end come from the view; a negative value makes the save return with no
        // feedback.
        final float start = trimView.getStartTime();
        if (start < 0f) {
            return;
        }

        final float end = trimView.getEndTime();
        if (end < 0f) {
            return;
        }

        // Prevents a second tap from opening another name dialog over the current one.
        if (nameDialog != null && nameDialog.isShowing()) {
            return;
        }

        // Equal bounds mean a zero duration, so a notice with only a confirm button is shown
        // instead.
        if (start == end) {
            new CommonDialog(trimView.getActivity())
                    .title(R.string.common_notice)
                    .message(R.string.trim_start_time_equal_end_time)
                    .cancelVisibility(View.GONE)
                    .show();
            return;
        }

        // Code 10002 is also passed to the media scan and to the creations screen after success;
        // an empty directory aborts the save with a failure toast.
        final String saveDir = AudioPath.getSaveDirBy(10002);
        if (TextUtils.isEmpty(saveDir)) {
            Toast.makeText(MusicEditorApplication
                    .applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
            return;
        }

        // Playback is stopped as soon as the save checks pass, before the name dialog opens.
        trimView.stopPlay();

        nameDialog = new NameDialog(trimView.getActivity(), audio.getTitle());
        nameDialog.setListener(new NameDialog.Listener() {
            @Override
            public void onOK(String newName) {
                duration = end - start;
                // Example: the name "clip" with extension "WAV" gives saveDir/clip_<save
                // date>.wav.
                savePath = saveDir + File.separator + newName + "_" + AudioPath.getSaveDate() + "." + audio.getExtension().toLowerCase();
                // Only onSuccess sets this true, and onFinish reads it once, after 6 seconds and
                // the command.
                result = false;
                // The dialog and the countdown start before the command is built and executed.
                mockProcessing();
                TrimCommand trimCommand = new TrimCommand(start, duration, audio.getPath(), savePath);
                trimCommand.setListener(new BaseCommand.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(String progress) {

                    }

                    @Override
                    public void onSuccess() {
                        result = true;
                        onTrimCommandDone();
                    }

                    @Override
                    public void onFailure() {
                        result = false;
                        onTrimCommandDone();
                    }
                });
                trimCommand.execute();
            }
        });
        nameDialog.show();
    }

    /**
     * Marks the command as ended from either callback; if the countdown already finished and
     * returned early, it calls onFinish itself so the outcome is shown.
     */
    private void onTrimCommandDone() {
        commandDone = true;
        if (timerDone) {
            countDownTimer.onFinish();
        }
    }

    /**
     * The progress is simulated: a fixed 6-second countdown that ignores the command's own
     * progress. The outcome is shown once the countdown and the command have both ended.
     */
    private void mockProcessing() {
        // Cleared for each save so that flags from an earlier run cannot trigger the outcome
        // early.
        commandDone = false;
        timerDone = false;
        if (processingDialog != null && processingDialog.isShowing()) {
            try {
                processingDialog.dismiss();
            } catch (Exception e) {
                CommonException.crash(e);
            }
        }

        processingDialog = new ProcessingDialog(trimView.getActivity());
        processingDialog.setProgress(MusicEditorApplication
                .applicationContext().getString(R.string.common_progress_default));
        // Not cancelable, so the back button cannot close it while the save runs.
        processingDialog.setCancelable(false);
        processingDialog.show();

        // 统计开始保存
        TrimReporter.reportTrimSaveStart();

        final int total = 6000;
        // Ticks about once a second over 6000 ms; onTick only rewrites the dialog text.
        countDownTimer = new CountDownTimer(total, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (trimView.isFinishing()) {
                    return;
                }

                if (processingDialog == null || !processingDialog.isShowing()) {
                    return;
                }

                // 显示进度 百分比 进度时长 总时长
                int percent = (int) ((total * 1f - millisUntilFinished * 1f) / total * 100);
                // With 3000 ms left, percent is (6000 - 3000) / 6000 * 100 = 50; for an 8 s clip,
                // progressTime is (int)(8 * 0.5) = 4, shown as 4000 of 8000 ms.
                int progressTime = (int) (duration * (percent * 0.01f));
                String text = String.format(MusicEditorApplication
                                .applicationContext().getString(R.string.common_progress_value),
                        percent, DurationFormatter.format(progressTime * 1000),
                        DurationFormatter.format((int) duration * 1000));
                processingDialog.setProgress(text);
            }

            @Override
            public void onFinish() {
                // If the command is still running this returns at once, and onTrimCommandDone
                // calls it again later.
                timerDone = true;
                if (!commandDone) {
                    return;
                }
                if (processingDialog != null && processingDialog.isShowing()) {
                    try {
                        processingDialog.dismiss();
                    } catch (Exception e) {
                        CommonException.crash(e);
                    }
                }

                // Success scans the new file, opens the creations screen and shows a toast;
                // failure only shows a toast and reports.
                if (result) {
                    DeviceManager.scanMediaFile(10002, savePath);
                    CreationActivity.start(MusicEditorApplication
                            .applicationContext(), 10002);
                    Toast.makeText(MusicEditorApplication
                            .applicationContext(), R.string.common_save_successfully, Toast.LENGTH_LONG).show();

                    // 统计保存成功
                    TrimReporter.reportTrimSaveSuccess();
                } else {
                    Toast.makeText(MusicEditorApplication
                            .applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();

                    // 统计保存失败
                    TrimReporter.reportTrimSaveFailure();
                }
            }
        };
        countDownTimer.start();
    }

    private void onMyCreationsClicked() {
        CreationActivity.start(MusicEditorApplication.applicationContext(), 10002);
    }

    private void onSelectAudioClicked() {
        // Opens the audio picker, passing code 20001.
        SelectActivity.start(MusicEditorApplication.applicationContext(), 20001);
    }

    /**
     * Returns null until initData or a selection event sets an audio; an audio from the Intent is
     * stored even when its path is empty.
     */
    public Audio getAudio() {
        return audio;
    }
}
