package com.arthenica.ffmpegkit;

/**
 * Stands in for FFmpegKit's ReturnCode (not served): the exit code of an ffmpeg run. 255 is what ffmpeg exits with
 * when it is interrupted, which FFmpegKit reports as cancel.
 */
public class ReturnCode {

    public static final int SUCCESS = 0;
    public static final int CANCEL = 255;

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == SUCCESS;
    }

    public static boolean isCancel(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == CANCEL;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
