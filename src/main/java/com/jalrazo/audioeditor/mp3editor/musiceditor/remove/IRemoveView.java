/*
 * Declares the calls a screen takes to show an audio's title, duration and path, a selectable
 * range with its minimum and maximum handle values and time labels, and to finish.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.remove;

import android.app.Activity;

public interface IRemoveView {

    void doFinish();

    void setTitle(String title);

    void setDuration(String duration);

    void setPath(String path);

    void setRemoveRange(float min, float max);

    void setRemoveValue(float minValue, float maxValue);

    void setStartDuration(String duration);

    void setEndDuration(String duration);

    Activity getActivity();

    boolean isFinishing();

}
