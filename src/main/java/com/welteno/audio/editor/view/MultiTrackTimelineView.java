/*
 * Draws a scrollable multi-track timeline: a time ruler, one row of clips per track with bar
 * waveforms, fade wedges and state labels, dimming for inactive tracks, track headers, and a
 * playhead fixed at the horizontal center of the view. Time and pixels are converted through the
 * shared scrollX, zoomLevel and totalDurationMs. The content begins with a header band half the
 * view wide, followed by the timeline scaled by zoom. Touch events go first to the pinch and
 * double-tap detectors, then to a single-finger state machine that chooses between a tap, an
 * axis-locked pan and moving the already selected clip. Results reach the host through
 * TimelineListener, and setTracks or refresh recompute duration, zoom cap and scroll range after
 * track data changes.
 */
package com.welteno.audio.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.welteno.audio.editor.model.MultiTrackClip;
import com.welteno.audio.editor.model.TrackData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Coordinates used by the drawing and hit-testing methods are content coordinates offset by
 * scrollX and scrollY, so every method that compares positions applies the same offsets.
 */
public class MultiTrackTimelineView extends View {

    // ══════════════════════════════════════════════════════════════════
    //  DATA
    // ══════════════════════════════════════════════════════════════════
    private final List<TrackData> tracks = new ArrayList<>();

    // ══════════════════════════════════════════════════════════════════
    //  ÉTAT
    // ══════════════════════════════════════════════════════════════════
    private float scrollX = 0f;      // scroll horizontal (pixels)
    /**
     * Only the track area is shifted by this offset; the ruler and playhead are drawn after the
     * vertical translation is undone, so they stay fixed.
     */
    private float scrollY = 0f;      // scroll vertical (pixels)
    /**
     * Multiplies the timeline width and is clamped to the range 1 to getMaxZoomLevel() by
     * setZoomLevel, the pinch listener, updateDuration and onSizeChanged.
     */
    private float zoomLevel = 1f;    // 1x (par défaut) = 30s visibles
    /**
     * Divisor in every time/pixel conversion; updateDuration replaces it with the latest track
     * end, and setTotalDurationMs keeps it at 1000 ms or more.
     */
    private long totalDurationMs = 30_000;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private TimelineListener listener;

    // Sélection
    private String selectedClipId = null;        // ID stable, pas d'index
    /**
     * Index into tracks, or -1 without a selection; dragging a clip onto another row updates it to
     * that row.
     */
    private int selectedTrackIndex = -1;

    // Drag
    private boolean clipDragging = false;
    /**
     * Origin of the current gesture, set on ACTION_DOWN and rebased when a second finger lifts, so
     * onDragMove measures dx and dy from here.
     */
    private float touchDownX, touchDownY;
    /**
     * The new clip start is this value plus the whole finger offset converted to ms, so per-event
     * rounding never accumulates.
     */
    private long dragOriginPositionMs;
    private int dragOriginTrack;
    /**
     * Panning sets the scroll to these values minus the finger offset instead of adding per-event
     * deltas.
     */
    private float dragOriginScrollX, dragOriginScrollY;
    private boolean dragActive = false;      // vrai seulement après dépassement du seuil de tap
    private boolean panning = false;         // glissement libre (clip non sélectionné)
    /**
     * Chosen once per gesture when the tap threshold is first passed, then held until onPressUp
     * resets it.
     */
    private int dragAxis = 0;                // 0=indéterminé, 1=horizontal(scrubber), 2=vertical(liste de tracks)
    /**
     * What the finger landed on at ACTION_DOWN; onPressUp reads these to decide what a tap means
     * and then clears them.
     */
    private String pressedClipId = null;
    private int pressedClipTrack = -1;
    private int pressedHeaderTrack = -1;

    // ══════════════════════════════════════════════════════════════════
    //  DIMENSIONS
    // ══════════════════════════════════════════════════════════════════
    private int viewWidth, viewHeight;
    /**
     * Kept so dp sizes can also be computed at touch time, such as the 8 dp tap threshold.
     */
    private float density;
    private float rulerHeight;
    /**
     * Rows repeat every trackHeight + trackGap; with density 2 a row is 120 px tall and the next
     * one starts 136 px lower.
     */
    private float trackHeight;
    private float trackGap;
    private float trackTopPadding;
    /**
     * Bottom strip excluded from track drawing, from the playhead line and from the vertical
     * scroll range.
     */
    private float bottomReserved;
    private float clipCornerRadius;

    // ══════════════════════════════════════════════════════════════════
    //  PAINTS
    // ══════════════════════════════════════════════════════════════════
    private Paint rulerTickPaint;
    private Paint rulerTextPaint;
    private Paint clipFillPaint;
    private Paint waveformPaint;         // barres remplies — drawRoundRect
    private Paint waveformCenterPaint;
    private Paint clipSelectedPaint;     // tracé de bordure uniquement
    private Paint clipNamePaint;
    private Paint playheadPaint;
    private Paint mutedOverlayPaint;
    private Paint trackBackgroundPaint;
    private Paint controlAreaPaint;
    private Paint trackInfoPaint;
    private Paint trackNamePaint;
    private Paint clipInfoPaint;
    private Paint fxBackgroundPaint;
    private Paint fxLabelPaint;
    private Paint fadePaint;            // Pour les fondus de clip

    // ══════════════════════════════════════════════════════════════════
    //  COULEURS
    // ══════════════════════════════════════════════════════════════════
    private static final int[] trackColors = {
            0xFF14A3FF, 0xFF32C967, 0xFFEA5C33, 0xFF7B3CF0,
            0xFFF09C1E, 0xFFACD126, 0xFF1DCFCB, 0xFFDC6FED,
            0xFF557BF6, 0xFFFF527D
    };

    /**
     * Every call site checks for a null listener first, so the view works without one.
     */
    public interface TimelineListener {
        /**
         * @param positionMs position du scrubber en ms
         * Appelé quand la position centrale change (panning horizontal, tap, zoom).
         */
        void onPlayheadChanged(long positionMs);

        /**
         * Appelé quand l'utilisateur tape sur un clip ou que la sélection change.
         * @param clip  clip sélectionné, ou null si la sélection est vidée
         * @param trackIndex index dans la liste (tracks), -1 sans sélection
         */
        void onClipSelected(MultiTrackClip clip, int trackIndex);

        /**
         * Appelé quand le niveau de zoom change.
         */
        void onZoomChanged();

