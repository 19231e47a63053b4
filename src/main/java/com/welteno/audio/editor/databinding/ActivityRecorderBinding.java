/*
 * Binds the activity_recorder layout's 18 named child views, including a custom WaveformView, to
 * typed public fields. inflate creates the tree and forwards its root to bind. bind looks up each
 * required ID in turn and builds the binding through the private constructor only when all are
 * found. If any is missing, bind throws a NullPointerException naming the first absent ID. The
 * fields of a returned binding are therefore all non-null, and each binding owns only the views it
 * was built over.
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

import androidx.core.widget.NestedScrollView;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.WaveformView;

import androidx.viewbinding.ViewBindings;

public final class ActivityRecorderBinding {
  /**
   * Root of the recorder tree as given to bind, narrowed to FrameLayout; getRoot returns this same
   * object.
   */
  private final FrameLayout rootView;

  /**
   * The public view fields are final, set once in the constructor, and non-null on any returned
   * binding because bind checks each before constructing.
   */
  public final ImageButton btnBack;

  public final ImageButton btnPreviewPlay;

  /**
   * Declared as ImageView rather than ImageButton, so any ImageView subclass placed under this ID
   * in the layout passes the lookup.
   */
  public final ImageView btnRecord;

  public final TextView btnSave;

  public final ImageView btnToggleSettings;

  public final NestedScrollView contentScroll;

  public final LinearLayout controlsContainer;

  public final FrameLayout loadingOverlay;

  public final LinearLayout previewContainer;

  public final LinearLayout settingsSummary;

  public final LinearLayout titleBar;

  public final TextView tvCountdownOverlay;

  public final TextView tvFileSize;

  public final TextView tvLoadingText;

  public final TextView tvSettingsSummary;

  public final TextView tvStatus;

  public final TextView tvTimer;

  /**
   * Typed as the app's WaveformView, so the layout's view under this ID must be that class or a
   * subclass for bind to succeed.
   */
  public final WaveformView waveformView;

  /**
   * Callable only from bind, which guarantees no argument is null; no checks are repeated here.
   */
  private ActivityRecorderBinding(FrameLayout rootView, ImageButton btnBack,
      ImageButton btnPreviewPlay, ImageView btnRecord, TextView btnSave,
      ImageView btnToggleSettings, NestedScrollView contentScroll,
      LinearLayout controlsContainer, FrameLayout loadingOverlay,
      LinearLayout previewContainer, LinearLayout settingsSummary,
      LinearLayout titleBar, TextView tvCountdownOverlay, TextView tvFileSize,
      TextView tvLoadingText, TextView tvSettingsSummary, TextView tvStatus,
      TextView tvTimer, WaveformView waveformView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnPreviewPlay = btnPreviewPlay;
    this.btnRecord = btnRecord;
    this.btnSave = btnSave;
    this.btnToggleSettings = btnToggleSettings;
    this.contentScroll = contentScroll;
    this.controlsContainer = controlsContainer;
    this.loadingOverlay = loadingOverlay;
    this.previewContainer = previewContainer;
    this.settingsSummary = settingsSummary;
    this.titleBar = titleBar;
    this.tvCountdownOverlay = tvCountdownOverlay;
    this.tvFileSize = tvFileSize;
    this.tvLoadingText = tvLoadingText;
    this.tvSettingsSummary = tvSettingsSummary;
    this.tvStatus = tvStatus;
    this.tvTimer = tvTimer;
    this.waveformView = waveformView;
  }

  /**
   * Returns the stored root directly, so it and the fields are views of one live tree.
   */
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attach, so root layout params in XML are ignored and the caller must
   * attach the returned root.
   */
  public static ActivityRecorderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityRecorderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent is given only so the inflater can create fitting layout params; attaching is left to
    // the explicit addView below.
    View root = inflater.inflate(R.layout.activity_recorder, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree holding these IDs, not only one from inflate; the root must be a
   * FrameLayout, or the final cast throws ClassCastException after all lookups succeed.
   */
  public static ActivityRecorderBinding bind(View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // Each step stores the ID in id before looking it up, so a break out of this block leaves id
    // naming the view that was absent; on success the block returns and the code after it is
    // skipped.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnPreviewPlay;
      ImageButton btnPreviewPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPreviewPlay == null) {
        break missingId;
      }

      id = R.id.btnRecord;
      // The generic lookup casts on assignment, so a view of an unrelated class under btnRecord
      // throws ClassCastException here rather than being reported missing.
      ImageView btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnToggleSettings;
      ImageView btnToggleSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleSettings == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.controlsContainer;
      LinearLayout controlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlsContainer == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      LinearLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.settingsSummary;
      LinearLayout settingsSummary = ViewBindings.findChildViewById(rootView, id);
      if (settingsSummary == null) {
        break missingId;
      }

      id = R.id.titleBar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tvCountdownOverlay;
      TextView tvCountdownOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdownOverlay == null) {
        break missingId;
      }

      id = R.id.tvFileSize;
      TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
      if (tvFileSize == null) {
        break missingId;
      }

      id = R.id.tvLoadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tvSettingsSummary;
      TextView tvSettingsSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsSummary == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTimer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      id = R.id.waveformView;
      WaveformView waveformView = ViewBindings.findChildViewById(rootView, id);
      if (waveformView == null) {
        break missingId;
      }

      // Reached only after all 18 lookups succeed; if both btnPreviewPlay and waveformView were
      // missing, only btnPreviewPlay would be reported, since its check comes first.
      return new ActivityRecorderBinding((FrameLayout) rootView, btnBack, btnPreviewPlay,
          btnRecord, btnSave, btnToggleSettings, contentScroll, controlsContainer, loadingOverlay,
          previewContainer, settingsSummary, titleBar, tvCountdownOverlay, tvFileSize, tvLoadingText,
          tvSettingsSummary, tvStatus, tvTimer, waveformView);
    }
    // Converts the integer ID into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here rather than returning null surfaces a layout mismatch when binding, before any
    // field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
