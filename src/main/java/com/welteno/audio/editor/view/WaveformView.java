/*
 * Draws an audio waveform as rounded bars in a strip that can be zoomed and scrolled sideways,
 * with a time ruler above it, an optional selection range with two handles, and a playback cursor
 * whose grab head sits below the bars. Selection and playback positions are stored as fractions
 * 0..1 of the waveform, and toViewX and toWaveformFraction map them to view pixels through
 * zoomLevel, scrollOffset and the side padding. onSizeChanged sets the vertical bands that drawing
 * and hit tests depend on. onTouchEvent passes every event to a ScaleGestureDetector for pinch
 * zoom, then sends single-finger gestures to a playhead drag, a handle drag, a scroll or a
 * tap-to-seek. Results are reported through the two listener interfaces.
 */
package com.welteno.audio.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welteno.audio.editor.R;

import java.util.Locale;

public class WaveformView extends View {

    /**
     * Touch callbacks: onSeek gets the clamped playback fraction during a playhead drag and on an
     * accepted tap. onDragStart and onDragEnd bracket a selection handle drag only, and
     * onSelectionChanged fires after each handle move.
     */
    public interface OnWaveformTouchListener {
        void onSeek(float progressPercent);
        default void onDragStart() {}
        void onSelectionChanged(float startPercent, float endPercent);
        default void onDragEnd() {}
    }

    /**
     * onZoomChanged gets the clamped level after every pinch step and every setZoomAt or
     * setZoomLevel call. onZoomStart and onZoomEnd bracket pinch gestures only.
     */
    public interface OnZoomChangeListener {
        void onZoomChanged(float newZoomLevel);
        default void onZoomStart() {}
        default void onZoomEnd() {}
    }

    // --- Paints ---
    private Paint waveformPaint;
    private Paint selectedWaveformPaint;
    private Paint backgroundPaint;
    private Paint cursorPaint;
    private Paint handlePaint;
    private Paint selectionBorderPaint;
    private Paint tickPaint;
    private Paint textPaint;
    private Drawable startHandleDrawable;
    private Drawable endHandleDrawable;
    private Drawable playheadDrawable;

    // --- Layout ---
    private int viewWidth;
    private int viewHeight;
    /**
     * Vertical band of the bars, computed in onSizeChanged; the ruler text sits above waveformTop
     * and the playhead head sits below waveformBottom.
     */
    private int waveformTop;
    private int waveformBottom;

    // --- Data ---
    private float[] amplitudes = new float[0];
    private float playbackProgress = 0f;
    private boolean playbackCursorVisible = false;
    /**
     * setSelection keeps 0 <= start <= end <= 1, and handle drags also keep the two at least
     * getMinSelectionWidth apart.
     */
    private float selectionStart = 0f;
    private float selectionEnd = 1f;
    private boolean showSelection = false;
    /**
     * When true, the region outside [selectionStart, selectionEnd] is the selected one for bar
     * colouring, taps and playhead snapping.
     */
    private boolean invertSelection = false;
    private long totalDurationMs = 0L;

    // --- Zoom/Scroll ---
    private float zoomLevel = 1.0f;
    /**
     * Kept within 0..(content width minus viewport width) by clampScrollOffset.
     */
    private float scrollOffset = 0f;  // in pixels, scrolled distance

    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 50.0f;

    private ScaleGestureDetector scaleDetector;

    // --- Interaction ---
    private OnWaveformTouchListener touchListener;
    private OnZoomChangeListener zoomListener;
    private boolean isDraggingSelection = false;
    /**
     * -1 means no handle, 0 the start handle, 1 the end handle.
     */
    private int selectedHandle = -1;
    /**
     * Set when a second pointer appears and stays set until UP or CANCEL, so the rest of that
     * gesture neither seeks nor scrolls.
     */
    private boolean isMultiTouch = false;
    /**
     * Scroll position during a drag is computed from these two anchors rather than added up per
     * move, so rounding errors do not accumulate.
     */
    private float touchDownX;
    private float touchDownScrollOffset;
    private boolean isScrolling = false;
    /**
     * Used as the grab distance for selection handles, and divided by 3 as the distance a finger
     * must move before scrolling starts.
     */
    private float touchSlop;
    private float handleHitRadius;
    private float handleRadius;
    private float cursorMargin;
    private float labelPadding;
    private float labelEdgePadding;
    private float handleDrawableSize;
    private float handleHeight;
    private float playheadWidth;
    private float bottomOffset;
    private int bottomGapPx;
    /**
     * Distance between the finger and the handle at grab time, subtracted on each move so the
     * handle does not jump under the finger.
     */
    private float dragOffset;
    private boolean isDraggingPlayback = false;
    private float playbackDragOffset = 0f;
    private float amplitudeScale = 1f;
    private boolean useFixedSidePadding = false;
    private float fixedSidePaddingPx = 0f;

