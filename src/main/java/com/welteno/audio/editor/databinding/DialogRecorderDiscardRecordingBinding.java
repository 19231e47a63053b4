/*
 * Binds the dialog_recorder_discard_recording layout: a FrameLayout root with four required
 * TextViews. The 3-argument inflate builds the tree and passes it to bind, which looks up each
 * child in a fixed order and throws naming the first absent one; only a complete set reaches the
 * private constructor. getRoot returns the FrameLayout for the dialog to show.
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

public final class DialogRecorderDiscardRecordingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnDiscard;

  @NonNull
  public final TextView btnKeep;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  /**
   * Reached only through bind, so every field is set to a view that was found.
   */
  private DialogRecorderDiscardRecordingBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnDiscard, @NonNull TextView btnKeep, @NonNull TextView tvMessage,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDiscard = btnDiscard;
    this.btnKeep = btnKeep;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecorderDiscardRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root without a parent, so it is neither attached nor given a container's layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecorderDiscardRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the return is the layout root, not the parent, which the
    // FrameLayout cast in bind depends on.
    View root = inflater.inflate(R.layout.dialog_recorder_discard_recording, parent, false);
    // parent must be non-null when this branch runs, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecorderDiscardRecordingBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a miss can report which view is absent.
    int id;
    // Breaking out of this block skips the return and goes to the error code; id then names the
    // lookup that failed.
    missingId: {
      id = R.id.btnDiscard;
      TextView btnDiscard = ViewBindings.findChildViewById(rootView, id);
      if (btnDiscard == null) {
        break missingId;
      }

      id = R.id.btnKeep;
      TextView btnKeep = ViewBindings.findChildViewById(rootView, id);
      if (btnKeep == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      // Lookups search beneath the root; a view with this id but of a class other than TextView
      // fails here with ClassCastException.
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new DialogRecorderDiscardRecordingBinding((FrameLayout) rootView, btnDiscard, btnKeep,
          tvMessage, tvTitle);
    }
    // Example: with btnDiscard found and btnKeep missing, the message ends in id/btnKeep and the
    // last two views are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
