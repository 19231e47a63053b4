/*
 * Binds one row of an audio picker list: a LinearLayout root with a cover image, name and info
 * texts, a play/pause button and a check mark image. Each inflate overload creates the row and
 * binds it. bind looks up the five children by id and, only when all exist, returns a binding
 * whose final fields keep those references.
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

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;

import androidx.viewbinding.ViewBindings;

public final class ItemAudioPickerAudioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageView ivCheck;

  /**
   * ShapeableImageView comes from the Material Components library; the cast in bind requires that
   * class or a subclass at this id.
   */
  @NonNull
  public final ShapeableImageView ivCover;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvName;

  private ItemAudioPickerAudioBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnPlayPause, @NonNull ImageView ivCheck,
      @NonNull ShapeableImageView ivCover, @NonNull TextView tvInfo, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.btnPlayPause = btnPlayPause;
    this.ivCheck = ivCheck;
    this.ivCover = ivCover;
    this.tvInfo = tvInfo;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAudioPickerAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent with attachToParent false gives the row layout parameters from that parent
   * without adding it, the form a RecyclerView adapter needs because the list attaches rows
   * itself.
   */
  @NonNull
  public static ItemAudioPickerAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_audio_picker_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAudioPickerAudioBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so that the failure message names the exact view that was
    // missing.
    int id;
    missingId: {
      id = R.id.btnPlayPause;
      ImageButton btnPlayPause = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.ivCheck;
      ImageView ivCheck = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ShapeableImageView ivCover = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Reached only after all five lookups succeeded; a root that is not a LinearLayout fails
      // here with ClassCastException.
      return new ItemAudioPickerAudioBinding((LinearLayout) rootView, btnPlayPause, ivCheck,
          ivCover, tvInfo, tvName);
    }
    // Converts the numeric id into its resource name so the exception text is readable, then fails
    // with NullPointerException instead of returning a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
