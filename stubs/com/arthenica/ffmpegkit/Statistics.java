package com.arthenica.ffmpegkit;

/**
 * Stands in for FFmpegKit's Statistics (not served): one progress report of an ffmpeg run, read from its
 * `-progress` output: time = output time in milliseconds, size = output bytes so far.
 */
public class Statistics {

    private final double time;
    private final long size;

    Statistics(double time, long size) {
        this.time = time;
        this.size = size;
    }

    public double getTime() {
        return time;
    }

    public long getSize() {
        return size;
    }
}
