package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welteno.audio.editor.databinding.DialogSaveAsBinding;

/**
 * Asks for an output name (layout dialog_save_as). The field starts with the suggested base name;
 * Save hands the entered name, or the suggestion when the field was emptied, to the listener.
 * Close, Back or a tap outside cancel without calling it.
 */
public class ConversionDialog {

    public interface OnNameListener {
        void onName(String name);
    }

    private final Context context;
    private final String defaultName;
    private final OnNameListener listener;

    private Dialog dialog;
    private DialogSaveAsBinding binding;

    public ConversionDialog(Context context, String defaultName, OnNameListener listener) {
        this.context = context;
        this.defaultName = defaultName != null ? defaultName : "";
        this.listener = listener;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        binding = DialogSaveAsBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot());

        binding.etFileName.setText(defaultName);
        binding.etFileName.setSelection(binding.etFileName.getText().length());
        binding.btnClose.setOnClickListener(this::onCloseClicked);
        binding.btnSave.setOnClickListener(this::onSaveClicked);

        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Opens the keyboard on the name field.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        binding.etFileName.requestFocus();
    }

    private void onCloseClicked(View view) {
        dialog.dismiss();
    }

    private void onSaveClicked(View view) {
        String name = binding.etFileName.getText() != null
                ? binding.etFileName.getText().toString().trim()
                : "";
        if (name.isEmpty()) name = defaultName;
        dialog.dismiss();
        if (listener != null) {
            listener.onName(name);
        }
    }
}
