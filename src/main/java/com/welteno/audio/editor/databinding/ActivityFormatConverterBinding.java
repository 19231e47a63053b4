/*
 * Holds direct references to the views of the activity_format_converter layout, so callers can
 * reach them without repeated id lookups. Both inflate overloads inflate that layout and pass its
 * root to bind, and bind is the only place that resolves the views and calls the constructor. bind
 * looks up every required id under the root and throws if any is absent, so a caller gets either a
 * complete binding or none. The view fields are final and set once, so they keep pointing at the
 * same views for the life of the binding.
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

public final class ActivityFormatConverterBinding implements ViewBinding {
  /**
   * Root of the layout hierarchy, returned by getRoot; it is typed as FrameLayout because bind
   * casts the view it receives to that type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public view field is non-null once construction succeeds, because bind calls the
   * constructor only after every lookup has returned a view.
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
  public final LinearLayout contentContainer;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final LinearLayout fileInfoBar;

  @NonNull
  public final FlowLayout flowBitrate;

  @NonNull
  public final FlowLayout flowChannel;

  @NonNull
  public final FlowLayout flowFormat;

  @NonNull
  public final FlowLayout flowSampleRate;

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
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, which has already found all nineteen arguments; the
   * constructor just stores the references and checks nothing itself.
   */
  private ActivityFormatConverterBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnChangeAudio, @NonNull TextView btnExport,
      @NonNull ImageButton btnPlayPause, @NonNull LinearLayout contentContainer,
      @NonNull NestedScrollView contentScroll, @NonNull LinearLayout fileInfoBar,
      @NonNull FlowLayout flowBitrate, @NonNull FlowLayout flowChannel,
      @NonNull FlowLayout flowFormat, @NonNull FlowLayout flowSampleRate,
      @NonNull ShapeableImageView ivMusicCover, @NonNull FrameLayout loadingOverlay,
      @NonNull LinearLayout titleBar, @NonNull TextView tvAudioInfo, @NonNull TextView tvFileName,
      @NonNull TextView tvLoadingText, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fileInfoBar = fileInfoBar;
    this.flowBitrate = flowBitrate;
    this.flowChannel = flowChannel;
    this.flowFormat = flowFormat;
    this.flowSampleRate = flowSampleRate;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the root that bind received, so the binding and the inflated hierarchy always share
   * one view tree.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays detached
   * for the caller to place.
   */
  @NonNull
  public static ActivityFormatConverterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null whenever attachToParent is true, because it is dereferenced to add the
   * view.
   */
  @NonNull
  public static ActivityFormatConverterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are generated for it, and attach is
    // always false: with attach true the inflater would return the parent, and bind needs the
    // layout root itself.
    View root = inflater.inflate(R.layout.activity_format_converter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds the binding from an already inflated hierarchy whose root is the layout's top-level
   * view, not a child of it or a container around it.
   */
  @NonNull
  public static ActivityFormatConverterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out of this labeled block and skips the constructor call; id is
    // assigned just before each lookup, so on the error path it still holds the id that failed.
    missingId: {
      id = R.id.btn_back;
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

      id = R.id.flow_bitrate;
      FlowLayout flowBitrate = ViewBindings.findChildViewById(rootView, id);
      if (flowBitrate == null) {
        break missingId;
      }

      id = R.id.flow_channel;
      FlowLayout flowChannel = ViewBindings.findChildViewById(rootView, id);
      if (flowChannel == null) {
        break missingId;
      }

      id = R.id.flow_format;
      FlowLayout flowFormat = ViewBindings.findChildViewById(rootView, id);
      if (flowFormat == null) {
        break missingId;
      }

      id = R.id.flow_sample_rate;
      FlowLayout flowSampleRate = ViewBindings.findChildViewById(rootView, id);
      if (flowSampleRate == null) {
        break missingId;
      }

      id = R.id.iv_music_cover;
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

      id = R.id.tv_audio_info;
      TextView tvAudioInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioInfo == null) {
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

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a FrameLayout.
      return new ActivityFormatConverterBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayPause, contentContainer, contentScroll, fileInfoBar, flowBitrate,
          flowChannel, flowFormat, flowSampleRate, ivMusicCover, loadingOverlay, titleBar,
          tvAudioInfo, tvFileName, tvLoadingText, tvTitle);
    }
    // Turns the failing numeric id back into its resource name for the message. For example, if
    // btn_export and tv_title are both absent, the checks stop at btn_export, the third one, and
    // only that id is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
