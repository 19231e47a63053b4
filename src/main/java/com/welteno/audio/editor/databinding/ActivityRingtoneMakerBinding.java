/*
 * Binds the activity_ringtone_maker layout: the constructor stores 28 references, most of them
 * plain child views. Two of them are IncludeVideoAudioSliderBinding objects that wrap the roots of
 * included layouts. Inflation goes through the inflate overloads into bind, which finds each id in
 * turn and throws on the first one absent. The included roots are fetched as untyped View and
 * handed to IncludeVideoAudioSliderBinding.bind, so those fields expose a nested binding rather
 * than a view. All references are final and fixed once the private constructor returns.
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
import com.welteno.audio.editor.view.WaveformView;

/**
 * Satisfies the ViewBinding contract through getRoot, which hands back the layout's top-level
 * FrameLayout.
 */
public final class ActivityRingtoneMakerBinding implements ViewBinding {
  /**
   * Set only from the view given to bind and returned unchanged by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAudio;

  /**
   * A TextView, not a button class, so callers have only TextView methods on it without a cast.
   */
  @NonNull
  public final TextView btnExport;

  @NonNull
  public final ImageButton btnPlayPause;

  /**
   * The three set-as entries are LinearLayout fields, so the references give container methods,
   * not button methods.
   */
  @NonNull
  public final LinearLayout btnSetAlarm;

  @NonNull
  public final LinearLayout btnSetNotification;

  @NonNull
  public final LinearLayout btnSetRingtone;

  @NonNull
  public final ImageButton btnSkipEnd;

  @NonNull
  public final ImageButton btnSkipStart;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final NestedScrollView contentScroll;

  /**
   * Holds a nested binding instead of a View. The included layout's own children are reached
   * through this object, and its root was found here by the fade_in_slider id.
   */
  @NonNull
  public final IncludeVideoAudioSliderBinding fadeInSlider;

  /**
   * A second, separate instance of the same binding class, wrapping the root found under
   * fade_out_slider, so the two sliders never share view references.
   */
  @NonNull
  public final IncludeVideoAudioSliderBinding fadeOutSlider;

  @NonNull
  public final LinearLayout fileInfoBar;

  @NonNull
  public final ShapeableImageView ivMusicCover;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final LinearLayout playbackControls;

  @NonNull
  public final LinearLayout setAsContainer;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvSelectedDuration;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout waveformContainer;

  @NonNull
  public final WaveformView waveformView;

