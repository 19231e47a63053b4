/*
 * Gives a presenter the Activity for permissions, dialogs and navigation.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.main;

import android.app.Activity;

public interface IMainView {

    Activity getActivity();

}
