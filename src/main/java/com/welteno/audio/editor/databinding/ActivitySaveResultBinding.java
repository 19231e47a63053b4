/*
 * Holds typed references to the views of the save-result screen layout, whose root is a
 * LinearLayout. Both inflate methods build the tree from R.layout.activity_save_result and pass
 * its root to bind. bind resolves every required id under that root and casts plain widgets to
 * their field types. Eight ids point at included sub-layouts: bind looks each one up as a plain
 * View and wraps it in ItemSaveResultActionSmallBinding or ItemSaveResultActionLargeBinding, so
 * those fields hold nested bindings rather than views. Construction happens only after all 24
 * lookups succeed; otherwise bind throws and no instance is created.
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

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;

import androidx.viewbinding.ViewBindings;

public final class ActivitySaveResultBinding {
  /**
   * Root of the inflated tree; bind casts the supplied view to LinearLayout, so a tree rooted in
   * any other type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The eight action fields typed as item bindings are split evenly: fade, other, trim and volume
   * use the small item binding, while open-with, rename, ringtone and share use the large one.
   */
  @NonNull
  public final ItemSaveResultActionSmallBinding actionFade;

  @NonNull
  public final ItemSaveResultActionLargeBinding actionOpenWith;

  @NonNull
  public final ItemSaveResultActionSmallBinding actionOther;

  @NonNull
  public final ItemSaveResultActionLargeBinding actionRename;

  @NonNull
  public final ItemSaveResultActionLargeBinding actionRingtone;

  /**
   * Unlike the neighbouring action fields, actionRow is a plain LinearLayout reference, not a
   * nested binding.
   */
  @NonNull
  public final LinearLayout actionRow;

  @NonNull
  public final ItemSaveResultActionLargeBinding actionShare;

  @NonNull
  public final ItemSaveResultActionSmallBinding actionTrim;

  @NonNull
  public final ItemSaveResultActionSmallBinding actionVolume;

  /**
   * Each view named with a Second suffix has its own id, so the two cards and their covers,
   * titles, info texts and play buttons are looked up and stored independently of each other.
   */
  @NonNull
  public final LinearLayout audioCard;

  @NonNull
  public final LinearLayout audioCardSecond;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnHome;

  /**
   * Typed as ImageView rather than ImageButton; because ImageButton extends ImageView, the cast in
   * bind accepts either widget under this id.
   */
  @NonNull
  public final ImageView btnPlayPause;

  @NonNull
  public final ImageView btnPlayPauseSecond;

  @NonNull
  public final ShapeableImageView ivCover;

  @NonNull
  public final ShapeableImageView ivCoverSecond;

  @NonNull
  public final LinearLayout moreRow;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvFileNameSecond;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvInfoSecond;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, which has already checked every view for null and
   * built each nested binding; the constructor just stores the references.
   */
  private ActivitySaveResultBinding(@NonNull LinearLayout rootView,
      @NonNull ItemSaveResultActionSmallBinding actionFade,
      @NonNull ItemSaveResultActionLargeBinding actionOpenWith,
      @NonNull ItemSaveResultActionSmallBinding actionOther,
      @NonNull ItemSaveResultActionLargeBinding actionRename,
      @NonNull ItemSaveResultActionLargeBinding actionRingtone, @NonNull LinearLayout actionRow,
      @NonNull ItemSaveResultActionLargeBinding actionShare,
      @NonNull ItemSaveResultActionSmallBinding actionTrim,
      @NonNull ItemSaveResultActionSmallBinding actionVolume, @NonNull LinearLayout audioCard,
      @NonNull LinearLayout audioCardSecond, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnHome, @NonNull ImageView btnPlayPause,
      @NonNull ImageView btnPlayPauseSecond, @NonNull ShapeableImageView ivCover,
      @NonNull ShapeableImageView ivCoverSecond, @NonNull LinearLayout moreRow,
      @NonNull LinearLayout titleBar, @NonNull TextView tvFileName,
      @NonNull TextView tvFileNameSecond, @NonNull TextView tvInfo,
      @NonNull TextView tvInfoSecond, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.actionFade = actionFade;
    this.actionOpenWith = actionOpenWith;
    this.actionOther = actionOther;
    this.actionRename = actionRename;
    this.actionRingtone = actionRingtone;
    this.actionRow = actionRow;
    this.actionShare = actionShare;
    this.actionTrim = actionTrim;
    this.actionVolume = actionVolume;
    this.audioCard = audioCard;
    this.audioCardSecond = audioCardSecond;
    this.btnBack = btnBack;
    this.btnHome = btnHome;
    this.btnPlayPause = btnPlayPause;
    this.btnPlayPauseSecond = btnPlayPauseSecond;
    this.ivCover = ivCover;
    this.ivCoverSecond = ivCoverSecond;
    this.moreRow = moreRow;
    this.titleBar = titleBar;
    this.tvFileName = tvFileName;
    this.tvFileNameSecond = tvFileNameSecond;
    this.tvInfo = tvInfo;
    this.tvInfoSecond = tvInfoSecond;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySaveResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySaveResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_save_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a failed lookup throws while the root is already attached to
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivitySaveResultBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // id is reassigned before each lookup, so after a break it still holds the id that was not
    // found; the labeled block sends every failure to the single throw after it.
    missingId: {
      id = R.id.action_fade;
      // Included views are fetched as plain View with no cast. The null check comes before the
      // nested bind, so a missing include is reported here under this layout's own id.
      View actionFade = ViewBindings.findChildViewById(rootView, id);
      if (actionFade == null) {
        break missingId;
      }
      // The nested binding is built immediately, before the next lookup, so it is complete before
      // this method moves on to the following id.
      ItemSaveResultActionSmallBinding binding_actionFade = ItemSaveResultActionSmallBinding.bind(actionFade);

      id = R.id.action_open_with;
      View actionOpenWith = ViewBindings.findChildViewById(rootView, id);
      if (actionOpenWith == null) {
        break missingId;
      }
      ItemSaveResultActionLargeBinding binding_actionOpenWith = ItemSaveResultActionLargeBinding.bind(actionOpenWith);

      id = R.id.action_other;
      View actionOther = ViewBindings.findChildViewById(rootView, id);
      if (actionOther == null) {
        break missingId;
      }
      ItemSaveResultActionSmallBinding binding_actionOther = ItemSaveResultActionSmallBinding.bind(actionOther);

      id = R.id.action_rename;
      View actionRename = ViewBindings.findChildViewById(rootView, id);
      if (actionRename == null) {
        break missingId;
      }
      ItemSaveResultActionLargeBinding binding_actionRename = ItemSaveResultActionLargeBinding.bind(actionRename);

      id = R.id.action_ringtone;
      View actionRingtone = ViewBindings.findChildViewById(rootView, id);
      if (actionRingtone == null) {
        break missingId;
      }
      ItemSaveResultActionLargeBinding binding_actionRingtone = ItemSaveResultActionLargeBinding.bind(actionRingtone);

      id = R.id.action_row;
      // action_row is a plain container, so it is cast directly instead of being wrapped like the
      // action includes around it.
      LinearLayout actionRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = R.id.action_share;
      View actionShare = ViewBindings.findChildViewById(rootView, id);
      if (actionShare == null) {
        break missingId;
      }
      ItemSaveResultActionLargeBinding binding_actionShare = ItemSaveResultActionLargeBinding.bind(actionShare);

      id = R.id.action_trim;
      View actionTrim = ViewBindings.findChildViewById(rootView, id);
      if (actionTrim == null) {
        break missingId;
      }
      ItemSaveResultActionSmallBinding binding_actionTrim = ItemSaveResultActionSmallBinding.bind(actionTrim);

      id = R.id.action_volume;
      View actionVolume = ViewBindings.findChildViewById(rootView, id);
      if (actionVolume == null) {
        break missingId;
      }
      ItemSaveResultActionSmallBinding binding_actionVolume = ItemSaveResultActionSmallBinding.bind(actionVolume);

      id = R.id.audio_card;
      LinearLayout audioCard = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (audioCard == null) {
        break missingId;
      }

      id = R.id.audio_card_second;
      LinearLayout audioCardSecond = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (audioCardSecond == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_home;
      ImageButton btnHome = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      // Cast to ImageView, matching the field type; an ImageButton under this id also passes, as
      // it is an ImageView subclass.
      ImageView btnPlayPause = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_play_pause_second;
      ImageView btnPlayPauseSecond = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPauseSecond == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ShapeableImageView ivCover = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.iv_cover_second;
      ShapeableImageView ivCoverSecond = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCoverSecond == null) {
        break missingId;
      }

      id = R.id.more_row;
      LinearLayout moreRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (moreRow == null) {
        break missingId;
      }

      id = R.id.title_bar;
      LinearLayout titleBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_file_name_second;
      TextView tvFileNameSecond = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFileNameSecond == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tv_info_second;
      TextView tvInfoSecond = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvInfoSecond == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all 24 lookups succeeded. The arguments must follow the constructor's
      // parameter order: swapping two item bindings of the same size, or two TextViews, would
      // still compile but would fill the wrong fields.
      return new ActivitySaveResultBinding((LinearLayout) rootView, binding_actionFade,
          binding_actionOpenWith, binding_actionOther, binding_actionRename, binding_actionRingtone,
          actionRow, binding_actionShare, binding_actionTrim, binding_actionVolume, audioCard,
          audioCardSecond, btnBack, btnHome, btnPlayPause, btnPlayPauseSecond, ivCover, ivCoverSecond,
          moreRow, titleBar, tvFileName, tvFileNameSecond, tvInfo, tvInfoSecond, tvTitle);
    }
    // Produces the "package:id/name" form of the id, for example
    // "com.welteno.audio.editor:id/action_fade".
    String missingId = rootView.getResources().getResourceName(id);
    // A mismatch between this class and its layout surfaces at the first bind; each call names at
    // most one id, even when several views or includes are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