  /**
   * Private and called only from bind. It receives the already-wrapped slider bindings, not the
   * raw included views. The parameter order must match the call in bind, because many neighbouring
   * parameters share a type and a swap would still compile.
   */
  private ActivityRingtoneMakerBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnChangeAudio, @NonNull TextView btnExport,
      @NonNull ImageButton btnPlayPause, @NonNull LinearLayout btnSetAlarm,
      @NonNull LinearLayout btnSetNotification, @NonNull LinearLayout btnSetRingtone,
      @NonNull ImageButton btnSkipEnd, @NonNull ImageButton btnSkipStart,
      @NonNull LinearLayout contentContainer, @NonNull NestedScrollView contentScroll,
      @NonNull IncludeVideoAudioSliderBinding fadeInSlider,
      @NonNull IncludeVideoAudioSliderBinding fadeOutSlider, @NonNull LinearLayout fileInfoBar,
      @NonNull ShapeableImageView ivMusicCover, @NonNull FrameLayout loadingOverlay,
      @NonNull LinearLayout playbackControls, @NonNull LinearLayout setAsContainer,
      @NonNull LinearLayout titleBar, @NonNull TextView tvAudioInfo, @NonNull TextView tvEndTime,
      @NonNull TextView tvFileName, @NonNull TextView tvLoadingText,
      @NonNull TextView tvSelectedDuration, @NonNull TextView tvStartTime,
      @NonNull TextView tvTitle, @NonNull LinearLayout waveformContainer,
      @NonNull WaveformView waveformView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.btnSetAlarm = btnSetAlarm;
    this.btnSetNotification = btnSetNotification;
    this.btnSetRingtone = btnSetRingtone;
    this.btnSkipEnd = btnSkipEnd;
    this.btnSkipStart = btnSkipStart;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fadeInSlider = fadeInSlider;
    this.fadeOutSlider = fadeOutSlider;
    this.fileInfoBar = fileInfoBar;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.playbackControls = playbackControls;
    this.setAsContainer = setAsContainer;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvEndTime = tvEndTime;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvSelectedDuration = tvSelectedDuration;
    this.tvStartTime = tvStartTime;
    this.tvTitle = tvTitle;
    this.waveformContainer = waveformContainer;
    this.waveformView = waveformView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout passed to bind, the same instance each call.
    return rootView;
  }

  @NonNull
  public static ActivityRingtoneMakerBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment. The root must be added to a container by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRingtoneMakerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed with attachToRoot false so the inflater can size the root's LayoutParams
    // for that parent, and attaching is done explicitly below.
    View root = inflater.inflate(R.layout.activity_ringtone_maker, parent, false);
    // A true flag requires a non-null parent, which is dereferenced on the next line.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind comes after addView, so a lookup failure throws with the root already in parent.
    return bind(root);
  }

  @NonNull
  public static ActivityRingtoneMakerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block with its id set.
    int id;
    // A failed lookup breaks to the throw after this block, with id holding the first id not found
    // in the order below. For example, if waveform_view and tv_title are both absent, tv_title is
    // reported because it is checked first.
    missingId: {
      id = R.id.btn_back;
      // The search covers views below rootView, never rootView itself.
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

      id = R.id.btn_play_pause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_set_alarm;
      LinearLayout btnSetAlarm = ViewBindings.findChildViewById(rootView, id);
      if (btnSetAlarm == null) {
        break missingId;
      }

      id = R.id.btn_set_notification;
      LinearLayout btnSetNotification = ViewBindings.findChildViewById(rootView, id);
      if (btnSetNotification == null) {
        break missingId;
      }

      id = R.id.btn_set_ringtone;
      LinearLayout btnSetRingtone = ViewBindings.findChildViewById(rootView, id);
      if (btnSetRingtone == null) {
        break missingId;
      }

      id = R.id.btn_skip_end;
      ImageButton btnSkipEnd = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipEnd == null) {
        break missingId;
      }

      id = R.id.btn_skip_start;
      ImageButton btnSkipStart = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipStart == null) {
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

      id = R.id.fade_in_slider;
      // Fetched as plain View because only its presence is checked here. The typed lookups inside
      // the included layout are left to the nested bind.
      View fadeInSlider = ViewBindings.findChildViewById(rootView, id);
      if (fadeInSlider == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind always receives a non-null
      // included root.
      IncludeVideoAudioSliderBinding binding_fadeInSlider = IncludeVideoAudioSliderBinding.bind(fadeInSlider);

      id = R.id.fade_out_slider;
      View fadeOutSlider = ViewBindings.findChildViewById(rootView, id);
      if (fadeOutSlider == null) {
        break missingId;
      }
      // Same wrapping for the fade-out root. Each include gets its own binding instance, even
      // though both use one class.
      IncludeVideoAudioSliderBinding binding_fadeOutSlider = IncludeVideoAudioSliderBinding.bind(fadeOutSlider);

      id = R.id.file_info_bar;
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

      id = R.id.playback_controls;
      LinearLayout playbackControls = ViewBindings.findChildViewById(rootView, id);
      if (playbackControls == null) {
        break missingId;
      }

      id = R.id.set_as_container;
      LinearLayout setAsContainer = ViewBindings.findChildViewById(rootView, id);
      if (setAsContainer == null) {
        break missingId;
      }

      id = R.id.title_bar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_audio_info;
      TextView tvAudioInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioInfo == null) {
        break missingId;
      }

      id = R.id.tv_end_time;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_loading_text;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tv_selected_duration;
      TextView tvSelectedDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedDuration == null) {
        break missingId;
      }

      id = R.id.tv_start_time;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.waveform_container;
      LinearLayout waveformContainer = ViewBindings.findChildViewById(rootView, id);
      if (waveformContainer == null) {
        break missingId;
      }

      id = R.id.waveform_view;
      WaveformView waveformView = ViewBindings.findChildViewById(rootView, id);
      if (waveformView == null) {
        break missingId;
      }

      // Reached after all 28 lookups succeed. The wrapped binding_fadeInSlider and
      // binding_fadeOutSlider are passed instead of the raw included views, matching the
      // constructor's parameter types.
      return new ActivityRingtoneMakerBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayPause, btnSetAlarm, btnSetNotification, btnSetRingtone, btnSkipEnd,
          btnSkipStart, contentContainer, contentScroll, binding_fadeInSlider, binding_fadeOutSlider,
          fileInfoBar, ivMusicCover, loadingOverlay, playbackControls, setAsContainer, titleBar,
          tvAudioInfo, tvEndTime, tvFileName, tvLoadingText, tvSelectedDuration, tvStartTime,
          tvTitle, waveformContainer, waveformView);
    }
    // Turns the failing numeric id into its package:type/entry resource name for a readable error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown message names the first required view the layout did not provide, so a layout
    // edit that drops or renames an id fails here on binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
