/*
 * Gives typed, final fields for the views of the activity_audio_echo layout: buttons, a
 * RecyclerView, three SeekBars with their value labels, file information text and a loading
 * overlay. Both inflate methods inflate that layout and pass the root to bind, which can also be
 * called directly on a tree inflated elsewhere. bind looks up each of the twenty-one required IDs
 * beneath the root and reaches the private constructor only when all are found, so every field of
 * a returned object is non-null. A missing ID or a non-FrameLayout root makes bind throw rather
 * than return.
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
 * Instances are made only by bind, as the constructor is private; the ViewBinding interface lets
 * shared code fetch the root through getRoot.
 */
public final class ActivityAudioEchoBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to FrameLayout; a root of any other type fails in bind with
   * ClassCastException.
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
   * seekDecay, seekDelay and seekRepeats pair with tvDecayValue, tvDelayValue and tvRepeatsValue
   * by name only; this class sets no ranges or listeners and does not update the labels.
   */
  @NonNull
  public final SeekBar seekDecay;

  @NonNull
  public final SeekBar seekDelay;

  @NonNull
  public final SeekBar seekRepeats;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvDecayValue;

  @NonNull
  public final TextView tvDelayValue;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvRepeatsValue;

  @NonNull
  public final TextView tvTitle;

  private ActivityAudioEchoBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnChangeAudio, @NonNull TextView btnExport,
      @NonNull ImageButton btnPlayPause, @NonNull LinearLayout contentContainer,
      @NonNull NestedScrollView contentScroll, @NonNull LinearLayout fileInfoBar,
      @NonNull ShapeableImageView ivMusicCover, @NonNull FrameLayout loadingOverlay,
      @NonNull RecyclerView rvPresets, @NonNull SeekBar seekDecay, @NonNull SeekBar seekDelay,
      @NonNull SeekBar seekRepeats, @NonNull LinearLayout titleBar, @NonNull TextView tvAudioInfo,
      @NonNull TextView tvDecayValue, @NonNull TextView tvDelayValue, @NonNull TextView tvFileName,
      @NonNull TextView tvLoadingText, @NonNull TextView tvRepeatsValue,
      @NonNull TextView tvTitle) {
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
    this.seekDecay = seekDecay;
    this.seekDelay = seekDelay;
    this.seekRepeats = seekRepeats;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvDecayValue = tvDecayValue;
    this.tvDelayValue = tvDelayValue;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvRepeatsValue = tvRepeatsValue;
    this.tvTitle = tvTitle;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout, so the root needs no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent means the root's layout_ attributes are dropped and nothing is attached; the
   * caller has to place getRoot(), for example with setContentView.
   */
  @NonNull
  public static ActivityAudioEchoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioEchoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false every time keeps the inflater from attaching; the parent only supplies layout
    // params for the root.
    View root = inflater.inflate(R.layout.activity_audio_echo, parent, false);
    // With attachToParent true, a null parent makes addView throw a NullPointerException; with
    // false, null is allowed.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a view is missing the exception is thrown while the root
    // already sits in parent.
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout whose descendants hold all twenty-one IDs. Lookups follow
   * alphabetical order of ID name, so with seekDelay and tvTitle both missing only seekDelay is
   * reported.
   */
  @NonNull
  public static ActivityAudioEchoBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Any failed lookup breaks out of this labeled block to the shared error path, and id still
    // holds the ID just tried.
    missingId: {
      // id is set before every find call so the error path can name the missing view; setting it
      // after the call would report the previous ID.
      id = R.id.btnBack;
      // The local variable's type fixes the expected class, so a view of another type under this
      // ID throws ClassCastException here instead of giving null.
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

      id = R.id.seekDecay;
      SeekBar seekDecay = ViewBindings.findChildViewById(rootView, id);
      if (seekDecay == null) {
        break missingId;
      }

      id = R.id.seekDelay;
      SeekBar seekDelay = ViewBindings.findChildViewById(rootView, id);
      if (seekDelay == null) {
        break missingId;
      }

      id = R.id.seekRepeats;
      SeekBar seekRepeats = ViewBindings.findChildViewById(rootView, id);
      if (seekRepeats == null) {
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

      id = R.id.tvDecayValue;
      TextView tvDecayValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDecayValue == null) {
        break missingId;
      }

      id = R.id.tvDelayValue;
      TextView tvDelayValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDelayValue == null) {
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

      id = R.id.tvRepeatsValue;
      TextView tvRepeatsValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRepeatsValue == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Runs only when all twenty-one lookups found a view; the FrameLayout cast comes last, after
      // every ID was found.
      return new ActivityAudioEchoBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayPause, contentContainer, contentScroll, fileInfoBar, ivMusicCover,
          loadingOverlay, rvPresets, seekDecay, seekDelay, seekRepeats, titleBar, tvAudioInfo,
          tvDecayValue, tvDelayValue, tvFileName, tvLoadingText, tvRepeatsValue, tvTitle);
    }
    // getResourceName maps the integer ID to its package:type/entry name, so the message shows a
    // name such as one ending in id/seekDecay.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps bind's @NonNull result true for every caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