        /**
         * Sent for a tap on the header band of a row, with that row's index.
         */
        void onTrackTapped(int trackIndex);

        /**
         * Sent once per gesture, when a selected clip first moves past the tap threshold and
         * before its position changes.
         */
        void onDragStarted();
    }

    // ══════════════════════════════════════════════════════════════════
    //  CONSTRUCTEUR
    // ══════════════════════════════════════════════════════════════════
    public MultiTrackTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Paints, pixel sizes and gesture detectors are built once here, so the pixel sizes stay
        // tied to the density read at construction.
        initPaints(context);
    }

    private void initPaints(Context ctx) {
        float d = getResources().getDisplayMetrics().density;
        density = d;

        // All layout sizes are dp values scaled by density; with density 3 the ruler is 120 px
        // high.
        rulerHeight      = 40f * d;
        trackHeight      = 60f * d;
        trackGap         = 8f * d;
        trackTopPadding  = 8f * d;
        bottomReserved   = 42f * d;
        clipCornerRadius = 6f * d;

        // Règle — ticks et labels
        rulerTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rulerTickPaint.setColor(0xFF999999);
        rulerTickPaint.setStrokeWidth(1f * d);

        rulerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rulerTextPaint.setColor(0xFF999999);
        // Sizes given in sp follow the user's font scale, whereas clipInfoPaint at the end of this
        // method is sized with density alone.
        rulerTextPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 10f,
                getResources().getDisplayMetrics()));
        rulerTextPaint.setTextAlign(Paint.Align.CENTER);

        // Corps du clip — fill uniquement
        clipFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipFillPaint.setStyle(Paint.Style.FILL);

        // Forme d'onde — barres remplies
        waveformPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        waveformPaint.setStyle(Paint.Style.FILL);

        // Bordure de sélection uniquement
        clipSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipSelectedPaint.setColor(0xFFFFFFFF);
        clipSelectedPaint.setStyle(Paint.Style.STROKE);
        clipSelectedPaint.setStrokeWidth(1.6f * density);

        // Nom du clip
        clipNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipNamePaint.setColor(0xFF999999);
        clipNamePaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 10f,
                getResources().getDisplayMetrics()));

        // Playhead
        playheadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playheadPaint.setColor(0xFF2196F3);
        playheadPaint.setStrokeWidth(2f * d);

        // Mute overlay
        mutedOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Half-transparent black laid over muted or non-solo rows.
        mutedOverlayPaint.setColor(0x80000000);
        mutedOverlayPaint.setStyle(Paint.Style.FILL);

        // Background track (transparent)
        trackBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Fully transparent, so the header background rectangles leave whatever lies behind them
        // visible.
        trackBackgroundPaint.setColor(0x00000000);
        trackBackgroundPaint.setStyle(Paint.Style.FILL);

        // Zone de contrôle (en-têtes de tracks)
        controlAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        controlAreaPaint.setColor(0x00000000);
        controlAreaPaint.setStyle(Paint.Style.FILL);

        // Texte infos track
        trackInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackInfoPaint.setColor(0xFF999999);
        trackInfoPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 10f,
                getResources().getDisplayMetrics()));
        trackInfoPaint.setTextAlign(Paint.Align.CENTER);

        // Nom de la track
        trackNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackNamePaint.setColor(0xFFFFFFFF);
        trackNamePaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14f,   // taille plus grande
                getResources().getDisplayMetrics()));

        // FX
        fxBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fxBackgroundPaint.setColor(0xFF252536);
        fxBackgroundPaint.setStyle(Paint.Style.FILL);

        fxLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fxLabelPaint.setColor(0xFF999999);
        fxLabelPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 10f,
                getResources().getDisplayMetrics()));
        fxLabelPaint.setTextAlign(Paint.Align.CENTER);

        clipInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipInfoPaint.setColor(0xFF999999);
        clipInfoPaint.setTextSize(10f * density);

        // Fade overlay
        fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Translucent black used for the fade-in and fade-out wedges on clips.
        fadePaint.setColor(0x55000000);
        fadePaint.setStyle(Paint.Style.FILL);

        // Ligne du centre de l'onde sonore.
        waveformCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        waveformCenterPaint.setColor(0x30FFFFFF);
        waveformCenterPaint.setStrokeWidth(1f);
        waveformCenterPaint.setStyle(Paint.Style.STROKE);

        // Both detectors are fed every event from onTouchEvent before the single-finger logic
        // runs.
        scaleDetector = new ScaleGestureDetector(ctx, new ScaleListener());
        gestureDetector = new GestureDetector(ctx, new DoubleTapListener());
    }

    private static String formatTime(long ms) {
        // Minutes are not wrapped into hours; 125000 ms gives "2:05" and 3725000 ms gives "62:05".
        return String.format(Locale.US, "%d:%02d", (ms / 1000) / 60, (ms / 1000) % 60);
    }

    private float centeredTextBaseline(Paint paint, float top, float bottom) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so this baseline puts the middle of the glyph box at the middle of
        // top..bottom; with top 0, bottom 40, ascent -10 and descent 3 the baseline is 23.5 and
        // the text spans 13.5 to 26.5, centered on 20.
        return (top + bottom - metrics.ascent - metrics.descent) / 2f;
    }

    private float textHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so the difference gives a positive line height.
        return metrics.descent - metrics.ascent;
    }

    // ══════════════════════════════════════════════════════════════════
    //  API PUBLIQUE
    // ══════════════════════════════════════════════════════════════════

    /**
     * Retourne la couleur d'une piste selon son index.
     */
    public static int colorForTrack(int index) {
        // The index must be zero or more, since a negative remainder would not be a valid array
        // index; index 12 wraps to the third color.
        return trackColors[index % trackColors.length];
    }

    /** Remplace tout le contenu. tracks peut être {@code null} ou vide → timeline vide après appel. */
    public void setTracks(List<TrackData> newTracks) {
        // Only the list is copied; the TrackData objects are shared, so a clip dragged to another
        // row changes the caller's tracks too.
        tracks.clear();
        if (newTracks != null) tracks.addAll(newTracks);
        // Runs before invalidate so the next draw sees the new duration, the re-clamped zoom and
        // the clamped scroll.
        updateDuration();
        invalidate();
    }

    /**
     * For track contents changed in place: recomputes the duration, zoom cap and scroll range,
     * then redraws.
     */
    public void refresh() {
        updateDuration();
        invalidate();
    }

    /** Sélectionne un clip par son ID et notifie le listener. */
    public void selectClip(String clipId, int trackIndex) {
        // The ID is not checked; when no track holds it, the listener receives a null clip while
        // the ID stays stored.
        selectedClipId = clipId;
        selectedTrackIndex = trackIndex;
        MultiTrackClip clip = findClip(clipId);
        invalidate();
        if (listener != null) listener.onClipSelected(clip, selectedTrackIndex);
    }

    public void setOnTimelineListener(TimelineListener l) { this.listener = l; }
    public void setTotalDurationMs(long ms) {
        // Values under one second are raised to 1000 ms; a later updateDuration overwrites this
        // from the track ends.
        this.totalDurationMs = Math.max(1000, ms);
        invalidate();
    }
    public float getZoomLevel() { return zoomLevel; }

    /** Zoom maximal selon la durée du projet et la largeur de la vue. */
    public float getMaxZoomLevelForRuler() { return getMaxZoomLevel(); }
    public long getTotalDurationMs() { return totalDurationMs; }
    /**
     * The playhead is whatever time lies under the horizontal center of the view.
     */
    public long getPlayheadPositionMs() { return getCenterTimeMs(); }
    public String getSelectedClipId() { return selectedClipId; }
    public int getSelectedTrackIndex() { return selectedTrackIndex; }


    /** Positionne le scrubber à une position en ms. */
    public void setPlayheadPositionMs(long ms) {
        // Because the header band is exactly half the view wide, time 0 maps to scrollX 0 and the
        // full duration to the largest allowed scroll, so any clamped time can be placed under the
        // playhead.
        scrollToTime(Math.max(0, Math.min(totalDurationMs, ms)));
    }

    public void setZoomLevel(float z) {
        // scrollX is recomputed so the time under the playhead stays there with the new timeline
        // width.
        long centerMs = getCenterTimeMs();
        // Both callbacks below fire on every call, even when the clamped zoom equals the old one.
        zoomLevel = Math.max(1f, Math.min(getMaxZoomLevel(), z));
        scrollToTime(centerMs);
        invalidate();
        if (listener != null) {
            listener.onPlayheadChanged(getCenterTimeMs());
            listener.onZoomChanged();
        }
    }

    public void clearSelection() {
        // Unlike selectClip, this does not notify the listener.
        selectedClipId = null;
        selectedTrackIndex = -1;
        invalidate();
    }

    // ══════════════════════════════════════════════════════════════════
    //  CONVERSION TEMPS ↔ PIXELS
    // ══════════════════════════════════════════════════════════════════
    private float timeToX(long ms) {
        float controlArea = getControlAreaWidth();
        float tw = getTimelineWidth();
        // With a 1000 px view, zoom 1 and 30000 ms, the band is 500 px and the timeline 1000 px,
        // so 15000 ms lands at 1000 - scrollX; at scrollX 500 that is the playhead at 500 px.
        return controlArea + (ms / (float) totalDurationMs) * tw - scrollX;
    }

    private long xToTime(float x) {
        float controlArea = getControlAreaWidth();
        float tw = getTimelineWidth();
        // Inverse of timeToX; it gives negative times over the header band and times past the end
        // beyond the timeline, so callers clamp or check the result.
        return (long) ((x + scrollX - controlArea) / tw * totalDurationMs);
    }

    private void updateDuration() {
        long max = 0;
        for (TrackData t : tracks) max = Math.max(max, t.getTrackEndMs());
        // With no tracks or only zero-length tracks the timeline falls back to 30 seconds.
        totalDurationMs = max > 0 ? max : 30_000;
        // Le zoom maximum depend de la duree reelle du projet.
        zoomLevel = Math.max(1f, Math.min(getMaxZoomLevel(), zoomLevel));
        clampScroll();
    }

    private void scrollToTime(long ms) {
        float cw = getControlAreaWidth();
        float tw = getTimelineWidth();
        // Solves timeToX(ms) = viewWidth / 2 for scrollX, putting the time under the playhead.
        scrollX = cw + (ms / (float) totalDurationMs) * tw - viewWidth / 2f;
        clampScroll();
        invalidate();
    }

    private long getCenterTimeMs() {
        // xToTime can exceed the duration or go below zero at the extremes, hence the clamp.
        return Math.max(0, Math.min(totalDurationMs, xToTime(viewWidth / 2f)));
    }

    private float getContentWidth() {
        return getControlAreaWidth() + getTimelineWidth();
    }

    private float getControlAreaWidth() {
        // This band scrolls with the content; at scrollX 0 it fills the left half and the timeline
        // origin sits under the playhead.
        return viewWidth * 0.5f;
    }

    private float getMaxZoomLevel() {
        // Before layout, or for one second or less, no zoom is allowed.
        if (viewWidth <= 0 || totalDurationMs <= 1000) return 1f;
        float secondsVisibleAtNoZoom = totalDurationMs / 1000f;
        // With density 2, 60 s of content and a 1080 px view this gives 2 × 50 × 60 / 1080 ≈ 5.56,
        // then the result is held between 1 and 30.
        float maxZoom = density * 50f * secondsVisibleAtNoZoom / viewWidth;
        return Math.max(1f, Math.min(30f, maxZoom));
    }

    /**
     * Baseline du texte du ruler.
     * Le texte est placé au-dessus des grands ticks (16dp) avec une marge de 4dp.
     */
    private float getRulerLabelBaseline() {
        Paint.FontMetrics fm = rulerTextPaint.getFontMetrics();
        // Subtracting the descent keeps the lowest glyph pixel 4 dp above the top of the 16 dp
        // ticks.
        return rulerHeight - 4f * density - 16f * density - fm.descent;
    }

    private float getTimelineWidth() {
        // At zoom 1, content of 30 s or less fills one view width and longer content grows in
        // proportion; 90 s on a 1000 px view at zoom 2 gives max(2000, 6000) = 6000 px.
        return Math.max(viewWidth * zoomLevel, (totalDurationMs / 30_000f) * viewWidth * zoomLevel);
    }

    private float getTotalContentHeight() {
        // With no tracks only the ruler counts, so the vertical scroll range stays zero.
        if (tracks.isEmpty()) return rulerHeight;
        // With density 1 and three tracks: 40 + 16 + 180 + 16 = 252 px.
        return rulerHeight
                + trackTopPadding * 2f
                + tracks.size() * trackHeight
                + Math.max(0, tracks.size() - 1) * trackGap;
    }

    private int withAlpha(int color, float alpha) {
        int a = Math.round(alpha * 255f);
        // Replaces the alpha byte; 0.20 rounds to 51 out of 255.
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /** Pas des ticks adapté au zoom et à la durée visible. */
    private long chooseRulerStep() {
        float tw = getTimelineWidth();
        // Milliseconds that fit in one view width at the current zoom.
        float visibleMs = (viewWidth / tw) * totalDurationMs;
        long[] steps = {1000, 2000, 5000, 10000, 15000, 30000, 60000, 120000, 300000, 600000};
        float targetPx = 50f * density;
        for (long s : steps) {
            // Pixel gap between ticks for step s; with 30000 ms visible, a 1000 px view and
            // density 2 (target 100 px), 1 s gives 33 px, 2 s gives 67 px and 5 s gives 167 px, so
            // 5 s is chosen.
            float intervalPx = (s / visibleMs) * viewWidth;
            if (intervalPx >= targetPx) return s;
        }
        // When even ten-minute ticks are closer than the target, ten minutes is used anyway.
        return 600000;
    }

    /** Garde les labels entièrement à l'intérieur de la vue. */
    private float clampLabelX(float x, String label) {
        float half = rulerTextPaint.measureText(label) / 2f;
        float pad = 1f * density;
        float min = pad + half;
        float max = viewWidth - pad - half;
        // A label wider than the view is centered instead of clamped.
        if (max < min) return viewWidth / 2f;
        return Math.max(min, Math.min(max, x));
    }

    /** Garde les ticks entièrement à l'intérieur de la vue. */
    private float clampLineX(float x) {
        // Half the stroke width, at least half a pixel, so a tick at either edge is not cut in
        // half.
        float pad = Math.max(0.5f, rulerTickPaint.getStrokeWidth() / 2f);
        return Math.max(pad, Math.min(viewWidth - pad, x));
    }

    private void clampScroll() {
        float contentW = getContentWidth();
        // The content end may scroll up to the center line, matching the playhead's position at
        // the full duration.
        float maxScrollX = Math.max(0, contentW - viewWidth / 2f);
        scrollX = Math.max(0, Math.min(maxScrollX, scrollX));

        // Rows are visible between the ruler and the bottom strip; the max keeps this from
        // shrinking below the ruler on very short views.
        float visibleH = Math.max(rulerHeight, viewHeight - bottomReserved);
        float maxScrollY = Math.max(0, getTotalContentHeight() - visibleH);
        scrollY = Math.max(0, Math.min(maxScrollY, scrollY));
    }

    private boolean hasSoloTrack() {
        for (TrackData t : tracks) if (t.isSolo()) return true;
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        long centerMs = viewWidth > 0 ? getCenterTimeMs() : 0;
        viewWidth = w; viewHeight = h;
        if (w > 0) {
            // The zoom cap depends on the width, so zoom is re-clamped before scrolling back to
            // the kept time.
            zoomLevel = Math.max(1f, Math.min(getMaxZoomLevel(), zoomLevel));
            scrollToTime(centerMs);
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  RENDU
    // ══════════════════════════════════════════════════════════════════
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the view has a size.
        if (viewWidth <= 0 || viewHeight <= 0) return;

        canvas.save();
        // Limits track drawing to the band between the ruler and the bottom strip, then shifts it
        // so rows are drawn at content Y positions.
        canvas.clipRect(0, rulerHeight, viewWidth, viewHeight - bottomReserved);
        canvas.translate(0, -scrollY);

        // Clips come first, then the dimming, then headers, so a muted row's dot, name and FX box
        // stay bright over the darkened row.
        drawTracks(canvas);
        drawMutedOverlays(canvas);
        drawTrackHeaders(canvas);
        canvas.restore();

        // Ruler et playhead dessinés hors du défilement vertical.
        drawRuler(canvas);
        drawPlayhead(canvas);
    }

    // ── Routine principale de dessin des tracks (clips et formes d'ondes) ──────────────
    private void drawTracks(Canvas canvas) {
        for (int i = 0; i < tracks.size(); i++) {
            TrackData track = tracks.get(i);
            // trackTop is a content Y, which the translated canvas accepts directly; rows entirely
            // outside the scrolled window are skipped below.
            float ty = trackTop(i);
            float by = ty + trackHeight;

            // Culling vertical
            if (by < scrollY || ty > scrollY + viewHeight) continue;

            for (MultiTrackClip clip : track.getClips()) {
                // Each clip is drawn with the row color of the track that holds it.
                drawClip(canvas, clip, ty, by, track.getColor());
            }
        }
    }

    private float trackTop(int trackIndex) {
        // With density 1, row 2 starts at 40 + 8 + 2 × 68 = 184 px.
        return rulerHeight + trackTopPadding + trackIndex * (trackHeight + trackGap);
    }

    private void drawClip(Canvas canvas, MultiTrackClip clip,
                          float ty, float by, int color) {
        // cx and cy here are the clip's left and right x positions on screen.
        float cx = timeToX(clip.getStartPositionMs());
        float cy = timeToX(clip.getEndPositionMs());

        // Culling horizontal
        if (cy < 0 || cx > viewWidth) return;
        RectF rect = new RectF(cx, ty, cy, by);

        // Remplissage du clip (couleur de la piste à 20 % d'opacité)
        clipFillPaint.setColor(withAlpha(color, 0.20f));
        // Fill is the row color at 20 % alpha, with waveform, fades and border drawn over it in
        // that order.
        canvas.drawRoundRect(rect, clipCornerRadius, clipCornerRadius, clipFillPaint);

        // Forme d'onde stylée DAW
        drawWaveform(canvas, clip, cx, cy, ty, by, color);

        // Fades (fondus in/out)
        drawFades(canvas, clip, cx, cy, ty, by);

        // Clip sélectionné
        if (clip.getId().equals(selectedClipId)) {
            // The border is drawn after the fades so it is not darkened by them.
            canvas.drawRoundRect(rect, clipCornerRadius, clipCornerRadius, clipSelectedPaint);
        }

        // Nom du clip et infos état (Si ça peut tenir à l'écran)
        float textX = Math.max(cx + 4 * density, 0);
        if (cy - textX - 4 * density > 20 * density && clip.getFileName() != null) {
            canvas.save();
            // Text is clipped to the clip so long names do not spill into the next one.
            canvas.clipRect(textX, ty, cy - 2 * density, by);
            // Subtracting the negative ascent puts the top of the text 4 dp below the row top.
            canvas.drawText(clip.getFileName(), textX, ty + 4 * density - clipNamePaint.getFontMetrics().ascent, clipNamePaint);

            // Affiche l'état du clip (volume, vitesse, hauteur, fondus) quand il diffère du défaut
            StringBuilder stateInfo = new StringBuilder();
            // Only settings away from their defaults are shown; volume 1.5 with speed 0.75 gives
            // "150%  0.75x".
            if (Math.abs(clip.getVolume() - 1f) > 0.01f)
                stateInfo.append(Math.round(clip.getVolume() * 100)).append("%");
            if (Math.abs(clip.getSpeed() - 1f) > 0.01f) {
                if (stateInfo.length() > 0) stateInfo.append("  ");
                stateInfo.append(String.format(Locale.US, "%.2fx", clip.getSpeed()));
            }
            if (Math.abs(clip.getPitch() - 1f) > 0.01f) {
                if (stateInfo.length() > 0) stateInfo.append("  ");
                // The test uses the pitch ratio, but the label shows semitones, with a "+" for
                // positive values such as "+3st".
                int st = clip.getPitchSemitones();
                stateInfo.append(st > 0 ? "+" : "").append(st).append("st");
            }
            if (clip.getFadeInMs() > 0) {
                if (stateInfo.length() > 0) stateInfo.append("  ");
                stateInfo.append("FI:").append(String.format(Locale.US, "%.1fs", clip.getFadeInMs()/1000f));
            }
            if (clip.getFadeOutMs() > 0) {
                if (stateInfo.length() > 0) stateInfo.append("  ");
                stateInfo.append("FO:").append(String.format(Locale.US, "%.1fs", clip.getFadeOutMs()/1000f));
            }
            if (stateInfo.length() > 0) {
                // State line sits 6 dp above the row bottom, under the name.
                canvas.drawText(stateInfo.toString(), textX, by - 6*density, clipInfoPaint);
            }
            canvas.restore();
        }
    }

    private void drawWaveform(Canvas canvas, MultiTrackClip clip,
                              float cx, float cy, float ty, float by, int color) {
        float[] data = clip.getWaveformData();
        if (data == null || data.length == 0) return;
        float width = cy - cx;
        // A clip with zero or negative width draws no waveform.
        if (width <= 0) return;

        float centerY = (ty + by) / 2f;
        // Bars reach at most 42 % of the row height each side of center, leaving a margin at top
        // and bottom.
        float halfH   = (by - ty) * 0.42f;
        // Bars scale with clip volume, capped at 5, before amplitudes are limited to 1 below.
        float volume  = Math.min(clip.getVolume(), 5f);

        // Ligne de base (centre) sur tout le clip
        canvas.save();
        canvas.clipRect(Math.max(cx, 0), ty, Math.min(cy, viewWidth), by);
        // Clipped to the visible part so an off-screen clip edge draws nothing past the view.
        canvas.drawLine(cx, centerY, cy, centerY, waveformCenterPaint);
        canvas.restore();

        // Masking the alpha byte turns the fully opaque row colors into alpha 0xCC, about 80 %.
        waveformPaint.setColor(color & 0xCCFFFFFF);

        float trimFrac0 = clip.getDurationMs() > 0 ? (float) clip.getTrimStartMs() / clip.getDurationMs() : 0f;
        float trimFrac1 = clip.getDurationMs() > 0 ? (float) clip.getTrimEndMs()   / clip.getDurationMs() : 1f;
        // Only samples inside the trim are drawn; with 10000 ms duration, trim 2000 to 8000 and
        // 500 samples, indices 100 to 399 are used and visibleCount is 300.
        int waveStart = Math.max(0, (int)(trimFrac0 * data.length));
        int waveEnd   = Math.min(data.length, (int)(trimFrac1 * data.length));
        int visibleCount = Math.max(1, waveEnd - waveStart);

        // Pas constant ancré au bord gauche ; barre = 75 % du pas (min 1 px)
        float barStep  = width / visibleCount;
        float barWidth = Math.max(1f, 0.75f * barStep);

        // Culling sur les barres visibles uniquement (pas sur la totalité des samples)
        float visLeft  = Math.max(cx, 0);
        float visRight = Math.min(cy, viewWidth);

        // Indices des barres réellement dans l'écran
        int barStart = Math.max(0,             (int)((visLeft  - cx) / barStep) - 1);
        int barEnd   = Math.min(visibleCount,  (int)((visRight - cx) / barStep) + 2);

        for (int b = barStart; b < barEnd; b++) {
            float bx0 = cx + b * barStep;
            float bx1 = bx0 + barWidth;

            // Culling horizontal strict
            if (bx1 < 0 || bx0 > viewWidth) continue;

            // Index dans data[] — lookup direct sans interpolation
            int idx = waveStart + b;
            // Clamped so rounding at the trim end never reads outside data.
            idx = Math.max(0, Math.min(data.length - 1, idx));

            // A floor of 2 % keeps silent stretches visible as a thin pill.
            float amp = Math.max(0.02f, data[idx] * volume);
            amp = Math.min(1f, amp);
            float barHalf = amp * halfH;

            // Barre stylée "pill" : haut et bas arrondis, centre ancré à centerY
            float r = barWidth / 2f;
            canvas.drawRoundRect(bx0, centerY - barHalf, bx1, centerY + barHalf, r, r, waveformPaint);
        }
    }

    private void drawFades(Canvas canvas, MultiTrackClip clip,
                           float cx, float cy, float ty, float by) {
        float clipW = cy - cx;
        // Fade widths are scaled by the effective duration, matching the clip's drawn width; a
        // 1000 ms fade on a 4000 ms clip 400 px wide covers 100 px.
        long dur = clip.getEffectiveDurationMs();
        if (dur <= 0 || clipW <= 0) return;

        // Fade in — triangle à gauche
        if (clip.getFadeInMs() > 0) {
            float fadeW = (clip.getFadeInMs() / (float) dur) * clipW;
            fadeW = Math.min(fadeW, clipW);
            Path fadePath = new Path();
            // Wedge from the top-left corner across fadeW along the top edge and back to the
            // bottom-left corner.
            fadePath.moveTo(cx, ty);
            fadePath.lineTo(cx + fadeW, ty);
            fadePath.lineTo(cx, by);
            fadePath.close();
            canvas.save();
            // Clipped to the clip so a fade longer than the clip cannot darken neighbours.
            canvas.clipRect(cx, ty, cy, by);
            canvas.drawPath(fadePath, fadePaint);
            canvas.restore();
        }

        // Fade out — triangle à droite
        if (clip.getFadeOutMs() > 0) {
            float fadeW = (clip.getFadeOutMs() / (float) dur) * clipW;
            fadeW = Math.min(fadeW, clipW);
            Path fadePath = new Path();
            // Mirror of the fade-in wedge, anchored at the clip's right edge.
            fadePath.moveTo(cy, ty);
            fadePath.lineTo(cy - fadeW, ty);
            fadePath.lineTo(cy, by);
            fadePath.close();
            canvas.save();
            canvas.clipRect(cx, ty, cy, by);
            canvas.drawPath(fadePath, fadePaint);
            canvas.restore();
        }
    }

    private void drawMutedOverlays(Canvas canvas) {
        boolean anySolo = hasSoloTrack();
        for (int i = 0; i < tracks.size(); i++) {
            TrackData t = tracks.get(i);
            // A row is dimmed when muted, or when any row is soloed and this one is not.
            boolean inactive = t.isMuted() || (anySolo && !t.isSolo());
            if (inactive) {
                float ty = trackTop(i);
                float by = ty + trackHeight;
                if (!(by < scrollY || ty > scrollY + viewHeight))
                    canvas.drawRect(0, ty, viewWidth, by, mutedOverlayPaint);
            }
        }
    }

    private void drawPlayhead(Canvas canvas) {
        // The playhead never moves; scrolling moves content under it, and getCenterTimeMs reads
        // the time there.
        float px = viewWidth / 2f;
        canvas.drawLine(px, 0, px, viewHeight - bottomReserved, playheadPaint);
    }

    private void drawRuler(Canvas canvas) {
        float controlArea = getControlAreaWidth();
        // The header band scrolls with the content, so its ruler part shifts left and disappears
        // as scrollX grows.
        float controlLeft = -scrollX;
        float controlRight = controlArea - scrollX;
        if (controlRight > 0 && controlLeft < viewWidth) {
            canvas.drawRect(Math.max(0, controlLeft), 0, Math.min(viewWidth, controlRight), rulerHeight, controlAreaPaint);
        }

        long tickMs = chooseRulerStep();
        long visibleStart = Math.max(0, xToTime(0));
        long visibleEnd = xToTime(viewWidth);
        // Starts one step before the first visible multiple and runs one step past the end, so
        // ticks and labels straddling either edge still draw.
        long firstTick = (visibleStart / tickMs) * tickMs;
        long start = Math.max(0, firstTick - tickMs);

        float longTick = 16f * density;
        // Medium ticks are set to the same 16 dp as the main ticks.
        float mediumTick = 16f * density;
        float shortTick = 8f * density;
        float labelY = getRulerLabelBaseline();

        for (long t = start; t <= visibleEnd + tickMs; t += tickMs) {
            if (t < 0) continue;
            float x = timeToX(t);
            // Ticks more than 50 px outside the view are skipped.
            if (x < -50 || x > viewWidth + 50) continue;

            float lineX = clampLineX(x);
            canvas.drawLine(lineX, rulerHeight - longTick, lineX, rulerHeight, rulerTickPaint);

            String label = formatTime(t);
            float labelX = clampLabelX(x, label);
            canvas.drawText(label, labelX, labelY, rulerTextPaint);

            // Ruler avec 10 subdivisions : une moyenne marque et plusieurs petites.
            for (int i = 1; i < 10; i++) {
                // Ten subdivisions per step; with 5000 ms steps a tick falls every 500 ms and the
                // one at 2500 ms uses the medium height.
                long subTime = t + (tickMs * i / 10);
                float subX = timeToX(subTime);
                if (subX < -50 || subX > viewWidth + 50) continue;
                float subHeight = i == 5 ? mediumTick : shortTick;
                float subLineX = clampLineX(subX);
                canvas.drawLine(subLineX, rulerHeight - subHeight, subLineX, rulerHeight, rulerTickPaint);
            }
        }
    }

    private void drawTrackHeaders(Canvas canvas) {
        float controlArea = getControlAreaWidth();
        float controlLeft = -scrollX;
        float controlRight = controlArea - scrollX;
        // Headers are skipped once the band has scrolled fully off the left edge.
        if (controlRight <= 0 || controlLeft >= viewWidth) return;
        float visibleLeft = Math.max(0, controlLeft);

        for (int i = 0; i < tracks.size(); i++) {
            TrackData track = tracks.get(i);
            float ty = trackTop(i);
            float by = ty + trackHeight;

            if (by < scrollY || ty > scrollY + viewHeight) continue;

            // Background track
            canvas.drawRect(visibleLeft, ty, controlRight, by, trackBackgroundPaint);

            // Rond de couleur
            float circleSize = 8f * density;
            float circleMargin = 20f * density;
            // Header items are placed from controlLeft, so they slide left with the band as
            // scrollX grows.
            float circleX = controlLeft + circleMargin + circleSize / 2f;
            float circleY = ty + trackHeight / 2f;
            Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            colorPaint.setColor(track.getColor());
            colorPaint.setStyle(Paint.Style.FILL);
            // The dot is skipped once it is fully left of the view.
            if (circleX + circleSize / 2f > 0)
                canvas.drawCircle(circleX, circleY, circleSize / 2f, colorPaint);

            // Nom
            String name = track.getName() != null ? track.getName() : "";
            float textX = controlLeft + circleMargin + circleSize + 12f * density;

            if (textX < controlRight) {
                float textHeight = textHeight(trackNamePaint);
                float fxHeight = 20f * density;
                float blockSpacing = 4f * density;
                // The name line and the 20 dp FX box, with spacing, form one block centered
                // vertically in the row.
                float totalBlockHeight = textHeight + blockSpacing + fxHeight;
                float topOffset = (trackHeight - totalBlockHeight) / 2f;
                float textBaseline = ty + topOffset - trackNamePaint.getFontMetrics().ascent;
                // The FX box starts 4 dp below the name's descent.
                float fxTop = textBaseline + trackNamePaint.getFontMetrics().descent + 4f * density;
                RectF fxRect = new RectF(
                        textX,
                        fxTop,
                        textX + 50f * density,
                        fxTop + 20f * density
                );

                canvas.save();
                canvas.clipRect(Math.max(0, textX), ty, controlRight - 2f * density, by);
                canvas.drawText(name, textX, textBaseline, trackNamePaint);
                // The FX box takes an accent color and a longer label when the track has any
                // enabled effect.
                boolean hasFx = track.getFxSettings().hasAnyEnabled();
                fxBackgroundPaint.setColor(hasFx ? 0x3314A3FF : 0xFF252536);
                fxLabelPaint.setColor(hasFx ? 0xFF14A3FF : 0xFF999999);
                canvas.drawRoundRect(
                        fxRect,
                        4f * density,
                        4f * density,
                        fxBackgroundPaint
                );
                // With effects enabled, a string resource is appended to the label.
                String fxText = hasFx
                        ? "+ FX " + getContext().getString(2131886595)
                        : "+ FX";
                canvas.drawText(
                        fxText,
                        fxRect.centerX(),
                        centeredTextBaseline(fxLabelPaint, fxRect.top, fxRect.bottom),
                        fxLabelPaint
                );
                canvas.restore();
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  TOUCH
    // ══════════════════════════════════════════════════════════════════
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored before layout, since conversions need a width.
        if (viewWidth <= 0) return false;

        // Pincement en premier — priorité absolue
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // When one of several fingers lifts, the gesture origin moves to a remaining finger so the
        // next move does not jump.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) rebaseTouch(event);
        // A cancel always runs the release handling, even with several fingers down.
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) return onPressUp(event);
        // While a pinch is in progress, single-finger handling is suspended.
        if (scaleDetector.isInProgress()) return true;

        // Doit n'y avoir qu'un doigt pour le suivant
        if (event.getPointerCount() > 1) return true;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onPressDown(event);
            case MotionEvent.ACTION_MOVE:
                return onDragMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return onPressUp(event);
        }
        // Other actions go to the default View handling.
        return super.onTouchEvent(event);
    }

    /** Enregistre l'origine du geste, sans encore décider horizontal ou vertical. */
    private boolean onPressDown(MotionEvent e) {
        // Every gesture starts undecided: not dragging, not panning and with no axis.
        touchDownX = e.getX();
        touchDownY = e.getY();
        dragOriginScrollX = scrollX;
        dragOriginScrollY = scrollY;
        clipDragging = false;
        dragActive = false;
        panning = false;
        dragAxis = 0;
        pressedHeaderTrack = -1;

        // A press on the header band below the ruler only records the row; the parent is told not
        // to intercept so the gesture stays here.
        if (touchDownX + scrollX < getControlAreaWidth() && touchDownY + scrollY >= rulerHeight) {
            pressedHeaderTrack = trackIndexAt(touchDownY);
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }

        int track = trackIndexAt(touchDownY);
        if (track >= 0 && track < tracks.size()) {
            long timeAtX = xToTime(touchDownX);
            if (timeAtX >= 0) {
                // A hit on the already selected clip arms clip dragging; any other clip is only
                // remembered so a tap can select it.
                MultiTrackClip clip = clipAt(track, timeAtX);
                if (clip != null) {
                    pressedClipId = clip.getId();
                    pressedClipTrack = track;
                    if (clip.getId().equals(selectedClipId)) {
                        clipDragging = true;
                        dragOriginPositionMs = clip.getStartPositionMs();
                        dragOriginTrack = track;
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            }
        }

        // Presses on empty space are still consumed so moves and taps reach this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /** Restarts move tracking from the pointer left at index 0 after another pointer lifts. */
    private void rebaseTouch(MotionEvent e) {
        // The remaining pointer is index 1 if index 0 lifted, else index 0; with two fingers this
        // is the one still down.
        int remaining = e.getActionIndex() == 0 ? 1 : 0;
        touchDownX = e.getX(remaining);
        touchDownY = e.getY(remaining);
        dragOriginScrollX = scrollX;
        dragOriginScrollY = scrollY;
        if (clipDragging) {
            MultiTrackClip clip = findClip(selectedClipId);
            // The clip continues from where it is now instead of jumping back to where the gesture
            // began.
            if (clip != null) dragOriginPositionMs = clip.getStartPositionMs();
        } else {
            // The rest of a pinch is a horizontal pan, so lifting the last finger is not a tap.
            panning = true;
            dragAxis = 1;
        }
    }

    /**
     * Déplacement pendant le geste.
     * - Clip déjà sélectionné : déplace le clip dans le temps et, si besoin, vers une autre track.
     * - Sinon : le déplacement fait défiler la timeline selon l'axe dominant.
     */
    private boolean onDragMove(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        float dx = x - touchDownX, dy = y - touchDownY;
        // Straight-line distance from the origin, compared with the 8 dp tap threshold.
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        float tapThreshold = 8f * density; // seuil tap-vs-drag

        if (clipDragging && pressedClipId != null) {
            // Small jitter on a selected clip is ignored so a tap does not move it.
            if (!dragActive && dist < tapThreshold) {
                return true; // encore en zone tap — ignorer
            }
            if (!dragActive) {
                dragActive = true;
                if (listener != null) listener.onDragStarted();
            }
            // Décale le clip
            long dtMs = (long) (dx * (totalDurationMs / (float) getTimelineWidth()));
            long newPos = Math.max(0, dragOriginPositionMs + dtMs);
            int newTrack = trackIndexAt(y);
            // When the finger is over the ruler, a gap or below the last row, the clip stays on
            // its current row.
            if (newTrack < 0) newTrack = dragOriginTrack;

            MultiTrackClip clip = findClip(selectedClipId);
            if (clip != null) {
                // Moves the clip object between the two rows' lists and makes the new row the
                // origin and selected row.
                if (newTrack != dragOriginTrack && newTrack < tracks.size()) {
                    TrackData oldTrack = tracks.get(dragOriginTrack);
                    TrackData targetTrack = tracks.get(newTrack);
                    oldTrack.removeClip(clip);
                    targetTrack.addClip(clip);
                    dragOriginTrack = newTrack;
                    selectedTrackIndex = newTrack;
                }
                clip.setStartPositionMs(newPos);
                // Moving a clip past the end extends the duration, which also re-clamps zoom and
                // scroll.
                updateDuration();
                invalidate();
            }
            return true;
        }

        // ── Panning libre ─────────────────────────
        // Au premier dépassement du seuil tap, on détermine l'axe dominant.
        // Horizontal (dx >= dy) → scroll timeline + scrubber suit
        // Vertical   (dy > dx)  → scroll liste de tracks, scrubber reste fixe
        if (!panning && dist > tapThreshold) {
            panning = true;
            dragAxis = Math.abs(dx) >= Math.abs(dy) ? 1 : 2;
        }

        if (panning) {
            if (dragAxis == 1) {
                // Only the locked axis follows the finger; the other stays at its value from the
                // gesture origin.
                scrollX = dragOriginScrollX - dx;
                scrollY = dragOriginScrollY;
            } else if (dragAxis == 2) {
                scrollX = dragOriginScrollX;
                scrollY = dragOriginScrollY - dy;
            }
            clampScroll();
            invalidate();
            // Only horizontal pans move the time under the playhead, so only they report it.
            if (listener != null && dragAxis == 1)
                listener.onPlayheadChanged(getCenterTimeMs());
            // axe 2 (vertical) : scrubber ne bouge pas, le listener n'est pas notifié
        }

        return true;
    }

    /**
     * Fin du geste — deux cas distincts :
     *
     * 1. Vrai tap (pas de panning, pas de drag) :
     *    a) Tap dans la zone header → notifier onTrackTapped
     *    b) Tap sur un clip → sélectionner le clip, notifier le listener
     *    c) Tap dans le corps libre → aller à cette position, notifier le listener
     *
     * 2. Fin de panning horizontal → notifier le listener de la position
     */
    private boolean onPressUp(MotionEvent e) {
        boolean wasPanning = panning;
        boolean wasDragging = dragActive;
        // A cancel from the system is never a tap.
        boolean truetap = !wasPanning && !wasDragging && e.getActionMasked() == MotionEvent.ACTION_UP;

        if (truetap) {
            float x = e.getX(), y = e.getY();
            float dx = x - touchDownX, dy = y - touchDownY;
            float tapThreshold = 8f * density;
            // Each axis must stay within the threshold separately, a square test unlike the
            // distance test in onDragMove.
            if (Math.abs(dx) < tapThreshold && Math.abs(dy) < tapThreshold) {

                // Header taps take priority over clip and body taps.
                if (pressedHeaderTrack >= 0 && pressedHeaderTrack < tracks.size()) {
                    if (listener != null) listener.onTrackTapped(pressedHeaderTrack);
                } else if (pressedClipId != null) {
                    selectedClipId = pressedClipId;
                    selectedTrackIndex = pressedClipTrack;
                    MultiTrackClip clip = findClip(pressedClipId);
                    invalidate();
                    if (listener != null) listener.onClipSelected(clip, selectedTrackIndex);
                } else if (x + scrollX >= getControlAreaWidth()) {
                    // Clamped because a tap past the content end gives a time beyond the duration.
                    long timeAtPress = Math.max(0, Math.min(totalDurationMs, xToTime(x)));
                    if (selectedClipId != null) {
                        selectedClipId = null;
                        selectedTrackIndex = -1;
                        invalidate();
                        if (listener != null) listener.onClipSelected(null, -1);
                    }
                    scrollToTime(timeAtPress);
                    if (listener != null) listener.onPlayheadChanged(getCenterTimeMs());
                }
            }
        }

        // The final position of a horizontal pan is reported once more at release.
        if (wasPanning) {
            if (listener != null && dragAxis == 1)
                listener.onPlayheadChanged(getCenterTimeMs());
        }

        // All gesture state is reset on every release or cancel, and the parent may intercept
        // again.
        clipDragging = false;
        dragActive = false;
        panning = false;
        dragAxis = 0;
        pressedClipId = null;
        pressedClipTrack = -1;
        pressedHeaderTrack = -1;
        getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    // ══════════════════════════════════════════════════════════════════
    //  HELPERS
    // ══════════════════════════════════════════════════════════════════
    private int trackIndexAt(float y) {
        // y is a view coordinate; taps on the ruler never map to a row.
        if (y < rulerHeight) return -1;
        float absoluteY = y + scrollY;
        if (absoluteY < rulerHeight + trackTopPadding) return -1;
        // With density 1 and scrollY 0, y 120 gives (120 - 48) / 68 = 1, and row 1 spans 116 to
        // 176, so 1 is returned; y 110 gives row 0, which ends at 108, so -1 is returned for the
        // gap.
        int idx = (int) ((absoluteY - rulerHeight - trackTopPadding) / (trackHeight + trackGap));
        if (idx >= tracks.size()) return -1;
        if (absoluteY > trackTop(idx) + trackHeight) return -1;
        return idx;
    }

    private MultiTrackClip clipAt(int trackIndex, long timeMs) {
        if (trackIndex < 0 || trackIndex >= tracks.size()) return null;
        // Both ends are inclusive and the first clip in list order wins, so at a shared edge the
        // earlier listed clip is hit.
        for (MultiTrackClip clip : tracks.get(trackIndex).getClips())
            if (timeMs >= clip.getStartPositionMs() && timeMs <= clip.getEndPositionMs())
                return clip;
        return null;
    }

    /**
     * Searches every row, since a clip's row can change during a drag.
     */
    private MultiTrackClip findClip(String id) {
        if (id == null) return null;
        for (TrackData t : tracks) {
            MultiTrackClip c = t.findClipById(id);
            if (c != null) return c;
        }
        return null;
    }

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Toggles between no zoom and 4x, through setZoomLevel like the zoom buttons.
            setZoomLevel(zoomLevel > 1f ? 1f : 4f);
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector d) {
            float focusX = d.getFocusX();
            float controlArea = getControlAreaWidth();
            float ratio = 0f;
            // Fraction of the timeline under the pinch focus; over the header band it stays 0, so
            // the timeline start is pinned to the focus instead.
            if (focusX + scrollX > controlArea) {
                ratio = (focusX + scrollX - controlArea) / getTimelineWidth();
            }
            zoomLevel *= d.getScaleFactor();
            zoomLevel = Math.max(1f, Math.min(getMaxZoomLevel(), zoomLevel));
            float newTW = getTimelineWidth();
            // Solves for the scroll that puts the same fraction back under the focus; with ratio
            // 0.5, a 3000 px new width, a 500 px band and focus at 400 px, scrollX becomes 1600.
            scrollX = controlArea + ratio * newTW - focusX;
            clampScroll();
            invalidate();
            if (listener != null) {
                listener.onPlayheadChanged(getCenterTimeMs());
                listener.onZoomChanged();
            }
            return true;
        }
    }
}
