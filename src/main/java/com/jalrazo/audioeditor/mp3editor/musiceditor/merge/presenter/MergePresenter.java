/*
 * Drives the merge screen. It loads the clip list from the launching intent, passes later picks to
 * the view, previews one clip at a time and saves the merged result. Preview state is kept on each
 * Audio (1 idle, 2 playing) and in currentAudio and audioPlayer. startPlay and stopPlay change
 * that state, ask the view to redraw the list and release the player. Saving stops preview, asks
 * for a name and runs a MergeCommand over the clip paths in list order, with a progress dialog
 * open until it succeeds or fails.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.merge.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPath;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DeviceManager;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.view.NameDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.view.ProcessingDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.merge.IMergeView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.merge.command.MergeCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.merge.event.MergeSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.player.AudioPlayer;
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.MergeReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MergePresenter {
    private IMergeView mergeView;
    /**
     * Set only in initData. onMergeSelectAudioEvent hands new clips to the view without touching
     * this field, and save merges the paths held here, in this order.
     */
    private ArrayList<Audio> audioList;
    private NameDialog nameDialog;
    /**
     * The clip last passed to startPlay. stopPlay does not clear it, so later
     * stopPlay(currentAudio) calls set it idle and redraw the list again.
     */
    private Audio currentAudio;
    private AudioPlayer audioPlayer;
    private ProcessingDialog processingDialog;

    public MergePresenter(IMergeView mergeView) {
        this.mergeView = mergeView;
        MergeReporter.reportMergeCreated();
    }

    public void initData(Intent intent) {
        if (intent == null) {
            mergeView.doFinish();
            return;
        }
        // The extra under "AUDIO_LIST" must be an ArrayList of Audio; a different serialized type
        // throws ClassCastException here.
        audioList = (ArrayList<Audio>) intent.getSerializableExtra("AUDIO_LIST");
        // A missing or empty list closes the screen before anything is shown.
        if (audioList == null || audioList.size() <= 0) {
            mergeView.doFinish();
            return;
        }
        // state 1: idle
        for (Audio audio : audioList) {
            audio.setState(1);
        }
        mergeView.onInitFinish(audioList);
    }

    public void onMergeSelectAudioEvent(MergeSelectAudioEvent event) {
        if (event == null) {
            return;
        }
        ArrayList<Audio> list = event.getAudioList();
        // Null or empty picks are ignored.
        if (list != null && list.size() > 0) {
            mergeView.addAudioList(list);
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
            case R.id.my_creations_view:
                onMyCreationsClicked();
                break;
            case R.id.select_audio_view:
                onSelectAudioClicked();
                break;
        }
    }

    private void onBackClicked() {
        mergeView.doFinish();
    }


    /**
     * The checks run in order: screen finishing, fewer than two clips (toast), name dialog already
     * showing, no save directory (toast). Only after all of them is preview stopped and the name
     * dialog opened with the first clip's title as the default name.
     */
    private void onSaveClicked() {
        MergeReporter.reportMergeSaveClicked();
        if (mergeView.isFinishing()) {
            return;
        }
        if (audioList == null || audioList.size() <= 1) {
            Toast.makeText(MusicEditorApplication.applicationContext(), R.string.select_merge_requires_two_audio, Toast.LENGTH_LONG).show();
            return;
        }
        if (nameDialog != null && nameDialog.isShowing()) {
            return;
        }
        // The code 10003 is also passed to scanMediaFile and CreationActivity.start below, so all
        // three should stay the same.
        final String saveDir = AudioPath.getSaveDirBy(10003);
        if (TextUtils.isEmpty(saveDir)) {
            Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
            return;
        }
        stopPlay(currentAudio);
        nameDialog = new NameDialog(mergeView.getActivity(), audioList.get(0).getTitle());
        nameDialog.setListener(new NameDialog.Listener() {
            @Override
            public void onOK(String name) {
                // A processing dialog left from an earlier save is dismissed before the field is
                // replaced. A failure to dismiss is passed to CommonException.crash.
                if (processingDialog != null && processingDialog.isShowing()) {
                    try {
                        processingDialog.dismiss();
                    } catch (Exception e) {
                        CommonException.crash(e);
                    }
                }
                processingDialog = new ProcessingDialog(mergeView.getActivity());
                // Not cancelable, so it stays until onSuccess or onFailure dismisses it.
                processingDialog.setCancelable(false);
                processingDialog.show();
                final List<String> pathList = new ArrayList<>();
                for (Audio audio : audioList) {
                    pathList.add(audio.getPath());
                }
                // The output path is saveDir, separator, the name, "_" and
                // AudioPath.getSaveDate(), with the extension always ".mp3". For example, the name
                // "mix" gives saveDir/mix_ followed by that date and ".mp3".
                final String path = saveDir + File.separator + name + "_" + AudioPath.getSaveDate() + ".mp3";
                MergeCommand command = new MergeCommand(pathList, path);
                command.setListener(new BaseCommand.Listener() {
                    @Override
                    public void onStart() {
                        MergeReporter.reportMergeSaveStart();
                    }

                    @Override
                    public void onProgress(String progress) {
                        // Progress is dropped once the screen is finishing or the dialog is gone,
                        // so no update reaches a closed window.
                        if (mergeView.isFinishing()) {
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
                        // The new file is handed to DeviceManager.scanMediaFile before the
                        // creations screen opens.
                        DeviceManager.scanMediaFile(10003, path);
                        CreationActivity.start(MusicEditorApplication.applicationContext(), 10003);
                        Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_successfully, Toast.LENGTH_LONG).show();
                        MergeReporter.reportMergeSaveSuccess();
                    }

                    @Override
                    public void onFailure() {
                        // On failure no output path is scanned; the dialog closes and a toast
                        // reports it.
                        if (processingDialog != null && processingDialog.isShowing()) {
                            try {
                                processingDialog.dismiss();
                            } catch (Exception e) {
                                CommonException.crash(e);
                            }
                        }
                        Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
                        MergeReporter.reportMergeSaveFailure();
                    }
                });
                command.execute();
            }

        });
        nameDialog.show();
    }

    private void onMyCreationsClicked() {
        CreationActivity.start(MusicEditorApplication.applicationContext(), 10003);
    }

    private void onSelectAudioClicked() {
        SelectActivity.start(MusicEditorApplication.applicationContext(), 20003);
    }

    /**
     * Only one clip plays at a time. Any current clip is stopped first, then the new clip is
     * marked playing and the list redrawn before a fresh player is prepared. Playback starts only
     * in onPrepared. Tapping the playing clip's play icon again restarts it.
     */
    public void startPlay(Audio audio) {
        if (audio == null) {
            return;
        }
        if (currentAudio != null) {
            stopPlay(currentAudio);
        }
        currentAudio = audio;
        // state 2: playing
        currentAudio.setState(2);
        mergeView.refreshMergeList();
        // Drops any player still held, even when no clip was current, before a new one is created.
        releasePlay();
        audioPlayer = new AudioPlayer();
        audioPlayer.setPath(audio.getPath());
        audioPlayer.setCallback(new AudioPlayer.Callback() {
            @Override
            public void onPrepared() {
                audioPlayer.play();
            }

            @Override
            public void onError(int category) {
                // Error and completion both return the clip to idle through stopPlay unless the
                // screen is already finishing.
                if (mergeView.isFinishing()) {
                    return;
                }
                stopPlay(currentAudio);
            }

            @Override
            public void onCompletion() {
                if (mergeView.isFinishing()) {
                    return;
                }
                stopPlay(currentAudio);
            }

            @Override
            public void onStart() {

            }
        });
        audioPlayer.prepared();
    }

    private void releasePlay() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    public void stopPlay(Audio audio) {
        // A null clip does nothing. Otherwise the state is set idle and the list redrawn before
        // the player is released.
        if (audio == null) {
            return;
        }
        audio.setState(1);
        mergeView.refreshMergeList();
        releasePlay();
    }

    public void onPause() {
        // Leaving the screen stops preview. If no clip was ever played, currentAudio is null and
        // nothing happens.
        stopPlay(currentAudio);
    }
}
