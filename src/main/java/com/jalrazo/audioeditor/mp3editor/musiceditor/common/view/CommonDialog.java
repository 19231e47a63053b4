/*
 * Binds the four views of common_dialog and sends both buttons to one shared click handler. A
 * caller sets the texts and at most one listener per button before show(). The handler runs the OK
 * listener when the clicked id is ok_view and the cancel listener otherwise, then closes the
 * dialog. Texts left unset keep the layout's own.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;

/**
 * A notice or confirm dialog with a title, a message and Cancel/OK buttons. The setters return the
 * dialog so a caller can build and show it in one chain. Either button closes the dialog after
 * its listener, if any, has run.
 */
public class CommonDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView cancelView;
    private TextView okView;

    private OKClickListener okClickListener;
    private CancelClickListener cancelClickListener;

    public CommonDialog(Activity activity) {
        super(activity, R.style.CommonDialogStyle);
        setContentView(R.layout.common_dialog);
        titleView = findViewById(R.id.title_view);
        messageView = findViewById(R.id.message_view);
        cancelView = findViewById(R.id.cancel_view);
        // onClickListener is a field initializer, which Java runs before this constructor body, so
        // it is already set here even though it is declared further down.
        cancelView.setOnClickListener(onClickListener);
        okView = findViewById(R.id.ok_view);
        okView.setOnClickListener(onClickListener);
    }

    /**
     * Takes a string resource id, not the text itself.
     */
    public CommonDialog title(int title) {
        titleView.setText(title);
        return this;
    }

    public CommonDialog message(int message) {
        messageView.setText(message);
        return this;
    }

    public CommonDialog message(String message) {
        messageView.setText(message);
        return this;
    }

    public CommonDialog cancelText(int cancelText) {
        cancelView.setText(cancelText);
        return this;
    }

    public CommonDialog okText(int okText) {
        okView.setText(okText);
        return this;
    }

    /**
     * View.GONE leaves OK as the only button, for a plain notice.
     */
    public CommonDialog cancelVisibility(int visibility) {
        cancelView.setVisibility(visibility);
        return this;
    }

    public CommonDialog cancelable(boolean cancelable) {
        // false stops the back key and outside taps from closing the dialog, leaving only the
        // buttons.
        setCancelable(cancelable);
        return this;
    }

    public CommonDialog addOkClickListener(OKClickListener okClickListener) {
        // Only one OK listener is kept: a later call replaces the earlier one, and null removes
        // it.
        this.okClickListener = okClickListener;
        return this;
    }

    public CommonDialog addCancelClickListener(CancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
        return this;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ok_view) {
                if (okClickListener != null) {
                    okClickListener.onClick(CommonDialog.this);
                }
            } else if (cancelClickListener != null) {
                cancelClickListener.onClick(CommonDialog.this);
            }
            // A listener may already have dismissed the dialog, and this check then skips a second
            // dismiss.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public interface OKClickListener {
        void onClick(CommonDialog dialog);
    }

    public interface CancelClickListener {
        void onClick(CommonDialog dialog);
    }
}
