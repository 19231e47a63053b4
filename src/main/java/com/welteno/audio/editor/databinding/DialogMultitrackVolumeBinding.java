/*
 * Binds the dialog_multitrack_volume layout to typed fields: the 3-argument inflate creates the
 * view tree, bind resolves each of the six required children by id, and the private constructor
 * stores them. Because bind throws before construction if any child is absent, every public field
 * of a built binding holds a view. getRoot exposes the top LinearLayout so the caller can show it
 * as the dialog body.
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

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.VolumeSliderView;

import androidx.viewbinding.ViewBindings;

public final class DialogMultitrackVolumeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnApply;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageView btnVolumeMinus;

  @NonNull
  public final ImageView btnVolumePlus;

  @NonNull
  public final TextView tvVolumeValue;

  @NonNull
  public final VolumeSliderView volumeSlider;

  /**
   * Private so that bind is the only way in, which keeps the guarantee that no field is null.
   */
  private DialogMultitrackVolumeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnApply, @NonNull ImageButton btnClose,
      @NonNull ImageView btnVolumeMinus, @NonNull ImageView btnVolumePlus,
      @NonNull TextView tvVolumeValue, @NonNull VolumeSliderView volumeSlider) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnClose = btnClose;
    this.btnVolumeMinus = btnVolumeMinus;
    this.btnVolumePlus = btnVolumePlus;
    this.tvVolumeValue = tvVolumeValue;
    this.volumeSlider = volumeSlider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMultitrackVolumeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the 3-argument form with no parent and no attaching; the root then carries no
    // parent-specific layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMultitrackVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps inflate's return value the inflated root instead of the parent; the
    // parent is used only to build layout params.
    View root = inflater.inflate(R.layout.dialog_multitrack_volume, parent, false);
    // Attaching happens after inflating and before binding, so bind sees the same tree whether or
    // not it was added to parent; parent must be non-null on this path.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMultitrackVolumeBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a miss can report which view is absent.
    int id;
    // A null from any lookup jumps past the return to the code that builds the error message.
    missingId: {
      id = R.id.btnApply;
      ImageButton btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // id is set before each lookup, so after a break it always names the view that was not
      // found.
      id = R.id.btnVolumeMinus;
      ImageView btnVolumeMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnVolumeMinus == null) {
        break missingId;
      }

      id = R.id.btnVolumePlus;
      ImageView btnVolumePlus = ViewBindings.findChildViewById(rootView, id);
      if (btnVolumePlus == null) {
        break missingId;
      }

      id = R.id.tvVolumeValue;
      TextView tvVolumeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvVolumeValue == null) {
        break missingId;
      }

      // The lookup goes by the order written here, which decides which id is reported when several
      // are absent.
      id = R.id.volumeSlider;
      VolumeSliderView volumeSlider = ViewBindings.findChildViewById(rootView, id);
      if (volumeSlider == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's top element is not a LinearLayout.
      return new DialogMultitrackVolumeBinding((LinearLayout) rootView, btnApply, btnClose,
          btnVolumeMinus, btnVolumePlus, tvVolumeValue, volumeSlider);
    }
    // getResourceName turns the numeric id into a qualified resource name, e.g. one ending in
    // id/volumeSlider when only that last lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
