/*
 * Binds the item_mix_track layout to typed fields: a LinearLayout root with a more-button, a
 * FrameLayout, a ShapeableImageView, a SeekBar and four TextViews. The inflate overloads create
 * the view tree and pass it to bind. bind looks up each child by ID, in the order it declares
 * them, and reuses the root as itemRoot. It returns a fully populated binding, or it throws a
 * NullPointerException naming the first child it cannot find.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;

public final class ItemMixTrackBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final FrameLayout coverContainer;

  /**
   * Same object as the private root, so it is the same LinearLayout that getRoot returns.
   */
  @NonNull
  public final LinearLayout itemRoot;

  @NonNull
  public final ShapeableImageView ivCover;

  @NonNull
  public final SeekBar seekVolume;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvParams;

  @NonNull
  public final TextView tvVolume;

  private ItemMixTrackBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnMore,
      @NonNull FrameLayout coverContainer, @NonNull LinearLayout itemRoot,
      @NonNull ShapeableImageView ivCover, @NonNull SeekBar seekVolume, @NonNull TextView tvInfo,
      @NonNull TextView tvName, @NonNull TextView tvParams, @NonNull TextView tvVolume) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.coverContainer = coverContainer;
    this.itemRoot = itemRoot;
    this.ivCover = ivCover;
    this.seekVolume = seekVolume;
    this.tvInfo = tvInfo;
    this.tvName = tvName;
    this.tvParams = tvParams;
    this.tvVolume = tvVolume;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMixTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMixTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; the root is added to parent afterwards only
    // when attachToParent is true, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.item_mix_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMixTrackBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.btn_more;
      ImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.cover_container;
      FrameLayout coverContainer = ViewBindings.findChildViewById(rootView, id);
      if (coverContainer == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because the child search skips the root; the cast
      // fails with ClassCastException if the root is not a LinearLayout.
      LinearLayout itemRoot = (LinearLayout) rootView;

      id = R.id.iv_cover;
      ShapeableImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.seek_volume;
      // The generic return of findChildViewById is assigned to SeekBar, so a different widget type
      // under seek_volume would fail with ClassCastException rather than take the null path.
      SeekBar seekVolume = ViewBindings.findChildViewById(rootView, id);
      if (seekVolume == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_params;
      TextView tvParams = ViewBindings.findChildViewById(rootView, id);
      if (tvParams == null) {
        break missingId;
      }

      id = R.id.tv_volume;
      TextView tvVolume = ViewBindings.findChildViewById(rootView, id);
      if (tvVolume == null) {
        break missingId;
      }

      // Reached only after all eight child lookups return views, so every public field of the
      // binding is non-null.
      return new ItemMixTrackBinding((LinearLayout) rootView, btnMore, coverContainer, itemRoot,
          ivCover, seekVolume, tvInfo, tvName, tvParams, tvVolume);
    }
    // Example: if seek_volume is absent, the lookups for btn_more, cover_container and iv_cover
    // succeed, id stays R.id.seek_volume, and the message ends with a name in
    // package:id/seek_volume form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
