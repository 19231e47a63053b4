/*
 * Binds the exit dialog layout to typed fields: inflate builds the layout from its resource and
 * hands the root to bind, which looks up the two text buttons and the title and fails fast if any
 * is absent. Callers that already hold an inflated root can call bind directly; either path yields
 * one object whose final fields point into a single view tree.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welteno.audio.editor.R;

public final class DialogExitBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnExit;

  @NonNull
  public final TextView btnStay;

  @NonNull
  public final RelativeLayout exitDialogRoot;

  @NonNull
  public final TextView tvExitTitle;

  private DialogExitBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnExit,
      @NonNull TextView btnStay, @NonNull RelativeLayout exitDialogRoot,
      @NonNull TextView tvExitTitle) {
    this.rootView = rootView;
    this.btnExit = btnExit;
    this.btnStay = btnStay;
    this.exitDialogRoot = exitDialogRoot;
    this.tvExitTitle = tvExitTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root instead of the parent; attaching
    // happens below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_exit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExitBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the absent view's ID,
    // so the exception reports the first missing view in lookup order.
    missingId: {
      id = R.id.btnExit;
      TextView btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btnStay;
      TextView btnStay = ViewBindings.findChildViewById(rootView, id);
      if (btnStay == null) {
        break missingId;
      }

      // The root doubles as exitDialogRoot, so both fields hold the same object; a root that is
      // not a RelativeLayout throws ClassCastException here.
      RelativeLayout exitDialogRoot = (RelativeLayout) rootView;

      id = R.id.tvExitTitle;
      TextView tvExitTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvExitTitle == null) {
        break missingId;
      }

      return new DialogExitBinding((RelativeLayout) rootView, btnExit, btnStay, exitDialogRoot,
          tvExitTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
