/*
 * Gives typed, non-null references to the views of the activity_volume_normalize layout, whose
 * root is a FrameLayout. The inflate overloads build the tree from that layout and hand it to
 * bind, which finds all 19 required children by ID before it constructs anything. If any child is
 * absent, bind throws instead of returning a partly filled object, so every field of a returned
 * instance is set. The fields are final and are never reassigned.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;

public final class ActivityVolumeNormalizeBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot; it is the view passed to bind after the cast to
   * FrameLayout succeeds.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * All public fields are final and come only from bind's checked lookups, so a maintainer can use
   * them without null checks.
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

  /**
   * NestedScrollView comes from androidx.core rather than the framework, so the layout must use
   * that class, or a subclass of it, under this ID for bind's assignment to succeed.
   */
  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final LinearLayout fileInfoBar;

  @NonNull
  public final ShapeableImageView ivMusicCover;

  @NonNull
  public final FrameLayout loadingOverlay;

  /**
   * The RecyclerView is bound here only as a view reference; its adapter and layout manager are
   * not set by this class and must be supplied by whoever uses the binding.
   */
  @NonNull
  public final RecyclerView rvModes;

  /**
   * Both seek bars are plain framework SeekBar instances; this class sets no range, progress or
   * listener on them.
   */
  @NonNull
  public final SeekBar seekPeak;

  @NonNull
  public final SeekBar seekTarget;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvPeakValue;

  @NonNull
  public final TextView tvTargetValue;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private and free of checks; bind validates every argument before it calls this constructor.
   */
  private ActivityVolumeNormalizeBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnChangeAudio,
      @NonNull TextView btnExport, @NonNull ImageButton btnPlayPause,
      @NonNull LinearLayout contentContainer, @NonNull NestedScrollView contentScroll,
      @NonNull LinearLayout fileInfoBar, @NonNull ShapeableImageView ivMusicCover,
      @NonNull FrameLayout loadingOverlay, @NonNull RecyclerView rvModes, @NonNull SeekBar seekPeak,
      @NonNull SeekBar seekTarget, @NonNull LinearLayout titleBar, @NonNull TextView tvAudioInfo,
      @NonNull TextView tvFileName, @NonNull TextView tvLoadingText, @NonNull TextView tvPeakValue,
      @NonNull TextView tvTargetValue, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fileInfoBar = fileInfoBar;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.rvModes = rvModes;
    this.seekPeak = seekPeak;
    this.seekTarget = seekTarget;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvPeakValue = tvPeakValue;
    this.tvTargetValue = tvTargetValue;
    this.tvTitle = tvTitle;
  }

  /**
   * Overrides ViewBinding's getRoot with FrameLayout as the return type, so no cast is needed to
   * reach FrameLayout methods.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVolumeNormalizeBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root's layout_ attributes are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVolumeNormalizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attaching is never done by the inflater here,
    // only by the explicit addView below.
    View root = inflater.inflate(R.layout.activity_volume_normalize, parent, false);
    // A true attachToParent needs a non-null parent, and the view is added before bind checks its
    // children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVolumeNormalizeBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out and is reported by ID.
    int id;
    // The id variable outlives the block and holds the last ID tried, which is how the failure
    // path knows which view to name; if both contentScroll and rvModes were absent, contentScroll
    // would be reported because it is looked up first.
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

      id = R.id.rvModes;
      RecyclerView rvModes = ViewBindings.findChildViewById(rootView, id);
      if (rvModes == null) {
        break missingId;
      }

      id = R.id.seekPeak;
      SeekBar seekPeak = ViewBindings.findChildViewById(rootView, id);
      if (seekPeak == null) {
        break missingId;
      }

      id = R.id.seekTarget;
      SeekBar seekTarget = ViewBindings.findChildViewById(rootView, id);
      if (seekTarget == null) {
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

      id = R.id.tvPeakValue;
      TextView tvPeakValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPeakValue == null) {
        break missingId;
      }

      id = R.id.tvTargetValue;
      TextView tvTargetValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetValue == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Only reached when all 19 children were found; the FrameLayout cast then also requires the
      // root itself to be of that type.
      return new ActivityVolumeNormalizeBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayPause, contentContainer, contentScroll, fileInfoBar, ivMusicCover,
          loadingOverlay, rvModes, seekPeak, seekTarget, titleBar, tvAudioInfo, tvFileName,
          tvLoadingText, tvPeakValue, tvTargetValue, tvTitle);
    }
    // getResourceName returns the package:type/entry form of the ID, so the thrown message
    // identifies the view by its layout entry name rather than by its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