    /**
     * Sizes are zero until onSizeChanged runs, and both onDraw and onTouchEvent return early until
     * then.
     */
    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    // ================================================================
    // DRAWING
    // ================================================================

    private void drawTimeline(Canvas canvas) {
        if (totalDurationMs <= 0L) return;
        float contentWidth = getWaveformContentWidth();
        float timeline_y = waveformTop;

        long tickIntervalMs = getTickIntervalMs();

        float visibleStartMs = ((scrollOffset - getContentSidePadding()) / contentWidth) * totalDurationMs;
        float visibleEndMs = ((scrollOffset + getTimelineViewportWidth() - getContentSidePadding()) / contentWidth) * totalDurationMs;
        float drawStartMs = Math.max(0L, visibleStartMs);
        float drawEndMs = Math.min(totalDurationMs, visibleEndMs);

        // Rounds the start down to a multiple of the interval and then up if it fell before the
        // visible start. For example, start 2300 with an interval of 1000 gives 3000.
        long firstTickMs = (long) (drawStartMs / tickIntervalMs) * tickIntervalMs;
        if (firstTickMs < drawStartMs) {
            firstTickMs += tickIntervalMs;
        }

        float majorTickH = getResources().getDisplayMetrics().density * 16f;
        float minorTickH = getResources().getDisplayMetrics().density * 8f;

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Baseline chosen so the text's descent ends labelPadding above the waveform band.
        float textY = waveformTop - labelPadding - fm.descent;

        // Starts one interval earlier so the minor ticks of the major tick just left of the view
        // still get drawn. Stops one interval past the visible end, but never past the duration.
        long currentTickMs = Math.max(0L, firstTickMs - tickIntervalMs);
        long maxTickMs = Math.min((long) drawEndMs + tickIntervalMs, totalDurationMs);

        while (currentTickMs <= maxTickMs) {
            if (currentTickMs < 0) {
                currentTickMs += tickIntervalMs;
                continue;
            }

            float x = toViewX(currentTickMs / (float) totalDurationMs);
            // The 50 px margin lets ticks just off-screen still draw their labels, which
            // clampLabelX then pulls back into view.
            if (x < -50 || x > viewWidth + 50) {
                currentTickMs += tickIntervalMs;
                continue;
            }

            canvas.drawLine(x, timeline_y, x, timeline_y + majorTickH, tickPaint);

            String label = formatTime(currentTickMs);
            float labelX = clampLabelX(x, label);
            canvas.drawText(label, labelX, textY, textPaint);

            // Minor tick marks between major ticks (subdivide into 10 parts)
            for (int i = 1; i < 10; i++) {
                // Integer arithmetic, so a 1000 ms interval gives minor ticks every 100 ms. Minor
                // ticks at or past the end of the audio are not drawn.
                long minorMs = currentTickMs + (tickIntervalMs * i / 10L);
                if (minorMs >= totalDurationMs) break;
                float minorX = toViewX(minorMs / (float) totalDurationMs);
                if (minorX < -50 || minorX > viewWidth + 50) continue;

                // The halfway subdivision is drawn at major-tick height.
                float minorH = (i == 5) ? majorTickH : minorTickH;
                canvas.drawLine(minorX, timeline_y, minorX, timeline_y + minorH, tickPaint);
            }

            currentTickMs += tickIntervalMs;
        }
    }

