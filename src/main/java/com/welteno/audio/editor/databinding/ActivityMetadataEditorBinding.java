/*
 * Binds the views of the metadata-editor screen, including two ShapeableImageView cover views and
 * a FrameLayout loading overlay, to typed final fields. Either inflate overload builds
 * R.layout.activity_metadata_editor and hands its root to bind. bind looks up each required child
 * by id, in the same order the fields are declared, and constructs the binding only when all of
 * them are found. The first absent view makes it throw with that view's resource name instead. The
 * root must be a FrameLayout.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
 * The constructor is private, so bind is the only way to get an instance, and bind guarantees that
 * every public field is non-null.
 */
public final class ActivityMetadataEditorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAudio;

  @NonNull
  public final TextView btnChangeCover;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final TextView btnRemoveCover;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final LinearLayout coverCard;

  @NonNull
  public final LinearLayout fileInfoBar;

  /**
   * ivCover and ivMusicCover are two distinct required views with their own ids, iv_cover and
   * iv_MusicCover, and both must exist in the layout.
   */
  @NonNull
  public final ShapeableImageView ivCover;

  @NonNull
  public final ShapeableImageView ivMusicCover;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvTitle;

  /**
   * Assigns each view as passed, without null checks. bind calls it only once all lookups have
   * returned views.
   */
  private ActivityMetadataEditorBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnChangeAudio,
      @NonNull TextView btnChangeCover, @NonNull ImageButton btnPlayPause,
      @NonNull TextView btnRemoveCover, @NonNull TextView btnSave,
      @NonNull LinearLayout contentContainer, @NonNull NestedScrollView contentScroll,
      @NonNull LinearLayout coverCard, @NonNull LinearLayout fileInfoBar,
      @NonNull ShapeableImageView ivCover, @NonNull ShapeableImageView ivMusicCover,
      @NonNull FrameLayout loadingOverlay, @NonNull LinearLayout titleBar,
      @NonNull TextView tvAudioInfo, @NonNull TextView tvFileName, @NonNull TextView tvLoadingText,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnChangeCover = btnChangeCover;
    this.btnPlayPause = btnPlayPause;
    this.btnRemoveCover = btnRemoveCover;
    this.btnSave = btnSave;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.coverCard = coverCard;
    this.fileInfoBar = fileInfoBar;
    this.ivCover = ivCover;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvTitle = tvTitle;
  }

  /**
   * Gives back the root passed to bind as a FrameLayout, the type bind cast it to.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, so the new tree has no parent and no
   * parent-derived layout params.
   */
  @NonNull
  public static ActivityMetadataEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMetadataEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing true to LayoutInflater would return the parent rather than the inflated root, so
    // attaching is kept out of this call and done below. A non-null parent still shapes the root's
    // layout params.
    View root = inflater.inflate(R.layout.activity_metadata_editor, parent, false);
    // Calls addView on parent, so attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run in the order below and stop at the first absent view, so only that one is reported.
   * If btn_save and tv_title are both missing, the message names btn_save.
   */
  @NonNull
  public static ActivityMetadataEditorBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Every failed check exits this labeled block with break, which bypasses the return so control
    // reaches the single throw after the block.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_changeAudio;
      ImageButton btnChangeAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeAudio == null) {
        break missingId;
      }

      id = R.id.btn_changeCover;
      TextView btnChangeCover = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeCover == null) {
        break missingId;
      }

      id = R.id.btn_playPause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_removeCover;
      TextView btnRemoveCover = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveCover == null) {
        break missingId;
      }

      id = R.id.btn_save;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.content_scroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.cover_card;
      LinearLayout coverCard = ViewBindings.findChildViewById(rootView, id);
      if (coverCard == null) {
        break missingId;
      }

      id = R.id.fileInfoBar;
      LinearLayout fileInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (fileInfoBar == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ShapeableImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.iv_MusicCover;
      ShapeableImageView ivMusicCover = ViewBindings.findChildViewById(rootView, id);
      if (ivMusicCover == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.titleBar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_audioInfo;
      TextView tvAudioInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioInfo == null) {
        break missingId;
      }

      id = R.id.tv_fileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_loadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout, even though all eighteen child
      // views were found.
      return new ActivityMetadataEditorBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnChangeCover, btnPlayPause, btnRemoveCover, btnSave, contentContainer, contentScroll,
          coverCard, fileInfoBar, ivCover, ivMusicCover, loadingOverlay, titleBar, tvAudioInfo,
          tvFileName, tvLoadingText, tvTitle);
    }
    // id holds the lookup that failed, for example "com.welteno.audio.editor:id/cover_card".
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException here means the layout and this class disagree, for instance a view
    // whose id was changed in the layout but is still looked up under the old one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
