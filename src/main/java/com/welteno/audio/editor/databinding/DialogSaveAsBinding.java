/*
 * Binds the dialog_save_as layout: a FrameLayout root with a close ImageButton, a save TextView
 * and a file-name EditText. inflate builds the tree, bind resolves the three children by id in a
 * fixed order and throws on the first missing one, and the private constructor stores them.
 * getRoot returns the FrameLayout for the dialog to display.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welteno.audio.editor.R;

import androidx.viewbinding.ViewBindings;

public final class DialogSaveAsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final EditText etFileName;

  /**
   * Only bind calls this, after checking all three views, so every field holds a view.
   */
  private DialogSaveAsBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnClose,
      @NonNull TextView btnSave, @NonNull EditText etFileName) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnSave = btnSave;
    this.etFileName = etFileName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSaveAsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSaveAsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the layout root itself; attaching happens after, if
    // asked.
    View root = inflater.inflate(R.layout.dialog_save_as, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSaveAsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a miss can report which view is absent.
    int id;
    // Any null lookup breaks to the error code, where id identifies the missing view.
    missingId: {
      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etFileName;
      EditText etFileName = ViewBindings.findChildViewById(rootView, id);
      if (etFileName == null) {
        break missingId;
      }

      // The layout's root must be a FrameLayout, or this cast throws ClassCastException.
      return new DialogSaveAsBinding((FrameLayout) rootView, btnClose, btnSave, etFileName);
    }
    // Example: if btnClose is found and btnSave is not, the message ends in id/btnSave and
    // etFileName is not looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
