/*
 * Mix screen surface: the title, duration and path of each of two audios, both volumes, the
 * duration choice, and closing.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.mix;

import android.app.Activity;

public interface IMixView {

    void doFinish();

    void setAudio1Title(String audio1Title);

    void setAudio1Duration(String audio1Duration);

    void setAudio1Path(String audio1Path);

    void setAudio2Title(String audio2Title);

    void setAudio2Duration(String audio2Duration);

    void setAudio2Path(String audio2Path);

    int getVolume1();

    int getVolume2();

    int getDurationId();

    Activity getActivity();

    boolean isFinishing();

}
