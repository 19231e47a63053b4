/*
 * Turns one inflated layout, whose root is a FrameLayout, into an object with 24 typed final
 * fields plus the root. The fields cover octave and semitone sliders with their plus and minus
 * image views, value readouts, a scroll container and shared title, file-info and loading views.
 * inflate loads the layout and passes its root to bind. bind looks each child up by id in a fixed
 * order, casts it and tracks the id being tried, so that a failure names the first missing view.
 * Only when every lookup succeeds does bind call the private constructor. The class sets no
 * listeners, values or ranges on the views; it only holds them.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.view.VolumeSliderView;

import androidx.viewbinding.ViewBindings;

/**
 * The private constructor is reachable only from bind, which has already checked every view, so
 * each field is non-null and correctly typed.
 */
public final class ActivityChangePitchBinding {
   /**
    * bind casts this to FrameLayout only after all 24 child lookups succeed.
    */
   @NonNull
   private final FrameLayout rootView;

   @NonNull
   public final ImageButton btnBack;

   @NonNull
   public final ImageButton btnChangeAudio;

   @NonNull
   public final TextView btnExport;

   /**
    * btnOctMinus, btnOctPlus, btnSemiMinus and btnSemiPlus are typed as ImageView, while btnBack
    * and btnPlayPause are ImageButton. An ImageButton in the layout would still pass this cast
    * because it extends ImageView, but these fields expose only ImageView methods.
    */
   @NonNull
   public final ImageView btnOctMinus;

   @NonNull
   public final ImageView btnOctPlus;

   @NonNull
   public final ImageButton btnPlayPause;

   @NonNull
   public final ImageView btnSemiMinus;

   @NonNull
   public final ImageView btnSemiPlus;

   @NonNull
   public final LinearLayout contentContainer;

   /**
    * A NestedScrollView from androidx core. contentContainer is looked up separately, and nothing
    * here checks that one is inside the other.
    */
   @NonNull
   public final NestedScrollView contentScroll;

   @NonNull
   public final LinearLayout fileInfoBar;

   @NonNull
   public final ShapeableImageView ivMusicCover;

   @NonNull
   public final FrameLayout loadingOverlay;

   /**
    * VolumeSliderView is this app's own view class, and both seekOctave and seekSemitone must be
    * that class in the layout. This class sets neither their range nor their listeners.
    */
   @NonNull
   public final VolumeSliderView seekOctave;

   @NonNull
   public final VolumeSliderView seekSemitone;

   @NonNull
   public final LinearLayout titleBar;

   /**
    * A LinearLayout reference held alongside tvTotalShift; bind finds each of them by its own id.
    */
   @NonNull
   public final LinearLayout totalShiftCard;

   @NonNull
   public final TextView tvAudioInfo;

   @NonNull
   public final TextView tvFileName;

   @NonNull
   public final TextView tvLoadingText;

   @NonNull
   public final TextView tvOctaveValue;

   @NonNull
   public final TextView tvSemitoneValue;

   @NonNull
   public final TextView tvTitle;

   @NonNull
   public final TextView tvTotalShift;

