/*
 * Binds the splash layout, whose root is a LinearLayout holding an icon and a circular progress
 * indicator. inflate creates the tree and passes it to bind. bind looks up the two children and
 * fails with the first missing id, then builds the instance.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.welteno.audio.editor.R;

public final class ActivitySplashBinding implements ViewBinding {
  /**
   * The same object as splashRoot, because bind passes the cast rootView for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSplashIcon;

  @NonNull
  public final CircularProgressIndicator progressSplash;

  /**
   * This is the layout's top element itself. bind takes it by casting rootView instead of looking
   * it up by id.
   */
  @NonNull
  public final LinearLayout splashRoot;

  private ActivitySplashBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivSplashIcon,
      @NonNull CircularProgressIndicator progressSplash, @NonNull LinearLayout splashRoot) {
    this.rootView = rootView;
    this.ivSplashIcon = ivSplashIcon;
    this.progressSplash = progressSplash;
    this.splashRoot = splashRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes LayoutParams. Attaching happens by hand, and only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.ivSplashIcon;
      ImageView ivSplashIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSplashIcon == null) {
        break missingId;
      }

      id = R.id.progressSplash;
      CircularProgressIndicator progressSplash = ViewBindings.findChildViewById(rootView, id);
      if (progressSplash == null) {
        break missingId;
      }

      // No lookup and no null check are made here. If rootView is not a LinearLayout, this cast
      // throws ClassCastException instead of the missing-view error.
      LinearLayout splashRoot = (LinearLayout) rootView;

      return new ActivitySplashBinding((LinearLayout) rootView, ivSplashIcon, progressSplash,
          splashRoot);
    }
    // Reached only after a break. id then names the child that was not found, turned into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
