/*
 * Gives typed access to the views of the activity_channel_splitter layout by building a tree,
 * resolving 20 child IDs once, and storing them in final fields. The two inflate overloads only
 * create the tree and pass its root to bind; bind is also usable on its own for a tree inflated
 * elsewhere. bind resolves IDs one after another and returns a binding only when every lookup
 * succeeds; the first failure ends the search and raises an exception carrying that ID's name.
 * getRoot hands back the FrameLayout root so callers can place the whole screen, for example as an
 * activity's content view.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;

/**
 * Requires the inflated layout to have a FrameLayout as its outermost element, since bind casts to
 * that type.
 */
public final class ActivityChannelSplitterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAudio;

  @NonNull
  public final TextView btnExport;

  @NonNull
  public final ImageView btnPlayLeft;

  @NonNull
  public final ImageView btnPlayRight;

  /**
   * This ID is a FrameLayout in this layout, whereas the change-speed binding types the same ID
   * name as a LinearLayout; each binding follows its own layout file, so the field types are not
   * interchangeable.
   */
  @NonNull
  public final FrameLayout cardChangeInfo;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final LinearLayout fileInfoBar;

  @NonNull
  public final ShapeableImageView ivMusicCover;

  @NonNull
  public final FrameLayout loadingOverlay;

  /**
   * The rowLeft and rowRight pair come from separate lookups, so a layout that drops either one
   * makes bind fail.
   */
  @NonNull
  public final LinearLayout rowLeft;

  @NonNull
  public final LinearLayout rowRight;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvChannelInfo;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvSplitOutput;

  @NonNull
  public final TextView tvTitle;

  private ActivityChannelSplitterBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnChangeAudio,
      @NonNull TextView btnExport, @NonNull ImageView btnPlayLeft,
      @NonNull ImageView btnPlayRight, @NonNull FrameLayout cardChangeInfo,
      @NonNull LinearLayout contentContainer, @NonNull NestedScrollView contentScroll,
      @NonNull LinearLayout fileInfoBar, @NonNull ShapeableImageView ivMusicCover,
      @NonNull FrameLayout loadingOverlay, @NonNull LinearLayout rowLeft,
      @NonNull LinearLayout rowRight, @NonNull LinearLayout titleBar,
      @NonNull TextView tvAudioInfo, @NonNull TextView tvChannelInfo, @NonNull TextView tvFileName,
      @NonNull TextView tvLoadingText, @NonNull TextView tvSplitOutput, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnPlayLeft = btnPlayLeft;
    this.btnPlayRight = btnPlayRight;
    this.cardChangeInfo = cardChangeInfo;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fileInfoBar = fileInfoBar;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.rowLeft = rowLeft;
    this.rowRight = rowRight;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvChannelInfo = tvChannelInfo;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvSplitOutput = tvSplitOutput;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root's layout params are not resolved against any container at
   * inflation time.
   */
  @NonNull
  public static ActivityChannelSplitterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChannelSplitterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then adding manually keeps the returned view as this layout's root;
    // letting the inflater attach would return the parent, and bind would then search the wrong
    // tree.
    View root = inflater.inflate(R.layout.activity_channel_splitter, parent, false);
    if (attachToParent) {
      // The root is appended after the parent's existing children.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChannelSplitterBinding bind(@NonNull View rootView) {
    // Lives outside the labeled block so the failing ID survives the jump to the error path.
    int id;
    // Each lookup that comes back null breaks straight out of this block; only a clean pass
    // through all 20 checks reaches the return statement.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_change_audio;
      ImageButton btnChangeAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeAudio == null) {
        break missingId;
      }

      id = R.id.btn_export;
      TextView btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btn_play_left;
      // The variable's declared type decides the cast inside findChildViewById, so an ID present
      // under a class other than ImageView throws ClassCastException instead of being reported as
      // missing.
      ImageView btnPlayLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayLeft == null) {
        break missingId;
      }

      id = R.id.btn_play_right;
      ImageView btnPlayRight = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayRight == null) {
        break missingId;
      }

      id = R.id.cardChangeInfo;
      FrameLayout cardChangeInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardChangeInfo == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.content_scroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.fileInfoBar;
      LinearLayout fileInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (fileInfoBar == null) {
        break missingId;
      }

      id = R.id.iv_music_cover;
      ShapeableImageView ivMusicCover = ViewBindings.findChildViewById(rootView, id);
      if (ivMusicCover == null) {
        break missingId;
      }

      id = R.id.loading_overlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.rowLeft;
      LinearLayout rowLeft = ViewBindings.findChildViewById(rootView, id);
      if (rowLeft == null) {
        break missingId;
      }

      id = R.id.rowRight;
      LinearLayout rowRight = ViewBindings.findChildViewById(rootView, id);
      if (rowRight == null) {
        break missingId;
      }

      id = R.id.titleBar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_audio_info;
      TextView tvAudioInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioInfo == null) {
        break missingId;
      }

      id = R.id.tvChannelInfo;
      TextView tvChannelInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelInfo == null) {
        break missingId;
      }

      id = R.id.tvFileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_loading_text;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tvSplitOutput;
      TextView tvSplitOutput = ViewBindings.findChildViewById(rootView, id);
      if (tvSplitOutput == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast here, after the child lookups, so a wrong root type surfaces only once
      // every child ID has been found.
      return new ActivityChannelSplitterBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayLeft, btnPlayRight, cardChangeInfo, contentContainer, contentScroll,
          fileInfoBar, ivMusicCover, loadingOverlay, rowLeft, rowRight, titleBar, tvAudioInfo,
          tvChannelInfo, tvFileName, tvLoadingText, tvSplitOutput, tvTitle);
    }
    // Turns the numeric ID into its resource name so the message points at the exact element
    // missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing ID in lookup order is reported, so fixing one may reveal the next on
    // a later run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
