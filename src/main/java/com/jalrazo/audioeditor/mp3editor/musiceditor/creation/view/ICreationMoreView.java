/*
 * Lets callers close the option sheet and reach its host activity.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation.view;

import android.app.Activity;

public interface ICreationMoreView {

    void doDismiss();

    Activity getActivity();

}
