/*
 * Binds the text-to-audio layout to typed fields: a text input, three sliders with their value
 * labels, a voice list and the usual title, loading and export controls. The inflate overloads
 * create the tree and delegate to bind. bind finds the nineteen required children by id, throwing
 * on the first absent one. On success it wraps them in an instance whose public final fields the
 * caller then reads, with the FrameLayout root available from getRoot().
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welteno.audio.editor.R;

/**
 * An instance exists only for a tree that contains every view below, because bind throws before
 * construction otherwise.
 */
public final class ActivityTextToAudioBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot. bind casts it to FrameLayout, so the layout's outermost
   * element must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnClearText;

  /**
   * Bound as a TextView, so the layout element may be a TextView or any subclass of it, such as
   * Button.
   */
  @NonNull
  public final TextView btnExport;

  @NonNull
  public final ImageButton btnPlayPause;

  /**
   * Typed as EditText, so the layout element with this id must be an EditText or a subclass of it.
   */
  @NonNull
  public final EditText etTextInput;

  @NonNull
  public final LinearLayout languageSelector;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final RecyclerView rvVoices;

  @NonNull
  public final SeekBar seekbarSpeed;

  @NonNull
  public final SeekBar seekbarTempo;

  @NonNull
  public final SeekBar seekbarTone;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvCharCount;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvSelectedLanguage;

  @NonNull
  public final TextView tvSpeedValue;

  @NonNull
  public final TextView tvTempoValue;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvToneValue;

  /**
   * Order must match the call at the end of bind. Three SeekBars and eight TextViews share types,
   * so a swap still compiles but connects the wrong widget.
   */
  private ActivityTextToAudioBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnClearText, @NonNull TextView btnExport,
      @NonNull ImageButton btnPlayPause, @NonNull EditText etTextInput,
      @NonNull LinearLayout languageSelector, @NonNull FrameLayout loadingOverlay,
      @NonNull RecyclerView rvVoices, @NonNull SeekBar seekbarSpeed, @NonNull SeekBar seekbarTempo,
      @NonNull SeekBar seekbarTone, @NonNull LinearLayout titleBar, @NonNull TextView tvCharCount,
      @NonNull TextView tvLoadingText, @NonNull TextView tvSelectedLanguage,
      @NonNull TextView tvSpeedValue, @NonNull TextView tvTempoValue, @NonNull TextView tvTitle,
      @NonNull TextView tvToneValue) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClearText = btnClearText;
    this.btnExport = btnExport;
    this.btnPlayPause = btnPlayPause;
    this.etTextInput = etTextInput;
    this.languageSelector = languageSelector;
    this.loadingOverlay = loadingOverlay;
    this.rvVoices = rvVoices;
    this.seekbarSpeed = seekbarSpeed;
    this.seekbarTempo = seekbarTempo;
    this.seekbarTone = seekbarTone;
    this.titleBar = titleBar;
    this.tvCharCount = tvCharCount;
    this.tvLoadingText = tvLoadingText;
    this.tvSelectedLanguage = tvSelectedLanguage;
    this.tvSpeedValue = tvSpeedValue;
    this.tvTempoValue = tvTempoValue;
    this.tvTitle = tvTitle;
    this.tvToneValue = tvToneValue;
  }

  /**
   * Covariant override: callers get the FrameLayout root without casting from View.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTextToAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with a null parent leaves the root's layout_ attributes unapplied until a
    // container assigns layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTextToAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false here and done below, so the method always returns the inflated root
    // rather than the parent.
    View root = inflater.inflate(R.layout.activity_text_to_audio, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it unguarded.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTextToAudioBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // id is declared before the labeled block so the error path after it can still read the id
    // that failed.
    missingId: {
      // Ids are checked in field-name order, so when several views are missing only the first in
      // this order appears in the message.
      id = R.id.btnBack;
      // The found view is assigned to its declared type. A view with this id but of a different
      // class throws ClassCastException instead of counting as missing.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClearText;
      ImageButton btnClearText = ViewBindings.findChildViewById(rootView, id);
      if (btnClearText == null) {
        break missingId;
      }

      id = R.id.btnExport;
      TextView btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.etTextInput;
      EditText etTextInput = ViewBindings.findChildViewById(rootView, id);
      if (etTextInput == null) {
        break missingId;
      }

      id = R.id.languageSelector;
      LinearLayout languageSelector = ViewBindings.findChildViewById(rootView, id);
      if (languageSelector == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.rvVoices;
      RecyclerView rvVoices = ViewBindings.findChildViewById(rootView, id);
      if (rvVoices == null) {
        break missingId;
      }

      id = R.id.seekbarSpeed;
      SeekBar seekbarSpeed = ViewBindings.findChildViewById(rootView, id);
      if (seekbarSpeed == null) {
        break missingId;
      }

      id = R.id.seekbarTempo;
      SeekBar seekbarTempo = ViewBindings.findChildViewById(rootView, id);
      if (seekbarTempo == null) {
        break missingId;
      }

      id = R.id.seekbarTone;
      SeekBar seekbarTone = ViewBindings.findChildViewById(rootView, id);
      if (seekbarTone == null) {
        break missingId;
      }

      id = R.id.titleBar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tvCharCount;
      TextView tvCharCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCharCount == null) {
        break missingId;
      }

      id = R.id.tvLoadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tvSelectedLanguage;
      TextView tvSelectedLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedLanguage == null) {
        break missingId;
      }

      id = R.id.tvSpeedValue;
      TextView tvSpeedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedValue == null) {
        break missingId;
      }

      id = R.id.tvTempoValue;
      TextView tvTempoValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTempoValue == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvToneValue;
      TextView tvToneValue = ViewBindings.findChildViewById(rootView, id);
      if (tvToneValue == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded. Arguments follow the constructor's
      // parameter order.
      return new ActivityTextToAudioBinding((FrameLayout) rootView, btnBack, btnClearText,
          btnExport, btnPlayPause, etTextInput, languageSelector, loadingOverlay, rvVoices,
          seekbarSpeed, seekbarTempo, seekbarTone, titleBar, tvCharCount, tvLoadingText,
          tvSelectedLanguage, tvSpeedValue, tvTempoValue, tvTitle, tvToneValue);
    }
    // getResourceName gives the full resource name of the failing id, for example one ending in
    // id/btnBack, rather than the integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as NullPointerException, which is the type a caller must catch to
    // handle a layout without one of these ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
