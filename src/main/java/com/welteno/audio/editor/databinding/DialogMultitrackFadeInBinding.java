/*
 * Binds the dialog_multitrack_fade_in layout. inflate builds the view tree and passes its root to
 * bind, which looks up six child views by id and keeps them, with the root, in an instance whose
 * fields never change. If the root lacks any of the six ids, bind throws a NullPointerException
 * naming the first absent one. If the root is not a LinearLayout, bind fails at the cast after the
 * lookups.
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

public final class DialogMultitrackFadeInBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnApply;

  @NonNull
  public final ImageButton btnClose;

  /**
   * btnFadeInMinus and btnFadeInPlus are declared as plain ImageView, unlike the two ImageButton
   * fields above. The views under btn_fadeIn_minus and btn_fadeIn_plus therefore only need to be
   * an ImageView or a subclass of it.
   */
  @NonNull
  public final ImageView btnFadeInMinus;

  @NonNull
  public final ImageView btnFadeInPlus;

  /**
   * Uses the app's VolumeSliderView type. A view of another class under fadeInSlider makes bind's
   * assignment throw ClassCastException.
   */
  @NonNull
  public final VolumeSliderView fadeInSlider;

  @NonNull
  public final TextView tvFadeInValue;

  private DialogMultitrackFadeInBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnApply, @NonNull ImageButton btnClose,
      @NonNull ImageView btnFadeInMinus, @NonNull ImageView btnFadeInPlus,
      @NonNull VolumeSliderView fadeInSlider, @NonNull TextView tvFadeInValue) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnClose = btnClose;
    this.btnFadeInMinus = btnFadeInMinus;
    this.btnFadeInPlus = btnFadeInPlus;
    this.fadeInSlider = fadeInSlider;
    this.tvFadeInValue = tvFadeInValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMultitrackFadeInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null whenever attachToParent is true, because addView is then called on it.
   */
  @NonNull
  public static DialogMultitrackFadeInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_multitrack_fade_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMultitrackFadeInBinding bind(@NonNull View rootView) {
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

      id = R.id.btn_fadeIn_minus;
      ImageView btnFadeInMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnFadeInMinus == null) {
        break missingId;
      }

      id = R.id.btn_fadeIn_plus;
      ImageView btnFadeInPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnFadeInPlus == null) {
        break missingId;
      }

      id = R.id.fadeInSlider;
      VolumeSliderView fadeInSlider = ViewBindings.findChildViewById(rootView, id);
      if (fadeInSlider == null) {
        break missingId;
      }

      id = R.id.tv_fadeIn_value;
      TextView tvFadeInValue = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeInValue == null) {
        break missingId;
      }

      return new DialogMultitrackFadeInBinding((LinearLayout) rootView, btnApply, btnClose,
          btnFadeInMinus, btnFadeInPlus, fadeInSlider, tvFadeInValue);
    }
    // id still holds the lookup that failed. For example, if the first four lookups succeed and
    // fadeInSlider is absent, id is R.id.fadeInSlider and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
