package com.welteno.audio.editor.model;

/**
 * One piece of the splitter timeline: the range originalStartMs..originalEndMs of the source, placed at
 * timelineStartMs (moved in place by the timeline view).
 */
public class SplitSegment {

    public long originalStartMs;
    public long originalEndMs;
    public long timelineStartMs;
    public String fileName;

    public SplitSegment(long originalStartMs, long originalEndMs, long timelineStartMs, String fileName) {
        this.originalStartMs = originalStartMs;
        this.originalEndMs = originalEndMs;
        this.timelineStartMs = timelineStartMs;
        this.fileName = fileName;
    }

    public SplitSegment copy() {
        return new SplitSegment(originalStartMs, originalEndMs, timelineStartMs, fileName);
    }

    public long getDurationMs() {
        return originalEndMs - originalStartMs;
    }

    public long getTimelineEndMs() {
        return timelineStartMs + getDurationMs();
    }
}
