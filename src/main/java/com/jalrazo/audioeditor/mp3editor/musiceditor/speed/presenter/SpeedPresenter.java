/*
 * Drives the speed-change screen. It reads the chosen Audio from the launching intent and fills
 * the view with its title, duration and path. It turns seek bar positions into a playback speed.
 * On save it asks for a name, then runs a SpeedCommand that writes a new file. The speed field is
 * shared by preview and save and stays 0 until onProgressChanged runs, so save is ignored before
 * then. Command callbacks update and then dismiss a processing dialog, and success opens the
 * creations screen.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.speed.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPath;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DeviceManager;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.view.NameDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.view.ProcessingDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.SpeedReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.speed.ISpeedView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.speed.command.SpeedCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.speed.event.SpeedSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.speed.util.SpeedConstants;

import java.io.File;
import java.text.DecimalFormat;

public class SpeedPresenter {

    private ISpeedView speedView;
    private Audio audio;
    /**
     * Speed factor from the last seek bar change; it is 0 until the first change, which
     * onSaveClicked treats as not ready.
     */
    private float speed;
    private ProcessingDialog processingDialog;
    /**
     * Kept so that a second save tap while the dialog is showing does not open another one.
     */
    private NameDialog nameDialog;

    public SpeedPresenter(ISpeedView speedView) {
        this.speedView = speedView;
        SpeedReporter.reportSpeedCreated();
    }

    public void initData(Intent intent) {
        // A missing intent or a missing "AUDIO" extra closes the screen, because every later step
        // dereferences audio.
        if (intent == null) {
            speedView.doFinish();
            return;
        }
        audio = (Audio) intent.getSerializableExtra("AUDIO");
        if (audio == null) {
            speedView.doFinish();
            return;
        }
        initAudio();
    }

    /**
     * Also runs when a new audio is picked, so each pick resets the seek bar to position 7.
     */
    private void initAudio() {
        String title = String.format(MusicEditorApplication.applicationContext()
                .getString(R.string.common_audio_info_title), audio.getTitle());
        speedView.setTitle(title);
        String duration = String.format(MusicEditorApplication.applicationContext()
                .getString(R.string.common_audio_info_duration),
                DurationFormatter.format(audio.getDuration()));
        speedView.setDuration(duration);
        String path = String.format(MusicEditorApplication.applicationContext()
                .getString(R.string.common_audio_info_path), audio.getPath());
        speedView.setPath(path);
        // Max 15 gives 16 steps of 0.1 from 0.5 to 2.0; position 7 means (7+5)*0.1 = 1.2 if the
        // change reaches onProgressChanged.
        speedView.setSeekBarMax(15);
        speedView.setSeekBarProgress(7);
    }

    public void onProgressChanged(int progress) {
        // progress 0..15 maps to speed 0.5..2.0
        speed = (progress + 5) * 0.1f;
        // The "0.0" pattern shows one decimal, so a float such as 1.2000000476 still displays as
        // 1.2.
        DecimalFormat decimalFormat = new DecimalFormat(SpeedConstants.SPEED_FORMAT);
        speedView.setSpeed(String.format(MusicEditorApplication.applicationContext().getString(R.string.speed_value), decimalFormat.format(speed)));
    }

    public void onSpeedSelectAudioEvent(SpeedSelectAudioEvent event) {
        if (event == null) {
            return;
        }
        Audio audio = event.getAudio();
        if (audio == null) {
            return;
        }
        // The audio is replaced only for a non-null event that carries an audio; otherwise the
        // screen keeps its previous file.
        this.audio = audio;
        initAudio();
    }

    public void onViewClicked(int id) {
        // Unknown ids fall through to the empty default and are ignored.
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
        }
    }

    private void onBackClicked() {
        speedView.doFinish();
    }

    private void onSaveClicked() {
        // The click is reported before the guards, so taps that are then ignored are counted too.
        SpeedReporter.reportSpeedSaveClicked();
        if (speedView.isFinishing()) {
            return;
        }
        if (speed <= 0) {
            return;
        }
        if (nameDialog != null && nameDialog.isShowing()) {
            return;
        }
        // A null or empty directory aborts with a failure toast before any dialog opens.
        final String saveDir = AudioPath.getSaveDirBy(10011);
        if (TextUtils.isEmpty(saveDir)) {
            Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // The current audio title is offered as the suggested name.
        nameDialog = new NameDialog(speedView.getActivity(), audio.getTitle());
        nameDialog.setListener(new NameDialog.Listener() {
            @Override
            public void onOK(String name) {
                // A dialog left from an earlier save is dismissed first; a failed dismiss goes to
                // CommonException.crash instead of propagating.
                if (processingDialog != null && processingDialog.isShowing()) {
                    try {
                        processingDialog.dismiss();
                    } catch (Exception e) {
                        CommonException.crash(e);
                    }
                }
                processingDialog = new ProcessingDialog(speedView.getActivity());
                // Not cancelable, so the user cannot close it while the command runs; only
                // onSuccess or onFailure dismisses it.
                processingDialog.setCancelable(false);
                processingDialog.show();
                // Builds saveDir/name_date.ext; for example, an extension of "MP3" becomes ".mp3".
                final String savePath = saveDir + File.separator + name + "_" + AudioPath.getSaveDate() + "." + audio.getExtension().toLowerCase();
                // Speed is read at confirmation time, so later seek bar moves do not affect this
                // run.
                SpeedCommand command = new SpeedCommand(speed, audio.getPath(), savePath);
                command.setListener(new BaseCommand.Listener() {
                    @Override
                    public void onStart() {
                        SpeedReporter.reportSpeedSaveStart();
                    }

                    @Override
                    public void onProgress(String progress) {
                        // Progress updates are dropped once the screen is finishing.
                        if (speedView.isFinishing()) {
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
                        // The saved file is scanned with the same 10011 value that is used for the
                        // save directory and the creations screen.
                        DeviceManager.scanMediaFile(10011, savePath);
                        CreationActivity.start(MusicEditorApplication.applicationContext(), 10011);
                        Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_successfully, Toast.LENGTH_LONG).show();
                        SpeedReporter.reportSpeedSaveSuccess();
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
                        SpeedReporter.reportSpeedSaveFailure();
                    }
                });
                command.execute();
            }
        });
        nameDialog.show();
    }

    /**
     * Preview passes the current speed field, which is still 0 before any seek bar change.
     */
    private void onPlayClicked() {
        speedView.startPlay(audio, speed);
    }

    private void onMyCreationsClicked() {
        CreationActivity.start(MusicEditorApplication.applicationContext(), 10011);
    }

    private void onSelectAudioClicked() {
        SelectActivity.start(MusicEditorApplication.applicationContext(), 20011);
    }
}
