/*
 * Draws a horizontally scrolling, pinch-zoomable timeline of insert segments under a fixed
 * playhead at the view's horizontal center, with a time ruler above the track and a reserved bar
 * below it. Every mapping between pixels and milliseconds goes through timeToX and xToTime, which
 * share scrollOffset, zoomLevel and totalDurationMs; the methods that change these re-clamp the
 * scroll before redrawing. Touches flow from onTouchEvent into down, move and up handlers that
 * decide between a tap (select a segment or seek), a scroll of the content, and a drag that
 * rewrites the selected segment's timelineStartMs. Callers feed segments, waveform data and seeks
 * in, and hear about playhead, selection and move changes through TimelineListener.
 */
package com.welteno.audio.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.welteno.audio.editor.model.InsertSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The left half of the view is a blank lead-in before time 0, so with scrollOffset 0 the centered
 * playhead shows time 0.
 */
public class InsertTimelineView extends View {

    /**
     * onPlayheadSeek carries the clamped time under the playhead after zoom, scroll, pinch or tap
     * seeks; seekTo does not send it. onSegmentSelected gets -1 when a tap on empty track clears
     * the selection, onDragStart fires once per drag after the slop is passed, and onSegmentMoved
     * follows on release.
     */
    public interface TimelineListener {
        void onPlayheadSeek(long virtualMs);
        void onSegmentSelected(int index);
        void onSegmentMoved(int index);
        void onDragStart();
    }

    private final List<InsertSegment> segments = new ArrayList<>();
    private TimelineListener listener;

    /**
     * -1 means none; only a segment that is already selected can be dragged.
     */
    private int selectedIndex = -1;
    /**
     * Pixels the content is shifted left, kept between 0 and the timeline width by clampScroll.
     */
    private float scrollOffset = 0f;
    /**
     * Multiplier on the timeline width, kept between 1 and getMaxZoomLevel().
     */
    private float zoomLevel = 1f;

    /**
     * Timeline length in ms: the latest segment end, or 30000 when there is none, so it is never
     * zero for the divisions in timeToX and scrollToTime.
     */
    private long totalDurationMs = 30_000;

    /**
     * Per-gesture state cleared in onTouchUp: draggingSegment is armed on down, segmentMoved marks
     * a drag past the slop, scrolling marks a content scroll.
     */
    private boolean draggingSegment = false;
    private boolean segmentMoved = false;
    private boolean scrolling = false;
    private boolean touching = false;
    private int dragIndex = -1;
    private int touchedIndex = -1;
    /**
     * Finger position and scroll at the start of the gesture, or after rebaseTouch; moves are
     * measured from here.
     */
    private float touchDownX, touchDownY, scrollAtTouch;
    private long dragStartMs;

    /**
     * Amplitudes for the whole source, used by ORIGINAL segments and mapped over
     * waveformDurationMs.
     */
    private float[] waveformData;
    private long waveformDurationMs;

    private int viewWidth, viewHeight;
    private float density;

    private Paint tickPaint, labelPaint, segmentFillPaint, waveformPaint;
    private Paint selectionPaint, segmentLabelPaint, centerLinePaint, playheadPaint;

    private ScaleGestureDetector scaleDetector;
    private float rulerTop, trackHeight, bottomBarHeight, trackTopPadding;
    private float cornerRadius;

    public InsertTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        // Layout sizes are dp scaled by density; at density 3 the ruler ends 120 px down and the
        // track is 180 px tall.
        density = getResources().getDisplayMetrics().density;
        rulerTop = 40 * density;
        trackHeight = 60 * density;
        trackTopPadding = 8 * density;
        bottomBarHeight = 42 * density;
        cornerRadius = 6 * density;

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(0xFF999999);
        tickPaint.setStrokeWidth(density);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(0xFF999999);
        labelPaint.setTextSize(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        labelPaint.setTextAlign(Paint.Align.CENTER);

        segmentFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentFillPaint.setStyle(Paint.Style.FILL);

        waveformPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        waveformPaint.setStyle(Paint.Style.FILL);

        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setColor(0xFFFFFFFF);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(1.6f * density);

        segmentLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentLabelPaint.setColor(0xFF999999);
        segmentLabelPaint.setTextSize(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));

        centerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerLinePaint.setColor(0x30FFFFFF);
        centerLinePaint.setStrokeWidth(1f);
        centerLinePaint.setStyle(Paint.Style.STROKE);

        playheadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playheadPaint.setColor(0xFF2196F3);
        playheadPaint.setStrokeWidth(2f * density);

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setListener(TimelineListener listener) {
        this.listener = listener;
    }

    /**
     * The list is copied, but the InsertSegment objects are shared, and a drag writes the new
     * start into them.
     */
    public void setSegments(List<InsertSegment> newSegments) {
        segments.clear();
        if (newSegments != null) segments.addAll(newSegments);
        updateDuration();
        invalidate();
    }

    public void setSelectedSegmentIndex(int index) {
        // Out-of-range indexes clear the selection.
        selectedIndex = (index >= 0 && index < segments.size()) ? index : -1;
        invalidate();
    }

    public void setZoomLevel(float zoom) {
        // The time under the playhead is kept there, and reported.
        long centerMs = getCenterTimeMs();
        zoomLevel = Math.max(1f, Math.min(getMaxZoomLevel(), zoom));
        scrollToTime(centerMs);
        invalidate();
        notifyPlayhead();
    }

    public void seekTo(long virtualMs) {
        // Clamps to the timeline and centers that time under the playhead without sending
        // onPlayheadSeek.
        virtualMs = Math.max(0, Math.min(totalDurationMs, virtualMs));
        scrollToTime(virtualMs);
    }

    public void setWaveform(float[] data, long durationMs) {
        waveformData = data;
        waveformDurationMs = durationMs;
        invalidate();
    }

    /**
     * Each segment covers its start up to but not including its end; where segments overlap, the
     * first in list order wins.
     */
    public int segmentIndexAt(long virtualMs) {
        for (int i = 0; i < segments.size(); i++) {
            InsertSegment segment = segments.get(i);
            long end = segment.getTimelineEndMs();
            if (virtualMs >= segment.timelineStartMs && virtualMs < end) {
                return i;
            }
        }
        return -1;
    }

