/*
 * Wraps one list item whose root LinearLayout holds an effect icon and a name label, resolving
 * both children once so callers can read them as plain fields. inflate builds the view tree from
 * item_voice_effect without attaching it, adds it to the parent only when asked, then hands it to
 * bind. bind looks up each child by id and stops at the first one that is absent, throwing with
 * that view's resource name.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welteno.audio.editor.R;

import androidx.viewbinding.ViewBindings;

/**
 * ItemVoiceEffectBinding is the generated ViewBinding class for the layout
 * res/layout/item_voice_effect.xml.
 *
 * It provides strongly typed access to all views in the item layout.
 */
public final class ItemVoiceEffectBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivEffectIcon;

  @NonNull
  public final TextView tvEffectName;

  /**
   * Refers to the same view as rootView, because bind casts the root itself rather than looking up
   * a child.
   */
  @NonNull
  public final LinearLayout voiceItemRoot;

  private ItemVoiceEffectBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivEffectIcon,
      @NonNull TextView tvEffectName, @NonNull LinearLayout voiceItemRoot) {
    this.rootView = rootView;
    this.ivEffectIcon = ivEffectIcon;
    this.tvEffectName = tvEffectName;
    this.voiceItemRoot = voiceItemRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVoiceEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVoiceEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching is wanted, so the parent only supplies
    // layout params and the call returns the item's root rather than the parent, which is what
    // bind needs.
    View root = inflater.inflate(R.layout.item_voice_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVoiceEffectBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block instead of returning, so control falls
    // through to the shared error path with id still naming the missing view.
    missingId: {
      id = R.id.iv_effect_icon;
      ImageView ivEffectIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivEffectIcon == null) {
        break missingId;
      }

      id = R.id.tv_effect_name;
      TextView tvEffectName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEffectName == null) {
        break missingId;
      }

      // The root is cast directly with no lookup, so a root of another type throws
      // ClassCastException here rather than the missing-view error.
      LinearLayout voiceItemRoot = (LinearLayout) rootView;

      return new ItemVoiceEffectBinding((LinearLayout) rootView, ivEffectIcon, tvEffectName,
          voiceItemRoot);
    }
    // getResourceName turns the numeric id into readable package:type/name text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
