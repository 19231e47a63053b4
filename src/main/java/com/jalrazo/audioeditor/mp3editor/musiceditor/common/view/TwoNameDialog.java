/*
 * Builds a dialog with two prefilled name fields from two_name_dialog, with one click handler
 * serving both buttons. OK cleans both names through NameDialog.toFileName and passes them on only
 * when neither is blank. Cancel closes the dialog without calling the listener.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;

/**
 * NameDialog for two files at once (the two parts of a split); the same name rules apply to
 * both.
 */
public class TwoNameDialog extends Dialog {

    private EditText name1View;
    private EditText name2View;
    private TextView cancelView;
    private TextView okView;

    private Listener listener;

    public TwoNameDialog(Activity activity, String defaultName1, String defaultName2) {
        super(activity, R.style.CommonDialogStyle);
        setContentView(R.layout.two_name_dialog);
        name1View = findViewById(R.id.name_1_view);
        name1View.setText(defaultName1);
        name2View = findViewById(R.id.name_2_view);
        name2View.setText(defaultName2);
        cancelView = findViewById(R.id.cancel_view);
        cancelView.setOnClickListener(onClickListener);
        okView = findViewById(R.id.ok_view);
        okView.setOnClickListener(onClickListener);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Set as a field initializer, so it exists before the constructor body wires the buttons.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ok_view) {
                // For example, "  a/b " is trimmed to "a/b" and becomes "a_b".
                String name1 = NameDialog.toFileName(name1View.getText().toString());
                String name2 = NameDialog.toFileName(name2View.getText().toString());
                // Either name blank keeps the dialog open.
                if (name1.isEmpty() || name2.isEmpty()) {
                    return;
                }
                // The dialog closes first and the listener runs after; with no listener set, OK
                // still closes it.
                dismiss();
                if (listener != null) {
                    listener.onOK(name1, name2);
                }
            } else {
                dismiss();
            }
        }
    };

    /**
     * Both names arrive non-empty and cleaned. They are not compared with each other, so equal
     * names pass.
     */
    public interface Listener {
        void onOK(String name1, String name2);
    }
}
