/*
 * Binds the fade screen's layout to typed, final view references, built and checked the same way
 * as the other bindings: inflate builds R.layout.activity_fade and passes it to bind, which finds
 * each child by ID before the private constructor runs. The fade-in and fade-out sliders, their
 * plus and minus image views, and their value labels are separate fields, with no link between
 * them made here. getRoot gives the FrameLayout the caller shows as the screen.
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
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.VolumeSliderView;

public final class ActivityFadeBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAudio;

  @NonNull
  public final TextView btnExport;

  @NonNull
  public final ImageView btnFadeInMinus;

  @NonNull
  public final ImageView btnFadeInPlus;

  @NonNull
  public final ImageView btnFadeOutMinus;

  @NonNull
  public final ImageView btnFadeOutPlus;

  @NonNull
  public final ImageButton btnPlayPause;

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

  @NonNull
  public final VolumeSliderView seekFadeIn;

  @NonNull
  public final VolumeSliderView seekFadeOut;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvFadeInValue;

  @NonNull
  public final TextView tvFadeOutValue;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that bind, after checking every view, is the only caller.
   */
  private ActivityFadeBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnChangeAudio, @NonNull TextView btnExport,
      @NonNull ImageView btnFadeInMinus, @NonNull ImageView btnFadeInPlus,
      @NonNull ImageView btnFadeOutMinus, @NonNull ImageView btnFadeOutPlus,
      @NonNull ImageButton btnPlayPause, @NonNull LinearLayout contentContainer,
      @NonNull NestedScrollView contentScroll, @NonNull LinearLayout fileInfoBar,
      @NonNull ShapeableImageView ivMusicCover, @NonNull FrameLayout loadingOverlay,
      @NonNull VolumeSliderView seekFadeIn, @NonNull VolumeSliderView seekFadeOut,
      @NonNull LinearLayout titleBar, @NonNull TextView tvAudioInfo,
      @NonNull TextView tvFadeInValue, @NonNull TextView tvFadeOutValue,
      @NonNull TextView tvFileName, @NonNull TextView tvLoadingText, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnFadeInMinus = btnFadeInMinus;
    this.btnFadeInPlus = btnFadeInPlus;
    this.btnFadeOutMinus = btnFadeOutMinus;
    this.btnFadeOutPlus = btnFadeOutPlus;
    this.btnPlayPause = btnPlayPause;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fileInfoBar = fileInfoBar;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.seekFadeIn = seekFadeIn;
    this.seekFadeOut = seekFadeOut;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvFadeInValue = tvFadeInValue;
    this.tvFadeOutValue = tvFadeOutValue;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFadeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, leaving the returned root detached for the caller to attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFadeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root itself; a non-null parent still
    // provides its layout params.
    View root = inflater.inflate(R.layout.activity_fade, parent, false);
    // Needs a non-null parent when true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding right after inflation makes a layout missing any required ID fail at once.
    return bind(root);
  }

  @NonNull
  public static ActivityFadeBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing is reported by its ID.
    int id;
    // Breaking out of this labeled block on any failed lookup skips the return, so the statements
    // after it are the failure path.
    missingId: {
      // Assigning id before each lookup leaves it naming the failed view when the block is left.
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnChangeAudio;
      ImageButton btnChangeAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeAudio == null) {
        break missingId;
      }

      id = R.id.btnExport;
      TextView btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btnFadeInMinus;
      ImageView btnFadeInMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnFadeInMinus == null) {
        break missingId;
      }

      id = R.id.btnFadeInPlus;
      ImageView btnFadeInPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnFadeInPlus == null) {
        break missingId;
      }

      id = R.id.btnFadeOutMinus;
      ImageView btnFadeOutMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnFadeOutMinus == null) {
        break missingId;
      }

      id = R.id.btnFadeOutPlus;
      ImageView btnFadeOutPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnFadeOutPlus == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.fileInfoBar;
      LinearLayout fileInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (fileInfoBar == null) {
        break missingId;
      }

      id = R.id.ivMusicCover;
      ShapeableImageView ivMusicCover = ViewBindings.findChildViewById(rootView, id);
      if (ivMusicCover == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.seekFadeIn;
      VolumeSliderView seekFadeIn = ViewBindings.findChildViewById(rootView, id);
      if (seekFadeIn == null) {
        break missingId;
      }

      // If several views are absent, only the earliest in this order is reported; with both
      // seekFadeIn and seekFadeOut missing, the message names seekFadeIn.
      id = R.id.seekFadeOut;
      VolumeSliderView seekFadeOut = ViewBindings.findChildViewById(rootView, id);
      if (seekFadeOut == null) {
        break missingId;
      }

      id = R.id.titleBar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tvAudioInfo;
      TextView tvAudioInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioInfo == null) {
        break missingId;
      }

      id = R.id.tvFadeInValue;
      TextView tvFadeInValue = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeInValue == null) {
        break missingId;
      }

      id = R.id.tvFadeOutValue;
      TextView tvFadeOutValue = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeOutValue == null) {
        break missingId;
      }

      id = R.id.tvFileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tvLoadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException, not the NullPointerException below, if the root is
      // some other view type.
      return new ActivityFadeBinding((FrameLayout) rootView, btnBack, btnChangeAudio, btnExport,
          btnFadeInMinus, btnFadeInPlus, btnFadeOutMinus, btnFadeOutPlus, btnPlayPause,
          contentContainer, contentScroll, fileInfoBar, ivMusicCover, loadingOverlay, seekFadeIn,
          seekFadeOut, titleBar, tvAudioInfo, tvFadeInValue, tvFadeOutValue, tvFileName,
          tvLoadingText, tvTitle);
    }
    // Resolves the integer ID to a name like "com.welteno.audio.editor:id/tvFadeOutValue" for a
    // readable error.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null ensures callers never get a binding with unset fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
