/*
 * Holds typed references to the views of the sample-rate converter screen layout, so callers can
 * reach each view without repeating id lookups. Both inflate methods build the tree from
 * R.layout.activity_sample_rate_converter and pass its root to bind. bind finds each required
 * child by id, casts it to the widget type its field expects, and hands all of them to the private
 * constructor. A binding therefore exists only when every listed view was found; otherwise bind
 * throws before any instance is created. The root stays private behind getRoot, while the children
 * are public final fields fixed at construction.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.FlowLayout;

import androidx.viewbinding.ViewBindings;

public final class ActivitySampleRateConverterBinding {
  /**
   * Root of the inflated tree; bind casts the supplied view to FrameLayout, so a tree with any
   * other root type fails with ClassCastException instead of producing a binding.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every public view field below is assigned once, in the constructor, and is never null, because
   * bind calls the constructor only after all of its lookups returned a view.
   */
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAudio;

  @NonNull
  public final TextView btnExport;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final LinearLayout cardSize;

  @NonNull
  public final LinearLayout fileInfoBar;

  @NonNull
  public final FlowLayout flowFormat;

  @NonNull
  public final ShapeableImageView ivMusicCover;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final RecyclerView rvSampleRates;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvCurrentSampleRate;

  @NonNull
  public final TextView tvCurrentSize;

  @NonNull
  public final TextView tvEstimatedSize;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvTargetSampleRate;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor just stores the references.
   */
  private ActivitySampleRateConverterBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnChangeAudio,
      @NonNull TextView btnExport, @NonNull ImageButton btnPlayPause,
      @NonNull LinearLayout cardSize, @NonNull LinearLayout fileInfoBar,
      @NonNull FlowLayout flowFormat, @NonNull ShapeableImageView ivMusicCover,
      @NonNull FrameLayout loadingOverlay, @NonNull RecyclerView rvSampleRates,
      @NonNull LinearLayout titleBar, @NonNull TextView tvAudioInfo,
      @NonNull TextView tvCurrentSampleRate, @NonNull TextView tvCurrentSize,
      @NonNull TextView tvEstimatedSize, @NonNull TextView tvFileName,
      @NonNull TextView tvLoadingText, @NonNull TextView tvTargetSampleRate,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.cardSize = cardSize;
    this.fileInfoBar = fileInfoBar;
    this.flowFormat = flowFormat;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.rvSampleRates = rvSampleRates;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvCurrentSampleRate = tvCurrentSampleRate;
    this.tvCurrentSize = tvCurrentSize;
    this.tvEstimatedSize = tvEstimatedSize;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvTargetSampleRate = tvTargetSampleRate;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySampleRateConverterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySampleRateConverterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_sample_rate_converter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a lookup fails here the root is already attached to parent
    // when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ActivitySampleRateConverterBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // id is reassigned before each lookup, so after a break it still holds the id that was not
    // found; the labeled block sends every failure to the single throw after it.
    missingId: {
      id = R.id.btn_back;
      // btn_back is checked first, so when it and later ids are all absent, btn_back is the one
      // reported.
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

      id = R.id.card_size;
      LinearLayout cardSize = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (cardSize == null) {
        break missingId;
      }

      id = R.id.file_info_bar;
      LinearLayout fileInfoBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (fileInfoBar == null) {
        break missingId;
      }

      id = R.id.flow_format;
      // Cast to the project's FlowLayout, so the view under flow_format must be that class or a
      // subclass of it.
      FlowLayout flowFormat = (FlowLayout) ViewBindings.findChildViewById(rootView, id);
      if (flowFormat == null) {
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

      id = R.id.rv_sample_rates;
      RecyclerView rvSampleRates = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvSampleRates == null) {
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

      id = R.id.tv_current_sample_rate;
      TextView tvCurrentSampleRate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentSampleRate == null) {
        break missingId;
      }

      id = R.id.tv_current_size;
      TextView tvCurrentSize = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentSize == null) {
        break missingId;
      }

      id = R.id.tv_estimated_size;
      TextView tvEstimatedSize = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEstimatedSize == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_loading_text;
      TextView tvLoadingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tv_target_sample_rate;
      TextView tvTargetSampleRate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTargetSampleRate == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all 19 lookups succeeded. Many arguments share the TextView type, so
      // swapping two of them would still compile but would store the wrong view in a field; the
      // order must match the constructor's parameters.
      return new ActivitySampleRateConverterBinding((FrameLayout) rootView, btnBack,
          btnChangeAudio, btnExport, btnPlayPause, cardSize, fileInfoBar, flowFormat, ivMusicCover,
          loadingOverlay, rvSampleRates, titleBar, tvAudioInfo, tvCurrentSampleRate, tvCurrentSize,
          tvEstimatedSize, tvFileName, tvLoadingText, tvTargetSampleRate, tvTitle);
    }
    // Turns the numeric id into its "package:id/name" form, for example
    // "com.welteno.audio.editor:id/tv_title".
    String missingId = rootView.getResources().getResourceName(id);
    // A mismatch between this class and its layout surfaces at the first bind, not later as a null
    // field; each call names at most one id even when several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
