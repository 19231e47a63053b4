/*
 * Binds the mix-offset dialog layout to typed fields for its apply and close image buttons, a
 * minus and a plus image view, a VolumeSliderView and a value label. inflate creates the layout
 * and forwards its root to bind, which resolves the six children in order and builds the object
 * only when all exist; the first missing one ends the lookup with an exception naming its ID.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.VolumeSliderView;

public final class DialogMixOffsetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnApply;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageView btnOffsetMinus;

  @NonNull
  public final ImageView btnOffsetPlus;

  @NonNull
  public final VolumeSliderView offsetSlider;

  @NonNull
  public final TextView tvOffsetValue;

  private DialogMixOffsetBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnApply,
      @NonNull ImageButton btnClose, @NonNull ImageView btnOffsetMinus,
      @NonNull ImageView btnOffsetPlus, @NonNull VolumeSliderView offsetSlider,
      @NonNull TextView tvOffsetValue) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnClose = btnClose;
    this.btnOffsetMinus = btnOffsetMinus;
    this.btnOffsetPlus = btnOffsetPlus;
    this.offsetSlider = offsetSlider;
    this.tvOffsetValue = tvOffsetValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMixOffsetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMixOffsetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root itself; when attachToParent is true the root is
    // added to parent by hand, so parent must not be null.
    View root = inflater.inflate(R.layout.dialog_mix_offset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMixOffsetBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips construction and goes straight to the throw, with id still
    // holding the view that could not be found.
    missingId: {
      id = 2131361918;
      ImageButton btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = 2131361925;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = 2131361960;
      ImageView btnOffsetMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnOffsetMinus == null) {
        break missingId;
      }

      id = 2131361961;
      ImageView btnOffsetPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnOffsetPlus == null) {
        break missingId;
      }

      id = 2131362441;
      // The found view is checked against VolumeSliderView only by the assignment's cast, so a
      // view of another type under this ID throws ClassCastException instead of the missing-view
      // error.
      VolumeSliderView offsetSlider = ViewBindings.findChildViewById(rootView, id);
      if (offsetSlider == null) {
        break missingId;
      }

      id = 2131362809;
      TextView tvOffsetValue = ViewBindings.findChildViewById(rootView, id);
      if (tvOffsetValue == null) {
        break missingId;
      }

      // Requires a LinearLayout root; any other root type throws ClassCastException at this cast.
      return new DialogMixOffsetBinding((LinearLayout) rootView, btnApply, btnClose, btnOffsetMinus, btnOffsetPlus, offsetSlider, tvOffsetValue);
    }
    // The ID is shown by resource name; an unknown ID makes getResourceName throw
    // Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
