/*
 * Supplies the Activity on which VideoPlayPresenter builds its dialog.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.play;

import android.app.Activity;

public interface IVideoPlayView {

    Activity getActivity();

}
