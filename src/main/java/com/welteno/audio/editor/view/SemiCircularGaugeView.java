/*
 * A draggable semicircular gauge. It shows a title at the top, the percentage inside the arc, and
 * Min/Max labels under the two ends of the arc. onMeasure derives the height from the width.
 * onDraw and updateProgressFromTouch each recompute the same geometry from the view size, so
 * changes to one layout formula must be copied to the others. progress stays within 0..maxProgress
 * whether it comes from touch or from setProgress, but the listener is notified only by
 * touch-driven changes.
 */
package com.welteno.audio.editor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welteno.audio.editor.StyleableIds;

/**
 * 半圆形进度条控件：上方显示标题，中间显示当前百分比，下方左右分别为 Min / Max；
 * 弧线进度从最左（Min，0%）画到最右（Max，100%）。用手指拖动进度条可设置进度；
 * 在 XML 中可设置标题、当前进度以及进度颜色。
 */
public class SemiCircularGaugeView extends View {

  /** 进度改变监听器 */
  public interface OnProgressChangeListener {
    /**
     * Called from the touch path only, and only when the rounded value actually changes.
     */
    void onProgressChanged(SemiCircularGaugeView view, int progress);
  }

  private Paint trackPaint; // 轨道画笔
  private Paint progressPaint; // 进度画笔
  private Paint knobPaint; // 圆点画笔
  private Paint percentPaint; // 百分比文字画笔
  private Paint labelPaint; // 标题 + Min / Max 文字画笔

  /**
   * Reused on each draw instead of being allocated per frame.
   */
  private RectF arcBounds = new RectF(); // 弧线外接矩形
  private int progress = 0; // 当前进度
  /**
   * Has no setter. It is the divisor in onDraw and the scale for touch mapping.
   */
  private int maxProgress = 100; // 最大进度
  private String title = ""; // 标题文字
  private OnProgressChangeListener progressListener;

  // 可调控项
  private float strokeWidth; // 弧线粗细（像素）
  private float knobRadius; // 当前值圆点半径（像素）
  private float topPadding; // 标题与弧线顶部的间距（像素）
  private float labelGap; // Min / Max 和弧线的间距（像素）
  private float labelTextSize; // Min / Max 的文字大小（像素）

  private int trackColor = 0x1AFFFFFF;

  private int progressColor = 0xFF14A3FF; // 弧线进度颜色（蓝色）

  private int knobColor = 0xFFFFFFFF;

  private int percentColor = 0xFFFFFFFF;

  private int labelColor = 0xFF999999;

  public SemiCircularGaugeView(Context context) {
    super(context);
    initFromAttributes(context, null);
  }

