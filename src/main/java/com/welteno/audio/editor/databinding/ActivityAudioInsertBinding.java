/*
 * Holds typed, final references to the views of the activity_audio_insert layout, so an activity
 * can reach them without repeated view lookups. A caller gets an instance from inflate, which
 * inflates the layout, optionally adds it to a parent and passes the root to bind. A caller can
 * also call bind directly on a root that was inflated elsewhere. bind looks up 22 child ids under
 * the root in a fixed order and builds the binding through the private constructor only when every
 * lookup succeeds; otherwise it throws on the first id it cannot find. A returned binding
 * therefore always has every field set, and it holds no state beyond these references.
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
import androidx.viewbinding.ViewBinding;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.InsertTimelineView;

import androidx.viewbinding.ViewBindings;

/**
 * Immutable after construction: every reference is final and set exactly once by the private
 * constructor, and only bind calls that constructor.
 */
public final class ActivityAudioInsertBinding implements ViewBinding {
    /**
     * The layout's root, kept private and reached through getRoot, so the public fields cover only
     * child views. bind casts the inflated root to FrameLayout, so the layout's root element must
     * be a FrameLayout or a subclass of it.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Each public field is the child view that bind found under the id of the same name. None is
     * null once a binding exists, because bind throws rather than pass a missing view to the
     * constructor.
     */
    @NonNull
    public final LinearLayout bottomToolbar;

    @NonNull
    public final ImageButton btnBack;

    /**
     * Typed as LinearLayout, as is btnInsert, so anything set on this field applies to the whole
     * container. The binding records ivDelete and tvDelete as separate fields and does not link
     * them to this container.
     */
    @NonNull
    public final LinearLayout btnDelete;

    /**
     * Declared as TextView, so the view under this id in the layout must be a TextView or a
     * subclass of it, or the assignment in bind throws a ClassCastException.
     */
    @NonNull
    public final TextView btnExport;

    @NonNull
    public final LinearLayout btnInsert;

    @NonNull
    public final ImageButton btnPlayPause;

    @NonNull
    public final ImageButton btnRedo;

    @NonNull
    public final ImageButton btnUndo;

    @NonNull
    public final ImageButton btnZoomIn;

    @NonNull
    public final ImageButton btnZoomOut;

    /**
     * Project-specific view class. Like every field here, its declared type must match the class,
     * or a superclass of the class, that the layout inflates under this id.
     */
    @NonNull
    public final InsertTimelineView insertTimeline;

    @NonNull
    public final ImageView ivDelete;

    @NonNull
    public final ImageView ivInsert;

    /**
     * Looked up like any other child. The binding never changes its visibility, so the caller
     * first sees it as the layout declares it.
     */
    @NonNull
    public final FrameLayout loadingOverlay;

    @NonNull
    public final LinearLayout playbackControlRow;

    @NonNull
    public final LinearLayout titleBar;

    @NonNull
    public final TextView tvDelete;

    @NonNull
    public final TextView tvInsert;

    @NonNull
    public final TextView tvLoadingText;

    @NonNull
    public final TextView tvPosition;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final LinearLayout zoomControls;

