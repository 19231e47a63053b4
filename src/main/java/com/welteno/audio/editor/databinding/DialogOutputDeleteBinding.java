/*
 * Wraps the dialog_output_delete layout, whose root is a FrameLayout holding four required
 * TextViews. The 3-argument inflate builds the tree and passes it to bind, which checks each child
 * in turn and either builds the binding or throws naming the first one absent. Callers reach the
 * views through the public fields and the root through getRoot.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welteno.audio.editor.R;

import androidx.viewbinding.ViewBindings;

public final class DialogOutputDeleteBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  /**
   * Called only from bind after all four views were found, so none of the fields is ever null.
   */
  private DialogOutputDeleteBinding(@NonNull FrameLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnDelete, @NonNull TextView tvMessage, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDelete = btnDelete;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOutputDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the root is left detached and gets default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOutputDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root, which bind then casts to FrameLayout;
    // attaching, if asked for, is done by the next lines.
    View root = inflater.inflate(R.layout.dialog_output_delete, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOutputDeleteBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a miss can report which view is absent.
    int id;
    // Each break below leaves this block early and lands on the error path, with id naming the
    // view just looked for.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Requires the layout's top element to be a FrameLayout, or a ClassCastException is thrown
      // here.
      return new DialogOutputDeleteBinding((FrameLayout) rootView, btnCancel, btnDelete, tvMessage,
          tvTitle);
    }
    // Example: with btnCancel and btnDelete found but tvMessage absent, the message names
    // id/tvMessage; tvTitle is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
