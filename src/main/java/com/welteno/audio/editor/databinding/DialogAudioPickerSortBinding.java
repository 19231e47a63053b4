/*
 * Gives typed, non-null references to the views of the dialog_audio_picker_sort layout, whose root
 * is a LinearLayout. The views come in three parallel sets, Duration, SongName and TimeAdded, each
 * with a check, iv, row and tv view, plus one close button. The inflate overloads build the tree
 * and pass it to bind, which finds all 13 children before it creates the object, and otherwise
 * throws a NullPointerException naming the first absent ID.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welteno.audio.editor.R;

public final class DialogAudioPickerSortBinding implements ViewBinding {
  /**
   * The root is a LinearLayout here, unlike the FrameLayout roots of the activity bindings, and
   * bind's cast enforces that type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is final and is set only from a lookup that bind has checked, so none of
   * them is null on a returned instance.
   */
  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageView checkDuration;

  @NonNull
  public final ImageView checkSongName;

  @NonNull
  public final ImageView checkTimeAdded;

  @NonNull
  public final ImageView ivDuration;

  @NonNull
  public final ImageView ivSongName;

  @NonNull
  public final ImageView ivTimeAdded;

  @NonNull
  public final LinearLayout rowDuration;

  @NonNull
  public final LinearLayout rowSongName;

  @NonNull
  public final LinearLayout rowTimeAdded;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvSongName;

  @NonNull
  public final TextView tvTimeAdded;

  /**
   * Private, so bind is the only route in; the constructor just copies its arguments into the
   * fields.
   */
  private DialogAudioPickerSortBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnClose, @NonNull ImageView checkDuration,
      @NonNull ImageView checkSongName, @NonNull ImageView checkTimeAdded,
      @NonNull ImageView ivDuration, @NonNull ImageView ivSongName,
      @NonNull ImageView ivTimeAdded, @NonNull LinearLayout rowDuration,
      @NonNull LinearLayout rowSongName, @NonNull LinearLayout rowTimeAdded,
      @NonNull TextView tvDuration, @NonNull TextView tvSongName, @NonNull TextView tvTimeAdded) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.checkDuration = checkDuration;
    this.checkSongName = checkSongName;
    this.checkTimeAdded = checkTimeAdded;
    this.ivDuration = ivDuration;
    this.ivSongName = ivSongName;
    this.ivTimeAdded = ivTimeAdded;
    this.rowDuration = rowDuration;
    this.rowSongName = rowSongName;
    this.rowTimeAdded = rowTimeAdded;
    this.tvDuration = tvDuration;
    this.tvSongName = tvSongName;
    this.tvTimeAdded = tvTimeAdded;
  }

  /**
   * Returns the root typed as LinearLayout, which narrows ViewBinding's View return.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAudioPickerSortBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attaching leaves the root without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAudioPickerSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attaching, so adding the root to the parent happens only
    // in the branch below.
    View root = inflater.inflate(R.layout.dialog_audio_picker_sort, parent, false);
    // attachToParent set to true requires a non-null parent; the root is added before bind
    // validates it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAudioPickerSortBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out and is reported by ID.
    int id;
    // Lookups run in the same order as the fields, so when several rows are absent the earliest
    // one in that order is the one reported, for example checkDuration before rowTimeAdded.
    missingId: {
      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.checkDuration;
      ImageView checkDuration = ViewBindings.findChildViewById(rootView, id);
      if (checkDuration == null) {
        break missingId;
      }

      id = R.id.checkSongName;
      ImageView checkSongName = ViewBindings.findChildViewById(rootView, id);
      if (checkSongName == null) {
        break missingId;
      }

      id = R.id.checkTimeAdded;
      ImageView checkTimeAdded = ViewBindings.findChildViewById(rootView, id);
      if (checkTimeAdded == null) {
        break missingId;
      }

      id = R.id.ivDuration;
      ImageView ivDuration = ViewBindings.findChildViewById(rootView, id);
      if (ivDuration == null) {
        break missingId;
      }

      id = R.id.ivSongName;
      ImageView ivSongName = ViewBindings.findChildViewById(rootView, id);
      if (ivSongName == null) {
        break missingId;
      }

      id = R.id.ivTimeAdded;
      ImageView ivTimeAdded = ViewBindings.findChildViewById(rootView, id);
      if (ivTimeAdded == null) {
        break missingId;
      }

      id = R.id.rowDuration;
      LinearLayout rowDuration = ViewBindings.findChildViewById(rootView, id);
      if (rowDuration == null) {
        break missingId;
      }

      id = R.id.rowSongName;
      LinearLayout rowSongName = ViewBindings.findChildViewById(rootView, id);
      if (rowSongName == null) {
        break missingId;
      }

      id = R.id.rowTimeAdded;
      LinearLayout rowTimeAdded = ViewBindings.findChildViewById(rootView, id);
      if (rowTimeAdded == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvSongName;
      TextView tvSongName = ViewBindings.findChildViewById(rootView, id);
      if (tvSongName == null) {
        break missingId;
      }

      id = R.id.tvTimeAdded;
      TextView tvTimeAdded = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeAdded == null) {
        break missingId;
      }

      // Only reached after all 13 lookups succeed; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new DialogAudioPickerSortBinding((LinearLayout) rootView, btnClose, checkDuration,
          checkSongName, checkTimeAdded, ivDuration, ivSongName, ivTimeAdded, rowDuration,
          rowSongName, rowTimeAdded, tvDuration, tvSongName, tvTimeAdded);
    }
    // Resolves the numeric ID to its package:type/entry name so the exception message names the
    // missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
