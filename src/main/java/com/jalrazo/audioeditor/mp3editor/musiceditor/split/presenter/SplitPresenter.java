/*
 * Presenter for the split screen: it fills an ISplitView with one Audio's details and splits that
 * audio into two new files. The audio comes from the "AUDIO" extra of the starting intent, or
 * later from a SplitSelectAudioEvent. A save click checks the split point, asks for two names in a
 * TwoNameDialog, then runs a SplitCommand while an 8-second CountDownTimer drives a
 * ProcessingDialog. The success or failure toast appears only after both the command and the timer
 * have finished. The commandDone, timerDone, isFinish and result fields coordinate these two
 * asynchronous paths.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.split.presenter;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPath;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DeviceManager;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.view.ProcessingDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.view.TwoNameDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.SplitReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.split.ISplitView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.split.command.SplitCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.split.event.SplitSelectAudioEvent;

import java.io.File;

public class SplitPresenter {

    private ISplitView splitView;
    private Audio audio;
    private float duration;
    private String savePath1;
    private String savePath2;
    /**
     * Outcome of the last SplitCommand, read by the timer's onFinish; it stays false until
     * onSuccess sets it.
     */
    private boolean result;
    private TwoNameDialog twoNameDialog;
    private ProcessingDialog processingDialog;

    /**
     * Set by the first command callback so that a second onSuccess or onFailure for the same save
     * is ignored; each save click clears it.
     */
    private boolean isFinish;
    private CountDownTimer countDownTimer;
    /**
     * Each flag records that one of the two paths has finished; whichever path finishes second
     * runs the result handling in the timer's onFinish.
     */
    private boolean commandDone, timerDone;

    public SplitPresenter(ISplitView splitView) {
        this.splitView = splitView;
        SplitReporter.reportSplitCreated();
    }

    /**
     * Finishes the view, without showing anything, when the intent or its "AUDIO" extra is
     * missing.
     */
    public void initData(Intent intent) {
        if (intent == null) {
            splitView.doFinish();
            return;
        }
        audio = (Audio) intent.getSerializableExtra("AUDIO");
        if (audio == null) {
            splitView.doFinish();
            return;
        }
        initAudio();
    }

    /**
     * Fills the view from the current audio and resets the seek bar to its midpoint; for example,
     * a duration of 180000 gives a maximum of 180000 and a progress of 90000.
     */
    private void initAudio() {
        String title = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_title), audio.getTitle());
        splitView.setTitle(title);
        String duration = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_duration), DurationFormatter.format(audio.getDuration()));
        splitView.setDuration(duration);
        String path = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_path), audio.getPath());
        splitView.setPath(path);
        splitView.setSplitSeekBarMaxProgress(audio.getDuration());
        splitView.setSplitSeekBarProgress((int) (audio.getDuration() * 0.5));

    }

    public void onSplitSelectAudioEvent(SplitSelectAudioEvent event) {
        if (event == null) {
            return;
        }

        Audio audio = event.getAudio();
        if (audio == null) {
            return;
        }
        this.audio = audio;
        initAudio();
    }

    /**
     * Shows the seek bar position as formatted time; any formatting exception goes to
     * CommonException.crash instead of propagating.
     */
    public void onProgressChanged(int progress) {
        if (audio == null) {
            return;
        }

        try {
            String selected = String.format(
                    MusicEditorApplication.applicationContext().getString(R.string.split_audio_selected),
                    DurationFormatter.format(progress)
            );
            splitView.setSelected(selected);
        } catch (Exception e) {
            CommonException.crash(e);
        }
    }

    public void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.back_view:
                onBackClicked();
                break;

            case R.id.save_view:
                onSaveClicked();
                break;

            case R.id.play_view:
                onPlayClicked();
                break;

            case R.id.my_creations_view:
                onMyCreationsClicked();
                break;

            case R.id.select_audio_view:
                onSelectAudioClicked();
                break;
        }
    }

    private void onBackClicked() {
        splitView.doFinish();
    }

    /**
     * Goes through a chain of guards before opening the naming dialog: the activity must not be
     * finishing, the split point must lie strictly inside the audio, and no naming dialog may
     * already be showing.
     */
    private void onSaveClicked() {

        SplitReporter.reportSplitSaveClicked();
        // Cleared before the guards, so each new save attempt can accept one command callback.
        isFinish = false;

        if (splitView.isFinishing()) {
            return;
        }

        final float splitTime = splitView.getSplitTime();

        if (splitTime <= 0) {
            return;
        }

        // Audio duration divided by 1000, e.g. 180000 becomes 180.0; a split time of 0 or less, or
        // of 180.0 or more, cancels the save.
        final float endTime = audio.getDuration() / 1000f;

        if (splitTime >= endTime) {
            return;
        }

        if (twoNameDialog != null && twoNameDialog.isShowing()) {
            return;
        }

        // A null or empty save directory cancels the save with a failure toast before any dialog
        // opens.
        final String saveDir = AudioPath.getSaveDirBy(10009);
        if (TextUtils.isEmpty(saveDir)) {
            Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
            return;
        }

        // Playback is stopped before the dialog opens, so it does not keep running while the file
        // is split.
        splitView.stopPlay();

        String name1 = audio.getTitle() + " " + MusicEditorApplication.applicationContext().getString(R.string.split_audio_part_1);
        String name2 = audio.getTitle() + " " + MusicEditorApplication.applicationContext().getString(R.string.split_audio_part_2);
        twoNameDialog = new TwoNameDialog(splitView.getActivity(), name1, name2);
        twoNameDialog.setListener(new TwoNameDialog.Listener() {
            @Override
            public void onOK(String newName1, String newName2) {
                // Captured for the timer's progress text, which scales this duration by the
                // elapsed percentage.
                duration = audio.getDuration();
                // Builds each path from the save directory, the user's name, a part suffix, the
                // save date and the lower-cased extension; for example, the name "Song" with
                // extension "MP3" gives saveDir/Song_1_ followed by the date and ".mp3".
                savePath1 = saveDir + File.separator + newName1 + "_1_" + AudioPath.getSaveDate() + "." + audio.getExtension().toLowerCase();
                savePath2 = saveDir + File.separator + newName2 + "_2_" + AudioPath.getSaveDate() + "." + audio.getExtension().toLowerCase();
                // Failure is the default, until the command reports success.
                result = false;
                // Must run before execute: it clears commandDone and timerDone, so a command that
                // reports back quickly still has its result recorded after the reset.
                mockProcessing();
                SplitCommand command = new SplitCommand(splitTime, endTime, audio.getPath(), savePath1, savePath2);
                command.setListener(new BaseCommand.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(String progress) {

                    }

                    @Override
                    public void onSuccess() {
                        if (isFinish) {
                            return;
                        }
                        isFinish = true;
                        result = true;
                        onSplitCommandDone();
                    }

                    @Override
                    public void onFailure() {
                        if (isFinish) {
                            return;
                        }
                        isFinish = true;
                        result = false;
                        onSplitCommandDone();
                    }
                });
                command.execute();
            }
        });
        twoNameDialog.show();
    }

    /**
     * When the timer already ran out first, its onFinish had returned early, so it is called again
     * here to run the result handling now; otherwise the timer's own onFinish finds commandDone
     * set.
     */
    private void onSplitCommandDone() {
        commandDone = true;
        if (timerDone) {
            countDownTimer.onFinish();
        }
    }

    /**
     * The progress dialog follows a fixed 8-second timer, not the command's own progress. The
     * outcome is read from result once the timer and the command have both finished.
     */
    private void mockProcessing() {
        commandDone = false;
        timerDone = false;
        // A dialog still showing from an earlier save is dismissed before a new one replaces the
        // field; a dismiss exception goes to CommonException.crash.
        if (processingDialog != null && processingDialog.isShowing()) {
            try {
                processingDialog.dismiss();
            } catch (Exception e) {
                CommonException.crash(e);
            }
        }
        processingDialog = new ProcessingDialog(splitView.getActivity());
        processingDialog.setProgress(MusicEditorApplication.applicationContext().getString(R.string.common_progress_default));
        // Not cancelable, so the user cannot dismiss it while the split runs and the timer
        // refreshes it.
        processingDialog.setCancelable(false);
        processingDialog.show();

        SplitReporter.reportSplitSaveStart();

        float total = 8000;
        // Runs for 8000 ms and ticks every 1000 ms, updating the dialog's text on each tick.
        countDownTimer = new CountDownTimer((long) total, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (splitView.isFinishing()) {
                    return;
                }
                if (processingDialog == null || !processingDialog.isShowing()) {
                    return;
                }
                // Elapsed share of the 8000 ms as a percentage; for example, 6000 ms remaining
                // gives (8000 - 6000) / 8000 * 100 = 25, and a duration of 200000 then gives
                // current = 50000.
                int progress = (int) ((total - millisUntilFinished * 1.0f) / total * 100);
                int current = (int) (duration * (progress * 0.01f));
                String progressValue = String.format(
                        MusicEditorApplication.applicationContext().getString(R.string.common_progress_value),
                        progress,
                        DurationFormatter.format(current),
                        DurationFormatter.format((int) duration));
                processingDialog.setProgress(progressValue);
            }

            @Override
            public void onFinish() {
                timerDone = true;
                // Returns when the command is still running; onSplitCommandDone calls this method
                // again once it finishes.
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
                // On success, both new files are passed to DeviceManager.scanMediaFile and the
                // creations screen opens; either outcome shows a toast and is reported to
                // SplitReporter.
                if (result) {
                    DeviceManager.scanMediaFile(10009, savePath1);
                    DeviceManager.scanMediaFile(10009, savePath2);
                    CreationActivity.start(MusicEditorApplication.applicationContext(), 10009);
                    Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_successfully, Toast.LENGTH_LONG).show();
                    SplitReporter.reportSplitSaveSuccess();
                } else {
                    Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
                    SplitReporter.reportSplitSaveFailure();
                }
            }
        }.start();
    }

    private void onPlayClicked() {
        splitView.startPlay(audio);
    }

    private void onMyCreationsClicked() {
        CreationActivity.start(MusicEditorApplication.applicationContext(), 10009);
    }

    private void onSelectAudioClicked() {
        SelectActivity.start(MusicEditorApplication.applicationContext(), 20009);
    }
}
