/*
 * Collects typed references to the children of one inflated layout whose root is a FrameLayout, so
 * callers reach each view through a final field instead of searching by id. The two-argument
 * inflate passes no parent and does not attach; the three-argument inflate loads the layout and
 * hands its root to bind. bind looks up 18 children in a fixed order and casts each one. If all
 * are found, it builds the instance through the private constructor; otherwise it throws, naming
 * the first view it could not find. The instance holds no state beyond these view references.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import androidx.viewbinding.ViewBindings;

/**
 * Only bind calls the private constructor, and bind checks every view first, so every field of any
 * instance is non-null and of its declared type.
 */
public final class ActivityBitrateConverterBinding {
   /**
    * This is the same view that was passed to bind. bind casts it to FrameLayout only after all
    * child lookups succeed, so a layout with another root type fails with ClassCastException at
    * that point.
    */
   @NonNull
   private final FrameLayout rootView;

   /**
    * bind looks for this view first, and its id is the starting value of bind's id variable, so a
    * layout without it reports this view.
    */
   @NonNull
   public final ImageButton btnBack;

   @NonNull
   public final ImageButton btnChangeAudio;

   /**
    * Declared as a TextView rather than a button type, so the layout only needs a TextView, or a
    * subclass of one, under this id.
    */
   @NonNull
   public final TextView btnExport;

   @NonNull
   public final ImageButton btnPlayPause;

   @NonNull
   public final LinearLayout cardSize;

   @NonNull
   public final LinearLayout fileInfoBar;

   /**
    * The layout must use a ShapeableImageView from the Material library for this id; a plain
    * ImageView fails the cast in bind.
    */
   @NonNull
   public final ShapeableImageView ivMusicCover;

   @NonNull
   public final FrameLayout loadingOverlay;

   /**
    * This class sets no adapter or layout manager on this list.
    */
   @NonNull
   public final RecyclerView rvBitrates;

   @NonNull
   public final LinearLayout titleBar;

   @NonNull
   public final TextView tvAudioInfo;

   @NonNull
   public final TextView tvCurrentBitrate;

   @NonNull
   public final TextView tvCurrentSize;

   @NonNull
   public final TextView tvEstimatedSize;

   @NonNull
   public final TextView tvFileName;

   @NonNull
   public final TextView tvLoadingText;

   @NonNull
   public final TextView tvTargetBitrate;

   @NonNull
   public final TextView tvTitle;

