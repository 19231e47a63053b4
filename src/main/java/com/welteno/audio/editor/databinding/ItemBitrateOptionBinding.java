/*
 * Binds an option card whose root is a MaterialCardView holding an icon text and a name text. The
 * inflate overloads build the card and pass it to bind. bind takes the card straight from the root
 * view and looks up only the two text views by id.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.welteno.audio.editor.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the layout {@code item_bitrate_option}.
 */
public final class ItemBitrateOptionBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same object as rootView: bind stores the root in both fields, so changes made through either
   * reach the same card.
   */
  @NonNull
  public final MaterialCardView cardStyle;

  @NonNull
  public final TextView tvStyleIcon;

  @NonNull
  public final TextView tvStyleName;

  private ItemBitrateOptionBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardStyle, @NonNull TextView tvStyleIcon,
      @NonNull TextView tvStyleName) {
    this.rootView = rootView;
    this.cardStyle = cardStyle;
    this.tvStyleIcon = tvStyleIcon;
    this.tvStyleName = tvStyleName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBitrateOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBitrateOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters; the card is added to it by the
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_bitrate_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBitrateOptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root card itself doubles as the style card
      MaterialCardView cardStyle = (MaterialCardView) rootView;

      // cardStyle comes from a cast of the root before any lookup, so a root of another type
      // throws ClassCastException ahead of the id checks; only the two text views are searched
      // for.
      id = R.id.tvStyleIcon;
      TextView tvStyleIcon = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStyleIcon == null) {
        break missingId;
      }

      id = R.id.tvStyleName;
      TextView tvStyleName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStyleName == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView field; it is the same card as cardStyle.
      return new ItemBitrateOptionBinding((MaterialCardView) rootView, cardStyle, tvStyleIcon,
          tvStyleName);
    }
    // id is assigned only by the two lookups, so after a break it always holds either tvStyleIcon
    // or tvStyleName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
