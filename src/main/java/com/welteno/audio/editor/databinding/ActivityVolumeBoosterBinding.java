/*
 * Gives typed, non-null references to the views of the activity_volume_booster layout, whose root
 * is a FrameLayout. The two inflate overloads build the view tree from that layout and pass it to
 * bind; callers that inflated or obtained the tree themselves can call bind directly. bind
 * resolves every required child by ID and only then calls the private constructor, so any instance
 * it returns has all fields set. A missing child ends the call with a NullPointerException naming
 * that ID. An instance holds nothing but these references, and none of them change after
 * construction.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.VolumeSliderView;
import com.welteno.audio.editor.view.WaveformView;

public final class ActivityVolumeBoosterBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and reached through getRoot; it is the same View that was
   * passed to bind, cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAudio;

  @NonNull
  public final TextView btnExport;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageView btnVolMinus;

  @NonNull
  public final ImageView btnVolPlus;

  @NonNull
  public final ImageButton btnZoomIn;

  @NonNull
  public final ImageButton btnZoomOut;

  @NonNull
  public final LinearLayout fileInfoBar;

  @NonNull
  public final ShapeableImageView ivMusicCover;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final LinearLayout playbackControlRow;

  @NonNull
  public final LinearLayout presetChipContainer;

  /**
   * Declared as the app's own VolumeSliderView, so the view with this ID must be that class or a
   * subclass; a view of another class fails with ClassCastException when bind assigns the lookup
   * result.
   */
  @NonNull
  public final VolumeSliderView seekbarVolume;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvPosition;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVolumeDb;

  @NonNull
  public final TextView tvVolumePercent;

  @NonNull
  public final WaveformView waveformView;

  @NonNull
  public final LinearLayout zoomControls;

  /**
   * Private, so bind is the only way to get an instance; the constructor only stores its arguments
   * and does no checks of its own.
   */
  private ActivityVolumeBoosterBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnChangeAudio,
      @NonNull TextView btnExport, @NonNull ImageButton btnPlayPause,
      @NonNull ImageView btnVolMinus, @NonNull ImageView btnVolPlus,
      @NonNull ImageButton btnZoomIn, @NonNull ImageButton btnZoomOut,
      @NonNull LinearLayout fileInfoBar, @NonNull ShapeableImageView ivMusicCover,
      @NonNull FrameLayout loadingOverlay, @NonNull LinearLayout playbackControlRow,
      @NonNull LinearLayout presetChipContainer, @NonNull VolumeSliderView seekbarVolume,
      @NonNull LinearLayout titleBar, @NonNull TextView tvAudioInfo, @NonNull TextView tvFileName,
      @NonNull TextView tvLoadingText, @NonNull TextView tvPosition, @NonNull TextView tvTitle,
      @NonNull TextView tvVolumeDb, @NonNull TextView tvVolumePercent,
      @NonNull WaveformView waveformView, @NonNull LinearLayout zoomControls) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.btnVolMinus = btnVolMinus;
    this.btnVolPlus = btnVolPlus;
    this.btnZoomIn = btnZoomIn;
    this.btnZoomOut = btnZoomOut;
    this.fileInfoBar = fileInfoBar;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.playbackControlRow = playbackControlRow;
    this.presetChipContainer = presetChipContainer;
    this.seekbarVolume = seekbarVolume;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvPosition = tvPosition;
    this.tvTitle = tvTitle;
    this.tvVolumeDb = tvVolumeDb;
    this.tvVolumePercent = tvVolumePercent;
    this.waveformView = waveformView;
    this.zoomControls = zoomControls;
  }

  /**
   * Implements ViewBinding with a narrowed FrameLayout return type, so callers can use FrameLayout
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVolumeBoosterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root is inflated on its own, so its layout_ attributes
    // are not turned into layout params for any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVolumeBoosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent but always with attach set to false, so the inflater can build layout
    // params from the parent while the attaching itself is left to the step below.
    View root = inflater.inflate(R.layout.activity_volume_booster, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly; the view is added before bind runs, so it stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVolumeBoosterBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out and is reported by ID.
    int id;
    // Because every break jumps past this labeled block with id still holding the ID just tried,
    // the message below names exactly that view. Lookups follow the field order, so if both
    // btnBack and tvTitle were missing, only btnBack would be reported.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnChangeAudio;
      ImageButton btnChangeAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeAudio == null) {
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

      id = R.id.btnVolMinus;
      ImageView btnVolMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnVolMinus == null) {
        break missingId;
      }

      id = R.id.btnVolPlus;
      ImageView btnVolPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnVolPlus == null) {
        break missingId;
      }

      id = R.id.btnZoomIn;
      ImageButton btnZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomIn == null) {
        break missingId;
      }

      id = R.id.btnZoomOut;
      ImageButton btnZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomOut == null) {
        break missingId;
      }

      id = R.id.fileInfoBar;
      LinearLayout fileInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (fileInfoBar == null) {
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

      id = R.id.playbackControlRow;
      LinearLayout playbackControlRow = ViewBindings.findChildViewById(rootView, id);
      if (playbackControlRow == null) {
        break missingId;
      }

      id = R.id.presetChipContainer;
      LinearLayout presetChipContainer = ViewBindings.findChildViewById(rootView, id);
      if (presetChipContainer == null) {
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

      id = R.id.tvAudioInfo;
      TextView tvAudioInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioInfo == null) {
        break missingId;
      }

      id = R.id.tvFileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tvLoadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tvPosition;
      TextView tvPosition = ViewBindings.findChildViewById(rootView, id);
      if (tvPosition == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvVolumeDb;
      TextView tvVolumeDb = ViewBindings.findChildViewById(rootView, id);
      if (tvVolumeDb == null) {
        break missingId;
      }

      id = R.id.tvVolumePercent;
      TextView tvVolumePercent = ViewBindings.findChildViewById(rootView, id);
      if (tvVolumePercent == null) {
        break missingId;
      }

      id = R.id.waveformView;
      WaveformView waveformView = ViewBindings.findChildViewById(rootView, id);
      if (waveformView == null) {
        break missingId;
      }

      id = R.id.zoomControls;
      LinearLayout zoomControls = ViewBindings.findChildViewById(rootView, id);
      if (zoomControls == null) {
        break missingId;
      }

      // Reached only after all 24 lookups succeed; the cast also requires the root itself to be a
      // FrameLayout, otherwise it throws ClassCastException here.
      return new ActivityVolumeBoosterBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayPause, btnVolMinus, btnVolPlus, btnZoomIn, btnZoomOut, fileInfoBar,
          ivMusicCover, loadingOverlay, playbackControlRow, presetChipContainer, seekbarVolume,
          titleBar, tvAudioInfo, tvFileName, tvLoadingText, tvPosition, tvTitle, tvVolumeDb,
          tvVolumePercent, waveformView, zoomControls);
    }
    // getResourceName gives the full package:type/entry name, so the message ends with id/ and the
    // view's entry name; the exception is a NullPointerException even though nothing null was
    // dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
