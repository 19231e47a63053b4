package com.arthenica.ffmpegkit;

/**
 * Stands in for FFmpegKit's Log (not served): one line of an ffmpeg run's stderr.
 */
public class Log {

    private final String message;

    Log(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
