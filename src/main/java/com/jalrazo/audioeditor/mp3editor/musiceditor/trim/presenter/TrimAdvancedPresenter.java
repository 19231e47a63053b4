/*
 * Drives an advanced trim screen: it loads an Audio from the launching Intent or from a selection
 * event, fills the view's title, duration and path labels, and seeds the trim range at 30% to 70%
 * of the track. The view reports slider moves through onTrimRangeChanged, which stores the
 * millisecond bounds that onPlayClicked and onSaveClicked later read. Saving asks for a name, then
 * starts a TrimCommand and a six-second CountDownTimer together. The commandDone and timerDone
 * flags let whichever of the two ends last show the outcome, using the shared result, savePath and
 * duration fields.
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
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.TrimAdvancedReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.ITrimAdvancedView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.command.TrimCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.event.TrimAdvancedSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.view.TrimAdvancedPlayDialog;

import java.io.File;

/**
 * 裁剪 Presenter
 */
public class TrimAdvancedPresenter {

    private ITrimAdvancedView trimAdvancedView;

    private Audio audio;

    /**
     * Left trim bound in milliseconds, as last reported by onTrimRangeChanged; -1 means no range
     * has been reported yet, and onSaveClicked returns early on it because -1 / 1000 is below
     * zero.
     */
    private float leftValue = -1f;

    /**
     * Right trim bound in milliseconds, with the same -1 unset marker as leftValue.
     */
    private float rightValue = -1f;

    private NameDialog nameDialog;

    private ProcessingDialog processingDialog;

    /**
     * Output file of the current save, built in onOK and read by onFinish for the media scan.
     */
    private String savePath;

    /**
     * Length of the trimmed clip in seconds (end - start), set in onOK and used by onTick to scale
     * the progress time it displays.
     */
    private float duration;

    private boolean result;
    /**
     * Kept in a field so onTrimCommandDone can call its onFinish directly when the command ends
     * after the countdown.
     */
    private CountDownTimer countDownTimer;
    /**
     * Both flags are reset by mockProcessing, and each completion path sets only its own flag; the
     * outcome is shown only once both are true.
     */
    private boolean commandDone, timerDone;

    private TrimAdvancedPlayDialog trimAdvancedPlayDialog;

    public TrimAdvancedPresenter(ITrimAdvancedView trimAdvancedView) {
        this.trimAdvancedView = trimAdvancedView;
        TrimAdvancedReporter.reportTrimAdvancedCreated();
    }

    /**
     * Finishes the view and skips initAudio when the Intent or its "AUDIO" extra is missing.
     */
    public void initData(Intent intent) {
        if (intent == null) {
            trimAdvancedView.doFinish();
            return;
        }

        audio = (Audio) intent.getSerializableExtra("AUDIO");
        if (audio == null) {
            trimAdvancedView.doFinish();
            return;
        }

        // 音频信息
        initAudio();
    }

    /**
     * Formats the title, the formatted duration and the path into string resources for the fixed
     * labels, then sets the slider range to the full length and the initial selection to 30% and
     * 70%; for a 10000 ms track that is 3000 to 7000.
     */
    private void initAudio() {
        // 固定值
        String value = String.format(MusicEditorApplication
                .applicationContext().getString(R.string.common_audio_info_title), audio.getTitle());
        trimAdvancedView.setTitle(value);

        value = String.format(MusicEditorApplication
                .applicationContext().getString(R.string.common_audio_info_duration),
                DurationFormatter.format(audio.getDuration()));
        trimAdvancedView.setDuration(value);

        value = String.format(MusicEditorApplication
                .applicationContext().getString(R.string.common_audio_info_path),
                audio.getPath());
        trimAdvancedView.setPath(value);

        // 可变值
        trimAdvancedView.setRangeValue(0f, audio.getDuration());
        trimAdvancedView.setTrimValue(audio.getDuration() * 0.3f,
                audio.getDuration() * 0.7f);
    }

