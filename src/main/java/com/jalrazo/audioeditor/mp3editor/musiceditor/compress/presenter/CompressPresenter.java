/*
 * Drives the compress screen. It holds the current Audio, pushes its title, duration and path to
 * the ICompressView, and turns the user's choices into a CompressCommand on save. initData must
 * succeed before clicks are handled, because the save and play paths use the audio field it sets;
 * a CompressSelectAudioEvent replaces that audio and resets the format controls. Saving uses two
 * dialogs kept in fields: NameDialog asks for the file name, and on OK a ProcessingDialog shows
 * command progress until onSuccess or onFailure dismisses it and reports the result by toast and
 * CompressReporter.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.compress.presenter;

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
import com.jalrazo.audioeditor.mp3editor.musiceditor.compress.ICompressView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.compress.command.CompressCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.compress.event.CompressSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.CompressReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.io.File;

public class CompressPresenter {

    private ICompressView compressView;
    private Audio audio;
    private NameDialog nameDialog;
    private ProcessingDialog processingDialog;

    public CompressPresenter(ICompressView compressView) {
        this.compressView = compressView;
        CompressReporter.reportCompressCreated();
    }

    public void initData(Intent intent) {
        // A missing intent or a missing "AUDIO" extra finishes the screen before initAudio, so
        // initAudio never runs from here with a null audio.
        if (intent == null) {
            compressView.doFinish();
            return;
        }

        audio = (Audio) intent.getSerializableExtra("AUDIO");

        if (audio == null) {
            compressView.doFinish();
            return;
        }

        initAudio();
    }

    private void initAudio() {
        // Each string resource is a format template filled with one value; the duration goes
        // through DurationFormatter first.
        String title = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_title), audio.getTitle());
        compressView.setTitle(title);
        String duration = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_duration), DurationFormatter.format(audio.getDuration()));
        compressView.setDuration(duration);
        String path = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_path), audio.getPath());
        compressView.setPath(path);
        // Runs on every load, so picking a new audio also resets the choices to mono, 32 kbps and
        // 8000 Hz.
        compressView.setDefaultOutputFormat();
    }

    public void onCompressSelectAudioEvent(CompressSelectAudioEvent event) {
        // A null event or a null audio keeps the current audio and leaves the screen unchanged.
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

    public void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.back_view:
                onBackClicked();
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
            case R.id.select_audio_view:
                onSelectAudioClicked();
                break;
        }
    }

    private void onBackClicked() {
        compressView.doFinish();
    }

    private void onSaveClicked() {
        CompressReporter.reportCompressSaveClicked();
        // Reports the click first, then does nothing if the activity is closing.
        if (compressView.isFinishing()) {
            return;
        }

        // Stops a second name dialog from opening while one is still showing.
        if (nameDialog != null && nameDialog.isShowing()) {
            return;
        }

        // An empty directory aborts with a toast before playback is stopped or any dialog is
        // shown.
        final String path = AudioPath.getSaveDirBy(10007);

        if (TextUtils.isEmpty(path)) {
            Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
            return;
        }

        compressView.stopPlay();

        // The name field starts with the current audio's title.
        nameDialog = new NameDialog(compressView.getActivity(), audio.getTitle());
        nameDialog.setListener(new NameDialog.Listener() {
            @Override
            public void onOK(String name) {
                // Dismisses a processing dialog left over from an earlier save; an exception from
                // dismiss is passed to CommonException.crash.
                if (processingDialog != null && processingDialog.isShowing()) {
                    try {
                        processingDialog.dismiss();
                    } catch (Exception e) {
                        CommonException.crash(e);
                    }
                }

                processingDialog = new ProcessingDialog(compressView.getActivity());
                // Not cancelable, so the user cannot close it while the command is running.
                processingDialog.setCancelable(false);
                processingDialog.show();

                // Two channels only when the stereo button is checked; any other id, including -1,
                // gives one channel.
                int channelId = 2;
                if (compressView.getChannelId() != R.id.stereo_radio_button) {
                    channelId = 1;
                }

                // In bits per second: for example, the 128 button gives 128 * 1000 = 128000. An id
                // not listed below keeps 32000.
                int bitrateId = 32 * 1000;

                switch (compressView.getBitrateId()) {
                    case R.id.bitrate_32_radio_button:
                        bitrateId = 32 * 1000;
                        break;
                    case R.id.bitrate_96_radio_button:
                        bitrateId = 96 * 1000;
                        break;
                    case R.id.bitrate_128_radio_button:
                        bitrateId = 128 * 1000;
                        break;
                    case R.id.bitrate_192_radio_button:
                        bitrateId = 192 * 1000;
                        break;
                    case R.id.bitrate_256_radio_button:
                        bitrateId = 256 * 1000;
                        break;
                    case R.id.bitrate_320_radio_button:
                        bitrateId = 320 * 1000;
                        break;
                }

                // In hertz; an id not listed below keeps 8000.
                int sampleRateId = 8000;

                switch (compressView.getSamplingRateId()) {
                    case R.id.sampling_rate_8000_radio_button:
                        sampleRateId = 8000;
                        break;
                    case R.id.sample_rate_11025_radio_button:
                        sampleRateId = 11025;
                        break;
                    case R.id.sample_rate_22050_radio_button:
                        sampleRateId = 22050;
                        break;
                    case R.id.sample_rate_32000_radio_button:
                        sampleRateId = 32000;
                        break;
                    case R.id.sample_rate_44100_radio_button:
                        sampleRateId = 44100;
                        break;
                    case R.id.sample_rate_48000_radio_button:
                        sampleRateId = 48000;
                        break;
                }

                // For example, directory D, name "song", date string S and extension "MP3" give
                // D/song_S.mp3; the extension is lowercased, and the date suffix keeps repeated
                // names from colliding.
                final String savePath = path + File.separator + name + "_" + AudioPath.getSaveDate() + "." + audio.getExtension().toLowerCase();
                // Argument order is channels, bitrate, sample rate, source path, then output path.
                CompressCommand compressCommand = new CompressCommand(channelId, bitrateId, sampleRateId, audio.getPath(), savePath);
                compressCommand.setListener(new BaseCommand.Listener() {
                    @Override
                    public void onStart() {
                        CompressReporter.reportCompressSaveStart();
                    }

                    @Override
                    public void onProgress(String content) {
                        // Progress updates are dropped once the activity is closing.
                        if (compressView.isFinishing()) {
                            return;
                        }

                        if (processingDialog != null && processingDialog.isShowing()) {
                            processingDialog.setProgress(content);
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

                        // Scans the new file, then opens the creations screen with the same value
                        // passed to getSaveDirBy above.
                        DeviceManager.scanMediaFile(10007, savePath);
                        CreationActivity.start(MusicEditorApplication.applicationContext(), 10007);
                        Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_successfully, Toast.LENGTH_LONG).show();
                        CompressReporter.reportCompressSaveSuccess();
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

                        // On failure only the dialog is closed and a toast is shown; the screen
                        // stays open for another try.
                        Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
                        CompressReporter.reportCompressSaveFailure();
                    }
                });
                compressCommand.execute();
            }
        });
        nameDialog.show();
    }

    private void onPlayClicked() {
        // Plays whichever audio is current, including one swapped in by an event.
        compressView.startPlay(audio);
    }

    private void onMyCreationsClicked() {
        CreationActivity.start(MusicEditorApplication.applicationContext(), 10007);
    }

    private void onSelectAudioClicked() {
        // Launched from the application context, which works because these start helpers use
        // FLAG_ACTIVITY_NEW_TASK, as CompressActivity.start shows for this screen.
        SelectActivity.start(MusicEditorApplication.applicationContext(), 20007);
    }
}
