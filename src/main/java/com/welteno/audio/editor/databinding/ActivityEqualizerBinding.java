/*
 * Binds the equalizer screen's layout to typed, final view references, so callers reach each
 * widget without repeated lookups. Both inflate overloads build the tree from
 * R.layout.activity_equalizer, optionally add it to a parent, and pass it to bind. bind finds
 * every child by ID and hands them all to the private constructor, so an instance exists only once
 * every view was found. getRoot returns the top-level FrameLayout, which the caller installs as
 * the screen's content. Fields are set once, so a binding keeps pointing at the views of the tree
 * it was built from even if that hierarchy is later changed.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.SemiCircularGaugeView;
import com.welteno.audio.editor.view.VerticalSeekBar;

public final class ActivityEqualizerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAudio;

  @NonNull
  public final TextView btnExport;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final LinearLayout eqSlidersContainer;

  @NonNull
  public final LinearLayout fileInfoBar;

  @NonNull
  public final SemiCircularGaugeView gaugeBassBoost;

  @NonNull
  public final SemiCircularGaugeView gaugeVirtualizer;

  @NonNull
  public final ShapeableImageView ivMusicCover;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final LinearLayout presetChipContainer;

  @NonNull
  public final VerticalSeekBar seekbarBand1;

  @NonNull
  public final VerticalSeekBar seekbarBand2;

  @NonNull
  public final VerticalSeekBar seekbarBand3;

  @NonNull
  public final VerticalSeekBar seekbarBand4;

  @NonNull
  public final VerticalSeekBar seekbarBand5;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvBand1Val;

  @NonNull
  public final TextView tvBand2Val;

  @NonNull
  public final TextView tvBand3Val;

  @NonNull
  public final TextView tvBand4Val;

  @NonNull
  public final TextView tvBand5Val;

  @NonNull
  public final TextView tvInputFile;

  @NonNull
  public final TextView tvInputInfo;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that bind is the only way to create a binding, which keeps every field non-null as
   * annotated because bind checks each view before calling here.
   */
  private ActivityEqualizerBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnChangeAudio, @NonNull TextView btnExport,
      @NonNull ImageButton btnPlayPause, @NonNull NestedScrollView contentScroll,
      @NonNull LinearLayout eqSlidersContainer, @NonNull LinearLayout fileInfoBar,
      @NonNull SemiCircularGaugeView gaugeBassBoost,
      @NonNull SemiCircularGaugeView gaugeVirtualizer, @NonNull ShapeableImageView ivMusicCover,
      @NonNull FrameLayout loadingOverlay, @NonNull LinearLayout presetChipContainer,
      @NonNull VerticalSeekBar seekbarBand1, @NonNull VerticalSeekBar seekbarBand2,
      @NonNull VerticalSeekBar seekbarBand3, @NonNull VerticalSeekBar seekbarBand4,
      @NonNull VerticalSeekBar seekbarBand5, @NonNull LinearLayout titleBar,
      @NonNull TextView tvBand1Val, @NonNull TextView tvBand2Val, @NonNull TextView tvBand3Val,
      @NonNull TextView tvBand4Val, @NonNull TextView tvBand5Val, @NonNull TextView tvInputFile,
      @NonNull TextView tvInputInfo, @NonNull TextView tvLoadingText, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.contentScroll = contentScroll;
    this.eqSlidersContainer = eqSlidersContainer;
    this.fileInfoBar = fileInfoBar;
    this.gaugeBassBoost = gaugeBassBoost;
    this.gaugeVirtualizer = gaugeVirtualizer;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.presetChipContainer = presetChipContainer;
    this.seekbarBand1 = seekbarBand1;
    this.seekbarBand2 = seekbarBand2;
    this.seekbarBand3 = seekbarBand3;
    this.seekbarBand4 = seekbarBand4;
    this.seekbarBand5 = seekbarBand5;
    this.titleBar = titleBar;
    this.tvBand1Val = tvBand1Val;
    this.tvBand2Val = tvBand2Val;
    this.tvBand3Val = tvBand3Val;
    this.tvBand4Val = tvBand4Val;
    this.tvBand5Val = tvBand5Val;
    this.tvInputFile = tvInputFile;
    this.tvInputInfo = tvInputInfo;
    this.tvLoadingText = tvLoadingText;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEqualizerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false mean the returned root is detached and gets no layout params from a
    // container; the caller must attach it, for example as the activity's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEqualizerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true, so inflate returns the
    // layout's own root and not the parent; the parent, when given, still supplies layout params.
    View root = inflater.inflate(R.layout.activity_equalizer, parent, false);
    // attachToParent true requires a non-null parent, since addView is then called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding the just-inflated root means a layout missing any required ID fails right after
    // inflation instead of later, when a field is first used.
    return bind(root);
  }

  @NonNull
  public static ActivityEqualizerBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing is reported by its ID.
    int id;
    // Every failed lookup breaks out of this labeled block, so the code after it runs only on
    // failure and the return inside it is reached only after all lookups succeed.
    missingId: {
      // id is assigned before each lookup so that, when a break happens, it still holds the ID
      // that could not be found.
      id = R.id.btnBack;
      // findChildViewById searches below rootView and returns null when nothing matches; the null
      // checks turn that into a break out of the block.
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

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.eqSlidersContainer;
      LinearLayout eqSlidersContainer = ViewBindings.findChildViewById(rootView, id);
      if (eqSlidersContainer == null) {
        break missingId;
      }

      id = R.id.fileInfoBar;
      LinearLayout fileInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (fileInfoBar == null) {
        break missingId;
      }

      id = R.id.gaugeBassBoost;
      SemiCircularGaugeView gaugeBassBoost = ViewBindings.findChildViewById(rootView, id);
      if (gaugeBassBoost == null) {
        break missingId;
      }

      id = R.id.gaugeVirtualizer;
      SemiCircularGaugeView gaugeVirtualizer = ViewBindings.findChildViewById(rootView, id);
      if (gaugeVirtualizer == null) {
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

      id = R.id.presetChipContainer;
      LinearLayout presetChipContainer = ViewBindings.findChildViewById(rootView, id);
      if (presetChipContainer == null) {
        break missingId;
      }

      id = R.id.seekbarBand1;
      VerticalSeekBar seekbarBand1 = ViewBindings.findChildViewById(rootView, id);
      if (seekbarBand1 == null) {
        break missingId;
      }

      id = R.id.seekbarBand2;
      VerticalSeekBar seekbarBand2 = ViewBindings.findChildViewById(rootView, id);
      if (seekbarBand2 == null) {
        break missingId;
      }

      id = R.id.seekbarBand3;
      VerticalSeekBar seekbarBand3 = ViewBindings.findChildViewById(rootView, id);
      if (seekbarBand3 == null) {
        break missingId;
      }

      id = R.id.seekbarBand4;
      VerticalSeekBar seekbarBand4 = ViewBindings.findChildViewById(rootView, id);
      if (seekbarBand4 == null) {
        break missingId;
      }

      id = R.id.seekbarBand5;
      VerticalSeekBar seekbarBand5 = ViewBindings.findChildViewById(rootView, id);
      if (seekbarBand5 == null) {
        break missingId;
      }

      // Lookups run in field order, so if several views are absent only the first is reported;
      // with both titleBar and tvTitle missing, the message names titleBar.
      id = R.id.titleBar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tvBand1Val;
      TextView tvBand1Val = ViewBindings.findChildViewById(rootView, id);
      if (tvBand1Val == null) {
        break missingId;
      }

      id = R.id.tvBand2Val;
      TextView tvBand2Val = ViewBindings.findChildViewById(rootView, id);
      if (tvBand2Val == null) {
        break missingId;
      }

      id = R.id.tvBand3Val;
      TextView tvBand3Val = ViewBindings.findChildViewById(rootView, id);
      if (tvBand3Val == null) {
        break missingId;
      }

      id = R.id.tvBand4Val;
      TextView tvBand4Val = ViewBindings.findChildViewById(rootView, id);
      if (tvBand4Val == null) {
        break missingId;
      }

      id = R.id.tvBand5Val;
      TextView tvBand5Val = ViewBindings.findChildViewById(rootView, id);
      if (tvBand5Val == null) {
        break missingId;
      }

      id = R.id.tvInputFile;
      TextView tvInputFile = ViewBindings.findChildViewById(rootView, id);
      if (tvInputFile == null) {
        break missingId;
      }

      id = R.id.tvInputInfo;
      TextView tvInputInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInputInfo == null) {
        break missingId;
      }

      id = R.id.tvLoadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Only reached once all lookups have succeeded; the cast throws ClassCastException rather
      // than the NullPointerException below if the root is not a FrameLayout.
      return new ActivityEqualizerBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayPause, contentScroll, eqSlidersContainer, fileInfoBar, gaugeBassBoost,
          gaugeVirtualizer, ivMusicCover, loadingOverlay, presetChipContainer, seekbarBand1,
          seekbarBand2, seekbarBand3, seekbarBand4, seekbarBand5, titleBar, tvBand1Val, tvBand2Val,
          tvBand3Val, tvBand4Val, tvBand5Val, tvInputFile, tvInputInfo, tvLoadingText, tvTitle);
    }
    // Converts the numeric ID into its full resource name, such as
    // "com.welteno.audio.editor:id/seekbarBand3", so the error names the view instead of an
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never get a partly filled binding; the
    // message reads "Missing required view with ID: " followed by that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
