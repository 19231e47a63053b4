/*
 * Holds typed references to the views of the activity_reverb layout so callers can reach them
 * without their own findViewById calls. Either inflate overload builds the view tree and hands its
 * root to bind. bind looks up each of the 23 child views by id, stops at the first one not found
 * and throws, and otherwise passes them all to the private constructor. Every field is final and
 * set once, and getRoot returns the FrameLayout that bind received.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.FlowLayout;

/**
 * Implementing ViewBinding lets generic code ask any binding for its root through getRoot without
 * knowing the concrete class.
 */
public final class ActivityReverbBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is typed FrameLayout because bind casts the
   * layout root to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAudio;

  /**
   * Declared as a TextView, not a button class, so callers get only TextView methods here unless
   * they cast.
   */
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
  public final FlowLayout flowPreset;

  @NonNull
  public final ShapeableImageView ivMusicCover;

  @NonNull
  public final FrameLayout loadingOverlay;

  /**
   * The four SeekBars are separate fields, and nothing in this class links a bar to the TextView
   * that shows its value; any such pairing is made by the caller.
   */
  @NonNull
  public final SeekBar seekDamp;

  @NonNull
  public final SeekBar seekGain;

  @NonNull
  public final SeekBar seekMix;

  @NonNull
  public final SeekBar seekRoomSize;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvDampValue;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvGainValue;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvMixValue;

  @NonNull
  public final TextView tvRoomSizeValue;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so the only way to build an instance is through bind, which has already checked every
   * argument for null. The argument order must match the call at the end of bind: many parameters
   * share a type, so a swapped pair would still compile and silently misassign views.
   */
  private ActivityReverbBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnChangeAudio, @NonNull TextView btnExport,
      @NonNull ImageButton btnPlayPause, @NonNull LinearLayout contentContainer,
      @NonNull NestedScrollView contentScroll, @NonNull LinearLayout fileInfoBar,
      @NonNull FlowLayout flowPreset, @NonNull ShapeableImageView ivMusicCover,
      @NonNull FrameLayout loadingOverlay, @NonNull SeekBar seekDamp, @NonNull SeekBar seekGain,
      @NonNull SeekBar seekMix, @NonNull SeekBar seekRoomSize, @NonNull LinearLayout titleBar,
      @NonNull TextView tvAudioInfo, @NonNull TextView tvDampValue, @NonNull TextView tvFileName,
      @NonNull TextView tvGainValue, @NonNull TextView tvLoadingText, @NonNull TextView tvMixValue,
      @NonNull TextView tvRoomSizeValue, @NonNull TextView tvTitle) {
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
    this.seekDamp = seekDamp;
    this.seekGain = seekGain;
    this.seekMix = seekMix;
    this.seekRoomSize = seekRoomSize;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvDampValue = tvDampValue;
    this.tvFileName = tvFileName;
    this.tvGainValue = tvGainValue;
    this.tvLoadingText = tvLoadingText;
    this.tvMixValue = tvMixValue;
    this.tvRoomSizeValue = tvRoomSizeValue;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReverbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReverbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater derive LayoutParams for the root
    // from parent, while attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.activity_reverb, parent, false);
    // When attachToParent is true, parent must be non-null because it is dereferenced on the next
    // line.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment. If a required view is absent, the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityReverbBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block with its id set.
    int id;
    // Labeled block: a break skips the return and falls through to the throw below, with id
    // holding the first id not found in the order listed. For example, if both seek_gain and
    // tv_title are absent, only seek_gain is reported.
    missingId: {
      id = R.id.btn_back;
      // findChildViewById searches the views below rootView, so rootView's own id is never matched
      // here. The result is checked against the declared local type, so a view with this id but a
      // different class fails with ClassCastException rather than a null.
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

      id = R.id.file_info_bar;
      LinearLayout fileInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (fileInfoBar == null) {
        break missingId;
      }

      id = R.id.flow_preset;
      FlowLayout flowPreset = ViewBindings.findChildViewById(rootView, id);
      if (flowPreset == null) {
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

      id = R.id.seek_damp;
      SeekBar seekDamp = ViewBindings.findChildViewById(rootView, id);
      if (seekDamp == null) {
        break missingId;
      }

      id = R.id.seek_gain;
      SeekBar seekGain = ViewBindings.findChildViewById(rootView, id);
      if (seekGain == null) {
        break missingId;
      }

      id = R.id.seek_mix;
      SeekBar seekMix = ViewBindings.findChildViewById(rootView, id);
      if (seekMix == null) {
        break missingId;
      }

      id = R.id.seek_room_size;
      SeekBar seekRoomSize = ViewBindings.findChildViewById(rootView, id);
      if (seekRoomSize == null) {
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

      id = R.id.tv_damp_value;
      TextView tvDampValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDampValue == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_gain_value;
      TextView tvGainValue = ViewBindings.findChildViewById(rootView, id);
      if (tvGainValue == null) {
        break missingId;
      }

      id = R.id.tv_loading_text;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tv_mix_value;
      TextView tvMixValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMixValue == null) {
        break missingId;
      }

      id = R.id.tv_room_size_value;
      TextView tvRoomSizeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRoomSizeValue == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all 23 lookups returned non-null. Arguments are passed positionally in
      // the constructor's parameter order.
      return new ActivityReverbBinding((FrameLayout) rootView, btnBack, btnChangeAudio, btnExport,
          btnPlayPause, contentContainer, contentScroll, fileInfoBar, flowPreset, ivMusicCover,
          loadingOverlay, seekDamp, seekGain, seekMix, seekRoomSize, titleBar, tvAudioInfo,
          tvDampValue, tvFileName, tvGainValue, tvLoadingText, tvMixValue, tvRoomSizeValue, tvTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception message carries that name, so a layout that lacks a required view fails at
    // bind time and says which id it could not find.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
