package com.arthenica.ffmpegkit;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for FFmpegKit's FFprobeKit (not served): runs the host's `ffprobe` on a file and parses its JSON report
 * (format and streams) into a MediaInformation, as FFmpegKit does with its built-in ffprobe.
 */
public class FFprobeKit {

    public static MediaInformationSession getMediaInformation(String path) {
        MediaInformation information = null;
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "quiet", "-print_format", "json",
                    "-show_format", "-show_streams", path).redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            // Like FFmpegKit: no information when ffprobe fails or reports no format.
            if (process.waitFor() == 0) {
                JSONObject json = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
                if (json.has("format")) information = new MediaInformation(json);
            }
        } catch (Exception ignored) {
            // ffprobe missing or unreadable output: no information
        }
        return new MediaInformationSession(information);
    }
}
