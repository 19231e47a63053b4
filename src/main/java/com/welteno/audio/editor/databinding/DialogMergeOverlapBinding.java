/*
 * Binds the merge-overlap dialog layout to typed fields for its apply and close image buttons, a
 * minus and a plus image view, a VolumeSliderView and a value label. inflate builds the layout and
 * passes its root to bind; bind resolves all six children in a fixed order and constructs the
 * object only when every one is present, otherwise it throws naming the first absent ID.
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

public final class DialogMergeOverlapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnApply;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageView btnOverlapMinus;

  @NonNull
  public final ImageView btnOverlapPlus;

  @NonNull
  public final VolumeSliderView overlapSlider;

  @NonNull
  public final TextView tvOverlapValue;

  private DialogMergeOverlapBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnApply,
      @NonNull ImageButton btnClose, @NonNull ImageView btnOverlapMinus,
      @NonNull ImageView btnOverlapPlus, @NonNull VolumeSliderView overlapSlider,
      @NonNull TextView tvOverlapValue) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnClose = btnClose;
    this.btnOverlapMinus = btnOverlapMinus;
    this.btnOverlapPlus = btnOverlapPlus;
    this.overlapSlider = overlapSlider;
    this.tvOverlapValue = tvOverlapValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMergeOverlapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMergeOverlapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the returned View the layout root; the manual addView then
    // attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_merge_overlap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMergeOverlapBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each assignment to id comes before its lookup, so a break leaves exactly the ID that
      // failed for the error message below.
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

      id = 2131361963;
      ImageView btnOverlapMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnOverlapMinus == null) {
        break missingId;
      }

      id = 2131361964;
      ImageView btnOverlapPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnOverlapPlus == null) {
        break missingId;
      }

      id = 2131362466;
      // The lookup's result takes the type of the variable it is assigned to; a view under this ID
      // that is not a VolumeSliderView throws ClassCastException rather than breaking out.
      VolumeSliderView overlapSlider = ViewBindings.findChildViewById(rootView, id);
      if (overlapSlider == null) {
        break missingId;
      }

      id = 2131362817;
      TextView tvOverlapValue = ViewBindings.findChildViewById(rootView, id);
      if (tvOverlapValue == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so any other root type throws ClassCastException.
      return new DialogMergeOverlapBinding((LinearLayout) rootView, btnApply, btnClose, btnOverlapMinus, btnOverlapPlus, overlapSlider, tvOverlapValue);
    }
    // getResourceName turns the numeric ID into its resource name for the message; an ID these
    // resources do not know throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
