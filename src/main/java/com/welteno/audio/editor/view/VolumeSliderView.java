/*
 * A horizontal tick ruler for picking a volume: a scroll offset in pixels maps linearly to a
 * stepped volume, so the tick under the centre line is the current value. Touch drags move the
 * offset directly, and flings and snap animations run through an OverScroller that computeScroll
 * advances each frame. setScrollValue turns each offset into a clamped, stepped volume and tells
 * the change listener. On release, slideFinishPending holds back the slide-finished callback until
 * the scroller has stopped and any fling has ended.
 */
package com.welteno.audio.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

public class VolumeSliderView extends View {

    public interface VolumeChangeListener {
        void onVolumeChanged(float volume);
    }

    public interface SlideFinishedListener {
        void onSlideFinished(float volume);
    }

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private float density;
    /**
     * Pixels per volume step; volumeToScroll multiplies the step count by this to get an offset.
     */
    private float tickSpacing;
    private float touchDownX;
    private float scrollAtTouchDown;
    /**
     * Distance in pixels from the minVolume tick to the centre line, kept between 0 and
     * volumeToScroll(maxVolume).
     */
    private float scrollOffset;
    private float volume = 1.0f;
    private float minVolume = 0.0f;
    private float maxVolume = 5.0f;
    private float volumeStep = 0.1f;
    /**
     * Stays true after the fling scroller stops until computeScroll sees that and starts the snap
     * to the nearest step.
     */
    private boolean flinging;
    private boolean slideFinishPending;

    private VolumeChangeListener volumeListener;
    private SlideFinishedListener slideFinishedListener;

    public VolumeSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        tickSpacing = 8f * density;
        scroller = new OverScroller(getContext());

        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();

        tickPaint.setColor(0x55ffffff);
        tickPaint.setStrokeWidth(1f * density);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);

        centerPaint.setColor(Color.rgb(0x14, 0xa3, 0xff));
        centerPaint.setStrokeWidth(2f * density);
        centerPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setVolumeRange(float min, float max) {
        minVolume = Math.min(min, max);
        maxVolume = Math.max(min, max);
        // Re-snaps the current volume into the new range without notifying the listener.
        snapToStep(volume, false);
    }

    public float getVolume() {
        return volume;
    }

    public void changeVolumeBy(float delta) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Unlike setVolume, this path notifies the change listener.
        snapToStep(volume + delta, true);
        animateToVolume();
    }

    public void setOnVolumeChangeListener(VolumeChangeListener listener) {
        this.volumeListener = listener;
    }

    public void setOnSlideFinishedListener(SlideFinishedListener listener) {
        this.slideFinishedListener = listener;
    }

    public void setStep(float step) {
        // The floor keeps volumeToScroll and the tick count in onDraw from dividing by zero.
        volumeStep = Math.max(0.001f, step);
        snapToStep(volume, false);
    }

    public void setVolume(float volume) {
        snapToStep(volume, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                touchDownX = event.getX();
                // Moves use the total distance from the down point, so small errors from each
                // event do not add up.
                scrollAtTouchDown = scrollOffset;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                // Dragging left raises the offset and so the volume: down at x=300 with offset 80,
                // then x=260, gives offset 120.
                setScrollValue(scrollAtTouchDown + touchDownX - event.getX(), true);
                return true;

            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float velocityX = velocityTracker.getXVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;

                    if (Math.abs(velocityX) > minFlingVelocity) {
                        // Negated because a rightward finger velocity must lower the offset.
                        fling(-velocityX);
                    } else {
                        animateToVolume();
                    }
                } else {
                    animateToVolume();
                }
                slideFinishPending = true;
                // Fires at once if no animation was started, for example when the offset already
                // sits on a step.
                notifySlideFinishedIfIdle();
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                animateToVolume();
                slideFinishPending = true;
                notifySlideFinishedIfIdle();
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Animation frames notify the listener too, so flings and snaps report each volume
            // they pass.
            setScrollValue(scroller.getCurrX(), true);
            postInvalidateOnAnimation();
        } else if (flinging) {
            flinging = false;
            // The fling stops at an arbitrary pixel, so this snaps it onto the step grid.
            animateToVolume();
        }
        // Runs every frame, so the pending finished callback fires on the first idle frame.
        notifySlideFinishedIfIdle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float centerX = getWidth() / 2f;
        final float centerY = getHeight() / 2f;
        final float shortTick = 8f * density;
        final float longTick = 16f * density;
        final float centerTick = 24f * density;
        // For a range of 0 to 5 with step 0.1 this is 50, so 51 ticks are drawn.
        final int tickCount = Math.round((maxVolume - minVolume) / volumeStep);

        for (int i = 0; i <= tickCount; i++) {
            // Tick i lies i steps right of the minVolume tick; subtracting the offset brings the
            // current value's tick under the centre.
            final float x = centerX + i * tickSpacing - scrollOffset;
            if (x < -tickSpacing || x > getWidth() + tickSpacing) {
                continue;
            }

            // Ticks fade out towards the edges of the view
            float distanceFromCenter = Math.abs(x - centerX);
            // Alpha falls linearly from 140 at the centre to 35 at the edges and beyond.
            int alpha = (int) (Math.max(0f, 1f - distanceFromCenter / Math.max(1f, centerX)) * 105f + 35f);
            // Every fifth tick is long; with step 0.1 that marks each 0.5.
            float h = i % 5 == 0 ? longTick : shortTick;
            tickPaint.setAlpha(alpha);
            canvas.drawLine(x, centerY - h, x, centerY + h, tickPaint);
        }

        canvas.drawLine(centerX, centerY - centerTick, centerX, centerY + centerTick, centerPaint);
    }

    private void fling(float velocityX) {
        flinging = true;
        // Bounds the fling to offsets 0 through the maxVolume offset.
        scroller.fling(Math.round(scrollOffset), 0, Math.round(velocityX), 0, 0,
                Math.round(volumeToScroll(maxVolume)), 0, 0);
        postInvalidateOnAnimation();
    }

