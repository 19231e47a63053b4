/*
 * Wraps an inflated activity_noise_reduction layout in an object whose public fields point
 * straight at its 19 named child views, so callers do not repeat ID lookups. Both inflate methods
 * build the view tree from the layout resource and pass its root to bind. bind finds every
 * required child by ID and only then calls the private constructor. A layout lacking any of those
 * IDs makes bind throw instead of returning a partly filled object, so every field of a returned
 * binding is non-null. Each call builds a new binding over its own views, and no state is shared
 * between instances.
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

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityNoiseReductionBinding {
  /**
   * Root of the bound tree: the view that was passed to bind, cast to FrameLayout, and handed back
   * unchanged by getRoot.
   */
  private final FrameLayout rootView;

  /**
   * The child view fields are public final and set once by the constructor; bind rejects a null
   * for each of them, so code holding a binding needs no null checks on these fields.
   */
  public final ImageButton btnBack;

  public final ImageButton btnChangeAudio;

  public final TextView btnExport;

  public final ImageButton btnPlayPause;

  public final LinearLayout contentContainer;

  public final NestedScrollView contentScroll;

  public final LinearLayout fileInfoBar;

  public final ShapeableImageView ivMusicCover;

  public final FrameLayout loadingOverlay;

  public final RecyclerView rvPresets;

  public final SeekBar seekHighpass;

  public final SeekBar seekStrength;

  public final LinearLayout titleBar;

  public final TextView tvAudioInfo;

  public final TextView tvFileName;

  public final TextView tvHighpassValue;

  public final TextView tvLoadingText;

  public final TextView tvStrengthValue;

  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor just stores them.
   */
  private ActivityNoiseReductionBinding(FrameLayout rootView, ImageButton btnBack,
      ImageButton btnChangeAudio, TextView btnExport, ImageButton btnPlayPause,
      LinearLayout contentContainer, NestedScrollView contentScroll,
      LinearLayout fileInfoBar, ShapeableImageView ivMusicCover,
      FrameLayout loadingOverlay, RecyclerView rvPresets, SeekBar seekHighpass,
      SeekBar seekStrength, LinearLayout titleBar, TextView tvAudioInfo,
      TextView tvFileName, TextView tvHighpassValue, TextView tvLoadingText,
      TextView tvStrengthValue, TextView tvTitle) {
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
    this.rvPresets = rvPresets;
    this.seekHighpass = seekHighpass;
    this.seekStrength = seekStrength;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvFileName = tvFileName;
    this.tvHighpassValue = tvHighpassValue;
    this.tvLoadingText = tvLoadingText;
    this.tvStrengthValue = tvStrengthValue;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the stored root itself, so views reached through it are the same objects the fields
   * point at.
   */
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout params declared on the root in XML are not applied and the
   * root is left unattached for the caller to place.
   */
  public static ActivityNoiseReductionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityNoiseReductionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root from it, while
    // false keeps the inflater from attaching the root; attaching happens below only when asked.
    View root = inflater.inflate(R.layout.activity_noise_reduction, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // The binding is built over the inflated root, not over parent, so bind searches only the
    // layout's own tree.
    return bind(root);
  }

  /**
   * Accepts a root inflated elsewhere as well as one from inflate; rootView must be a FrameLayout,
   * or the cast at the end throws ClassCastException after all lookups pass.
   */
  public static ActivityNoiseReductionBinding bind(View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // id always holds the ID of the latest lookup, so when a break leaves this block it names the
    // view that was not found. The success path returns inside the block, so the code after it
    // runs only after a break.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById is generic, so a view that exists under this ID but is not an
      // ImageButton fails the implicit cast here with ClassCastException instead of being reported
      // as missing.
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

      id = R.id.rvPresets;
      RecyclerView rvPresets = ViewBindings.findChildViewById(rootView, id);
      if (rvPresets == null) {
        break missingId;
      }

      id = R.id.seekHighpass;
      SeekBar seekHighpass = ViewBindings.findChildViewById(rootView, id);
      if (seekHighpass == null) {
        break missingId;
      }

      id = R.id.seekStrength;
      SeekBar seekStrength = ViewBindings.findChildViewById(rootView, id);
      if (seekStrength == null) {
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

      id = R.id.tvFileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tvHighpassValue;
      TextView tvHighpassValue = ViewBindings.findChildViewById(rootView, id);
      if (tvHighpassValue == null) {
        break missingId;
      }

      id = R.id.tvLoadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tvStrengthValue;
      TextView tvStrengthValue = ViewBindings.findChildViewById(rootView, id);
      if (tvStrengthValue == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all 19 lookups found a view; if both btnBack and tvTitle were absent,
      // only btnBack would be reported, because its check runs first and the break skips the rest.
      return new ActivityNoiseReductionBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayPause, contentContainer, contentScroll, fileInfoBar, ivMusicCover,
          loadingOverlay, rvPresets, seekHighpass, seekStrength, titleBar, tvAudioInfo, tvFileName,
          tvHighpassValue, tvLoadingText, tvStrengthValue, tvTitle);
    }
    // Turns the numeric ID into its resource name, in the form package:type/entry, so the message
    // names the view rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than null returned, so a layout that no longer
    // matches this class fails when it is bound instead of on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
