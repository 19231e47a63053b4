/*
 * Binds the projects screen, whose root is a FrameLayout. It holds a title bar, back and select
 * buttons, an audio/video tab bar with two indicator views, a RecyclerView of projects, an empty
 * state, and delete and share actions. The inflate overloads build the view tree and hand it to
 * bind. bind looks up all seventeen child views by id in a fixed order and throws on the first one
 * that is absent. Every field is final and is set once in the constructor, so a binding keeps the
 * same view references for as long as it exists.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.welteno.audio.editor.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentProjectsBinding implements ViewBinding {
  /**
   * The root must be a FrameLayout; bind casts to it only after all child lookups succeed, so a
   * root of another type fails with ClassCastException at that last step.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomActions;

  @NonNull
  public final ImageButton btnBack;

  /**
   * Declared as LinearLayout rather than a button class, so only View and LinearLayout methods are
   * available on it without a cast; the same holds for btnShare.
   */
  @NonNull
  public final LinearLayout btnDelete;

  @NonNull
  public final ImageButton btnSelect;

  @NonNull
  public final LinearLayout btnShare;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final View indicatorAudio;

  @NonNull
  public final View indicatorVideo;

  @NonNull
  public final ImageView ivEmptyIcon;

  @NonNull
  public final RecyclerView rvProjects;

  @NonNull
  public final LinearLayout tabAudio;

  @NonNull
  public final LinearLayout tabBar;

  @NonNull
  public final LinearLayout tabVideo;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvTabAudio;

  @NonNull
  public final TextView tvTabVideo;

  @NonNull
  public final TextView tvTitle;

  /**
   * Takes the root and the seventeen children in the order bind passes them; several share a type
   * (LinearLayout, TextView, ImageButton), so swapping two of the same type would compile and bind
   * the wrong view.
   */
  private FragmentProjectsBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomActions, @NonNull ImageButton btnBack,
      @NonNull LinearLayout btnDelete, @NonNull ImageButton btnSelect,
      @NonNull LinearLayout btnShare, @NonNull LinearLayout emptyState,
      @NonNull View indicatorAudio, @NonNull View indicatorVideo, @NonNull ImageView ivEmptyIcon,
      @NonNull RecyclerView rvProjects, @NonNull LinearLayout tabAudio,
      @NonNull LinearLayout tabBar, @NonNull LinearLayout tabVideo, @NonNull LinearLayout titleBar,
      @NonNull TextView tvTabAudio, @NonNull TextView tvTabVideo, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomActions = bottomActions;
    this.btnBack = btnBack;
    this.btnDelete = btnDelete;
    this.btnSelect = btnSelect;
    this.btnShare = btnShare;
    this.emptyState = emptyState;
    this.indicatorAudio = indicatorAudio;
    this.indicatorVideo = indicatorVideo;
    this.ivEmptyIcon = ivEmptyIcon;
    this.rvProjects = rvProjects;
    this.tabAudio = tabAudio;
    this.tabBar = tabBar;
    this.tabVideo = tabVideo;
    this.titleBar = titleBar;
    this.tvTabAudio = tvTabAudio;
    this.tvTabVideo = tvTabVideo;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is left
   * unattached.
   */
  @NonNull
  public static FragmentProjectsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout parameters here; attaching is done by the
    // explicit addView below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_projects, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProjectsBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup so that after a break it still holds the id that was not
    // found; the code after the block turns it into a resource name for the message.
    int id;
    missingId: {
      // Lookups run in alphabetical order of field name, from bottomActions to tvTitle, so when
      // several views are missing the exception names only the first of them in that order.
      id = R.id.bottomActions;
      LinearLayout bottomActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomActions == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      LinearLayout btnDelete = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnSelect;
      ImageButton btnSelect = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.btnShare;
      LinearLayout btnShare = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.indicatorAudio;
      // No cast is made for this id, so any view class placed at indicatorAudio in the layout is
      // accepted; indicatorVideo below is handled the same way.
      View indicatorAudio = ViewBindings.findChildViewById(rootView, id);
      if (indicatorAudio == null) {
        break missingId;
      }

      id = R.id.indicatorVideo;
      View indicatorVideo = ViewBindings.findChildViewById(rootView, id);
      if (indicatorVideo == null) {
        break missingId;
      }

      id = R.id.ivEmptyIcon;
      ImageView ivEmptyIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivEmptyIcon == null) {
        break missingId;
      }

      id = R.id.rvProjects;
      RecyclerView rvProjects = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvProjects == null) {
        break missingId;
      }

      id = R.id.tabAudio;
      LinearLayout tabAudio = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabAudio == null) {
        break missingId;
      }

      id = R.id.tabBar;
      LinearLayout tabBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.tabVideo;
      LinearLayout tabVideo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabVideo == null) {
        break missingId;
      }

      id = R.id.titleBar;
      LinearLayout titleBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tvTabAudio;
      TextView tvTabAudio = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTabAudio == null) {
        break missingId;
      }

      id = R.id.tvTabVideo;
      TextView tvTabVideo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTabVideo == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null, which is what makes the constructor's
      // @NonNull parameters hold.
      return new FragmentProjectsBinding((FrameLayout) rootView, bottomActions, btnBack, btnDelete,
          btnSelect, btnShare, emptyState, indicatorAudio, indicatorVideo, ivEmptyIcon, rvProjects,
          tabAudio, tabBar, tabVideo, titleBar, tvTabAudio, tvTabVideo, tvTitle);
    }
    // getResourceName gives the full package:type/entry form of the id, so a missing tab bar is
    // reported with a name ending in id/tabBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
