/*
 * Binds the item_project layout, a LinearLayout root with a button, two image views and two
 * TextViews, to typed fields. Both inflate overloads inflate the layout and hand the result to
 * bind. bind finds the five children by ID in a fixed order, then builds the binding. The first
 * child it does not find causes a NullPointerException that carries the missing view's resource
 * name.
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
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;

public final class ItemProjectBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ShapeableImageView ivCover;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvProjectName;

  /**
   * Stores the references as given; the checks that keep them non-null happen in bind before this
   * constructor is called.
   */
  private ItemProjectBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnMore,
      @NonNull ImageView ivCheck, @NonNull ShapeableImageView ivCover, @NonNull TextView tvInfo,
      @NonNull TextView tvProjectName) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.ivCheck = ivCheck;
    this.ivCover = ivCover;
    this.tvInfo = tvInfo;
    this.tvProjectName = tvProjectName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root's LayoutParams come from parent when one is given, but attachment happens only
    // through the explicit addView.
    View root = inflater.inflate(R.layout.item_project, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProjectBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.btn_more;
      // Searches beneath rootView only, and returns null when btn_more is absent, which sends
      // control to the error path.
      ImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ShapeableImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tv_project_name;
      TextView tvProjectName = ViewBindings.findChildViewById(rootView, id);
      if (tvProjectName == null) {
        break missingId;
      }

      // Every lookup has passed here; the cast of the root to LinearLayout is the last check that
      // can still fail.
      return new ItemProjectBinding((LinearLayout) rootView, btnMore, ivCheck, ivCover, tvInfo,
          tvProjectName);
    }
    // id holds the ID of the failed lookup, for example R.id.iv_cover when only the cover view is
    // absent, so the message names that view and not the ones found before it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
