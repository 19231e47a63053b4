// Stand-in for com.jaygoo.widget.RangeSeekBar (RangeSeekBar 2.x, served only by JitPack), with the members the Mute,
// Remove and Advanced trim screens call: a horizontal bar with two thumbs over [min, max]. setRange sets the bounds,
// setValue places the thumbs; both report through OnRangeChangedListener.onRangeChanged (isFromUser false), as the
// 2.x bar does, and a drag reports onStartTrackingTouch, onRangeChanged (isFromUser true), onStopTrackingTouch.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    private float minValue = 0f;
    private float maxValue = 100f;
    private float leftValue = 0f;
    private float rightValue = 100f;

    private OnRangeChangedListener onRangeChangedListener;
    // the thumb being dragged: true left, false right, null none
    private Boolean dragLeft;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        linePaint.setColor(0xFFBDBDBD);
        rangePaint.setColor(0xFF1E88E5);
        thumbPaint.setColor(0xFF1565C0);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.onRangeChangedListener = listener;
    }

    /**
     * Sets the bounds and keeps the thumbs inside them. As in 2.x, max must be greater than min.
     */
    public void setRange(float min, float max) {
        if (max <= min) {
            throw new IllegalArgumentException("setRange() max must be greater than min ! #max:" + max + " #min:" + min);
        }
        minValue = min;
        maxValue = max;
        setValue(leftValue, rightValue);
    }

    /**
     * Places both thumbs, clamped to the range and in order, and reports the new values.
     */
    public void setValue(float left, float right) {
        left = clamp(left);
        right = clamp(right);
        if (left > right) {
            float t = left;
            left = right;
            right = t;
        }
        leftValue = left;
        rightValue = right;
        invalidate();
        if (onRangeChangedListener != null) {
            onRangeChangedListener.onRangeChanged(this, leftValue, rightValue, false);
        }
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private float valueToX(float value) {
        return trackLeft() + (value - minValue) / (maxValue - minValue) * trackWidth();
    }

    private float xToValue(float x) {
        return clamp(minValue + (x - trackLeft()) / trackWidth() * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float l = valueToX(leftValue);
        float r = valueToX(rightValue);
        canvas.drawRect(trackLeft(), cy - lineHeight / 2, trackLeft() + trackWidth(), cy + lineHeight / 2, linePaint);
        canvas.drawRect(l, cy - lineHeight / 2, r, cy + lineHeight / 2, rangePaint);
        canvas.drawCircle(l, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(r, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie (both thumbs at one place) the side of the touch decides.
                float dl = Math.abs(x - valueToX(leftValue));
                float dr = Math.abs(x - valueToX(rightValue));
                dragLeft = dl < dr || (dl == dr && x < valueToX(leftValue));
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (onRangeChangedListener != null) {
                    onRangeChangedListener.onStartTrackingTouch(this, dragLeft);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragLeft != null) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragLeft != null) {
                    boolean wasLeft = dragLeft;
                    dragLeft = null;
                    if (onRangeChangedListener != null) {
                        onRangeChangedListener.onStopTrackingTouch(this, wasLeft);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        float value = xToValue(x);
        // a thumb stops at the other one
        if (dragLeft) {
            leftValue = Math.min(value, rightValue);
        } else {
            rightValue = Math.max(value, leftValue);
        }
        invalidate();
        if (onRangeChangedListener != null) {
            onRangeChangedListener.onRangeChanged(this, leftValue, rightValue, true);
        }
    }
}
