/*
 * Binds the dialog_recorder_save_exit layout: a FrameLayout root holding a close ImageButton, two
 * TextViews and an EditText. inflate creates the tree and bind resolves each child by id, throwing
 * on the first one absent, so the private constructor always gets four non-null views. Callers
 * read the file-name field and attach listeners through the public fields, and show getRoot as the
 * dialog content.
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

public final class DialogRecorderSaveExitBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final TextView btnExit;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final EditText etFileName;

  /**
   * Private and called only from bind once all four views are confirmed present.
   */
  private DialogRecorderSaveExitBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnClose, @NonNull TextView btnExit, @NonNull TextView btnSave,
      @NonNull EditText etFileName) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnExit = btnExit;
    this.btnSave = btnSave;
    this.etFileName = etFileName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecorderSaveExitBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecorderSaveExitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the layout's own root as the result, so bind can cast it; attaching is done by
    // hand if asked for.
    View root = inflater.inflate(R.layout.dialog_recorder_save_exit, parent, false);
    // addView is called on parent here, so parent must be non-null whenever attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecorderSaveExitBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a miss can report which view is absent.
    int id;
    // A null at any step breaks to the error path below, with id holding the id just looked for.
    missingId: {
      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnExit;
      TextView btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etFileName;
      // The EditText is found like the others; if a view with this id is not an EditText, the
      // assignment throws ClassCastException.
      EditText etFileName = ViewBindings.findChildViewById(rootView, id);
      if (etFileName == null) {
        break missingId;
      }

      // The layout's top element must be a FrameLayout, or this cast throws ClassCastException.
      return new DialogRecorderSaveExitBinding((FrameLayout) rootView, btnClose, btnExit, btnSave,
          etFileName);
    }
    // Example: if btnClose and btnExit are found but btnSave is not, the message ends in
    // id/btnSave.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
