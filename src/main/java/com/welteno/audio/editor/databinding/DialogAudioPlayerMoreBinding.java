/*
 * Gives typed, non-null references to the eight child views of the dialog_audio_player_more
 * layout, whose root is a LinearLayout. Ringtone and Share each have an iv, row and tv view,
 * alongside a close button and a title. The inflate overloads build the tree and pass it to bind,
 * which returns an instance only when every child is found and otherwise throws naming the absent
 * ID.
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

public final class DialogAudioPlayerMoreBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; it is the view given to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageView ivRingtone;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final LinearLayout rowRingtone;

  @NonNull
  public final LinearLayout rowShare;

  @NonNull
  public final TextView tvRingtone;

  @NonNull
  public final TextView tvShare;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private and without checks; instances come only from bind, after all eight lookups have
   * succeeded.
   */
  private DialogAudioPlayerMoreBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnClose, @NonNull ImageView ivRingtone, @NonNull ImageView ivShare,
      @NonNull LinearLayout rowRingtone, @NonNull LinearLayout rowShare,
      @NonNull TextView tvRingtone, @NonNull TextView tvShare, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.ivRingtone = ivRingtone;
    this.ivShare = ivShare;
    this.rowRingtone = rowRingtone;
    this.rowShare = rowShare;
    this.tvRingtone = tvRingtone;
    this.tvShare = tvShare;
    this.tvTitle = tvTitle;
  }

  /**
   * Narrows ViewBinding's return type to LinearLayout so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAudioPlayerMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAudioPlayerMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater; the parent only supplies layout params here.
    View root = inflater.inflate(R.layout.dialog_audio_player_more, parent, false);
    // A true attachToParent needs a non-null parent, and the root is attached before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAudioPlayerMoreBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out and is reported by ID.
    int id;
    // id keeps the last ID tried after a break, so with both ivShare and tvTitle absent the
    // message names ivShare, the earlier lookup.
    missingId: {
      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.ivRingtone;
      ImageView ivRingtone = ViewBindings.findChildViewById(rootView, id);
      if (ivRingtone == null) {
        break missingId;
      }

      id = R.id.ivShare;
      ImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.rowRingtone;
      LinearLayout rowRingtone = ViewBindings.findChildViewById(rootView, id);
      if (rowRingtone == null) {
        break missingId;
      }

      id = R.id.rowShare;
      LinearLayout rowShare = ViewBindings.findChildViewById(rootView, id);
      if (rowShare == null) {
        break missingId;
      }

      id = R.id.tvRingtone;
      TextView tvRingtone = ViewBindings.findChildViewById(rootView, id);
      if (tvRingtone == null) {
        break missingId;
      }

      id = R.id.tvShare;
      TextView tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the root itself to be a LinearLayout; any other type fails here with
      // ClassCastException.
      return new DialogAudioPlayerMoreBinding((LinearLayout) rootView, btnClose, ivRingtone,
          ivShare, rowRingtone, rowShare, tvRingtone, tvShare, tvTitle);
    }
    // The ID is turned into its package:type/entry resource name so the message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
