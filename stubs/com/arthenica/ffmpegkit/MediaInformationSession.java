package com.arthenica.ffmpegkit;

/**
 * Stands in for FFmpegKit's MediaInformationSession (not served): the result of one FFprobeKit run.
 */
public class MediaInformationSession {

    private final MediaInformation mediaInformation;

    MediaInformationSession(MediaInformation mediaInformation) {
        this.mediaInformation = mediaInformation;
    }

    /** Null when ffprobe could not read the file. */
    public MediaInformation getMediaInformation() {
        return mediaInformation;
    }
}
