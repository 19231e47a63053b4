/*
 * Holds direct references to the views of a bottom sheet that picks a time with four
 * NoDividerNumberPicker wheels (hour, minute, second, tenth), each inside its own LinearLayout
 * column, below a title bar with close and confirm buttons. Callers either inflate
 * time_picker_bottom_sheet through inflate, which attaches separately and then calls bind, or pass
 * an already inflated root to bind. bind checks thirteen child ids in a fixed order and also casts
 * the root. It throws at the first one it cannot find, so a binding object exists only when every
 * view was resolved.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.NoDividerNumberPicker;

import androidx.viewbinding.ViewBindings;

/**
 * TimePickerBottomSheetBinding is the generated ViewBinding class for the layout
 * res/layout/time_picker_bottom_sheet.xml.
 *
 * It provides strongly typed access to all views in the bottom sheet layout, such as close button,
 * confirm button, hour and minute columns, second and tenth columns, and each NumberPicker.
 */
public final class TimePickerBottomSheetBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnTimePickerClose;

  @NonNull
  public final ImageButton btnTimePickerConfirm;

  @NonNull
  public final LinearLayout hourColumn;

  @NonNull
  public final LinearLayout minuteColumn;

  @NonNull
  public final NoDividerNumberPicker pickerHour;

  @NonNull
  public final NoDividerNumberPicker pickerMinute;

  @NonNull
  public final NoDividerNumberPicker pickerSecond;

  @NonNull
  public final NoDividerNumberPicker pickerTenth;

  @NonNull
  public final LinearLayout secondColumn;

  @NonNull
  public final LinearLayout tenthColumn;

  /**
   * Refers to the same LinearLayout as rootView, since bind assigns the cast root to both.
   */
  @NonNull
  public final LinearLayout timePickerRoot;

  @NonNull
  public final LinearLayout timePickerRow;

  @NonNull
  public final LinearLayout timePickerTitleBar;

  @NonNull
  public final TextView tvTimePickerTitle;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded; this is why all
   * the NonNull fields are set.
   */
  private TimePickerBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnTimePickerClose, @NonNull ImageButton btnTimePickerConfirm,
      @NonNull LinearLayout hourColumn, @NonNull LinearLayout minuteColumn,
      @NonNull NoDividerNumberPicker pickerHour, @NonNull NoDividerNumberPicker pickerMinute,
      @NonNull NoDividerNumberPicker pickerSecond, @NonNull NoDividerNumberPicker pickerTenth,
      @NonNull LinearLayout secondColumn, @NonNull LinearLayout tenthColumn,
      @NonNull LinearLayout timePickerRoot, @NonNull LinearLayout timePickerRow,
      @NonNull LinearLayout timePickerTitleBar, @NonNull TextView tvTimePickerTitle) {
    this.rootView = rootView;
    this.btnTimePickerClose = btnTimePickerClose;
    this.btnTimePickerConfirm = btnTimePickerConfirm;
    this.hourColumn = hourColumn;
    this.minuteColumn = minuteColumn;
    this.pickerHour = pickerHour;
    this.pickerMinute = pickerMinute;
    this.pickerSecond = pickerSecond;
    this.pickerTenth = pickerTenth;
    this.secondColumn = secondColumn;
    this.tenthColumn = tenthColumn;
    this.timePickerRoot = timePickerRoot;
    this.timePickerRow = timePickerRow;
    this.timePickerTitleBar = timePickerTitleBar;
    this.tvTimePickerTitle = tvTimePickerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's XML layout attributes are not turned into LayoutParams until
   * the caller adds the view to a container.
   */
  @NonNull
  public static TimePickerBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimePickerBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the call returns the sheet's own root for bind; when
    // attaching is requested, the view is added to the parent explicitly on the next lines.
    View root = inflater.inflate(R.layout.time_picker_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimePickerBottomSheetBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Every null check breaks out of this labeled block instead of returning, so all failures
    // share the single throw below with id left at the failing lookup.
    missingId: {
      id = R.id.btn_time_picker_close;
      // findChildViewById searches below rootView; the cast throws ClassCastException if a view
      // with this id exists but has a different type.
      ImageButton btnTimePickerClose = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnTimePickerClose == null) {
        break missingId;
      }

      id = R.id.btn_time_picker_confirm;
      ImageButton btnTimePickerConfirm = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnTimePickerConfirm == null) {
        break missingId;
      }

      // The lookup order decides which id is reported when several are absent. For example, if
      // both the confirm button and pickerTenth are missing, the message names
      // btn_time_picker_confirm, because it is checked first.
      id = R.id.hourColumn;
      LinearLayout hourColumn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (hourColumn == null) {
        break missingId;
      }

      id = R.id.minuteColumn;
      LinearLayout minuteColumn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (minuteColumn == null) {
        break missingId;
      }

      id = R.id.pickerHour;
      NoDividerNumberPicker pickerHour =
          (NoDividerNumberPicker) ViewBindings.findChildViewById(rootView, id);
      if (pickerHour == null) {
        break missingId;
      }

      id = R.id.pickerMinute;
      NoDividerNumberPicker pickerMinute =
          (NoDividerNumberPicker) ViewBindings.findChildViewById(rootView, id);
      if (pickerMinute == null) {
        break missingId;
      }

      id = R.id.pickerSecond;
      NoDividerNumberPicker pickerSecond =
          (NoDividerNumberPicker) ViewBindings.findChildViewById(rootView, id);
      if (pickerSecond == null) {
        break missingId;
      }

      id = R.id.pickerTenth;
      NoDividerNumberPicker pickerTenth =
          (NoDividerNumberPicker) ViewBindings.findChildViewById(rootView, id);
      if (pickerTenth == null) {
        break missingId;
      }

      id = R.id.secondColumn;
      LinearLayout secondColumn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondColumn == null) {
        break missingId;
      }

      id = R.id.tenthColumn;
      LinearLayout tenthColumn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tenthColumn == null) {
        break missingId;
      }

      // The root is cast rather than looked up, and id is not reassigned here. A root that is not
      // a LinearLayout therefore fails with ClassCastException, not the missing-view message.
      LinearLayout timePickerRoot = (LinearLayout) rootView;

      id = R.id.time_picker_row;
      LinearLayout timePickerRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (timePickerRow == null) {
        break missingId;
      }

      id = R.id.time_picker_title_bar;
      LinearLayout timePickerTitleBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (timePickerTitleBar == null) {
        break missingId;
      }

      id = R.id.tv_time_picker_title;
      TextView tvTimePickerTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTimePickerTitle == null) {
        break missingId;
      }

      // rootView is cast once more for the private root field, so rootView and timePickerRoot end
      // up as the same object.
      return new TimePickerBottomSheetBinding((LinearLayout) rootView, btnTimePickerClose,
          btnTimePickerConfirm, hourColumn, minuteColumn, pickerHour, pickerMinute, pickerSecond,
          pickerTenth, secondColumn, tenthColumn, timePickerRoot, timePickerRow,
          timePickerTitleBar, tvTimePickerTitle);
    }
    // id still holds the value assigned just before the failing check. For example, a missing
    // pickerSecond yields a message ending in id/pickerSecond.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
