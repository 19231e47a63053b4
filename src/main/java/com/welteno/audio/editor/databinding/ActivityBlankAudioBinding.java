/*
 * Binds the children of a FrameLayout-rooted layout into one object with a typed final field per
 * view: three EditText fields, four FlowLayout containers and several TextView and button views.
 * inflate loads the layout and passes its root to bind. bind looks up 14 children in a fixed
 * order, then either returns the instance through the private constructor or throws, naming the
 * first child not found.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welteno.audio.editor.view.FlowLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, so all 14 view fields and the root are non-null for the object's
 * whole life.
 */
public final class ActivityBlankAudioBinding {
   @NonNull
   private final FrameLayout rootView;

   @NonNull
   public final ImageButton btnBack;

   @NonNull
   public final TextView btnGenerate;

   /**
    * etHours, etMinutes and etSeconds are plain EditText references; this class neither reads nor
    * checks their text.
    */
   @NonNull
   public final EditText etHours;

   @NonNull
   public final EditText etMinutes;

   @NonNull
   public final EditText etSeconds;

   /**
    * FlowLayout is this app's own view class. The cast in bind requires the layout to use that
    * class for each of the four flow ids.
    */
   @NonNull
   public final FlowLayout flowBitrate;

   @NonNull
   public final FlowLayout flowChannel;

   @NonNull
   public final FlowLayout flowFormat;

   @NonNull
   public final FlowLayout flowSampleRate;

   /**
    * loadingOverlay, titleBar, tvLoadingText and tvTitle are looked up with the same ids as in the
    * other two bindings in this package, so those layouts reuse these id names.
    */
   @NonNull
   public final FrameLayout loadingOverlay;

   @NonNull
   public final LinearLayout titleBar;

   @NonNull
   public final TextView tvLoadingText;

   @NonNull
   public final TextView tvTitle;

   @NonNull
   public final TextView tvTotalDuration;

   private ActivityBlankAudioBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack, @NonNull TextView btnGenerate, @NonNull EditText etHours, @NonNull EditText etMinutes, @NonNull EditText etSeconds, @NonNull FlowLayout flowBitrate, @NonNull FlowLayout flowChannel, @NonNull FlowLayout flowFormat, @NonNull FlowLayout flowSampleRate, @NonNull FrameLayout loadingOverlay, @NonNull LinearLayout titleBar, @NonNull TextView tvLoadingText, @NonNull TextView tvTitle, @NonNull TextView tvTotalDuration) {
      this.rootView = rootView;
      this.btnBack = btnBack;
      this.btnGenerate = btnGenerate;
      this.etHours = etHours;
      this.etMinutes = etMinutes;
      this.etSeconds = etSeconds;
      this.flowBitrate = flowBitrate;
      this.flowChannel = flowChannel;
      this.flowFormat = flowFormat;
      this.flowSampleRate = flowSampleRate;
      this.loadingOverlay = loadingOverlay;
      this.titleBar = titleBar;
      this.tvLoadingText = tvLoadingText;
      this.tvTitle = tvTitle;
      this.tvTotalDuration = tvTotalDuration;
   }

   @NonNull
   public static ActivityBlankAudioBinding bind(@NonNull View view) {
      // Starts at the btnBack id, so a failure of the first lookup names btnBack. Each later step
      // overwrites id just before its own lookup.
      int id = 2131361920;
      ImageButton btnBack = (ImageButton)ViewBindings.findChildViewById(view, 2131361920);
      if (btnBack != null) {
         id = 2131361946;
         TextView btnGenerate = (TextView)ViewBindings.findChildViewById(view, 2131361946);
         if (btnGenerate != null) {
            id = 2131362146;
            EditText etHours = (EditText)ViewBindings.findChildViewById(view, 2131362146);
            if (etHours != null) {
               id = 2131362148;
               EditText etMinutes = (EditText)ViewBindings.findChildViewById(view, 2131362148);
               if (etMinutes != null) {
                  id = 2131362150;
                  EditText etSeconds = (EditText)ViewBindings.findChildViewById(view, 2131362150);
                  if (etSeconds != null) {
                     id = 2131362230;
                     // The four FlowLayout lookups run back to back. If flowChannel is missing, id
                     // keeps its value, and flowFormat and flowSampleRate are never searched for.
                     FlowLayout flowBitrate = (FlowLayout)ViewBindings.findChildViewById(view, 2131362230);
                     if (flowBitrate != null) {
                        id = 2131362231;
                        FlowLayout flowChannel = (FlowLayout)ViewBindings.findChildViewById(view, 2131362231);
                        if (flowChannel != null) {
                           id = 2131362232;
                           FlowLayout flowFormat = (FlowLayout)ViewBindings.findChildViewById(view, 2131362232);
                           if (flowFormat != null) {
                              id = 2131362236;
                              FlowLayout flowSampleRate = (FlowLayout)ViewBindings.findChildViewById(view, 2131362236);
                              if (flowSampleRate != null) {
                                 id = 2131362354;
                                 FrameLayout loadingOverlay = (FrameLayout)ViewBindings.findChildViewById(view, 2131362354);
                                 if (loadingOverlay != null) {
                                    id = 2131362720;
                                    LinearLayout titleBar = (LinearLayout)ViewBindings.findChildViewById(view, 2131362720);
                                    if (titleBar != null) {
                                       id = 2131362793;
                                       TextView tvLoadingText = (TextView)ViewBindings.findChildViewById(view, 2131362793);
                                       if (tvLoadingText != null) {
                                          id = 2131362868;
                                          TextView tvTitle = (TextView)ViewBindings.findChildViewById(view, 2131362868);
                                          if (tvTitle != null) {
                                             id = 2131362871;
                                             TextView tvTotalDuration = (TextView)ViewBindings.findChildViewById(view, 2131362871);
                                             if (tvTotalDuration != null) {
                                                // Reached only when all 14 lookups succeed. The cast
                                                // of view to FrameLayout throws ClassCastException
                                                // if the root is of another type.
                                                return new ActivityBlankAudioBinding((FrameLayout)view, btnBack, btnGenerate, etHours, etMinutes, etSeconds, flowBitrate, flowChannel, flowFormat, flowSampleRate, loadingOverlay, titleBar, tvLoadingText, tvTitle, tvTotalDuration);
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

      String resourceName = view.getResources().getResourceName(id);
      // The message carries the resource name instead of the bare number, which points straight at
      // the layout entry.
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @NonNull
   public static ActivityBlankAudioBinding inflate(@NonNull LayoutInflater inflater) {
      // Same as the three-argument form, with no parent and nothing attached.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityBlankAudioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Here the parent only supplies layout params; attaching happens through addView below.
      View root = inflater.inflate(2131558443, parent, false);
      if (attachToParent) {
         // Needs a non-null parent. If bind then throws, the root stays added to parent.
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public FrameLayout getRoot() {
      // Returns the view bind received, whose descendants are the views held in the fields.
      return this.rootView;
   }
}
