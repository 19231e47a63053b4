package com.jalrazo.audioeditor.mp3editor.musiceditor.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;

/**
 * Asks for the name of the file to save, prefilled with defaultName. OK hands on a name that is
 * never empty and holds no character a file name cannot take, because callers append
 * "_<date>.<ext>" to it as is.
 */
public class NameDialog extends Dialog {

    private EditText nameView;
    private TextView cancelView;
    private TextView okView;

    private Listener listener;

    public NameDialog(Activity activity, String defaultName) {
        super(activity, R.style.CommonDialogStyle);
        setContentView(R.layout.name_dialog);
        nameView = findViewById(R.id.name_view);
        nameView.setText(defaultName);
        cancelView = findViewById(R.id.cancel_view);
        cancelView.setOnClickListener(onClickListener);
        okView = findViewById(R.id.ok_view);
        okView.setOnClickListener(onClickListener);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Turns each character a file system refuses into "_"; a blank name gives "".
     */
    static String toFileName(String name) {
        return name.trim().replaceAll("[\\\\/:*?\"<>|\\n\\r\\t]", "_");
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ok_view) {
                String name = toFileName(nameView.getText().toString());
                // A blank name keeps the dialog open.
                if (name.isEmpty()) {
                    return;
                }
                dismiss();
                if (listener != null) {
                    listener.onOK(name);
                }
            } else {
                dismiss();
            }
        }
    };

    public interface Listener {
        void onOK(String name);
    }
}
