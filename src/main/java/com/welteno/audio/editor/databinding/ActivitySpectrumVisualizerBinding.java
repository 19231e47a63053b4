/*
 * Binds the spectrum-visualizer layout to typed fields, including two RecyclerViews and a
 * SpectrumView. The inflate overloads create the view tree and pass it to bind. bind resolves
 * twenty-one required children by id and builds the instance only if every one is present;
 * otherwise it throws with the name of the first absent id. The fields are public and final, so
 * after binding the caller reads them directly, while the root is reached through getRoot().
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
import com.welteno.audio.editor.view.SpectrumView;

/**
 * Each instance is tied to one inflated tree. Binding the same layout again yields a separate
 * object holding the views of that tree.
 */
public final class ActivitySpectrumVisualizerBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. bind casts it to FrameLayout, so the layout's outermost
   * element must be a FrameLayout or a subclass.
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
   * bind only locates this list and rvThemes. No adapter or layout manager is set anywhere in this
   * class.
   */
  @NonNull
  public final RecyclerView rvStyles;

  @NonNull
  public final RecyclerView rvThemes;

  @NonNull
  public final SeekBar seekBarCount;

  @NonNull
  public final FrameLayout spectrumContainer;

  /**
   * The layout must declare this id with the SpectrumView class or a subclass, because the lookup
   * result is assigned to that type.
   */
  @NonNull
  public final SpectrumView spectrumView;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvBarCount;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvTitle;

  /**
   * Parameter order matches the argument order in bind's constructor call. Many parameters share a
   * type, so a swap between two TextViews or two RecyclerViews compiles but misroutes the fields.
   */
  private ActivitySpectrumVisualizerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnChangeAudio,
      @NonNull TextView btnExport, @NonNull ImageButton btnPlayPause,
      @NonNull LinearLayout contentContainer, @NonNull NestedScrollView contentScroll,
      @NonNull LinearLayout fileInfoBar, @NonNull ShapeableImageView ivMusicCover,
      @NonNull FrameLayout loadingOverlay, @NonNull RecyclerView rvStyles,
      @NonNull RecyclerView rvThemes, @NonNull SeekBar seekBarCount,
      @NonNull FrameLayout spectrumContainer, @NonNull SpectrumView spectrumView,
      @NonNull LinearLayout titleBar, @NonNull TextView tvAudioInfo, @NonNull TextView tvBarCount,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvFileName,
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
    this.rvStyles = rvStyles;
    this.rvThemes = rvThemes;
    this.seekBarCount = seekBarCount;
    this.spectrumContainer = spectrumContainer;
    this.spectrumView = spectrumView;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvBarCount = tvBarCount;
    this.tvCurrentTime = tvCurrentTime;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the FrameLayout root instead of the plain View that ViewBinding declares.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySpectrumVisualizerBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the root's layout_ attributes are not resolved by the inflater in
    // this case.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySpectrumVisualizerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only used to build LayoutParams here. The real attach happens below, so the
    // value returned is the inflated root, never the parent.
    View root = inflater.inflate(R.layout.activity_spectrum_visualizer, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySpectrumVisualizerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // Breaking out of this block skips the constructor call. Control then falls to the error path,
    // where id still holds the id that failed.
    missingId: {
      // Order follows the field names alphabetically. The first missing id in that order is the
      // only one reported, even if others are also absent.
      id = R.id.btnBack;
      // A view found under this id but of another class is not treated as missing. The assignment
      // to the declared type throws ClassCastException instead.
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

      id = R.id.rvStyles;
      RecyclerView rvStyles = ViewBindings.findChildViewById(rootView, id);
      if (rvStyles == null) {
        break missingId;
      }

      id = R.id.rvThemes;
      RecyclerView rvThemes = ViewBindings.findChildViewById(rootView, id);
      if (rvThemes == null) {
        break missingId;
      }

      id = R.id.seekBarCount;
      SeekBar seekBarCount = ViewBindings.findChildViewById(rootView, id);
      if (seekBarCount == null) {
        break missingId;
      }

      id = R.id.spectrumContainer;
      FrameLayout spectrumContainer = ViewBindings.findChildViewById(rootView, id);
      if (spectrumContainer == null) {
        break missingId;
      }

      id = R.id.spectrumView;
      // As with every lookup here, the view may sit anywhere below the root, not only as a direct
      // child.
      SpectrumView spectrumView = ViewBindings.findChildViewById(rootView, id);
      if (spectrumView == null) {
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

      id = R.id.tvBarCount;
      TextView tvBarCount = ViewBindings.findChildViewById(rootView, id);
      if (tvBarCount == null) {
        break missingId;
      }

      id = R.id.tvCurrentTime;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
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

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all twenty-one lookups return non-null views.
      return new ActivitySpectrumVisualizerBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayPause, contentContainer, contentScroll, fileInfoBar, ivMusicCover,
          loadingOverlay, rvStyles, rvThemes, seekBarCount, spectrumContainer, spectrumView,
          titleBar, tvAudioInfo, tvBarCount, tvCurrentTime, tvFileName, tvLoadingText, tvTitle);
    }
    // Converts the numeric id to its resource name, for example one ending in id/spectrumView, so
    // the failure message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing-view failure is reported as NullPointerException carrying the resource name, not
    // as a resource exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
