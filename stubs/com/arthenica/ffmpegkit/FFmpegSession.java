package com.arthenica.ffmpegkit;

/**
 * Stands in for FFmpegKit's FFmpegSession (not served): one ffmpeg run of the stand-in FFmpegKit, with its
 * arguments, its collected log and, once finished, its return code (null when the program could not start).
 */
public class FFmpegSession {

    private final String[] arguments;
    private final StringBuffer logs = new StringBuffer();
    private volatile ReturnCode returnCode;

    FFmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    public String[] getArguments() {
        return arguments;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getAllLogsAsString() {
        return logs.toString();
    }

    void appendLog(String text) {
        logs.append(text);
    }

    void complete(ReturnCode code) {
        returnCode = code;
    }
}
