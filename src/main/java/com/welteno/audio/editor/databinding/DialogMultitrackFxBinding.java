/*
 * Binds the dialog_multitrack_fx layout by finding 17 child views of five types: seven
 * ImageButtons, four LinearLayouts, three ImageViews, one SeekBar and two TextViews. inflate
 * creates the tree and defers to bind. bind fetches each view by id in alphabetical id order and
 * builds the instance only when every lookup succeeds. Callers read the public final fields
 * directly and use getRoot for the top view. Missing children and a root that is not a
 * LinearLayout both stop binding with an exception, so no partly filled instance can exist.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welteno.audio.editor.R;

/**
 * The constructor is private, so bind is the only way to obtain an instance.
 */
public final class DialogMultitrackFxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnApply;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageButton btnForward;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnRewind;

  @NonNull
  public final ImageButton btnSkipEnd;

  @NonNull
  public final ImageButton btnSkipStart;

  /**
   * controlBar and the three row fields are LinearLayouts inside the root, which is a LinearLayout
   * itself.
   */
  @NonNull
  public final LinearLayout controlBar;

  /**
   * Three ImageView fields, looked up under the camel-case ids ivEqualizerCheck, ivReverbCheck and
   * ivVocalEffectsCheck, exactly as those ids are written.
   */
  @NonNull
  public final ImageView ivEqualizerCheck;

  @NonNull
  public final ImageView ivReverbCheck;

  @NonNull
  public final ImageView ivVocalEffectsCheck;

  @NonNull
  public final LinearLayout rowEqualizer;

  @NonNull
  public final LinearLayout rowReverb;

  @NonNull
  public final LinearLayout rowVocalEffects;

  /**
   * The only SeekBar in this binding, found under seek_playback. A view of another class there
   * makes bind's assignment throw ClassCastException.
   */
  @NonNull
  public final SeekBar seekPlayback;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Receives the 17 views in declaration order after bind has checked each one, and only stores
   * them.
   */
  private DialogMultitrackFxBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnApply,
      @NonNull ImageButton btnClose, @NonNull ImageButton btnForward,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnRewind,
      @NonNull ImageButton btnSkipEnd, @NonNull ImageButton btnSkipStart,
      @NonNull LinearLayout controlBar, @NonNull ImageView ivEqualizerCheck,
      @NonNull ImageView ivReverbCheck, @NonNull ImageView ivVocalEffectsCheck,
      @NonNull LinearLayout rowEqualizer, @NonNull LinearLayout rowReverb,
      @NonNull LinearLayout rowVocalEffects, @NonNull SeekBar seekPlayback,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnClose = btnClose;
    this.btnForward = btnForward;
    this.btnPlayPause = btnPlayPause;
    this.btnRewind = btnRewind;
    this.btnSkipEnd = btnSkipEnd;
    this.btnSkipStart = btnSkipStart;
    this.controlBar = controlBar;
    this.ivEqualizerCheck = ivEqualizerCheck;
    this.ivReverbCheck = ivReverbCheck;
    this.ivVocalEffectsCheck = ivVocalEffectsCheck;
    this.rowEqualizer = rowEqualizer;
    this.rowReverb = rowReverb;
    this.rowVocalEffects = rowVocalEffects;
    this.seekPlayback = seekPlayback;
    this.tvCurrentTime = tvCurrentTime;
    this.tvTotalTime = tvTotalTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMultitrackFxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so parent only supplies layout parameters.
   * parent.addView runs only when attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static DialogMultitrackFxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_multitrack_fx, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root can come from inflate or from any view already holding these 17 ids. A view lookup
   * returns null when an id has no view beneath the root, and that null leads to the break.
   */
  @NonNull
  public static DialogMultitrackFxBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its id for the error message.
    int id;
    missingId: {
      // The first id checked. If btn_apply alone is missing, the error names it even when later
      // ids are missing too.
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

      id = R.id.btn_forward;
      ImageButton btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_rewind;
      ImageButton btnRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnRewind == null) {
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

      id = R.id.control_bar;
      LinearLayout controlBar = ViewBindings.findChildViewById(rootView, id);
      if (controlBar == null) {
        break missingId;
      }

      id = R.id.ivEqualizerCheck;
      ImageView ivEqualizerCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivEqualizerCheck == null) {
        break missingId;
      }

      id = R.id.ivReverbCheck;
      ImageView ivReverbCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivReverbCheck == null) {
        break missingId;
      }

      id = R.id.ivVocalEffectsCheck;
      ImageView ivVocalEffectsCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivVocalEffectsCheck == null) {
        break missingId;
      }

      id = R.id.row_equalizer;
      LinearLayout rowEqualizer = ViewBindings.findChildViewById(rootView, id);
      if (rowEqualizer == null) {
        break missingId;
      }

      id = R.id.row_reverb;
      LinearLayout rowReverb = ViewBindings.findChildViewById(rootView, id);
      if (rowReverb == null) {
        break missingId;
      }

      id = R.id.row_vocal_effects;
      LinearLayout rowVocalEffects = ViewBindings.findChildViewById(rootView, id);
      if (rowVocalEffects == null) {
        break missingId;
      }

      id = R.id.seek_playback;
      SeekBar seekPlayback = ViewBindings.findChildViewById(rootView, id);
      if (seekPlayback == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all 17 lookups, so a wrongly typed root is
      // reported only once every child has been found.
      return new DialogMultitrackFxBinding((LinearLayout) rootView, btnApply, btnClose, btnForward,
          btnPlayPause, btnRewind, btnSkipEnd, btnSkipStart, controlBar, ivEqualizerCheck,
          ivReverbCheck, ivVocalEffectsCheck, rowEqualizer, rowReverb, rowVocalEffects,
          seekPlayback, tvCurrentTime, tvTotalTime);
    }
    // Converts the id that caused the break into its resource name, in the form package:id/entry,
    // for example ending in id/control_bar when the first seven lookups succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
