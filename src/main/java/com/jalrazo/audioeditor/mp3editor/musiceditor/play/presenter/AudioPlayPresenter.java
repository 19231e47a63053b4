/*
 * Opens the audio playback dialog on the view's activity for an Audio, choosing the format text
 * and an optional speed, and can close the most recent dialog. Every startPlay overload ignores a
 * null audio and builds a new dialog, replacing the stored reference.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.play.presenter;

import com.jalrazo.audioeditor.mp3editor.musiceditor.play.IAudioPlayView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.view.AudioPlayDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public class AudioPlayPresenter {

    private AudioPlayDialog audioPlayDialog;
    private IAudioPlayView audioPlayView;

    public AudioPlayPresenter(IAudioPlayView audioPlayView) {
        this.audioPlayView = audioPlayView;
    }

    //开始播放音频
    public void startPlay(Audio audio) {
        if (audio != null) {
            // The file's own extension serves as the format shown in the description.
            startPlay(audio, audio.getExtension());
        }
    }

    public void startPlay(Audio audio, String outputFormat) {
        if (audio != null) {
            // Float.MIN_VALUE tells the dialog presenter to leave the speed unchanged.
            audioPlayDialog = new AudioPlayDialog(audioPlayView.getActivity(), audio, outputFormat, Float.MIN_VALUE);
            audioPlayDialog.show();
        }
    }

    public void startPlay(Audio audio, float speed) {
        if (audio != null) {
            audioPlayDialog = new AudioPlayDialog(audioPlayView.getActivity(), audio, audio.getExtension(), speed);
            audioPlayDialog.show();
        }
    }

    //停止播放音频界面
    public void stopPlay() {
        // Only the most recently opened dialog is reachable through this field.
        if (audioPlayDialog != null && audioPlayDialog.isShowing()) {
            audioPlayDialog.dismiss();
        }
    }
}
