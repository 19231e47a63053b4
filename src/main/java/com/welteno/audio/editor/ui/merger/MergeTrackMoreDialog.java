/*
 * Shows a menu of actions for one track in a merge list: trim, move up, move down and delete. The
 * caller decides whether moving up or down is possible. Those rows are greyed and disabled, and
 * their handlers also return early, so a blocked move neither calls the listener nor closes the
 * dialog. Every other row calls the matching listener method, if a listener was given, and then
 * dismisses. The close button, back and an outside touch only dismiss.
 */
package com.welteno.audio.editor.ui.merger;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteno.audio.editor.databinding.DialogMergeTrackMoreBinding;

public class MergeTrackMoreDialog {

    public interface OnTrackActionListener {
        void onTrim();

        void onMoveUp();

        void onMoveDown();

        void onDelete();
    }

    private final Context context;
    private final OnTrackActionListener listener;
    /**
     * Fixed at construction; to reflect a track's new position, a new dialog must be built.
     */
    private final boolean canMoveUp;
    private final boolean canMoveDown;

    private Dialog dialog;
    private DialogMergeTrackMoreBinding binding;

    public MergeTrackMoreDialog(
            Context context,
            boolean canMoveUp,
            boolean canMoveDown,
            OnTrackActionListener listener
    ) {
        this.context = context;
        this.canMoveUp = canMoveUp;
        this.canMoveDown = canMoveDown;
        this.listener = listener;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Cancelling by back or an outside touch closes the dialog without any listener call.
        dialog.setCanceledOnTouchOutside(true);

        binding = DialogMergeTrackMoreBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot());
        configureWindow();

        setupViews();
        dialog.show();
        configureWindow();
    }

    private void setupViews() {
        // Trim and delete are always enabled; only the two move rows depend on the flags.
        setRowEnabled(binding.rowTrim, binding.ivTrim, binding.tvTrim, true);
        setRowEnabled(binding.rowMoveUp, binding.ivMoveUp, binding.tvMoveUp, canMoveUp);
        setRowEnabled(binding.rowMoveDown, binding.ivMoveDown, binding.tvMoveDown, canMoveDown);
        setRowEnabled(binding.rowDelete, binding.ivDelete, binding.tvDelete, true);

        binding.btnClose.setOnClickListener(this::onCloseClicked);
        binding.rowTrim.setOnClickListener(this::onTrimClicked);
        binding.rowMoveUp.setOnClickListener(this::onMoveUpClicked);
        binding.rowMoveDown.setOnClickListener(this::onMoveDownClicked);
        binding.rowDelete.setOnClickListener(this::onDeleteClicked);
    }

    private void configureWindow() {
        Window window = dialog.getWindow();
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
            // The listener runs before dismiss, so it still sees the dialog open.
            listener.onTrim();
        }
        dialog.dismiss();
    }

    private void onMoveUpClicked(View view) {
        // This check repeats the disabled state. Even if a click reaches this handler, a blocked
        // move is ignored and the dialog stays open.
        if (!canMoveUp) return;

        if (listener != null) {
            listener.onMoveUp();
        }
        dialog.dismiss();
    }

    private void onMoveDownClicked(View view) {
        if (!canMoveDown) return;

        if (listener != null) {
            listener.onMoveDown();
        }
        dialog.dismiss();
    }

    private void onDeleteClicked(View view) {
        if (listener != null) {
            listener.onDelete();
        }
        dialog.dismiss();
    }

    // Disabled rows are drawn in grey, enabled ones in white
    private void setRowEnabled(View row, ImageView icon, TextView text, boolean enabled) {
        // Both colors are opaque ARGB. The icon takes the color as a filter and the label as its
        // text color, so the look and the enabled state change together.
        int color = enabled ? 0xFFFFFFFF : 0xFF999999;
        row.setEnabled(enabled);
        icon.setColorFilter(color);
        text.setTextColor(color);
    }
}
