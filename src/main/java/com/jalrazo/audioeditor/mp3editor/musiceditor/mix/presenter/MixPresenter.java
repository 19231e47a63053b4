/*
 * Runs the mix screen for exactly two audios: it shows their details, opens a mixed preview and
 * saves a mixed MP3. The pair comes first from the intent's "AUDIO_LIST" extra and can later be
 * replaced by a selection event; both preview and save read the current pair. Saving asks for a
 * file name, shows a non-cancellable progress dialog, runs a MixCommand with volumes, length mode
 * and output path, and on success scans the file and opens the creations list. Each dialog is kept
 * in a field so that a repeat click does not stack copies. initData must succeed before the click
 * handlers, which use both audios.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.mix.presenter;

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
import com.jalrazo.audioeditor.mp3editor.musiceditor.mix.IMixView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mix.command.MixCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mix.event.MixSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mix.view.MixPlayDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.MixReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.io.File;
import java.util.ArrayList;

public class MixPresenter {

    private IMixView mixView;

    /**
     * The first and second list entries, in the order given by the intent or the latest selection
     * event.
     */
    private Audio audio1;
    private Audio audio2;

    private NameDialog nameDialog;

    private ProcessingDialog processingDialog;

    private MixPlayDialog mixPlayDialog;

    public MixPresenter(IMixView mixView) {
        this.mixView = mixView;
        // Creating the presenter is reported once per construction.
        MixReporter.reportMixCreated();
    }

    public void initData(Intent intent) {
        if (intent == null) {
            mixView.doFinish();
            return;
        }

        // Anything other than a list of exactly two audios, including a missing extra, finishes
        // the screen instead of showing partial data.
        ArrayList<Audio> mixAudioList = (ArrayList<Audio>) intent.getSerializableExtra("AUDIO_LIST");
        if (mixAudioList == null || mixAudioList.size() != 2) {
            mixView.doFinish();
            return;
        }

        audio1 = mixAudioList.get(0);
        audio2 = mixAudioList.get(1);

        initAudio();
    }

    /**
     * Builds three format-resource strings per audio (title, formatted duration and path) and
     * pushes each one to its own view setter.
     */
    private void initAudio() {
        String txt;
        txt = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_title), audio1.getTitle());
        mixView.setAudio1Title(txt);
        txt = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_duration), DurationFormatter.format(audio1.getDuration()));
        mixView.setAudio1Duration(txt);
        txt = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_path), audio1.getPath());
        mixView.setAudio1Path(txt);

        txt = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_title), audio2.getTitle());
        mixView.setAudio2Title(txt);
        txt = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_duration), DurationFormatter.format(audio2.getDuration()));
        mixView.setAudio2Duration(txt);
        txt = String.format(MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_path), audio2.getPath());
        mixView.setAudio2Path(txt);
    }

    public void onMixSelectAudioEvent(MixSelectAudioEvent mixSelectAudioEvent) {
        if (mixSelectAudioEvent != null) {
            ArrayList<Audio> selectAudioList = mixSelectAudioEvent.getAudioList();
            // An event carrying a list of any size other than two is ignored, and the current pair
            // and labels stay as they are.
            if (selectAudioList != null && selectAudioList.size() == 2) {
                audio1 = selectAudioList.get(0);
                audio2 = selectAudioList.get(1);

                initAudio();
            }
        }
    }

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
        mixView.doFinish();
    }

    private void onSaveClicked() {
        MixReporter.reportMixSaveClicked();

        // Save is ignored while the screen is finishing, and while a name dialog from an earlier
        // click is still showing.
        if (mixView.isFinishing()) {
            return;
        }

        if (nameDialog != null && nameDialog.isShowing()) {
            return;
        }

        // When no save directory is available, the user sees a failure toast and no name dialog
        // opens.
        final String saveDir = AudioPath.getSaveDirBy(10006);
        if (TextUtils.isEmpty(saveDir)) {
            Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
            return;
        }

        // The suggested file name is the first audio's title.
        nameDialog = new NameDialog(mixView.getActivity(), audio1.getTitle());
        nameDialog.setListener(new NameDialog.Listener() {
            @Override
            public void onOK(String fileName) {
                // A processing dialog left from an earlier save is closed before a new one is
                // made. A failure to dismiss it is passed to CommonException.crash.
                if (processingDialog != null && processingDialog.isShowing()) {
                    try {
                        processingDialog.dismiss();
                    } catch (Exception e) {
                        CommonException.crash(e);
                    }
                }
                processingDialog = new ProcessingDialog(mixView.getActivity());
                // Not cancellable, so the user cannot close it while the command runs; it closes
                // only from onSuccess or onFailure.
                processingDialog.setCancelable(false);
                processingDialog.show();

                String path1 = audio1.getPath();
                String path2 = audio2.getPath();
                // The view volume is scaled by 0.01 and then doubled, so 50 becomes 0.5 and then
                // 1.0, and 100 becomes 2.0.
                float volume1 = mixView.getVolume1() * 0.01f;
                float volume2 = mixView.getVolume2() * 0.01f;

                volume1 *= 2;
                volume2 *= 2;

                String length;
                // Any duration choice other than the longest radio button means shortest.
                if (mixView.getDurationId() == R.id.longest_radio_button) {
                    length = "longest";
                } else {
                    length = "shortest";
                }

                // The output path is saveDir, then the file name and an underscore, then the save
                // date and ".mp3". For example, the name "song" gives saveDir/song_<date>.mp3.
                final String savePath = saveDir + File.separator + fileName + "_" + AudioPath.getSaveDate() + ".mp3";

                MixCommand mixCommand;
                // Input order depends on the extensions. If audio 1 is mp3 and audio 2 is not, the
                // two paths and their volumes are swapped together, so each volume stays with its
                // file. In every other case, including when both are mp3 or when audio 1 is not
                // mp3, the original order is kept.
                String ext = audio1.getExtension();
                if ("mp3".equalsIgnoreCase(ext)) {
                    ext = audio2.getExtension();
                    if ("mp3".equalsIgnoreCase(ext)) {
                        mixCommand = new MixCommand(path1, path2, volume1, volume2, length, savePath);
                    } else {
                        mixCommand = new MixCommand(path2, path1, volume2, volume1, length, savePath);
                    }
                } else {
                    mixCommand = new MixCommand(path1, path2, volume1, volume2, length, savePath);
                }
                mixCommand.setListener(new BaseCommand.Listener() {
                    @Override
                    public void onStart() {
                        MixReporter.reportMixSaveStart();
                    }

                    @Override
                    public void onProgress(String progress) {
                        // Progress arriving after the screen has started finishing is dropped, and
                        // only a dialog that is still showing gets updated.
                        if (mixView.isFinishing()) {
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

                        // The saved path is passed to the media scanner helper with the same 10006
                        // constant used for the save directory, and the creations list is then
                        // opened with that constant too.
                        DeviceManager.scanMediaFile(10006, savePath);

                        CreationActivity.start(MusicEditorApplication.applicationContext(), 10006);
                        Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_successfully, Toast.LENGTH_LONG).show();
                        MixReporter.reportMixSaveSuccess();
                    }

                    @Override
                    public void onFailure() {
                        // Failure closes the progress dialog the same way success does, then shows
                        // a save-failed toast.
                        if (processingDialog != null && processingDialog.isShowing()) {
                            try {
                                processingDialog.dismiss();
                            } catch (Exception e) {
                                CommonException.crash(e);
                            }
                        }

                        Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
                        MixReporter.reportMixSaveFailure();
                    }
                });
                // The listener is set before execute so that no callback is missed.
                mixCommand.execute();
            }
        });
        nameDialog.show();
    }

    private void onPlayClicked() {
        if (mixView.isFinishing()) {
            return;
        }

        // An open preview is dismissed first, so only one preview dialog exists at a time.
        if (mixPlayDialog != null && mixPlayDialog.isShowing()) {
            mixPlayDialog.dismiss();
        }

        String durationType;
        if (mixView.getDurationId() == R.id.longest_radio_button) {
            durationType = "longest";
        } else {
            durationType = "shortest";
        }

        // The volumes are passed as raw view values, because the preview presenter scales them
        // itself. The mode string uses the same "longest"/"shortest" values as save.
        mixPlayDialog = new MixPlayDialog(mixView.getActivity(), audio1, audio2, durationType, mixView.getVolume1(), mixView.getVolume2());
        mixPlayDialog.show();
    }

    private void onMyCreationsClicked() {
        CreationActivity.start(MusicEditorApplication.applicationContext(), 10006);
    }

    private void onSelectAudioClicked() {
        // Opens the selection screen with its own constant, separate from the 10006 used for
        // saving and the creations list.
        SelectActivity.start(MusicEditorApplication.applicationContext(), 20006);
    }
}
