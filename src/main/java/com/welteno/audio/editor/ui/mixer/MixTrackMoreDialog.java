/*
 * Shows a small menu of actions for one mix track, with only trim and delete. Each of these rows
 * calls its listener method, if a listener was given, and then dismisses the dialog. The close
 * button, back or an outside touch just dismiss. The window is placed at the bottom at full width,
 * before and after show.
 */
package com.welteno.audio.editor.ui.mixer;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welteno.audio.editor.databinding.DialogMixTrackMoreBinding;

public class MixTrackMoreDialog {

    public interface OnTrackActionListener {
        void onTrim();

        void onDelete();
    }

    private final Context context;
    private final OnTrackActionListener listener;

    private Dialog dialog;
    private DialogMixTrackMoreBinding binding;

    public MixTrackMoreDialog(
            Context context,
            OnTrackActionListener listener
    ) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Cancelling this way calls neither listener method.
        dialog.setCanceledOnTouchOutside(true);

        binding = DialogMixTrackMoreBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot());
        configureWindow();

        setupViews();
        dialog.show();
        // Applied again after show so the displayed window keeps the bottom, full-width layout.
        configureWindow();
    }

    private void setupViews() {
        // Both rows are always active; no row is disabled here.
        binding.btnClose.setOnClickListener(this::onCloseClicked);
        binding.rowTrim.setOnClickListener(this::onTrimClicked);
        binding.rowDelete.setOnClickListener(this::onDeleteClicked);
    }

    private void configureWindow() {
        Window window = dialog.getWindow();
        // With no window, the layout is left unchanged.
        if (window == null) return;

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
        );
    }

    private void onCloseClicked(View view) {
        dialog.dismiss();
    }

    private void onTrimClicked(View view) {
        if (listener != null) {
            // The listener is called before dismiss, so it runs while the dialog is still open.
            listener.onTrim();
        }
        dialog.dismiss();
    }

    private void onDeleteClicked(View view) {
        if (listener != null) {
            listener.onDelete();
        }
        dialog.dismiss();
    }
}
