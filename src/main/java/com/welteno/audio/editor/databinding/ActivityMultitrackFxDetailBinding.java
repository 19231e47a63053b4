/*
 * Gives the effect-detail screen typed references to the 17 views its layout names, built the same
 * way as the editing screen's binding. inflate creates the tree from the layout resource and
 * passes its root to bind, which finds each child by ID, stops on the first missing one, and
 * otherwise hands them all to the private constructor. The root must be a FrameLayout, and every
 * field is set once.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welteno.audio.editor.R;

/**
 * Instances exist only through inflate or bind, and each field points at the view found under that
 * ID.
 */
public final class ActivityMultitrackFxDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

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

  @NonNull
  public final LinearLayout contentContainer;

  /**
   * An androidx NestedScrollView rather than the platform ScrollView. The layout must declare that
   * class for this ID, or the lookup's cast fails.
   */
  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final LinearLayout controlBar;

  @NonNull
  public final ImageView ivEnabled;

  @NonNull
  public final FrameLayout loadingOverlay;

  /**
   * A platform SeekBar. Nothing in this binding sets its range or listener, so those come from the
   * layout or from the code that uses the binding.
   */
  @NonNull
  public final SeekBar seekPlayback;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Private, and its argument order must match the call at the end of bind. Most parameters are
   * ImageButton or TextView, so a swap of two of the same type would compile unnoticed.
   */
  private ActivityMultitrackFxDetailBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnForward,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnRewind,
      @NonNull ImageButton btnSkipEnd, @NonNull ImageButton btnSkipStart,
      @NonNull LinearLayout contentContainer, @NonNull NestedScrollView contentScroll,
      @NonNull LinearLayout controlBar, @NonNull ImageView ivEnabled,
      @NonNull FrameLayout loadingOverlay, @NonNull SeekBar seekPlayback,
      @NonNull LinearLayout titleBar, @NonNull TextView tvCurrentTime,
      @NonNull TextView tvLoadingText, @NonNull TextView tvTitle, @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnForward = btnForward;
    this.btnPlayPause = btnPlayPause;
    this.btnRewind = btnRewind;
    this.btnSkipEnd = btnSkipEnd;
    this.btnSkipStart = btnSkipStart;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.controlBar = controlBar;
    this.ivEnabled = ivEnabled;
    this.loadingOverlay = loadingOverlay;
    this.seekPlayback = seekPlayback;
    this.titleBar = titleBar;
    this.tvCurrentTime = tvCurrentTime;
    this.tvLoadingText = tvLoadingText;
    this.tvTitle = tvTitle;
    this.tvTotalTime = tvTotalTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMultitrackFxDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMultitrackFxDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, supplies layout params to the new root, while attaching is left to the
    // next step. That step dereferences parent whenever attachToParent is true, so parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.activity_multitrack_fx_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The same rules apply as for the editing screen: lookups run in field order, and the root must
   * be a FrameLayout. A view present under the right ID but of another class fails with a
   * ClassCastException, not the missing-view error.
   */
  @NonNull
  public static ActivityMultitrackFxDetailBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report that view's ID.
    int id;
    // The id is reassigned before each lookup so that, on a break, it names the view that was not
    // found. Any views listed after that one are not checked.
    missingId: {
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

      id = R.id.control_bar;
      LinearLayout controlBar = ViewBindings.findChildViewById(rootView, id);
      if (controlBar == null) {
        break missingId;
      }

      id = R.id.iv_enabled;
      ImageView ivEnabled = ViewBindings.findChildViewById(rootView, id);
      if (ivEnabled == null) {
        break missingId;
      }

      id = R.id.loading_overlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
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

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // Reached only when all 17 lookups returned non-null. The FrameLayout cast on the root is
      // checked only here, after every child has been found.
      return new ActivityMultitrackFxDetailBinding((FrameLayout) rootView, btnBack, btnForward,
          btnPlayPause, btnRewind, btnSkipEnd, btnSkipStart, contentContainer, contentScroll,
          controlBar, ivEnabled, loadingOverlay, seekPlayback, titleBar, tvCurrentTime,
          tvLoadingText, tvTitle, tvTotalTime);
    }
    // The numeric ID is turned into its resource name so the exception names the missing view, for
    // example one ending in id/seek_playback.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
