/*
 * Draws a thin seek bar of merged tracks, each a colored span placed on a shared time axis, with a
 * round thumb at the current position. setTracks lays the spans out one after another, pulling
 * each later span back by its overlap with the previous one, and sets the total that drawing and
 * touch mapping divide by. Touching or dragging maps the x position to a time and to the span
 * there, stores both as the current position and selection, and reports them through
 * SegmentListener. Only the selected span is drawn undimmed.
 */
package com.welteno.audio.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welteno.audio.editor.model.MergeTrack;

import java.util.ArrayList;
import java.util.List;

public class MergeSegmentBar extends View {

    public interface SegmentListener {
        /**
         * The index comes from indexAtPosition.
         */
        void onPositionChanged(long virtualMs, int segmentIndex);
    }

    private final List<SegmentSpan> spans = new ArrayList<>();
    private Paint segmentPaint;
    private Paint overlayPaint;
    private Paint capPaint;
    private Paint thumbPaint;
    private Paint dividerPaint;
    private Paint trackPaint;

    private SegmentListener listener;
    /**
     * -1, or any index outside the spans, leaves every span dimmed.
     */
    private int selectedIndex = -1;
    /**
     * Kept between 0 and totalDurationMs.
     */
    private long currentPositionMs = 0;
    private long totalDurationMs = 0;

    private float density;
    private float barHeight;
    private float edgePadding;

    public MergeSegmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        density = getResources().getDisplayMetrics().density;
        barHeight = 4f * density;
        // Edge padding is also the thumb radius, so the thumb stays inside the view at both ends.
        edgePadding = 6f * density;

        segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentPaint.setStyle(Paint.Style.FILL);

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(0x60000000);
        overlayPaint.setStyle(Paint.Style.FILL);

        capPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        capPaint.setColor(0xFFFFFFFF);
        capPaint.setStrokeWidth(2f * density);
        capPaint.setStrokeCap(Paint.Cap.ROUND);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(0xFFFFFFFF);
        thumbPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(0x40FFFFFF);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(1f);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(0x1AFFFFFF);
        trackPaint.setStyle(Paint.Style.FILL);
    }

    public void setTracks(java.util.List<MergeTrack> tracks) {
        spans.clear();
        totalDurationMs = 0;
        if (tracks != null) {
            for (int i = 0; i < tracks.size(); i++) {
                MergeTrack track = tracks.get(i);
                long duration = track.getEffectiveDurationMs();
                // Each span starts at the latest end so far minus its overlap with the previous
                // track, clamped at 0: tracks of 10000 and 8000 ms overlapping by 2000 give spans
                // 0 to 10000 and 8000 to 16000, total 16000.
                long start = totalDurationMs;
                if (i > 0) {
                    start = Math.max(0, start - track.getOverlapWithPreviousMs());
                }
                spans.add(new SegmentSpan(track.getColor(), duration, start));
                // The total is the latest end, so a span that ends earlier never shrinks it.
                totalDurationMs = Math.max(totalDurationMs, start + duration);
            }
        }
        invalidate();
    }

    public void setCurrentPositionMs(long ms) {
        // Clamped to the current total, so a call before setTracks gives 0.
        currentPositionMs = Math.max(0, Math.min(totalDurationMs, ms));
        invalidate();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    public int indexAtPosition(long positionMs) {
        // Searched from the end so the later span wins in an overlap: with spans 0 to 10000 and
        // 8000 to 16000, 9000 ms gives 1. A position at or past the total maps to the last span.
        for (int i = spans.size() - 1; i >= 0; i--) {
            SegmentSpan s = spans.get(i);
            if (positionMs >= s.startMs && positionMs < s.startMs + s.durationMs) {
                return i;
            }
        }
        if (!spans.isEmpty() && positionMs >= totalDurationMs) {
            return spans.size() - 1;
        }
        return -1;
    }

    public void setOnSegmentListener(SegmentListener listener) {
        this.listener = listener;
    }

    public long getCurrentPositionMs() {
        return currentPositionMs;
    }

    public long getTotalDurationMs() {
        return totalDurationMs;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;

        float padX = edgePadding;
        float right = w - padX;
        float trackW = Math.max(1, right - padX);
        float cy = h / 2f;
        float top = cy - barHeight / 2f;
        float bottom = cy + barHeight / 2f;

        RectF trackRect = new RectF(padX, top, right, bottom);
        canvas.drawRoundRect(trackRect, barHeight / 2f, barHeight / 2f, trackPaint);

        // The empty track background is drawn even without spans.
        if (spans.isEmpty() || totalDurationMs <= 0) return;

        canvas.save();
        canvas.clipRect(padX, top, right, bottom);

        for (int i = 0; i < spans.size(); i++) {
            SegmentSpan span = spans.get(i);
            // Span edges are proportional to time across the padded track width.
            float startX = padX + (span.startMs / (float) totalDurationMs) * trackW;
            float endX = padX + ((span.startMs + span.durationMs) / (float) totalDurationMs) * trackW;

            segmentPaint.setColor(span.color);
            RectF rect = new RectF(startX, top, endX, bottom);
            canvas.drawRoundRect(rect, barHeight / 2f, barHeight / 2f, segmentPaint);

            if (i != selectedIndex) {
                canvas.drawRect(rect, overlayPaint);
            }

            // A faint divider marks the end of each span wider than 1 px.
            if (endX - startX > 1f) {
                canvas.drawLine(endX, top, endX, bottom, dividerPaint);
            }
        }

        canvas.restore();

        float thumbX = padX + (currentPositionMs / (float) totalDurationMs) * trackW;
        // The thumb center stays within the padded track.
        thumbX = Math.max(padX, Math.min(right, thumbX));
        canvas.drawCircle(thumbX, cy, edgePadding, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With nothing to seek, touches are declined.
        if (totalDurationMs <= 0 || spans.isEmpty()) return false;
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN
                && event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }

        float x = event.getX();
        float padX = edgePadding;
        float right = getWidth() - edgePadding;
        float trackW = Math.max(1, right - padX);
        // Example: width 1000 px at density 2 gives padding 12 and a 976 px track; a touch at 500
        // is ratio 0.5, or 8000 ms of 16000. Touches in the padding clamp to the ends.
        float ratio = (Math.max(padX, Math.min(right, x)) - padX) / trackW;
        long newPos = Math.max(0, Math.min(totalDurationMs, (long) (ratio * totalDurationMs)));
        currentPositionMs = newPos;

        int index = indexAtPosition(currentPositionMs);
        if (index != selectedIndex) {
            selectedIndex = index;
        }
        invalidate();

        // Sent on every down and move, even when the position did not change.
        if (listener != null) {
            listener.onPositionChanged(currentPositionMs, index);
        }
        return true;
    }

    private static class SegmentSpan {
        final int color;
        final long durationMs;
        final long startMs;

        SegmentSpan(int color, long durationMs, long startMs) {
            this.color = color;
            this.durationMs = durationMs;
            this.startMs = startMs;
        }
    }
}
