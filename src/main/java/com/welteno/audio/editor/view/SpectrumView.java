/*
 * Draws an array of frequency magnitudes as one of eleven visual styles, either live in a custom
 * Android view or into an offscreen bitmap. In the view, setMagnitudes blends each new frame into
 * displayValues with exponential smoothing and requests a redraw. onDraw then resamples those
 * values to barCount columns and hands them to drawStyle, which chooses a static drawer from the
 * style index. renderBitmap uses the same resample and drawStyle path without smoothing, on an
 * opaque dark background. When there is no data, the view draws a row of faint placeholder bars
 * instead.
 */
package com.welteno.audio.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class SpectrumView extends View {

    private float[] magnitudes = new float[0];
    /**
     * Smoothed values that onDraw draws; null means there is no data, so the placeholder is shown.
     * clear and setBarCount reset it to null, so the next setMagnitudes starts again from raw
     * values.
     */
    private float[] displayValues;
    /**
     * Index used by drawStyle: 0 to 10 select a drawer, and any other value falls back to plain
     * bars.
     */
    private int style = 0;
    /**
     * Drawers use the first and last entries as gradient ends and always read colors[0], so a
     * theme needs at least one color.
     */
    private int[] colorTheme = new int[]{
            Color.parseColor("#4FC3F7"),
            Color.parseColor("#AB47BC")
    };

    /**
     * backgroundPaint and rect are reused by drawBackground on every frame rather than allocated
     * per draw.
     */
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    /**
     * Number of columns that incoming values are averaged into before drawing; setBarCount keeps
     * it at 8 or more.
     */
    private int barCount = 64;
    private float barSpacing = 2f;
    private float cornerRadius = 3f;
    /**
     * Weight kept from the previous displayed value. At 0.25, a band shown at 0.8 that drops to
     * 0.0 is drawn at 0.2 on the next frame.
     */
    private float smoothing = 0.25f;

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    // Square-root curve with a boost, capped at 1, so quiet bands stay visible.
    private static float scaleMagnitude(float m) {
        // The curve reaches the cap at about m = 0.51. For example, m = 0.25 gives sqrt 0.5 times
        // 1.4, which is 0.7.
        return Math.min(1f, (float) Math.pow(m, 0.5) * 1.4f);
    }

    private static void drawBars(Canvas canvas, float[] vals, int w, int h, int[] colors) {
        // The view width minus fixed 2px gaps is split evenly. For w = 320 and 64 values, (320 -
        // 126) / 64 gives about 3.03px per bar; clamping to 1px can push the last bars past the
        // right edge when there are many values.
        float bw = (float) (w - (vals.length - 1) * 2) / vals.length;
        if (bw < 1) bw = 1;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        if (colors.length >= 2) {
            // The vertical gradient runs from the last theme color at the bottom to the first
            // color at the top.
            p.setShader(new LinearGradient(0, h, 0, 0,
                    colors[colors.length - 1], colors[0],
                    Shader.TileMode.CLAMP));
        } else {
            p.setColor(colors[0]);
        }
        RectF r = new RectF();
        for (int i = 0; i < vals.length; i++) {
            float v = scaleMagnitude(vals[i]);
            // Bars never drop below 3% of the height, so silent bands still show a stub, and they
            // never exceed 95%.
            float bh = Math.max((float) h * 0.03f, (float) h * v * 0.95f);
            float x = (float) i * (bw + 2);
            r.set(x, (float) h - bh, x + bw, (float) h);
            canvas.drawRoundRect(r, 3, 3, p);
        }
    }

    private static void drawSegmentedBars(Canvas canvas, float[] vals, int w, int h, int[] colors) {
        float bw = (float) (w - (vals.length - 1) * 2) / vals.length;
        if (bw < 1) bw = 1;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        RectF r = new RectF();
        // 12 segments per column separated by 3px gaps
        float segH = (h - 3 * 11) / 12f;
        for (int i = 0; i < vals.length; i++) {
            float v = scaleMagnitude(vals[i]);
            // Rounds up, with a minimum of one segment. For example, v = 0.7 gives 8.4, so 9
            // segments are lit.
            int segs = (int) Math.ceil(v * 12);
            segs = Math.max(1, segs);
            float x = (float) i * (bw + 2);
            for (int s = 0; s < segs; s++) {
                // The divisor is always 11, so the bottom segment gets the last theme color and
                // the twelfth segment gets the first color.
                float t = (float) s / Math.max(1, 11);
                p.setColor(blendColor(colors[colors.length - 1], colors[0], t));
                // Bottom edge of segment s, measured upward from the view's bottom edge.
                float top = h - s * (segH + 3);
                r.set(x, top - segH, x + bw, top);
                canvas.drawRoundRect(r, 3, 3, p);
            }
        }
    }

    private static void drawRadialLines(Canvas canvas, float[] vals, int w, int h, int[] colors) {
        float cx = (float) w / 2;
        float cy = (float) h / 2;
        // Lines start on an inner ring at 30% of half the shorter side. Their length is the raw
        // value times 60%, with no scaleMagnitude, and at least 4px.
        float r1 = Math.min(cx, cy) * 0.3f;
        float r2 = Math.min(cx, cy) * 0.6f;
        double step = Math.PI * 2 / vals.length;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < vals.length; i++) {
            // Starting at minus pi/2 points the first line straight up; on a y-down canvas,
            // increasing angles then sweep clockwise.
            double a = i * step - Math.PI / 2;
            float v = Math.max(4f, vals[i] * r2);
            float x1 = cx + (float) (r1 * Math.cos(a));
            float y1 = cy + (float) (r1 * Math.sin(a));
            float x2 = cx + (float) ((r1 + v) * Math.cos(a));
            float y2 = cy + (float) ((r1 + v) * Math.sin(a));
            // Dividing by the full length means the last line stops just short of the last theme
            // color.
            float t = (float) i / vals.length;
            p.setColor(blendColor(colors[0], colors[colors.length - 1], t));
            // Each line is 60% of its share of the inner circumference, and at least 2px wide.
            p.setStrokeWidth(Math.max(2f, (float) (Math.PI * 2 * r1 / vals.length) * 0.6f));
            canvas.drawLine(x1, y1, x2, y2, p);
        }
    }

    private static void drawDots(Canvas canvas, float[] vals, int w, int h, int[] colors) {
        // At least two values are needed, so the first dot sits at x = 0 and the last at x = w.
        if (vals.length < 2) return;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        if (colors.length >= 2) {
            p.setShader(new LinearGradient(0, 0, w, 0,
                    colors[0], colors[colors.length - 1],
                    Shader.TileMode.CLAMP));
        } else {
            p.setColor(colors[0]);
        }
        float xs = (float) w / Math.max(1, vals.length - 1);
        for (int i = 0; i < vals.length; i++) {
            float v = scaleMagnitude(vals[i]);
            // Dots rise to at most 88% of the height, and their radius grows from 3px to 11px as v
            // goes from 0 to 1.
            float cy = (float) h - (float) h * v * 0.88f;
            canvas.drawCircle(i * xs, cy, Math.max(2f, v * 8 + 3), p);
        }
    }

    private static void drawSmoothWave(Canvas canvas, float[] vals, int w, int h, int[] colors) {
        if (vals.length < 2) return;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        // Single-color themes reuse the first color as the gradient end.
        int cEnd = colors.length > 1 ? colors[colors.length - 1] : colors[0];
        int fillTop = Color.argb(170, Color.red(colors[0]), Color.green(colors[0]), Color.blue(colors[0]));
        int fillBot = Color.argb(120, Color.red(cEnd), Color.green(cEnd), Color.blue(cEnd));
        p.setShader(new LinearGradient(0, 0, 0, h, fillTop, fillBot, Shader.TileMode.CLAMP));

        Path fillPath = new Path();
        // There are length minus 1 intervals, so the final point lands exactly on the right edge.
        float step = (float) w / (vals.length - 1);
        float x = 0f;
        float y = h - scaleMagnitude(vals[0]) * h * 0.9f;
        // The fill starts at the bottom-left corner, climbs to the first sample, follows the
        // curve, and then drops to the bottom-right corner before closing.
        fillPath.moveTo(x, h);
        fillPath.lineTo(x, y);
        for (int i = 1; i < vals.length; i++) {
            float nx = i * step;
            float ny = h - scaleMagnitude(vals[i]) * h * 0.9f;
            float midX = (x + nx) / 2f;
            // Both control points share the midpoint x, one at the previous height and one at the
            // next. This gives each sample a flat tangent, and the curve never overshoots past its
            // neighbours.
            fillPath.cubicTo(midX, y, midX, ny, nx, ny);
            x = nx; y = ny;
        }
        fillPath.lineTo(w, h);
        fillPath.close();
        canvas.drawPath(fillPath, p);

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3f);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setShader(new LinearGradient(0, 0, w, 0, colors[0], cEnd, Shader.TileMode.CLAMP));

        // The outline repeats the curve on its own path because the fill path also contains the
        // bottom edges, which should not be stroked.
        Path linePath = new Path();
        float lx = 0f;
        float ly = h - scaleMagnitude(vals[0]) * h * 0.9f;
        linePath.moveTo(lx, ly);
        for (int i = 1; i < vals.length; i++) {
            float nx = i * step;
            float ny = h - scaleMagnitude(vals[i]) * h * 0.9f;
            float midX = (lx + nx) / 2f;
            linePath.cubicTo(midX, ly, midX, ny, nx, ny);
            lx = nx; ly = ny;
        }
        canvas.drawPath(linePath, strokePaint);
    }

    // Placeholder row of short bars shown while there is no data.
    private void drawBackground(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Skips drawing before layout has given the view a size.
        if (w == 0 || h == 0) return;

        // Unlike the static drawers, which use a fixed 2px gap and 3px corners, the placeholder
        // uses the barSpacing and cornerRadius fields.
        float bw = (float) (w - barSpacing * (barCount - 1)) / barCount;
        if (bw < 1) bw = 1;
        backgroundPaint.setColor(Color.parseColor("#33FFFFFF"));
        backgroundPaint.setShader(null);
        for (int i = 0; i < barCount; i++) {
            float x = i * (bw + barSpacing);
            // Every placeholder bar has the same height, 5% of the view height, drawn in
            // translucent white.
            float barH = h * 0.05f;
            rect.set(x, h - barH, x + bw, h);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint);
        }
    }

    /**
     * Draws a stroked curve only. It uses raw values rather than scaleMagnitude, so a value of 1.0
     * peaks at 90% of the height.
     */
    private static void drawCurve(Canvas canvas, float[] vals, int w, int h, int[] colors) {
        if (vals.length < 2) return;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3f);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        if (colors.length >= 2) {
            p.setShader(new LinearGradient(0, 0, w, 0,
                    colors[0], colors[colors.length - 1],
                    Shader.TileMode.CLAMP));
        } else {
            p.setColor(colors[0]);
        }
        Path path = new Path();
        float xStep = (float) w / (vals.length - 1);
        float startY = (float) h - vals[0] * (float) h * 0.9f;
        path.moveTo(0f, startY);
        float prevY = startY, prevX = 0f;
        for (int i = 1; i < vals.length; i++) {
            float cx = i * xStep;
            float cy = (float) h - vals[i] * (float) h * 0.9f;
            float midX = (prevX + cx) / 2f;
            path.cubicTo(midX, prevY, midX, cy, cx, cy);
            prevX = cx; prevY = cy;
        }
        canvas.drawPath(path, p);
    }

    /**
     * Each bar grows equally up and down from the vertical centre. Its height is at least 2% of
     * the view height and at most 95% of half the height, with a top-to-bottom gradient from the
     * first to the last color.
     */
    private static void drawMirroredBars(Canvas canvas, float[] vals, int w, int h, int[] colors) {
        float bw = (float) (w - (vals.length - 1) * 2) / vals.length;
        if (bw < 1) bw = 1;
        float mid = (float) h / 2;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        if (colors.length >= 2) {
            p.setShader(new LinearGradient(0, 0, 0, h,
                    colors[0], colors[colors.length - 1],
                    Shader.TileMode.CLAMP));
        } else {
            p.setColor(colors[0]);
        }
        RectF r = new RectF();
        for (int i = 0; i < vals.length; i++) {
            float v = scaleMagnitude(vals[i]);
            float bh = Math.max((float) h * 0.02f, v * mid * 0.95f);
            float x = (float) i * (bw + 2);
            r.set(x, mid - bh, x + bw, mid);
            canvas.drawRoundRect(r, 3, 3, p);
            r.set(x, mid, x + bw, mid + bh);
            canvas.drawRoundRect(r, 3, 3, p);
        }
    }

    private static void drawLollipops(Canvas canvas, float[] vals, int w, int h, int[] colors) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        if (colors.length >= 2) {
            p.setShader(new LinearGradient(0, h, 0, 0,
                    colors[colors.length - 1], colors[0],
                    Shader.TileMode.CLAMP));
        } else {
            p.setColor(colors[0]);
        }
        // Each value gets an equal slot and the stem sits at its centre. With w = 320 and 64
        // values, the step is 5, stems fall at x = 2.5, 7.5 and so on, strokes are 1.5px and heads
        // have a 2px radius.
        float step = (float) w / Math.max(1, vals.length);
        for (int i = 0; i < vals.length; i++) {
            float v = scaleMagnitude(vals[i]);
            float x = i * step + step / 2f;
            // Stems reach at least 8% of the height, so the round heads stay clear of the bottom
            // edge.
            float y = h - Math.max((float) h * 0.08f, (float) h * v * 0.95f);
            p.setStrokeWidth(Math.max(1.5f, step * 0.2f));
            canvas.drawLine(x, h, x, y, p);
            canvas.drawCircle(x, y, Math.max(2f, step * 0.18f), p);
        }
    }

    private static void drawRadialDots(Canvas canvas, float[] vals, int w, int h, int[] colors) {
        float cx = (float) w / 2;
        float cy = (float) h / 2;
        // Dots sit between 22% and 94% of half the shorter side from the centre, depending on the
        // scaled value.
        float r1 = Math.min(cx, cy) * 0.22f;
        float r2 = Math.min(cx, cy) * 0.72f;
        double step = Math.PI * 2 / vals.length;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        for (int i = 0; i < vals.length; i++) {
            float v = scaleMagnitude(vals[i]);
            double a = i * step - Math.PI / 2;
            float r = r1 + v * r2;
            float x = cx + (float) (r * Math.cos(a));
            float y = cy + (float) (r * Math.sin(a));
            // Dividing by length minus 1 gives the last dot exactly the last theme color, unlike
            // drawRadialLines.
            float t = (float) i / Math.max(1, vals.length - 1);
            p.setColor(blendColor(colors[0], colors[colors.length - 1], t));
            canvas.drawCircle(x, y, Math.max(3f, v * 10f), p);
        }
    }

    private static void drawStyle(Canvas canvas, float[] vals, int w, int h, int style, int[] colors, int barCount) {
        // A zero width or height skips drawing; for the view, this covers the time before layout.
        if (w == 0 || h == 0) return;
        switch (style) {
            case 0: drawBars(canvas, vals, w, h, colors); break;
            case 1: drawCurve(canvas, vals, w, h, colors); break;
            case 2: drawRadialLines(canvas, vals, w, h, colors); break;
            case 3: drawMirroredArea(canvas, vals, w, h, colors); break;
            case 4: drawMirroredBars(canvas, vals, w, h, colors); break;
            case 5: drawDots(canvas, vals, w, h, colors); break;
            case 6: drawLollipops(canvas, vals, w, h, colors); break;
            case 7: drawRadialDots(canvas, vals, w, h, colors); break;
            case 8: drawSmoothWave(canvas, vals, w, h, colors); break;
            case 9: drawSegmentedBars(canvas, vals, w, h, colors); break;
            case 10: drawMirrorWave(canvas, vals, w, h, colors); break;
            default: drawBars(canvas, vals, w, h, colors); break;
        }
    }

    private static void drawMirrorWave(Canvas canvas, float[] vals, int w, int h, int[] colors) {
        if (vals.length < 2) return;
        // Two strokes mirror each other around the centre line, each with an amplitude of up to
        // 42% of the height.
        float step = (float) w / (vals.length - 1);
        float mid = (float) h / 2;
        int cEnd = colors.length > 1 ? colors[colors.length - 1] : colors[0];

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3f);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setShader(new LinearGradient(0, 0, w, 0, colors[0], cEnd, Shader.TileMode.CLAMP));

        Path top = new Path();
        Path bot = new Path();
        float x = 0f;
        float vTop = mid - scaleMagnitude(vals[0]) * h * 0.42f;
        float vBot = mid + scaleMagnitude(vals[0]) * h * 0.42f;
        top.moveTo(x, vTop);
        bot.moveTo(x, vBot);
        for (int i = 1; i < vals.length; i++) {
            float nx = i * step;
            float t = scaleMagnitude(vals[i]) * h * 0.42f;
            // The previous amplitude is recomputed from the prior sample rather than carried in a
            // variable, which gives the same flat-tangent segments as the other curves.
            float pt = scaleMagnitude(vals[i - 1]) * h * 0.42f;
            float midX = (x + nx) / 2f;
            top.cubicTo(midX, mid - pt, midX, mid - t, nx, mid - t);
            bot.cubicTo(midX, mid + pt, midX, mid + t, nx, mid + t);
            x = nx;
        }
        canvas.drawPath(top, p);
        canvas.drawPath(bot, p);
    }

    private static void drawMirroredArea(Canvas canvas, float[] vals, int w, int h, int[] colors) {
        if (vals.length < 2) return;
        // Builds a translucent band, alpha 80, symmetric around the centre line from raw values at
        // up to 45% of the height, with its upper edge stroked on top.
        float step = (float) w / (vals.length - 1);
        float mid = (float) h / 2;
        int cEnd = colors.length > 1 ? colors[colors.length - 1] : colors[0];

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        int topCol = Color.argb(80, Color.red(colors[0]), Color.green(colors[0]), Color.blue(colors[0]));
        int botCol = Color.argb(80, Color.red(cEnd), Color.green(cEnd), Color.blue(cEnd));
        p.setShader(new LinearGradient(0, 0, w, 0, topCol, botCol, Shader.TileMode.CLAMP));

        // Upper edge left to right, then lower edge right to left, closed into one shape
        Path path = new Path();
        float x = 0f;
        float y = mid - vals[0] * h * 0.45f;
        path.moveTo(x, y);
        for (int i = 1; i < vals.length; i++) {
            float nx = i * step;
            float ny = mid - vals[i] * h * 0.45f;
            float midX = (x + nx) / 2f;
            path.cubicTo(midX, y, midX, ny, nx, ny);
            x = nx; y = ny;
        }
        // Walks back from the last sample. The first step is a straight drop from the upper right
        // point to the lower right point, and x and y carry on from the end of the upper edge.
        // close then joins the lower-left point back to the start with a straight line.
        for (int i = vals.length - 1; i >= 0; i--) {
            float nx = i * step;
            float ny = mid + vals[i] * h * 0.45f;
            if (i == vals.length - 1) {
                path.lineTo(nx, ny);
            } else {
                float midX = (x + nx) / 2f;
                path.cubicTo(midX, y, midX, ny, nx, ny);
            }
            x = nx; y = ny;
        }
        path.close();
        canvas.drawPath(path, p);

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3f);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        if (colors.length >= 2) {
            strokePaint.setShader(new LinearGradient(0, 0, w, 0, colors[0], colors[colors.length - 1], Shader.TileMode.CLAMP));
        } else {
            strokePaint.setColor(colors[0]);
        }
        // Only the upper edge is outlined; the lower half shows as fill alone.
        Path line = new Path();
        x = 0f;
        y = mid - vals[0] * h * 0.45f;
        line.moveTo(x, y);
        for (int i = 1; i < vals.length; i++) {
            float nx = i * step;
            float ny = mid - vals[i] * h * 0.45f;
            float midX = (x + nx) / 2f;
            line.cubicTo(midX, y, midX, ny, nx, ny);
            x = nx; y = ny;
        }
        canvas.drawPath(line, strokePaint);
    }

    private void initPaints() {
        backgroundPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3f);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Interpolates each ARGB channel linearly and truncates the result. Ratio 0 gives color1 and
     * ratio 1 gives color2; for example, red 0 and 255 at 0.5 give 127.
     */
    private static int blendColor(int color1, int color2, float ratio) {
        return Color.argb(
                (int) (Color.alpha(color1) + (Color.alpha(color2) - Color.alpha(color1)) * ratio),
                (int) (Color.red(color1) + (Color.red(color2) - Color.red(color1)) * ratio),
                (int) (Color.green(color1) + (Color.green(color2) - Color.green(color1)) * ratio),
                (int) (Color.blue(color1) + (Color.blue(color2) - Color.blue(color1)) * ratio)
        );
    }

    public static Bitmap renderBitmap(int w, int h, float[] magnitudes, int style,
                                       int[] colorTheme, int barCount) {
        // The caller sets the bitmap size; data is resampled to barCount and drawn once, with no
        // smoothing.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Filled before the empty check, so null or empty input returns a plain dark bitmap.
        canvas.drawColor(Color.parseColor("#FF111111"));
        if (magnitudes == null || magnitudes.length == 0) return bmp;
        float[] data = resample(magnitudes, barCount);
        drawStyle(canvas, data, w, h, style, colorTheme, barCount);
        return bmp;
    }

    // Averages the input into targetCount buckets; each bucket covers at least one sample.
    private static float[] resample(float[] input, int targetCount) {
        // When lengths already match, the input array itself is returned rather than a copy; the
        // drawers only read it.
        if (input.length == targetCount) return input;
        float[] result = new float[targetCount];
        if (input.length == 0) return result;
        // Downsampling 256 values to 64 gives a ratio of 4, so bucket i averages inputs 4i to
        // 4i+3. Upsampling 10 values to 64 gives a ratio of about 0.156, and each input is
        // repeated across about six buckets.
        float ratio = (float) input.length / targetCount;
        for (int i = 0; i < targetCount; i++) {
            int s = (int) (i * ratio);
            int e = (int) ((i + 1) * ratio);
            // This raises a bucket that would be empty to a single sample, and the next line keeps
            // float rounding from reading past the end.
            if (e <= s) e = s + 1;
            if (e > input.length) e = input.length;
            float sum = 0f;
            for (int j = s; j < e; j++) sum += input[j];
            result[i] = sum / (e - s);
        }
        return result;
    }

    public void clear() {
        // With displayValues null, the next onDraw falls back to the placeholder bars.
        magnitudes = new float[0];
        displayValues = null;
        invalidate();
    }

    public int getStyle() {
        return style;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reads the field once so the null check and the drawing use the same array.
        float[] vals = displayValues;
        if (vals == null || vals.length == 0) {
            drawBackground(canvas);
            return;
        }
        // Resampled on every frame because the incoming length need not equal barCount.
        float[] resampled = resample(vals, barCount);
        drawStyle(canvas, resampled, getWidth(), getHeight(), style, colorTheme, barCount);
    }

    public void setBarCount(int count) {
        this.barCount = Math.max(8, count);
        // Dropping the smoothed values shows the placeholder until the next setMagnitudes call.
        displayValues = null;
        invalidate();
    }

    public void setColorTheme(int[] theme) {
        // The array is stored as given and read on each draw.
        this.colorTheme = theme;
        invalidate();
    }

    public void setMagnitudes(float[] magnitudes) {
        if (magnitudes == null) magnitudes = new float[0];
        this.magnitudes = magnitudes;
        // On the first frame or after a length change, raw values are copied so that no stale
        // values of another length are blended in.
        if (displayValues == null || displayValues.length != magnitudes.length) {
            displayValues = new float[magnitudes.length];
            System.arraycopy(magnitudes, 0, displayValues, 0, magnitudes.length);
        } else {
            // Exponential smoothing towards the new values
            for (int i = 0; i < magnitudes.length; i++) {
                // With smoothing 0.25, an old value of 0.4 and a new value of 1.0 give 0.1 + 0.75
                // = 0.85.
                displayValues[i] = displayValues[i] * smoothing + magnitudes[i] * (1f - smoothing);
            }
        }
        invalidate();
    }

    public void setStyle(int style) {
        // No range check is done here; out-of-range indices are drawn as plain bars by drawStyle.
        this.style = style;
        invalidate();
    }
}
