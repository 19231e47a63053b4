/*
 * Builds a title-less, cancellable sheet from the DialogOutputMoreBinding layout and routes each
 * row click through run, which dismisses the dialog and then calls the matching listener method.
 * The window is made transparent, pinned to the bottom and stretched to full width. show must be
 * called before any row click, since run and configureWindow use the dialog it creates.
 */
package com.welteno.audio.editor.ui.projects;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welteno.audio.editor.databinding.DialogOutputMoreBinding;

/**
 * Bottom action sheet for one output: trim, share, ringtone, rename, delete. Trim and ringtone work
 * on audio only, so a video output shows just share, rename and delete. Every row closes the sheet.
 */
public class OutputMoreDialog {

    public interface OutputMoreListener {
        void onTrim();

        void onShare();

        void onDelete();

        void onRingtone();

        void onRename();
    }

    private final Context context;
    private final boolean isVideo;
    private final OutputMoreListener listener;

    /**
     * Created anew on each show and null before the first call.
     */
    private Dialog dialog;

    public OutputMoreDialog(Context context, boolean isVideo, OutputMoreListener listener) {
        this.context = context;
        this.isVideo = isVideo;
        this.listener = listener;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        DialogOutputMoreBinding binding = DialogOutputMoreBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot());

        binding.rowTrim.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        binding.rowRingtone.setVisibility(isVideo ? View.GONE : View.VISIBLE);

        binding.btnClose.setOnClickListener(v -> dialog.dismiss());
        binding.rowTrim.setOnClickListener(v -> run(OutputMoreListener::onTrim));
        binding.rowShare.setOnClickListener(v -> run(OutputMoreListener::onShare));
        binding.rowRingtone.setOnClickListener(v -> run(OutputMoreListener::onRingtone));
        binding.rowRename.setOnClickListener(v -> run(OutputMoreListener::onRename));
        binding.rowDelete.setOnClickListener(v -> run(OutputMoreListener::onDelete));

        // Applied before and again after show, so the transparent background, bottom gravity and
        // full width are set on the window once it is showing too.
        configureWindow();
        dialog.show();
        configureWindow();
    }

    /**
     * Lets run take a method reference such as OutputMoreListener::onShare and apply it to the
     * listener.
     */
    private interface Action {
        void apply(OutputMoreListener listener);
    }

    private void run(Action action) {
        // The sheet closes first, so a dialog opened by the action is not stacked under it.
        dialog.dismiss();
        // With a null listener a row only closes the sheet.
        if (listener != null) action.apply(listener);
    }

    private void configureWindow() {
        Window window = dialog.getWindow();
        // Without a window the sheet keeps the default dialog look.
        if (window == null) return;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
