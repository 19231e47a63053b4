/*
 * Binds the item_spectrum_theme layout, a LinearLayout root that holds a TextView and a plain
 * View, to typed fields. The inflate overloads build the tree and call bind. bind reuses the root
 * as cardTheme and finds the other two views by ID. It returns the binding only when both are
 * present, and otherwise throws a NullPointerException naming the absent one.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welteno.audio.editor.R;

public final class ItemSpectrumThemeBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the private root, so it is the LinearLayout that getRoot returns.
   */
  @NonNull
  public final LinearLayout cardTheme;

  @NonNull
  public final TextView tvThemeName;

  @NonNull
  public final View viewThemePreview;

  private ItemSpectrumThemeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout cardTheme,
      @NonNull TextView tvThemeName, @NonNull View viewThemePreview) {
    this.rootView = rootView;
    this.cardTheme = cardTheme;
    this.tvThemeName = tvThemeName;
    this.viewThemePreview = viewThemePreview;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpectrumThemeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpectrumThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_spectrum_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpectrumThemeBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a LinearLayout throws ClassCastException
      // before id is ever set; the child search could not find the root anyway.
      LinearLayout cardTheme = (LinearLayout) rootView;

      id = R.id.tv_theme_name;
      TextView tvThemeName = ViewBindings.findChildViewById(rootView, id);
      if (tvThemeName == null) {
        break missingId;
      }

      id = R.id.view_theme_preview;
      // Typed as View, so any widget with the view_theme_preview ID satisfies this lookup.
      View viewThemePreview = ViewBindings.findChildViewById(rootView, id);
      if (viewThemePreview == null) {
        break missingId;
      }

      return new ItemSpectrumThemeBinding((LinearLayout) rootView, cardTheme, tvThemeName,
          viewThemePreview);
    }
    // Example: if tv_theme_name is absent, the block is left on the first lookup, and the message
    // ends in id/tv_theme_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