   /**
    * Takes 25 positional arguments, many of the same type: nine TextView, four ImageView and four
    * LinearLayout. Swapping two of the same type at the call in bind would compile but wire fields
    * to the wrong views, so that call must keep this order.
    */
   private ActivityChangePitchBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack, @NonNull ImageButton btnChangeAudio, @NonNull TextView btnExport, @NonNull ImageView btnOctMinus, @NonNull ImageView btnOctPlus, @NonNull ImageButton btnPlayPause, @NonNull ImageView btnSemiMinus, @NonNull ImageView btnSemiPlus, @NonNull LinearLayout contentContainer, @NonNull NestedScrollView contentScroll, @NonNull LinearLayout fileInfoBar, @NonNull ShapeableImageView ivMusicCover, @NonNull FrameLayout loadingOverlay, @NonNull VolumeSliderView seekOctave, @NonNull VolumeSliderView seekSemitone, @NonNull LinearLayout titleBar, @NonNull LinearLayout totalShiftCard, @NonNull TextView tvAudioInfo, @NonNull TextView tvFileName, @NonNull TextView tvLoadingText, @NonNull TextView tvOctaveValue, @NonNull TextView tvSemitoneValue, @NonNull TextView tvTitle, @NonNull TextView tvTotalShift) {
      this.rootView = rootView;
      this.btnBack = btnBack;
      this.btnChangeAudio = btnChangeAudio;
      this.btnExport = btnExport;
      this.btnOctMinus = btnOctMinus;
      this.btnOctPlus = btnOctPlus;
      this.btnPlayPause = btnPlayPause;
      this.btnSemiMinus = btnSemiMinus;
      this.btnSemiPlus = btnSemiPlus;
      this.contentContainer = contentContainer;
      this.contentScroll = contentScroll;
      this.fileInfoBar = fileInfoBar;
      this.ivMusicCover = ivMusicCover;
      this.loadingOverlay = loadingOverlay;
      this.seekOctave = seekOctave;
      this.seekSemitone = seekSemitone;
      this.titleBar = titleBar;
      this.totalShiftCard = totalShiftCard;
      this.tvAudioInfo = tvAudioInfo;
      this.tvFileName = tvFileName;
      this.tvLoadingText = tvLoadingText;
      this.tvOctaveValue = tvOctaveValue;
      this.tvSemitoneValue = tvSemitoneValue;
      this.tvTitle = tvTitle;
      this.tvTotalShift = tvTotalShift;
   }

   @NonNull
   public static ActivityChangePitchBinding bind(@NonNull View view) {
      // id starts at the btnBack id, so a failure of the very first lookup is reported as btnBack.
      // Every later step sets id just before its own lookup.
      int id = 2131361920;
      // findChildViewById searches the views below the given view. The cast happens before the
      // null check, so a view present with the wrong type throws ClassCastException instead of
      // reaching the missing-view message.
      ImageButton btnBack = (ImageButton)ViewBindings.findChildViewById(view, 2131361920);
      if (btnBack != null) {
         id = 2131361922;
         ImageButton btnChangeAudio = (ImageButton)ViewBindings.findChildViewById(view, 2131361922);
         if (btnChangeAudio != null) {
            id = 2131361938;
            TextView btnExport = (TextView)ViewBindings.findChildViewById(view, 2131361938);
            if (btnExport != null) {
               id = 2131361957;
               // The cast accepts ImageView or any subclass of it, such as ImageButton, for this
               // id.
               ImageView btnOctMinus = (ImageView)ViewBindings.findChildViewById(view, 2131361957);
               if (btnOctMinus != null) {
                  id = 2131361958;
                  ImageView btnOctPlus = (ImageView)ViewBindings.findChildViewById(view, 2131361958);
                  if (btnOctPlus != null) {
                     id = 2131361970;
                     ImageButton btnPlayPause = (ImageButton)ViewBindings.findChildViewById(view, 2131361970);
                     if (btnPlayPause != null) {
                        id = 2131361990;
                        ImageView btnSemiMinus = (ImageView)ViewBindings.findChildViewById(view, 2131361990);
                        if (btnSemiMinus != null) {
                           id = 2131361991;
                           ImageView btnSemiPlus = (ImageView)ViewBindings.findChildViewById(view, 2131361991);
                           if (btnSemiPlus != null) {
                              id = 2131362069;
                              LinearLayout contentContainer = (LinearLayout)ViewBindings.findChildViewById(view, 2131362069);
                              if (contentContainer != null) {
                                 id = 2131362071;
                                 NestedScrollView contentScroll = (NestedScrollView)ViewBindings.findChildViewById(view, 2131362071);
                                 if (contentScroll != null) {
                                    id = 2131362214;
                                    LinearLayout fileInfoBar = (LinearLayout)ViewBindings.findChildViewById(view, 2131362214);
                                    if (fileInfoBar != null) {
                                       id = 2131362316;
                                       ShapeableImageView ivMusicCover = (ShapeableImageView)ViewBindings.findChildViewById(view, 2131362316);
                                       if (ivMusicCover != null) {
                                          id = 2131362354;
                                          FrameLayout loadingOverlay = (FrameLayout)ViewBindings.findChildViewById(view, 2131362354);
                                          if (loadingOverlay != null) {
                                             id = 2131362591;
                                             // Trace: if every view up to loadingOverlay is found
                                             // but seekOctave is not, id holds the seekOctave
                                             // value. The chain stops here, seekSemitone and the
                                             // rest are never searched, and the exception names
                                             // seekOctave.
                                             VolumeSliderView seekOctave = (VolumeSliderView)ViewBindings.findChildViewById(view, 2131362591);
                                             if (seekOctave != null) {
                                                id = 2131362598;
                                                VolumeSliderView seekSemitone = (VolumeSliderView)ViewBindings.findChildViewById(view, 2131362598);
                                                if (seekSemitone != null) {
                                                   id = 2131362720;
                                                   LinearLayout titleBar = (LinearLayout)ViewBindings.findChildViewById(view, 2131362720);
                                                   if (titleBar != null) {
                                                      id = 2131362726;
                                                      LinearLayout totalShiftCard = (LinearLayout)ViewBindings.findChildViewById(view, 2131362726);
                                                      if (totalShiftCard != null) {
                                                         id = 2131362744;
                                                         TextView tvAudioInfo = (TextView)ViewBindings.findChildViewById(view, 2131362744);
                                                         if (tvAudioInfo != null) {
                                                            id = 2131362773;
                                                            TextView tvFileName = (TextView)ViewBindings.findChildViewById(view, 2131362773);
                                                            if (tvFileName != null) {
                                                               id = 2131362793;
                                                               TextView tvLoadingText = (TextView)ViewBindings.findChildViewById(view, 2131362793);
                                                               if (tvLoadingText != null) {
                                                                  id = 2131362807;
                                                                  TextView tvOctaveValue = (TextView)ViewBindings.findChildViewById(view, 2131362807);
                                                                  if (tvOctaveValue != null) {
                                                                     id = 2131362836;
                                                                     TextView tvSemitoneValue = (TextView)ViewBindings.findChildViewById(view, 2131362836);
                                                                     if (tvSemitoneValue != null) {
                                                                        id = 2131362868;
                                                                        TextView tvTitle = (TextView)ViewBindings.findChildViewById(view, 2131362868);
                                                                        if (tvTitle != null) {
                                                                           id = 2131362872;
                                                                           TextView tvTotalShift = (TextView)ViewBindings.findChildViewById(view, 2131362872);
                                                                           if (tvTotalShift != null) {
                                                                              // Reached only when all 24 lookups return non-null;
                                                                              // view is cast to FrameLayout here as the root.
                                                                              return new ActivityChangePitchBinding((FrameLayout)view, btnBack, btnChangeAudio, btnExport, btnOctMinus, btnOctPlus, btnPlayPause, btnSemiMinus, btnSemiPlus, contentContainer, contentScroll, fileInfoBar, ivMusicCover, loadingOverlay, seekOctave, seekSemitone, titleBar, totalShiftCard, tvAudioInfo, tvFileName, tvLoadingText, tvOctaveValue, tvSemitoneValue, tvTitle, tvTotalShift);
                                                                           }
                                                                        }
                                                                     }
                                                                  }
                                                               }
                                                            }
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // This is the only exit besides the successful return. id holds the value set just before
      // the lookup that returned null, and getResourceName resolves it to a package:type/entry
      // name.
      String resourceName = view.getResources().getResourceName(id);
      // Only one missing view is ever reported per call, even if several are absent from the
      // layout.
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @NonNull
   public static ActivityChangePitchBinding inflate(@NonNull LayoutInflater inflater) {
      // Inflates with no parent and without attaching, so the root's layout params come from the
      // layout alone.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityChangePitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Passing parent with attachToRoot false lets the inflater derive layout params from the
      // parent without adding the root; attaching is left to the step below.
      View root = inflater.inflate(2131558444, parent, false);
      if (attachToParent) {
         // attachToParent true requires a non-null parent, or this throws NullPointerException.
         // The root is added before bind runs, so it stays in parent even if bind throws.
         parent.addView(root);
      }

      // Binding at once after inflation surfaces a missing or mistyped view immediately rather
      // than on first use.
      return bind(root);
   }

   @NonNull
   public FrameLayout getRoot() {
      // This is the same view bind received; the views in the fields are found below it.
      return this.rootView;
   }
}
