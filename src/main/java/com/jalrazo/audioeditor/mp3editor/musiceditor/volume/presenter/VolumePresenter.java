/*
 * Holds the volume screen's logic behind IVolumeView: it loads the Audio from the intent, fills
 * the title, duration and path labels, and maps slider progress to a signed dB label. Clicks
 * arrive as view ids and are routed to back, save, play, creations and select actions. Saving runs
 * in order: a NameDialog asks for a name, then a non-cancelable ProcessingDialog is shown while a
 * VolumeCommand writes the adjusted copy. The command's callbacks update, dismiss or replace that
 * dialog and report the outcome. The audio, nameDialog and processingDialog fields persist across
 * save attempts and audio swaps.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.volume.presenter;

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
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.VolumeReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.volume.IVolumeView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.volume.command.VolumeCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.volume.event.VolumeSelectAudioEvent;

import java.io.File;

public class VolumePresenter {

    private IVolumeView volumeView;
    private Audio audio;

    private ProcessingDialog processingDialog;
    private NameDialog nameDialog;

    public VolumePresenter(IVolumeView volumeView) {
        this.volumeView = volumeView;
        VolumeReporter.reportVolumeCreated();
    }

    public void initData(Intent intent) {
        // Both early returns finish the screen and keep initAudio from dereferencing a null audio.
        if (intent == null) {
            volumeView.doFinish();
            return;
        }
        audio = (Audio) intent.getSerializableExtra("AUDIO");
        if (audio == null) {
            volumeView.doFinish();
            return;
        }
        initAudio();
    }

    private void initAudio() {

        // Each label is a resource format string with one placeholder filled from the current
        // audio; the duration goes through DurationFormatter first.
        String tittle =
                String.format(
                        MusicEditorApplication.applicationContext()
                                .getString(R.string.common_audio_info_title),
                        audio.getTitle());
        volumeView.setTitle(tittle);

        String duration =
                String.format(
                        MusicEditorApplication.applicationContext()
                                .getString(R.string.common_audio_info_duration),
                        DurationFormatter.format(audio.getDuration()));
        volumeView.setDuration(duration);

        String path =
                String.format(
                        MusicEditorApplication.applicationContext()
                                .getString(R.string.common_audio_info_path),
                        audio.getPath());
        volumeView.setPath(path);

        // A max of 40 with the offset of 20 gives a range of -20 to +20 dB. Starting at 22 means
        // the slider opens at +2 dB (22 - 20), so a save is possible without touching it.
        volumeView.setSeekBarMax(40);
        volumeView.setSeekBarProgress(22);

    }

    /**
     * A null event or null audio leaves the current audio and labels untouched. Otherwise
     * initAudio reruns, which also resets the slider to 22.
     */
    public void onVolumeSelectAudioEvent(VolumeSelectAudioEvent event) {
        if (event != null) {
            Audio selectedAudio = event.getAudio();
            if (selectedAudio != null) {
                audio = selectedAudio;
                initAudio();
            }
        }
    }

    public void onViewClicked(int viewId) {
        // Ids not listed here fall through and do nothing.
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
        volumeView.doFinish();
    }

    private void onSaveClicked() {

        // Reported before the guards, so every tap is counted even when nothing is saved.
        VolumeReporter.reportVolumeSaveClicked();

        if (volumeView.isFinishing()) {
            return;
        }
        // The gain is captured once here, so moving the slider while the name dialog is open does
        // not change what gets saved.
        final int db = volumeView.getDB();
        // At progress 20 the gain is 0 dB and saving is skipped with no message.
        if (db == 0) {
            return;
        }
        // Repeated taps while the name dialog is up do not stack a second dialog.
        if (nameDialog != null && nameDialog.isShowing()) {
            return;
        }

        int saveType = 10014;
        final String saveDir = AudioPath.getSaveDirBy(saveType);
        if (TextUtils.isEmpty(saveDir)) {
            Toast.makeText(
                    MusicEditorApplication.applicationContext(),
                    R.string.common_save_failed,
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // Playback is stopped before the name dialog opens.
        volumeView.stopPlay();
        nameDialog = new NameDialog(volumeView.getActivity(), audio.getTitle());

        nameDialog.setListener(
                new NameDialog.Listener() {
                    @Override
                    public void onOK(String name) {
                        // A processing dialog still showing from an earlier save is dismissed
                        // before the field is overwritten, so it is not left on screen with no
                        // reference.
                        if (processingDialog != null && processingDialog.isShowing()) {
                            try {
                                processingDialog.dismiss();
                            } catch (Exception e) {
                                CommonException.crash(e);
                            }
                        }
                        processingDialog = new ProcessingDialog(volumeView.getActivity());
                        // Non-cancelable so the user cannot dismiss it while the command runs;
                        // only the success or failure callback closes it.
                        processingDialog.setCancelable(false);
                        processingDialog.show();

                        // The output name is built from the save directory, the chosen name, "_",
                        // AudioPath.getSaveDate(), and the source extension in lower case. For
                        // example, name "song" with extension "MP3" becomes
                        // saveDir/song_<date>.mp3.
                        final String filePath =
                                saveDir
                                        + File.separator
                                        + name
                                        + "_"
                                        + AudioPath.getSaveDate()
                                        + "."
                                        + audio.getExtension().toLowerCase();
                        VolumeCommand volumeCommand =
                                new VolumeCommand(db, audio.getPath(), filePath);
                        volumeCommand.setListener(
                                new BaseCommand.Listener() {
                                    @Override
                                    public void onStart() {
                                        VolumeReporter.reportVolumeSaveStart();
                                    }

                                    @Override
                                    public void onProgress(String log) {

                                        // Progress log lines are dropped once the screen is
                                        // finishing or the dialog is gone.
                                        if (volumeView.isFinishing()) {
                                            return;
                                        }
                                        if (processingDialog != null && processingDialog.isShowing()) {
                                            processingDialog.setProgress(log);
                                        }

                                    }

                                    @Override
                                    public void onSuccess() {
                                        if (processingDialog != null && processingDialog.isShowing()) {
                                            // Dismiss failures are passed to CommonException.crash
                                            // rather than left to abort the rest of the callback.
                                            try {
                                                processingDialog.dismiss();
                                            } catch (Exception e) {
                                                CommonException.crash(e);
                                            }
                                        }
                                        // The new file is handed to DeviceManager.scanMediaFile,
                                        // and the creations screen is opened with the same save
                                        // type used to pick saveDir.
                                        DeviceManager.scanMediaFile(10014, filePath);
                                        CreationActivity.start(MusicEditorApplication.applicationContext(), 10014);
                                        Toast.makeText(
                                                MusicEditorApplication.applicationContext(),
                                                R.string.common_save_successfully,
                                                Toast.LENGTH_LONG)
                                                .show();

                                        VolumeReporter.reportVolumeSaveSuccess();
                                    }

                                    @Override
                                    public void onFailure() {
                                        // The failure path mirrors success: it closes the dialog
                                        // but runs no scan and opens no screen, only a failure
                                        // toast.
                                        if (processingDialog != null && processingDialog.isShowing()) {
                                            try {
                                                processingDialog.dismiss();
                                            } catch (Exception e) {
                                                CommonException.crash(e);
                                            }
                                        }
                                        Toast.makeText(
                                                MusicEditorApplication.applicationContext(),
                                                R.string.common_save_failed,
                                                Toast.LENGTH_LONG)
                                                .show();
                                        VolumeReporter.reportVolumeSaveFailure();
                                    }
                                });
                        volumeCommand.execute();
                    }
                });
        nameDialog.show();
    }

    private void onPlayClicked() {
        volumeView.startPlay(audio);
    }

    private void onMyCreationsClicked() {
        int type = 10014;
        CreationActivity.start(MusicEditorApplication.applicationContext(), type);
    }

    private void onSelectAudioClicked() {
        SelectActivity.start(
                MusicEditorApplication.applicationContext(), 20014);
    }

    public void onProgressChanged(int progress) {
        // The slider position maps linearly to dB. Progress 15 gives -5 and the label gets "-" and
        // "5"; progress 20 gives 0 and shows "+" with "0", because zero takes the plus sign.
        int db = progress - 20;
        String s = db >= 0 ? "+" : "-";
        String volume =
                String.format(
                        MusicEditorApplication.applicationContext()
                                .getString(R.string.volume_db),
                        s, String.valueOf(Math.abs(db)));
        volumeView.setVolume(volume);
    }
}
