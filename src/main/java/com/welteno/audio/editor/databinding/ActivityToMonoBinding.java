/*
 * Wraps the view tree of the activity_to_mono layout and holds one typed reference for each of its
 * twenty required children, so callers don't repeat id lookups. Both inflate overloads inflate the
 * layout and pass its root to bind. bind resolves every child id in a fixed order. It then either
 * builds the instance through the private constructor or throws, naming the first id it could not
 * find. The fields are set once and never reassigned, so a binding stays tied to the root it was
 * built from, and that root must be a FrameLayout.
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

public final class ActivityToMonoBinding implements ViewBinding {
  /**
   * The inflated layout root, kept private and reached through getRoot; it is the same object that
   * was passed to bind, cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnChangeAudio;

  /**
   * Named like a button but typed as TextView, so only TextView methods are available on it
   * without a cast.
   */
  @NonNull
  public final TextView btnExport;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final LinearLayout cardOriginal;

  @NonNull
  public final LinearLayout cardOutput;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final LinearLayout fileInfoBar;

  /**
   * FlowLayout is the app's own view class. bind finds it by the flowMode id like the others, and
   * it is the one view here that has no counterpart field in the stereo binding.
   */
  @NonNull
  public final FlowLayout flowMode;

  /**
   * Filled from R.id.iv_arrow, whose spelling differs from the field name, so searching the layout
   * for ivArrow finds nothing.
   */
  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ShapeableImageView ivMusicCover;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvOriginalChannels;

  @NonNull
  public final TextView tvOutputChannels;

  @NonNull
  public final TextView tvTitle;

  /**
   * Takes views that bind has already checked, in field order; it checks nothing itself, so every
   * argument must already be non-null.
   */
  private ActivityToMonoBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnChangeAudio, @NonNull TextView btnExport,
      @NonNull ImageButton btnPlayPause, @NonNull LinearLayout cardOriginal,
      @NonNull LinearLayout cardOutput, @NonNull LinearLayout contentContainer,
      @NonNull NestedScrollView contentScroll, @NonNull LinearLayout fileInfoBar,
      @NonNull FlowLayout flowMode, @NonNull ImageView ivArrow,
      @NonNull ShapeableImageView ivMusicCover, @NonNull FrameLayout loadingOverlay,
      @NonNull LinearLayout titleBar, @NonNull TextView tvAudioInfo,
      @NonNull TextView tvFileName, @NonNull TextView tvLoadingText,
      @NonNull TextView tvOriginalChannels, @NonNull TextView tvOutputChannels,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeAudio = btnChangeAudio;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.cardOriginal = cardOriginal;
    this.cardOutput = cardOutput;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.fileInfoBar = fileInfoBar;
    this.flowMode = flowMode;
    this.ivArrow = ivArrow;
    this.ivMusicCover = ivMusicCover;
    this.loadingOverlay = loadingOverlay;
    this.titleBar = titleBar;
    this.tvAudioInfo = tvAudioInfo;
    this.tvFileName = tvFileName;
    this.tvLoadingText = tvLoadingText;
    this.tvOriginalChannels = tvOriginalChannels;
    this.tvOutputChannels = tvOutputChannels;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the root held since construction; the narrowed FrameLayout return type spares callers
   * a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes are not resolved against any
   * container until it is added to one.
   */
  @NonNull
  public static ActivityToMonoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is accepted only while attachToParent is false; with true, parent.addView throws
   * NullPointerException before bind runs.
   */
  @NonNull
  public static ActivityToMonoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params that fit that container. The false flag
    // keeps inflate returning the new root instead of the parent, and bind needs the root.
    View root = inflater.inflate(R.layout.activity_to_mono, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Because bind throws when any required child is absent, a layout edited to drop one of these
    // ids fails right here at inflation time.
    return bind(root);
  }

  /**
   * Works on any view whose tree holds these ids, not only a freshly inflated one, but the root
   * itself must be a FrameLayout or the final cast throws ClassCastException.
   */
  @NonNull
  public static ActivityToMonoBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.
    int id;
    // id is set before each lookup. When a lookup returns null and breaks out of the block, id
    // still holds the failing resource id for the message after it. With several ids missing, only
    // the earliest in this sequence is reported; for example, btnBack is reported ahead of
    // tvTitle.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById returns null for an absent id instead of throwing, and every break check
      // below depends on that.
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

      id = R.id.cardOriginal;
      LinearLayout cardOriginal = ViewBindings.findChildViewById(rootView, id);
      if (cardOriginal == null) {
        break missingId;
      }

      id = R.id.cardOutput;
      LinearLayout cardOutput = ViewBindings.findChildViewById(rootView, id);
      if (cardOutput == null) {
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

      id = R.id.flowMode;
      FlowLayout flowMode = ViewBindings.findChildViewById(rootView, id);
      if (flowMode == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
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

      id = R.id.tvLoadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tvOriginalChannels;
      TextView tvOriginalChannels = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalChannels == null) {
        break missingId;
      }

      id = R.id.tvOutputChannels;
      TextView tvOutputChannels = ViewBindings.findChildViewById(rootView, id);
      if (tvOutputChannels == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all twenty lookups succeed, and the root is cast last, so a missing
      // child is reported before a wrong root type would be.
      return new ActivityToMonoBinding((FrameLayout) rootView, btnBack, btnChangeAudio, btnExport,
          btnPlayPause, cardOriginal, cardOutput, contentContainer, contentScroll, fileInfoBar,
          flowMode, ivArrow, ivMusicCover, loadingOverlay, titleBar, tvAudioInfo, tvFileName,
          tvLoadingText, tvOriginalChannels, tvOutputChannels, tvTitle);
    }
    // getResourceName gives the full package:type/entry form, e.g. ending in id/tvTitle, so the
    // message points to the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    // Being unchecked, the exception needs no try block at call sites, and a broken layout ends
    // the call rather than yielding a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
