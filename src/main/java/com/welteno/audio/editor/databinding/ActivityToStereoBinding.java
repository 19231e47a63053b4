/*
 * Holds typed references to the nineteen required children of the activity_to_stereo layout, plus
 * its FrameLayout root. Callers either go through one of the two inflate methods, which both end
 * in bind, or call bind directly on a tree they already have. bind resolves each id in a fixed
 * sequence and builds the instance only when none is missing; otherwise it throws with the missing
 * id's resource name. Its view set is the mono binding's minus the flowMode field.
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
 * The private constructor leaves bind as the only way to get an instance, so every field seen by
 * callers has passed a null check.
 */
public final class ActivityToStereoBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; it is the object given to bind, narrowed to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAudio;

  /**
   * Typed TextView despite its button-like name, so click handling goes through the plain View
   * listener API.
   */
  @NonNull
  public final TextView btnExport;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final LinearLayout cardOriginal;

  @NonNull
  public final LinearLayout cardOutput;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final LinearLayout fileInfoBar;

  /**
   * Comes from the resource id iv_arrow, not from an id spelled like the field.
   */
  @NonNull
  public final ImageView ivArrow;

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
  public final TextView tvOriginalChannels;

  @NonNull
  public final TextView tvOutputChannels;

  @NonNull
  public final TextView tvTitle;

  /**
   * Assigns the already-checked views one to one, with parameter order matching the field list; no
   * validation happens here.
   */
  private ActivityToStereoBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnChangeAudio, @NonNull TextView btnExport,
      @NonNull ImageButton btnPlayPause, @NonNull LinearLayout cardOriginal,
      @NonNull LinearLayout cardOutput, @NonNull LinearLayout contentContainer,
      @NonNull NestedScrollView contentScroll, @NonNull LinearLayout fileInfoBar,
      @NonNull ImageView ivArrow, @NonNull ShapeableImageView ivMusicCover,
      @NonNull FrameLayout loadingOverlay, @NonNull LinearLayout titleBar,
      @NonNull TextView tvAudioInfo, @NonNull TextView tvFileName, @NonNull TextView tvLoadingText,
      @NonNull TextView tvOriginalChannels, @NonNull TextView tvOutputChannels,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.cardOriginal = cardOriginal;
    this.cardOutput = cardOutput;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fileInfoBar = fileInfoBar;
    this.ivArrow = ivArrow;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvOriginalChannels = tvOriginalChannels;
    this.tvOutputChannels = tvOutputChannels;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the stored root unchanged, typed as FrameLayout.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching, so no container's layout
   * params are applied to the root.
   */
  @NonNull
  public static ActivityToStereoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, since parent.addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityToStereoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to resolve layout params. Attaching stays false so that the returned
    // view is the layout's own root, which bind requires.
    View root = inflater.inflate(R.layout.activity_to_stereo, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation keeps the root in hand for bind while still adding it to
      // the container.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root passed in must be a FrameLayout for the final cast to succeed, and it must contain
   * all nineteen ids.
   */
  @NonNull
  public static ActivityToStereoBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.
    int id;
    // Each lookup first stores its id in id, so a break out of this block leaves id naming the
    // view that was absent. The first missing id in sequence order is the one reported, even if
    // later ones are missing too.
    missingId: {
      id = R.id.btnBack;
      // A null result means the id is not in this tree; the break skips every later lookup and the
      // constructor call.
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

      id = R.id.btnPlayPause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.cardOriginal;
      LinearLayout cardOriginal = ViewBindings.findChildViewById(rootView, id);
      if (cardOriginal == null) {
        break missingId;
      }

      id = R.id.cardOutput;
      LinearLayout cardOutput = ViewBindings.findChildViewById(rootView, id);
      if (cardOutput == null) {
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

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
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

      id = R.id.tvOriginalChannels;
      TextView tvOriginalChannels = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalChannels == null) {
        break missingId;
      }

      id = R.id.tvOutputChannels;
      TextView tvOutputChannels = ViewBindings.findChildViewById(rootView, id);
      if (tvOutputChannels == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Runs only when no lookup broke out of the block; the FrameLayout cast happens only here,
      // after all children are found.
      return new ActivityToStereoBinding((FrameLayout) rootView, btnBack, btnChangeAudio, btnExport,
          btnPlayPause, cardOriginal, cardOutput, contentContainer, contentScroll, fileInfoBar,
          ivArrow, ivMusicCover, loadingOverlay, titleBar, tvAudioInfo, tvFileName, tvLoadingText,
          tvOriginalChannels, tvOutputChannels, tvTitle);
    }
    // Turns the numeric id into its package:type/entry name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown message combines the fixed prefix with that resource name, for example ending in
    // id/btnBack when the back button is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
