/*
 * Gathers typed, final references to every view in the activity_audio_merger layout in one pass,
 * so later code reads fields instead of searching the view tree. inflate creates the layout from a
 * LayoutInflater, optionally adds it to a parent and hands the root to bind. bind can also be
 * called directly on a root inflated elsewhere. bind looks up 31 child ids under the root one
 * after another in alphabetical order. It constructs the binding only when every lookup succeeds;
 * otherwise it throws, naming the first absent id. The resulting object has no behaviour beyond
 * exposing these fields and getRoot.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.MergeSegmentBar;

import androidx.viewbinding.ViewBindings;

/**
 * Every reference is final and assigned once by the private constructor. Because the class can
 * only be built through bind, an instance never holds a partly resolved layout.
 */
public final class ActivityAudioMergerBinding implements ViewBinding {
    /**
     * Held as FrameLayout because bind casts the root to that type. It is private and reached
     * through getRoot rather than through a public field.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Public view fields carry the names of their layout ids. Each is non-null for the life of the
     * binding, because bind throws before construction if any one of them is missing.
     */
    @NonNull
    public final LinearLayout bottomToolbar;

    /**
     * A LinearLayout container, like btnFadeIn, btnFadeOut, btnOverlap and btnVolume. Each has its
     * own ImageView and TextView fields bound from the same layout, and the binding stores these
     * independently without linking a container to its icon or label.
     */
    @NonNull
    public final LinearLayout btnAddAudio;

    @NonNull
    public final ImageButton btnBack;

    /**
     * Declared as TextView, so the view under btnExport must be a TextView or a subclass of it, or
     * bind throws a ClassCastException at its assignment.
     */
    @NonNull
    public final TextView btnExport;

    @NonNull
    public final LinearLayout btnFadeIn;

    @NonNull
    public final LinearLayout btnFadeOut;

    /**
     * btnNext and btnPrevious are ImageButtons found separately from btnPlayPause. The binding
     * attaches no listeners to any of them.
     */
    @NonNull
    public final ImageButton btnNext;

    @NonNull
    public final LinearLayout btnOverlap;

    /**
     * Same class as the other ImageButtons here. The binding keeps no play or pause state, so any
     * change to this button's icon is left to the caller.
     */
    @NonNull
    public final ImageButton btnPlayPause;

    @NonNull
    public final ImageButton btnPrevious;

    @NonNull
    public final ImageButton btnRedo;

    @NonNull
    public final ImageButton btnUndo;

    @NonNull
    public final LinearLayout btnVolume;

    @NonNull
    public final ImageView ivAddAudio;

    @NonNull
    public final ImageView ivFadeIn;

    @NonNull
    public final ImageView ivFadeOut;

    @NonNull
    public final ImageView ivOverlap;

    @NonNull
    public final ImageView ivVolume;

    /**
     * Found like the other children. The binding leaves its visibility as inflated.
     */
    @NonNull
    public final FrameLayout loadingOverlay;

    /**
     * The androidx RecyclerView class, so the layout must use that class or a subclass under
     * rvTracks. bind only finds the view and sets neither an adapter nor a layout manager.
     */
    @NonNull
    public final RecyclerView rvTracks;

    /**
     * Project-specific view type. The layout must inflate a MergeSegmentBar or a subclass of it
     * under segmentBar.
     */
    @NonNull
    public final MergeSegmentBar segmentBar;

    /**
     * titleBar and bottomToolbar are bound as LinearLayouts in their own right. The binding does
     * not record which other fields sit inside them.
     */
    @NonNull
    public final LinearLayout titleBar;

    @NonNull
    public final TextView tvAddAudio;

    /**
     * tvCurrentTime and tvTotalTime are bound as plain TextViews, and the binding writes no text
     * to either of them.
     */
    @NonNull
    public final TextView tvCurrentTime;

    @NonNull
    public final TextView tvFadeIn;

    @NonNull
    public final TextView tvFadeOut;

    @NonNull
    public final TextView tvLoadingText;

    @NonNull
    public final TextView tvOverlap;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvTotalTime;

    /**
     * Last in alphabetical order, so it is also bind's final lookup. A binding exists only if this
     * view was found after all 30 before it.
     */
    @NonNull
    public final TextView tvVolume;

