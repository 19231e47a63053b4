/*
 * Collects the vocal remover screen's views into typed final fields, with a FrameLayout as the
 * root that holds them. Inflate calls go through bind, which searches the root for each of
 * eighteen child ids in a fixed order and builds the binding only if every one is found. The first
 * absent id stops the search and is reported in a NullPointerException. Among the fields are two
 * CheckBox options, a FlowLayout from the app's own view package, a scroll container, and a
 * loading overlay with its text, all fixed for the binding's life.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

/**
 * Implements ViewBinding, so code written against that interface can take this object and call
 * getRoot without knowing the concrete layout.
 */
public final class ActivityVocalRemoverBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAudio;

  /**
   * Declared as a TextView despite its name, so code using this field gets only TextView methods.
   */
  @NonNull
  public final TextView btnExport;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final CheckBox cbPreserveBass;

  @NonNull
  public final CheckBox cbPreserveTreble;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final LinearLayout fileInfoBar;

  /**
   * Typed as the app's FlowLayout, so caller code gets that class directly, with no cast.
   */
  @NonNull
  public final FlowLayout flowMode;

  @NonNull
  public final ShapeableImageView ivMusicCover;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final LinearLayout optionsContainer;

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
   * Private. bind is the only place that supplies all nineteen references, so every field is
   * non-null from the start.
   */
  private ActivityVocalRemoverBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnChangeAudio, @NonNull TextView btnExport,
      @NonNull ImageButton btnPlayPause, @NonNull CheckBox cbPreserveBass,
      @NonNull CheckBox cbPreserveTreble, @NonNull LinearLayout contentContainer,
      @NonNull NestedScrollView contentScroll, @NonNull LinearLayout fileInfoBar,
      @NonNull FlowLayout flowMode, @NonNull ShapeableImageView ivMusicCover,
      @NonNull FrameLayout loadingOverlay, @NonNull LinearLayout optionsContainer,
      @NonNull LinearLayout titleBar, @NonNull TextView tvAudioInfo, @NonNull TextView tvFileName,
      @NonNull TextView tvLoadingText, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.cbPreserveBass = cbPreserveBass;
    this.cbPreserveTreble = cbPreserveTreble;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fileInfoBar = fileInfoBar;
    this.flowMode = flowMode;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.optionsContainer = optionsContainer;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the FrameLayout root, with the return type narrowed from View.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching, so the caller places the
   * root.
   */
  @NonNull
  public static ActivityVocalRemoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVocalRemoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToParent false gives the root parent-based layout
    // params, while inflate still returns the layout root that bind needs to search.
    // attachToParent true then requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_vocal_remover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout. The cast checks this only after all eighteen lookups pass, so
   * a root of another type with all children present throws ClassCastException instead.
   */
  @NonNull
  public static ActivityVocalRemoverBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // Example: with every view present except cb_preserve_treble, the first five lookups succeed
      // and id is set to R.id.cb_preserve_treble. The break then skips the remaining twelve
      // lookups and the constructor call, and that id is reported.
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

      id = R.id.cb_preserve_bass;
      CheckBox cbPreserveBass = ViewBindings.findChildViewById(rootView, id);
      if (cbPreserveBass == null) {
        break missingId;
      }

      id = R.id.cb_preserve_treble;
      CheckBox cbPreserveTreble = ViewBindings.findChildViewById(rootView, id);
      if (cbPreserveTreble == null) {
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

      id = R.id.flow_mode;
      // The generic lookup takes FlowLayout from this assignment. If the view under this id were
      // another class, the cast would fail here with ClassCastException.
      FlowLayout flowMode = ViewBindings.findChildViewById(rootView, id);
      if (flowMode == null) {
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

      id = R.id.options_container;
      LinearLayout optionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionsContainer == null) {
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

      return new ActivityVocalRemoverBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayPause, cbPreserveBass, cbPreserveTreble, contentContainer,
          contentScroll, fileInfoBar, flowMode, ivMusicCover, loadingOverlay, optionsContainer,
          titleBar, tvAudioInfo, tvFileName, tvLoadingText, tvTitle);
    }
    // Runs only after a break, so the resource name of the last id assigned becomes part of the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
