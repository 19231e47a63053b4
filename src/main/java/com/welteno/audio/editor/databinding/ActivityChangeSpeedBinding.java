/*
 * Connects the views of the activity_change_speed layout to typed fields so callers can reach them
 * without their own lookups. Either inflate overload builds the view tree and hands its root to
 * bind, which looks up 22 child IDs in a fixed order and builds the binding only when all are
 * found. The result never changes afterwards: every field is final and set once by the private
 * constructor, and getRoot returns the FrameLayout that was bound. If an ID is absent, bind stops
 * at the first one missing and throws with its resource name, so no binding is returned with only
 * some of its views.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.FlowLayout;
import com.welteno.audio.editor.view.VolumeSliderView;

/**
 * The layout root must be a FrameLayout, because bind casts the root view to that type before
 * storing it here.
 */
public final class ActivityChangeSpeedBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAudio;

  /**
   * Typed as a TextView rather than a button, so callers get TextView methods only; a click
   * listener still works because every View accepts one.
   */
  @NonNull
  public final TextView btnExport;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageView btnSpeedMinus;

  @NonNull
  public final ImageView btnSpeedPlus;

  @NonNull
  public final LinearLayout cardChangeInfo;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final LinearLayout fileInfoBar;

  @NonNull
  public final FlowLayout flowSpeedPresets;

  @NonNull
  public final ShapeableImageView ivMusicCover;

  @NonNull
  public final FrameLayout loadingOverlay;

  /**
   * Held as the layout's VolumeSliderView type, exactly as the lookup in bind returns it.
   */
  @NonNull
  public final VolumeSliderView seekSpeed;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvNewDuration;

  @NonNull
  public final TextView tvOriginalDuration;

  @NonNull
  public final TextView tvSpeedBubble;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that bind is the only way to create an instance, which guarantees every argument
   * was found and is non-null.
   */
  private ActivityChangeSpeedBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnChangeAudio, @NonNull TextView btnExport,
      @NonNull ImageButton btnPlayPause, @NonNull ImageView btnSpeedMinus,
      @NonNull ImageView btnSpeedPlus, @NonNull LinearLayout cardChangeInfo,
      @NonNull LinearLayout contentContainer, @NonNull NestedScrollView contentScroll,
      @NonNull LinearLayout fileInfoBar, @NonNull FlowLayout flowSpeedPresets,
      @NonNull ShapeableImageView ivMusicCover, @NonNull FrameLayout loadingOverlay,
      @NonNull VolumeSliderView seekSpeed, @NonNull LinearLayout titleBar,
      @NonNull TextView tvAudioInfo, @NonNull TextView tvFileName, @NonNull TextView tvLoadingText,
      @NonNull TextView tvNewDuration, @NonNull TextView tvOriginalDuration,
      @NonNull TextView tvSpeedBubble, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.btnSpeedMinus = btnSpeedMinus;
    this.btnSpeedPlus = btnSpeedPlus;
    this.cardChangeInfo = cardChangeInfo;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fileInfoBar = fileInfoBar;
    this.flowSpeedPresets = flowSpeedPresets;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.seekSpeed = seekSpeed;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvNewDuration = tvNewDuration;
    this.tvOriginalDuration = tvOriginalDuration;
    this.tvSpeedBubble = tvSpeedBubble;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the new tree gets no layout params from a
   * container; the caller adds getRoot() to a window or parent itself.
   */
  @NonNull
  public static ActivityChangeSpeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeSpeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching is wanted, because LayoutInflater with
    // true returns the parent instead of the inflated root, and bind needs the layout root; the
    // parent is still passed so its layout params are applied to the root.
    View root = inflater.inflate(R.layout.activity_change_speed, parent, false);
    // Attaching is done by hand after inflation, so the view becomes the last child of the given
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated tree, such as one from setContentView or an include, as long as
   * it holds every required ID.
   */
  @NonNull
  public static ActivityChangeSpeedBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID whose lookup
    // failed; each step assigns id before searching, which keeps that true for all 22 lookups.
    int id;
    // Leaving this block early with break skips the constructor call and falls through to the
    // exception below; reaching the return means all lookups succeeded.
    missingId: {
      id = R.id.btn_back;
      // findChildViewById returns a generic type inferred from this variable, so a view that
      // exists but has a different class fails here with a ClassCastException, not the
      // missing-view exception.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_change_audio;
      ImageButton btnChangeAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeAudio == null) {
        break missingId;
      }

      id = R.id.btn_export;
      TextView btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_speed_minus;
      ImageView btnSpeedMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedMinus == null) {
        break missingId;
      }

      id = R.id.btn_speed_plus;
      ImageView btnSpeedPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedPlus == null) {
        break missingId;
      }

      id = R.id.cardChangeInfo;
      LinearLayout cardChangeInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardChangeInfo == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.content_scroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.fileInfoBar;
      LinearLayout fileInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (fileInfoBar == null) {
        break missingId;
      }

      id = R.id.flowSpeedPresets;
      FlowLayout flowSpeedPresets = ViewBindings.findChildViewById(rootView, id);
      if (flowSpeedPresets == null) {
        break missingId;
      }

      id = R.id.iv_music_cover;
      ShapeableImageView ivMusicCover = ViewBindings.findChildViewById(rootView, id);
      if (ivMusicCover == null) {
        break missingId;
      }

      id = R.id.loading_overlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.seekSpeed;
      VolumeSliderView seekSpeed = ViewBindings.findChildViewById(rootView, id);
      if (seekSpeed == null) {
        break missingId;
      }

      id = R.id.titleBar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_audio_info;
      TextView tvAudioInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioInfo == null) {
        break missingId;
      }

      id = R.id.tvFileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_loading_text;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tvNewDuration;
      TextView tvNewDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvNewDuration == null) {
        break missingId;
      }

      id = R.id.tvOriginalDuration;
      TextView tvOriginalDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalDuration == null) {
        break missingId;
      }

      id = R.id.tvSpeedBubble;
      TextView tvSpeedBubble = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedBubble == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's top-level element is not a
      // FrameLayout, even when every child ID was found.
      return new ActivityChangeSpeedBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
          btnExport, btnPlayPause, btnSpeedMinus, btnSpeedPlus, cardChangeInfo, contentContainer,
          contentScroll, fileInfoBar, flowSpeedPresets, ivMusicCover, loadingOverlay, seekSpeed,
          titleBar, tvAudioInfo, tvFileName, tvLoadingText, tvNewDuration, tvOriginalDuration,
          tvSpeedBubble, tvTitle);
    }
    // getResourceName turns the int ID into a readable package:type/name string for the message;
    // the local variable shares the block label's name, which Java allows because labels and
    // variables live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException naming only the first ID not found in
    // lookup order; later IDs are not checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
