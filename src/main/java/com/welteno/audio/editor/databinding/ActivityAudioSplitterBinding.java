/*
 * Gives typed access to the required views of the audio splitter layout, whose root is a
 * FrameLayout. Both inflate overloads build the tree from the layout resource and pass its top
 * view to bind. bind resolves twenty-two children in a fixed order and either returns a binding
 * holding all of them or throws with the resource name of the first id it could not find. The
 * result is a fixed set of final references that callers use for the toolbar, the undo and redo
 * buttons, zooming, playback, the split timeline and the loading overlay.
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
import androidx.viewbinding.ViewBindings;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.SplitTimelineView;

/**
 * Holds the FrameLayout root and twenty-two child views. Its private constructor limits creation
 * to bind, so a binding never holds a null view.
 */
public final class ActivityAudioSplitterBinding {
  /**
   * The tree's top view. bind casts it to FrameLayout, and it is reached only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomToolbar;

  @NonNull
  public final ImageButton btnBack;

  /**
   * Bound as a LinearLayout rather than a button widget, so code using it gets container methods.
   * ivDelete and tvDelete are separate fields, each with its own lookup.
   */
  @NonNull
  public final LinearLayout btnDelete;

  /**
   * Typed as TextView, so a lookup fails with ClassCastException if the view under this id is not
   * a TextView or a subclass of it.
   */
  @NonNull
  public final TextView btnExport;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnRedo;

  /**
   * Like btnDelete, a LinearLayout; ivSplit and tvSplit are bound on their own.
   */
  @NonNull
  public final LinearLayout btnSplit;

  @NonNull
  public final ImageButton btnUndo;

  @NonNull
  public final ImageButton btnZoomIn;

  @NonNull
  public final ImageButton btnZoomOut;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivSplit;

  /**
   * The overlay container and its text, tvLoadingText, are two separate fields, so each can be
   * changed without touching the other.
   */
  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final LinearLayout playbackControlRow;

  /**
   * The only field whose type comes from the app's own view package, so the layout must declare
   * exactly that class, or a subclass, under this id.
   */
  @NonNull
  public final SplitTimelineView splitTimeline;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvPosition;

  @NonNull
  public final TextView tvSplit;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout zoomControls;

  /**
   * Called only from bind, once all twenty-two lookups have returned non-null views.
   */
  private ActivityAudioSplitterBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomToolbar, @NonNull ImageButton btnBack,
      @NonNull LinearLayout btnDelete, @NonNull TextView btnExport,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnRedo, @NonNull LinearLayout btnSplit,
      @NonNull ImageButton btnUndo, @NonNull ImageButton btnZoomIn, @NonNull ImageButton btnZoomOut,
      @NonNull ImageView ivDelete, @NonNull ImageView ivSplit, @NonNull FrameLayout loadingOverlay,
      @NonNull LinearLayout playbackControlRow, @NonNull SplitTimelineView splitTimeline,
      @NonNull LinearLayout titleBar, @NonNull TextView tvDelete, @NonNull TextView tvLoadingText,
      @NonNull TextView tvPosition, @NonNull TextView tvSplit, @NonNull TextView tvTitle,
      @NonNull LinearLayout zoomControls) {
    this.rootView = rootView;
    this.bottomToolbar = bottomToolbar;
    this.btnBack = btnBack;
    this.btnDelete = btnDelete;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.btnRedo = btnRedo;
    this.btnSplit = btnSplit;
    this.btnUndo = btnUndo;
    this.btnZoomIn = btnZoomIn;
    this.btnZoomOut = btnZoomOut;
    this.ivDelete = ivDelete;
    this.ivSplit = ivSplit;
    this.loadingOverlay = loadingOverlay;
    this.playbackControlRow = playbackControlRow;
    this.splitTimeline = splitTimeline;
    this.titleBar = titleBar;
    this.tvDelete = tvDelete;
    this.tvLoadingText = tvLoadingText;
    this.tvPosition = tvPosition;
    this.tvSplit = tvSplit;
    this.tvTitle = tvTitle;
    this.zoomControls = zoomControls;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is left unattached and without parent layout parameters.
   */
  @NonNull
  public static ActivityAudioSplitterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioSplitterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Keeping attachment off means inflate
    // returns the layout's root, which bind then searches and casts to FrameLayout.
    View root = inflater.inflate(R.layout.activity_audio_splitter, parent, false);
    // The attach step is done by hand after inflating so that bind still receives the layout's own
    // top view.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Succeeds only when all twenty-two ids resolve under rootView and rootView is a FrameLayout.
   * Otherwise it throws, and nothing partly built is returned.
   */
  @NonNull
  public static ActivityAudioSplitterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so when a lookup returns null the break carries out the id
      // of that view.
      id = R.id.bottomToolbar;
      LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      LinearLayout btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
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

      id = R.id.btnRedo;
      ImageButton btnRedo = ViewBindings.findChildViewById(rootView, id);
      if (btnRedo == null) {
        break missingId;
      }

      id = R.id.btnSplit;
      LinearLayout btnSplit = ViewBindings.findChildViewById(rootView, id);
      if (btnSplit == null) {
        break missingId;
      }

      id = R.id.btnUndo;
      ImageButton btnUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnUndo == null) {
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

      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivSplit;
      ImageView ivSplit = ViewBindings.findChildViewById(rootView, id);
      if (ivSplit == null) {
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

      id = R.id.splitTimeline;
      // The assignment from the generic lookup includes a cast, so a view of another class under
      // this id throws ClassCastException here instead of breaking out.
      SplitTimelineView splitTimeline = ViewBindings.findChildViewById(rootView, id);
      if (splitTimeline == null) {
        break missingId;
      }

      id = R.id.titleBar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tvDelete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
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

      id = R.id.tvSplit;
      TextView tvSplit = ViewBindings.findChildViewById(rootView, id);
      if (tvSplit == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.zoomControls;
      LinearLayout zoomControls = ViewBindings.findChildViewById(rootView, id);
      if (zoomControls == null) {
        break missingId;
      }

      // Reached only after zoomControls, the last of the twenty-two lookups, has been found. The
      // cast to FrameLayout fails if the layout's root is of another type.
      return new ActivityAudioSplitterBinding((FrameLayout) rootView, bottomToolbar, btnBack,
          btnDelete, btnExport, btnPlayPause, btnRedo, btnSplit, btnUndo, btnZoomIn, btnZoomOut,
          ivDelete, ivSplit, loadingOverlay, playbackControlRow, splitTimeline, titleBar, tvDelete,
          tvLoadingText, tvPosition, tvSplit, tvTitle, zoomControls);
    }
    // Example: if only btnUndo is absent, the first seven lookups succeed, the eighth breaks, and
    // this name ends in id/btnUndo.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException carrying the resource name, so a
    // caller never gets a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
