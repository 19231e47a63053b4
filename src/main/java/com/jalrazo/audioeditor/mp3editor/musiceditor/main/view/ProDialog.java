/*
 * Shows a dialog in the common dialog style with cancel and OK buttons. Cancel only closes it,
 * while OK closes it and then calls RatingUtils.openGooglePlay with a fixed package name.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.main.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.rating.util.RatingUtils;

public class ProDialog extends Dialog {

    public ProDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        // init runs after field initializers, so onClickListener is already set when the buttons
        // receive it.
        init();
    }

    private void init() {
        setContentView(R.layout.pro_dialog);
        findViewById(R.id.cancel_view).setOnClickListener(onClickListener);
        findViewById(R.id.ok_view).setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_view:
                    // The isShowing check keeps dismiss from running on a dialog that is not
                    // shown.
                    if (isShowing()) {
                        dismiss();
                    }
                    break;
                case R.id.ok_view:
                    if (isShowing()) {
                        dismiss();
                    }
                    // open google play
                    RatingUtils.openGooglePlay(getContext(), "com.jalrazo.audioeditor.mp3editor.musiceditor.pro");
                    break;
                default:
                    break;
            }
        }
    };

}
