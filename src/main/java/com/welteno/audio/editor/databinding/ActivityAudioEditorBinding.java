/*
 * Resolves every view the audio editor screen's layout needs into typed, final fields, so callers
 * use ready references instead of looking views up one by one. Control runs from either inflate
 * overload into bind, which searches below the root for each id in a fixed order and hands the
 * results to the private constructor. The first id with no matching view stops the search and ends
 * in a NullPointerException that names that id, so a binding either holds every view or is never
 * created. The class keeps no mutable state; each instance only wraps one view tree.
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
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.WaveformView;

/** Binding per activity_audio_editor.xml */
public final class ActivityAudioEditorBinding {
    /**
     * The outermost view of the layout, kept as a FrameLayout because bind casts the root to that
     * type; getRoot returns this same object on every call.
     */
    private final FrameLayout rootView;

    @NonNull public final ImageButton  btnBack;
    @NonNull public final TextView     tvTitle;
    /**
     * Declared as a TextView rather than an ImageButton, so the layout element with this id must
     * be a TextView or a subclass, or bind fails on the cast.
     */
    @NonNull public final TextView     btnSave;

    @NonNull public final LinearLayout fileInfoBar;
    /**
     * The layout element must be a Material ShapeableImageView, so the Material components library
     * has to be on the classpath for bind to succeed.
     */
    @NonNull public final ShapeableImageView ivMusicCover;
    @NonNull public final TextView     tvFileName;
    @NonNull public final TextView     tvAudioInfo;
    @NonNull public final ImageButton  btnChangeAudio;

    @NonNull public final NestedScrollView contentScroll;
    @NonNull public final LinearLayout contentContainer;

    /**
     * Typed as the app's own WaveformView, so the element with this id must be that class or a
     * subclass of it.
     */
    @NonNull public final WaveformView waveformView;
    @NonNull public final TextView     tvStartTime;
    @NonNull public final TextView     tvEndTime;
    @NonNull public final TextView     tvSelectedDuration;

    @NonNull public final LinearLayout playbackControls;
    @NonNull public final ImageButton  btnPlayPause;
    @NonNull public final ImageButton  btnSkipStart;
    @NonNull public final ImageButton  btnSkipEnd;
    @NonNull public final ImageButton  btnZoomIn;
    @NonNull public final ImageButton  btnZoomOut;

    /**
     * Though named like buttons, these two ids are bound as LinearLayout containers, and their
     * labels and icons are separate child views bound below.
     */
    @NonNull public final LinearLayout btnModeTrim;
    @NonNull public final LinearLayout btnModeCut;
    @NonNull public final TextView     tvModeTrim;
    @NonNull public final TextView     tvModeCut;
    @NonNull public final ImageView    ivModeTrim;
    @NonNull public final ImageView    ivModeCut;

    @NonNull public final LinearLayout editControls;

    @NonNull public final LinearLayout startTimeControl;
    @NonNull public final ImageButton  btnStartPlus;
    @NonNull public final ImageButton  btnStartMinus;

    @NonNull public final LinearLayout endTimeControl;
    @NonNull public final ImageButton  btnEndPlus;
    @NonNull public final ImageButton  btnEndMinus;

    @NonNull public final ImageButton  btnUndo;
    @NonNull public final ImageButton  btnRedo;

    @NonNull public final FrameLayout  loadingOverlay;
    @NonNull public final CircularProgressIndicator progressBar;
    @NonNull public final TextView     tvLoadingText;

