/*
 * Wraps the activity_reverse_audio layout in an object whose final fields point straight at its 14
 * named child views. The two inflate overloads create the view tree and always finish by calling
 * bind. bind resolves each id in a fixed order and either builds the object or throws, naming the
 * first id it could not find. Because every field is checked before construction, holders of an
 * instance can use any field without a null check.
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

/**
 * Lets the object be used wherever a ViewBinding is expected; getRoot is the only method that
 * contract requires here.
 */
public final class ActivityReverseAudioBinding implements ViewBinding {
  /**
   * The FrameLayout that bind received. It is reachable from outside only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAudio;

  /**
   * Typed as TextView, so it offers only TextView methods to callers.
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
   * Only bind calls this constructor, after every lookup has succeeded. Keep the parameter list in
   * the same order as the call in bind, since a reordering among same-typed parameters would
   * compile unnoticed.
   */
  private ActivityReverseAudioBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnChangeAudio, @NonNull TextView btnExport,
      @NonNull ImageButton btnPlayPause, @NonNull LinearLayout contentContainer,
      @NonNull NestedScrollView contentScroll, @NonNull LinearLayout fileInfoBar,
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
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Always the same instance, the one passed to bind.
    return rootView;
  }

  @NonNull
  public static ActivityReverseAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment. The returned root has no container until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReverseAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching. The inflater still uses parent to build
    // the root's LayoutParams, and the actual attachment happens in addView just after.
    View root = inflater.inflate(R.layout.activity_reverse_audio, parent, false);
    // parent is dereferenced when this flag is true, so it must not be null in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after addView, so a failed lookup leaves the root attached to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityReverseAudioBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block with its id set.
    int id;
    // Each failed check breaks out of this block to the throw below. id keeps the last value
    // assigned, which is the id whose lookup returned null.
    missingId: {
      id = R.id.btn_back;
      // Only views beneath rootView are searched, not rootView itself.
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

      // Runs only if all 14 lookups found a view. The locals go in constructor order.
      return new ActivityReverseAudioBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayPause, contentContainer, contentScroll, fileInfoBar, ivMusicCover,
          loadingOverlay, titleBar, tvAudioInfo, tvFileName, tvLoadingText, tvTitle);
    }
    // Converts the failing id to its resource name, so the message shows a readable name instead
    // of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with the resolved name appended, making the missing view
    // identifiable from the stack trace alone.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
