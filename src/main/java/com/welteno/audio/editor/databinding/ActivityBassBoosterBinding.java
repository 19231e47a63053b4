package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public final class ActivityBassBoosterBinding {
  private final FrameLayout rootView;

  /**
   * Like every public field here, assigned once from bind and never null in a constructed binding.
   */
  public final ImageButton btnBack;

  public final ImageButton btnChangeAudio;

  public final TextView btnExport;

  public final ImageButton btnPlayPause;

  /**
   * Must be a CheckBox or subclass in the layout, or bind's cast fails.
   */
  public final CheckBox cbSafetyLimiter;

  public final LinearLayout contentContainer;

  public final NestedScrollView contentScroll;

  public final LinearLayout fileInfoBar;

  /**
   * Typed to the app's FlowLayout, so the flow_quality element must be that class for the cast to
   * hold.
   */
  public final FlowLayout flowQuality;

  public final ShapeableImageView ivMusicCover;

  public final FrameLayout loadingOverlay;

  /**
   * These three are plain SeekBars, unlike the auto-tune screen's VolumeSliderView controls, so a
   * layout that swaps in a custom slider must keep it a SeekBar subclass.
   */
  public final SeekBar seekFrequency;

  public final SeekBar seekGain;

  public final SeekBar seekWidth;

  public final LinearLayout titleBar;

  public final TextView tvAudioInfo;

  public final TextView tvFileName;

  public final TextView tvFrequency;

  public final TextView tvGain;

  public final TextView tvLoadingText;

  public final TextView tvTitle;

  public final TextView tvWidth;

  /**
   * Only bind reaches this, after checking each argument, so nothing here validates input.
   */
  private ActivityBassBoosterBinding(FrameLayout rootView, ImageButton btnBack,
      ImageButton btnChangeAudio, TextView btnExport,
      ImageButton btnPlayPause, CheckBox cbSafetyLimiter,
      LinearLayout contentContainer, NestedScrollView contentScroll,
      LinearLayout fileInfoBar, FlowLayout flowQuality,
      ShapeableImageView ivMusicCover, FrameLayout loadingOverlay,
      SeekBar seekFrequency, SeekBar seekGain, SeekBar seekWidth,
      LinearLayout titleBar, TextView tvAudioInfo, TextView tvFileName,
      TextView tvFrequency, TextView tvGain, TextView tvLoadingText,
      TextView tvTitle, TextView tvWidth) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.cbSafetyLimiter = cbSafetyLimiter;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fileInfoBar = fileInfoBar;
    this.flowQuality = flowQuality;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.seekFrequency = seekFrequency;
    this.seekGain = seekGain;
    this.seekWidth = seekWidth;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvFileName = tvFileName;
    this.tvFrequency = tvFrequency;
    this.tvGain = tvGain;
    this.tvLoadingText = tvLoadingText;
    this.tvTitle = tvTitle;
    this.tvWidth = tvWidth;
  }

  /**
   * Returns the same FrameLayout that was given to bind.
   */
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityBassBoosterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityBassBoosterBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attachment is done separately below so bind
    // always sees the unattached result of inflation.
    View root = inflater.inflate(R.layout.activity_bass_booster, parent, false);
    // A null parent with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * All-or-nothing: returns a fully populated binding or throws, leaving no partial state behind.
   */
  public static ActivityBassBoosterBinding bind(View rootView) {
    int id;
    // Breaking out of this block jumps straight to the throw, skipping construction.
    missingId: {
      id = R.id.btn_back;
      // A null result slips through the cast and is caught by the check below; a view of the wrong
      // class throws ClassCastException at this point.
      ImageButton btnBack = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_change_audio;
      ImageButton btnChangeAudio = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnChangeAudio == null) {
        break missingId;
      }

      id = R.id.btn_export;
      TextView btnExport = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      ImageButton btnPlayPause = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.cb_safety_limiter;
      CheckBox cbSafetyLimiter = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbSafetyLimiter == null) {
        break missingId;
      }

      id = R.id.content_container;
      LinearLayout contentContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.content_scroll;
      NestedScrollView contentScroll = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.file_info_bar;
      LinearLayout fileInfoBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (fileInfoBar == null) {
        break missingId;
      }

      id = R.id.flow_quality;
      FlowLayout flowQuality = (FlowLayout) ViewBindings.findChildViewById(rootView, id);
      if (flowQuality == null) {
        break missingId;
      }

      id = R.id.iv_music_cover;
      ShapeableImageView ivMusicCover = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMusicCover == null) {
        break missingId;
      }

      id = R.id.loading_overlay;
      FrameLayout loadingOverlay = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.seek_frequency;
      SeekBar seekFrequency = (SeekBar) ViewBindings.findChildViewById(rootView, id);
      if (seekFrequency == null) {
        break missingId;
      }

      id = R.id.seek_gain;
      SeekBar seekGain = (SeekBar) ViewBindings.findChildViewById(rootView, id);
      if (seekGain == null) {
        break missingId;
      }

      id = R.id.seek_width;
      SeekBar seekWidth = (SeekBar) ViewBindings.findChildViewById(rootView, id);
      if (seekWidth == null) {
        break missingId;
      }

      id = R.id.title_bar;
      LinearLayout titleBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_audio_info;
      TextView tvAudioInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAudioInfo == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_frequency;
      TextView tvFrequency = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFrequency == null) {
        break missingId;
      }

      id = R.id.tv_gain;
      TextView tvGain = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvGain == null) {
        break missingId;
      }

      id = R.id.tv_loading_text;
      TextView tvLoadingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_width;
      TextView tvWidth = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvWidth == null) {
        break missingId;
      }

      // The root cast runs last, so a non-FrameLayout root is reported as ClassCastException only
      // when all 22 children exist.
      return new ActivityBassBoosterBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayPause, cbSafetyLimiter, contentContainer, contentScroll, fileInfoBar,
          flowQuality, ivMusicCover, loadingOverlay, seekFrequency, seekGain, seekWidth, titleBar,
          tvAudioInfo, tvFileName, tvFrequency, tvGain, tvLoadingText, tvTitle, tvWidth);
    }
    // id names the first absent view in check order. For example, if btn_back through flow_quality
    // are present but iv_music_cover is not, the message names iv_music_cover and the later IDs
    // are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException carrying the resource name, not as a null
    // return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
