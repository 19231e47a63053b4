/*
 * Holds typed references to every view in the video player screen layout, so callers reach each
 * widget through a final field instead of repeated id lookups. Both inflate overloads lead into
 * bind, which finds each required child by id in a fixed order. It builds the object only when all
 * fourteen are present, and otherwise throws a NullPointerException naming the first absent id.
 * The root view is expected to be a LinearLayout, and getRoot returns it for use as the content
 * view or for adding to a container.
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
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welteno.audio.editor.R;

public final class ActivityVideoPlayerBinding implements ViewBinding {
  /**
   * The layout's outermost view. It is kept private and reached only through getRoot, which
   * returns this same instance on every call.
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
  public final SeekBar seekPlayback;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvTotalTime;

  @NonNull
  public final FrameLayout videoContainer;

  @NonNull
  public final VideoView videoView;

  /**
   * Private so that instances come only from bind, after every argument has been found. Each field
   * is set once here and never changes.
   */
  private ActivityVideoPlayerBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnForward, @NonNull ImageButton btnLoop, @NonNull ImageButton btnMore,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnRewind,
      @NonNull LinearLayout controlBar, @NonNull SeekBar seekPlayback,
      @NonNull LinearLayout titleBar, @NonNull TextView tvCurrentTime,
      @NonNull TextView tvFileName, @NonNull TextView tvTotalTime,
      @NonNull FrameLayout videoContainer, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnForward = btnForward;
    this.btnLoop = btnLoop;
    this.btnMore = btnMore;
    this.btnPlayPause = btnPlayPause;
    this.btnRewind = btnRewind;
    this.controlBar = controlBar;
    this.seekPlayback = seekPlayback;
    this.titleBar = titleBar;
    this.tvCurrentTime = tvCurrentTime;
    this.tvFileName = tvFileName;
    this.tvTotalTime = tvTotalTime;
    this.videoContainer = videoContainer;
    this.videoView = videoView;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, so the root gets no parent-based layout
   * params and the caller must place the returned root itself.
   */
  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the inflater build layout params that fit
    // the parent, yet still return the layout's own root, which bind needs; attaching is then done
    // by hand. With attachToParent true the parent must be non-null, because addView is called on
    // it.
    View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a root that already exists, such as one inflated elsewhere. rootView must be a
   * LinearLayout, but the cast happens only after all lookups succeed, so a root of the wrong type
   * with every child present fails with ClassCastException rather than the missing-view error.
   */
  @NonNull
  public static ActivityVideoPlayerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // Example: if btn_back and btn_forward are found but btn_loop is not, id still holds
      // R.id.btn_loop at the break, so that name is reported and the two found buttons are
      // dropped. The lookup order decides which id is reported when several are absent.
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      ImageButton btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_loop;
      ImageButton btnLoop = ViewBindings.findChildViewById(rootView, id);
      if (btnLoop == null) {
        break missingId;
      }

      id = R.id.btn_more;
      ImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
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

      id = R.id.control_bar;
      LinearLayout controlBar = ViewBindings.findChildViewById(rootView, id);
      if (controlBar == null) {
        break missingId;
      }

      id = R.id.seek_playback;
      SeekBar seekPlayback = ViewBindings.findChildViewById(rootView, id);
      if (seekPlayback == null) {
        break missingId;
      }

      id = R.id.title_bar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      id = R.id.video_container;
      FrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new ActivityVideoPlayerBinding((LinearLayout) rootView, btnBack, btnForward, btnLoop,
          btnMore, btnPlayPause, btnRewind, controlBar, seekPlayback, titleBar, tvCurrentTime,
          tvFileName, tvTotalTime, videoContainer, videoView);
    }
    // getResourceName turns the int id into its qualified name, ending in id/ and the view's name,
    // for the message. It runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
