/*
 * Drives the reverse screen: it reads the Audio from the launching intent, formats its title,
 * duration and path into the view, and maps button ids to actions. Saving asks for a name in a
 * NameDialog, then runs a ReverseCommand on a path built from that name and shows a
 * ProcessingDialog until the command reports success or failure. The audio field is the shared
 * state: initData sets it, onReverseSelectAudioEvent replaces it, and play and save use whichever
 * audio is current. ReverseReporter is called at creation and at each stage of a save.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.reverse.presenter;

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
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.ReverseReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.reverse.IReverseView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.reverse.command.ReverseCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.reverse.event.ReverseSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.io.File;

public class ReversePresenter {

    private IReverseView reverseView;

    /**
     * Set by initData or by a selection event; play and save read it directly, so they rely on one
     * of these having set it.
     */
    private Audio audio;

    /**
     * Kept so a second save tap while the dialog is showing is ignored.
     */
    private NameDialog nameDialog;

    /**
     * At most one processing dialog is kept; a leftover one is dismissed before a new one is
     * shown.
     */
    private ProcessingDialog processingDialog;

    public ReversePresenter(IReverseView reverseView) {
        this.reverseView = reverseView;

        ReverseReporter.reportReverseCreated();
    }

    public void initData(Intent intent) {
        // A missing intent or a missing "AUDIO" extra both close the screen rather than show empty
        // labels.
        if (intent == null) {
            reverseView.doFinish();
            return;
        }

        audio = (Audio) intent.getSerializableExtra("AUDIO");
        if (audio == null) {
            reverseView.doFinish();
            return;
        }

        initAudio();
    }

    private void initAudio() {
        // Each label resource is a format pattern filled by String.format with one value; the
        // duration goes through DurationFormatter first.
        String title = String.format(
                MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_title),
                audio.getTitle());
        reverseView.setTitle(title);

        String duration = String.format(
                MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_duration),
                DurationFormatter.format(audio.getDuration()));
        reverseView.setDuration(duration);

        String path = String.format(
                MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_path),
                audio.getPath());
        reverseView.setPath(path);
    }

    public void onReverseSelectAudioEvent(ReverseSelectAudioEvent reverseSelectAudioEvent) {
        // A null event, or one without audio, leaves the current audio and labels unchanged.
        if (reverseSelectAudioEvent == null) {
            return;
        }

        Audio audio = reverseSelectAudioEvent.getAudio();
        if (audio == null) {
            return;
        }

        this.audio = audio;
        initAudio();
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
        reverseView.doFinish();
    }

    private void onSaveClicked() {
        ReverseReporter.reportReverseSaveClicked();
        // The tap is reported before this check, so taps on a closing screen are still counted,
        // but no dialog is opened on it.
        if (reverseView.isFinishing()) {
            return;
        }

        // Stops a second name dialog from stacking over one that is already open.
        if (nameDialog != null && nameDialog.isShowing()) {
            return;
        }

        final String saveDir = AudioPath.getSaveDirBy(10010);
        // An empty directory ends the save with a failure toast before any dialog or playback
        // change.
        if (TextUtils.isEmpty(saveDir)) {
            Toast.makeText(MusicEditorApplication.applicationContext(),
                    R.string.common_save_failed, Toast.LENGTH_LONG).show();
            return;
        }

        // Playback stops before the name prompt appears.
        reverseView.stopPlay();

        // The prompt starts out with the current audio's title as the suggested name.
        nameDialog = new NameDialog(reverseView.getActivity(), audio.getTitle());
        nameDialog.setListener(new NameDialog.Listener() {
            @Override
            public void onOK(String name) {
                // Dismiss failures are passed to CommonException.crash instead of interrupting the
                // new save.
                if (processingDialog != null && processingDialog.isShowing()) {
                    try {
                        processingDialog.dismiss();
                    } catch (Exception e) {
                        CommonException.crash(e);
                    }
                }

                processingDialog = new ProcessingDialog(reverseView.getActivity());
                // Not cancelable, so the user cannot close it while the command is running.
                processingDialog.setCancelable(false);
                processingDialog.show();

                // With saveDir "/out", name "song", save date D and extension "MP3", this gives
                // "/out/song_D.mp3"; the extension is lowercased and follows the source, and
                // ffmpeg picks the output format from that extension.
                final String savePath = saveDir + File.separator + name + "_" + AudioPath.getSaveDate() +
                        "." + audio.getExtension().toLowerCase();
                // The audio field is read when OK is pressed, so a selection made after the dialog
                // opened is the one that gets reversed.
                ReverseCommand reverseCommand = new ReverseCommand(audio.getPath(), savePath);
                reverseCommand.setListener(new BaseCommand.Listener() {
                    @Override
                    public void onStart() {
                        ReverseReporter.reportReverseSaveStart();
                    }

                    @Override
                    public void onProgress(String progress) {
                        // Progress updates that arrive after the screen starts finishing are
                        // dropped.
                        if (reverseView.isFinishing()) {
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

                        // The new file goes to DeviceManager.scanMediaFile before CreationActivity
                        // opens with the same 10010 key used to choose the save directory.
                        DeviceManager.scanMediaFile(10010, savePath);
                        CreationActivity.start(MusicEditorApplication.applicationContext(),
                                10010);
                        Toast.makeText(MusicEditorApplication.applicationContext(),
                                R.string.common_save_successfully, Toast.LENGTH_LONG).show();
                        ReverseReporter.reportReverseSaveSuccess();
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

                        Toast.makeText(MusicEditorApplication.applicationContext(),
                                R.string.common_save_failed, Toast.LENGTH_LONG).show();
                        ReverseReporter.reportReverseSaveFailure();
                    }
                });
                reverseCommand.execute();
            }
        });
        // The dialog is shown only after its listener is attached, so an OK always reaches onOK.
        nameDialog.show();
    }

    private void onPlayClicked() {
        reverseView.startPlay(audio);
    }

    private void onMyCreationsClicked() {
        CreationActivity.start(MusicEditorApplication.applicationContext(), 10010);
    }

    private void onSelectAudioClicked() {
        SelectActivity.start(MusicEditorApplication.applicationContext(), 20010);
    }
}
