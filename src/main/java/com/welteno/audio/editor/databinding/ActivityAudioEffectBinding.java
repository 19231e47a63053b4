/*
 * Turns the audio effect screen's layout into one object whose final fields point at its views,
 * including a RecyclerView list and an intensity SeekBar with its value label. Either inflate
 * overload builds the tree and calls bind, which finds each id below the root in alphabetical
 * order and passes the results to the private constructor. A missing view ends the search at once
 * with a NullPointerException that names the id, so no partly filled binding is ever returned.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welteno.audio.editor.R;

/** Binding per activity_audio_effect.xml */
public final class ActivityAudioEffectBinding {
    /**
     * The root passed to bind, cast to FrameLayout; getRoot returns this same instance.
     */
    private final FrameLayout rootView;

    @NonNull public final ImageButton  btnBack;
    @NonNull public final TextView     btnExport;
    @NonNull public final TextView     tvTitle;

    @NonNull public final LinearLayout fileInfoBar;
    @NonNull public final ShapeableImageView ivMusicCover;
    @NonNull public final TextView     tvFileName;
    @NonNull public final TextView     tvAudioInfo;
    @NonNull public final ImageButton  btnChangeAudio;

    @NonNull public final ImageButton  btnPlayPause;

    @NonNull public final NestedScrollView contentScroll;
    @NonNull public final LinearLayout contentContainer;

    /**
     * Only the RecyclerView is bound; its adapter and layout manager are not set up by this class.
     */
    @NonNull public final RecyclerView rvStyles;

    /**
     * The framework SeekBar type, so the layout element must be android.widget.SeekBar or a
     * subclass of it.
     */
    @NonNull public final SeekBar      seekIntensity;
    @NonNull public final TextView     tvIntensityValue;

    @NonNull public final FrameLayout  loadingOverlay;
    @NonNull public final TextView     tvLoadingText;

    @NonNull public final LinearLayout titleBar;

    /**
     * Private; only bind calls it, after checking that all eighteen arguments are non-null.
     * Arguments arrive in id-name order and are matched by position only, so keep bind's call in
     * the same order as this list.
     */
    private ActivityAudioEffectBinding(
        @NonNull FrameLayout rootView,
        @NonNull ImageButton btnBack,
        @NonNull ImageButton btnChangeAudio,
        @NonNull TextView btnExport,
        @NonNull ImageButton btnPlayPause,
        @NonNull LinearLayout contentContainer,
        @NonNull NestedScrollView contentScroll,
        @NonNull LinearLayout fileInfoBar,
        @NonNull ShapeableImageView ivMusicCover,
        @NonNull FrameLayout loadingOverlay,
        @NonNull RecyclerView rvStyles,
        @NonNull SeekBar seekIntensity,
        @NonNull LinearLayout titleBar,
        @NonNull TextView tvAudioInfo,
        @NonNull TextView tvFileName,
        @NonNull TextView tvIntensityValue,
        @NonNull TextView tvLoadingText,
        @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnChangeAudio = btnChangeAudio;
        this.btnExport = btnExport;
        this.btnPlayPause = btnPlayPause;
        this.contentContainer = contentContainer;
        this.contentScroll = contentScroll;
        this.fileInfoBar = fileInfoBar;
        this.ivMusicCover = ivMusicCover;
        this.loadingOverlay = loadingOverlay;
        this.rvStyles = rvStyles;
        this.seekIntensity = seekIntensity;
        this.titleBar = titleBar;
        this.tvAudioInfo = tvAudioInfo;
        this.tvFileName = tvFileName;
        this.tvIntensityValue = tvIntensityValue;
        this.tvLoadingText = tvLoadingText;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityAudioEffectBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attaching, so the root's layout_
        // attributes have no parent to turn them into LayoutParams.
        return inflate(inflater, null, false);
    }

    public static ActivityAudioEffectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False is passed on purpose so the result is the layout root, which the next step
        // attaches to the parent by hand.
        View root = inflater.inflate(R.layout.activity_audio_effect, parent, false);
        // A true attachToParent with a null parent throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each found view is cast to the type of its local variable, so an id on an element of the
     * wrong class throws a ClassCastException rather than the missing-view error.
     */
    public static ActivityAudioEffectBinding bind(@NonNull View rootView) {
        int id;
        // A break from this labeled block skips the return and reaches the throw below, with id
        // set to the lookup that failed.
        missingId: {
            id = R.id.btnBack;
            ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnChangeAudio;
            ImageButton btnChangeAudio = ViewBindings.findChildViewById(rootView, id);
            if (btnChangeAudio == null) {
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

            id = R.id.contentContainer;
            LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) {
                break missingId;
            }

            id = R.id.contentScroll;
            NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
            if (contentScroll == null) {
                break missingId;
            }

            id = R.id.fileInfoBar;
            LinearLayout fileInfoBar = ViewBindings.findChildViewById(rootView, id);
            if (fileInfoBar == null) {
                break missingId;
            }

            id = R.id.ivMusicCover;
            ShapeableImageView ivMusicCover = ViewBindings.findChildViewById(rootView, id);
            if (ivMusicCover == null) {
                break missingId;
            }

            id = R.id.loadingOverlay;
            FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
            if (loadingOverlay == null) {
                break missingId;
            }

            id = R.id.rvStyles;
            // RecyclerView is an androidx class; the element with this id must use it and not a
            // framework list view.
            RecyclerView rvStyles = ViewBindings.findChildViewById(rootView, id);
            if (rvStyles == null) {
                break missingId;
            }

            id = R.id.seekIntensity;
            SeekBar seekIntensity = ViewBindings.findChildViewById(rootView, id);
            if (seekIntensity == null) {
                break missingId;
            }

            id = R.id.titleBar;
            LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.tvAudioInfo;
            TextView tvAudioInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvAudioInfo == null) {
                break missingId;
            }

            id = R.id.tvFileName;
            TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
            if (tvFileName == null) {
                break missingId;
            }

            id = R.id.tvIntensityValue;
            TextView tvIntensityValue = ViewBindings.findChildViewById(rootView, id);
            if (tvIntensityValue == null) {
                break missingId;
            }

            id = R.id.tvLoadingText;
            TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
            if (tvLoadingText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root cast throws a ClassCastException if the layout's top element is not a
            // FrameLayout.
            return new ActivityAudioEffectBinding((FrameLayout) rootView, btnBack, btnChangeAudio,
                    btnExport, btnPlayPause, contentContainer, contentScroll, fileInfoBar,
                    ivMusicCover, loadingOverlay, rvStyles, seekIntensity, titleBar, tvAudioInfo,
                    tvFileName, tvIntensityValue, tvLoadingText, tvTitle);
        }
        // Builds the error text from the failing id, so the exception names the view that was
        // missing from the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
