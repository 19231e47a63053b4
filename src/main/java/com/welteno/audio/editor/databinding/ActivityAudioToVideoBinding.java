/*
 * Gives typed access to the required views of the audio-to-video layout, whose root is a
 * FrameLayout. Either inflate overload builds the tree from the layout resource and passes its top
 * view to bind. bind resolves twenty-six children, including three of the app's own view classes,
 * and either returns a binding holding them all or throws with the resource name of the first id
 * that is absent. The fields cover the cover image and its actions, the format chips, volume, trim
 * times, playback, the waveform and a loading overlay.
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
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.FlowLayout;
import com.welteno.audio.editor.view.VolumeSliderView;
import com.welteno.audio.editor.view.WaveformView;

/**
 * Holds the FrameLayout root and twenty-six child views. It is built only through bind, because
 * its constructor is private.
 */
public final class ActivityAudioToVideoBinding {
  /**
   * The tree's top view, cast to FrameLayout in bind and returned by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnChangeCover;

  @NonNull
  public final TextView btnExport;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final TextView btnResetCover;

  @NonNull
  public final ImageButton btnSkipEnd;

  @NonNull
  public final ImageButton btnSkipStart;

  /**
   * Typed as ImageView rather than ImageButton, unlike the playback and skip buttons. The layout
   * must therefore hold an ImageView, or a subclass of one, under this id.
   */
  @NonNull
  public final ImageView btnVolumeMinus;

  @NonNull
  public final ImageView btnVolumePlus;

  @NonNull
  public final LinearLayout coverActions;

  @NonNull
  public final FrameLayout coverContainer;

  /**
   * A view class from the app's own package. bind fails with ClassCastException if the layout puts
   * any other class under this id.
   */
  @NonNull
  public final FlowLayout flowFormat;

  /**
   * ivCover and placeholderCover are both ShapeableImageView and are looked up separately, so each
   * one must be present in the layout.
   */
  @NonNull
  public final ShapeableImageView ivCover;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final ShapeableImageView placeholderCover;

  @NonNull
  public final LinearLayout playbackControls;

  /**
   * Typed as the app's VolumeSliderView, not a platform SeekBar, so platform SeekBar methods are
   * not reachable through this field.
   */
  @NonNull
  public final VolumeSliderView seekbarVolume;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvTitle;

  /**
   * tvTrimDuration, tvTrimEnd and tvTrimStart are three separate text views with their own ids,
   * and each one is required.
   */
  @NonNull
  public final TextView tvTrimDuration;

  @NonNull
  public final TextView tvTrimEnd;

  @NonNull
  public final TextView tvTrimStart;

  @NonNull
  public final TextView tvVolumeVal;

  @NonNull
  public final LinearLayout waveformContainer;

  /**
   * The third view type from the app's own package, so the layout must declare exactly that class,
   * or a subclass, here.
   */
  @NonNull
  public final WaveformView waveformView;

