/*
 * Gives typed access to the required views of the audio player layout so callers need no repeated
 * id lookups. Either inflate overload builds the view tree from the layout resource and hands its
 * top view to bind. bind looks up each required child by id and then either returns a binding that
 * holds all of them or throws with the name of the first id it could not find. A binding's fields
 * are final, so one instance always refers to the same views.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;

/**
 * Holds the root plus thirteen child views. The constructor is private, so instances come only
 * from bind, after every lookup has succeeded.
 */
public final class ActivityAudioPlayerBinding {
  /**
   * The layout's top view, cast to LinearLayout in bind and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnForward;

  @NonNull
  public final ImageButton btnLoop;

  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnRewind;

  @NonNull
  public final LinearLayout controlBar;

  @NonNull
  public final ShapeableImageView ivCover;

  @NonNull
  public final SeekBar seekPlayback;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvTotalTime;

  private ActivityAudioPlayerBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnForward, @NonNull ImageButton btnLoop, @NonNull ImageButton btnMore,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnRewind,
      @NonNull LinearLayout controlBar, @NonNull ShapeableImageView ivCover,
      @NonNull SeekBar seekPlayback, @NonNull LinearLayout titleBar, @NonNull TextView tvCurrentTime,
      @NonNull TextView tvFileName, @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnForward = btnForward;
    this.btnLoop = btnLoop;
    this.btnMore = btnMore;
    this.btnPlayPause = btnPlayPause;
    this.btnRewind = btnRewind;
    this.controlBar = controlBar;
    this.ivCover = ivCover;
    this.seekPlayback = seekPlayback;
    this.titleBar = titleBar;
    this.tvCurrentTime = tvCurrentTime;
    this.tvFileName = tvFileName;
    this.tvTotalTime = tvTotalTime;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout parameters from a container and is attached nowhere.
   */
  @NonNull
  public static ActivityAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout parameters be resolved against it, while false keeps
    // inflate returning the layout's own top view rather than the parent, which is the view bind
    // must search and cast.
    View root = inflater.inflate(R.layout.activity_audio_player, parent, false);
    // Attaching happens here, after inflation, so the view passed to bind is still the layout's
    // own root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the thirteen ids in a fixed order, and that order decides which id is reported when
   * several views are missing.
   */
  @NonNull
  public static ActivityAudioPlayerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Each step stores its id before the lookup, so a null result breaks out with id naming
      // exactly that view.
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnForward;
      ImageButton btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btnLoop;
      ImageButton btnLoop = ViewBindings.findChildViewById(rootView, id);
      if (btnLoop == null) {
        break missingId;
      }

      id = R.id.btnMore;
      ImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btnRewind;
      ImageButton btnRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnRewind == null) {
        break missingId;
      }

      id = R.id.controlBar;
      LinearLayout controlBar = ViewBindings.findChildViewById(rootView, id);
      if (controlBar == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ShapeableImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.seekPlayback;
      SeekBar seekPlayback = ViewBindings.findChildViewById(rootView, id);
      if (seekPlayback == null) {
        break missingId;
      }

      id = R.id.titleBar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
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

      id = R.id.tvTotalTime;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups found their views. The cast throws
      // ClassCastException if rootView is not a LinearLayout.
      return new ActivityAudioPlayerBinding((LinearLayout) rootView, btnBack, btnForward, btnLoop,
          btnMore, btnPlayPause, btnRewind, controlBar, ivCover, seekPlayback, titleBar,
          tvCurrentTime, tvFileName, tvTotalTime);
    }
    // Example: with only btnLoop absent, btnBack and btnForward are found, the third lookup
    // breaks, and this name ends in id/btnLoop.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
