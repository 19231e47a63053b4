/*
 * Binds the item_vocal_style layout, a LinearLayout root with an ImageView and a TextView, to
 * typed fields. The inflate overloads build the tree and pass it to bind. bind finds the two
 * children by ID and then reuses the root as vocalItemRoot. It returns the binding only when both
 * children are present, and otherwise throws a NullPointerException naming the absent one.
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

public final class ItemVocalStyleBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivStyleIcon;

  @NonNull
  public final TextView tvStyleName;

  /**
   * Same object as the private root, so getRoot and vocalItemRoot refer to one LinearLayout.
   */
  @NonNull
  public final LinearLayout vocalItemRoot;

  private ItemVocalStyleBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivStyleIcon,
      @NonNull TextView tvStyleName, @NonNull LinearLayout vocalItemRoot) {
    this.rootView = rootView;
    this.ivStyleIcon = ivStyleIcon;
    this.tvStyleName = tvStyleName;
    this.vocalItemRoot = vocalItemRoot;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVocalStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVocalStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_vocal_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVocalStyleBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.iv_style_icon;
      ImageView ivStyleIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivStyleIcon == null) {
        break missingId;
      }

      id = R.id.tv_style_name;
      TextView tvStyleName = ViewBindings.findChildViewById(rootView, id);
      if (tvStyleName == null) {
        break missingId;
      }

      // Taken by casting the root rather than by lookup, because the child search never matches
      // the root; the cast runs only after both child lookups have passed.
      LinearLayout vocalItemRoot = (LinearLayout) rootView;

      // rootView and vocalItemRoot receive the same object; both children are non-null here.
      return new ItemVocalStyleBinding((LinearLayout) rootView, ivStyleIcon, tvStyleName,
          vocalItemRoot);
    }
    // id names whichever of iv_style_icon or tv_style_name failed, with iv_style_icon reported
    // first when both are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
