/*
 * Gathers the views of the save result screen into typed final fields, including three action
 * entries that are each wrapped in an ItemSaveResultActionLargeBinding object. Inflating leads to
 * bind, which looks up each child by id in a fixed order. It stops at the first one that is absent
 * and throws a NullPointerException naming it; when all are present it returns a binding whose
 * root is the layout's LinearLayout. Callers then read fields such as tvFileName or btnPlay
 * directly and use getRoot to display the screen.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;

public final class ActivityVideoSaveResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds a nested binding rather than a raw view, so the included item's children are reached
   * through that object's own fields.
   */
  @NonNull
  public final ItemSaveResultActionLargeBinding actionOpenWith;

  @NonNull
  public final ItemSaveResultActionLargeBinding actionRename;

  @NonNull
  public final LinearLayout actionRow;

  @NonNull
  public final ItemSaveResultActionLargeBinding actionShare;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnHome;

  @NonNull
  public final ImageView btnPlay;

  @NonNull
  public final ShapeableImageView ivCover;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout videoCard;

  /**
   * Private: the only caller is bind, after every lookup has succeeded.
   */
  private ActivityVideoSaveResultBinding(@NonNull LinearLayout rootView,
      @NonNull ItemSaveResultActionLargeBinding actionOpenWith,
      @NonNull ItemSaveResultActionLargeBinding actionRename,
      @NonNull LinearLayout actionRow, @NonNull ItemSaveResultActionLargeBinding actionShare,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnHome, @NonNull ImageView btnPlay,
      @NonNull ShapeableImageView ivCover, @NonNull LinearLayout titleBar,
      @NonNull TextView tvFileName, @NonNull TextView tvInfo, @NonNull TextView tvTitle,
      @NonNull LinearLayout videoCard) {
    this.rootView = rootView;
    this.actionOpenWith = actionOpenWith;
    this.actionRename = actionRename;
    this.actionRow = actionRow;
    this.actionShare = actionShare;
    this.btnBack = btnBack;
    this.btnHome = btnHome;
    this.btnPlay = btnPlay;
    this.ivCover = ivCover;
    this.titleBar = titleBar;
    this.tvFileName = tvFileName;
    this.tvInfo = tvInfo;
    this.tvTitle = tvTitle;
    this.videoCard = videoCard;
  }

  /**
   * Returns the LinearLayout root stored at construction, typed narrowly so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so no layout params come from a container and nothing is attached.
   */
  @NonNull
  public static ActivityVideoSaveResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoSaveResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the layout params fit it; attaching is done separately so that
    // inflate still yields the layout root for bind. attachToParent true with a null parent ends
    // in a NullPointerException from addView.
    View root = inflater.inflate(R.layout.activity_video_save_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout. The cast checks this only once every child has been found, so
   * a wrong root type surfaces as ClassCastException, not as a missing view.
   */
  @NonNull
  public static ActivityVideoSaveResultBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.action_open_with;
      // The three action entries are looked up as plain Views. Each is wrapped by
      // ItemSaveResultActionLargeBinding.bind right after it is found, before the next lookup
      // runs, and only the wrapped object is kept.
      View actionOpenWith = ViewBindings.findChildViewById(rootView, id);
      if (actionOpenWith == null) {
        break missingId;
      }
      ItemSaveResultActionLargeBinding binding_actionOpenWith = ItemSaveResultActionLargeBinding.bind(actionOpenWith);

      id = R.id.action_rename;
      View actionRename = ViewBindings.findChildViewById(rootView, id);
      if (actionRename == null) {
        break missingId;
      }
      ItemSaveResultActionLargeBinding binding_actionRename = ItemSaveResultActionLargeBinding.bind(actionRename);

      id = R.id.action_row;
      LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = R.id.action_share;
      View actionShare = ViewBindings.findChildViewById(rootView, id);
      if (actionShare == null) {
        break missingId;
      }
      ItemSaveResultActionLargeBinding binding_actionShare = ItemSaveResultActionLargeBinding.bind(actionShare);

      // Example: if action_open_with, action_rename, action_row and action_share exist but
      // btn_back does not, the block breaks with id equal to R.id.btn_back, and the three nested
      // bindings already built are discarded.
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_home;
      ImageButton btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btn_play;
      ImageView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ShapeableImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.title_bar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.video_card;
      LinearLayout videoCard = ViewBindings.findChildViewById(rootView, id);
      if (videoCard == null) {
        break missingId;
      }

      return new ActivityVideoSaveResultBinding((LinearLayout) rootView, binding_actionOpenWith,
          binding_actionRename, actionRow, binding_actionShare, btnBack, btnHome, btnPlay, ivCover,
          titleBar, tvFileName, tvInfo, tvTitle, videoCard);
    }
    // Only reached through a break, so id is the first absent one; getResourceName gives its
    // qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
