/*
 * Binds the item_spectrum_style layout, whose root is itself a TextView with no children to look
 * up. bind checks for null and then casts the root, so rootView and tvStyleName are the same view.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welteno.audio.editor.R;

public final class ItemSpectrumStyleBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same object as the private root, exposed publicly under this name.
   */
  @NonNull
  public final TextView tvStyleName;

  private ItemSpectrumStyleBinding(@NonNull TextView rootView, @NonNull TextView tvStyleName) {
    this.rootView = rootView;
    this.tvStyleName = tvStyleName;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpectrumStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpectrumStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_spectrum_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpectrumStyleBinding bind(@NonNull View rootView) {
    // This explicit check gives a null argument a NullPointerException with the message
    // "rootView", rather than letting the cast pass null through.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No ID lookup is done; the root is cast directly, and this throws ClassCastException if the
    // view is not a TextView.
    TextView tvStyleName = (TextView) rootView;

    return new ItemSpectrumStyleBinding((TextView) rootView, tvStyleName);
  }
}