    /**
     * Private; takes the root first and then the 31 children in the same alphabetical order in
     * which bind finds them. Adding a view means extending the field list, this parameter list and
     * bind's lookup chain together.
     */
    private ActivityAudioMergerBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout bottomToolbar,
            @NonNull LinearLayout btnAddAudio, @NonNull ImageButton btnBack, @NonNull TextView btnExport,
            @NonNull LinearLayout btnFadeIn, @NonNull LinearLayout btnFadeOut, @NonNull ImageButton btnNext,
            @NonNull LinearLayout btnOverlap, @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnPrevious,
            @NonNull ImageButton btnRedo, @NonNull ImageButton btnUndo, @NonNull LinearLayout btnVolume,
            @NonNull ImageView ivAddAudio, @NonNull ImageView ivFadeIn, @NonNull ImageView ivFadeOut,
            @NonNull ImageView ivOverlap, @NonNull ImageView ivVolume, @NonNull FrameLayout loadingOverlay,
            @NonNull RecyclerView rvTracks, @NonNull MergeSegmentBar segmentBar, @NonNull LinearLayout titleBar,
            @NonNull TextView tvAddAudio, @NonNull TextView tvCurrentTime, @NonNull TextView tvFadeIn,
            @NonNull TextView tvFadeOut, @NonNull TextView tvLoadingText, @NonNull TextView tvOverlap,
            @NonNull TextView tvTitle, @NonNull TextView tvTotalTime, @NonNull TextView tvVolume) {
        // Assignments only; no argument is checked here, because bind has already rejected every
        // null.
        this.rootView = rootView;
        this.bottomToolbar = bottomToolbar;
        this.btnAddAudio = btnAddAudio;
        this.btnBack = btnBack;
        this.btnExport = btnExport;
        this.btnFadeIn = btnFadeIn;
        this.btnFadeOut = btnFadeOut;
        this.btnNext = btnNext;
        this.btnOverlap = btnOverlap;
        this.btnPlayPause = btnPlayPause;
        this.btnPrevious = btnPrevious;
        this.btnRedo = btnRedo;
        this.btnUndo = btnUndo;
        this.btnVolume = btnVolume;
        this.ivAddAudio = ivAddAudio;
        this.ivFadeIn = ivFadeIn;
        this.ivFadeOut = ivFadeOut;
        this.ivOverlap = ivOverlap;
        this.ivVolume = ivVolume;
        this.loadingOverlay = loadingOverlay;
        this.rvTracks = rvTracks;
        this.segmentBar = segmentBar;
        this.titleBar = titleBar;
        this.tvAddAudio = tvAddAudio;
        this.tvCurrentTime = tvCurrentTime;
        this.tvFadeIn = tvFadeIn;
        this.tvFadeOut = tvFadeOut;
        this.tvLoadingText = tvLoadingText;
        this.tvOverlap = tvOverlap;
        this.tvTitle = tvTitle;
        this.tvTotalTime = tvTotalTime;
        this.tvVolume = tvVolume;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Returns the FrameLayout that bind cast, which is the same object the caller passed to
        // bind.
        return rootView;
    }

    /**
     * Shortcut with no parent and no attaching. The root comes back detached, and without a parent
     * LayoutInflater builds no layout params from the root's layout_* attributes.
     */
    @NonNull
    public static ActivityAudioMergerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it
     * directly. When it is false, parent may be null and only shapes the root's layout params.
     */
    @NonNull
    public static ActivityAudioMergerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false is passed even when attaching, because passing true would make LayoutInflater
        // return parent instead of the inflated root, and bind needs the root itself.
        View root = inflater.inflate(R.layout.activity_audio_merger, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Runs after any addView, so a layout that lacks one of the ids is already in parent when
        // bind throws.
        return bind(root);
    }

    /**
     * Each lookup runs only if the one before it succeeded, so when n ids are present before the
     * first missing one, exactly n+1 lookups run. For example, if btnOverlap is the only missing
     * id, it is the eighth lookup: seven views are found, nothing after it is searched, and the
     * message names btnOverlap. Finding all 31 leads to the constructor, where rootView must also
     * be a FrameLayout.
     */
    @NonNull
    public static ActivityAudioMergerBinding bind(@NonNull View rootView) {
        // id holds the view that was looked up last, so a failed lookup reports it
        int id = R.id.bottomToolbar;
        // Assigning the result to a typed local performs the cast from the generic return. A view
        // of the wrong class under an id therefore throws a ClassCastException here instead of
        // reaching the null check.
        LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
        if (bottomToolbar != null) {
            id = R.id.btnAddAudio;
            LinearLayout btnAddAudio = ViewBindings.findChildViewById(rootView, id);
            if (btnAddAudio != null) {
                id = R.id.btnBack;
                ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
                if (btnBack != null) {
                    id = R.id.btnExport;
                    TextView btnExport = ViewBindings.findChildViewById(rootView, id);
                    if (btnExport != null) {
                        id = R.id.btnFadeIn;
                        LinearLayout btnFadeIn = ViewBindings.findChildViewById(rootView, id);
                        if (btnFadeIn != null) {
                            id = R.id.btnFadeOut;
                            LinearLayout btnFadeOut = ViewBindings.findChildViewById(rootView, id);
                            if (btnFadeOut != null) {
                                id = R.id.btnNext;
                                ImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
                                if (btnNext != null) {
                                    id = R.id.btnOverlap;
                                    LinearLayout btnOverlap = ViewBindings.findChildViewById(rootView, id);
                                    if (btnOverlap != null) {
                                        id = R.id.btnPlayPause;
                                        ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
                                        if (btnPlayPause != null) {
                                            id = R.id.btnPrevious;
                                            ImageButton btnPrevious = ViewBindings.findChildViewById(rootView, id);
                                            if (btnPrevious != null) {
                                                id = R.id.btnRedo;
                                                ImageButton btnRedo = ViewBindings.findChildViewById(rootView, id);
                                                if (btnRedo != null) {
                                                    id = R.id.btnUndo;
                                                    ImageButton btnUndo = ViewBindings.findChildViewById(rootView, id);
                                                    if (btnUndo != null) {
                                                        id = R.id.btnVolume;
                                                        LinearLayout btnVolume = ViewBindings.findChildViewById(rootView, id);
                                                        if (btnVolume != null) {
                                                            id = R.id.ivAddAudio;
                                                            ImageView ivAddAudio = ViewBindings.findChildViewById(rootView, id);
                                                            if (ivAddAudio != null) {
                                                                id = R.id.ivFadeIn;
                                                                ImageView ivFadeIn = ViewBindings.findChildViewById(rootView, id);
                                                                if (ivFadeIn != null) {
                                                                    id = R.id.ivFadeOut;
                                                                    ImageView ivFadeOut = ViewBindings.findChildViewById(rootView, id);
                                                                    if (ivFadeOut != null) {
                                                                        id = R.id.ivOverlap;
                                                                        ImageView ivOverlap = ViewBindings.findChildViewById(rootView, id);
                                                                        if (ivOverlap != null) {
                                                                            id = R.id.ivVolume;
                                                                            ImageView ivVolume = ViewBindings.findChildViewById(rootView, id);
                                                                            if (ivVolume != null) {
                                                                                id = R.id.loadingOverlay;
                                                                                FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
                                                                                if (loadingOverlay != null) {
                                                                                    id = R.id.rvTracks;
                                                                                    RecyclerView rvTracks = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (rvTracks != null) {
                                                                                        id = R.id.segmentBar;
                                                                                        MergeSegmentBar segmentBar = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (segmentBar != null) {
                                                                                            id = R.id.titleBar;
                                                                                            LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (titleBar != null) {
                                                                                                id = R.id.tvAddAudio;
                                                                                                TextView tvAddAudio = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (tvAddAudio != null) {
                                                                                                    id = R.id.tvCurrentTime;
                                                                                                    TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (tvCurrentTime != null) {
                                                                                                        id = R.id.tvFadeIn;
                                                                                                        TextView tvFadeIn = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (tvFadeIn != null) {
                                                                                                            id = R.id.tvFadeOut;
                                                                                                            TextView tvFadeOut = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (tvFadeOut != null) {
                                                                                                                id = R.id.tvLoadingText;
                                                                                                                TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (tvLoadingText != null) {
                                                                                                                    id = R.id.tvOverlap;
                                                                                                                    TextView tvOverlap = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (tvOverlap != null) {
                                                                                                                        id = R.id.tvTitle;
                                                                                                                        TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (tvTitle != null) {
                                                                                                                            id = R.id.tvTotalTime;
                                                                                                                            TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (tvTotalTime != null) {
                                                                                                                                id = R.id.tvVolume;
                                                                                                                                TextView tvVolume = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (tvVolume != null) {
                                                                                                                                    // Reached only after all 31 lookups returned
                                                                                                                                    // non-null. The FrameLayout cast of rootView is the
                                                                                                                                    // last check, and it happens here.
                                                                                                                                    return new ActivityAudioMergerBinding((FrameLayout) rootView,
                                                                                                                                            bottomToolbar, btnAddAudio, btnBack, btnExport,
                                                                                                                                            btnFadeIn, btnFadeOut, btnNext, btnOverlap,
                                                                                                                                            btnPlayPause, btnPrevious, btnRedo, btnUndo,
                                                                                                                                            btnVolume, ivAddAudio, ivFadeIn, ivFadeOut,
                                                                                                                                            ivOverlap, ivVolume, loadingOverlay, rvTracks,
                                                                                                                                            segmentBar, titleBar, tvAddAudio, tvCurrentTime,
                                                                                                                                            tvFadeIn, tvFadeOut, tvLoadingText, tvOverlap,
                                                                                                                                            tvTitle, tvTotalTime, tvVolume);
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
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed null check falls through the closing braces to this line, with id still
        // holding the lookup that failed. getResourceName gives that id's full package:type/entry
        // name for the message, so the error names the id rather than a bare number.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
