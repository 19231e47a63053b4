package sheet;

import android.app.Activity;
import android.view.View;

import androidx.annotation.StringRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.welteno.audio.editor.databinding.TimePickerBottomSheetBinding;
import com.welteno.audio.editor.view.NoDividerNumberPicker;

import java.util.Locale;

/**
 * Bottom sheet with hour / minute / second / tenth wheels (layout time_picker_bottom_sheet) for
 * setting a time inside an audio file. The hour wheel is shown only for files of an hour or more.
 * Confirm hands the picked time, clamped to [min, max], to the listener; close drops it.
 */
public class TimePickerSheet {

    public interface OnTimeSelectedListener {
        void onTimeSelected(long timeMs);
    }

    private final Activity activity;

    public TimePickerSheet(Activity activity) {
        this.activity = activity;
    }

    public void show(@StringRes int titleRes, long durationMs, long currentMs, long minMs, long maxMs,
                     OnTimeSelectedListener listener) {
        if (activity.isFinishing() || activity.isDestroyed()) return;

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        TimePickerBottomSheetBinding binding = TimePickerBottomSheetBinding.inflate(activity.getLayoutInflater());
        dialog.setContentView(binding.getRoot());

        binding.tvTimePickerTitle.setText(titleRes);

        long value = Math.max(minMs, Math.min(maxMs, currentMs));
        int hours = (int) (durationMs / 3_600_000L);
        boolean showHours = hours > 0;
        binding.hourColumn.setVisibility(showHours ? View.VISIBLE : View.GONE);

        setUp(binding.pickerHour, hours, (int) (value / 3_600_000L));
        setUp(binding.pickerMinute, 59, (int) ((value / 60_000L) % 60));
        setUp(binding.pickerSecond, 59, (int) ((value / 1000L) % 60));
        binding.pickerTenth.setMinValue(0);
        binding.pickerTenth.setMaxValue(9);
        binding.pickerTenth.setValue((int) ((value % 1000L) / 100L));

        binding.btnTimePickerClose.setOnClickListener(v -> dialog.dismiss());
        binding.btnTimePickerConfirm.setOnClickListener(v -> {
            long picked = (showHours ? binding.pickerHour.getValue() * 3_600_000L : 0L)
                    + binding.pickerMinute.getValue() * 60_000L
                    + binding.pickerSecond.getValue() * 1000L
                    + binding.pickerTenth.getValue() * 100L;
            // The wheels can express times outside the allowed range; the range wins.
            long clamped = Math.max(minMs, Math.min(maxMs, picked));
            dialog.dismiss();
            if (listener != null) listener.onTimeSelected(clamped);
        });

        dialog.show();
    }

    private static void setUp(NoDividerNumberPicker picker, int max, int value) {
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, max));
        picker.setFormatter(v -> String.format(Locale.US, "%02d", v));
        picker.setValue(Math.max(0, Math.min(max, value)));
    }
}
