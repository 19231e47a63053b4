/*
 * Gives typed, final fields for the views of the activity_audio_compressor layout: buttons, five
 * FlowLayout containers, size and input labels, and a loading overlay. Both inflate methods
 * inflate that layout and then call bind; code that already holds an inflated tree can call bind
 * itself. bind searches the tree for each of the twenty-two required IDs in turn and reaches the
 * private constructor only when all are found, so a returned object never holds a null field. A
 * missing ID or a root that is not a FrameLayout makes bind throw.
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
import com.welteno.audio.editor.view.FlowLayout;

/**
 * The constructor is private, so bind is the only way to get an instance; as a ViewBinding it
 * exposes the root through getRoot.
 */
public final class ActivityAudioCompressorBinding implements ViewBinding {
  /**
   * The view given to bind, cast to FrameLayout; a layout with a different root type fails in bind
   * with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAudio;

  @NonNull
  public final TextView btnCompress;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final LinearLayout cardSize;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final LinearLayout fileInfoBar;

  /**
   * The five FlowLayout fields are held as found; this class adds no children to them and reads no
   * state from them.
   */
  @NonNull
  public final FlowLayout flowBitrate;

  @NonNull
  public final FlowLayout flowChannel;

  @NonNull
  public final FlowLayout flowFormat;

  @NonNull
  public final FlowLayout flowQuality;

  @NonNull
  public final FlowLayout flowSampleRate;

  @NonNull
  public final ShapeableImageView ivMusicCover;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvEstimatedSize;

  @NonNull
  public final TextView tvInputFile;

  @NonNull
  public final TextView tvInputInfo;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvOriginalSize;

  @NonNull
  public final TextView tvTitle;

  private ActivityAudioCompressorBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnChangeAudio,
      @NonNull TextView btnCompress, @NonNull ImageButton btnPlayPause,
      @NonNull LinearLayout cardSize, @NonNull LinearLayout contentContainer,
      @NonNull NestedScrollView contentScroll, @NonNull LinearLayout fileInfoBar,
      @NonNull FlowLayout flowBitrate, @NonNull FlowLayout flowChannel,
      @NonNull FlowLayout flowFormat, @NonNull FlowLayout flowQuality,
      @NonNull FlowLayout flowSampleRate, @NonNull ShapeableImageView ivMusicCover,
      @NonNull FrameLayout loadingOverlay, @NonNull LinearLayout titleBar,
      @NonNull TextView tvEstimatedSize, @NonNull TextView tvInputFile,
      @NonNull TextView tvInputInfo, @NonNull TextView tvLoadingText,
      @NonNull TextView tvOriginalSize, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnCompress = btnCompress;
    this.btnPlayPause = btnPlayPause;
    this.cardSize = cardSize;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fileInfoBar = fileInfoBar;
    this.flowBitrate = flowBitrate;
    this.flowChannel = flowChannel;
    this.flowFormat = flowFormat;
    this.flowQuality = flowQuality;
    this.flowSampleRate = flowSampleRate;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.titleBar = titleBar;
    this.tvEstimatedSize = tvEstimatedSize;
    this.tvInputFile = tvInputFile;
    this.tvInputInfo = tvInputInfo;
    this.tvLoadingText = tvLoadingText;
    this.tvOriginalSize = tvOriginalSize;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns FrameLayout rather than ViewBinding's View, so callers get the root without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the root's layout_ attributes are dropped and the view is not attached;
   * the caller must add getRoot() somewhere, for example through setContentView.
   */
  @NonNull
  public static ActivityAudioCompressorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioCompressorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed, so the parent is used only to build layout params for the root;
    // attaching happens below with addView when requested.
    View root = inflater.inflate(R.layout.activity_audio_compressor, parent, false);
    // attachToParent true needs a non-null parent, or addView throws a NullPointerException; with
    // false a null parent is fine.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching comes before bind, so on a missing view the root is already inside parent when the
    // exception is thrown.
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout whose descendants carry all twenty-two IDs. Lookups go in
   * alphabetical order of ID name, so with flowFormat and tvTitle both missing the message names
   * only flowFormat.
   */
  @NonNull
  public static ActivityAudioCompressorBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out of this labeled block to the shared error path below, with id
    // still holding the ID just tried.
    missingId: {
      // Assigning id before each find call is what lets the error path name the missing view;
      // moving it after the call would report the previous ID.
      id = R.id.btnBack;
      // The local variable's type decides the view's class, so a view of another type under this
      // ID causes a ClassCastException here instead of a null result.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnChangeAudio;
      ImageButton btnChangeAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeAudio == null) {
        break missingId;
      }

      id = R.id.btnCompress;
      TextView btnCompress = ViewBindings.findChildViewById(rootView, id);
      if (btnCompress == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.cardSize;
      LinearLayout cardSize = ViewBindings.findChildViewById(rootView, id);
      if (cardSize == null) {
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

      id = R.id.flowBitrate;
      // FlowLayout is looked up like the platform widgets; its type must match the view under this
      // ID in the layout or the assignment fails.
      FlowLayout flowBitrate = ViewBindings.findChildViewById(rootView, id);
      if (flowBitrate == null) {
        break missingId;
      }

      id = R.id.flowChannel;
      FlowLayout flowChannel = ViewBindings.findChildViewById(rootView, id);
      if (flowChannel == null) {
        break missingId;
      }

      id = R.id.flowFormat;
      FlowLayout flowFormat = ViewBindings.findChildViewById(rootView, id);
      if (flowFormat == null) {
        break missingId;
      }

      id = R.id.flowQuality;
      FlowLayout flowQuality = ViewBindings.findChildViewById(rootView, id);
      if (flowQuality == null) {
        break missingId;
      }

      id = R.id.flowSampleRate;
      FlowLayout flowSampleRate = ViewBindings.findChildViewById(rootView, id);
      if (flowSampleRate == null) {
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

      id = R.id.tvEstimatedSize;
      TextView tvEstimatedSize = ViewBindings.findChildViewById(rootView, id);
      if (tvEstimatedSize == null) {
        break missingId;
      }

      id = R.id.tvInputFile;
      TextView tvInputFile = ViewBindings.findChildViewById(rootView, id);
      if (tvInputFile == null) {
        break missingId;
      }

      id = R.id.tvInputInfo;
      TextView tvInputInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInputInfo == null) {
        break missingId;
      }

      id = R.id.tvLoadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tvOriginalSize;
      TextView tvOriginalSize = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalSize == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Runs only once all twenty-two lookups succeeded; the cast to FrameLayout is checked last,
      // after every ID was found.
      return new ActivityAudioCompressorBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnCompress, btnPlayPause, cardSize, contentContainer, contentScroll, fileInfoBar,
          flowBitrate, flowChannel, flowFormat, flowQuality, flowSampleRate, ivMusicCover,
          loadingOverlay, titleBar, tvEstimatedSize, tvInputFile, tvInputInfo, tvLoadingText,
          tvOriginalSize, tvTitle);
    }
    // Converts the integer ID to its package:type/entry resource name, so the message names the
    // view, for example one ending in id/cardSize.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, keeping bind's @NonNull result true for every caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
