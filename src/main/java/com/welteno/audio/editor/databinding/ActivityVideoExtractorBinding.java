/*
 * Binds the activity_video_extractor layout: a FrameLayout root, eighteen plain child views, and
 * three nested IncludeVideoAudioSliderBinding objects for included slider layouts. The inflate
 * overloads produce the root and hand it to bind. bind looks up each id in order, builds a nested
 * binding from each included root, and constructs the instance only when every lookup succeeds. A
 * missing id aborts the whole bind with a NullPointerException naming that id, so there is never a
 * partly filled instance.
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
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.FlowLayout;
import com.welteno.audio.editor.view.WaveformView;

/**
 * Built only through bind, since the constructor is private; every field is therefore non-null
 * once an instance exists.
 */
public final class ActivityVideoExtractorBinding implements ViewBinding {
  /**
   * The layout root given to bind, exposed through getRoot as a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  /**
   * Typed TextView despite its button-like name.
   */
  @NonNull
  public final TextView btnExport;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnSkipEnd;

  @NonNull
  public final ImageButton btnSkipStart;

  /**
   * Holds a nested binding rather than a View; the included layout's children are reached through
   * it, and its own root is not stored as a field here.
   */
  @NonNull
  public final IncludeVideoAudioSliderBinding fadeInSlider;

  /**
   * Built the same way as fadeInSlider, from a different included view found under the
   * fadeOutSlider id.
   */
  @NonNull
  public final IncludeVideoAudioSliderBinding fadeOutSlider;

  @NonNull
  public final FlowLayout flowFormat;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final LinearLayout playbackControls;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTrimDuration;

  @NonNull
  public final TextView tvTrimEnd;

  @NonNull
  public final TextView tvTrimStart;

  @NonNull
  public final FrameLayout videoContainer;

  @NonNull
  public final PlayerView videoView;

  /**
   * A third nested binding of the same type, so all three sliders expose the same set of child
   * fields.
   */
  @NonNull
  public final IncludeVideoAudioSliderBinding volumeSlider;

  @NonNull
  public final LinearLayout waveformContainer;

  @NonNull
  public final WaveformView waveformView;

  /**
   * Receives the three nested bindings already built by bind, in the positions of their fields,
   * and stores everything as given.
   */
  private ActivityVideoExtractorBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView btnExport, @NonNull ImageButton btnPlayPause,
      @NonNull ImageButton btnSkipEnd, @NonNull ImageButton btnSkipStart,
      @NonNull IncludeVideoAudioSliderBinding fadeInSlider,
      @NonNull IncludeVideoAudioSliderBinding fadeOutSlider, @NonNull FlowLayout flowFormat,
      @NonNull FrameLayout loadingOverlay, @NonNull LinearLayout playbackControls,
      @NonNull LinearLayout titleBar, @NonNull TextView tvLoadingText, @NonNull TextView tvTitle,
      @NonNull TextView tvTrimDuration, @NonNull TextView tvTrimEnd, @NonNull TextView tvTrimStart,
      @NonNull FrameLayout videoContainer, @NonNull PlayerView videoView,
      @NonNull IncludeVideoAudioSliderBinding volumeSlider, @NonNull LinearLayout waveformContainer,
      @NonNull WaveformView waveformView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.btnSkipEnd = btnSkipEnd;
    this.btnSkipStart = btnSkipStart;
    this.fadeInSlider = fadeInSlider;
    this.fadeOutSlider = fadeOutSlider;
    this.flowFormat = flowFormat;
    this.loadingOverlay = loadingOverlay;
    this.playbackControls = playbackControls;
    this.titleBar = titleBar;
    this.tvLoadingText = tvLoadingText;
    this.tvTitle = tvTitle;
    this.tvTrimDuration = tvTrimDuration;
    this.tvTrimEnd = tvTrimEnd;
    this.tvTrimStart = tvTrimStart;
    this.videoContainer = videoContainer;
    this.videoView = videoView;
    this.volumeSlider = volumeSlider;
    this.waveformContainer = waveformContainer;
    this.waveformView = waveformView;
  }

  /**
   * Returns the stored root; the FrameLayout return type avoids a cast for callers.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching, so the root gets no container-specific layout
   * params.
   */
  @NonNull
  public static ActivityVideoExtractorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because addView is called on it.
   */
  @NonNull
  public static ActivityVideoExtractorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching is wanted, so the returned view is the
    // layout root and not the parent.
    View root = inflater.inflate(R.layout.activity_video_extractor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind may throw if the layout lacks a required id, so inflation and validation happen in one
    // call.
    return bind(root);
  }

  /**
   * The root must be a FrameLayout and must contain all twenty-one ids, counting the three include
   * roots.
   */
  @NonNull
  public static ActivityVideoExtractorBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.
    int id;
    // id is reassigned before every lookup, so on a break it names the view that could not be
    // found, and only the first miss in this order is reported.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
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

      id = R.id.fadeInSlider;
      // The include is fetched as a plain View, because the type of its root is set by the
      // included layout rather than by this one.
      View fadeInSlider = ViewBindings.findChildViewById(rootView, id);
      if (fadeInSlider == null) {
        break missingId;
      }
      // The found include root is handed to the nested bind, and the resulting binding, not the
      // raw view, is what the constructor receives.
      IncludeVideoAudioSliderBinding binding_fadeInSlider = IncludeVideoAudioSliderBinding.bind(fadeInSlider);

      id = R.id.fadeOutSlider;
      View fadeOutSlider = ViewBindings.findChildViewById(rootView, id);
      if (fadeOutSlider == null) {
        break missingId;
      }
      // Same pattern as fadeInSlider: find the include root first, then bind its contents.
      IncludeVideoAudioSliderBinding binding_fadeOutSlider = IncludeVideoAudioSliderBinding.bind(fadeOutSlider);

      id = R.id.flowFormat;
      FlowLayout flowFormat = ViewBindings.findChildViewById(rootView, id);
      if (flowFormat == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.playbackControls;
      LinearLayout playbackControls = ViewBindings.findChildViewById(rootView, id);
      if (playbackControls == null) {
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

      id = R.id.videoContainer;
      FrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.videoView;
      PlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.volumeSlider;
      // Fetched as a plain View for the same reason as the fade sliders.
      View volumeSlider = ViewBindings.findChildViewById(rootView, id);
      if (volumeSlider == null) {
        break missingId;
      }
      // Third and last nested bind; the two lookups after it still have to succeed before an
      // instance is built.
      IncludeVideoAudioSliderBinding binding_volumeSlider = IncludeVideoAudioSliderBinding.bind(volumeSlider);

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

      // Reached only after all lookups and nested binds finish; the root cast to FrameLayout
      // happens here, last.
      return new ActivityVideoExtractorBinding((FrameLayout) rootView, btnBack, btnExport,
          btnPlayPause, btnSkipEnd, btnSkipStart, binding_fadeInSlider, binding_fadeOutSlider,
          flowFormat, loadingOverlay, playbackControls, titleBar, tvLoadingText, tvTitle,
          tvTrimDuration, tvTrimEnd, tvTrimStart, videoContainer, videoView, binding_volumeSlider,
          waveformContainer, waveformView);
    }
    // Converts the failing numeric id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers need no try block, and a layout missing any of these ids stops the
    // bind instead of returning a binding with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
