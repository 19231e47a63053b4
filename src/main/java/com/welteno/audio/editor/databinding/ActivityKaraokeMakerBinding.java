/*
 * Collects typed references to the views of the activity_karaoke_maker layout, including several
 * buttons, three SeekBars and the TextViews next to them. The inflate overloads inflate the layout
 * and hand its root to bind, which resolves all twenty-five ids in a fixed order and creates the
 * binding only if every one is found. If any lookup fails, bind raises an exception naming that
 * id, so no partially filled instance ever exists. The binding only stores the references: it sets
 * no listeners and no values.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public final class ActivityKaraokeMakerBinding implements ViewBinding {
  /**
   * Top-level view of the layout; bind requires it to be a FrameLayout and getRoot hands back this
   * same instance.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * These fields are never null after construction, since bind aborts before the constructor if
   * any of them is missing.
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
  public final TextView btnPreviewMix;

  @NonNull
  public final TextView btnReRecord;

  /**
   * Bound as a plain ImageView, so callers only get ImageView methods through this field without a
   * cast.
   */
  @NonNull
  public final ImageView btnRecord;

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
  public final LinearLayout recordingControls;

  /**
   * The three SeekBars are bound alongside separate TextViews from tv_key_value, tv_reverb_value
   * and tv_tempo_value; nothing here links a bar to its text, so any syncing happens outside this
   * class.
   */
  @NonNull
  public final SeekBar seekKey;

  @NonNull
  public final SeekBar seekReverb;

  @NonNull
  public final SeekBar seekTempo;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvKeyValue;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvRecordStatus;

  @NonNull
  public final TextView tvReverbValue;

  @NonNull
  public final TextView tvTempoValue;

  @NonNull
  public final TextView tvTitle;

  /**
   * Reachable only through bind, which supplies the root and all twenty-five looked-up views; the
   * body only copies them into the final fields.
   */
  private ActivityKaraokeMakerBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnChangeAudio, @NonNull TextView btnExport,
      @NonNull ImageButton btnPlayPause, @NonNull TextView btnPreviewMix,
      @NonNull TextView btnReRecord, @NonNull ImageView btnRecord,
      @NonNull LinearLayout contentContainer, @NonNull NestedScrollView contentScroll,
      @NonNull LinearLayout fileInfoBar, @NonNull ShapeableImageView ivMusicCover,
      @NonNull FrameLayout loadingOverlay, @NonNull LinearLayout recordingControls,
      @NonNull SeekBar seekKey, @NonNull SeekBar seekReverb, @NonNull SeekBar seekTempo,
      @NonNull LinearLayout titleBar, @NonNull TextView tvAudioInfo, @NonNull TextView tvFileName,
      @NonNull TextView tvKeyValue, @NonNull TextView tvLoadingText,
      @NonNull TextView tvRecordStatus, @NonNull TextView tvReverbValue,
      @NonNull TextView tvTempoValue, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.btnPreviewMix = btnPreviewMix;
    this.btnReRecord = btnReRecord;
    this.btnRecord = btnRecord;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fileInfoBar = fileInfoBar;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.recordingControls = recordingControls;
    this.seekKey = seekKey;
    this.seekReverb = seekReverb;
    this.seekTempo = seekTempo;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvFileName = tvFileName;
    this.tvKeyValue = tvKeyValue;
    this.tvLoadingText = tvLoadingText;
    this.tvRecordStatus = tvRecordStatus;
    this.tvReverbValue = tvReverbValue;
    this.tvTempoValue = tvTempoValue;
    this.tvTitle = tvTitle;
  }

  /**
   * Always the exact view passed to bind, so adding or removing it moves every bound view with it.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form that inflates detached, with no parent to derive layout params from.
   */
  @NonNull
  public static ActivityKaraokeMakerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, since parent.addView is called on it directly.
   */
  @NonNull
  public static ActivityKaraokeMakerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the return value equal to the layout's own root, which is
    // what bind expects; the parent, if given, only shapes the root's layout params.
    View root = inflater.inflate(R.layout.activity_karaoke_maker, parent, false);
    // The root is added by hand after inflation, so it ends up attached just as inflating with
    // attach true would leave it, while bind still receives the root rather than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts an existing hierarchy; rootView must be the layout's FrameLayout root, or the final
   * cast fails even when every id is found.
   */
  @NonNull
  public static ActivityKaraokeMakerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each null result breaks out of this block; because id was set before the lookup, the code
    // after the block knows which view was missing.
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

      id = R.id.btn_preview_mix;
      TextView btnPreviewMix = ViewBindings.findChildViewById(rootView, id);
      if (btnPreviewMix == null) {
        break missingId;
      }

      id = R.id.btn_re_record;
      TextView btnReRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnReRecord == null) {
        break missingId;
      }

      id = R.id.btn_record;
      ImageView btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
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

      id = R.id.recording_controls;
      LinearLayout recordingControls = ViewBindings.findChildViewById(rootView, id);
      if (recordingControls == null) {
        break missingId;
      }

      id = R.id.seek_key;
      SeekBar seekKey = ViewBindings.findChildViewById(rootView, id);
      if (seekKey == null) {
        break missingId;
      }

      id = R.id.seek_reverb;
      SeekBar seekReverb = ViewBindings.findChildViewById(rootView, id);
      if (seekReverb == null) {
        break missingId;
      }

      id = R.id.seek_tempo;
      SeekBar seekTempo = ViewBindings.findChildViewById(rootView, id);
      if (seekTempo == null) {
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

      id = R.id.tv_key_value;
      TextView tvKeyValue = ViewBindings.findChildViewById(rootView, id);
      if (tvKeyValue == null) {
        break missingId;
      }

      id = R.id.tv_loading_text;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tv_record_status;
      TextView tvRecordStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordStatus == null) {
        break missingId;
      }

      id = R.id.tv_reverb_value;
      TextView tvReverbValue = ViewBindings.findChildViewById(rootView, id);
      if (tvReverbValue == null) {
        break missingId;
      }

      id = R.id.tv_tempo_value;
      TextView tvTempoValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTempoValue == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Only reached with all twenty-five views present; the FrameLayout cast is checked here,
      // after the lookups, so a wrongly typed root with valid children fails with
      // ClassCastException rather than the missing-view error.
      return new ActivityKaraokeMakerBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayPause, btnPreviewMix, btnReRecord, btnRecord, contentContainer,
          contentScroll, fileInfoBar, ivMusicCover, loadingOverlay, recordingControls, seekKey,
          seekReverb, seekTempo, titleBar, tvAudioInfo, tvFileName, tvKeyValue, tvLoadingText,
          tvRecordStatus, tvReverbValue, tvTempoValue, tvTitle);
    }
    // Resolves the failing id to its resource name. For example, if only seek_reverb is absent,
    // the lookups stop at the fifteenth check and the message names seek_reverb; the ten ids after
    // it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
