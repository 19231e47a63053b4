package com.jalrazo.audioeditor.mp3editor.musiceditor.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;

/**
 * Shown while a save runs, with a line of progress text. The views are bound here, so progress
 * may be set before show().
 */
public class ProcessingDialog extends Dialog {

    private TextView progressView;

    public ProcessingDialog(Activity activity) {
        super(activity, R.style.CommonDialogStyle);
        setContentView(R.layout.processing_dialog);
        progressView = findViewById(R.id.progress_view);
    }

    public void setProgress(String progress) {
        progressView.setText(progress);
    }
}
