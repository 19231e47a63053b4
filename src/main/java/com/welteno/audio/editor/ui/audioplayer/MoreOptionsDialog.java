/*
 * Shows a bottom-anchored options dialog for the audio player, with a share row, a ringtone row
 * and a close button. show() creates the Dialog and its binding, sizes the window and wires the
 * buttons. Each row calls its listener method when a listener is set and then dismisses the
 * dialog, while the close button only dismisses.
 */
package com.welteno.audio.editor.ui.audioplayer;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.welteno.audio.editor.databinding.DialogAudioPlayerMoreBinding;

public class MoreOptionsDialog {
    public interface MoreOptionsListener {
        void onShare();
        void onRingtone();
    }

    private final Context context;
    private final MoreOptionsListener listener;

    /**
     * Set only by show(), and the click handlers use it, so they assume show() has already run.
     */
    private Dialog dialog;
    private DialogAudioPlayerMoreBinding binding;

    public MoreOptionsDialog(Context context, MoreOptionsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private void setupButtons() {
        binding.btnClose.setOnClickListener(v -> dialog.dismiss());

        binding.rowShare.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShare();
            }
            dialog.dismiss();
        });

        binding.rowRingtone.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRingtone();
            }
            dialog.dismiss();
        });
    }

    private void configureWindow() {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        binding = DialogAudioPlayerMoreBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot());

        configureWindow();
        setupButtons();

        dialog.show();
        // The same window layout is applied again once the window is shown.
        configureWindow();
    }
}
