/*
 * Gives the audio mixer screen one object that holds typed references to the widgets of its
 * layout. The inflate methods build the view tree from R.layout.activity_audio_mixer and then hand
 * its root to bind. bind finds each required child under that root and passes all 29 of them, with
 * the root cast to FrameLayout, to the private constructor. A binding either holds every reference
 * or is never created, because bind throws at the first view it cannot find. Each call creates a
 * new binding, so two bindings made over the same tree point at the same view objects.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welteno.audio.editor.R;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private.
 * That makes bind's lookup the only route to a binding, so the non-null guarantee on the fields
 * always holds.
 */
public final class ActivityAudioMixerBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. The type is FrameLayout because bind casts the root
   * it is given to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public view field is final and set once in the constructor. Callers can read these fields
   * without null checks, because bind never constructs a binding while any lookup has returned
   * null.
   */
  @NonNull
  public final LinearLayout bottomToolbar;

  @NonNull
  public final LinearLayout btnAddAudio;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnExport;

  @NonNull
  public final LinearLayout btnFadeIn;

  @NonNull
  public final LinearLayout btnFadeOut;

  @NonNull
  public final LinearLayout btnOffsetAll;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnRedo;

  @NonNull
  public final LinearLayout btnResetVolume;

  @NonNull
  public final ImageButton btnUndo;

  @NonNull
  public final ImageView ivAddAudio;

  @NonNull
  public final ImageView ivFadeIn;

  @NonNull
  public final ImageView ivFadeOut;

  @NonNull
  public final ImageView ivOffsetAll;

  @NonNull
  public final ImageView ivResetVolume;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final RecyclerView rvTracks;

  @NonNull
  public final SeekBar seekPlayback;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAddAudio;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvFadeIn;

  @NonNull
  public final TextView tvFadeOut;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvOffsetAll;

  @NonNull
  public final TextView tvResetVolume;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Only stores the references it is given, with no lookups or checks of its own. The argument
   * order must match the call at the end of bind, since many neighbouring parameters share a type
   * and a swap would still compile.
   */
  private ActivityAudioMixerBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomToolbar, @NonNull LinearLayout btnAddAudio,
      @NonNull ImageButton btnBack, @NonNull TextView btnExport, @NonNull LinearLayout btnFadeIn,
      @NonNull LinearLayout btnFadeOut, @NonNull LinearLayout btnOffsetAll,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnRedo,
      @NonNull LinearLayout btnResetVolume, @NonNull ImageButton btnUndo,
      @NonNull ImageView ivAddAudio, @NonNull ImageView ivFadeIn, @NonNull ImageView ivFadeOut,
      @NonNull ImageView ivOffsetAll, @NonNull ImageView ivResetVolume,
      @NonNull FrameLayout loadingOverlay, @NonNull RecyclerView rvTracks,
      @NonNull SeekBar seekPlayback, @NonNull LinearLayout titleBar, @NonNull TextView tvAddAudio,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvFadeIn, @NonNull TextView tvFadeOut,
      @NonNull TextView tvLoadingText, @NonNull TextView tvOffsetAll,
      @NonNull TextView tvResetVolume, @NonNull TextView tvTitle, @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.bottomToolbar = bottomToolbar;
    this.btnAddAudio = btnAddAudio;
    this.btnBack = btnBack;
    this.btnExport = btnExport;
    this.btnFadeIn = btnFadeIn;
    this.btnFadeOut = btnFadeOut;
    this.btnOffsetAll = btnOffsetAll;
    this.btnPlayPause = btnPlayPause;
    this.btnRedo = btnRedo;
    this.btnResetVolume = btnResetVolume;
    this.btnUndo = btnUndo;
    this.ivAddAudio = ivAddAudio;
    this.ivFadeIn = ivFadeIn;
    this.ivFadeOut = ivFadeOut;
    this.ivOffsetAll = ivOffsetAll;
    this.ivResetVolume = ivResetVolume;
    this.loadingOverlay = loadingOverlay;
    this.rvTracks = rvTracks;
    this.seekPlayback = seekPlayback;
    this.titleBar = titleBar;
    this.tvAddAudio = tvAddAudio;
    this.tvCurrentTime = tvCurrentTime;
    this.tvFadeIn = tvFadeIn;
    this.tvFadeOut = tvFadeOut;
    this.tvLoadingText = tvLoadingText;
    this.tvOffsetAll = tvOffsetAll;
    this.tvResetVolume = tvResetVolume;
    this.tvTitle = tvTitle;
    this.tvTotalTime = tvTotalTime;
  }

  /**
   * Narrows the View return type of ViewBinding to FrameLayout, so callers get the root without a
   * cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and no attaching. Without a parent, the
   * root's own layout parameters from the XML are not turned into LayoutParams, so whoever later
   * adds the root to a container must supply them.
   */
  @NonNull
  public static ActivityAudioMixerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the code calls parent.addView on
   * it directly.
   */
  @NonNull
  public static ActivityAudioMixerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here, even when the caller asks to attach. Passing the parent still
    // lets the inflater build LayoutParams for the root. Attaching separately below keeps root
    // pointing at the inflated layout itself, whereas LayoutInflater returns the parent when it
    // attaches the view.
    View root = inflater.inflate(R.layout.activity_audio_mixer, parent, false);
    // The view is attached before bind runs, so a missing child throws only after the root is
    // already in the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree, whether inflated here or elsewhere, as long as the root is a
   * FrameLayout and all 29 ids are found under it.
   */
  @NonNull
  public static ActivityAudioMixerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // The only normal exit from this block is the return at its end. Leaving it through a break
    // skips that return, and at that point id still holds the resource id of the failed lookup.
    missingId: {
      id = R.id.bottomToolbar;
      // The result is assigned straight to the declared widget type. A view that exists under this
      // id but is of a different class fails here with a ClassCastException, not with the
      // missing-view error.
      LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.btnAddAudio;
      LinearLayout btnAddAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAudio == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnExport;
      TextView btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btnFadeIn;
      LinearLayout btnFadeIn = ViewBindings.findChildViewById(rootView, id);
      if (btnFadeIn == null) {
        break missingId;
      }

      id = R.id.btnFadeOut;
      LinearLayout btnFadeOut = ViewBindings.findChildViewById(rootView, id);
      if (btnFadeOut == null) {
        break missingId;
      }

      id = R.id.btnOffsetAll;
      LinearLayout btnOffsetAll = ViewBindings.findChildViewById(rootView, id);
      if (btnOffsetAll == null) {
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

      id = R.id.btnResetVolume;
      LinearLayout btnResetVolume = ViewBindings.findChildViewById(rootView, id);
      if (btnResetVolume == null) {
        break missingId;
      }

      id = R.id.btnUndo;
      ImageButton btnUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.ivAddAudio;
      ImageView ivAddAudio = ViewBindings.findChildViewById(rootView, id);
      if (ivAddAudio == null) {
        break missingId;
      }

      id = R.id.ivFadeIn;
      ImageView ivFadeIn = ViewBindings.findChildViewById(rootView, id);
      if (ivFadeIn == null) {
        break missingId;
      }

      id = R.id.ivFadeOut;
      ImageView ivFadeOut = ViewBindings.findChildViewById(rootView, id);
      if (ivFadeOut == null) {
        break missingId;
      }

      id = R.id.ivOffsetAll;
      ImageView ivOffsetAll = ViewBindings.findChildViewById(rootView, id);
      if (ivOffsetAll == null) {
        break missingId;
      }

      id = R.id.ivResetVolume;
      ImageView ivResetVolume = ViewBindings.findChildViewById(rootView, id);
      if (ivResetVolume == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.rvTracks;
      RecyclerView rvTracks = ViewBindings.findChildViewById(rootView, id);
      if (rvTracks == null) {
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

      id = R.id.tvAddAudio;
      TextView tvAddAudio = ViewBindings.findChildViewById(rootView, id);
      if (tvAddAudio == null) {
        break missingId;
      }

      id = R.id.tvCurrentTime;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tvFadeIn;
      TextView tvFadeIn = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeIn == null) {
        break missingId;
      }

      id = R.id.tvFadeOut;
      TextView tvFadeOut = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeOut == null) {
        break missingId;
      }

      id = R.id.tvLoadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tvOffsetAll;
      TextView tvOffsetAll = ViewBindings.findChildViewById(rootView, id);
      if (tvOffsetAll == null) {
        break missingId;
      }

      id = R.id.tvResetVolume;
      TextView tvResetVolume = ViewBindings.findChildViewById(rootView, id);
      if (tvResetVolume == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTotalTime;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // This cast is the only type check on the root itself. A root of any other class causes a
      // ClassCastException, even after all the child lookups have succeeded.
      return new ActivityAudioMixerBinding((FrameLayout) rootView, bottomToolbar, btnAddAudio,
          btnBack, btnExport, btnFadeIn, btnFadeOut, btnOffsetAll, btnPlayPause, btnRedo,
          btnResetVolume, btnUndo, ivAddAudio, ivFadeIn, ivFadeOut, ivOffsetAll, ivResetVolume,
          loadingOverlay, rvTracks, seekPlayback, titleBar, tvAddAudio, tvCurrentTime, tvFadeIn,
          tvFadeOut, tvLoadingText, tvOffsetAll, tvResetVolume, tvTitle, tvTotalTime);
    }
    // Turns the id of the failed lookup into its full resource name. Example: if bottomToolbar and
    // btnAddAudio are found but btnBack is not, id is R.id.btnBack, and the message ends with the
    // name in package:id/btnBack form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
