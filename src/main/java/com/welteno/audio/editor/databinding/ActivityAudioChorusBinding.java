/*
 * Gives typed, final fields for the views of the activity_audio_chorus layout, so callers reach
 * its buttons, seek bars, RecyclerView and text labels without looking each one up. Both inflate
 * methods inflate the layout and end in bind; a caller that already has an inflated tree can call
 * bind directly. bind searches the tree for each required ID and calls the private constructor
 * only when all twenty-one are found, so every field of a returned object is a non-null view. If
 * an ID is missing, or the root is not a FrameLayout, bind throws instead of returning.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;

/**
 * Instances come only from bind, since the constructor is private; implementing ViewBinding lets
 * code that works with any binding ask for the root through getRoot.
 */
public final class ActivityAudioChorusBinding implements ViewBinding {
  /**
   * Holds the same object that was passed to bind, cast to FrameLayout, so a layout whose root is
   * any other type fails in bind with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAudio;

  @NonNull
  public final TextView btnExport;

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
  public final RecyclerView rvPresets;

  /**
   * The three SeekBars and their value labels (tvDepthValue, tvMixValue, tvSpeedValue) are
   * separate fields; nothing in this class sets ranges, listeners or keeps a label in step with
   * its bar.
   */
  @NonNull
  public final SeekBar seekDepth;

  @NonNull
  public final SeekBar seekMix;

  @NonNull
  public final SeekBar seekSpeed;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvDepthValue;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvMixValue;

  @NonNull
  public final TextView tvSpeedValue;

  @NonNull
  public final TextView tvTitle;

  private ActivityAudioChorusBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnChangeAudio,
      @NonNull TextView btnExport, @NonNull ImageButton btnPlayPause,
      @NonNull LinearLayout contentContainer, @NonNull NestedScrollView contentScroll,
      @NonNull LinearLayout fileInfoBar, @NonNull ShapeableImageView ivMusicCover,
      @NonNull FrameLayout loadingOverlay, @NonNull RecyclerView rvPresets,
      @NonNull SeekBar seekDepth, @NonNull SeekBar seekMix, @NonNull SeekBar seekSpeed,
      @NonNull LinearLayout titleBar, @NonNull TextView tvAudioInfo,
      @NonNull TextView tvDepthValue, @NonNull TextView tvFileName,
      @NonNull TextView tvLoadingText, @NonNull TextView tvMixValue,
      @NonNull TextView tvSpeedValue, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fileInfoBar = fileInfoBar;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.rvPresets = rvPresets;
    this.seekDepth = seekDepth;
    this.seekMix = seekMix;
    this.seekSpeed = seekSpeed;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvDepthValue = tvDepthValue;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvMixValue = tvMixValue;
    this.tvSpeedValue = tvSpeedValue;
    this.tvTitle = tvTitle;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout, so callers get the root without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater drops the root's layout_ attributes and attaches nothing, so the
   * caller must place getRoot() itself, for example with setContentView.
   */
  @NonNull
  public static ActivityAudioChorusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioChorusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so the parent only supplies layout params for the root; attaching, if
    // asked for, happens separately through addView.
    View root = inflater.inflate(R.layout.activity_audio_chorus, parent, false);
    // With attachToParent true, parent must be non-null or addView throws a NullPointerException;
    // with false, a null parent is accepted.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so when a lookup fails the root has already been added to parent by
    // the time the exception is thrown.
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout with all twenty-one IDs among its descendants. Lookups follow
   * alphabetical order of ID name, so if seekMix and tvTitle are both absent the message names
   * only seekMix.
   */
  @NonNull
  public static ActivityAudioChorusBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this labeled block to the shared error path, and id still
    // holds the ID that was just tried.
    missingId: {
      // id has to be assigned before the find call, because the error path after the block reads
      // it to build the message.
      id = R.id.btnBack;
      // The view's type is taken from the local variable, so a view of another class under this ID
      // fails here with ClassCastException rather than yielding null.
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

      id = R.id.rvPresets;
      RecyclerView rvPresets = ViewBindings.findChildViewById(rootView, id);
      if (rvPresets == null) {
        break missingId;
      }

      id = R.id.seekDepth;
      SeekBar seekDepth = ViewBindings.findChildViewById(rootView, id);
      if (seekDepth == null) {
        break missingId;
      }

      id = R.id.seekMix;
      SeekBar seekMix = ViewBindings.findChildViewById(rootView, id);
      if (seekMix == null) {
        break missingId;
      }

      id = R.id.seekSpeed;
      SeekBar seekSpeed = ViewBindings.findChildViewById(rootView, id);
      if (seekSpeed == null) {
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

      id = R.id.tvDepthValue;
      TextView tvDepthValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDepthValue == null) {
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

      id = R.id.tvMixValue;
      TextView tvMixValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMixValue == null) {
        break missingId;
      }

      id = R.id.tvSpeedValue;
      TextView tvSpeedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedValue == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; the FrameLayout cast is the last check, so a
      // wrong root type shows up only once all IDs were found.
      return new ActivityAudioChorusBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayPause, contentContainer, contentScroll, fileInfoBar, ivMusicCover,
          loadingOverlay, rvPresets, seekDepth, seekMix, seekSpeed, titleBar, tvAudioInfo,
          tvDepthValue, tvFileName, tvLoadingText, tvMixValue, tvSpeedValue, tvTitle);
    }
    // getResourceName turns the integer ID into its package:type/entry name, so the message shows
    // a name such as one ending in id/tvTitle instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps bind's @NonNull result true for every caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
