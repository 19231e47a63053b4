/*
 * Drives a screen that cuts a chosen range out of an audio file. It fills the view from the Audio
 * passed in the intent, or from one delivered later by an event, and tracks the selected range in
 * milliseconds. On save it asks for a name and writes a new file. A selection touching the start
 * or the end becomes a single TrimCommand that keeps the other side, shown with an eight-second
 * simulated progress dialog. A selection in the middle goes through RemoveCommand, which uses two
 * scratch files in a Reserve folder and reports real progress. Fields such as result, duration,
 * savePath and processingDialog are shared between the command listeners and the timer, and
 * onDestroy empties the Reserve folder.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.remove.presenter;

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
import com.jalrazo.audioeditor.mp3editor.musiceditor.remove.IRemoveView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.remove.command.RemoveCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.remove.event.RemoveSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.remove.view.RemovePlayDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.RemoveReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.command.TrimCommand;

import java.io.File;
import java.util.UUID;

public class RemovePresenter {
    private IRemoveView removeView;
    private Audio audio;
    /**
     * -1 marks a range never reported by the view; onSaveClicked turns it into a negative start
     * time (-1 / 1000 = -0.001) and returns without saving.
     */
    private float leftValue = -1, rightValue = -1;
    private ProcessingDialog processingDialog;
    private NameDialog nameDialog;
    private String savePath;
    /**
     * Outcome of the latest TrimCommand, written by its listener and read by the timer's onFinish;
     * the middle-range path does not use it.
     */
    private boolean result;
    /**
     * Length in seconds of the audio the trim keeps; it also drives the seconds shown in the
     * simulated progress message.
     */
    private float duration;
    private RemovePlayDialog removePlayDialog;
    private CountDownTimer countDownTimer;
    /**
     * Two-party latch for the trim path: the timer and the command each set their own flag, and
     * only the one finishing second shows the result.
     */
    private boolean commandDone, timerDone;

    public RemovePresenter(IRemoveView removeView) {
        this.removeView = removeView;
        RemoveReporter.reportRemoveCreated();
    }

    /**
     * Finishes the view when there is no intent or no Audio under the "AUDIO" extra, so later
     * calls can rely on audio being set.
     */
    public void initData(Intent intent) {
        if (intent == null) {
            removeView.doFinish();
            return;
        }
        audio = (Audio) intent.getSerializableExtra("AUDIO");
        if (audio == null) {
            removeView.doFinish();
            return;
        }
        initAudio();
    }

    /**
     * Resets the labels and the selectable range for the current audio. The default selection is
     * 30% to 70% of the track, so a 100000 ms track starts at 30000 to 70000.
     */
    private void initAudio() {
        String title = String.format(MusicEditorApplication.applicationContext().
                getString(R.string.common_audio_info_title), audio.getTitle());
        removeView.setTitle(title);
        String duration = String.format(MusicEditorApplication.applicationContext().
                getString(R.string.common_audio_info_duration), DurationFormatter.format(audio.getDuration()));
        removeView.setDuration(duration);
        String path = String.format(MusicEditorApplication.applicationContext().
                getString(R.string.common_audio_info_path), audio.getPath());
        removeView.setPath(path);
        removeView.setRemoveRange(0, audio.getDuration());
        removeView.setRemoveValue(audio.getDuration() * 0.3F, audio.getDuration() * 0.7F);
    }

    /**
     * Replaces the current audio with the one carried by the event and resets the view and default
     * range; null events or events without audio are ignored.
     */
    public void onRemoveSelectAudioEvent(RemoveSelectAudioEvent event) {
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
     * Ids not matched below are ignored.
     */
    public void onViewClicked(int id) {
        switch (id) {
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
            default:
                break;
        }
    }

    private void onBackClicked() {
        removeView.doFinish();
    }

    private void onSaveClicked() {
        RemoveReporter.reportRemoveSaveClicked();
        if (removeView.isFinishing()) {
            return;
        }
        // A selection covering the whole track would leave nothing to keep, so save silently does
        // nothing.
        if (leftValue <= 0 && rightValue >= audio.getDuration()) {
            return;
        }
        // Converts milliseconds to seconds for the commands. A range never set stays at -1 and
        // gives -0.001, which stops here.
        float startTime = leftValue / 1000;
        if (startTime < 0) {
            return;
        }
        float endTime = rightValue / 1000;
        if (endTime < 0) {
            return;
        }
        // Stops a second name dialog from stacking when save is tapped again while one is open.
        if (nameDialog != null && nameDialog.isShowing()) {
            return;
        }
        // Equal ends mean an empty range to remove, so a one-button notice is shown instead.
        if (startTime == endTime) {
            new CommonDialog(removeView.getActivity()).title(R.string.common_notice).message(R.string.
                    trim_start_time_equal_end_time).cancelVisibility(View.GONE).show();
            return;
        }
        String saveDir = AudioPath.getSaveDirBy(10012);
        if (TextUtils.isEmpty(saveDir)) {
            Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // Both folders are created on demand. mkdirs can fail, so existence is checked again, and
        // a failed creation ends with a save-failed toast.
        File reserveDir = new File(saveDir, "Reserve");
        if (!reserveDir.exists()) {
            reserveDir.mkdirs();
        }
        if (!reserveDir.exists()) {
            Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // Reserve holds RemoveCommand's scratch files, while the finished file goes to the Audio
        // folder.
        String reserveFolder = reserveDir.getAbsolutePath();
        File audioDir = new File(saveDir, "Audio");
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        if (!audioDir.exists()) {
            Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
            return;
        }
        String audioFolder = audioDir.getAbsolutePath();
        nameDialog = new NameDialog(removeView.getActivity(), audio.getTitle());
        nameDialog.setListener(new NameDialog.Listener() {
            @Override
            public void onOK(String name) {
                // Output is named name_saveDate.ext in the Audio folder, keeping the source
                // extension in lower case; the name is used as the dialog returns it.
                savePath = audioFolder + File.separator + name + "_" + AudioPath.getSaveDate() + "." + audio.getExtension().toLowerCase();
                // The selection starts at the beginning but ends before the end, so only the tail
                // is kept. For a 60000 ms track with the right end at 20000, endTime is 20 and the
                // kept duration is 60 - 20 = 40 seconds, starting at 20.
                if (leftValue <= 0 && rightValue < audio.getDuration()) {
                    duration = audio.getDuration() / 1000 - endTime;
                    // result is cleared before the command starts. The outcome is reported once
                    // both the timer and the command have finished.
                    result = false;
                    // mockProcessing clears both latch flags and starts the timer before execute,
                    // so even a command that finishes quickly waits for the timer.
                    mockProcessing();
                    TrimCommand command = new TrimCommand(endTime, duration, audio.getPath(), savePath);
                    command.setListener(new BaseCommand.Listener() {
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

                        @Override
                        public void onProgress(String value) {

                        }

                        @Override
                        public void onStart() {

                        }
                    });
                    command.execute();
                } else if (leftValue > 0 && rightValue >= audio.getDuration()) {
                    duration = startTime;
                    result = false;
                    mockProcessing();
                    TrimCommand command = new TrimCommand(0, duration, audio.getPath(), savePath);
                    command.setListener(new BaseCommand.Listener() {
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

                        @Override
                        public void onProgress(String value) {

                        }

                        @Override
                        public void onStart() {

                        }
                    });
                    command.execute();
                } else {
                    // Dismisses any dialog left from a previous save. Dismiss errors go to
                    // CommonException.crash instead of stopping the save.
                    if (processingDialog != null && processingDialog.isShowing()) {
                        try {
                            processingDialog.dismiss();
                        } catch (Exception e) {
                            CommonException.crash(e);
                        }
                    }
                    processingDialog = new ProcessingDialog(removeView.getActivity());
                    processingDialog.setCancelable(false);
                    processingDialog.show();
                    // Random UUID names keep the two scratch files apart from each other and from
                    // earlier runs; onDestroy deletes them later.
                    String midPath1 = reserveFolder + File.separator + UUID.randomUUID() + "." + audio.getExtension().toLowerCase();
                    String midPath2 = reserveFolder + File.separator + UUID.randomUUID() + "." + audio.getExtension().toLowerCase();
                    RemoveCommand command = new RemoveCommand(startTime, endTime,
                            audio.getDuration(), audio.getPath(), midPath1, midPath2, savePath);
                    command.setListener(new BaseCommand.Listener() {
                        @Override
                        public void onStart() {
                            RemoveReporter.reportRemoveSaveStart();
                        }

                        @Override
                        public void onProgress(String value) {
                            // Progress updates arriving after the activity has begun finishing are
                            // dropped.
                            if (removeView.isFinishing()) {
                                return;
                            }
                            if (processingDialog != null && processingDialog.isShowing()) {
                                processingDialog.setProgress(value);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            if (processingDialog != null && processingDialog.isShowing()) {
                                try {
                                    processingDialog.dismiss();
                                } catch (Exception e) {
                                    CommonException.crash(e);
                                }
                            }
                            // The new file is passed to the media scanner, and the creations
                            // screen is opened with the same 10012 value used to pick the save
                            // folder.
                            DeviceManager.scanMediaFile(10012, savePath);
                            CreationActivity.start(MusicEditorApplication.applicationContext(), 10012);
                            Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_successfully, Toast.LENGTH_LONG).show();
                            RemoveReporter.reportRemoveSaveSuccess();
                        }

                        @Override
                        public void onFailure() {
                            if (processingDialog != null && processingDialog.isShowing()) {
                                try {
                                    processingDialog.dismiss();
                                } catch (Exception e) {
                                    CommonException.crash(e);
                                }
                            }
                            Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
                            RemoveReporter.reportRemoveSaveFailure();
                        }
                    });
                    command.execute();
                }
            }
        });
        nameDialog.show();
    }

    /**
     * Called from the trim listener. If the timer has already ended, its onFinish is run here
     * directly so the result shows now; otherwise the timer's own onFinish will show it later.
     */
    private void onTrimCommandDone() {
        commandDone = true;
        if (timerDone) {
            countDownTimer.onFinish();
        }
    }

    // Shows a timed progress dialog over 8 seconds and reports the trim result once the
    // countdown and the command have both ended.
    private void mockProcessing() {
        // Flags are cleared first so that state left from a previous save cannot end this one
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
        processingDialog = new ProcessingDialog(removeView.getActivity());
        processingDialog.setCancelable(false);
        processingDialog.show();
        RemoveReporter.reportRemoveSaveStart();
        // Ticks once a second over 8000 ms, and CountDownTimer calls onFinish by itself when the
        // time is up.
        countDownTimer = new CountDownTimer(8 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (removeView.isFinishing()) {
                    return;
                }
                if (processingDialog != null && processingDialog.isShowing()) {
                    // Progress is the elapsed share of 8000 ms: with 6000 ms left, (8000 - 6000) /
                    // 8000 * 100 = 25. The position shown is that share of duration, so 25% of 40
                    // seconds gives 10 seconds.
                    int progress = (int) (((8 * 1000 - millisUntilFinished * 1.0F) / (8 * 1000)) * 100);
                    int second = (int) (duration * (progress * 0.01F));
                    String message = String.format(MusicEditorApplication.applicationContext().
                            getString(R.string.common_progress_value), progress, DurationFormatter.format(second * 1000),
                            DurationFormatter.format(((int) duration) * 1000));
                    processingDialog.setProgress(message);
                }
            }

            @Override
            public void onFinish() {
                // timerDone is set even when this returns early, so onTrimCommandDone can complete
                // the job later. When onTrimCommandDone calls this, commandDone is already true
                // and the result is shown at once.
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
                // The outcome is shown once the 8 s window has ended and the command has
                // finished.
                if (result) {
                    CreationActivity.start(MusicEditorApplication.applicationContext(), 10012);
                    DeviceManager.scanMediaFile(10012, savePath);
                    Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_successfully, Toast.LENGTH_LONG).show();
                    RemoveReporter.reportRemoveSaveSuccess();
                } else {
                    Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
                    RemoveReporter.reportRemoveSaveFailure();
                }
            }
        }.start();
    }

    /**
     * Opens a fresh preview dialog for the current selection and replaces any dialog already
     * showing. The float range ends are truncated to int.
     */
    private void onPlayClicked() {
        if (removeView.isFinishing()) {
            return;
        }
        if (removePlayDialog != null && removePlayDialog.isShowing()) {
            removePlayDialog.dismiss();
        }
        // Before any range change the two ends are still -1 here.
        removePlayDialog = new RemovePlayDialog(removeView.getActivity(), audio, (int) leftValue, (int) rightValue);
        removePlayDialog.show();
    }

    private void onMyCreationsClicked() {
        CreationActivity.start(MusicEditorApplication.applicationContext(), 10012);
    }

    private void onSelectAudioClicked() {
        SelectActivity.start(MusicEditorApplication.applicationContext(), 20012);
    }

    /**
     * Stores the range reported by the view in milliseconds and shows both ends formatted. Calls
     * are ignored until audio is set, so the -1 defaults remain until then.
     */
    public void onRemoveRangeChanged(float leftValue, float rightValue) {
        if (audio == null) {
            return;
        }
        this.leftValue = leftValue;
        this.rightValue = rightValue;
        String startDuration = DurationFormatter.format((int) leftValue);
        removeView.setStartDuration(startDuration);
        String endDuration = DurationFormatter.format((int) rightValue);
        removeView.setEndDuration(endDuration);
    }

    /**
     * Deletes the files found in the Reserve folder, where RemoveCommand's scratch files go. No
     * save folder, no Reserve folder or an empty listing ends the method quietly, and delete
     * errors go to CommonException.crash.
     */
    public void onDestroy() {
        String saveDir = AudioPath.getSaveDirBy(10012);
        if (TextUtils.isEmpty(saveDir)) {
            return;
        }
        File reserveDir = new File(saveDir, "Reserve");
        if (!reserveDir.exists()) {
            return;
        }
        File[] reserveFiles = reserveDir.listFiles();
        if (reserveFiles == null || reserveFiles.length <= 0) {
            return;
        }
        for (File reserveFile : reserveFiles) {
            if (!reserveFile.exists()) {
                continue;
            }
            try {
                reserveFile.delete();
            } catch (Exception e) {
                CommonException.crash(e);
            }
        }
    }
}
