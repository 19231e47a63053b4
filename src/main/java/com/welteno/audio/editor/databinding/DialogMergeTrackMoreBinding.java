/*
 * Binds the merge-track more dialog layout to typed fields: a close button, the
 * btnTimePickerConfirm button, a title, and four rows for delete, move down, move up and trim,
 * each with its own container, icon and label. inflate builds the layout and hands the root to
 * bind, which resolves fifteen children one after another and builds the object only when all are
 * found. Any absent child stops the lookup and raises an exception naming that ID, so a layout
 * edit that drops one of these views fails at bind time rather than later when the field is used.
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

public final class DialogMergeTrackMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageButton btnTimePickerConfirm;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivMoveDown;

  @NonNull
  public final ImageView ivMoveUp;

  @NonNull
  public final ImageView ivTrim;

  /**
   * The row containers are fields separate from the matching icons and labels; bind checks only
   * that each view exists somewhere under the root, not that an icon or label sits inside its row.
   */
  @NonNull
  public final LinearLayout rowDelete;

  @NonNull
  public final LinearLayout rowMoveDown;

  @NonNull
  public final LinearLayout rowMoveUp;

  @NonNull
  public final LinearLayout rowTrim;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvMoveDown;

  @NonNull
  public final TextView tvMoveUp;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTrim;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private DialogMergeTrackMoreBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnClose, @NonNull ImageButton btnTimePickerConfirm,
      @NonNull ImageView ivDelete, @NonNull ImageView ivMoveDown, @NonNull ImageView ivMoveUp,
      @NonNull ImageView ivTrim, @NonNull LinearLayout rowDelete,
      @NonNull LinearLayout rowMoveDown, @NonNull LinearLayout rowMoveUp,
      @NonNull LinearLayout rowTrim, @NonNull TextView tvDelete, @NonNull TextView tvMoveDown,
      @NonNull TextView tvMoveUp, @NonNull TextView tvTitle, @NonNull TextView tvTrim) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnTimePickerConfirm = btnTimePickerConfirm;
    this.ivDelete = ivDelete;
    this.ivMoveDown = ivMoveDown;
    this.ivMoveUp = ivMoveUp;
    this.ivTrim = ivTrim;
    this.rowDelete = rowDelete;
    this.rowMoveDown = rowMoveDown;
    this.rowMoveUp = rowMoveUp;
    this.rowTrim = rowTrim;
    this.tvDelete = tvDelete;
    this.tvMoveDown = tvMoveDown;
    this.tvMoveUp = tvMoveUp;
    this.tvTitle = tvTitle;
    this.tvTrim = tvTrim;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMergeTrackMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMergeTrackMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the root returned is the layout's own; attaching is
    // done by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_merge_track_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMergeTrackMoreBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and the first null breaks out with id naming that view; later
    // views are not checked once one is missing.
    missingId: {
      id = 2131361925;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = 2131362008;
      ImageButton btnTimePickerConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnTimePickerConfirm == null) {
        break missingId;
      }

      id = 2131362297;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = 2131362314;
      ImageView ivMoveDown = ViewBindings.findChildViewById(rootView, id);
      if (ivMoveDown == null) {
        break missingId;
      }

      id = 2131362315;
      ImageView ivMoveUp = ViewBindings.findChildViewById(rootView, id);
      if (ivMoveUp == null) {
        break missingId;
      }

      id = 2131362333;
      ImageView ivTrim = ViewBindings.findChildViewById(rootView, id);
      if (ivTrim == null) {
        break missingId;
      }

      // Row lookups follow the icon lookups, so if both ivTrim and rowTrim are missing, ivTrim's
      // ID is the one reported.
      id = 2131362513;
      LinearLayout rowDelete = ViewBindings.findChildViewById(rootView, id);
      if (rowDelete == null) {
        break missingId;
      }

      id = 2131362520;
      LinearLayout rowMoveDown = ViewBindings.findChildViewById(rootView, id);
      if (rowMoveDown == null) {
        break missingId;
      }

      id = 2131362521;
      LinearLayout rowMoveUp = ViewBindings.findChildViewById(rootView, id);
      if (rowMoveUp == null) {
        break missingId;
      }

      id = 2131362530;
      LinearLayout rowTrim = ViewBindings.findChildViewById(rootView, id);
      if (rowTrim == null) {
        break missingId;
      }

      id = 2131362762;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = 2131362800;
      TextView tvMoveDown = ViewBindings.findChildViewById(rootView, id);
      if (tvMoveDown == null) {
        break missingId;
      }

      id = 2131362801;
      TextView tvMoveUp = ViewBindings.findChildViewById(rootView, id);
      if (tvMoveUp == null) {
        break missingId;
      }

      id = 2131362868;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = 2131362874;
      TextView tvTrim = ViewBindings.findChildViewById(rootView, id);
      if (tvTrim == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; many share a type, so a swapped pair
      // would still compile and bind the wrong view to a field.
      return new DialogMergeTrackMoreBinding((LinearLayout) rootView, btnClose,
          btnTimePickerConfirm, ivDelete, ivMoveDown, ivMoveUp, ivTrim, rowDelete, rowMoveDown,
          rowMoveUp, rowTrim, tvDelete, tvMoveDown, tvMoveUp, tvTitle, tvTrim);
    }
    // The numeric ID is turned into its resource name for the message; an ID the resources do not
    // know throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
