/*
 * Binds the dialog_output_more layout: a LinearLayout root with a close ImageButton and five row
 * containers, each looked up as a LinearLayout. inflate builds the view tree and hands it to bind,
 * which resolves the six children by id in a fixed order and throws on the first one missing. Only
 * a fully resolved set reaches the private constructor, so callers can use every field without
 * null checks.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welteno.audio.editor.R;

import androidx.viewbinding.ViewBindings;

public final class DialogOutputMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final LinearLayout rowDelete;

  @NonNull
  public final LinearLayout rowRename;

  @NonNull
  public final LinearLayout rowRingtone;

  @NonNull
  public final LinearLayout rowShare;

  @NonNull
  public final LinearLayout rowTrim;

  /**
   * Private and fed only by bind, which rejects any null before this runs.
   */
  private DialogOutputMoreBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnClose,
      @NonNull LinearLayout rowDelete, @NonNull LinearLayout rowRename,
      @NonNull LinearLayout rowRingtone, @NonNull LinearLayout rowShare,
      @NonNull LinearLayout rowTrim) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.rowDelete = rowDelete;
    this.rowRename = rowRename;
    this.rowRingtone = rowRingtone;
    this.rowShare = rowShare;
    this.rowTrim = rowTrim;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOutputMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to take layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOutputMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only; attachToRoot stays false so the returned view
    // is the layout root and not the parent.
    View root = inflater.inflate(R.layout.dialog_output_more, parent, false);
    // When attaching, parent must be non-null; the view is added before bind runs, which does not
    // change which children bind finds.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOutputMoreBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a miss can report which view is absent.
    int id;
    // A failed lookup breaks to the exception code after this block; falling through to the return
    // means all six were found.
    missingId: {
      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.rowDelete;
      // Each row is typed as a LinearLayout; if the view with this id is some other class, the
      // assignment throws ClassCastException rather than breaking.
      LinearLayout rowDelete = ViewBindings.findChildViewById(rootView, id);
      if (rowDelete == null) {
        break missingId;
      }

      id = R.id.rowRename;
      LinearLayout rowRename = ViewBindings.findChildViewById(rootView, id);
      if (rowRename == null) {
        break missingId;
      }

      id = R.id.rowRingtone;
      LinearLayout rowRingtone = ViewBindings.findChildViewById(rootView, id);
      if (rowRingtone == null) {
        break missingId;
      }

      id = R.id.rowShare;
      LinearLayout rowShare = ViewBindings.findChildViewById(rootView, id);
      if (rowShare == null) {
        break missingId;
      }

      id = R.id.rowTrim;
      LinearLayout rowTrim = ViewBindings.findChildViewById(rootView, id);
      if (rowTrim == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new DialogOutputMoreBinding((LinearLayout) rootView, btnClose, rowDelete, rowRename,
          rowRingtone, rowShare, rowTrim);
    }
    // If, for example, rowRename is absent, id still holds R.id.rowRename and the message ends in
    // id/rowRename; views after it in the order are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