    /**
     * Handles a newly picked track: a null event or a null audio is ignored, otherwise the current
     * audio is replaced and all labels and the slider range are rebuilt for it.
     */
    public void onTrimAdvancedSelectAudioEvent(TrimAdvancedSelectAudioEvent trimAdvancedSelectAudioEvent) {
        if (trimAdvancedSelectAudioEvent == null) {
            return;
        }

        Audio audio = trimAdvancedSelectAudioEvent.getAudio();
        if (audio == null) {
            return;
        }

        this.audio = audio;
        initAudio();
    }

    /**
     * Dispatches clicks by view id; any id not listed is ignored.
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
            case R.id.play_view:
                onPlayClicked();
                break;
            case R.id.save_view:
                onSaveClicked();
                break;
            default:
                break;
        }
    }

    private void onBackClicked() {
        trimAdvancedView.doFinish();
    }

    private void onSaveClicked() {
        // 统计点击保存
        TrimAdvancedReporter.reportTrimAdvancedSaveClicked();

        if (trimAdvancedView.isFinishing()) {
            return;
        }

        // Converts the stored millisecond bound to the seconds that TrimCommand receives, e.g.
        // 3500 ms becomes 3.5.
        final float start = leftValue / 1000f;
        if (start < 0f) {
            return;
        }

        final float end = rightValue / 1000f;
        if (end < 0f) {
            return;
        }

        // Stops a second tap from opening another name dialog over the one already shown.
        if (nameDialog != null && nameDialog.isShowing()) {
            return;
        }

        // An empty selection is refused with a notice dialog that shows only the confirm button.
        if (start == end) {
            new CommonDialog(trimAdvancedView.getActivity())
                    .title(R.string.common_notice)
                    .message(R.string.trim_start_time_equal_end_time)
                    .cancelVisibility(View.GONE)
                    .show();
            return;
        }

        // The same code 10002 also goes to the media scan and to the creations screen after a
        // successful save; an empty directory aborts the save with a failure toast.
        final String saveDir = AudioPath.getSaveDirBy(10002);
        if (TextUtils.isEmpty(saveDir)) {
            Toast.makeText(MusicEditorApplication
                    .applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
            return;
        }

        nameDialog = new NameDialog(trimAdvancedView.getActivity(), audio.getTitle());
        nameDialog.setListener(new NameDialog.Listener() {
            @Override
            public void onOK(String newName) {
                duration = end - start;
                // Example: the name "song" with extension "MP3" gives saveDir/song_<save
                // date>.mp3.
                savePath = saveDir + File.separator + newName + "_" + AudioPath.getSaveDate() + "." + audio.getExtension().toLowerCase();
                // Reset before the command runs. Only onSuccess sets it true, and onFinish reads
                // it once the 6-second countdown and the command have both ended.
                result = false;
                // The progress dialog and the countdown start before the command is built and
                // executed.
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
     * Called from either command callback: it marks the command as ended and, if the countdown
     * already finished and returned early, calls onFinish itself so the outcome is still shown.
     */
    private void onTrimCommandDone() {
        commandDone = true;
        if (timerDone) {
            countDownTimer.onFinish();
        }
    }

