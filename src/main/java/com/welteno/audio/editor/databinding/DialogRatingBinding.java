/*
 * Wraps the dialog_rating layout, a RelativeLayout root with two TextViews and one ImageView that
 * must all be present. inflate creates the tree, bind resolves the three children by id and either
 * returns a binding or throws naming the first missing view, and getRoot gives the RelativeLayout
 * for use as dialog content.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welteno.audio.editor.R;

import androidx.viewbinding.ViewBindings;

public final class DialogRatingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cancelView;

  @NonNull
  public final TextView okView;

  @NonNull
  public final ImageView ratingTopView;

  /**
   * Only bind calls this, after each view has been checked for null.
   */
  private DialogRatingBinding(@NonNull RelativeLayout rootView, @NonNull TextView cancelView,
      @NonNull TextView okView, @NonNull ImageView ratingTopView) {
    this.rootView = rootView;
    this.cancelView = cancelView;
    this.okView = okView;
    this.ratingTopView = ratingTopView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRatingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and no parent layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value so bind can cast it; attaching is handled
    // just below.
    View root = inflater.inflate(R.layout.dialog_rating, parent, false);
    // parent must be non-null here, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRatingBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a miss can report which view is absent.
    int id;
    // A null from any of the three lookups breaks to the error path, where id names the view just
    // sought.
    missingId: {
      id = R.id.cancelView;
      TextView cancelView = ViewBindings.findChildViewById(rootView, id);
      if (cancelView == null) {
        break missingId;
      }

      id = R.id.okView;
      TextView okView = ViewBindings.findChildViewById(rootView, id);
      if (okView == null) {
        break missingId;
      }

      id = R.id.ratingTopView;
      ImageView ratingTopView = ViewBindings.findChildViewById(rootView, id);
      if (ratingTopView == null) {
        break missingId;
      }

      // The layout's top element must be a RelativeLayout, or this cast throws ClassCastException.
      return new DialogRatingBinding((RelativeLayout) rootView, cancelView, okView, ratingTopView);
    }
    // Example: if cancelView and okView are found but ratingTopView is not, the message ends in
    // id/ratingTopView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
