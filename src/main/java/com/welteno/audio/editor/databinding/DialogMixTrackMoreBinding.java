/*
 * Binds the mix-track more dialog layout to typed fields: a close button, a confirm button, a
 * title, and delete and trim rows, each with a container, an icon and a label. inflate creates the
 * layout and passes its root to bind, which resolves nine children in a fixed order and builds the
 * object only if all are found; otherwise it throws naming the first absent ID. Several lookups
 * use the same numbers as the merge-track more dialog's close button, delete and trim rows, icons
 * and labels, and title.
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

public final class DialogMixTrackMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageButton btnMoreConfirm;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivTrim;

  @NonNull
  public final LinearLayout rowDelete;

  @NonNull
  public final LinearLayout rowTrim;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTrim;

  /**
   * Private, so the only way in is bind, which has already checked each view for null.
   */
  private DialogMixTrackMoreBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnClose,
      @NonNull ImageButton btnMoreConfirm, @NonNull ImageView ivDelete, @NonNull ImageView ivTrim,
      @NonNull LinearLayout rowDelete, @NonNull LinearLayout rowTrim, @NonNull TextView tvDelete,
      @NonNull TextView tvTitle, @NonNull TextView tvTrim) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnMoreConfirm = btnMoreConfirm;
    this.ivDelete = ivDelete;
    this.ivTrim = ivTrim;
    this.rowDelete = rowDelete;
    this.rowTrim = rowTrim;
    this.tvDelete = tvDelete;
    this.tvTitle = tvTitle;
    this.tvTrim = tvTrim;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMixTrackMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMixTrackMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the return value is the layout root rather than parent;
    // a true attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.dialog_mix_track_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMixTrackMoreBinding bind(@NonNull View rootView) {
    int id;
    // Each null result breaks to the throw below with id naming that view, so views later in the
    // order are never looked up once one is missing.
    missingId: {
      id = 2131361925;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = 2131361955;
      ImageButton btnMoreConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnMoreConfirm == null) {
        break missingId;
      }

      id = 2131362297;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = 2131362333;
      ImageView ivTrim = ViewBindings.findChildViewById(rootView, id);
      if (ivTrim == null) {
        break missingId;
      }

      // Rows are looked up after both icons, so a layout missing ivTrim and rowDelete reports
      // ivTrim.
      id = 2131362513;
      LinearLayout rowDelete = ViewBindings.findChildViewById(rootView, id);
      if (rowDelete == null) {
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

      // Many parameters share a type, so this argument order must match the constructor's or views
      // land in the wrong fields without any compile error.
      return new DialogMixTrackMoreBinding((LinearLayout) rootView, btnClose, btnMoreConfirm,
          ivDelete, ivTrim, rowDelete, rowTrim, tvDelete, tvTitle, tvTrim);
    }
    // The failing ID is reported by resource name; an ID the resources do not know throws
    // Resources.NotFoundException rather than this NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
