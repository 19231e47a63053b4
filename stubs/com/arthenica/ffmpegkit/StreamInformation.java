package com.arthenica.ffmpegkit;

import org.json.JSONObject;

/**
 * Stands in for FFmpegKit's StreamInformation (not served): one entry of the "streams" section of ffprobe's JSON
 * report, as text values (null when ffprobe gives none).
 */
public class StreamInformation {

    private final JSONObject stream;

    StreamInformation(JSONObject stream) {
        this.stream = stream;
    }

    /** "audio", "video", ... */
    public String getType() {
        return MediaInformation.text(stream, "codec_type");
    }

    public String getCodec() {
        return MediaInformation.text(stream, "codec_name");
    }

    public String getSampleRate() {
        return MediaInformation.text(stream, "sample_rate");
    }

    public String getChannelLayout() {
        return MediaInformation.text(stream, "channel_layout");
    }

    public String getBitrate() {
        return MediaInformation.text(stream, "bit_rate");
    }
}
