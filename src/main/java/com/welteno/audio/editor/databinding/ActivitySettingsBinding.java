/*
 * Holds typed references to the views of the settings screen layout, so callers reach them without
 * repeated id lookups. Both inflate methods build the tree from R.layout.activity_settings and
 * pass its root to bind. bind finds 11 required children by id, casts each to its field type and
 * hands them to the private constructor. If any child is absent, bind throws and no instance is
 * created.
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

import com.welteno.audio.editor.R;

import androidx.viewbinding.ViewBindings;

public final class ActivitySettingsBinding {
  /**
   * Root of the inflated tree; bind casts the supplied view to FrameLayout, so a tree rooted in
   * any other type fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  /**
   * The row fields are plain LinearLayout references, each paired by name with a TextView field
   * further down, apart from feedback and share, which have no text field here.
   */
  @NonNull
  public final LinearLayout rowFeedback;

  @NonNull
  public final LinearLayout rowLanguage;

  @NonNull
  public final LinearLayout rowOutputPath;

  @NonNull
  public final LinearLayout rowShare;

  @NonNull
  public final LinearLayout rowVersion;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final TextView tvOutputPath;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private, so instances come only from bind after every lookup returned a view; the constructor
   * just stores the references.
   */
  private ActivitySettingsBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull LinearLayout rowFeedback, @NonNull LinearLayout rowLanguage,
      @NonNull LinearLayout rowOutputPath, @NonNull LinearLayout rowShare,
      @NonNull LinearLayout rowVersion, @NonNull LinearLayout titleBar,
      @NonNull TextView tvLanguage, @NonNull TextView tvOutputPath, @NonNull TextView tvTitle,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.rowFeedback = rowFeedback;
    this.rowLanguage = rowLanguage;
    this.rowOutputPath = rowOutputPath;
    this.rowShare = rowShare;
    this.rowVersion = rowVersion;
    this.titleBar = titleBar;
    this.tvLanguage = tvLanguage;
    this.tvOutputPath = tvOutputPath;
    this.tvTitle = tvTitle;
    this.tvVersion = tvVersion;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a failed lookup throws with the root already attached.
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // id is reassigned before each lookup, so after a break it holds the id that was not found.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.row_feedback;
      LinearLayout rowFeedback = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowFeedback == null) {
        break missingId;
      }

      id = R.id.row_language;
      LinearLayout rowLanguage = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowLanguage == null) {
        break missingId;
      }

      id = R.id.row_output_path;
      LinearLayout rowOutputPath = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowOutputPath == null) {
        break missingId;
      }

      id = R.id.row_share;
      LinearLayout rowShare = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowShare == null) {
        break missingId;
      }

      id = R.id.row_version;
      LinearLayout rowVersion = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowVersion == null) {
        break missingId;
      }

      id = R.id.title_bar;
      LinearLayout titleBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_language;
      TextView tvLanguage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.tv_output_path;
      TextView tvOutputPath = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOutputPath == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Five arguments are LinearLayout and four are TextView, so swapping two of the same type
      // would compile but fill the wrong fields; the order must match the constructor's
      // parameters.
      return new ActivitySettingsBinding((FrameLayout) rootView, btnBack, rowFeedback, rowLanguage,
          rowOutputPath, rowShare, rowVersion, titleBar, tvLanguage, tvOutputPath, tvTitle,
          tvVersion);
    }
    // Only the first missing id in lookup order is named, for example
    // "com.welteno.audio.editor:id/btn_back" before any later ones.
    String missingId = rootView.getResources().getResourceName(id);
    // A mismatch between this class and its layout surfaces at the first bind instead of later as
    // a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
