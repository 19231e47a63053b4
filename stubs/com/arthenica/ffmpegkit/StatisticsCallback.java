package com.arthenica.ffmpegkit;

/**
 * Stands in for FFmpegKit's StatisticsCallback (not served): called on a background thread for each progress report of an async ffmpeg run.
 */
@FunctionalInterface
public interface StatisticsCallback {
    void apply(Statistics statistics);
}
