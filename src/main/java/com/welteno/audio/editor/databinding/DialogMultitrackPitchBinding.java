/*
 * Binds the dialog_multitrack_pitch layout. bind looks up two ImageButtons, two ImageViews, a
 * VolumeSliderView and a TextView by id, and only then wraps them, with the root cast to
 * LinearLayout, in an immutable instance. Both inflate overloads create the tree first and
 * delegate to bind. A missing view raises a NullPointerException naming the first absent id in
 * lookup order.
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

public final class DialogMultitrackPitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnApply;

  @NonNull
  public final ImageButton btnClose;

  /**
   * btnPitchMinus and btnPitchPlus are typed as ImageView, so their views need not be
   * ImageButtons, though ImageButtons also fit because they subclass ImageView.
   */
  @NonNull
  public final ImageView btnPitchMinus;

  @NonNull
  public final ImageView btnPitchPlus;

  /**
   * Declared as the app's VolumeSliderView. A different view class under pitchSlider makes bind's
   * assignment throw ClassCastException.
   */
  @NonNull
  public final VolumeSliderView pitchSlider;

  @NonNull
  public final TextView tvPitchValue;

  private DialogMultitrackPitchBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnApply, @NonNull ImageButton btnClose,
      @NonNull ImageView btnPitchMinus, @NonNull ImageView btnPitchPlus,
      @NonNull VolumeSliderView pitchSlider, @NonNull TextView tvPitchValue) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnClose = btnClose;
    this.btnPitchMinus = btnPitchMinus;
    this.btnPitchPlus = btnPitchPlus;
    this.pitchSlider = pitchSlider;
    this.tvPitchValue = tvPitchValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMultitrackPitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. In every case the inflater does not
   * attach the root; addView does that afterwards.
   */
  @NonNull
  public static DialogMultitrackPitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_multitrack_pitch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every one of the six ids must resolve beneath rootView, and rootView itself must be a
   * LinearLayout.
   */
  @NonNull
  public static DialogMultitrackPitchBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its id for the error message.
    int id;
    missingId: {
      id = R.id.btn_apply;
      ImageButton btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_pitch_minus;
      ImageView btnPitchMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnPitchMinus == null) {
        break missingId;
      }

      id = R.id.btn_pitch_plus;
      ImageView btnPitchPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnPitchPlus == null) {
        break missingId;
      }

      id = R.id.pitchSlider;
      VolumeSliderView pitchSlider = ViewBindings.findChildViewById(rootView, id);
      if (pitchSlider == null) {
        break missingId;
      }

      id = R.id.tv_pitch_value;
      TextView tvPitchValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPitchValue == null) {
        break missingId;
      }

      return new DialogMultitrackPitchBinding((LinearLayout) rootView, btnApply, btnClose,
          btnPitchMinus, btnPitchPlus, pitchSlider, tvPitchValue);
    }
    // Example: if btn_pitch_plus is the first absent view, id holds R.id.btn_pitch_plus, and the
    // message ends with id/btn_pitch_plus.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