    /**
     * Private, so an instance can only come from bind, which has already found every argument. The
     * parameters follow bind's alphabetical lookup order, after the root.
     */
    private ActivityAudioInsertBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout bottomToolbar,
            @NonNull ImageButton btnBack, @NonNull LinearLayout btnDelete, @NonNull TextView btnExport,
            @NonNull LinearLayout btnInsert, @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnRedo,
            @NonNull ImageButton btnUndo, @NonNull ImageButton btnZoomIn, @NonNull ImageButton btnZoomOut,
            @NonNull InsertTimelineView insertTimeline, @NonNull ImageView ivDelete, @NonNull ImageView ivInsert,
            @NonNull FrameLayout loadingOverlay, @NonNull LinearLayout playbackControlRow,
            @NonNull LinearLayout titleBar, @NonNull TextView tvDelete, @NonNull TextView tvInsert,
            @NonNull TextView tvLoadingText, @NonNull TextView tvPosition, @NonNull TextView tvTitle,
            @NonNull LinearLayout zoomControls) {
        // Assignments only, with no checks; the non-null guarantee comes entirely from bind.
        this.rootView = rootView;
        this.bottomToolbar = bottomToolbar;
        this.btnBack = btnBack;
        this.btnDelete = btnDelete;
        this.btnExport = btnExport;
        this.btnInsert = btnInsert;
        this.btnPlayPause = btnPlayPause;
        this.btnRedo = btnRedo;
        this.btnUndo = btnUndo;
        this.btnZoomIn = btnZoomIn;
        this.btnZoomOut = btnZoomOut;
        this.insertTimeline = insertTimeline;
        this.ivDelete = ivDelete;
        this.ivInsert = ivInsert;
        this.loadingOverlay = loadingOverlay;
        this.playbackControlRow = playbackControlRow;
        this.titleBar = titleBar;
        this.tvDelete = tvDelete;
        this.tvInsert = tvInsert;
        this.tvLoadingText = tvLoadingText;
        this.tvPosition = tvPosition;
        this.tvTitle = tvTitle;
        this.zoomControls = zoomControls;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Returns the same root view that bind received, already cast to FrameLayout.
        return rootView;
    }

    /**
     * Inflates with no parent and does not attach. With a null parent, LayoutInflater builds no
     * layout params from the root's layout_* attributes, and the root comes back detached.
     */
    @NonNull
    public static ActivityAudioInsertBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it
     * directly. When it is false, parent may be null and only shapes the root's layout params.
     */
    @NonNull
    public static ActivityAudioInsertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always passes false, even when attaching, because passing true would make LayoutInflater
        // return parent instead of the inflated root, and bind needs the root. parent is still
        // used here to build layout params for that root.
        View root = inflater.inflate(R.layout.activity_audio_insert, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a layout that lacks one of the ids is already inside
        // parent when bind throws.
        return bind(root);
    }

    /**
     * Each lookup runs only after the previous one succeeded, in alphabetical order of id name, so
     * only the first missing id is reported. For example, if both btnUndo and tvTitle are missing,
     * the chain stops at btnUndo, the eighth lookup, and tvTitle is never searched. rootView must
     * also be a FrameLayout, which is checked only by the cast at construction.
     */
    @NonNull
    public static ActivityAudioInsertBinding bind(@NonNull View rootView) {
        // id holds the view that was looked up last, so a failed lookup reports it
        int id = R.id.bottomToolbar;
        // findChildViewById is generic, so the cast to the declared type happens at this
        // assignment. A view of the wrong class under this id throws a ClassCastException here
        // instead of reaching the null check.
        LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
        if (bottomToolbar != null) {
            id = R.id.btnBack;
            ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack != null) {
                id = R.id.btnDelete;
                LinearLayout btnDelete = ViewBindings.findChildViewById(rootView, id);
                if (btnDelete != null) {
                    id = R.id.btnExport;
                    TextView btnExport = ViewBindings.findChildViewById(rootView, id);
                    if (btnExport != null) {
                        id = R.id.btnInsert;
                        LinearLayout btnInsert = ViewBindings.findChildViewById(rootView, id);
                        if (btnInsert != null) {
                            id = R.id.btnPlayPause;
                            ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
                            if (btnPlayPause != null) {
                                id = R.id.btnRedo;
                                ImageButton btnRedo = ViewBindings.findChildViewById(rootView, id);
                                if (btnRedo != null) {
                                    id = R.id.btnUndo;
                                    ImageButton btnUndo = ViewBindings.findChildViewById(rootView, id);
                                    if (btnUndo != null) {
                                        id = R.id.btnZoomIn;
                                        ImageButton btnZoomIn = ViewBindings.findChildViewById(rootView, id);
                                        if (btnZoomIn != null) {
                                            id = R.id.btnZoomOut;
                                            ImageButton btnZoomOut = ViewBindings.findChildViewById(rootView, id);
                                            if (btnZoomOut != null) {
                                                id = R.id.insertTimeline;
                                                InsertTimelineView insertTimeline = ViewBindings.findChildViewById(rootView, id);
                                                if (insertTimeline != null) {
                                                    id = R.id.ivDelete;
                                                    ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
                                                    if (ivDelete != null) {
                                                        id = R.id.ivInsert;
                                                        ImageView ivInsert = ViewBindings.findChildViewById(rootView, id);
                                                        if (ivInsert != null) {
                                                            id = R.id.loadingOverlay;
                                                            FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
                                                            if (loadingOverlay != null) {
                                                                id = R.id.playbackControlRow;
                                                                LinearLayout playbackControlRow = ViewBindings.findChildViewById(rootView, id);
                                                                if (playbackControlRow != null) {
                                                                    id = R.id.titleBar;
                                                                    LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
                                                                    if (titleBar != null) {
                                                                        id = R.id.tvDelete;
                                                                        TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
                                                                        if (tvDelete != null) {
                                                                            id = R.id.tvInsert;
                                                                            TextView tvInsert = ViewBindings.findChildViewById(rootView, id);
                                                                            if (tvInsert != null) {
                                                                                id = R.id.tvLoadingText;
                                                                                TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
                                                                                if (tvLoadingText != null) {
                                                                                    id = R.id.tvPosition;
                                                                                    TextView tvPosition = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (tvPosition != null) {
                                                                                        id = R.id.tvTitle;
                                                                                        TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (tvTitle != null) {
                                                                                            id = R.id.zoomControls;
                                                                                            LinearLayout zoomControls = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (zoomControls != null) {
                                                                                                // Reached only when all 22 lookups returned
                                                                                                // non-null. The root is cast here, so a root that is
                                                                                                // not a FrameLayout fails only after every child has
                                                                                                // been found.
                                                                                                return new ActivityAudioInsertBinding((FrameLayout) rootView,
                                                                                                        bottomToolbar, btnBack, btnDelete, btnExport,
                                                                                                        btnInsert, btnPlayPause, btnRedo, btnUndo,
                                                                                                        btnZoomIn, btnZoomOut, insertTimeline,
                                                                                                        ivDelete, ivInsert, loadingOverlay,
                                                                                                        playbackControlRow, titleBar, tvDelete,
                                                                                                        tvInsert, tvLoadingText, tvPosition, tvTitle,
                                                                                                        zoomControls);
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
        // Every failed null check falls through to this line with id still set to the failed
        // lookup. getResourceName turns that numeric id into its full package:type/entry name for
        // the message. The exception is a NullPointerException even though no null was
        // dereferenced.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
