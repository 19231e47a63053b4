/*
 * Maps the views of the activity_bass_booster layout onto typed, final public fields, so a screen
 * can reach every control without its own lookups. It works exactly like the auto-tune binding.
 * inflate builds the tree and hands it to bind, and bind checks 22 required child IDs in a fixed
 * order. It throws on the first one that is absent and only then calls the private constructor.
 * Three stock SeekBars, a CheckBox and the app's FlowLayout replace the auto-tune screen's custom
 * sliders and key/scale pickers.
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

import androidx.core.widget.NestedScrollView;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.VolumeSliderView;

import androidx.viewbinding.ViewBindings;

public final class ActivityAutoTuneBinding {
  /**
   * The root FrameLayout that bind received, kept private and exposed through getRoot.
   */
  private final FrameLayout rootView;

  public final ImageButton btnBack;

  public final ImageButton btnChangeAudio;

  /**
   * Typed as ImageView although named as a button. The view at btn_correction_minus must be an
   * ImageView or a subclass such as ImageButton, or the cast in bind throws ClassCastException.
   */
  public final ImageView btnCorrectionMinus;

  public final ImageView btnCorrectionPlus;

  /**
   * A TextView serves as the export control, so the layout element must be a TextView or a
   * subclass (Button qualifies) for bind's cast to succeed.
   */
  public final TextView btnExport;

  public final ImageButton btnPlayPause;

  public final ImageView btnToleranceMinus;

  public final ImageView btnTolerancePlus;

  public final LinearLayout contentContainer;

  public final NestedScrollView contentScroll;

  public final LinearLayout fileInfoBar;

  public final ShapeableImageView ivMusicCover;

  public final LinearLayout keyColumn;

  public final LinearLayout keyPicker;

  public final LinearLayout keyScaleSection;

  public final FrameLayout loadingOverlay;

  public final LinearLayout scaleColumn;

  public final LinearLayout scalePicker;

  /**
   * Bound to the app's VolumeSliderView rather than a stock SeekBar. Changing the layout element's
   * class without changing this type makes bind fail with ClassCastException.
   */
  public final VolumeSliderView seekCorrection;

  public final VolumeSliderView seekTolerance;

  public final LinearLayout titleBar;

  public final TextView tvAudioInfo;

  public final TextView tvCorrectionSpeed;

  public final TextView tvFileName;

  public final TextView tvKeyValue;

  public final TextView tvLoadingText;

  public final TextView tvScaleValue;

  public final TextView tvTitle;

  public final TextView tvTolerance;

  /**
   * Private and unchecked. It only stores what bind passes in after bind has null-checked every
   * view, so a binding can never carry a null field.
   */
  private ActivityAutoTuneBinding(FrameLayout rootView, ImageButton btnBack,
      ImageButton btnChangeAudio, ImageView btnCorrectionMinus,
      ImageView btnCorrectionPlus, TextView btnExport,
      ImageButton btnPlayPause, ImageView btnToleranceMinus,
      ImageView btnTolerancePlus, LinearLayout contentContainer,
      NestedScrollView contentScroll, LinearLayout fileInfoBar,
      ShapeableImageView ivMusicCover, LinearLayout keyColumn,
      LinearLayout keyPicker, LinearLayout keyScaleSection,
      FrameLayout loadingOverlay, LinearLayout scaleColumn,
      LinearLayout scalePicker, VolumeSliderView seekCorrection,
      VolumeSliderView seekTolerance, LinearLayout titleBar,
      TextView tvAudioInfo, TextView tvCorrectionSpeed,
      TextView tvFileName, TextView tvKeyValue, TextView tvLoadingText,
      TextView tvScaleValue, TextView tvTitle, TextView tvTolerance) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnCorrectionMinus = btnCorrectionMinus;
    this.btnCorrectionPlus = btnCorrectionPlus;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.btnToleranceMinus = btnToleranceMinus;
    this.btnTolerancePlus = btnTolerancePlus;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fileInfoBar = fileInfoBar;
    this.ivMusicCover = ivMusicCover;
    this.keyColumn = keyColumn;
    this.keyPicker = keyPicker;
    this.keyScaleSection = keyScaleSection;
    this.loadingOverlay = loadingOverlay;
    this.scaleColumn = scaleColumn;
    this.scalePicker = scalePicker;
    this.seekCorrection = seekCorrection;
    this.seekTolerance = seekTolerance;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvCorrectionSpeed = tvCorrectionSpeed;
    this.tvFileName = tvFileName;
    this.tvKeyValue = tvKeyValue;
    this.tvLoadingText = tvLoadingText;
    this.tvScaleValue = tvScaleValue;
    this.tvTitle = tvTitle;
    this.tvTolerance = tvTolerance;
  }

  /**
   * Returns the exact view given to bind; after inflate that is the freshly inflated tree.
   */
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the layout's root layout parameters have nothing to resolve against, and the
   * tree is never attached anywhere.
   */
  public static ActivityAutoTuneBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityAutoTuneBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches by hand below. The parent is used only to
    // build the root's layout parameters.
    View root = inflater.inflate(R.layout.activity_auto_tune, parent, false);
    // If attachToParent is true while parent is null, addView throws NullPointerException before
    // any lookup happens.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing ID throws with the root already added to the
    // parent.
    return bind(root);
  }

  /**
   * Binds an existing tree: either returns a binding with every field non-null or throws, never
   * returns null.
   */
  public static ActivityAutoTuneBinding bind(View rootView) {
    // Declared outside the labelled block so the failure path below can still read the ID that was
    // being looked up when the block was left.
    int id;
    // Any break out of this block skips the return and lands on the throw, which makes the lookups
    // all-or-nothing.
    missingId: {
      id = R.id.btn_back;
      // The cast happens before the null check; a null result passes the cast and is caught on the
      // next line, while a view of the wrong class throws ClassCastException here instead.
      ImageButton btnBack = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_change_audio;
      ImageButton btnChangeAudio = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnChangeAudio == null) {
        break missingId;
      }

      id = R.id.btn_correction_minus;
      ImageView btnCorrectionMinus = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnCorrectionMinus == null) {
        break missingId;
      }

      id = R.id.btn_correction_plus;
      ImageView btnCorrectionPlus = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnCorrectionPlus == null) {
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

      id = R.id.btn_tolerance_minus;
      ImageView btnToleranceMinus = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnToleranceMinus == null) {
        break missingId;
      }

      id = R.id.btn_tolerance_plus;
      ImageView btnTolerancePlus = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnTolerancePlus == null) {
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

      id = R.id.iv_music_cover;
      ShapeableImageView ivMusicCover = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMusicCover == null) {
        break missingId;
      }

      id = R.id.key_column;
      LinearLayout keyColumn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (keyColumn == null) {
        break missingId;
      }

      id = R.id.key_picker;
      LinearLayout keyPicker = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (keyPicker == null) {
        break missingId;
      }

      id = R.id.key_scale_section;
      LinearLayout keyScaleSection = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (keyScaleSection == null) {
        break missingId;
      }

      id = R.id.loading_overlay;
      FrameLayout loadingOverlay = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.scale_column;
      LinearLayout scaleColumn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (scaleColumn == null) {
        break missingId;
      }

      id = R.id.scale_picker;
      LinearLayout scalePicker = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (scalePicker == null) {
        break missingId;
      }

      id = R.id.seek_correction;
      VolumeSliderView seekCorrection = (VolumeSliderView) ViewBindings.findChildViewById(rootView, id);
      if (seekCorrection == null) {
        break missingId;
      }

      id = R.id.seek_tolerance;
      VolumeSliderView seekTolerance = (VolumeSliderView) ViewBindings.findChildViewById(rootView, id);
      if (seekTolerance == null) {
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

      id = R.id.tv_correction_speed;
      TextView tvCorrectionSpeed = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCorrectionSpeed == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_key_value;
      TextView tvKeyValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvKeyValue == null) {
        break missingId;
      }

      id = R.id.tv_loading_text;
      TextView tvLoadingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tv_scale_value;
      TextView tvScaleValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvScaleValue == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_tolerance;
      TextView tvTolerance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTolerance == null) {
        break missingId;
      }

      // The root itself is cast only after all 29 children are found, so a root that is not a
      // FrameLayout fails with ClassCastException rather than the missing-ID error.
      return new ActivityAutoTuneBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnCorrectionMinus, btnCorrectionPlus, btnExport, btnPlayPause, btnToleranceMinus,
          btnTolerancePlus, contentContainer, contentScroll, fileInfoBar, ivMusicCover, keyColumn,
          keyPicker, keyScaleSection, loadingOverlay, scaleColumn, scalePicker, seekCorrection,
          seekTolerance, titleBar, tvAudioInfo, tvCorrectionSpeed, tvFileName, tvKeyValue,
          tvLoadingText, tvScaleValue, tvTitle, tvTolerance);
    }
    // Reached only through a break. id still holds the first ID in check order that was missing:
    // if btn_back and btn_change_audio resolve but btn_correction_minus does not, id is
    // R.id.btn_correction_minus, and no later ID is ever checked. getResourceName turns it into
    // the full readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals a missing view as NullPointerException; callers that want to recover must catch that
    // type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