private void setScrollValue(float value, boolean notifyVolume) {
        float clampedScroll = Math.max(0f, Math.min(volumeToScroll(maxVolume), value));
        // With 16px spacing, an offset of 50 gives round(3.125) = 3, so min plus three steps.
        int nearestStep = Math.round(clampedScroll / tickSpacing);
        float snappedVolume = minVolume + nearestStep * volumeStep;
        float clampedVolume = Math.max(minVolume, Math.min(maxVolume, snappedVolume));
        // A quarter step absorbs float error in minVolume + n * step, so tiny drifts move only the
        // offset and do not notify.
        float volumeThreshold = Math.max(0.0001f, volumeStep * 0.25f);

        if (Math.abs(clampedVolume - volume) < volumeThreshold) {
            scrollOffset = clampedScroll;
            invalidate();
            return;
        }

        scrollOffset = clampedScroll;
        volume = clampedVolume;
        invalidate();

        if (notifyVolume && volumeListener != null) {
            volumeListener.onVolumeChanged(volume);
        }
    }

    private void notifySlideFinishedIfIdle() {
        if (!slideFinishPending) {
            return;
        }

        // Waits for both the scroller to finish and the flinging flag to clear, which happens in
        // computeScroll.
        if (!scroller.isFinished() || flinging) {
            return;
        }

        slideFinishPending = false;
        if (slideFinishedListener != null) {
            slideFinishedListener.onSlideFinished(volume);
        }
    }

    private void snapToStep(float value, boolean notifyVolume) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        flinging = false;

        // Rounds to the nearest step from minVolume: value 1.23 with min 0 and step 0.1 gives
        // round(12.3) = 12, so 1.2.
        float targetVolume = minVolume + Math.round((value - minVolume) / volumeStep) * volumeStep;
        targetVolume = Math.max(minVolume, Math.min(maxVolume, targetVolume));
        // Jumps the offset straight to the target; the animateToVolume call that follows moves it
        // only if offset and volume still differ.
        setScrollValue(volumeToScroll(targetVolume), notifyVolume);
        animateToVolume();
    }

    private void animateToVolume() {
        // Rounded because OverScroller works in whole pixels; a zero delta starts nothing.
        final int deltaX = Math.round(volumeToScroll(volume) - scrollOffset);
        if (deltaX == 0) {
            return;
        }
        // A 120 ms glide from the current offset to the current volume's tick.
        scroller.startScroll(Math.round(scrollOffset), 0, deltaX, 0, 120);
        postInvalidateOnAnimation();
    }

    private float volumeToScroll(float value) {
        // Volume 1.0 with min 0, step 0.1 and 16px spacing maps to 10 steps, so 160px.
        return ((value - minVolume) / volumeStep) * tickSpacing;
    }
}
