/*
 * Turns the dialog_multitrack_clip_trim layout into one object whose final fields point straight
 * at its 23 child views, so callers never repeat id lookups. Both inflate overloads inflate the
 * layout and hand the new root to bind, and bind can also be called on its own with a view that
 * was inflated elsewhere. bind resolves every id before it builds the object, so an instance
 * exists only when all 23 views were found and the root is a LinearLayout. Nothing changes after
 * construction: the fields are final and getRoot returns the same root every time.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.WaveformView;

/**
 * The constructor is private, so instances come only from bind, and each instance refers to views
 * inside exactly one inflated tree.
 */
public final class DialogMultitrackClipTrimBinding implements ViewBinding {
  /**
   * Root of the inflated tree, reachable only through getRoot. Its static type is LinearLayout
   * because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind matches each of the thirteen ImageButton fields, btnApply through btnZoomOut, to the id
   * with the same words in snake case, for example btnDialogPlayPause to btn_dialog_play_pause.
   * None of them is null once an instance exists.
   */
  @NonNull
  public final ImageButton btnApply;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageButton btnDialogPlayPause;

  @NonNull
  public final ImageButton btnEndMinus;

  @NonNull
  public final ImageButton btnEndPlus;

  @NonNull
  public final ImageButton btnSkipEnd;

  @NonNull
  public final ImageButton btnSkipStart;

  @NonNull
  public final ImageButton btnStartMinus;

  @NonNull
  public final ImageButton btnStartPlus;

  @NonNull
  public final ImageButton btnTrimRedo;

  @NonNull
  public final ImageButton btnTrimUndo;

  @NonNull
  public final ImageButton btnZoomIn;

  @NonNull
  public final ImageButton btnZoomOut;

  /**
   * Five of the six LinearLayout fields sit here. zoomControls is declared last, matching bind's
   * lookup order, which follows the ids alphabetically, so zoom_controls comes after
   * waveform_view.
   */
  @NonNull
  public final LinearLayout editControls;

  @NonNull
  public final LinearLayout endTimeControl;

  @NonNull
  public final LinearLayout playbackControls;

  @NonNull
  public final LinearLayout startTimeControl;

  @NonNull
  public final LinearLayout timeControls;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvSelectedDuration;

  @NonNull
  public final TextView tvStartTime;