    /**
     * The progress shown is simulated: a fixed 6-second countdown, not the command's own progress,
     * since onProgress does nothing. The result is shown once the countdown and the command have
     * both ended.
     */
    private void mockProcessing() {
        // Cleared for each save so that flags left by an earlier run cannot trigger the outcome
        // early.
        commandDone = false;
        timerDone = false;
        // A dialog left over from an earlier save is dismissed before it is replaced; a failure
        // while dismissing goes to CommonException.crash.
        if (processingDialog != null && processingDialog.isShowing()) {
            try {
                processingDialog.dismiss();
            } catch (Exception e) {
                CommonException.crash(e);
            }
        }

        processingDialog = new ProcessingDialog(trimAdvancedView.getActivity());
        processingDialog.setProgress(MusicEditorApplication
                .applicationContext().getString(R.string.common_progress_default));
        // Not cancelable, so the back button cannot close it while the save runs.
        processingDialog.setCancelable(false);
        processingDialog.show();

        // 统计开始保存
        TrimAdvancedReporter.reportTrimAdvancedSaveStart();

        final int total = 6000;
        // Ticks about once a second over 6000 ms; onTick only rewrites the dialog text, and
        // onFinish handles the outcome.
        countDownTimer = new CountDownTimer(total, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Skips the update once the activity is finishing or the dialog is gone.
                if (trimAdvancedView.isFinishing()) {
                    return;
                }

                if (processingDialog == null || !processingDialog.isShowing()) {
                    return;
                }

                // 显示进度 百分比 进度时长 总时长
                int percent = (int) ((total * 1f - millisUntilFinished * 1f) / total * 100);
                // percent is the elapsed share of 6000 ms: with 4000 ms left it is (6000 - 4000) /
                // 6000 * 100 = 33. For a 12 s clip, progressTime is (int)(12 * 0.33) = 3, shown as
                // 3000 ms against (int) 12 * 1000 = 12000 ms.
                int progressTime = (int) (duration * (percent * 0.01f));
                String text = String.format(MusicEditorApplication
                                .applicationContext().getString(R.string.common_progress_value),
                        percent, DurationFormatter.format(progressTime * 1000),
                        DurationFormatter.format((int) duration * 1000));
                processingDialog.setProgress(text);
            }

            @Override
            public void onFinish() {
                // Marks the countdown as ended; if the command is still running, onTrimCommandDone
                // calls this method again later.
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

                // On success the new file goes to the media scan, the creations screen opens and a
                // toast confirms the save; on failure only a failure toast and report follow.
                if (result) {
                    DeviceManager.scanMediaFile(10002, savePath);
                    CreationActivity.start(MusicEditorApplication
                            .applicationContext(), 10002);
                    Toast.makeText(MusicEditorApplication
                            .applicationContext(), R.string.common_save_successfully, Toast.LENGTH_LONG).show();

                    // 统计保存成功
                    TrimAdvancedReporter.reportTrimAdvancedSaveSuccess();
                } else {
                    Toast.makeText(MusicEditorApplication
                            .applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();

                    // 统计保存失败
                    TrimAdvancedReporter.reportTrimAdvancedSaveFailure();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Replaces any open play dialog. It then plays either the selected range in milliseconds or
     * the whole track from 0 to its duration, depending on the view's play-only-selected choice.
     */
    private void onPlayClicked() {
        if (trimAdvancedView.isFinishing()) {
            return;
        }

        if (trimAdvancedPlayDialog != null && trimAdvancedPlayDialog.isShowing()) {
            trimAdvancedPlayDialog.dismiss();
        }

        if (trimAdvancedView.isPlayOnlySelected()) {
            trimAdvancedPlayDialog = new TrimAdvancedPlayDialog(trimAdvancedView.getActivity(), audio, (int) leftValue, (int) rightValue);
            trimAdvancedPlayDialog.show();
        } else {
            trimAdvancedPlayDialog = new TrimAdvancedPlayDialog(trimAdvancedView.getActivity(), audio, 0, audio.getDuration());
            trimAdvancedPlayDialog.show();
        }
    }

    private void onMyCreationsClicked() {
        CreationActivity.start(MusicEditorApplication.applicationContext(), 10002);
    }

    private void onSelectAudioClicked() {
        // Opens the audio picker, passing code 20002.
        SelectActivity.start(MusicEditorApplication.applicationContext(), 20002);
    }

    /**
     * Called by the view when the selection moves, with values in milliseconds; they are stored
     * for save and play and shown as formatted times. Calls are ignored until an audio is loaded.
     */
    public void onTrimRangeChanged(float start, float end) {
        if (audio == null) {
            return;
        }

        leftValue = start;
        rightValue = end;

        String startValue = DurationFormatter.format((int) start);
        trimAdvancedView.setStartDuration(startValue);
        String endValue = DurationFormatter.format((int) end);
        trimAdvancedView.setEndDuration(endValue);
    }
}