   /**
    * Only assigns fields. The parameter order must match the argument order at the return in bind,
    * because several parameters share a type and a swap would still compile.
    */
   private ActivityBitrateConverterBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack, @NonNull ImageButton btnChangeAudio, @NonNull TextView btnExport, @NonNull ImageButton btnPlayPause, @NonNull LinearLayout cardSize, @NonNull LinearLayout fileInfoBar, @NonNull ShapeableImageView ivMusicCover, @NonNull FrameLayout loadingOverlay, @NonNull RecyclerView rvBitrates, @NonNull LinearLayout titleBar, @NonNull TextView tvAudioInfo, @NonNull TextView tvCurrentBitrate, @NonNull TextView tvCurrentSize, @NonNull TextView tvEstimatedSize, @NonNull TextView tvFileName, @NonNull TextView tvLoadingText, @NonNull TextView tvTargetBitrate, @NonNull TextView tvTitle) {
      this.rootView = rootView;
      this.btnBack = btnBack;
      this.btnChangeAudio = btnChangeAudio;
      this.btnExport = btnExport;
      this.btnPlayPause = btnPlayPause;
      this.cardSize = cardSize;
      this.fileInfoBar = fileInfoBar;
      this.ivMusicCover = ivMusicCover;
      this.loadingOverlay = loadingOverlay;
      this.rvBitrates = rvBitrates;
      this.titleBar = titleBar;
      this.tvAudioInfo = tvAudioInfo;
      this.tvCurrentBitrate = tvCurrentBitrate;
      this.tvCurrentSize = tvCurrentSize;
      this.tvEstimatedSize = tvEstimatedSize;
      this.tvFileName = tvFileName;
      this.tvLoadingText = tvLoadingText;
      this.tvTargetBitrate = tvTargetBitrate;
      this.tvTitle = tvTitle;
   }

   @NonNull
   public static ActivityBitrateConverterBinding bind(@NonNull View view) {
      // id always holds the id of the lookup being tried. When one returns null, the code after
      // the nested ifs can name that view. Example: btnBack and btnChangeAudio are found but
      // btnExport is not, so id still holds the btnExport value when the chain falls through.
      int id = 2131361920;
      // findChildViewById searches the views below the given view. The cast runs before the null
      // check, so a view of the wrong type throws ClassCastException here even though it exists.
      ImageButton btnBack = (ImageButton)ViewBindings.findChildViewById(view, 2131361920);
      if (btnBack != null) {
         id = 2131361922;
         ImageButton btnChangeAudio = (ImageButton)ViewBindings.findChildViewById(view, 2131361922);
         if (btnChangeAudio != null) {
            id = 2131361938;
            TextView btnExport = (TextView)ViewBindings.findChildViewById(view, 2131361938);
            if (btnExport != null) {
               id = 2131361970;
               ImageButton btnPlayPause = (ImageButton)ViewBindings.findChildViewById(view, 2131361970);
               if (btnPlayPause != null) {
                  id = 2131362034;
                  LinearLayout cardSize = (LinearLayout)ViewBindings.findChildViewById(view, 2131362034);
                  if (cardSize != null) {
                     id = 2131362214;
                     LinearLayout fileInfoBar = (LinearLayout)ViewBindings.findChildViewById(view, 2131362214);
                     if (fileInfoBar != null) {
                        id = 2131362316;
                        ShapeableImageView ivMusicCover = (ShapeableImageView)ViewBindings.findChildViewById(view, 2131362316);
                        if (ivMusicCover != null) {
                           id = 2131362354;
                           FrameLayout loadingOverlay = (FrameLayout)ViewBindings.findChildViewById(view, 2131362354);
                           if (loadingOverlay != null) {
                              id = 2131362534;
                              RecyclerView rvBitrates = (RecyclerView)ViewBindings.findChildViewById(view, 2131362534);
                              if (rvBitrates != null) {
                                 id = 2131362720;
                                 LinearLayout titleBar = (LinearLayout)ViewBindings.findChildViewById(view, 2131362720);
                                 if (titleBar != null) {
                                    id = 2131362744;
                                    TextView tvAudioInfo = (TextView)ViewBindings.findChildViewById(view, 2131362744);
                                    if (tvAudioInfo != null) {
                                       id = 2131362755;
                                       TextView tvCurrentBitrate = (TextView)ViewBindings.findChildViewById(view, 2131362755);
                                       if (tvCurrentBitrate != null) {
                                          id = 2131362757;
                                          TextView tvCurrentSize = (TextView)ViewBindings.findChildViewById(view, 2131362757);
                                          if (tvCurrentSize != null) {
                                             id = 2131362768;
                                             TextView tvEstimatedSize = (TextView)ViewBindings.findChildViewById(view, 2131362768);
                                             if (tvEstimatedSize != null) {
                                                id = 2131362773;
                                                TextView tvFileName = (TextView)ViewBindings.findChildViewById(view, 2131362773);
                                                if (tvFileName != null) {
                                                   id = 2131362793;
                                                   TextView tvLoadingText = (TextView)ViewBindings.findChildViewById(view, 2131362793);
                                                   if (tvLoadingText != null) {
                                                      id = 2131362858;
                                                      TextView tvTargetBitrate = (TextView)ViewBindings.findChildViewById(view, 2131362858);
                                                      if (tvTargetBitrate != null) {
                                                         id = 2131362868;
                                                         TextView tvTitle = (TextView)ViewBindings.findChildViewById(view, 2131362868);
                                                         if (tvTitle != null) {
                                                            // Reached only when all 18 lookups return non-null.
                                                            return new ActivityBitrateConverterBinding((FrameLayout)view, btnBack, btnChangeAudio, btnExport, btnPlayPause, cardSize, fileInfoBar, ivMusicCover, loadingOverlay, rvBitrates, titleBar, tvAudioInfo, tvCurrentBitrate, tvCurrentSize, tvEstimatedSize, tvFileName, tvLoadingText, tvTargetBitrate, tvTitle);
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

      // Every failed lookup falls through to here. getResourceName turns the saved id into its
      // package:type/entry name for the message.
      String resourceName = view.getResources().getResourceName(id);
      // Only the first missing view is reported, because later ones are never looked up; fixing
      // one may reveal the next on a later run.
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @NonNull
   public static ActivityBitrateConverterBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityBitrateConverterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Passing parent while attachToRoot is false lets the inflater build layout params for the
      // root from the parent without adding it; attaching is done by hand below.
      View root = inflater.inflate(2131558442, parent, false);
      if (attachToParent) {
         // parent must be non-null whenever attachToParent is true; otherwise this line throws
         // NullPointerException.
         parent.addView(root);
      }

      // Binding right after inflation makes a layout missing a required view fail at once. If
      // attachToParent was true, the root is already in parent when bind throws.
      return bind(root);
   }

   @NonNull
   public FrameLayout getRoot() {
      return this.rootView;
   }
}
