/*
 * Drives the convert screen. It loads the Audio from the launching intent or a bus event, fills
 * the view's info lines, hides the radio button for the source's own format, and turns view clicks
 * into actions. Saving is a chain of callbacks: a name dialog, then a non-cancelable processing
 * dialog, then a ConvertCommand whose listener updates progress and, on success or failure,
 * dismisses the dialog and reports the outcome. The audio field is shared by every action and is
 * replaced wholesale when a new selection arrives. Usage events go to ConvertReporter throughout.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.convert.presenter;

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
import com.jalrazo.audioeditor.mp3editor.musiceditor.convert.IConvertView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.convert.command.ConvertCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.convert.event.ConvertSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.ConvertReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.io.File;

public class ConvertPresenter {

    private IConvertView convertView;
    /**
     * Null if initData found no audio, in which case the view is asked to finish; each non-null
     * selection event sets it again.
     */
    private Audio audio;
    /**
     * Kept so that a second save click while the dialog is open is ignored rather than opening
     * another.
     */
    private NameDialog nameDialog;
    /**
     * Kept across saves so a leftover dialog can be dismissed before a new one is shown, and so
     * progress callbacks can check that it is still on screen.
     */
    private ProcessingDialog processingDialog;

    public ConvertPresenter(IConvertView convertView) {
        this.convertView = convertView;

        ConvertReporter.reportConvertCreated();
    }

    /**
     * Finishes the screen when there is no intent or no audio extra, leaving audio null.
     */
    public void initData(Intent intent) {
        if (intent == null) {
            convertView.doFinish();
            return;
        }

        audio = (Audio)intent.getSerializableExtra("AUDIO");
        if (audio == null) {
            convertView.doFinish();
            return;
        }

        initAudio();
    }

    private void initAudio() {
        String title = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_title), audio.getTitle());
        convertView.setTitle(title);

        String duration = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_duration), DurationFormatter.format(audio.getDuration()));
        convertView.setDuration(duration);

        String path = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_path), audio.getPath());
        convertView.setPath(path);

        // showAllRadioButton must run first, so that switching audio re-shows any button hidden
        // for the previous file and resets the check to MP3.
        convertView.showAllRadioButton();
        // The dot prefix and lowercasing make the suffix test case-insensitive. For example, "MP3"
        // becomes ".mp3", hides the MP3 button and moves the check to AAC. An extension such as
        // "flac" matches no branch, so all four buttons stay visible with MP3 checked.
        String extension = "." + audio.getExtension();
        extension = extension.toLowerCase();
        if (extension.endsWith("mp3")) {
            convertView.hideMP3RadioButton();
        } else if (extension.endsWith("aac")) {
            convertView.hideAACRadioButton();
        } else if (extension.endsWith("m4a")) {
            convertView.hideM4ARadioButton();
        } else if (extension.endsWith("wav")) {
            convertView.hideWAVRadioButton();
        }
    }

    /**
     * Ignores a null event or one without audio and keeps the current file; otherwise it replaces
     * the file and rebuilds the screen through initAudio.
     */
    public void onConvertSelectAudioEvent(ConvertSelectAudioEvent event) {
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
     * Ids not listed fall to default and do nothing.
     */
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
            default:
                break;
        }
    }

    private void onBackClicked() {
        convertView.doFinish();
    }

    private void onSaveClicked() {
        // Reported before the guards, so it also counts clicks that end up doing nothing.
        ConvertReporter.reportConvertSaveClicked();

        if (convertView.isFinishing()) {
            return;
        }

        // Prevents a second name dialog from stacking on repeated taps.
        if (nameDialog != null && nameDialog.isShowing()) {
            return;
        }

        final String saveDir = AudioPath.getSaveDirBy(10004);
        // With no save directory the conversion is never attempted, and the user only sees the
        // failure toast.
        if (TextUtils.isEmpty(saveDir)) {
            Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
            return;
        }

        // Playback stops before the name prompt appears.
        convertView.stopPlay();

        // Prefilled with the current title, which the user may edit; onOK receives the final name.
        nameDialog = new NameDialog(convertView.getActivity(), audio.getTitle());
        nameDialog.setListener(new NameDialog.Listener() {
            @Override
            public void onOK(String name) {
                // A processing dialog from an earlier save may still be up, so it is dismissed
                // before being replaced; any dismissal error goes to CommonException.crash.
                if (processingDialog != null && processingDialog.isShowing()) {
                    try {
                        processingDialog.dismiss();
                    } catch (Exception e) {
                        CommonException.crash(e);
                    }
                }

                processingDialog = new ProcessingDialog(convertView.getActivity());
                // Not cancelable, so the user cannot close it while ffmpeg is still writing.
                processingDialog.setCancelable(false);
                processingDialog.show();

                // Any unrecognised id, including -1 for no selection, falls through to mp3.
                final int outputFormatId = convertView.getOutputFormatId();
                String format;
                switch (outputFormatId) {
                    case R.id.aac_radio_button:
                        format = "aac";
                        break;
                    case R.id.m4a_radio_button:
                        format = "m4a";
                        break;
                    case R.id.wav_radio_button:
                        format = "wav";
                        break;
                    case R.id.mp3_radio_button:
                    default:
                        format = "mp3";
                        break;
                }
                // For name "song" with WAV checked, this gives saveDir + "/song_" + the save date
                // + ".wav"; ConvertCommand relies on ffmpeg choosing the output format from this
                // extension.
                final String outputPath = saveDir + File.separator + name + "_" + AudioPath.getSaveDate() + "." + format;

                ConvertCommand command = new ConvertCommand(audio.getPath(), outputPath);
                command.setListener(new BaseCommand.Listener() {
                    @Override
                    public void onStart() {
                        ConvertReporter.reportConvertSaveStart();
                    }

                    @Override
                    public void onProgress(String progress) {
                        // Progress can arrive after the screen has begun finishing or after the
                        // dialog is gone, and both cases drop the update.
                        if (convertView.isFinishing()) {
                            return;
                        }

                        if (processingDialog == null || !processingDialog.isShowing()) {
                            return;
                        }

                        processingDialog.setProgress(progress);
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

                        // The same code 10004 used to pick the save directory is passed here and
                        // to CreationActivity below.
                        DeviceManager.scanMediaFile(10004, outputPath);

                        CreationActivity.start(MusicEditorApplication.applicationContext(), 10004);

                        Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_successfully, Toast.LENGTH_LONG).show();

                        ConvertReporter.reportConvertSaveSuccess();
                    }

                    @Override
                    public void onFailure() {
                        // Failure dismisses the dialog as success does, but keeps the user on this
                        // screen with a toast.
                        if (processingDialog != null && processingDialog.isShowing()) {
                            try {
                                processingDialog.dismiss();
                            } catch (Exception e) {
                                CommonException.crash(e);
                            }
                        }

                        Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();

                        ConvertReporter.reportConvertSaveFailure();
                    }
                });
                // The command starts only from onOK, that is, after the user confirms a name.
                command.execute();
            }
        });
        nameDialog.show();
    }

    /**
     * Uses the same id-to-format mapping as the save path, so the preview is requested for the
     * format that would be written.
     */
    private void onPlayClicked() {
        String format;
        final int outputFormatId = convertView.getOutputFormatId();
        switch (outputFormatId) {
            case R.id.aac_radio_button:
                format = "aac";
                break;
            case R.id.m4a_radio_button:
                format = "m4a";
                break;
            case R.id.wav_radio_button:
                format = "wav";
                break;
            case R.id.mp3_radio_button:
            default:
                format = "mp3";
                break;
        }

        // Upper-cased for the view; for example, the M4A button yields "M4A".
        convertView.startPlay(audio, format.toUpperCase());
    }

    private void onMyCreationsClicked() {
        CreationActivity.start(MusicEditorApplication.applicationContext(), 10004);
    }

    private void onSelectAudioClicked() {
        SelectActivity.start(MusicEditorApplication.applicationContext(), 20004);
    }

}
