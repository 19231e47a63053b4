/*
 * Gives the multi-track editing screen typed references to the views its layout names, so code can
 * use them without looking each one up again. Instances come only from the static methods: inflate
 * builds the view tree from the layout resource and passes its root to bind, which finds each
 * required child by ID and hands them all to the private constructor. All 48 child views are
 * required, and the first one missing stops binding with an exception. Every field is final and
 * set once, so a binding stays tied to the tree it was made from.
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

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.MultiTrackTimelineView;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot without knowing which
 * layout this is.
 */
public final class ActivityMultiTrackEditBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot. It is the top of the inflated tree, the view that
   * bind searches below, and the source of the resources used to name a missing ID.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The button fields are not all one widget type. Some are LinearLayout containers, some
   * ImageButton and one a TextView, so any listener or state change goes on whatever type the
   * layout declares for that ID.
   */
  @NonNull
  public final LinearLayout btnAddMusic;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final LinearLayout btnDeleteClip;

  @NonNull
  public final LinearLayout btnDuplicate;

  @NonNull
  public final TextView btnExport;

  @NonNull
  public final LinearLayout btnFadeIn;

  @NonNull
  public final LinearLayout btnFadeOut;

  @NonNull
  public final LinearLayout btnPitch;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnRedo;

  @NonNull
  public final LinearLayout btnReplace;

  @NonNull
  public final LinearLayout btnSpeed;

  @NonNull
  public final LinearLayout btnSplit;

  @NonNull
  public final LinearLayout btnTrimClip;

  @NonNull
  public final ImageButton btnUndo;

  @NonNull
  public final LinearLayout btnVolume;

  @NonNull
  public final ImageButton btnZoomIn;

  @NonNull
  public final ImageButton btnZoomOut;

  /**
   * The image and text fields are bound as separate views from the container fields, so an icon or
   * label can be changed on its own without walking the container's children.
   */
  @NonNull
  public final ImageView ivAddMusic;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivDuplicate;

  @NonNull
  public final ImageView ivFadeIn;

  @NonNull
  public final ImageView ivFadeOut;

  @NonNull
  public final ImageView ivPitch;

  @NonNull
  public final ImageView ivReplace;

  @NonNull
  public final ImageView ivSpeed;

  @NonNull
  public final ImageView ivSplit;

  @NonNull
  public final ImageView ivTrimClip;

  @NonNull
  public final ImageView ivVolume;

  /**
   * Bound by its own ID from the root, as tvLoadingText is. Nothing here ties the two together, so
   * showing or hiding one does not touch the other unless the layout nests them.
   */
  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final LinearLayout playbackControlRow;

  /**
   * The only app-specific view type in this binding. If the layout element with this ID is a
   * different class, bind fails with a ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final MultiTrackTimelineView timelineView;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAddMusic;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvDuplicate;

  @NonNull
  public final TextView tvFadeIn;

  @NonNull
  public final TextView tvFadeOut;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvPitch;

  @NonNull
  public final TextView tvPosition;

  @NonNull
  public final TextView tvReplace;

  @NonNull
  public final TextView tvSpeed;

  @NonNull
  public final TextView tvSplit;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTrimClip;

  @NonNull
  public final TextView tvVolume;

  @NonNull
  public final LinearLayout zoomControls;

  /**
   * Private, so the only path to an instance is through bind, which checks every view for null
   * first. Many parameters share a type, so swapping two of the same type in the call would still
   * compile but would wire the wrong views.
   */
  private ActivityMultiTrackEditBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout btnAddMusic, @NonNull ImageButton btnBack,
      @NonNull LinearLayout btnDeleteClip, @NonNull LinearLayout btnDuplicate,
      @NonNull TextView btnExport, @NonNull LinearLayout btnFadeIn,
      @NonNull LinearLayout btnFadeOut, @NonNull LinearLayout btnPitch,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnRedo,
      @NonNull LinearLayout btnReplace, @NonNull LinearLayout btnSpeed,
      @NonNull LinearLayout btnSplit, @NonNull LinearLayout btnTrimClip,
      @NonNull ImageButton btnUndo, @NonNull LinearLayout btnVolume, @NonNull ImageButton btnZoomIn,
      @NonNull ImageButton btnZoomOut, @NonNull ImageView ivAddMusic, @NonNull ImageView ivDelete,
      @NonNull ImageView ivDuplicate, @NonNull ImageView ivFadeIn, @NonNull ImageView ivFadeOut,
      @NonNull ImageView ivPitch, @NonNull ImageView ivReplace, @NonNull ImageView ivSpeed,
      @NonNull ImageView ivSplit, @NonNull ImageView ivTrimClip, @NonNull ImageView ivVolume,
      @NonNull FrameLayout loadingOverlay, @NonNull LinearLayout playbackControlRow,
      @NonNull MultiTrackTimelineView timelineView, @NonNull LinearLayout titleBar,
      @NonNull TextView tvAddMusic, @NonNull TextView tvDelete, @NonNull TextView tvDuplicate,
      @NonNull TextView tvFadeIn, @NonNull TextView tvFadeOut, @NonNull TextView tvLoadingText,
      @NonNull TextView tvPitch, @NonNull TextView tvPosition, @NonNull TextView tvReplace,
      @NonNull TextView tvSpeed, @NonNull TextView tvSplit, @NonNull TextView tvTitle,
      @NonNull TextView tvTrimClip, @NonNull TextView tvVolume, @NonNull LinearLayout zoomControls) {
    // No null checks happen here. The @NonNull contract on the fields depends entirely on bind
    // having rejected any missing view before this runs.
    this.rootView = rootView;
    this.btnAddMusic = btnAddMusic;
    this.btnBack = btnBack;
    this.btnDeleteClip = btnDeleteClip;
    this.btnDuplicate = btnDuplicate;
    this.btnExport = btnExport;
    this.btnFadeIn = btnFadeIn;
    this.btnFadeOut = btnFadeOut;
    this.btnPitch = btnPitch;
    this.btnPlayPause = btnPlayPause;
    this.btnRedo = btnRedo;
    this.btnReplace = btnReplace;
    this.btnSpeed = btnSpeed;
    this.btnSplit = btnSplit;
    this.btnTrimClip = btnTrimClip;
    this.btnUndo = btnUndo;
    this.btnVolume = btnVolume;
    this.btnZoomIn = btnZoomIn;
    this.btnZoomOut = btnZoomOut;
    this.ivAddMusic = ivAddMusic;
    this.ivDelete = ivDelete;
    this.ivDuplicate = ivDuplicate;
    this.ivFadeIn = ivFadeIn;
    this.ivFadeOut = ivFadeOut;
    this.ivPitch = ivPitch;
    this.ivReplace = ivReplace;
    this.ivSpeed = ivSpeed;
    this.ivSplit = ivSplit;
    this.ivTrimClip = ivTrimClip;
    this.ivVolume = ivVolume;
    this.loadingOverlay = loadingOverlay;
    this.playbackControlRow = playbackControlRow;
    this.timelineView = timelineView;
    this.titleBar = titleBar;
    this.tvAddMusic = tvAddMusic;
    this.tvDelete = tvDelete;
    this.tvDuplicate = tvDuplicate;
    this.tvFadeIn = tvFadeIn;
    this.tvFadeOut = tvFadeOut;
    this.tvLoadingText = tvLoadingText;
    this.tvPitch = tvPitch;
    this.tvPosition = tvPosition;
    this.tvReplace = tvReplace;
    this.tvSpeed = tvSpeed;
    this.tvSplit = tvSplit;
    this.tvTitle = tvTitle;
    this.tvTrimClip = tvTrimClip;
    this.tvVolume = tvVolume;
    this.zoomControls = zoomControls;
  }

  /**
   * Narrows the interface's View return type to FrameLayout, which holds because bind casts the
   * root to that type before construction.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. Layout attributes on the root element that need a parent are
   * therefore not applied, which suits a root that is set as an activity's whole content.
   */
  @NonNull
  public static ActivityMultiTrackEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMultiTrackEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when attaching. The parent is still given so that it supplies
    // layout params for the root, and the real attach is done separately just below.
    View root = inflater.inflate(R.layout.activity_multi_track_edit, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, because it is dereferenced directly.
      parent.addView(root);
    }
    // The root is bound whether or not it was attached, so the same checks and exception apply on
    // both paths.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a FrameLayout, or the cast in the return fails only after every
   * lookup has already succeeded. The views are searched in a fixed order, which decides which ID
   * is reported when several are missing.
   */
  @NonNull
  public static ActivityMultiTrackEditBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report that view's ID.
    int id;
    // The id variable is set before each lookup, so after a break it holds exactly the ID that
    // failed. The block is left normally only by its return, so reaching the code after it always
    // means a lookup failed. Example: if btn_back is absent, id becomes R.id.btn_back, the lookup
    // returns null, and the views after it are never searched.
    missingId: {
      id = R.id.btn_add_music;
      // findChildViewById searches the root's descendants, not the root itself, and its generic
      // result is cast to the local's declared type. A view that exists but has another class
      // therefore fails here with a ClassCastException.
      LinearLayout btnAddMusic = ViewBindings.findChildViewById(rootView, id);
      if (btnAddMusic == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_delete_clip;
      LinearLayout btnDeleteClip = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteClip == null) {
        break missingId;
      }

      id = R.id.btn_duplicate;
      LinearLayout btnDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (btnDuplicate == null) {
        break missingId;
      }

      id = R.id.btn_export;
      TextView btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btn_fade_in;
      LinearLayout btnFadeIn = ViewBindings.findChildViewById(rootView, id);
      if (btnFadeIn == null) {
        break missingId;
      }

      id = R.id.btn_fade_out;
      LinearLayout btnFadeOut = ViewBindings.findChildViewById(rootView, id);
      if (btnFadeOut == null) {
        break missingId;
      }

      id = R.id.btn_pitch;
      LinearLayout btnPitch = ViewBindings.findChildViewById(rootView, id);
      if (btnPitch == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_redo;
      ImageButton btnRedo = ViewBindings.findChildViewById(rootView, id);
      if (btnRedo == null) {
        break missingId;
      }

      id = R.id.btn_replace;
      LinearLayout btnReplace = ViewBindings.findChildViewById(rootView, id);
      if (btnReplace == null) {
        break missingId;
      }

      id = R.id.btn_speed;
      LinearLayout btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.btn_split;
      LinearLayout btnSplit = ViewBindings.findChildViewById(rootView, id);
      if (btnSplit == null) {
        break missingId;
      }

      id = R.id.btn_trim_clip;
      LinearLayout btnTrimClip = ViewBindings.findChildViewById(rootView, id);
      if (btnTrimClip == null) {
        break missingId;
      }

      id = R.id.btn_undo;
      ImageButton btnUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.btn_volume;
      LinearLayout btnVolume = ViewBindings.findChildViewById(rootView, id);
      if (btnVolume == null) {
        break missingId;
      }

      id = R.id.btn_zoom_in;
      ImageButton btnZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomIn == null) {
        break missingId;
      }

      id = R.id.btn_zoom_out;
      ImageButton btnZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomOut == null) {
        break missingId;
      }

      id = R.id.iv_add_music;
      ImageView ivAddMusic = ViewBindings.findChildViewById(rootView, id);
      if (ivAddMusic == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_duplicate;
      ImageView ivDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (ivDuplicate == null) {
        break missingId;
      }

      id = R.id.iv_fade_in;
      ImageView ivFadeIn = ViewBindings.findChildViewById(rootView, id);
      if (ivFadeIn == null) {
        break missingId;
      }

      id = R.id.iv_fade_out;
      ImageView ivFadeOut = ViewBindings.findChildViewById(rootView, id);
      if (ivFadeOut == null) {
        break missingId;
      }

      id = R.id.iv_pitch;
      ImageView ivPitch = ViewBindings.findChildViewById(rootView, id);
      if (ivPitch == null) {
        break missingId;
      }

      id = R.id.iv_replace;
      ImageView ivReplace = ViewBindings.findChildViewById(rootView, id);
      if (ivReplace == null) {
        break missingId;
      }

      id = R.id.iv_speed;
      ImageView ivSpeed = ViewBindings.findChildViewById(rootView, id);
      if (ivSpeed == null) {
        break missingId;
      }

      id = R.id.iv_split;
      ImageView ivSplit = ViewBindings.findChildViewById(rootView, id);
      if (ivSplit == null) {
        break missingId;
      }

      id = R.id.iv_trim_clip;
      ImageView ivTrimClip = ViewBindings.findChildViewById(rootView, id);
      if (ivTrimClip == null) {
        break missingId;
      }

      id = R.id.iv_volume;
      ImageView ivVolume = ViewBindings.findChildViewById(rootView, id);
      if (ivVolume == null) {
        break missingId;
      }

      id = R.id.loading_overlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.playback_control_row;
      LinearLayout playbackControlRow = ViewBindings.findChildViewById(rootView, id);
      if (playbackControlRow == null) {
        break missingId;
      }

      id = R.id.timeline_view;
      // The assignment casts the result to MultiTrackTimelineView, so the layout must declare this
      // exact class or a subclass for the ID.
      MultiTrackTimelineView timelineView = ViewBindings.findChildViewById(rootView, id);
      if (timelineView == null) {
        break missingId;
      }

      id = R.id.title_bar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_add_music;
      TextView tvAddMusic = ViewBindings.findChildViewById(rootView, id);
      if (tvAddMusic == null) {
        break missingId;
      }

      id = R.id.tv_delete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tv_duplicate;
      TextView tvDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (tvDuplicate == null) {
        break missingId;
      }

      id = R.id.tv_fade_in;
      TextView tvFadeIn = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeIn == null) {
        break missingId;
      }

      id = R.id.tv_fade_out;
      TextView tvFadeOut = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeOut == null) {
        break missingId;
      }

      id = R.id.tv_loading_text;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tv_pitch;
      TextView tvPitch = ViewBindings.findChildViewById(rootView, id);
      if (tvPitch == null) {
        break missingId;
      }

      id = R.id.tv_position;
      TextView tvPosition = ViewBindings.findChildViewById(rootView, id);
      if (tvPosition == null) {
        break missingId;
      }

      id = R.id.tv_replace;
      TextView tvReplace = ViewBindings.findChildViewById(rootView, id);
      if (tvReplace == null) {
        break missingId;
      }

      id = R.id.tv_speed;
      TextView tvSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeed == null) {
        break missingId;
      }

      id = R.id.tv_split;
      TextView tvSplit = ViewBindings.findChildViewById(rootView, id);
      if (tvSplit == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_trim_clip;
      TextView tvTrimClip = ViewBindings.findChildViewById(rootView, id);
      if (tvTrimClip == null) {
        break missingId;
      }

      id = R.id.tv_volume;
      TextView tvVolume = ViewBindings.findChildViewById(rootView, id);
      if (tvVolume == null) {
        break missingId;
      }

      id = R.id.zoom_controls;
      LinearLayout zoomControls = ViewBindings.findChildViewById(rootView, id);
      if (zoomControls == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter list exactly. The cast to
      // FrameLayout is the only check on the root's own type, and it throws a ClassCastException
      // rather than the missing-view error.
      return new ActivityMultiTrackEditBinding((FrameLayout) rootView, btnAddMusic, btnBack,
          btnDeleteClip, btnDuplicate, btnExport, btnFadeIn, btnFadeOut, btnPitch, btnPlayPause,
          btnRedo, btnReplace, btnSpeed, btnSplit, btnTrimClip, btnUndo, btnVolume, btnZoomIn,
          btnZoomOut, ivAddMusic, ivDelete, ivDuplicate, ivFadeIn, ivFadeOut, ivPitch, ivReplace,
          ivSpeed, ivSplit, ivTrimClip, ivVolume, loadingOverlay, playbackControlRow, timelineView,
          titleBar, tvAddMusic, tvDelete, tvDuplicate, tvFadeIn, tvFadeOut, tvLoadingText, tvPitch,
          tvPosition, tvReplace, tvSpeed, tvSplit, tvTitle, tvTrimClip, tvVolume, zoomControls);
    }
    // Turns the numeric ID into its full resource name of the package:type/entry form, for example
    // one ending in id/btn_back, so the message identifies the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers that inflate this screen get no compile-time prompt to
    // handle it, and a broken layout surfaces at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
