/*
 * Turns a standard seek bar vertical, with the minimum at the bottom and the maximum at the top.
 * Measuring and sizing swap width and height, and drawing rotates the canvas so the superclass
 * paints its horizontal bar upright in the swapped space. Touches become progress from the y
 * position. The change listener is detached while progress is set, then called directly, with
 * onStartTrackingTouch on press and onStopTrackingTouch on release or cancel.
 */
package com.welteno.audio.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {

    private SeekBar.OnSeekBarChangeListener progressListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees moves the drawing into negative y; translating by minus the
        // height in the rotated frame brings it back, with the bar's start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keep the parent from intercepting the drag while sliding
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                int max = getMax();
                // y from the top is inverted: with max 100 and height 400, y 100 gives 25, so
                // progress is 75. Touches outside the bar clamp to 0..max.
                int moveProgress = (int) (max * event.getY() / getHeight());
                int newProgress = max - moveProgress;
                newProgress = Math.max(0, Math.min(max, newProgress));
                // The listener is detached so setProgress does not report, which lets the call
                // below send fromUser as true.
                super.setOnSeekBarChangeListener(null);
                setProgress(newProgress);
                super.setOnSeekBarChangeListener(progressListener);
                if (progressListener != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        progressListener.onStartTrackingTouch(this);
                    }
                    progressListener.onProgressChanged(this, newProgress, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ViewParent p = getParent();
                if (p != null) {
                    p.requestDisallowInterceptTouchEvent(false);
                }
                if (progressListener != null) {
                    progressListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // Kept here so onTouchEvent can detach and restore it.
        this.progressListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (getWidth() > 0 && getHeight() > 0) {
            // Once laid out, reapplies the swapped size after each progress change.
            super.onSizeChanged(getHeight(), getWidth(), getHeight(), getWidth());
        }
    }
}
