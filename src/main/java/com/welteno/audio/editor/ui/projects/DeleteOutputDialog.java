/*
 * Shows a bottom sheet asking the user to confirm deleting outputs. show() builds a new Dialog,
 * binds the message and the two buttons, and sizes the window to full width at the bottom. Each
 * button dismisses the sheet, and Delete then runs the confirm action.
 */
package com.welteno.audio.editor.ui.projects;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welteno.audio.editor.databinding.DialogOutputDeleteBinding;

/**
 * Bottom confirmation sheet before outputs are deleted. Delete runs the action and closes the
 * sheet; Cancel, Back or a tap outside only close it.
 */
public class DeleteOutputDialog {

    private final Context context;
    private final String message;
    private final Runnable onConfirm;

    /**
     * Assigned in show(), so the click handlers and configureWindow() must only run after show().
     */
    private Dialog dialog;

    public DeleteOutputDialog(Context context, String message, Runnable onConfirm) {
        this.context = context;
        this.message = message;
        this.onConfirm = onConfirm;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These settings let Back and an outside tap close the sheet without running onConfirm.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        DialogOutputDeleteBinding binding = DialogOutputDeleteBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot());
        binding.tvMessage.setText(message);
        binding.btnCancel.setOnClickListener(this::onCancelClicked);
        binding.btnDelete.setOnClickListener(this::onDeleteClicked);

        configureWindow();
        dialog.show();
        // Applied again after show(); the first call ran before the window was displayed.
        configureWindow();
    }

    private void configureWindow() {
        Window window = dialog.getWindow();
        // Without a window there is nothing to style, and the dialog keeps its default look.
        if (window == null) return;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void onCancelClicked(View view) {
        dialog.dismiss();
    }

    private void onDeleteClicked(View view) {
        // The sheet closes before the action runs, so anything the action opens is not stacked
        // under it.
        dialog.dismiss();
        // A null action is allowed, in which case Delete only closes the sheet.
        if (onConfirm != null) onConfirm.run();
    }
}
