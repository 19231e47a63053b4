/*
 * Shows a sort chooser for the audio picker as a full-width dialog pinned to the bottom of the
 * screen. show() creates a Dialog and inflates its binding, then binds one row for each of the
 * three sort modes and highlights the row whose mode equals the mode given at construction.
 * Tapping a row passes that row's mode to the listener, if there is one, and then closes the
 * dialog. The close button only dismisses. The dialog and binding fields are set only inside
 * show(), so all row and window handling depends on show() having run first.
 */
package com.welteno.audio.editor.ui.audiopicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteno.audio.editor.databinding.DialogAudioPickerSortBinding;

public class AudioPickerSortDialog {

    /**
     * Called with the mode of the row the user tapped, just before the dialog closes.
     */
    public interface SortListener {
        void onSortChanged(AudioPickerActivity.SortMode sortMode);
    }

    private final Context context;
    /**
     * The mode drawn as selected, fixed for this instance, so a new dialog must be built to show a
     * different selection.
     */
    private final AudioPickerActivity.SortMode currentSort;
    private final SortListener listener;

    /**
     * Created anew on every show() call and null before that, so the click lambdas assume show()
     * has already run.
     */
    private Dialog dialog;
    private DialogAudioPickerSortBinding binding;

    public AudioPickerSortDialog(Context context,
                                 AudioPickerActivity.SortMode currentSort,
                                 SortListener listener) {
        this.context = context;
        this.currentSort = currentSort;
        this.listener = listener;
    }

    /**
     * Highlights a row only when its mode equals currentSort. If currentSort matches none of the
     * three bound modes, for example null, no row shows a check.
     */
    private void bindSortRow(AudioPickerActivity.SortMode sortMode,
                             View row,
                             ImageView icon,
                             TextView text,
                             ImageView check) {
        boolean selected = currentSort == sortMode;

        text.setTextColor(selected ? 0xFF14A3FF : 0xFFFFFFFF);
        check.setVisibility(selected ? View.VISIBLE : View.GONE);
        // The tint is set whatever the selection state, so the check already has its colour
        // whenever it is visible.
        check.setColorFilter(0xFF14A3FF);

        // The listener is called before dismissal, and tapping the row that is already selected
        // still reports its mode. With a null listener the tap only closes the dialog.
        row.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSortChanged(sortMode);
            }
            dialog.dismiss();
        });
    }

    /**
     * A transparent window background lets the inflated layout draw its own shape. Bottom gravity
     * with full width and wrapped height turns the dialog into a bottom sheet. If the dialog has
     * no window, the method does nothing.
     */
    private void configureWindow() {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setupRows() {
        binding.btnClose.setOnClickListener(v -> dialog.dismiss());

        bindSortRow(
                AudioPickerActivity.SortMode.SONG_NAME,
                binding.rowSongName,
                binding.ivSongName,
                binding.tvSongName,
                binding.checkSongName
        );

        bindSortRow(
                AudioPickerActivity.SortMode.TIME_ADDED,
                binding.rowTimeAdded,
                binding.ivTimeAdded,
                binding.tvTimeAdded,
                binding.checkTimeAdded
        );

        bindSortRow(
                AudioPickerActivity.SortMode.DURATION,
                binding.rowDuration,
                binding.ivDuration,
                binding.tvDuration,
                binding.checkDuration
        );
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        binding = DialogAudioPickerSortBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot());

        configureWindow();
        // Rows are bound only after setContentView, because the binding views must belong to the
        // dialog first.
        setupRows();

        dialog.show();
        // The same layout is applied again once the window is shown, so that showing the window
        // cannot change the width or gravity.
        configureWindow();
    }
}
