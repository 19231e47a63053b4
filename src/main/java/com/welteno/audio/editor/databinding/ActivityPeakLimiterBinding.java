/*
 * Gives typed, direct access to the 23 named child views of the activity_peak_limiter layout,
 * including a custom FlowLayout and four SeekBars each with a TextView. Either inflate method
 * creates the tree and passes its root to bind. bind resolves each view by ID and, only if all are
 * present, calls the private constructor. Otherwise it throws with the first missing ID. A binding
 * that exists therefore has every field set to a real view; each inflate or bind call yields a
 * separate binding with no shared state.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.FlowLayout;

import androidx.viewbinding.ViewBindings;

public final class ActivityPeakLimiterBinding {
  /**
   * The FrameLayout at the top of the layout, the same object given to bind; getRoot exposes it.
   */
  private final FrameLayout rootView;

  /**
   * Each public view field is final and assigned once in the constructor; because bind refuses to
   * construct with any null, none of these is ever null on a returned binding.
   */
  public final ImageButton btnBack;

  public final ImageButton btnChangeAudio;

  public final TextView btnExport;

  public final ImageButton btnPlayPause;

  public final LinearLayout contentContainer;

  public final NestedScrollView contentScroll;

  public final LinearLayout fileInfoBar;

  /**
   * Typed as the app's own FlowLayout, so the view under this ID must be that class or a subclass
   * for the lookup in bind to pass its implicit cast.
   */
  public final FlowLayout flowPreset;

  public final ShapeableImageView ivMusicCover;

  public final FrameLayout loadingOverlay;

  public final SeekBar seekAttack;

  public final SeekBar seekInputGain;

  public final SeekBar seekRelease;

  public final SeekBar seekThreshold;

  public final LinearLayout titleBar;

  public final TextView tvAttack;

  public final TextView tvAudioInfo;

  public final TextView tvFileName;

  public final TextView tvInputGain;

  public final TextView tvLoadingText;

  public final TextView tvRelease;

  public final TextView tvThreshold;

  public final TextView tvTitle;

  /**
   * Only bind calls this, after checking every argument for null; the constructor itself stores
   * them without checks.
   */
  private ActivityPeakLimiterBinding(FrameLayout rootView, ImageButton btnBack,
      ImageButton btnChangeAudio, TextView btnExport, ImageButton btnPlayPause,
      LinearLayout contentContainer, NestedScrollView contentScroll,
      LinearLayout fileInfoBar, FlowLayout flowPreset, ShapeableImageView ivMusicCover,
      FrameLayout loadingOverlay, SeekBar seekAttack, SeekBar seekInputGain,
      SeekBar seekRelease, SeekBar seekThreshold, LinearLayout titleBar,
      TextView tvAttack, TextView tvAudioInfo, TextView tvFileName,
      TextView tvInputGain, TextView tvLoadingText, TextView tvRelease,
      TextView tvThreshold, TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fileInfoBar = fileInfoBar;
    this.flowPreset = flowPreset;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.seekAttack = seekAttack;
    this.seekInputGain = seekInputGain;
    this.seekRelease = seekRelease;
    this.seekThreshold = seekThreshold;
    this.titleBar = titleBar;
    this.tvAttack = tvAttack;
    this.tvAudioInfo = tvAudioInfo;
    this.tvFileName = tvFileName;
    this.tvInputGain = tvInputGain;
    this.tvLoadingText = tvLoadingText;
    this.tvRelease = tvRelease;
    this.tvThreshold = tvThreshold;
    this.tvTitle = tvTitle;
  }

  /**
   * Hands back the stored root rather than a new view, so it and the fields refer to one live
   * tree.
   */
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attach, so root layout params from XML are dropped and the caller
   * must add the returned root to a container itself.
   */
  public static ActivityPeakLimiterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPeakLimiterBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the inflater create layout params suited to
    // that parent; the root is then attached by hand only if requested.
    View root = inflater.inflate(R.layout.activity_peak_limiter, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    // bind receives the new root, not parent, so the ID lookups search the limiter layout's own
    // subtree.
    return bind(root);
  }

  /**
   * Can also wrap a tree inflated by other means; the tree's root must be a FrameLayout, or the
   * cast in the constructor call fails with ClassCastException once every lookup has passed.
   */
  public static ActivityPeakLimiterBinding bind(View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // Labeled block: a break jumps past the return to the error code below, and id still holds the
    // ID that failed, because each step assigns id before looking it up.
    missingId: {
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

      id = R.id.flowPreset;
      // The generic lookup casts to FlowLayout on assignment, so a view of another class under
      // flowPreset throws ClassCastException here instead of being reported as missing.
      FlowLayout flowPreset = ViewBindings.findChildViewById(rootView, id);
      if (flowPreset == null) {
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

      id = R.id.seekAttack;
      // Lookups follow a fixed order; if seekAttack and tvThreshold were both absent, only
      // seekAttack would be named, since the break at its check skips all later ones.
      SeekBar seekAttack = ViewBindings.findChildViewById(rootView, id);
      if (seekAttack == null) {
        break missingId;
      }

      id = R.id.seekInputGain;
      SeekBar seekInputGain = ViewBindings.findChildViewById(rootView, id);
      if (seekInputGain == null) {
        break missingId;
      }

      id = R.id.seekRelease;
      SeekBar seekRelease = ViewBindings.findChildViewById(rootView, id);
      if (seekRelease == null) {
        break missingId;
      }

      id = R.id.seekThreshold;
      SeekBar seekThreshold = ViewBindings.findChildViewById(rootView, id);
      if (seekThreshold == null) {
        break missingId;
      }

      id = R.id.titleBar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tvAttack;
      TextView tvAttack = ViewBindings.findChildViewById(rootView, id);
      if (tvAttack == null) {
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

      id = R.id.tvInputGain;
      TextView tvInputGain = ViewBindings.findChildViewById(rootView, id);
      if (tvInputGain == null) {
        break missingId;
      }

      id = R.id.tvLoadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tvRelease;
      TextView tvRelease = ViewBindings.findChildViewById(rootView, id);
      if (tvRelease == null) {
        break missingId;
      }

      id = R.id.tvThreshold;
      TextView tvThreshold = ViewBindings.findChildViewById(rootView, id);
      if (tvThreshold == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Runs only once all 23 views were found; the argument order must match the constructor's
      // parameter list, which mixes several views of the same type, so a swap would still compile.
      return new ActivityPeakLimiterBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayPause, contentContainer, contentScroll, fileInfoBar, flowPreset,
          ivMusicCover, loadingOverlay, seekAttack, seekInputGain, seekRelease, seekThreshold,
          titleBar, tvAttack, tvAudioInfo, tvFileName, tvInputGain, tvLoadingText, tvRelease,
          tvThreshold, tvTitle);
    }
    // Converts the failed numeric ID into its package:type/entry resource name for a readable
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here rather than returning null makes a layout that drifted from this class fail
    // when bound, not later on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