  /**
   * Called only by bind, once all twenty-six lookups have returned views.
   */
  private ActivityAudioToVideoBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView btnChangeCover, @NonNull TextView btnExport,
      @NonNull ImageButton btnPlayPause, @NonNull TextView btnResetCover,
      @NonNull ImageButton btnSkipEnd, @NonNull ImageButton btnSkipStart,
      @NonNull ImageView btnVolumeMinus, @NonNull ImageView btnVolumePlus,
      @NonNull LinearLayout coverActions, @NonNull FrameLayout coverContainer,
      @NonNull FlowLayout flowFormat, @NonNull ShapeableImageView ivCover,
      @NonNull FrameLayout loadingOverlay, @NonNull ShapeableImageView placeholderCover,
      @NonNull LinearLayout playbackControls, @NonNull VolumeSliderView seekbarVolume,
      @NonNull LinearLayout titleBar, @NonNull TextView tvLoadingText, @NonNull TextView tvTitle,
      @NonNull TextView tvTrimDuration, @NonNull TextView tvTrimEnd, @NonNull TextView tvTrimStart,
      @NonNull TextView tvVolumeVal, @NonNull LinearLayout waveformContainer,
      @NonNull WaveformView waveformView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeCover = btnChangeCover;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.btnResetCover = btnResetCover;
    this.btnSkipEnd = btnSkipEnd;
    this.btnSkipStart = btnSkipStart;
    this.btnVolumeMinus = btnVolumeMinus;
    this.btnVolumePlus = btnVolumePlus;
    this.coverActions = coverActions;
    this.coverContainer = coverContainer;
    this.flowFormat = flowFormat;
    this.ivCover = ivCover;
    this.loadingOverlay = loadingOverlay;
    this.placeholderCover = placeholderCover;
    this.playbackControls = playbackControls;
    this.seekbarVolume = seekbarVolume;
    this.titleBar = titleBar;
    this.tvLoadingText = tvLoadingText;
    this.tvTitle = tvTitle;
    this.tvTrimDuration = tvTrimDuration;
    this.tvTrimEnd = tvTrimEnd;
    this.tvTrimStart = tvTrimStart;
    this.tvVolumeVal = tvVolumeVal;
    this.waveformContainer = waveformContainer;
    this.waveformView = waveformView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent, so the root keeps no layout parameters from a container and is
   * not attached.
   */
  @NonNull
  public static ActivityAudioToVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioToVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. With attachment off, inflate returns the
    // layout's root, which is what bind expects to search and cast.
    View root = inflater.inflate(R.layout.activity_audio_to_video, parent, false);
    // Attaching separately keeps the returned binding rooted at the layout's own view while still
    // placing it in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Tries the twenty-six ids in a fixed order and stops at the first failure. That order decides
   * which id is named when several views are absent.
   */
  @NonNull
  public static ActivityAudioToVideoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Setting id before each lookup is what lets the shared throw at the end name the exact view
      // that broke out.
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnChangeCover;
      TextView btnChangeCover = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeCover == null) {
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

      id = R.id.btnResetCover;
      TextView btnResetCover = ViewBindings.findChildViewById(rootView, id);
      if (btnResetCover == null) {
        break missingId;
      }

      id = R.id.btnSkipEnd;
      ImageButton btnSkipEnd = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipEnd == null) {
        break missingId;
      }

      id = R.id.btnSkipStart;
      ImageButton btnSkipStart = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipStart == null) {
        break missingId;
      }

      id = R.id.btnVolumeMinus;
      ImageView btnVolumeMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnVolumeMinus == null) {
        break missingId;
      }

      id = R.id.btnVolumePlus;
      ImageView btnVolumePlus = ViewBindings.findChildViewById(rootView, id);
      if (btnVolumePlus == null) {
        break missingId;
      }

      id = R.id.coverActions;
      LinearLayout coverActions = ViewBindings.findChildViewById(rootView, id);
      if (coverActions == null) {
        break missingId;
      }

      id = R.id.coverContainer;
      FrameLayout coverContainer = ViewBindings.findChildViewById(rootView, id);
      if (coverContainer == null) {
        break missingId;
      }

      id = R.id.flowFormat;
      // The generic lookup is cast at this assignment, so a view of another class under this id
      // throws ClassCastException rather than breaking out.
      FlowLayout flowFormat = ViewBindings.findChildViewById(rootView, id);
      if (flowFormat == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ShapeableImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.placeholderCover;
      ShapeableImageView placeholderCover = ViewBindings.findChildViewById(rootView, id);
      if (placeholderCover == null) {
        break missingId;
      }

      id = R.id.playbackControls;
      LinearLayout playbackControls = ViewBindings.findChildViewById(rootView, id);
      if (playbackControls == null) {
        break missingId;
      }

      id = R.id.seekbarVolume;
      VolumeSliderView seekbarVolume = ViewBindings.findChildViewById(rootView, id);
      if (seekbarVolume == null) {
        break missingId;
      }

      id = R.id.titleBar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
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

      id = R.id.tvTrimDuration;
      TextView tvTrimDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvTrimDuration == null) {
        break missingId;
      }

      id = R.id.tvTrimEnd;
      TextView tvTrimEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvTrimEnd == null) {
        break missingId;
      }

      id = R.id.tvTrimStart;
      TextView tvTrimStart = ViewBindings.findChildViewById(rootView, id);
      if (tvTrimStart == null) {
        break missingId;
      }

      id = R.id.tvVolumeVal;
      TextView tvVolumeVal = ViewBindings.findChildViewById(rootView, id);
      if (tvVolumeVal == null) {
        break missingId;
      }

      id = R.id.waveformContainer;
      LinearLayout waveformContainer = ViewBindings.findChildViewById(rootView, id);
      if (waveformContainer == null) {
        break missingId;
      }

      id = R.id.waveformView;
      WaveformView waveformView = ViewBindings.findChildViewById(rootView, id);
      if (waveformView == null) {
        break missingId;
      }

      // Reached only after waveformView, the last lookup, succeeds. Casting rootView to
      // FrameLayout fails if the layout's root is another type.
      return new ActivityAudioToVideoBinding((FrameLayout) rootView, btnBack, btnChangeCover,
          btnExport, btnPlayPause, btnResetCover, btnSkipEnd, btnSkipStart, btnVolumeMinus,
          btnVolumePlus, coverActions, coverContainer, flowFormat, ivCover, loadingOverlay,
          placeholderCover, playbackControls, seekbarVolume, titleBar, tvLoadingText, tvTitle,
          tvTrimDuration, tvTrimEnd, tvTrimStart, tvVolumeVal, waveformContainer, waveformView);
    }
    // Example: with only btnVolumePlus absent, the first eight lookups succeed, the ninth breaks,
    // and this name ends in id/btnVolumePlus.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view surfaces as a NullPointerException carrying that name, so a caller never
    // receives a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
