/*
 * Shows a full-width dialog anchored to the bottom of the screen, with a close button and a share
 * row. Choosing share calls the caller's ShareListener and then dismisses the dialog. Each show()
 * call builds a new Dialog and binding, and the click handlers act on the dialog held in the
 * field.
 */
package com.welteno.audio.editor.ui.videoplayer;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welteno.audio.editor.databinding.DialogVideoPlayerMoreBinding;

public class MoreOptionsDialog {

    public interface ShareListener {

        void onShare();

    }

    private final Context context;

    /**
     * May be null; onShareClick checks for that before calling it.
     */
    private final ShareListener listener;

    private Dialog dialog;

    private DialogVideoPlayerMoreBinding binding;

    public MoreOptionsDialog(Context context, ShareListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        binding = DialogVideoPlayerMoreBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot());

        binding.btnClose.setOnClickListener(this::onCloseClick);
        binding.rowShare.setOnClickListener(this::onShareClick);

        // Gravity and size are applied to the window after show(). The transparent background lets
        // the layout's own background fill the sheet area.
        dialog.show();

        // Bottom sheet style: full width, anchored at the bottom
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
    }

    private void onCloseClick(View view) {
        // Dismisses the dialog from the most recent show() call, which is the one the field holds.
        dialog.dismiss();
    }

    /**
     * The dialog is dismissed whether or not a listener was given.
     */
    private void onShareClick(View view) {
        if (listener != null) {
            listener.onShare();
        }

        dialog.dismiss();
    }

}