    /**
     * The format is chosen by the total duration, not by the tick's own value, so all labels share
     * one style. For example, a 2 h file at 3725000 ms gives "01:02:05", a 90 s file at 75000 ms
     * gives "01:15", and a 30 s file at 5000 ms gives "5s".
     */
    private String formatTime(long ms) {
        long totalSec = ms / 1000;
        long totalDurSec = totalDurationMs / 1000;

        long hours = totalSec / 3600;
        long minutes = (totalSec / 60) % 60;
        long seconds = totalSec % 60;

        if (totalDurSec >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        if (totalDurSec >= 60) {
            return String.format(Locale.US, "%02d:%02d", totalSec / 60, seconds);
        }
        return String.format(Locale.US, "%ds", seconds);
    }

    /**
     * Pick the smallest tick interval whose on-screen spacing is at least 72dp.
     */
    private long getTickIntervalMs() {
        float visibleMs = totalDurationMs * getTimelineViewportWidth() / getWaveformContentWidth();

        long[] options = {1000, 2000, 5000, 10000, 15000, 30000, 60000, 120000, 300000, 600000};
        float minGap = getResources().getDisplayMetrics().density * 72f;

        for (long opt : options) {
            float gap = opt / visibleMs * getTimelineViewportWidth();
            if (gap >= minGap) {
                return opt;
            }
        }
        // Used when even ten-minute ticks would be closer than the minimum gap.
        return 600000;
    }

    /**
     * The text is centre-aligned, so x is the label's centre. It is pulled inward so the whole
     * label stays labelEdgePadding inside the view, and it is centred in the view when the label
     * is wider than the view.
     */
    private float clampLabelX(float x, String label) {
        float halfWidth = textPaint.measureText(label) / 2f;
        if (halfWidth <= 0f) {
            return x;
        }

        float minX = labelEdgePadding + halfWidth;
        float maxX = viewWidth - labelEdgePadding - halfWidth;
        if (maxX < minX) {
            return viewWidth / 2f;
        }

        return Math.max(minX, Math.min(maxX, x));
    }

    /**
     * Clamp scroll offset to valid range.
     */
    private void clampScrollOffset() {
        float maxScroll = getContentWidth() - getTimelineViewportWidth();
        scrollOffset = Math.max(0f, Math.min(maxScroll, scrollOffset));
    }

    /**
     * Keeps the playhead inside the selected region. Normally it is clamped into [start, end].
     * When inverted, positions outside pass through clamped to 0..1, and positions inside are
     * pushed to the nearer edge, with ties going to the start. For example, with start 0.3 and end
     * 0.6, 0.4 becomes 0.3 and 0.5 becomes 0.6.
     */
    private float snapToSelectionEdge(float progress) {
        if (!invertSelection) {
            return Math.max(selectionStart, Math.min(selectionEnd, progress));
        }

        if (progress <= selectionStart || progress >= selectionEnd) {
            return Math.max(0f, Math.min(1f, progress));
        }

        return Math.abs(progress - selectionStart) <= Math.abs(selectionEnd - progress)
                ? selectionStart
                : selectionEnd;
    }

    /**
     * Draws only the handles; the selected range itself shows through bar colours in
     * drawAmplitudes.
     */
    private void drawSelection(Canvas canvas) {
        float leftX = toViewX(selectionStart);
        float rightX = toViewX(selectionEnd);
        drawSelectionHandle(canvas, leftX, true);
        drawSelectionHandle(canvas, rightX, false);
    }

    /**
     * Skipped when more than cursorMargin off-screen. The head is handleHeight tall below the band
     * and is cut short at the bottom of the view.
     */
    private void drawPlaybackCursor(Canvas canvas) {
        float progressX = toViewX(playbackProgress);
        if (progressX < -cursorMargin || progressX > viewWidth + cursorMargin) {
            return;
        }
        canvas.drawLine(progressX, waveformTop, progressX, waveformBottom, cursorPaint);

        float localTop = waveformBottom + bottomOffset;
        float localBottom = Math.min(viewHeight, localTop + handleHeight);
        if (playheadDrawable != null) {
            int half = Math.round(playheadWidth / 2f);
            int cxInt = Math.round(progressX);
            int iTop = Math.round(localTop);
            int iBottom = Math.round(localBottom);
            playheadDrawable.setBounds(cxInt - half, iTop, cxInt + half, iBottom);
            playheadDrawable.draw(canvas);
        }
    }

    /**
     * Each amplitude gets a slot of contentWidth / count pixels, and the bar fills 75% of it with
     * a minimum of 1 px; the corner radius of half the width makes a pill shape. Only indices in
     * the visible pixel range are looped over, widened by 1 before and 2 after. For example, 1000
     * amplitudes over 4000 px give a 4 px step and 3 px bars, and a visible x range of 800..1200
     * loops over indices 199..302.
     */
    private void drawAmplitudes(Canvas canvas, int centerY, int waveformHeight) {
        float contentWidth = getWaveformContentWidth();

        // Full amplitude reaches 42% of the band height on each side of the centre, so it covers
        // 84% of the band.
        float heightScale = waveformHeight * 0.42f;
        int dataCount = amplitudes.length;
        float step = contentWidth / dataCount;
        float drawnWidth = Math.max(1f, 0.75f * step);

        float visibleStartX = scrollOffset - getContentSidePadding();
        float visibleEndX = scrollOffset + getTimelineViewportWidth() - getContentSidePadding();
        int startIdx = Math.max(0, (int) (visibleStartX / step) - 1);
        int endIdx = Math.min(dataCount, (int) (visibleEndX / step) + 2);

        float selLeft = -1f, selRight = -1f;
        if (showSelection) {
            selLeft = toViewX(selectionStart);
            selRight = toViewX(selectionEnd);
        }

        for (int i = startIdx; i < endIdx; i++) {
            float contentLeft = getContentSidePadding() + i * step;
            float left = contentLeft - scrollOffset;
            float right = left + drawnWidth;

            // Skip bars entirely outside the visible area
            if (right < getTimelineLeft() || left > getTimelineRight()) continue;

            // The 0.02 floor keeps silent samples visible as thin bars, and clamping after the
            // scale keeps boosted bars inside the band.
            float amplitude = Math.max(0.02f, amplitudes[i] * amplitudeScale);
            amplitude = Math.min(1f, amplitude);
            float barHeight = amplitude * heightScale;
            float top = centerY - barHeight;
            float bottom = centerY + barHeight;
            float barCenterX = left + (drawnWidth / 2f);
            boolean isSelected = false;
            if (showSelection) {
                // A bar counts as selected when its centre lies between the handle positions. With
                // invertSelection on, this flips, which also colours every bar as selected when
                // showSelection is off.
                isSelected = barCenterX >= selLeft && barCenterX <= selRight;
            }
            if (invertSelection) isSelected = !isSelected;
            Paint paint = isSelected ? selectedWaveformPaint : waveformPaint;
            canvas.drawRoundRect(left, top, right, bottom, drawnWidth / 2f, drawnWidth / 2f, paint);
        }
    }

    // ================================================================
    // TOUCH HANDLING
    // ================================================================

    private boolean handleTouchDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        touchDownX = x;
        touchDownScrollOffset = scrollOffset;
        isDraggingSelection = false;
        isDraggingPlayback = false;
        isScrolling = false;
        dragOffset = 0f;
        playbackDragOffset = 0f;
        selectedHandle = -1;

        if (isTouchingPlayhead(x, y)) {
            isDraggingPlayback = true;
            // Remembers where the finger sits relative to the cursor so the cursor keeps that
            // offset while dragging.
            playbackDragOffset = x - toViewX(playbackProgress);
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }

        if (showSelection) {
            float leftHandleX = toViewX(selectionStart);
            float rightHandleX = toViewX(selectionEnd);
            float leftDistanceX = x - leftHandleX;
            float leftDist = Math.abs(leftDistanceX);
            float rightDistanceX = x - rightHandleX;
            float rightDist = Math.abs(rightDistanceX);

            if (leftDist <= touchSlop && leftDist <= rightDist) {
                selectedHandle = 0;
                isDraggingSelection = true;
                dragOffset = leftDistanceX;
                if (touchListener != null) touchListener.onDragStart();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            } else if (rightDist <= touchSlop) {
                selectedHandle = 1;
                isDraggingSelection = true;
                dragOffset = rightDistanceX;
                if (touchListener != null) touchListener.onDragStart();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        // Keep the parent from intercepting the drag
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /**
     * During a playhead drag, the grab-corrected x is turned into a fraction, snapped into the
     * selected region, clamped and reported on every move. Otherwise scrolling starts once the
     * finger passes a third of touchSlop, which is about 9.3 dp. Scroll follows the finger from
     * the down anchor: with an anchor of 300 and dx of 50, the offset becomes 250, showing earlier
     * audio.
     */
    private boolean handleTouchMove(MotionEvent event) {
        float x = event.getX();

        if (isDraggingPlayback) {
            float currentX = x - playbackDragOffset;
            float rawProgress = toWaveformFraction(currentX);
            float progress = snapToSelectionEdge(rawProgress);
            progress = Math.max(0f, Math.min(1f, progress));
            setPlaybackProgress(progress);
            if (touchListener != null) touchListener.onSeek(progress);
            return true;
        }

        if (isDraggingSelection && selectedHandle != -1) {
            dragSelectionHandle(x);
            return true;
        }

        float dx = x - touchDownX;
        if (!isScrolling && Math.abs(dx) > touchSlop / 3f) {
            isScrolling = true;
        }
        if (isScrolling) {
            scrollOffset = touchDownScrollOffset - dx;
            clampScrollOffset();
            invalidate();
        }
        return true;
    }

    /**
     * Only a real ACTION_UP with no scroll or drag counts as a tap. A tap seeks only when it lands
     * in the selected region and is otherwise ignored. Taps in the side padding give fractions
     * outside 0..1, which fail the check unless the selection is inverted.
     */
    private boolean handleTouchUp(MotionEvent event) {
        boolean wasDraggingSelection = isDraggingSelection;
        if (!isScrolling && !wasDraggingSelection && !isDraggingPlayback
                && event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float progress = toWaveformFraction(x);
            if (!isInsideSelection(progress)) {
                resetTouchState();
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
            setPlaybackProgress(progress);
            // Reports playbackProgress, which has already been clamped to 0..1 by
            // setPlaybackProgress.
            if (touchListener != null) touchListener.onSeek(playbackProgress);
        }
        if (wasDraggingSelection && touchListener != null) {
            touchListener.onDragEnd();
        }
        resetTouchState();
        getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    /**
     * Sizes are given in dp and multiplied by density. Text size uses scaledDensity so it follows
     * the user's font scale. For example, touchSlop and handleHitRadius are both 28 dp,
     * handleRadius is 14 dp, and the playhead is 19 dp wide and tall.
     */
    private void initPaints(Context context) {
        float density = getResources().getDisplayMetrics().density;
        handleHitRadius = 28f * density;
        handleRadius = handleHitRadius / 2f;
        touchSlop = handleRadius * 2f;  // same as handleHitRadius
        cursorMargin = 2f * density;
        labelPadding = 8f * density;
        labelEdgePadding = 1f * density;
        handleDrawableSize = 16f * density;
        handleHeight = 19f * density;
        playheadWidth = handleHeight;
        bottomOffset = 0f * density;
        bottomGapPx = (int) (40f * density);

        startHandleDrawable = ContextCompat.getDrawable(context, R.drawable.leftright_b);
        endHandleDrawable = ContextCompat.getDrawable(context, R.drawable.rightleft_b);
        playheadDrawable = ContextCompat.getDrawable(context, R.drawable.ic_audio_cursor);

        Paint.Style fill = Paint.Style.FILL;
        Paint.Style stroke = Paint.Style.STROKE;

        // Unselected waveform
        waveformPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        waveformPaint.setColor(0x66999999);
        waveformPaint.setStyle(fill);

        // Selected waveform
        selectedWaveformPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedWaveformPaint.setColor(0xFF14A3FF);
        selectedWaveformPaint.setStyle(fill);

        // Waveform background
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0x2814A3FF);
        backgroundPaint.setStyle(fill);

        // Playhead cursor
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(0xFFFB8D34);
        cursorPaint.setStrokeWidth(1f * density);
        cursorPaint.setStyle(stroke);

        // Handle fill
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(0xFF14A3FF);
        handlePaint.setStyle(fill);

        // Selection border
        selectionBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionBorderPaint.setColor(0xFF14A3FF);
        selectionBorderPaint.setStrokeWidth(2f * density);
        selectionBorderPaint.setStyle(stroke);

        // Timeline ticks
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(0x66999999);
        tickPaint.setStrokeWidth(1f * density);
        tickPaint.setStyle(stroke);

        // Timeline text
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(11.5f * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Created here so it exists before the first touch event reaches onTouchEvent.
        scaleDetector = new ScaleGestureDetector(context, new PinchZoomListener());
    }

    // Hit test for the playhead drawable below the waveform, with a touch tolerance
    private boolean isTouchingPlayhead(float x, float y) {
        // A hidden cursor cannot be grabbed, so the touch falls through to handles or scrolling.
        if (!playbackCursorVisible) {
            return false;
        }

        float progressX = toViewX(playbackProgress);
        float localTop = waveformBottom + bottomOffset;
        float localBottom = Math.min(viewHeight, localTop + handleHeight);
        float yTolerance = 12f * getResources().getDisplayMetrics().density;

        // The horizontal reach is the larger of half the playhead width (9.5 dp) and half of
        // touchSlop (14 dp), plus the 12 dp tolerance, giving 26 dp on each side of the cursor.
        // Vertically, the head rectangle is extended by 12 dp above and below.
        float hitRadius = Math.max(playheadWidth / 2f, touchSlop / 2f);
        return x >= progressX - hitRadius - yTolerance
                && x <= progressX + hitRadius + yTolerance
                && y >= localTop - yTolerance
                && y <= localBottom + yTolerance;
    }

    /**
     * Endpoints count as inside in both modes. With the default 0..1 selection and no inversion,
     * every tap on the waveform passes.
     */
    private boolean isInsideSelection(float pos) {
        if (invertSelection) {
            return pos <= selectionStart || pos >= selectionEnd;
        }
        return pos >= selectionStart && pos <= selectionEnd;
    }

    // ================================================================
    // COORDINATE CONVERSION
    // ================================================================

    private float getContentWidth() {
        return getTimelineViewportWidth() * zoomLevel;
    }

    private float getTimelineRight() {
        return viewWidth;
    }

    /**
     * The floor of 1 avoids division by zero before layout.
     */
    private float getTimelineViewportWidth() {
        return Math.max(1f, getTimelineRight() - getTimelineLeft());
    }

    /**
     * Width that maps to fractions 0..1, with side padding removed from both ends and a floor of
     * 1.
     */
    private float getWaveformContentWidth() {
        return Math.max(1f, getContentWidth() - (getContentSidePadding() * 2f));
    }

    /**
     * Convert a normalized waveform position [0..1] to view X.
     */
    private float toViewX(float normalized) {
        return getContentSidePadding() + normalized * getWaveformContentWidth() - scrollOffset;
    }

    /**
     * Convert a view X to a normalized waveform position.
     */
    private float toWaveformFraction(float viewX) {
        return (viewX + scrollOffset - getContentSidePadding()) / getWaveformContentWidth();
    }

    private float getTimelineLeft() {
        return 0f;
    }

    /**
     * The fraction is clamped to 0..1, then each handle is kept at least getMinSelectionWidth from
     * the other. For example, with end at 0.5 and a minimum of 0.001, dragging the start handle to
     * 0.7 leaves start at 0.499. The listener is told after every move.
     */
    private void dragSelectionHandle(float touchX) {
        float fraction = toWaveformFraction(touchX - dragOffset);
        fraction = Math.max(0f, Math.min(1f, fraction));

        if (selectedHandle == 0) {
            selectionStart = Math.max(0f, Math.min(fraction, selectionEnd - getMinSelectionWidth()));
        } else if (selectedHandle == 1) {
            selectionEnd = Math.min(1f, Math.max(fraction, selectionStart + getMinSelectionWidth()));
        }

        invalidate();
        OnWaveformTouchListener listener = touchListener;
        if (listener != null) {
            listener.onSelectionChanged(selectionStart, selectionEnd);
        }
    }

    /**
     * Ten milliseconds as a fraction of the duration, with a floor of 0.001. A 5000 ms file gives
     * 0.002 (10 ms), and a 60000 ms file gives 0.001 (60 ms). With no duration the floor is used.
     */
    private float getMinSelectionWidth() {
        if (totalDurationMs <= 0L) {
            return 0.001f;
        }
        return Math.max(0.001f, 10f / totalDurationMs);
    }

    /**
     * Draws a full-height line, a filled circle and an arrow drawable centred at mid-band. Skipped
     * when the handle is more than handleHitRadius off-screen.
     */
    private void drawSelectionHandle(Canvas canvas, float x, boolean isStartHandle) {
        if (x < -handleHitRadius || x > viewWidth + handleHitRadius) {
            return;
        }

        canvas.drawLine(x, waveformTop, x, waveformBottom, selectionBorderPaint);
        int midY = (waveformTop + waveformBottom) / 2;
        canvas.drawCircle(x, midY, handleRadius, handlePaint);

        // The handle drawables swap when the selection is inverted
        Drawable d = isStartHandle ^ invertSelection ? startHandleDrawable : endHandleDrawable;
        if (d != null) {
            int half = Math.round(handleDrawableSize / 2f);
            int cxInt = Math.round(x);
            int left = cxInt - half;
            int top = midY - half;
            int right = cxInt + half;
            int bottom = midY + half;
            d.setBounds(left, top, right, bottom);
            d.draw(canvas);
        }
    }

    /**
     * The default of handleRadius lets handles at 0 and 1 draw fully inside the view. Once
     * setContentSidePaddingPx is called, its fixed value is used from then on.
     */
    private float getContentSidePadding() {
        return useFixedSidePadding ? fixedSidePaddingPx : handleRadius;
    }

    /**
     * Also clears isMultiTouch, which ends the suppression of seeks and scrolling for the next
     * gesture.
     */
    private void resetTouchState() {
        isDraggingSelection = false;
        isDraggingPlayback = false;
        playbackDragOffset = 0f;
        isScrolling = false;
        selectedHandle = -1;
        dragOffset = 0f;
        isMultiTouch = false;
    }

    // ================================================================
    // PUBLIC API
    // ================================================================

    public void scrollToEnd() {
        // At zoom 1 this works out to 0.
        scrollOffset = getContentWidth() - getTimelineViewportWidth();
        clampScrollOffset();
        invalidate();
    }

    public void scrollToStart() {
        // Zero is always in range, so no clamp is needed.
        scrollOffset = 0f;
        invalidate();
    }

    public void setAmplitudeScale(float scale) {
        // Negative values become 0, which draws every bar at the 0.02 minimum height.
        amplitudeScale = Math.max(0f, scale);
        invalidate();
    }

    public void setAmplitudes(float[] amps) {
        // Stores the given array itself. An empty array makes onDraw skip the bars and
        // onTouchEvent ignore touches.
        this.amplitudes = amps != null ? amps : new float[0];
        invalidate();
    }

    public void setContentSidePaddingPx(float sidePaddingPx) {
        // Negative values become 0; scroll is not re-clamped here, and the new padding takes
        // effect on the next draw.
        useFixedSidePadding = true;
        fixedSidePaddingPx = Math.max(0f, sidePaddingPx);
        invalidate();
    }

    public void setInvertSelection(boolean inverted) {
        this.invertSelection = inverted;
        invalidate();
    }

    public void setOnWaveformTouchListener(OnWaveformTouchListener listener) {
        this.touchListener = listener;
    }

    public void setOnZoomChangeListener(OnZoomChangeListener listener) {
        this.zoomListener = listener;
    }

    public void setPlaybackCursorVisible(boolean visible) {
        playbackCursorVisible = visible;
        invalidate();
    }

    public void setPlaybackProgress(float progress) {
        // Clamped to 0..1 only; unlike a playhead drag, this does not snap into the selection.
        playbackProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setSelectedWaveformColor(int color) {
        selectedWaveformPaint.setColor(color);
        invalidate();
    }

    public void setSelection(float start, float end) {
        // Start is clamped first, then end is clamped to [start, 1], so reversed input collapses
        // the range: (0.7, 0.2) becomes 0.7..0.7. The handle-drag minimum width is not enforced
        // here.
        this.selectionStart = Math.max(0f, Math.min(1f, start));
        this.selectionEnd = Math.max(this.selectionStart, Math.min(1f, end));
        invalidate();
    }

    public void setShowSelection(boolean show) {
        this.showSelection = show;
        invalidate();
    }

    public void setTotalDurationMs(long durationMs) {
        // Used for ruler labels and spacing and for the minimum selection width; a value of 0 or
        // less hides the ruler.
        this.totalDurationMs = durationMs;
        invalidate();
    }

    public void setWaveformBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setWaveformColor(int color) {
        waveformPaint.setColor(color);
        invalidate();
    }

    /**
     * Keeps the content under focusX in place: relX is the focus point's share of the old content
     * width, and that share is put back under focusX at the new width. For example, a 400 px
     * viewport going from zoom 1 to 2 with focus 200 and scroll 0 gives relX 0.5 and a new scroll
     * of 200. Clamping can shift this near the ends, and the listener is told even when the level
     * did not change.
     */
    public void setZoomAt(float newZoom, float focusX) {
        float oldZoom = zoomLevel;
        float relX = (scrollOffset + focusX) / (getTimelineViewportWidth() * oldZoom);
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        scrollOffset = relX * getTimelineViewportWidth() * zoomLevel - focusX;
        clampScrollOffset();
        invalidate();
        if (zoomListener != null) zoomListener.onZoomChanged(zoomLevel);
    }

    public void setZoomLevel(float zoom) {
        // Zooms about the horizontal centre of the view.
        setZoomAt(zoom, viewWidth / 2f);
    }

    public float getPlaybackProgress() {
        return playbackProgress;
    }

    public float getSelectionEnd() {
        return selectionEnd;
    }

    public float getSelectionStart() {
        return selectionStart;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    // ================================================================
    // LIFECYCLE
    // ================================================================

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order sets layering: background, bars, cursor, handles, then ruler. Nothing is
        // drawn before a size is known.
        super.onDraw(canvas);
        if (viewWidth <= 0 || viewHeight <= 0) return;

        canvas.drawRect(0f, waveformTop, viewWidth, waveformBottom, backgroundPaint);

        int waveformHeight = waveformBottom - waveformTop;
        int centerY = waveformTop + waveformHeight / 2;

        if (amplitudes.length > 0) {
            drawAmplitudes(canvas, centerY, waveformHeight);
        }
        if (playbackCursorVisible) {
            drawPlaybackCursor(canvas);
        }
        if (showSelection) {
            drawSelection(canvas);
        }
        drawTimeline(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Text height plus labelPadding, rounded up, reserves room for ruler labels. The bottom
        // leaves handleHeight for the playhead head and always keeps the band at least 1 px tall.
        // For example, 30 px of text, 16 px of padding, h 300 and a 38 px head give a band from 46
        // to 262.
        viewWidth = w;
        viewHeight = h;
        // Derive timeline top from actual font metrics so tick text is always visible
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = -fm.ascent + fm.descent;
        waveformTop = (int) Math.ceil(textHeight + labelPadding);
        // Leave room below the waveform for the playhead handle
        waveformBottom = Math.max(waveformTop + 1, (int) (h - handleHeight));
        // The viewport width may have changed, so the old scroll offset can be past the new
        // maximum.
        clampScrollOffset();
    }

    // ================================================================
    // TOUCH
    // ================================================================

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until the view is laid out and has amplitudes.
        if (viewWidth <= 0 || amplitudes.length == 0) return false;

        // Every event is passed to the detector first so it sees all pointers, even those the code
        // below ignores.
        scaleDetector.onTouchEvent(event);

        int action = event.getActionMasked();

        // Any second pointer marks the gesture as multi-touch and keeps the parent from intercepting it.
        if (event.getPointerCount() > 1 || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            isMultiTouch = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        // While a pinch is active, no seek, drag or scroll handling runs.
        if (scaleDetector.isInProgress()) {
            return true;
        }

        // If multi-touch was detected earlier, reset on finger lift
        if (isMultiTouch) {
            // A multi-touch gesture ends with a state reset and no seek. An active handle drag is ended.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (isDraggingSelection && touchListener != null) touchListener.onDragEnd();
                resetTouchState();
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                return handleTouchDown(event);
            case MotionEvent.ACTION_MOVE:
                return handleTouchMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return handleTouchUp(event);
        }
        return super.onTouchEvent(event);
    }

    // Pinch zoom that keeps the focus point in place
    private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float focusX = detector.getFocusX();
            float oldZoom = zoomLevel;
            float relX = (scrollOffset + focusX) / (getTimelineViewportWidth() * oldZoom);
            zoomLevel *= detector.getScaleFactor();
            zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
            scrollOffset = relX * getTimelineViewportWidth() * zoomLevel - focusX;
            clampScrollOffset();
            invalidate();
            if (zoomListener != null) zoomListener.onZoomChanged(zoomLevel);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (zoomListener != null) {
                zoomListener.onZoomStart();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (zoomListener != null) {
                zoomListener.onZoomEnd();
            }
        }
    }
}
