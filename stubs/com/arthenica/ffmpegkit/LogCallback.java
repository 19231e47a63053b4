package com.arthenica.ffmpegkit;

/**
 * Stands in for FFmpegKit's LogCallback (not served): called on a background thread for each log line of an async ffmpeg run.
 */
@FunctionalInterface
public interface LogCallback {
    void apply(Log log);
}
