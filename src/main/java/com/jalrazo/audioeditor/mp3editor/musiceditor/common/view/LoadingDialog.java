package com.jalrazo.audioeditor.mp3editor.musiceditor.common.view;

import android.app.Activity;
import android.app.Dialog;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;

/**
 * A spinner shown while something loads; the caller dismisses it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity, R.style.CommonDialogStyle);
        setContentView(R.layout.loading_dialog);
    }
}