    public long getPlayheadVirtualMs() {
        return getCenterTimeMs();
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public float getMaxZoomLevelForRuler() {
        return getMaxZoomLevel();
    }

    public boolean isTouching() {
        return touching;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The center time is read with the old width, before viewWidth changes, so the same moment
        // stays under the playhead after a resize; on first layout viewWidth is 0 and 0 ms is
        // used.
        long centerMs = viewWidth > 0 ? getCenterTimeMs() : 0;
        viewWidth = w;
        viewHeight = h;
        if (w > 0) {
            // Max zoom depends on the width, so the zoom is re-clamped before scrolling.
            zoomLevel = Math.max(1f, Math.min(getMaxZoomLevel(), zoomLevel));
            scrollToTime(centerMs);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewWidth <= 0 || viewHeight <= 0) return;

        canvas.save();
        // Segments are clipped to the band between the ruler and the bottom bar; ruler and
        // playhead are drawn afterwards so they sit on top.
        canvas.clipRect(0, rulerTop, viewWidth, viewHeight - bottomBarHeight);
        if (!segments.isEmpty()) {
            drawSegments(canvas);
        }
        canvas.restore();

        drawRuler(canvas);
        drawPlayhead(canvas);
    }

    private void drawRuler(Canvas canvas) {
        // Example: interval 5000 with the view showing 12300 to 41000 ms gives firstTick 10000,
        // and the loop runs from 5000 to 46000, one interval past each edge so ticks entering from
        // the sides are drawn.
        long interval = chooseTickInterval();
        long leftMs = Math.max(0, xToTime(0));
        long rightMs = xToTime(viewWidth);

        long firstTick = (leftMs / interval) * interval;
        float majorLen = 16 * density;

        float minorLen = 8 * density;
        float baseline = getRulerLabelBaseline();

        for (long t = Math.max(0, firstTick - interval); t <= rightMs + interval; t += interval) {
            if (t < 0) continue;

            float tx = timeToX(t);
            // Ticks more than 50 px outside the view are skipped.
            if (tx < -50 || tx > viewWidth + 50) continue;

            float lx = clampToStroke(tx);
            canvas.drawLine(lx, rulerTop - majorLen, lx, rulerTop, tickPaint);

            String label = formatTime(t);
            canvas.drawText(label, labelX(tx, label), baseline, labelPaint);

            // Nine minor ticks split each interval into tenths, and the fifth, at the half, gets
            // the major length; with interval 5000 they fall every 500 ms.
            for (int minor = 1; minor < 10; minor++) {
                long subT = t + interval * minor / 10;
                float txm = timeToX(subT);
                if (txm < -50 || txm > viewWidth + 50) continue;
                float len = (minor == 5) ? majorLen : minorLen;
                float mx = clampToStroke(txm);
                canvas.drawLine(mx, rulerTop - len, mx, rulerTop, tickPaint);
            }
        }
    }

    private void drawSegments(Canvas canvas) {
        float trackTop = getTrackTop();
        float trackBottom = getTrackBottom();
        if (trackBottom <= trackTop) return;

        for (int i = 0; i < segments.size(); i++) {
            InsertSegment segment = segments.get(i);
            float left = timeToX(segment.timelineStartMs);
            float right = timeToX(segment.getTimelineEndMs());
            if (right < 0 || left > viewWidth) continue;

            int color = segmentColor(segment);
            // Fill is the segment color at 20% alpha; the selection outline is drawn last so
            // waveform and label do not cover it.
            RectF rect = new RectF(left, trackTop, right, trackBottom);
            segmentFillPaint.setColor(withAlpha(color, 0.20f));
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, segmentFillPaint);

            drawWaveform(canvas, segment, color, left, right, trackTop, trackBottom);

            drawSegmentLabel(canvas, segment.getFileName(), left, right, trackTop, trackBottom);

            if (i == selectedIndex) {
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, selectionPaint);
            }
        }
    }

    private void drawWaveform(Canvas canvas, InsertSegment segment, int color,
            float left, float right, float trackTop, float trackBottom) {
        float[] data;
        int start = 0;
        int end;

        if (segment.getType() == InsertSegment.Type.ORIGINAL) {
            if (waveformData == null || waveformData.length == 0 || waveformDurationMs <= 0) {
                return;
            }
            data = waveformData;
            // ORIGINAL segments draw a slice of the shared waveform: with waveformDurationMs
            // 60000, 600 values and a source range of 6000 to 12000 ms, start is 60 and end is
            // 120.
            float startRatio = (float) segment.getStartMs() / waveformDurationMs;
            float endRatio = (float) segment.getEndMs() / waveformDurationMs;
            start = Math.max(0, (int) (startRatio * data.length));
            end = Math.min(data.length, (int) (endRatio * data.length));
        } else {
            data = segment.getWaveformData();
            if (data == null || data.length == 0) {
                return;
            }
            end = data.length;
        }

        // At least one bar, so the step below never divides by zero even when the slice is empty.
        int sampleCount = Math.max(1, end - start);
        float widthPx = right - left;
        if (widthPx <= 0) return;

        float midY = (trackTop + trackBottom) / 2f;
        float maxAmp = (trackBottom - trackTop) * 0.42f;

        canvas.save();
        canvas.clipRect(Math.max(left, 0), trackTop, Math.min(right, viewWidth), trackBottom);
        canvas.drawLine(left, midY, right, midY, centerLinePaint);
        canvas.restore();

        // Caps the alpha byte at 0xCC; both segment colors are opaque, so the bars draw at 0xCC.
        waveformPaint.setColor(color & 0xCCFFFFFF);

        // Each bar fills 75% of its step, at least 1 px.
        float barW = Math.max(1f, widthPx / sampleCount * 0.75f);
        float step = widthPx / sampleCount;
        float visibleLeft = Math.max(left, 0);
        float visibleRight = Math.min(right, viewWidth);
        // Only bars over the visible part are looped, with one extra before and two after so bars
        // cut by the edges still draw; left -600, step 10 and a 1000 px view give indexes 59 to
        // 161.
        int firstIndex = Math.max(0, (int) ((visibleLeft - left) / step) - 1);
        int lastIndex = Math.min(sampleCount, (int) ((visibleRight - left) / step) + 2);

        for (int i = firstIndex; i < lastIndex; i++) {
            float x = left + i * step;
            if (x + barW < 0 || x > viewWidth) continue;

            int sampleIndex = Math.min(data.length - 1, Math.max(0, start + i));
            // Amplitude is clamped to 0.02..1 so silence still shows a sliver; a bar reaches at
            // most 42% of the track height above and below the middle line.
            float amp = Math.min(1f, Math.max(0.02f, data[sampleIndex])) * maxAmp;
            canvas.drawRoundRect(x, midY - amp, x + barW, midY + amp,
                    barW / 2f, barW / 2f, waveformPaint);
        }
    }

    private void drawSegmentLabel(Canvas canvas, String label, float left, float right, float trackTop, float trackBottom) {
        if (label == null || label.isEmpty()) return;

        // The label starts 4 dp inside the segment and stays pinned at the view's left edge while
        // the segment scrolls off; it is skipped when 20 dp or less of room remains.
        float labelLeft = left + 4 * density;
        labelLeft = Math.max(labelLeft, 0);
        float maxLabelWidth = right - labelLeft - 4 * density;
        if (maxLabelWidth <= 20 * density) return;

        canvas.save();
        canvas.clipRect(labelLeft, trackTop, Math.min(right - 2 * density, viewWidth), trackBottom);
        // Subtracting the ascent puts the top of the text 4 dp below the track top.
        canvas.drawText(label, labelLeft, trackTop + 4 * density - segmentLabelPaint.getFontMetrics().ascent,
                segmentLabelPaint);
        canvas.restore();
    }

    private void drawPlayhead(Canvas canvas) {
        // The playhead never moves; scrolling shifts the content beneath it.
        float cx = viewWidth / 2f;
        canvas.drawLine(cx, 0, cx, viewHeight - bottomBarHeight, playheadPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Nothing can be mapped before the first layout, so touches are declined.
        if (viewWidth <= 0) return false;

        // The scale detector sees every event. A cancel always runs the release handling. Otherwise,
        // during a pinch, or with more than one finger down, the single-finger scroll, drag and tap
        // logic is skipped.
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) rebaseTouch(event);
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) return onTouchUp(event);
        if (scaleDetector.isInProgress()) return true;
        if (event.getPointerCount() > 1) return true;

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

    private boolean onTouchDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        touchDownX = x;
        touchDownY = y;
        scrollAtTouch = scrollOffset;
        draggingSegment = false;
        segmentMoved = false;
        scrolling = false;
        touching = true;
        touchedIndex = -1;

        // Touching any segment marks it for selection on a tap; only touching the one already
        // selected arms a drag, remembering its start so moves apply as an offset.
        if (isInTrackArea(y)) {
            long virtualMs = xToTime(x);
            if (virtualMs >= 0) {
                int index = segmentIndexAt(virtualMs);
                if (index >= 0) {
                    touchedIndex = index;
                    if (index == selectedIndex) {
                        draggingSegment = true;
                        dragIndex = index;
                        dragStartMs = segments.get(index).timelineStartMs;
                    }
                }
            }
        }

        // Keeps parent views from taking over the gesture; released again in onTouchUp.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /** Restarts move tracking from the pointer left at index 0 after another pointer lifts. */
    private void rebaseTouch(MotionEvent event) {
        // Takes the first pointer that is not the one lifting. Resetting dragStartMs to the
        // segment's current start keeps it from jumping when dx restarts at zero.
        int remaining = event.getActionIndex() == 0 ? 1 : 0;
        touchDownX = event.getX(remaining);
        touchDownY = event.getY(remaining);
        scrollAtTouch = scrollOffset;
        if (dragIndex >= 0 && dragIndex < segments.size()) {
            dragStartMs = segments.get(dragIndex).timelineStartMs;
        }
        // The rest of a pinch is a scroll, so lifting the last finger is not taken for a tap.
        if (!draggingSegment) scrolling = true;
    }

    private boolean onTouchMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float dx = x - touchDownX;
        float dy = y - touchDownY;
        // Moves use the straight-line distance against an 8 dp slop; the tap check on release
        // tests each axis instead.
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        float slop = 8 * density;

        if (draggingSegment) {
            if (!segmentMoved && dist < slop) return true;
            if (!segmentMoved) {
                segmentMoved = true;
                if (listener != null) listener.onDragStart();
            }
            // The pixel offset becomes time at the current scale: with a 60000 ms total and a 2000
            // px timeline, a 100 px move shifts the start by 3000 ms; starts below 0 are clamped.
            long delta = (long) (dx * (totalDurationMs / (float) getTimelineWidth()));
            long newStart = Math.max(0, dragStartMs + delta);
            if (dragIndex >= 0 && dragIndex < segments.size()) {
                segments.get(dragIndex).timelineStartMs = newStart;
                // The total may change with the moved segment, so updateDuration recomputes it and
                // re-clamps zoom and scroll.
                updateDuration();
                invalidate();
            }
            return true;
        }

        if (!scrolling && dist > slop) {
            scrolling = true;
        }
        if (scrolling) {
            // Content follows the finger: dragging right lowers the offset and brings earlier
            // times under the playhead.
            scrollOffset = scrollAtTouch - dx;
            clampScroll();
            invalidate();
            notifyPlayhead();
        }
        return true;
    }

    private boolean onTouchUp(MotionEvent event) {
        boolean wasScrolling = scrolling;
        boolean wasDragging = segmentMoved;
        touching = false;

        // ACTION_CANCEL also arrives here; only a lift (ACTION_UP) near the down point is a tap.
        if (!wasScrolling && !wasDragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            float dx = x - touchDownX;
            float dy = y - touchDownY;
            if (Math.abs(dx) < 8 * density && Math.abs(dy) < 8 * density) {
                if (touchedIndex >= 0) {
                    selectedIndex = touchedIndex;
                    invalidate();
                    if (listener != null) listener.onSegmentSelected(selectedIndex);
                } else {
                    // A tap on empty track seeks only when it lands right of where time 0 is
                    // drawn; it clears any selection and centers the tapped time.
                    float logicalX = scrollOffset + x;
                    float controlWidth = getControlAreaWidth();
                    if (logicalX >= controlWidth) {
                        long virtualMs = Math.max(0, Math.min(totalDurationMs, xToTime(x)));
                        if (selectedIndex != -1) {
                            selectedIndex = -1;
                            invalidate();
                            if (listener != null) listener.onSegmentSelected(-1);
                        }
                        scrollToTime(virtualMs);
                        notifyPlayhead();
                    }
                }
            }
        } else if (wasScrolling) {
            // Positions were already sent while moving; the final one is sent once more on
            // release.
            notifyPlayhead();
        } else if (wasDragging && dragIndex >= 0 && listener != null) {
            // onSegmentMoved only follows a drag that passed the slop.
            listener.onSegmentMoved(dragIndex);
        }

        draggingSegment = false;
        segmentMoved = false;
        scrolling = false;
        touchedIndex = -1;
        dragIndex = -1;
        getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    private boolean isInTrackArea(float y) {
        return y >= getTrackTop() && y <= getTrackBottom();
    }

    private float timeToX(long ms) {
        float controlWidth = getControlAreaWidth();
        float timelineWidth = getTimelineWidth();
        // Example: view 1000 px, timeline 2000 px, total 60000 ms, scroll 0: time 0 maps to 500
        // px, the playhead, and 30000 ms to 1500 px.
        return controlWidth + ((float) ms / totalDurationMs) * timelineWidth - scrollOffset;
    }

    private long xToTime(float x) {
        float controlWidth = getControlAreaWidth();
        float timelineWidth = getTimelineWidth();
        // Inverse of timeToX, truncated toward zero; x left of where time 0 is drawn gives
        // negative times.
        return (long) (((x + scrollOffset - controlWidth) / timelineWidth) * totalDurationMs);
    }

    private float getControlAreaWidth() {
        return viewWidth * 0.5f;
    }

    private float getTimelineWidth() {
        // At zoom 1, 30 s of timeline spans one view width and shorter timelines still get a full
        // width: in a 1000 px view, 60000 ms gives 2000 px and 10000 ms gives 1000 px.
        float minWidth = viewWidth * zoomLevel;
        float byDuration = (totalDurationMs / 30_000f) * viewWidth * zoomLevel;
        return Math.max(minWidth, byDuration);
    }

    private float getContentWidth() {
        return getControlAreaWidth() + getTimelineWidth();
    }

    private float getRulerLabelBaseline() {
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float tickTop = rulerTop - 16 * density;
        // Labels sit 4 dp above the top of the 16 dp major ticks, lifted by the descent so
        // descenders clear the ticks.
        return tickTop - 4 * density - fm.descent;
    }

    private float getTrackTop() {
        return rulerTop + trackTopPadding;
    }

    private float getTrackBottom() {
        return getTrackTop() + trackHeight;
    }

    private int segmentColor(InsertSegment segment) {
        return segment.getType() == InsertSegment.Type.INSERTED
                ? 0xFF54C781
                : 0xFF14A3FF;
    }

    private int withAlpha(int color, float alpha) {
        int a = Math.round(255 * alpha);
        // Replaces the alpha byte; 0.20 gives 51.
        return (color & 0x00FFFFFF) | (a << 24);
    }

    private void updateDuration() {
        long maxEnd = 0;
        for (InsertSegment segment : segments) {
            maxEnd = Math.max(maxEnd, segment.getTimelineEndMs());
        }
        // Max zoom and max scroll both depend on the total, so both are re-clamped after it
        // changes.
        totalDurationMs = maxEnd > 0 ? maxEnd : 30_000;
        zoomLevel = Math.max(1f, Math.min(getMaxZoomLevel(), zoomLevel));
        clampScroll();
    }

    private long getCenterTimeMs() {
        // Time under the playhead, clamped to the timeline.
        long centerMs = xToTime(viewWidth / 2f);
        return Math.max(0, Math.min(totalDurationMs, centerMs));
    }

    private void notifyPlayhead() {
        if (listener != null) {
            listener.onPlayheadSeek(getPlayheadVirtualMs());
        }
    }

    private void scrollToTime(long ms) {
        float controlWidth = getControlAreaWidth();
        float timelineWidth = getTimelineWidth();
        // Puts the time at the view center; the offset works out to ms / total * timelineWidth.
        float targetX = controlWidth + ((float) ms / totalDurationMs) * timelineWidth;
        scrollOffset = targetX - viewWidth / 2f;
        clampScroll();
        invalidate();
    }

    // Smallest interval whose ticks are at least 50dp apart
    private long chooseTickInterval() {
        // Example at density 3 (150 px minimum) with a 1000 px view showing 30000 ms: 1000 ms is
        // 33 px, 2000 ms is 67 px and 5000 ms is 167 px, so 5000 is chosen; if even the largest is
        // too dense it is used anyway.
        long[] intervals = {1000, 2000, 5000, 10000, 15000, 30000, 60000, 120000, 300000, 600000};

        float minPx = 50 * density;
        float widthPx = getTimelineWidth();
        // Milliseconds that fit in one view width at the current zoom.
        float visibleMs = viewWidth / widthPx * totalDurationMs;

        for (long interval : intervals) {
            float pixels = (float) interval / visibleMs * viewWidth;
            if (pixels >= minPx) return interval;
        }
        return intervals[intervals.length - 1];
    }

    private float labelX(float tickX, String label) {
        float half = labelPaint.measureText(label) / 2f;
        float pad = 1 * density;
        float min = pad + half;
        float max = viewWidth - pad - half;
        // Labels are kept fully inside the view; a label wider than the view is centered.
        if (max < min) return viewWidth / 2f;
        return Math.max(min, Math.min(max, tickX));
    }

    private float clampToStroke(float x) {
        // Keeps lines at least half a stroke inside the view so edge ticks are not cut in half.
        float half = Math.max(0.5f, tickPaint.getStrokeWidth() / 2f);
        return Math.max(half, Math.min(viewWidth - half, x));
    }

    private float getMaxZoomLevel() {
        if (viewWidth > 0 && totalDurationMs > 1000) {
            // Example: density 3, total 60000 ms and width 1000 px give 9; the result is capped at
            // 30, and a zero width or a total of 1000 ms or less allows no zoom.
            float by10ms = density * 50f * totalDurationMs / (viewWidth * 1000L);
            return Math.max(1f, Math.min(30f, by10ms));
        }
        return 1f;
    }

    private String formatTime(long ms) {
        // Minutes and zero-padded seconds with fractions dropped: 125000 ms gives 2:05.
        long sec = ms / 1000;
        long m = sec / 60;
        long s = sec % 60;
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    private void clampScroll() {
        float contentWidth = getContentWidth();
        // The control area is half the width, so the maximum equals the timeline width, which puts
        // the end of the timeline under the playhead.
        float maxScroll = Math.max(0, contentWidth - viewWidth / 2f);
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zooms around the pinch focus: the fraction of timeline under the focus is kept there
            // after rescaling. A focus left of time 0 uses fraction 0, pinning time 0 at the focus
            // before clamping.
            float spanX = detector.getFocusX();
            float rulerStart = getControlAreaWidth();
            float totalX = scrollOffset + spanX;
            float oldRatio = totalX > rulerStart
                    ? (totalX - rulerStart) / getTimelineWidth()
                    : 0f;

            zoomLevel *= detector.getScaleFactor();
            zoomLevel = Math.max(1f, Math.min(getMaxZoomLevel(), zoomLevel));

            float newTotalX = rulerStart + oldRatio * getTimelineWidth();
            scrollOffset = newTotalX - spanX;
            clampScroll();
            invalidate();
            notifyPlayhead();
            return true;
        }
    }
}
