/*
 * Describes one source range placed on the insert timeline. Type, file and source range are final;
 * only timelineStartMs, color and waveformData change after construction. Duration and timeline
 * end are worked out from the fields on each call, so moving timelineStartMs moves the end with
 * it.
 */
package com.welteno.audio.editor.model;

/**
 * One piece of the insert timeline: the range startMs..endMs of a file (the original or an inserted one), placed at
 * timelineStartMs.
 */
public class InsertSegment {

    public enum Type { ORIGINAL, INSERTED }

    // Moved in place by the timeline view while dragging.
    public long timelineStartMs;

    private final Type type;
    private final String filePath;
    private final String fileName;
    private final long startMs;
    private final long endMs;
    private int color;
    private float[] waveformData;

    public InsertSegment(Type type, String filePath, String fileName, long startMs, long endMs) {
        // Places the segment at timeline position 0.
        this(type, filePath, fileName, startMs, endMs, 0);
    }

    public InsertSegment(Type type, String filePath, String fileName, long startMs, long endMs, long timelineStartMs) {
        this.type = type;
        this.filePath = filePath;
        this.fileName = fileName;
        this.startMs = startMs;
        this.endMs = endMs;
        this.timelineStartMs = timelineStartMs;
    }

    public InsertSegment copy() {
        // The copy shares the same waveformData array, so changing its values through one segment
        // shows in the other.
        InsertSegment c = new InsertSegment(type, filePath, fileName, startMs, endMs, timelineStartMs);
        c.color = color;
        c.waveformData = waveformData;
        return c;
    }

    public Type getType() { return type; }
    public String getFilePath() { return filePath; }
    public String getFileName() { return fileName; }
    public long getStartMs() { return startMs; }
    public long getEndMs() { return endMs; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public float[] getWaveformData() { return waveformData; }
    public void setWaveformData(float[] waveformData) { this.waveformData = waveformData; }

    public long getDurationMs() {
        // Length of the source range: startMs 2000 and endMs 5000 give 3000.
        return endMs - startMs;
    }

    public long getTimelineEndMs() {
        // With timelineStartMs 10000 and a length of 3000 ms, the segment ends at 13000.
        return timelineStartMs + getDurationMs();
    }
}
