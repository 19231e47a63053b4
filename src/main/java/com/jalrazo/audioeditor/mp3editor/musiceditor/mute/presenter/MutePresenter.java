/*
 * Backs the mute screen. It loads an Audio from the launching Intent or from a selection event,
 * shows its details, and holds the current mute range that the view reports. That range is used
 * for a preview through MutePlayDialog and for saving. When saving, a name dialog leads to a
 * ProcessingDialog and a MuteCommand, whose listener callbacks close the dialog, register the new
 * file and open the creations screen. onMuteRangeChanged must have stored a range before saving
 * can go ahead.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.mute.presenter;

import android.content.Intent;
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
import com.jalrazo.audioeditor.mp3editor.musiceditor.mute.IMuteView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mute.command.MuteCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mute.event.MuteSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mute.view.MutePlayDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.MuteReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.io.File;

public class MutePresenter {
    private IMuteView muteView;

    private NameDialog nameDialog;
    private ProcessingDialog processingDialog;

    private Audio audio;

    /**
     * -1 marks that no range has been reported yet; onSaveClicked treats a negative value as not
     * ready and returns silently.
     */
    private float leftValue = -1.0f;
    private float rightValue = -1.0f;

    /**
     * Kept so that a second preview tap can dismiss the previous dialog before opening a new one.
     */
    private MutePlayDialog mutePlayDialog;

    public MutePresenter(IMuteView muteView) {
        this.muteView = muteView;

        MuteReporter.reportMuteCreated();
    }

    public void initData(Intent intent) {
        if (intent == null) {
            muteView.doFinish();
            return;
        }

        // The Audio must arrive as a serializable extra under the key AUDIO; without it the screen
        // finishes.
        audio = (Audio)intent.getSerializableExtra("AUDIO");
        if (audio == null) {
            muteView.doFinish();
            return;
        }

        initAudio();
    }

    private void initAudio() {
        String title = String.format(MusicEditorApplication.applicationContext()
                .getString(R.string.common_audio_info_title), audio.getTitle());
        muteView.setTitle(title);

        String duration = String.format(MusicEditorApplication.applicationContext()
                .getString(R.string.common_audio_info_duration),
                DurationFormatter.format(audio.getDuration()));
        muteView.setDuration(duration);

        String path = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_path), audio.getPath());
        muteView.setPath(path);

        // The range spans the whole audio, and the default selection covers its middle, from 30%
        // to 70%. For a duration of 10000, the handles start at 3000 and 7000.
        muteView.setMuteRange(0f, audio.getDuration());
        muteView.setMuteValue(audio.getDuration() * 0.3f, audio.getDuration() * 0.7f);
    }

    /**
     * Replaces the current audio with a newly selected one and resets the labels and mute range
     * through initAudio; a null event or null audio is ignored.
     */
    public void onMuteSelectAudioEvent(MuteSelectAudioEvent audioEvent) {
        if (null == audioEvent) {
            return;
        }
        Audio audio = audioEvent.getAudio();
        if (null == audio) {
            return;
        }
        this.audio = audio;
        initAudio();
    }

    public void onViewClicked(int id) {
        switch (id) {
            case R.id.save_view:
                onSaveClicked();
                break;

            case R.id.my_creations_view:
                onMyCreationsClicked();
                break;

            case R.id.select_audio_view:
                onSelectAudioClicked();
                break;

            case R.id.play_view:
                onPlayClicked();
                break;

            case R.id.back_view:
                onBackClicked();
                break;

            default:
                break;
        }
    }

    private void onBackClicked() {
        muteView.doFinish();
    }

    /**
     * Checks run in order: a finishing screen, a missing range, an open name dialog and an empty
     * range. Only after they pass is playback stopped and the name dialog shown. The mute work
     * itself starts from the dialog's OK callback.
     */
    private void onSaveClicked() {
        MuteReporter.reportMuteSaveClicked();
        if (muteView.isFinishing()) {
            return;
        }

        // Range values are divided by 1000 before they reach MuteCommand, so a leftValue of 4500
        // becomes 4.5.
        final float startTime = leftValue / 1000f;
        if (startTime < 0) {
            return;
        }

        final float endTime = rightValue / 1000f;
        if (endTime < 0) {
            return;
        }

        if (nameDialog != null && nameDialog.isShowing()) {
            return;
        }

        // Equal start and end select an empty range, so a notice dialog is shown instead of
        // saving.
        if (startTime == endTime) {
            new CommonDialog(muteView.getActivity())
                    .title(R.string.common_notice)
                    .message(R.string.trim_start_time_equal_end_time)
                    .cancelVisibility(View.GONE)
                    .show();
            return;
        }

        // An empty save directory aborts with a failure toast before any dialog opens.
        final String saveDir = AudioPath.getSaveDirBy(10013);
        if (TextUtils.isEmpty(saveDir)) {
            Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
            return;
        }

        muteView.stopPlay();

        nameDialog = new NameDialog(muteView.getActivity(), audio.getTitle());
        nameDialog.setListener(new NameDialog.Listener() {
            @Override
            public void onOK(final String name) {
                // A leftover processing dialog from an earlier save is dismissed first, and
                // dismissal errors are passed to CommonException.crash.
                if (processingDialog != null && processingDialog.isShowing()) {
                    try {
                        processingDialog.dismiss();
                    } catch (Exception e) {
                        CommonException.crash(e);
                    }
                }

                processingDialog = new ProcessingDialog(muteView.getActivity());
                // Not cancelable, so the user cannot close it while the command runs; only the
                // success or failure callbacks close it.
                processingDialog.setCancelable(false);
                processingDialog.show();

                // Builds saveDir/name_date.ext with the extension in lower case. For example, the
                // name "song" with the extension "MP3" gives saveDir/song_ followed by the save
                // date and .mp3.
                final String savePath = saveDir + File.separator + name + "_" + AudioPath.getSaveDate()
                        + "." + audio.getExtension().toLowerCase();
                MuteCommand command = new MuteCommand(startTime, endTime, audio.getPath(), savePath);
                command.setListener(new BaseCommand.Listener() {
                    @Override
                    public void onStart() {
                        MuteReporter.reportMuteSaveStart();
                    }

                    @Override
                    public void onProgress(String progress) {
                        // Progress updates are dropped once the screen is finishing, and they only
                        // reach a dialog that is still showing.
                        if (muteView.isFinishing()) {
                            return;
                        }

                        if (processingDialog != null && processingDialog.isShowing()) {
                            processingDialog.setProgress(progress);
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

                        // On success, the saved path is passed to DeviceManager.scanMediaFile
                        // before the creations screen opens.
                        DeviceManager.scanMediaFile(10013, savePath);
                        CreationActivity.start(MusicEditorApplication.applicationContext(), 10013);

                        Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_successfully, Toast.LENGTH_LONG).show();
                        MuteReporter.reportMuteSaveSuccess();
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
                        MuteReporter.reportMuteSaveFailure();
                    }
                });
                command.execute();

            }
        });
        nameDialog.show();
    }

    /**
     * Each tap opens a fresh preview with the current range truncated to int, and a preview that
     * is already showing is dismissed first.
     */
    private void onPlayClicked() {
        if (muteView.isFinishing()) {
            return;
        }

        if (mutePlayDialog != null && mutePlayDialog.isShowing()) {
            mutePlayDialog.dismiss();
        }

        mutePlayDialog = new MutePlayDialog(muteView.getActivity(), audio, (int) leftValue, (int) rightValue);
        mutePlayDialog.show();
    }

    private void onMyCreationsClicked() {
        CreationActivity.start(MusicEditorApplication.applicationContext(), 10013);
    }

    private void onSelectAudioClicked() {
        SelectActivity.start(MusicEditorApplication.applicationContext(), 20013);
    }

    /**
     * Ignored until an audio is loaded. Otherwise it stores the range for saving and previewing
     * and shows both ends formatted as durations.
     */
    public void onMuteRangeChanged(float leftValue, float rightValue) {
        if (audio == null) {
            return;
        }
        this.leftValue = leftValue;
        this.rightValue = rightValue;

        String duration = DurationFormatter.format((int) leftValue);
        muteView.setStartDuration(duration);

        duration = DurationFormatter.format((int) rightValue);
        muteView.setEndDuration(duration);
    }
}
