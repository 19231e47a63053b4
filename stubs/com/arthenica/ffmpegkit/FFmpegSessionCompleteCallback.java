package com.arthenica.ffmpegkit;

/**
 * Stands in for FFmpegKit's FFmpegSessionCompleteCallback (not served): called on a background thread for the end of an async ffmpeg run.
 */
@FunctionalInterface
public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