  public SemiCircularGaugeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initFromAttributes(context, attrs);
  }

  private void initFromAttributes(Context context, AttributeSet attrs) {
    // Sizes are given in dp and converted to pixels. At density 2, for example, the stroke is 16
    // px and the knob radius 12 px.
    float density = context.getResources().getDisplayMetrics().density;
    strokeWidth = 8 * density;
    knobRadius = 6 * density;
    topPadding = 8 * density;
    labelGap = 8 * density;
    labelTextSize = 12 * density;

    // 默认颜色（蓝色进度）
    int progressColor = this.progressColor;

    if (attrs != null) {
      TypedArray a =
          context.obtainStyledAttributes(attrs, StyleableIds.SemiCircularGaugeView);
      // Indices 0, 1 and 2 refer to positions in the StyleableIds.SemiCircularGaugeView attribute
      // array: colour, progress and title.
      title = a.getString(2);
      if (title == null) title = "";
      progress = a.getInt(1, 0);
      progressColor = a.getColor(0, progressColor);
      a.recycle();
    }

    this.progressColor = progressColor;
    trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    trackPaint.setStyle(Paint.Style.STROKE);
    trackPaint.setStrokeWidth(strokeWidth);
    // Round caps extend each arc end by half the stroke width, which is why the horizontal margins
    // include strokeWidth / 2.
    trackPaint.setStrokeCap(Paint.Cap.ROUND);
    trackPaint.setColor(trackColor);
    progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(strokeWidth);
    progressPaint.setStrokeCap(Paint.Cap.ROUND);
    progressPaint.setColor(this.progressColor);

    knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    knobPaint.setStyle(Paint.Style.FILL);
    knobPaint.setColor(knobColor);

    percentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    percentPaint.setTextAlign(Paint.Align.CENTER);
    percentPaint.setColor(percentColor);
    percentPaint.setTextSize(density * 20);

    // 不加粗
    percentPaint.setFakeBoldText(false);

    labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    labelPaint.setTextAlign(Paint.Align.CENTER);
    labelPaint.setColor(labelColor);
    labelPaint.setTextSize(labelTextSize);
  }

  /** 根据触摸坐标更新进度 */
  private void updateProgressFromTouch(float x, float y) {
    int width = getWidth();
    int height = getHeight();
    Paint.FontMetrics fmLabel = labelPaint.getFontMetrics();
    // ascent is negative, so this is the full height of one line of label text.
    float textBlockHeight = -fmLabel.ascent + fmLabel.descent;
    float labelWidth = Math.max(labelPaint.measureText("Min"), labelPaint.measureText("Max"));
    // The margin on each side covers the half stroke, the knob overhang, and half of the wider
    // label, because Min and Max are centred on the arc ends.
    float totalStroke = strokeWidth / 2f + knobRadius + labelWidth / 2f;
    float radiusXMax = (width - 2 * totalStroke) / 2f;
    // Vertical room for the radius after reserving the title above the arc and, below the centre,
    // the knob overhang, the gap and one label line.
    float contentHeight = height - (topPadding + textBlockHeight + knobRadius + labelGap + textBlockHeight);
    float radiusYMax = Math.max(0f, contentHeight);
    float r = Math.min(radiusXMax, radiusYMax);
    float centerX = width / 2f;
    float centerY = topPadding + textBlockHeight + r;
    float dx = x - centerX;
    float dy = y - centerY;
    // Screen y grows downward, so atan2 gives values in -180..0 over the upper half. A touch
    // straight above the centre gives -90, ratio (−90 + 180) / 180 = 0.5, and progress 50.
    double angle = Math.toDegrees(Math.atan2(dy, dx));
    // Touches below the centre snap to an end: the left side becomes 180, then -180, so progress
    // is 0; the right side becomes 0, so progress is maxProgress.
    if (angle > 0 && angle < 180) {
      angle = (x < centerX) ? 180 : 0;
    }
    if (angle > 0) angle -= 360;
    float ratio = (float) ((angle + 180f) / 180f);
    // Rounds to the nearest step and clamps, so small float errors at the ends cannot leave the
    // range.
    int newProgress = Math.max(0, Math.min(maxProgress, Math.round(ratio * maxProgress)));
    if (newProgress != progress) {
      progress = newProgress;
      invalidate();
      if (progressListener != null) {
        progressListener.onProgressChanged(this, progress);
      }
    }
  }

  public int getProgress() {
    return progress;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int width = getWidth();
    int height = getHeight();
    Paint.FontMetrics fmLabel = labelPaint.getFontMetrics();
    float textBlockHeight = -fmLabel.ascent + fmLabel.descent;
    float labelWidth = Math.max(labelPaint.measureText("Min"), labelPaint.measureText("Max"));
    float totalStroke = strokeWidth / 2f + knobRadius + labelWidth / 2f;
    float radiusXMax = (width - 2 * totalStroke) / 2f;
    float contentHeight = height - (topPadding + textBlockHeight + knobRadius + labelGap + textBlockHeight);
    float radiusYMax = Math.max(0f, contentHeight);
    float r = Math.min(radiusXMax, radiusYMax);
    float centerX = width / 2f;
    float centerY = topPadding + textBlockHeight + r;
    arcBounds.set(centerX - r, centerY - r, centerX + r, centerY + r);
    // With the baseline at -ascent, the top of the title sits at the top edge of the view.
    float titleY = -fmLabel.ascent;
    canvas.drawText(title, centerX, titleY, labelPaint);
    // Android measures angles clockwise from 3 o'clock, so starting at 180° and sweeping +180°
    // traces the upper half from left to right.
    canvas.drawArc(arcBounds, 180f, 180f, false, trackPaint);
    // For example, progress 25 of 100 gives a sweep of 45°.
    float sweep = 180f * progress / maxProgress;
    if (sweep > 0) {
      canvas.drawArc(arcBounds, 180f, sweep, false, progressPaint);
    }
    // The knob follows the end of the sweep. At progress 25 the angle is 225°: cos and sin are
    // both about -0.707, which puts the knob up and to the left of the centre.
    float angle = (float) Math.toRadians(180f + sweep);
    float knobX = centerX + r * (float) Math.cos(angle);
    float knobY = centerY + r * (float) Math.sin(angle);
    canvas.drawCircle(knobX, knobY, knobRadius, knobPaint);
    String percentText = progress + "%";
    Paint.FontMetrics fmPercent = percentPaint.getFontMetrics();
    // The baseline is raised above the centre by a quarter of the text height, so the percentage
    // sits inside the arc, above the level of the Min/Max labels.
    float percentBaseline = centerY - (fmPercent.descent - fmPercent.ascent) / 4f;
    canvas.drawText(percentText, centerX, percentBaseline, percentPaint);
    // The top of the label text lands labelGap below the arc's horizontal diameter.
    float labelBaseline = centerY + labelGap - fmLabel.ascent;
    canvas.drawText("Min", centerX - r, labelBaseline, labelPaint);
    canvas.drawText("Max", centerX + r, labelBaseline, labelPaint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    Paint.FontMetrics fmLabel = labelPaint.getFontMetrics();
    float textBlockHeight = -fmLabel.ascent + fmLabel.descent;
    float labelWidth = Math.max(labelPaint.measureText("Min"), labelPaint.measureText("Max"));
    float totalStroke = strokeWidth / 2f + knobRadius + labelWidth / 2f;
    float radiusX = (width - 2 * totalStroke) / 2f;
    // Using the width-limited radius for the height as well means that, at this measured height,
    // onDraw gets radiusYMax ≥ radiusX and draws with r = radiusX. The height measure spec is not
    // consulted.
    float radiusY = radiusX;
    float height = topPadding + textBlockHeight + radiusY + knobRadius + labelGap + textBlockHeight;
    setMeasuredDimension(width, (int) Math.ceil(height));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A disabled view consumes nothing, so touches pass on to other handlers.
    if (!isEnabled()) return false;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        // This keeps a scrolling parent from taking over the gesture while the finger drags along
        // the arc.
        getParent().requestDisallowInterceptTouchEvent(true);
        updateProgressFromTouch(event.getX(), event.getY());
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }
    // All other actions, such as extra pointers, go to the default View handling.
    return super.onTouchEvent(event);
  }

  public void setOnProgressChangeListener(OnProgressChangeListener listener) {
    this.progressListener = listener;
  }

  public void setProgress(int value) {
    // Clamped to 0..maxProgress. Unlike a touch change, this does not notify the listener.
    progress = Math.max(0, Math.min(maxProgress, value));
    invalidate();
  }

  public void setTitle(String newTitle) {
    if (newTitle == null) newTitle = "";
    title = newTitle;
    invalidate();
  }
}
