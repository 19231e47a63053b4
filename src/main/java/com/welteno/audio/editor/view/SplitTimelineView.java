/*
 * Draws a horizontally scrollable, zoomable audio timeline with a time ruler, one track of
 * segments, and a playhead fixed at the view's center. Each segment shows a waveform slice and its
 * file name. Times and pixels convert through timeToX and xToTime, which share scrollOffset,
 * zoomLevel, totalDurationMs and the view width. A lead-in half a view wide sits before time 0, so
 * time 0 can reach the center playhead. Touches scroll the content, drag the already selected
 * segment to a new start, or tap to select a segment or seek, while a ScaleGestureDetector handles
 * pinch zoom. Gestures report playhead moves, selection and drops through TimelineListener.
 */
package com.welteno.audio.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.welteno.audio.editor.model.SplitSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplitTimelineView extends View {

    public interface TimelineListener {
        /**
         * Receives -1 when a tap on empty timeline clears the selection.
         */
        void onSegmentSelected(int index);

        /** Called when a dragged segment is dropped at its new position. */
        void onSegmentMoved(int index);

        /**
         * Receives the time under the center playhead, clamped to 0..totalDurationMs, after
         * scrolling, zooming or a tap-to-seek.
         */
        void onPlayheadChanged(long timeMs);

        /** Called once when a drag gesture actually starts (first real movement). */
        void onDragStarted();
    }

    /**
     * Holds the caller's segment objects themselves; a drag writes the new timelineStartMs
     * straight into the dragged one.
     */
    private final List<SplitSegment> segments = new ArrayList<>();
    /**
     * -1 means no selection; only a segment that is already selected can be dragged.
     */
    private int selectedIndex = -1;
    private TimelineListener listener;

    /**
     * Pixels of content scrolled past the left edge, kept by clampScrollOffset within 0..timeline
     * width, so the center playhead spans exactly time 0 to totalDurationMs.
     */
    private float scrollOffset = 0;
    /**
     * Multiplier on the timeline width, kept between 1 and getMaxZoomLevel().
     */
    private float zoomLevel = 1.0f;
    private float density;

    private float rulerHeight;
    private float trackHeight;
    private float trackPadding;
    private float bottomBarHeight;
    private float segmentCornerRadius;

    /**
     * Latest segment end, or 30000 ms when there is none; every time-to-pixel conversion divides
     * by it.
     */
    private long totalDurationMs = 30000;
    private int viewWidth;
    private int viewHeight;

    // ----- Segment drag -----
    private boolean draggingSegment = false;
    /**
     * draggingSegment is armed when the selected segment is pressed; dragMoved turns true only
     * once the finger passes the touch slop, and marks a real drag at release.
     */
    private boolean dragMoved = false;
    /**
     * Start point of the current gesture, moved to the remaining finger when a pointer lifts.
     */
    private float touchDownX, touchDownY;
    private float scrollOffsetAtTouch;
    private long dragStartTimeMs;

    /**
     * Set once a non-drag touch passes the slop, so the release counts as a scroll, not a tap.
     */
    private boolean isScrolling = false;
    /**
     * True from press until release or cancel, exposed by isTouching().
     */
    private boolean touchActive = false;
    private int draggedSegmentIndex = -1;
    /**
     * Any segment under the press, used for tap selection; draggedSegmentIndex is set only when
     * that segment was already selected.
     */
    private int pressedSegmentIndex = -1;
    /**
     * In dp, multiplied by density at each use.
     */
    private static final float TOUCH_SLOP_DP = 8f;

    private Paint tickPaint;
    private Paint rulerTextPaint;
    private Paint segmentFillPaint;
    private Paint waveformPaint;
    private Paint selectionPaint;
    private Paint labelPaint;
    private Paint waveformCenterPaint;
    private Paint playheadPaint;

    private ScaleGestureDetector scaleDetector;

    /**
     * Amplitudes for the whole source audio, spanning waveformDurationMs; values are clamped to
     * 0.02..1 when drawn.
     */
    private float[] waveform;
    private long waveformDurationMs;

    public SplitTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        // All layout sizes below are given in dp and scaled to pixels by the screen density.
        density = getResources().getDisplayMetrics().density;
        rulerHeight = 40 * density;
        trackHeight = 60 * density;
        bottomBarHeight = 42 * density;
        trackPadding = 8 * density;
        segmentCornerRadius = 6 * density;

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(0xFF999999);
        tickPaint.setStrokeWidth(1 * density);

        rulerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rulerTextPaint.setColor(0xFF999999);
        rulerTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                10, getResources().getDisplayMetrics()));
        rulerTextPaint.setTextAlign(Paint.Align.CENTER);

        segmentFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentFillPaint.setStyle(Paint.Style.FILL);

        waveformPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        waveformPaint.setStyle(Paint.Style.FILL);

        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setColor(Color.WHITE);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(1.6f * density);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(0xFF999999);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                10, getResources().getDisplayMetrics()));

        waveformCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        waveformCenterPaint.setColor(0x30FFFFFF);
        waveformCenterPaint.setStrokeWidth(1f);
        waveformCenterPaint.setStyle(Paint.Style.STROKE);

        playheadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playheadPaint.setColor(0xFF2196F3);
        playheadPaint.setStrokeWidth(2 * density);

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setListener(TimelineListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list contents (null leaves it empty), then recomputes the duration, which also
     * reclamps zoom and scroll.
     */
    public void setSegments(List<SplitSegment> newSegments) {
        segments.clear();
        if (newSegments != null) segments.addAll(newSegments);
        recalculateDuration();
        invalidate();
    }

    public void setSelectedSegmentIndex(int index) {
        // Out-of-range indexes, including any index when the list is empty, clear the selection.
        this.selectedIndex = (index < 0 || index >= segments.size()) ? -1 : index;
        invalidate();
    }

    public void setZoomLevel(float zoom) {
        // The scroll offset is recomputed so the time under the playhead stays there, and the
        // listener is told the center time.
        long centerMs = getCenterTimeMs();
        // Clamped to 1..max zoom, so a request of 50 on a view whose max is 8.33 lands at 8.33.
        this.zoomLevel = Math.max(1.0f, Math.min(getMaxZoomLevel(), zoom));
        scrollToTime(centerMs);
        invalidate();
        notifyPlayhead();
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public float getMaxZoomLevelForRuler() {
        return getMaxZoomLevel();
    }

    /**
     * Same value that is sent to onPlayheadChanged.
     */
    public long getPlayheadVirtualMs() {
        return getCenterTimeMs();
    }

    /**
     * Moves the content so the clamped time sits under the playhead; unlike the gestures, it does
     * not call the listener.
     */
    public void seekTo(long timeMs) {
        long clamped = Math.max(0, Math.min(totalDurationMs, timeMs));
        scrollToTime(clamped);
    }

    public boolean isTouching() {
        return touchActive;
    }

    public void setWaveform(float[] data, long duration) {
        this.waveform = data;
        this.waveformDurationMs = duration;
        invalidate();
    }

    /**
     * Takes the total from the furthest segment end, so moving or adding a segment can lengthen
     * the timeline. Zoom and scroll are reclamped because both limits depend on the total.
     */
    private void recalculateDuration() {
        long end = 0;
        for (SplitSegment seg : segments) {
            long segEnd = seg.getTimelineEndMs();
            if (segEnd > end) end = segEnd;
        }
        totalDurationMs = end > 0 ? end : 30000;
        float maxZoom = getMaxZoomLevel();
        zoomLevel = Math.max(1.0f, Math.min(maxZoom, zoomLevel));
        clampScrollOffset();
    }

    /**
     * maxZoom is 50 dp per second times the duration in seconds, over the width. With density 3, a
     * 60000 ms timeline and a 1080 px view, that is 150 × 60000 / 1080000 ≈ 8.33. It is 1 before
     * layout or at 1 s or less, and never above 30.
     */
    private float getMaxZoomLevel() {
        if (viewWidth <= 0 || totalDurationMs <= 1000) return 1.0f;
        float maxPxPerSecond = 50 * density;
        float maxZoom = (maxPxPerSecond * totalDurationMs) / (viewWidth * 1000f);
        return Math.max(1.0f, Math.min(30.0f, maxZoom));
    }

    /**
     * Time under the view's horizontal center, where the playhead is drawn, clamped to the
     * timeline.
     */
    private long getCenterTimeMs() {
        long center = xToTime(viewWidth / 2f);
        return Math.max(0, Math.min(totalDurationMs, center));
    }

    /**
     * Content x is the lead-in width plus the time's fraction of the timeline width; subtracting
     * scrollOffset gives view x. With width 1080, zoom 1, total 60000 and scroll 0, time 0 lands
     * at 540 and 30000 ms at 1620.
     */
    private float timeToX(long timeMs) {
        float controlWidth = getControlAreaWidth();
        return controlWidth + (timeMs / (float) totalDurationMs) * getTimelineWidth() - scrollOffset;
    }

    /**
     * Inverse of timeToX; points left of time 0 give negative times, which callers clamp or test.
     */
    private long xToTime(float x) {
        float controlWidth = getControlAreaWidth();
        return (long) ((x + scrollOffset - controlWidth) / getTimelineWidth() * totalDurationMs);
    }

    private float getContentWidth() {
        return getControlAreaWidth() + getTimelineWidth();
    }

    /**
     * At zoom 1 the timeline fills one view width for 30 s or less, and grows in proportion beyond
     * that. A 60000 ms timeline on a 1080 px view is 2160 px wide, or 36 px per second.
     */
    private float getTimelineWidth() {
        float base = viewWidth * zoomLevel;
        float minWidth = (totalDurationMs / 30000f) * viewWidth * zoomLevel;
        return Math.max(base, minWidth);
    }

    /**
     * Blank lead-in before time 0, half the view wide, so time 0 can sit under the center
     * playhead.
     */
    private float getControlAreaWidth() {
        return viewWidth * 0.5f;
    }

    /** Scrolls so that the given time sits exactly at the center of the viewport (playhead). */
    private void scrollToTime(long timeMs) {
        float controlWidth = getControlAreaWidth();
        // The timeToX formula solved for scrollOffset, with x set to half the view width.
        scrollOffset = controlWidth + (timeMs / (float) totalDurationMs) * getTimelineWidth() - viewWidth / 2f;
        clampScrollOffset();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reads the center time with the old width, before the fields change, so it survives the
        // resize; on first layout it starts at 0.
        long centerMs = viewWidth > 0 ? getCenterTimeMs() : 0;
        viewWidth = w;
        viewHeight = h;
        if (w > 0) {
            // A new width changes the max zoom, so zoom is clamped before scrolling back.
            zoomLevel = Math.max(1f, Math.min(getMaxZoomLevel(), zoomLevel));
            scrollToTime(centerMs);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the view has a size, since every position derives from the stored
        // width.
        if (viewWidth <= 0 || viewHeight <= 0) return;

        canvas.save();
        // Segments are clipped to the band between the ruler and the bottom bar; the ruler and
        // playhead are drawn afterwards so they sit on top.
        canvas.clipRect(0, rulerHeight, viewWidth, viewHeight - bottomBarHeight);
        if (!segments.isEmpty()) {
            drawSegments(canvas);
        }
        canvas.restore();

        drawRuler(canvas);
        drawPlayhead(canvas);
    }

    /**
     * The upper bound equals the timeline width. At that offset the center maps to
     * totalDurationMs, and at 0 it maps to time 0.
     */
    private void clampScrollOffset() {
        float contentWidth = getContentWidth();
        float margin = viewWidth / 2f;
        scrollOffset = Math.max(0, Math.min(Math.max(0, contentWidth - margin), scrollOffset));
    }

    private void drawRuler(Canvas canvas) {
        long interval = chooseTickIntervalMs();

        long viewStartMs = Math.max(0, xToTime(0));
        long viewEndMs = xToTime(viewWidth);

        // Floors to a multiple of the interval. The loop starts one interval earlier and ends one
        // later, so labels partly past either edge are still drawn.
        long startTick = (viewStartMs / interval) * interval;
        float majorTickHeight = 16 * density;
        float minorTickHeight = 8 * density;

        float labelBaseline = getRulerLabelBaseline();
        for (long tick = Math.max(0, startTick - interval); tick <= viewEndMs + interval;
             tick += interval) {
            if (tick < 0) continue;

            float x = timeToX(tick);
            // Skips ticks more than 50 px outside the view.
            if (x < -50 || x > viewWidth + 50) continue;

            float tickX = alignToStroke(x);
            canvas.drawLine(tickX, rulerHeight - majorTickHeight, tickX, rulerHeight, tickPaint);
            String label = formatTime(tick);
            canvas.drawText(label, labelX(x, label), labelBaseline, rulerTextPaint);

            // Nine minor ticks split each interval into tenths; the fifth, at the half, uses the
            // major height.
            for (int minor = 1; minor < 10; minor++) {
                long minorTime = tick + (long) (minor * interval / 10);
                float mx = timeToX(minorTime);
                if (mx < -50 || mx > viewWidth + 50) continue;
                float tickH = (minor == 5) ? majorTickHeight : minorTickHeight;
                float minorX = alignToStroke(mx);
                canvas.drawLine(minorX, rulerHeight - tickH, minorX, rulerHeight, tickPaint);
            }
        }
    }

    /**
     * Chooses the major ruler tick interval from a fixed list so the labels stay sparse.
     */
    private long chooseTickIntervalMs() {
        float contentWidth = getTimelineWidth();
        // Milliseconds spanned by one view width: with 1080 px, a 2160 px timeline and 60000 ms,
        // that is 30000 ms.
        float visibleMs = (viewWidth / contentWidth) * totalDurationMs;

        long[] intervals = {
                1000, 2000, 5000, 10000, 15000, 30000,
                60000, 120000, 300000, 600000
        };

        float minPixelsPerTick = 50 * density;
        for (long iv : intervals) {
            // Takes the first interval whose ticks fall at least 50 dp apart. With density 3 (150
            // px) and 30000 visible ms, 1000 gives 36 px and 2000 gives 72 px, so 5000 (180 px) is
            // chosen. If none qualifies, 600000 is used.
            if (iv / visibleMs * viewWidth >= minPixelsPerTick) {
                return iv;
            }
        }
        return 600000;
    }

    /**
     * Truncates to whole seconds and leaves minutes unbounded, so 125900 ms gives 2:05.
     */
    private String formatTime(long ms) {
        long totalSeconds = ms / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Ranges are half-open, start inclusive and end exclusive, so a time on a shared boundary hits
     * the later segment. With overlap the earliest in the list wins, and -1 means no hit.
     */
    public int segmentIndexAt(long timeMs) {
        for (int i = 0; i < segments.size(); i++) {
            SplitSegment seg = segments.get(i);
            if (timeMs >= seg.timelineStartMs && timeMs < seg.getTimelineEndMs()) {
                return i;
            }
        }
        return -1;
    }

    private void drawSegments(Canvas canvas) {
        float trackTop = getTrackTop();
        float trackBottom = getTrackBottom();

        if (trackBottom <= trackTop) return;

        for (int i = 0; i < segments.size(); i++) {
            SplitSegment seg = segments.get(i);
            float startX = timeToX(seg.timelineStartMs);
            float endX = timeToX(seg.getTimelineEndMs());

            // Segments wholly outside the view are skipped.
            if (endX < 0 || startX > viewWidth) continue;

            RectF rect = new RectF(startX, trackTop, endX, trackBottom);

            int baseColor = 0xFF14A3FF;
            // An alpha of 0.2 rounds to 51, so the fill is the base color at alpha 0x33.
            segmentFillPaint.setColor(withAlpha(baseColor, 0.2f));
            canvas.drawRoundRect(rect, segmentCornerRadius, segmentCornerRadius, segmentFillPaint);

            drawWaveform(canvas, seg, startX, endX, trackTop, trackBottom);

            drawSegmentLabel(canvas, seg.fileName, startX, endX, trackTop, trackBottom);

            // Selection border on top
            if (i == selectedIndex) {
                canvas.drawRoundRect(rect, segmentCornerRadius, segmentCornerRadius, selectionPaint);
            }
        }
    }

    private void drawSegmentLabel(Canvas canvas, String text, float startX, float endX,
                                  float trackTop, float trackBottom) {
        if (text == null || text.isEmpty()) return;

        float padding = 4 * density;
        float labelStart = Math.max(startX + padding, 0);
        float labelWidth = endX - labelStart - padding;
        // Width is measured from the visible start, so a segment scrolled partly off the left
        // keeps its label at the left edge; below 20 dp the label is hidden.
        if (labelWidth <= 20 * density) return;

        canvas.save();

        float clipRight = Math.min(endX - 2 * density, viewWidth);
        // Long names are cut 2 dp before the segment's right end.
        canvas.clipRect(labelStart, trackTop, clipRight, trackBottom);

        // Ascent is negative, so subtracting it puts the top of the text one padding below the
        // track top.
        float baseline = trackTop + padding - labelPaint.getFontMetrics().ascent;
        canvas.drawText(text, labelStart, baseline, labelPaint);
        canvas.restore();
    }

    private void drawWaveform(Canvas canvas, SplitSegment seg, float startX, float endX,
                              float trackTop, float trackBottom) {
        // Without waveform data only the fill and the label are drawn.
        if (waveform == null || waveform.length == 0 || waveformDurationMs <= 0) return;

        float segWidth = endX - startX;
        if (segWidth <= 0) return;

        float centerY = (trackTop + trackBottom) / 2f;
        float maxBarHeight = (trackBottom - trackTop) * 0.42f;

        canvas.save();
        canvas.clipRect(Math.max(startX, 0), trackTop, Math.min(endX, viewWidth), trackBottom);
        canvas.drawLine(startX, centerY, endX, centerY, waveformCenterPaint);
        canvas.restore();

        waveformPaint.setColor(0xCC14A3FF);

        // The segment shows the slice of source audio from originalStartMs to originalEndMs,
        // mapped to sample indexes by its fraction of waveformDurationMs.
        float startRatio = seg.originalStartMs / (float) waveformDurationMs;
        float endRatio = seg.originalEndMs / (float) waveformDurationMs;
        int fullSampleCount = waveform.length;

        int startSample = Math.max(0, (int) (startRatio * fullSampleCount));
        int endSample = Math.min(fullSampleCount, (int) (endRatio * fullSampleCount));
        // The slice is stretched over the segment width. Say 1000 samples cover 10000 ms and the
        // original range is 2000–4000 ms: samples 200–400 give 200 bars. Across 400 px each sample
        // gets 2 px and each bar 1.5 px. At least one sample is used, so the width is never
        // divided by zero.
        int visibleCount = Math.max(1, endSample - startSample);

        float sampleWidth = segWidth / visibleCount;
        float barWidth = Math.max(1f, sampleWidth * 0.75f);

        // Only bars inside the visible part are drawn, with one extra on the left and two on the
        // right to cover partly shown bars.
        int firstVisible = Math.max(0, (int) ((Math.max(startX, 0) - startX) / sampleWidth) - 1);
        int lastVisible = Math.min(visibleCount,
                (int) ((Math.min(endX, viewWidth) - startX) / sampleWidth) + 2);

        for (int i = firstVisible; i < lastVisible; i++) {
            float x = startX + i * sampleWidth;
            float cx = x + barWidth / 2f;
            if (cx + barWidth / 2f < 0 || cx - barWidth / 2f > viewWidth) continue;

            int sampleIndex = Math.min(waveform.length - 1, Math.max(0, startSample + i));
            float amp = waveform[sampleIndex];
            // Silent samples still show a thin bar. Each bar extends up to 42% of the track height
            // above and below the center line.
            float barH = Math.min(1.0f, Math.max(0.02f, amp)) * maxBarHeight;

            canvas.drawRoundRect(cx - barWidth / 2f, centerY - barH, cx + barWidth / 2f,
                    centerY + barH, barWidth / 2f, barWidth / 2f, waveformPaint);
        }
    }

    private void drawPlayhead(Canvas canvas) {
        // The playhead never moves; scrolling moves the content beneath it.
        float x = viewWidth / 2f;
        canvas.drawLine(x, 0, x, viewHeight - bottomBarHeight, playheadPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until layout, since positions depend on the width.
        if (viewWidth <= 0) return false;

        // The detector must see every event to track a pinch. A cancel always runs the release
        // handling. Otherwise, while it scales, or while extra pointers are down, the
        // single-finger logic is skipped.
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // This runs before the pointer-count check below, because a lift event still counts
            // the lifting finger and would return early.
            rebaseTouch(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) return onTouchUp(event);
        if (scaleDetector.isInProgress()) {
            return true;
        }

        if (event.getPointerCount() > 1) {
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event);

            case MotionEvent.ACTION_MOVE:
                return onTouchMove(event);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return onTouchUp(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Resets all gesture state. A press on the selected segment arms a drag; a press on another
     * segment is only recorded for a possible tap.
     */
    private boolean onTouchDown(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        touchDownX = x;
        touchDownY = y;
        scrollOffsetAtTouch = scrollOffset;
        draggingSegment = false;
        dragMoved = false;
        isScrolling = false;
        touchActive = true;
        pressedSegmentIndex = -1;

        if (isInTrackArea(y)) {
            long timeMs = xToTime(x);
            // Negative times come from the lead-in before time 0 and hit no segment.
            if (timeMs >= 0) {
                int hit = segmentIndexAt(timeMs);
                if (hit >= 0) {
                    pressedSegmentIndex = hit;
                    if (hit == selectedIndex) {
                        draggingSegment = true;
                        draggedSegmentIndex = hit;
                        dragStartTimeMs = segments.get(hit).timelineStartMs;
                    }
                }
            }
        }

        // Keeps scrolling parents from taking over the gesture; onTouchUp releases this.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /** Restarts move tracking from the pointer left at index 0 after another pointer lifts. */
    private void rebaseTouch(MotionEvent event) {
        // With two fingers, if index 0 lifts, index 1 becomes index 0 after this event, so the
        // finger that stays is read here.
        int remaining = event.getActionIndex() == 0 ? 1 : 0;
        touchDownX = event.getX(remaining);
        touchDownY = event.getY(remaining);
        // Rebasing the start point, the scroll baseline and the drag start together keeps later
        // deltas relative to the current state.
        scrollOffsetAtTouch = scrollOffset;
        if (draggedSegmentIndex >= 0 && draggedSegmentIndex < segments.size()) {
            dragStartTimeMs = segments.get(draggedSegmentIndex).timelineStartMs;
        }
        // The rest of a pinch is a scroll, so lifting the last finger is not taken for a tap.
        if (!draggingSegment) isScrolling = true;
    }

    private boolean onTouchMove(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        float dx = x - touchDownX;
        float dy = y - touchDownY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float touchSlop = TOUCH_SLOP_DP * density;

        if (draggingSegment) {
            if (dragMoved || distance >= touchSlop) {
                if (!dragMoved) {
                    dragMoved = true;
                    if (listener != null) listener.onDragStarted();
                }
                // Converts finger travel to time at the timeline's ms per pixel, so with 2160 px
                // for 60000 ms, 90 px moves the start by 2500 ms. The start never goes below 0.
                long deltaMs = (long) (dx * (totalDurationMs / getTimelineWidth()));
                long newStart = Math.max(0, dragStartTimeMs + deltaMs);
                if (draggedSegmentIndex >= 0 && draggedSegmentIndex < segments.size()) {
                    segments.get(draggedSegmentIndex).timelineStartMs = newStart;
                    // The total is recomputed on each move, because the dragged segment may now
                    // end last.
                    recalculateDuration();
                    invalidate();
                }
            }
            return true;
        }

        // Below the slop the gesture can still end as a tap.
        if (!isScrolling && distance > touchSlop) {
            isScrolling = true;
        }

        if (isScrolling) {
            // Moving the finger right lowers the offset and shows earlier times.
            scrollOffset = scrollOffsetAtTouch - dx;
            clampScrollOffset();
            invalidate();
            notifyPlayhead();
        }
        return true;
    }

    private boolean onTouchUp(MotionEvent event) {
        // Read first, because the reset at the end clears these flags for the next gesture.
        boolean wasScrolling = isScrolling;
        boolean wasDraggingSegment = dragMoved;
        touchActive = false;

        // A tap is a lift (not a cancel) with both axes within the slop. Tapping the selected
        // segment without moving selects it again.
        if (!wasScrolling && !wasDraggingSegment && event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = event.getX(), y = event.getY();
            float dx = x - touchDownX;
            float dy = y - touchDownY;
            if (Math.abs(dx) < TOUCH_SLOP_DP * density && Math.abs(dy) < TOUCH_SLOP_DP * density) {
                if (pressedSegmentIndex >= 0) {
                    // Single tap on a segment: select it
                    selectedIndex = pressedSegmentIndex;
                    invalidate();
                    if (listener != null) listener.onSegmentSelected(selectedIndex);
                } else if (scrollOffset + x >= getControlAreaWidth()) {
                    // Single tap on empty area (playhead is fixed center): jump to that time
                    long tappedMs = xToTime(x);
                    // Taps right of the timeline's end give times past the total, so the result is
                    // clamped. The content-x test above excludes taps in the lead-in before time
                    // 0, and those do nothing.
                    tappedMs = Math.max(0, Math.min(totalDurationMs, tappedMs));
                    // Tapping empty space also clears any selection and reports -1.
                    if (selectedIndex != -1) {
                        selectedIndex = -1;
                        invalidate();
                        if (listener != null) listener.onSegmentSelected(-1);
                    }
                    scrollToTime(tappedMs);
                    notifyPlayhead();
                }
            }
        } else if (wasScrolling) {
            // End of a scroll gesture: report the new playhead
            notifyPlayhead();
        } else if (wasDraggingSegment) {
            // End of a segment drag gesture: report the moved segment
            if (draggedSegmentIndex >= 0 && listener != null) {
                // Only the index is reported; the new start is already written into the segment.
                listener.onSegmentMoved(draggedSegmentIndex);
            }
        }

        draggingSegment = false;
        dragMoved = false;
        isScrolling = false;
        pressedSegmentIndex = -1;
        draggedSegmentIndex = -1;
        // Returns gesture control to the parent, matching the request made on press.
        getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    private void notifyPlayhead() {
        if (listener != null) {
            listener.onPlayheadChanged(getPlayheadVirtualMs());
        }
    }

    private int withAlpha(int color, float alpha) {
        int a = Math.round(alpha * 255);
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /**
     * Clamps a ruler label's center so its text stays inside the view with a 1 dp inset; if the
     * view is narrower than the label, the label is centered.
     */
    private float labelX(float centerX, String text) {
        float halfWidth = rulerTextPaint.measureText(text) / 2f;
        float inset = 1f * density;
        float min = inset + halfWidth;
        float max = viewWidth - inset - halfWidth;
        if (max < min) return viewWidth / 2f;
        return Math.max(min, Math.min(max, centerX));
    }

    /**
     * Keeps a line's center at least half a stroke from each edge, so ticks at 0 or at the view
     * width draw at full width; the half is at least 0.5 px.
     */
    private float alignToStroke(float x) {
        float half = Math.max(0.5f, tickPaint.getStrokeWidth() / 2f);
        return Math.max(half, Math.min(viewWidth - half, x));
    }

    private float getTrackTop() {
        return rulerHeight + trackPadding;
    }

    private float getTrackBottom() {
        return getTrackTop() + trackHeight;
    }

    private boolean isInTrackArea(float y) {
        return y >= getTrackTop() && y <= getTrackBottom();
    }

    private float getRulerLabelBaseline() {
        Paint.FontMetrics fm = rulerTextPaint.getFontMetrics();
        // Puts the text's descent 4 dp above the top of a 16 dp major tick.
        return rulerHeight - (4 * density) - (16 * density) - fm.descent;
    }

    /**
     * Zooms around the pinch focus. It records the focus's fraction of the timeline, scales the
     * zoom, then sets the offset so that fraction lands under the focus again. A focus left of
     * time 0 gives ratio 0, which pins time 0 to the focus point.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float focusX = detector.getFocusX();
            float controlWidth = getControlAreaWidth();
            float scrolledX = scrollOffset + focusX;
            float timelineX = scrolledX - controlWidth;
            float ratio = 0;
            if (timelineX > 0) {
                ratio = timelineX / getTimelineWidth();
            }

            zoomLevel *= detector.getScaleFactor();
            zoomLevel = Math.max(1.0f, Math.min(getMaxZoomLevel(), zoomLevel));

            float newTimelineX = ratio * getTimelineWidth();
            scrollOffset = controlWidth + newTimelineX - focusX;
            clampScrollOffset();
            invalidate();
            notifyPlayhead();
            return true;
        }
    }
}
