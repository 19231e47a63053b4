/*
 * Binds the views of the loop-audio screen to typed final fields so callers can reach each one
 * without their own findViewById calls. Both inflate overloads build the tree from
 * R.layout.activity_loop_audio and pass its root to bind. bind looks up every required child view
 * by id in a fixed order and hands them, with the root, to the private constructor. None of the
 * views is optional: the first failed lookup makes bind throw before any instance exists, so each
 * field of a returned binding is non-null.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.VolumeSliderView;

/**
 * Instances come only from bind, because the constructor is private. The public fields are final,
 * so a binding keeps pointing at the same views for as long as it is held.
 */
public final class ActivityLoopAudioBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. bind casts the given root to FrameLayout, so the
   * top-level element of the layout must be a FrameLayout or that cast throws ClassCastException.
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
  public final ImageView btnMinus;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageView btnPlus;

  @NonNull
  public final LinearLayout cardChangeInfo;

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

  /**
   * Typed as the app's own VolumeSliderView. findChildViewById returns whatever type the
   * assignment asks for without checking it, so if the seek_loop element in the layout is some
   * other class, bind fails with ClassCastException at that lookup rather than with the
   * missing-view error.
   */
  @NonNull
  public final VolumeSliderView seekLoop;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvLoopCount;

  @NonNull
  public final TextView tvOriginalDuration;

  @NonNull
  public final TextView tvOutputDuration;

  @NonNull
  public final TextView tvTitle;

  private ActivityLoopAudioBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnChangeAudio, @NonNull TextView btnExport,
      @NonNull ImageView btnMinus, @NonNull ImageButton btnPlayPause, @NonNull ImageView btnPlus,
      @NonNull LinearLayout cardChangeInfo, @NonNull LinearLayout contentContainer,
      @NonNull NestedScrollView contentScroll, @NonNull LinearLayout fileInfoBar,
      @NonNull ShapeableImageView ivMusicCover, @NonNull FrameLayout loadingOverlay,
      @NonNull VolumeSliderView seekLoop, @NonNull LinearLayout titleBar,
      @NonNull TextView tvAudioInfo, @NonNull TextView tvFileName, @NonNull TextView tvLoadingText,
      @NonNull TextView tvLoopCount, @NonNull TextView tvOriginalDuration,
      @NonNull TextView tvOutputDuration, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnMinus = btnMinus;
    this.btnPlayPause = btnPlayPause;
    this.btnPlus = btnPlus;
    this.cardChangeInfo = cardChangeInfo;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fileInfoBar = fileInfoBar;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.seekLoop = seekLoop;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvLoopCount = tvLoopCount;
    this.tvOriginalDuration = tvOriginalDuration;
    this.tvOutputDuration = tvOutputDuration;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the same view that was passed to bind, typed as FrameLayout so callers can use
   * layout-specific methods without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with a null parent and attachToParent false. The root is
   * neither attached nor given layout params from a parent.
   */
  @NonNull
  public static ActivityLoopAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoopAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because LayoutInflater would otherwise return the parent
    // instead of the layout's root, and bind needs the root. A non-null parent still supplies
    // layout params for the root.
    View root = inflater.inflate(R.layout.activity_loop_audio, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups stop at the first miss, so when several views are absent only the earliest in this
   * order is reported. For example, if both btn_export and tv_title are missing, the message names
   * btn_export. A root that contains every view still fails later if it is not a FrameLayout.
   */
  @NonNull
  public static ActivityLoopAudioBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Each failed check breaks out of this labeled block, which skips the return and lands on the
    // shared error path below. The throw is therefore written once rather than once per view.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_changeAudio;
      ImageButton btnChangeAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeAudio == null) {
        break missingId;
      }

      id = R.id.btn_export;
      TextView btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btn_minus;
      ImageView btnMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnMinus == null) {
        break missingId;
      }

      id = R.id.btn_playPause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_plus;
      ImageView btnPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnPlus == null) {
        break missingId;
      }

      id = R.id.card_changeInfo;
      LinearLayout cardChangeInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardChangeInfo == null) {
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

      id = R.id.fileInfoBar;
      LinearLayout fileInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (fileInfoBar == null) {
        break missingId;
      }

      id = R.id.iv_MusicCover;
      ShapeableImageView ivMusicCover = ViewBindings.findChildViewById(rootView, id);
      if (ivMusicCover == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.seek_loop;
      VolumeSliderView seekLoop = ViewBindings.findChildViewById(rootView, id);
      if (seekLoop == null) {
        break missingId;
      }

      id = R.id.titleBar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_audioInfo;
      TextView tvAudioInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioInfo == null) {
        break missingId;
      }

      id = R.id.tv_fileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_loadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tv_loopCount;
      TextView tvLoopCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLoopCount == null) {
        break missingId;
      }

      id = R.id.tv_originalDuration;
      TextView tvOriginalDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalDuration == null) {
        break missingId;
      }

      id = R.id.tv_outputDuration;
      TextView tvOutputDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvOutputDuration == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityLoopAudioBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnMinus, btnPlayPause, btnPlus, cardChangeInfo, contentContainer,
          contentScroll, fileInfoBar, ivMusicCover, loadingOverlay, seekLoop, titleBar, tvAudioInfo,
          tvFileName, tvLoadingText, tvLoopCount, tvOriginalDuration, tvOutputDuration, tvTitle);
    }
    // This point is reached only through a break, so id still holds the lookup that failed. The
    // name has the form "package:id/entry", for example
    // "com.welteno.audio.editor:id/tv_loopCount".
    String missingId = rootView.getResources().getResourceName(id);
    // This exception surfaces when the layout and this class disagree, such as a view renamed or
    // removed in the layout resource but still looked up here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
