package com.arthenica.ffmpegkit;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for FFmpegKit's MediaInformation (not served): the "format" section of ffprobe's JSON report, as text
 * values (null when ffprobe gives none), and its streams.
 */
public class MediaInformation {

    private final JSONObject format;
    private final List<StreamInformation> streams = new ArrayList<>();

    MediaInformation(JSONObject json) {
        format = json.optJSONObject("format");
        JSONArray list = json.optJSONArray("streams");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject stream = list.optJSONObject(i);
                if (stream != null) streams.add(new StreamInformation(stream));
            }
        }
    }

    static String text(JSONObject object, String key) {
        return object == null || !object.has(key) ? null : object.optString(key);
    }

    /** Seconds, e.g. "12.345000". */
    public String getDuration() {
        return text(format, "duration");
    }

    /** The demuxer names, e.g. "mov,mp4,m4a,3gp,3g2,mj2". */
    public String getFormat() {
        return text(format, "format_name");
    }

    /** Bits per second. */
    public String getBitrate() {
        return text(format, "bit_rate");
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