  /**
   * Typed as the app's own WaveformView. If the view under waveform_view is some other class,
   * bind's assignment throws ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final WaveformView waveformView;

  @NonNull
  public final LinearLayout zoomControls;

  /**
   * Only stores references; all checking happens in bind. The arguments arrive in the same order
   * as the fields are declared.
   */
  private DialogMultitrackClipTrimBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnApply, @NonNull ImageButton btnClose,
      @NonNull ImageButton btnDialogPlayPause, @NonNull ImageButton btnEndMinus,
      @NonNull ImageButton btnEndPlus, @NonNull ImageButton btnSkipEnd,
      @NonNull ImageButton btnSkipStart, @NonNull ImageButton btnStartMinus,
      @NonNull ImageButton btnStartPlus, @NonNull ImageButton btnTrimRedo,
      @NonNull ImageButton btnTrimUndo, @NonNull ImageButton btnZoomIn,
      @NonNull ImageButton btnZoomOut, @NonNull LinearLayout editControls,
      @NonNull LinearLayout endTimeControl, @NonNull LinearLayout playbackControls,
      @NonNull LinearLayout startTimeControl, @NonNull LinearLayout timeControls,
      @NonNull TextView tvEndTime, @NonNull TextView tvSelectedDuration,
      @NonNull TextView tvStartTime, @NonNull WaveformView waveformView,
      @NonNull LinearLayout zoomControls) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnClose = btnClose;
    this.btnDialogPlayPause = btnDialogPlayPause;
    this.btnEndMinus = btnEndMinus;
    this.btnEndPlus = btnEndPlus;
    this.btnSkipEnd = btnSkipEnd;
    this.btnSkipStart = btnSkipStart;
    this.btnStartMinus = btnStartMinus;
    this.btnStartPlus = btnStartPlus;
    this.btnTrimRedo = btnTrimRedo;
    this.btnTrimUndo = btnTrimUndo;
    this.btnZoomIn = btnZoomIn;
    this.btnZoomOut = btnZoomOut;
    this.editControls = editControls;
    this.endTimeControl = endTimeControl;
    this.playbackControls = playbackControls;
    this.startTimeControl = startTimeControl;
    this.timeControls = timeControls;
    this.tvEndTime = tvEndTime;
    this.tvSelectedDuration = tvSelectedDuration;
    this.tvStartTime = tvStartTime;
    this.waveformView = waveformView;
    this.zoomControls = zoomControls;
  }

  /**
   * Returns exactly the view that was passed to bind. Through inflate, that view is either
   * detached or already added to the given parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the root is inflated detached, and the inflater has no parent to
   * build layout parameters for it from.
   */
  @NonNull
  public static DialogMultitrackClipTrimBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent but never lets the inflater attach, so parent can still supply layout
   * parameters; attaching is a separate step. parent may be null only when attachToParent is
   * false, because otherwise addView is called on null.
   */
  @NonNull
  public static DialogMultitrackClipTrimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_multitrack_clip_trim, parent, false);
    // Attaching before bind does not change what bind finds, since bind searches only beneath the
    // root itself.
    if (attachToParent) {
      parent.addView(root);
    }
    // If a child view is missing, this throws after the root may already have been added to
    // parent.
    return bind(root);
  }

  /**
   * Accepts a root from any source. The root must be a LinearLayout, and all 23 ids must resolve
   * beneath it to views of the declared types.
   */
  @NonNull
  public static DialogMultitrackClipTrimBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its id for the error message.
    int id;
    missingId: {
      // The lookups run in a fixed order, so when several views are missing only the first is
      // reported. For example, with btn_apply present and both btn_close and btn_zoom_in absent,
      // the block is left at btn_close and the error names that id.
      id = R.id.btn_apply;
      ImageButton btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_dialog_play_pause;
      ImageButton btnDialogPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_end_minus;
      ImageButton btnEndMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnEndMinus == null) {
        break missingId;
      }

      id = R.id.btn_end_plus;
      ImageButton btnEndPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnEndPlus == null) {
        break missingId;
      }

      id = R.id.btn_skip_end;
      ImageButton btnSkipEnd = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipEnd == null) {
        break missingId;
      }

      id = R.id.btn_skip_start;
      ImageButton btnSkipStart = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipStart == null) {
        break missingId;
      }

      id = R.id.btn_start_minus;
      ImageButton btnStartMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnStartMinus == null) {
        break missingId;
      }

      id = R.id.btn_start_plus;
      ImageButton btnStartPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnStartPlus == null) {
        break missingId;
      }

      id = R.id.btn_trim_redo;
      ImageButton btnTrimRedo = ViewBindings.findChildViewById(rootView, id);
      if (btnTrimRedo == null) {
        break missingId;
      }

      id = R.id.btn_trim_undo;
      ImageButton btnTrimUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnTrimUndo == null) {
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

      id = R.id.edit_controls;
      LinearLayout editControls = ViewBindings.findChildViewById(rootView, id);
      if (editControls == null) {
        break missingId;
      }

      id = R.id.end_time_control;
      LinearLayout endTimeControl = ViewBindings.findChildViewById(rootView, id);
      if (endTimeControl == null) {
        break missingId;
      }

      id = R.id.playback_controls;
      LinearLayout playbackControls = ViewBindings.findChildViewById(rootView, id);
      if (playbackControls == null) {
        break missingId;
      }

      id = R.id.start_time_control;
      LinearLayout startTimeControl = ViewBindings.findChildViewById(rootView, id);
      if (startTimeControl == null) {
        break missingId;
      }

      id = R.id.time_controls;
      LinearLayout timeControls = ViewBindings.findChildViewById(rootView, id);
      if (timeControls == null) {
        break missingId;
      }

      id = R.id.tv_end_time;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tv_selected_duration;
      TextView tvSelectedDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedDuration == null) {
        break missingId;
      }

      id = R.id.tv_start_time;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      id = R.id.waveform_view;
      WaveformView waveformView = ViewBindings.findChildViewById(rootView, id);
      if (waveformView == null) {
        break missingId;
      }

      id = R.id.zoom_controls;
      LinearLayout zoomControls = ViewBindings.findChildViewById(rootView, id);
      if (zoomControls == null) {
        break missingId;
      }

      // The cast comes only after every lookup succeeds, so a root of the wrong class shows up as
      // a ClassCastException, never as the missing-view error.
      return new DialogMultitrackClipTrimBinding((LinearLayout) rootView, btnApply, btnClose,
          btnDialogPlayPause, btnEndMinus, btnEndPlus, btnSkipEnd, btnSkipStart, btnStartMinus,
          btnStartPlus, btnTrimRedo, btnTrimUndo, btnZoomIn, btnZoomOut, editControls,
          endTimeControl, playbackControls, startTimeControl, timeControls, tvEndTime,
          tvSelectedDuration, tvStartTime, waveformView, zoomControls);
    }
    // Reached only through a break. getResourceName turns the numeric value in id into a name of
    // the form package:id/entry, such as one ending in id/btn_close.
    String missingId = rootView.getResources().getResourceName(id);
    // No instance has been created at this point, so a caller that catches this exception holds no
    // partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