    @NonNull public final LinearLayout titleBar;
    @NonNull public final LinearLayout timeControls;
    @NonNull public final LinearLayout zoomControls;

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null. Parameters follow id-name order rather than field order, and bind passes them by
     * position; because many share a type such as ImageButton or TextView, two swapped arguments
     * would still compile and silently wire the wrong view.
     */
    private ActivityAudioEditorBinding(
        @NonNull FrameLayout rootView,
        @NonNull ImageButton btnBack,
        @NonNull ImageButton btnChangeAudio,
        @NonNull ImageButton btnEndMinus,
        @NonNull ImageButton btnEndPlus,
        @NonNull LinearLayout btnModeCut,
        @NonNull LinearLayout btnModeTrim,
        @NonNull ImageButton btnPlayPause,
        @NonNull ImageButton btnRedo,
        @NonNull TextView btnSave,
        @NonNull ImageButton btnSkipEnd,
        @NonNull ImageButton btnSkipStart,
        @NonNull ImageButton btnStartMinus,
        @NonNull ImageButton btnStartPlus,
        @NonNull ImageButton btnUndo,
        @NonNull ImageButton btnZoomIn,
        @NonNull ImageButton btnZoomOut,
        @NonNull LinearLayout contentContainer,
        @NonNull NestedScrollView contentScroll,
        @NonNull LinearLayout editControls,
        @NonNull LinearLayout endTimeControl,
        @NonNull LinearLayout fileInfoBar,
        @NonNull ImageView ivModeCut,
        @NonNull ImageView ivModeTrim,
        @NonNull ShapeableImageView ivMusicCover,
        @NonNull FrameLayout loadingOverlay,
        @NonNull LinearLayout playbackControls,
        @NonNull CircularProgressIndicator progressBar,
        @NonNull LinearLayout startTimeControl,
        @NonNull LinearLayout timeControls,
        @NonNull LinearLayout titleBar,
        @NonNull TextView tvAudioInfo,
        @NonNull TextView tvEndTime,
        @NonNull TextView tvFileName,
        @NonNull TextView tvLoadingText,
        @NonNull TextView tvModeCut,
        @NonNull TextView tvModeTrim,
        @NonNull TextView tvSelectedDuration,
        @NonNull TextView tvStartTime,
        @NonNull TextView tvTitle,
        @NonNull WaveformView waveformView,
        @NonNull LinearLayout zoomControls) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnChangeAudio = btnChangeAudio;
        this.btnEndMinus = btnEndMinus;
        this.btnEndPlus = btnEndPlus;
        this.btnModeCut = btnModeCut;
        this.btnModeTrim = btnModeTrim;
        this.btnPlayPause = btnPlayPause;
        this.btnRedo = btnRedo;
        this.btnSave = btnSave;
        this.btnSkipEnd = btnSkipEnd;
        this.btnSkipStart = btnSkipStart;
        this.btnStartMinus = btnStartMinus;
        this.btnStartPlus = btnStartPlus;
        this.btnUndo = btnUndo;
        this.btnZoomIn = btnZoomIn;
        this.btnZoomOut = btnZoomOut;
        this.contentContainer = contentContainer;
        this.contentScroll = contentScroll;
        this.editControls = editControls;
        this.endTimeControl = endTimeControl;
        this.fileInfoBar = fileInfoBar;
        this.ivModeCut = ivModeCut;
        this.ivModeTrim = ivModeTrim;
        this.ivMusicCover = ivMusicCover;
        this.loadingOverlay = loadingOverlay;
        this.playbackControls = playbackControls;
        this.progressBar = progressBar;
        this.startTimeControl = startTimeControl;
        this.timeControls = timeControls;
        this.titleBar = titleBar;
        this.tvAudioInfo = tvAudioInfo;
        this.tvEndTime = tvEndTime;
        this.tvFileName = tvFileName;
        this.tvLoadingText = tvLoadingText;
        this.tvModeCut = tvModeCut;
        this.tvModeTrim = tvModeTrim;
        this.tvSelectedDuration = tvSelectedDuration;
        this.tvStartTime = tvStartTime;
        this.tvTitle = tvTitle;
        this.waveformView = waveformView;
        this.zoomControls = zoomControls;
    }

    /**
     * Returns the root from bind, the view to hand to setContentView or add to a parent.
     */
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching. With a null parent, the layout_ attributes on the
     * root element are not turned into LayoutParams.
     */
    public static ActivityAudioEditorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityAudioEditorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false to the inflater even when the caller wants attaching, so the returned View
        // is the layout root itself and not the parent. The parent, when given, still supplies the
        // LayoutParams for the root.
        View root = inflater.inflate(R.layout.activity_audio_editor, parent, false);
        // A true attachToParent requires a non-null parent; with a null parent this call throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Runs after any attaching, so a missing view throws only after the root has already been
        // added to the parent.
        return bind(root);
    }

    /**
     * Works on any view tree built from this layout, whether inflated here or elsewhere. Each
     * lookup searches the views below rootView, and each result is cast to the declared type on
     * assignment, so an id on an element of another class throws a ClassCastException instead of
     * reporting a missing view.
     */
    public static ActivityAudioEditorBinding bind(@NonNull View rootView) {
        // Always holds the id of the lookup in progress, so after a break it names the view that
        // was not found.
        int id;
        // Labeled block: a break skips the return at the end of the block and falls through to the
        // throw, and the only normal exit is that return.
        missingId: {
            id = R.id.btnBack;
            // Lookups run in alphabetical order of id name, and the first null stops the search,
            // so only one missing id is ever reported. For example, if both btnUndo and
            // zoomControls are absent, the message names btnUndo, and zoomControls shows up only
            // once btnUndo exists.
            ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnChangeAudio;
            ImageButton btnChangeAudio = ViewBindings.findChildViewById(rootView, id);
            if (btnChangeAudio == null) {
                break missingId;
            }

            id = R.id.btnEndMinus;
            ImageButton btnEndMinus = ViewBindings.findChildViewById(rootView, id);
            if (btnEndMinus == null) {
                break missingId;
            }

            id = R.id.btnEndPlus;
            ImageButton btnEndPlus = ViewBindings.findChildViewById(rootView, id);
            if (btnEndPlus == null) {
                break missingId;
            }

            id = R.id.btnModeCut;
            LinearLayout btnModeCut = ViewBindings.findChildViewById(rootView, id);
            if (btnModeCut == null) {
                break missingId;
            }

            id = R.id.btnModeTrim;
            LinearLayout btnModeTrim = ViewBindings.findChildViewById(rootView, id);
            if (btnModeTrim == null) {
                break missingId;
            }

            id = R.id.btnPlayPause;
            ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
            if (btnPlayPause == null) {
                break missingId;
            }

            id = R.id.btnRedo;
            ImageButton btnRedo = ViewBindings.findChildViewById(rootView, id);
            if (btnRedo == null) {
                break missingId;
            }

            id = R.id.btnSave;
            TextView btnSave = ViewBindings.findChildViewById(rootView, id);
            if (btnSave == null) {
                break missingId;
            }

            id = R.id.btnSkipEnd;
            ImageButton btnSkipEnd = ViewBindings.findChildViewById(rootView, id);
            if (btnSkipEnd == null) {
                break missingId;
            }

            id = R.id.btnSkipStart;
            ImageButton btnSkipStart = ViewBindings.findChildViewById(rootView, id);
            if (btnSkipStart == null) {
                break missingId;
            }

            id = R.id.btnStartMinus;
            ImageButton btnStartMinus = ViewBindings.findChildViewById(rootView, id);
            if (btnStartMinus == null) {
                break missingId;
            }

            id = R.id.btnStartPlus;
            ImageButton btnStartPlus = ViewBindings.findChildViewById(rootView, id);
            if (btnStartPlus == null) {
                break missingId;
            }

            id = R.id.btnUndo;
            ImageButton btnUndo = ViewBindings.findChildViewById(rootView, id);
            if (btnUndo == null) {
                break missingId;
            }

            id = R.id.btnZoomIn;
            ImageButton btnZoomIn = ViewBindings.findChildViewById(rootView, id);
            if (btnZoomIn == null) {
                break missingId;
            }

            id = R.id.btnZoomOut;
            ImageButton btnZoomOut = ViewBindings.findChildViewById(rootView, id);
            if (btnZoomOut == null) {
                break missingId;
            }

            id = R.id.contentContainer;
            LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) {
                break missingId;
            }

            id = R.id.contentScroll;
            // NestedScrollView comes from androidx.core, so the XML element with this id must be
            // that class, not the framework ScrollView.
            NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
            if (contentScroll == null) {
                break missingId;
            }

            id = R.id.editControls;
            LinearLayout editControls = ViewBindings.findChildViewById(rootView, id);
            if (editControls == null) {
                break missingId;
            }

            id = R.id.endTimeControl;
            LinearLayout endTimeControl = ViewBindings.findChildViewById(rootView, id);
            if (endTimeControl == null) {
                break missingId;
            }

            id = R.id.fileInfoBar;
            LinearLayout fileInfoBar = ViewBindings.findChildViewById(rootView, id);
            if (fileInfoBar == null) {
                break missingId;
            }

            id = R.id.ivModeCut;
            ImageView ivModeCut = ViewBindings.findChildViewById(rootView, id);
            if (ivModeCut == null) {
                break missingId;
            }

            id = R.id.ivModeTrim;
            ImageView ivModeTrim = ViewBindings.findChildViewById(rootView, id);
            if (ivModeTrim == null) {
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

            id = R.id.playbackControls;
            LinearLayout playbackControls = ViewBindings.findChildViewById(rootView, id);
            if (playbackControls == null) {
                break missingId;
            }

            id = R.id.progressBar;
            // The Material progress indicator type must match the layout element exactly or a
            // subclass of it, as with every other lookup.
            CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.startTimeControl;
            LinearLayout startTimeControl = ViewBindings.findChildViewById(rootView, id);
            if (startTimeControl == null) {
                break missingId;
            }

            id = R.id.timeControls;
            LinearLayout timeControls = ViewBindings.findChildViewById(rootView, id);
            if (timeControls == null) {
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

            id = R.id.tvEndTime;
            TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
            if (tvEndTime == null) {
                break missingId;
            }

            id = R.id.tvFileName;
            TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
            if (tvFileName == null) {
                break missingId;
            }

            id = R.id.tvLoadingText;
            TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
            if (tvLoadingText == null) {
                break missingId;
            }

            id = R.id.tvModeCut;
            TextView tvModeCut = ViewBindings.findChildViewById(rootView, id);
            if (tvModeCut == null) {
                break missingId;
            }

            id = R.id.tvModeTrim;
            TextView tvModeTrim = ViewBindings.findChildViewById(rootView, id);
            if (tvModeTrim == null) {
                break missingId;
            }

            id = R.id.tvSelectedDuration;
            TextView tvSelectedDuration = ViewBindings.findChildViewById(rootView, id);
            if (tvSelectedDuration == null) {
                break missingId;
            }

            id = R.id.tvStartTime;
            TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
            if (tvStartTime == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.waveformView;
            WaveformView waveformView = ViewBindings.findChildViewById(rootView, id);
            if (waveformView == null) {
                break missingId;
            }

            id = R.id.zoomControls;
            LinearLayout zoomControls = ViewBindings.findChildViewById(rootView, id);
            if (zoomControls == null) {
                break missingId;
            }

            // Reached only when all lookups succeed. The cast to FrameLayout throws a
            // ClassCastException if the layout's root element is any other type, and this happens
            // only after every child was found.
            return new ActivityAudioEditorBinding((FrameLayout) rootView, btnBack,
                    btnChangeAudio, btnEndMinus, btnEndPlus, btnModeCut, btnModeTrim,
                    btnPlayPause, btnRedo, btnSave, btnSkipEnd, btnSkipStart, btnStartMinus,
                    btnStartPlus, btnUndo, btnZoomIn, btnZoomOut, contentContainer, contentScroll,
                    editControls, endTimeControl, fileInfoBar, ivModeCut, ivModeTrim,
                    ivMusicCover, loadingOverlay, playbackControls, progressBar, startTimeControl,
                    timeControls, titleBar, tvAudioInfo, tvEndTime, tvFileName, tvLoadingText,
                    tvModeCut, tvModeTrim, tvSelectedDuration, tvStartTime, tvTitle, waveformView,
                    zoomControls);
        }
        // Reached only through a break, so id names the missing view. getResourceName gives the
        // package:type/entry form, for example "com.welteno.audio.editor:id/btnUndo", and the
        // exception is a NullPointerException, in line with the @NonNull contract on the fields.
        String missingId = rootView.getResources().getResourceName(id);
        // The message joins a fixed prefix to the resolved name; getResourceName throws
        // Resources.NotFoundException if the id cannot be resolved in rootView's resources.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
