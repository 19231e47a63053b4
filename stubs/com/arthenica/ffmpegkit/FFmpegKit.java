package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for FFmpegKit's com.arthenica.ffmpegkit.FFmpegKit (not served by any registry). Each command is handed
 * to the host's `ffmpeg` program; the return code is the process's exit code, the log is its stderr, and the
 * statistics come from ffmpeg's `-progress pipe:1` output on stdout.
 */
public class FFmpegKit {

    // Like FFmpegKit's own pool: async sessions run on background threads and call back from there.
    private static final ExecutorService asyncExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ffmpegkit-stand-in");
        t.setDaemon(true);
        return t;
    });

    public static FFmpegSession executeWithArguments(String[] arguments) {
        FFmpegSession session = new FFmpegSession(arguments);
        run(session, null, null);
        return session;
    }

    public static FFmpegSession executeWithArgumentsAsync(String[] arguments,
                                                          FFmpegSessionCompleteCallback completeCallback,
                                                          LogCallback logCallback,
                                                          StatisticsCallback statisticsCallback) {
        FFmpegSession session = new FFmpegSession(arguments);
        asyncExecutor.execute(() -> {
            run(session, logCallback, statisticsCallback);
            if (completeCallback != null) completeCallback.apply(session);
        });
        return session;
    }

    private static void run(FFmpegSession session, LogCallback logCallback, StatisticsCallback statisticsCallback) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin", "-nostats",
                "-progress", "pipe:1"));
        cmd.addAll(Arrays.asList(session.getArguments()));
        try {
            Process process = new ProcessBuilder(cmd).start();
            Thread logReader = new Thread(() -> readLog(process, session, logCallback));
            logReader.start();
            // -progress writes blocks of key=value lines, each ending with progress=continue|end.
            double timeMs = 0;
            long size = 0;
            try (BufferedReader out = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = out.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq < 0) continue;
                    String key = line.substring(0, eq).trim();
                    String value = line.substring(eq + 1).trim();
                    try {
                        if (key.equals("out_time_us")) timeMs = Long.parseLong(value) / 1000.0;
                        else if (key.equals("total_size")) size = Long.parseLong(value);
                    } catch (NumberFormatException ignored) {
                        // "N/A" before the first packet
                    }
                    if (key.equals("progress") && statisticsCallback != null) {
                        statisticsCallback.apply(new Statistics(timeMs, size));
                    }
                }
            }
            int exit = process.waitFor();
            logReader.join();
            session.complete(new ReturnCode(exit));
        } catch (Exception e) {
            // Like FFmpegKit's failed state: no return code, the reason in the log.
            session.appendLog(String.valueOf(e));
            session.complete(null);
        }
    }

    private static void readLog(Process process, FFmpegSession session, LogCallback logCallback) {
        try (BufferedReader err = new BufferedReader(
                new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = err.readLine()) != null) {
                session.appendLog(line + "\n");
                if (logCallback != null) logCallback.apply(new Log(line + "\n"));
            }
        } catch (Exception ignored) {
            // the process ended
        }
    }
}
