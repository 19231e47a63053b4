/*
 * Inflates the dialog_multitrack_speed layout, or wraps a view tree that is already inflated, and
 * holds its six required child views in public final fields. The 3-argument inflate builds the
 * tree, bind looks up every child by id and stops at the first absent one, and the private
 * constructor only stores what bind found, so no instance exists with a missing view. getRoot
 * returns the top LinearLayout for use as the dialog's content view.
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

public final class DialogMultitrackSpeedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnApply;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageView btnSpeedMinus;

  @NonNull
  public final ImageView btnSpeedPlus;

  @NonNull
  public final VolumeSliderView speedSlider;

  @NonNull
  public final TextView tvSpeedValue;

  /**
   * Reached only from bind, which has already checked every argument for null, so these fields
   * stay non-null for the life of the binding.
   */
  private DialogMultitrackSpeedBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnApply, @NonNull ImageButton btnClose,
      @NonNull ImageView btnSpeedMinus, @NonNull ImageView btnSpeedPlus,
      @NonNull VolumeSliderView speedSlider, @NonNull TextView tvSpeedValue) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnClose = btnClose;
    this.btnSpeedMinus = btnSpeedMinus;
    this.btnSpeedPlus = btnSpeedPlus;
    this.speedSlider = speedSlider;
    this.tvSpeedValue = tvSpeedValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMultitrackSpeedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMultitrackSpeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root, not the parent, which
    // bind needs to cast; the parent still supplies layout params, and attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.dialog_multitrack_speed, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMultitrackSpeedBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a miss can report which view is absent.
    int id;
    // Any failed lookup breaks out of this block to the error code after it; reaching the return
    // means all six views were found.
    missingId: {
      id = R.id.btnApply;
      // The lookup searches the root's descendants; a view with this id but of another class fails
      // at this assignment with a ClassCastException rather than giving null.
      ImageButton btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnSpeedMinus;
      ImageView btnSpeedMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedMinus == null) {
        break missingId;
      }

      id = R.id.btnSpeedPlus;
      ImageView btnSpeedPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedPlus == null) {
        break missingId;
      }

      id = R.id.speedSlider;
      VolumeSliderView speedSlider = ViewBindings.findChildViewById(rootView, id);
      if (speedSlider == null) {
        break missingId;
      }

      id = R.id.tvSpeedValue;
      TextView tvSpeedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedValue == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout; any other root class
      // throws ClassCastException here.
      return new DialogMultitrackSpeedBinding((LinearLayout) rootView, btnApply, btnClose,
          btnSpeedMinus, btnSpeedPlus, speedSlider, tvSpeedValue);
    }
    // Example: if btnApply is found and btnClose is not, id still holds R.id.btnClose, so the
    // message ends in id/btnClose; only the first missing view in lookup order is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
