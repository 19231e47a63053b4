/*
 * Binds the dialog_multitrack_fade_out layout to six typed fields plus the root. Control passes
 * from either inflate overload to bind, which finds each child by id in a fixed order and
 * constructs the instance only after all six are present. A missing child stops binding with a
 * NullPointerException naming its resource, and a root that is not a LinearLayout fails at the
 * final cast. The instance holds only final references, so it can be read without further setup.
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

public final class DialogMultitrackFadeOutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnApply;

  @NonNull
  public final ImageButton btnClose;

  /**
   * These two fields are declared as ImageView rather than ImageButton. Their views may be any
   * ImageView, and an ImageButton also qualifies because it is a subclass.
   */
  @NonNull
  public final ImageView btnFadeOutMinus;

  @NonNull
  public final ImageView btnFadeOutPlus;

  /**
   * Declared as the app's VolumeSliderView, so the view under fadeOutSlider must be that class or
   * a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final VolumeSliderView fadeOutSlider;

  @NonNull
  public final TextView tvFadeOutValue;

  private DialogMultitrackFadeOutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnApply, @NonNull ImageButton btnClose,
      @NonNull ImageView btnFadeOutMinus, @NonNull ImageView btnFadeOutPlus,
      @NonNull VolumeSliderView fadeOutSlider, @NonNull TextView tvFadeOutValue) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnClose = btnClose;
    this.btnFadeOutMinus = btnFadeOutMinus;
    this.btnFadeOutPlus = btnFadeOutPlus;
    this.fadeOutSlider = fadeOutSlider;
    this.tvFadeOutValue = tvFadeOutValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMultitrackFadeOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must not be null; the inflater itself is always told not to
   * attach, and addView is called on parent afterwards.
   */
  @NonNull
  public static DialogMultitrackFadeOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_multitrack_fade_out, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMultitrackFadeOutBinding bind(@NonNull View rootView) {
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

      id = R.id.btn_fadeOut_minus;
      ImageView btnFadeOutMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnFadeOutMinus == null) {
        break missingId;
      }

      id = R.id.btn_fadeOut_plus;
      ImageView btnFadeOutPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnFadeOutPlus == null) {
        break missingId;
      }

      id = R.id.fadeOutSlider;
      VolumeSliderView fadeOutSlider = ViewBindings.findChildViewById(rootView, id);
      if (fadeOutSlider == null) {
        break missingId;
      }

      id = R.id.tv_fadeOut_value;
      TextView tvFadeOutValue = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeOutValue == null) {
        break missingId;
      }

      return new DialogMultitrackFadeOutBinding((LinearLayout) rootView, btnApply, btnClose,
          btnFadeOutMinus, btnFadeOutPlus, fadeOutSlider, tvFadeOutValue);
    }
    // Example: with btn_apply through fadeOutSlider all found and tv_fadeOut_value absent, id
    // equals R.id.tv_fadeOut_value, and the message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
