/*
 * Binds a slider row whose root is a LinearLayout. The row holds a VolumeSliderView, minus and
 * plus image views, and title and value text views. The inflate overloads create the row and call
 * bind. bind resolves the five children by id and builds the binding only if none is missing.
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
import com.welteno.audio.editor.view.VolumeSliderView;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the layout {@code include_video_audio_slider}.
 */
public final class IncludeVideoAudioSliderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnSliderMinus;

  @NonNull
  public final ImageView btnSliderPlus;

  /**
   * bind casts the found view to VolumeSliderView, so the layout must use that class or a subclass
   * at this id, otherwise a ClassCastException is thrown.
   */
  @NonNull
  public final VolumeSliderView sliderView;

  @NonNull
  public final TextView tvSliderTitle;

  @NonNull
  public final TextView tvSliderValue;

  private IncludeVideoAudioSliderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnSliderMinus, @NonNull ImageView btnSliderPlus,
      @NonNull VolumeSliderView sliderView, @NonNull TextView tvSliderTitle,
      @NonNull TextView tvSliderValue) {
    this.rootView = rootView;
    this.btnSliderMinus = btnSliderMinus;
    this.btnSliderPlus = btnSliderPlus;
    this.sliderView = sliderView;
    this.tvSliderTitle = tvSliderTitle;
    this.tvSliderValue = tvSliderValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeVideoAudioSliderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the returned row has no container layout parameters until
    // someone adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeVideoAudioSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_video_audio_slider, parent, false);
    // With attachToParent true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeVideoAudioSliderBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump past the constructor call straight to the
    // error path, with id still set to the missing view's id.
    missingId: {
      id = R.id.btnSliderMinus;
      ImageView btnSliderMinus = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnSliderMinus == null) {
        break missingId;
      }

      id = R.id.btnSliderPlus;
      ImageView btnSliderPlus = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnSliderPlus == null) {
        break missingId;
      }

      id = R.id.sliderView;
      VolumeSliderView sliderView = (VolumeSliderView) ViewBindings.findChildViewById(rootView, id);
      if (sliderView == null) {
        break missingId;
      }

      id = R.id.tvSliderTitle;
      TextView tvSliderTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSliderTitle == null) {
        break missingId;
      }

      id = R.id.tvSliderValue;
      TextView tvSliderValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSliderValue == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a LinearLayout is detected only after all
      // five children were found.
      return new IncludeVideoAudioSliderBinding((LinearLayout) rootView, btnSliderMinus,
          btnSliderPlus, sliderView, tvSliderTitle, tvSliderValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
