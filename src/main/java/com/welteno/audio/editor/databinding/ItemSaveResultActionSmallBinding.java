/*
 * Binds the item_save_result_action_small layout, a LinearLayout root holding one ImageView and
 * one TextView, to typed fields. inflate creates the tree from that layout and passes it to bind.
 * bind resolves iv_icon and then tv_label under the root, and throws a NullPointerException with
 * the resource name of the first child it does not find.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welteno.audio.editor.R;

public final class ItemSaveResultActionSmallBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvLabel;

  private ItemSaveResultActionSmallBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivIcon, @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvLabel = tvLabel;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSaveResultActionSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSaveResultActionSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the small variant's layout; parent supplies LayoutParams only, and attaching is done by
    // the addView below when attachToParent is true.
    View root = inflater.inflate(R.layout.item_save_result_action_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSaveResultActionSmallBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.iv_icon;
      // The root itself is never matched, so iv_icon has to sit somewhere beneath it for the
      // lookup to succeed.
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_label;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // Constructed only after both lookups succeed, so ivIcon and tvLabel are never null in a
      // returned binding.
      return new ItemSaveResultActionSmallBinding((LinearLayout) rootView, ivIcon, tvLabel);
    }
    // getResourceName expands the failing ID into its full package:type/entry name, for example
    // one ending in id/iv_icon when the icon is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
