/*
 * Runs the video-to-audio screen: it takes the current Video from the launch intent or from a
 * later selection event, fills the view's title, duration and path text, and answers clicks.
 * Saving goes through three steps: a NameDialog asks for a file name, a non-cancelable
 * ProcessingDialog appears, and a VideoToAudioCommand writes the audio into the save directory
 * with an extension taken from the chosen format. The command's callbacks update the progress,
 * then on success scan the file and open the creations list, or on failure show a toast. Both
 * dialogs are kept in fields so a new one can first check for or close an earlier one, and each
 * stage is reported to VideoToAudioReporter.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.video.presenter;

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
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.VideoToAudioReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;
import com.jalrazo.audioeditor.mp3editor.musiceditor.video.IVideoToAudioView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.video.command.VideoToAudioCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.video.event.VideoSelectVideoEvent;

import java.io.File;

public class VideoToAudioPresenter {

    private IVideoToAudioView videoToAudioView;
    private Video video;

    private NameDialog nameDialog;
    private ProcessingDialog processingDialog;

    public VideoToAudioPresenter(IVideoToAudioView videoToAudioView) {
        this.videoToAudioView = videoToAudioView;
        // Creating the presenter counts as the screen being created for reporting.
        VideoToAudioReporter.reportVideoToAudioCreated();
    }

    public void initData(Intent intent) {
        // A missing intent or missing video closes the screen and skips initVideo, so video stays
        // null.
        if (intent == null) {
            videoToAudioView.doFinish();
            return;
        }
        video = (Video) intent.getSerializableExtra("VIDEO");
        if (video == null) {
            videoToAudioView.doFinish();
            return;
        }
        initVideo();
    }

    private void initVideo() {
        // Each resource string is a format pattern that takes one argument; the duration is
        // formatted by DurationFormatter first.
        String title = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_title), video.getTitle());
        videoToAudioView.setTitle(title);

        String duration = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_duration), DurationFormatter.format(video.getDuration()));
        videoToAudioView.setDuration(duration);

        String path = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_path), video.getPath());
        videoToAudioView.setPath(path);

        // Resets the output format to mp3 on every load, including when the selection event
        // replaces the video.
        videoToAudioView.setDefaultOutputFormat();
    }

    // 选择了视频
    public void onVideoSelectVideoEvent(VideoSelectVideoEvent event) {
        // A null event or a null video is ignored and the current video stays.
        if (event == null) {
            return;
        }
        Video video = event.getVideo();
        if (video == null) {
            return;
        }
        this.video = video;
        initVideo();
    }

    public void onViewClicked(int viewId) {
        // Ids not listed here, such as one for a view without a case, do nothing.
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
        videoToAudioView.doFinish();
    }

    private void onSaveClicked() {
        VideoToAudioReporter.reportVideoToAudioSaveClicked();
        // No dialog is opened once the activity is finishing.
        if (videoToAudioView.isFinishing()) {
            return;
        }
        // A name dialog that is still showing blocks a second one, so repeated taps don't stack
        // dialogs.
        if (nameDialog != null && nameDialog.isShowing()) {
            return;
        }

        // An empty save directory ends the save with a failure toast before playback stops or any
        // dialog opens.
        String saveDir = AudioPath.getSaveDirBy(10005);
        if (TextUtils.isEmpty(saveDir)) {
            Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
            return;
        }

        // Playback stops before the name dialog appears.
        videoToAudioView.stopPlay();

        // The suggested name is the current video's title.
        nameDialog = new NameDialog(videoToAudioView.getActivity(), video.getTitle());
        nameDialog.setListener(new NameDialog.Listener() {
            @Override
            public void onOK(String name) {
                // A processing dialog still showing from an earlier save is closed first, so the
                // field only ever points at the newest one.
                if (processingDialog != null && processingDialog.isShowing()) {
                    try {
                        processingDialog.dismiss();
                    } catch (Exception e) {
                        CommonException.crash(e);
                    }
                }
                processingDialog = new ProcessingDialog(videoToAudioView.getActivity());
                // Not cancelable, so the user cannot close it while the command runs; only
                // onSuccess or onFailure dismisses it.
                processingDialog.setCancelable(false);
                processingDialog.show();

                int checkId = videoToAudioView.getOutputFormatId();

                // mp3 is the default, so the mp3 button, no selection (-1) and any unknown id all
                // give "mp3".
                String format = "mp3";
                switch (checkId) {
                    case R.id.aac_radio_button:
                        format = "aac";
                        break;
                    case R.id.m4a_radio_button:
                        format = "m4a";
                        break;
                    case R.id.wav_radio_button:
                        format = "wav";
                        break;
                }

                // Example: saveDir "/s", name "clip", m4a checked gives "/s/clip_" + getSaveDate()
                // + ".m4a"; the extension is all the command gets to choose the output format.
                String savePath = saveDir + File.separator + name + "_" + AudioPath.getSaveDate() + "." + format;

                // The input is whichever video is current when OK is pressed, which may have been
                // replaced by a selection event.
                VideoToAudioCommand videoToAudioCommand = new VideoToAudioCommand(video.getPath(), savePath);
                videoToAudioCommand.setListener(new BaseCommand.Listener() {
                    @Override
                    public void onStart() {
                        VideoToAudioReporter.reportVideoToAudioSaveStart();
                    }

                    @Override
                    public void onProgress(String progress) {
                        // Progress arriving after the activity starts finishing is dropped.
                        if (videoToAudioView.isFinishing()) {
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

                        // The saved file is passed to DeviceManager.scanMediaFile together with
                        // the same 10005 code used to pick the save directory.
                        DeviceManager.scanMediaFile(10005, savePath);

                        // Opens the creations list with the same 10005 code as the save directory.
                        CreationActivity.start(MusicEditorApplication.applicationContext(), 10005);

                        Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_successfully, Toast.LENGTH_LONG).show();
                        VideoToAudioReporter.reportVideoToAudioSaveSuccess();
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
                        VideoToAudioReporter.reportVideoToAudioSaveFailure();
                    }
                });
                videoToAudioCommand.execute();
            }
        });
        nameDialog.show();
    }

    private void onPlayClicked() {
        // The id-to-format mapping here must stay in step with the one in onSaveClicked.
        int checkId = videoToAudioView.getOutputFormatId();

        String format = "mp3";
        switch (checkId) {
            case R.id.aac_radio_button:
                format = "aac";
                break;
            case R.id.m4a_radio_button:
                format = "m4a";
                break;
            case R.id.wav_radio_button:
                format = "wav";
                break;
        }

        // The format is passed upper-cased, so m4a becomes "M4A".
        videoToAudioView.startPlay(video, format.toUpperCase());
    }

    private void onMyCreationsClicked() {
        // Uses the same 10005 code that the save flow passes to CreationActivity.
        CreationActivity.start(MusicEditorApplication.applicationContext(), 10005);
    }

    private void onSelectAudioClicked() {
        // Opens selection with code 20005; a chosen video returns through onVideoSelectVideoEvent.
        SelectActivity.start(MusicEditorApplication.applicationContext(), 20005);
    }

}
