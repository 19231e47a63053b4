// Stand-in for com.semantive.waveformandroid.waveform.view.WaveformView (waveform-android, served only by JitPack;
// the Trim screen calls a modified copy that has setDuration), with the members the music editor's Trim screen
// calls. It draws the frame gains of a CheapSoundFile, one pixel per frame, scrolled by an offset, with the
// selection between the start and end positions and the playback position; it converts between pixels, frames and
// time from the file's sample rate and frame size; and it hands touches, flings and each draw to WaveformListener.
// setDuration gives the audio's real length, which the time conversions do not pass (the last decoded frame is padded).
package com.semantive.waveformandroid.waveform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.semantive.waveformandroid.waveform.soundfile.CheapSoundFile;

import java.util.Arrays;

public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();
    }

    private final Paint gridPaint = new Paint();
    private final Paint selectedLinePaint = new Paint();
    private final Paint unselectedLinePaint = new Paint();
    private final Paint playbackLinePaint = new Paint();
    private final Paint timecodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final GestureDetector gestureDetector;
    private WaveformListener listener;

    private CheapSoundFile soundFile;
    private double[] heights;
    private int sampleRate;
    private int samplesPerFrame;
    private int durationMsec;
    private int offset;
    private int selectionStart;
    private int selectionEnd;
    private int playbackPos = -1;
    private float density = 1f;
    private boolean initialized;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        gridPaint.setColor(0xFFE0E0E0);
        selectedLinePaint.setColor(0xFF1E88E5);
        unselectedLinePaint.setColor(0xFF90A4AE);
        playbackLinePaint.setColor(0xFFFFB300);
        playbackLinePaint.setStrokeWidth(2);
        timecodePaint.setColor(0xFF616161);
        timecodePaint.setTextSize(12);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (listener != null) {
                    listener.waveformFling(vx);
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /** The audio's length in milliseconds; pixel and frame times are not reported past it. */
    public void setDuration(int durationMsec) {
        this.durationMsec = durationMsec;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        this.soundFile = soundFile;
        sampleRate = soundFile.getSampleRate();
        samplesPerFrame = soundFile.getSamplesPerFrame();
        computeHeights();
        initialized = heights != null;
        invalidate();
    }

    /**
     * Smooths the frame gains over their neighbours and scales them to 0..1 between a low and a high percentile, so
     * a few loud peaks do not flatten the rest.
     */
    private void computeHeights() {
        int numFrames = soundFile.getNumFrames();
        int[] gains = soundFile.getFrameGains();
        if (numFrames <= 0 || gains == null || gains.length < numFrames) {
            heights = null;
            return;
        }
        double[] smoothed = new double[numFrames];
        for (int i = 0; i < numFrames; i++) {
            int from = Math.max(0, i - 1);
            int to = Math.min(numFrames - 1, i + 1);
            double sum = 0;
            for (int j = from; j <= to; j++) {
                sum += gains[j];
            }
            smoothed[i] = sum / (to - from + 1);
        }
        double[] sorted = smoothed.clone();
        Arrays.sort(sorted);
        double low = sorted[(int) ((numFrames - 1) * 0.05)];
        double high = sorted[(int) ((numFrames - 1) * 0.99)];
        double range = high - low;
        heights = new double[numFrames];
        for (int i = 0; i < numFrames; i++) {
            double h = range > 0 ? (smoothed[i] - low) / range : (high > 0 ? 1.0 : 0.0);
            heights[i] = Math.max(0.0, Math.min(1.0, h));
        }
    }

    /** Scales the drawing (timecode text, lines) to the screen density. */
    public void recomputeHeights(float density) {
        this.density = density;
        timecodePaint.setTextSize((int) (12 * density));
        playbackLinePaint.setStrokeWidth(2 * density);
        invalidate();
    }

    /** The waveform's length in pixels. */
    public int maxPos() {
        return heights == null ? 0 : heights.length;
    }

    public int secondsToFrames(double seconds) {
        return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        if (sampleRate <= 0) {
            return 0;
        }
        double seconds = pixels * (double) samplesPerFrame / sampleRate;
        if (durationMsec > 0) {
            seconds = Math.min(seconds, durationMsec / 1000.0);
        }
        return seconds;
    }

    public int millisecsToPixels(int msecs) {
        return (int) (msecs * 1.0 * sampleRate / (1000.0 * samplesPerFrame) + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        if (sampleRate <= 0) {
            return 0;
        }
        int msecs = (int) (pixels * (1000.0 * samplesPerFrame) / sampleRate + 0.5);
        if (durationMsec > 0) {
            msecs = Math.min(msecs, durationMsec);
        }
        return msecs;
    }

    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    /** The playback position in pixels; -1 hides it. */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.waveformTouchEnd();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (heights == null) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int ctr = height / 2;
        int start = Math.max(0, offset);
        int count = Math.min(width, heights.length - start);

        canvas.drawLine(0, ctr, width, ctr, gridPaint);
        for (int i = 0; i < count; i++) {
            int pos = start + i;
            Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedLinePaint : unselectedLinePaint;
            float h = (float) (heights[pos] * (ctr - 1));
            canvas.drawLine(i, ctr - h, i, ctr + 1 + h, paint);
            if (pos == playbackPos) {
                canvas.drawLine(i, 0, i, height, playbackLinePaint);
            }
        }

        // a timecode every 5 seconds
        if (sampleRate > 0) {
            double framesPerSecond = sampleRate / (double) samplesPerFrame;
            int stepSeconds = 5;
            int firstSecond = (int) Math.ceil(start / framesPerSecond / stepSeconds) * stepSeconds;
            for (int s = firstSecond; ; s += stepSeconds) {
                int x = (int) (s * framesPerSecond) - start;
                if (x >= count) {
                    break;
                }
                canvas.drawLine(x, 0, x, 6 * density, gridPaint);
                canvas.drawText(String.format("%d:%02d", s / 60, s % 60), x + 2 * density,
                        timecodePaint.getTextSize() + 2 * density, timecodePaint);
            }
        }

        if (listener != null) {
            listener.waveformDraw();
        }
    }
}
