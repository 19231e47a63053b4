/*
 * Binds the main screen's views, a fragment container and a bottom tab bar with its tab icons and
 * labels, to typed final fields. inflate builds R.layout.activity_main and passes its root to
 * bind, which finds every listed child by id and only then calls the private constructor, so a
 * returned binding never holds a null field. The root must be a ConstraintLayout, and getRoot
 * returns it with that type.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welteno.audio.editor.R;

/**
 * Built only through bind. Callers read the public final fields directly and use getRoot for the
 * root view.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as plain View, so a view of any class with the bottomNavDivider id satisfies the
   * lookup. Every other field needs its layout element to be the named type or a subclass.
   */
  @NonNull
  public final View bottomNavDivider;

  @NonNull
  public final LinearLayout bottomTabBar;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageView ivTabCreate;

  @NonNull
  public final ImageView ivTabOutputs;

  @NonNull
  public final LinearLayout tabCreate;

  @NonNull
  public final LinearLayout tabOutputs;

  @NonNull
  public final TextView tvTabCreate;

  @NonNull
  public final TextView tvTabOutputs;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomNavDivider, @NonNull LinearLayout bottomTabBar,
      @NonNull FrameLayout fragmentContainer, @NonNull ImageView ivTabCreate,
      @NonNull ImageView ivTabOutputs, @NonNull LinearLayout tabCreate,
      @NonNull LinearLayout tabOutputs, @NonNull TextView tvTabCreate,
      @NonNull TextView tvTabOutputs) {
    this.rootView = rootView;
    this.bottomNavDivider = bottomNavDivider;
    this.bottomTabBar = bottomTabBar;
    this.fragmentContainer = fragmentContainer;
    this.ivTabCreate = ivTabCreate;
    this.ivTabOutputs = ivTabOutputs;
    this.tabCreate = tabCreate;
    this.tabOutputs = tabOutputs;
    this.tvTabCreate = tvTabCreate;
    this.tvTabOutputs = tvTabOutputs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, by delegating with null and false.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout's own root, which bind
    // needs. If attaching is asked for, it is done next by addView, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only the first missing view in lookup order is reported. With tab_create and tv_tab_outputs
   * both absent, the message names tab_create.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bottomNavDivider;
      View bottomNavDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavDivider == null) {
        break missingId;
      }

      id = R.id.bottomTabBar;
      LinearLayout bottomTabBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomTabBar == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.iv_tab_create;
      ImageView ivTabCreate = ViewBindings.findChildViewById(rootView, id);
      if (ivTabCreate == null) {
        break missingId;
      }

      id = R.id.iv_tab_outputs;
      ImageView ivTabOutputs = ViewBindings.findChildViewById(rootView, id);
      if (ivTabOutputs == null) {
        break missingId;
      }

      id = R.id.tab_create;
      LinearLayout tabCreate = ViewBindings.findChildViewById(rootView, id);
      if (tabCreate == null) {
        break missingId;
      }

      id = R.id.tab_outputs;
      LinearLayout tabOutputs = ViewBindings.findChildViewById(rootView, id);
      if (tabOutputs == null) {
        break missingId;
      }

      id = R.id.tv_tab_create;
      TextView tvTabCreate = ViewBindings.findChildViewById(rootView, id);
      if (tvTabCreate == null) {
        break missingId;
      }

      id = R.id.tv_tab_outputs;
      TextView tvTabOutputs = ViewBindings.findChildViewById(rootView, id);
      if (tvTabOutputs == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout, even after
      // all nine child lookups have succeeded.
      return new ActivityMainBinding((ConstraintLayout) rootView, bottomNavDivider, bottomTabBar,
          fragmentContainer, ivTabCreate, ivTabOutputs, tabCreate, tabOutputs, tvTabCreate,
          tvTabOutputs);
    }
    // id is the lookup that broke out, for example "com.welteno.audio.editor:id/tab_outputs".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
