/*
 * Contract that the advanced trim screen implements, so a presenter can show the audio's title,
 * duration, path and trim range, and can read whether only the selection should play.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.trim;

import android.app.Activity;

public interface ITrimAdvancedView {
    Activity getActivity();

    boolean isFinishing();

    void doFinish();

    void setTitle(String title);

    void setDuration(String duration);

    void setPath(String path);

    void setRangeValue(float min, float max);

    void setTrimValue(float start, float end);

    void setStartDuration(String startDuration);

    void setEndDuration(String endDuration);

    boolean isPlayOnlySelected();
}
