/*
 * Probes, converts, trims, cuts, filters, mixes and renders audio files with FFmpegKit, and can
 * wrap audio in a video with a still or black picture. The asynchronous entry points queue a
 * private worker on a shared cached thread pool. Each worker checks its inputs, builds an ffmpeg
 * argument list (often with a -filter_complex graph) and passes it to runFFmpeg, which starts
 * FFmpegKit asynchronously and turns its statistics and completion into ProcessCallback calls.
 * Those calls go through the post helpers, so they run on the Android main thread. Native
 * libraries load lazily once and the result is cached. When loading fails, probing falls back to
 * MediaMetadataRetriever and MediaExtractor, while the probe, waveform and duration methods still
 * run synchronously on the caller's thread.
 */
package com.welteno.audio.editor.engine;

import android.os.Handler;
import android.os.Looper;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.MediaInformation;
import com.arthenica.ffmpegkit.MediaInformationSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StreamInformation;
import com.welteno.audio.editor.model.InsertSegment;
import com.welteno.audio.editor.model.MergeTrack;
import com.welteno.audio.editor.model.MixTrack;
import com.welteno.audio.editor.model.MultiTrackClip;
import com.welteno.audio.editor.model.SplitSegment;
import com.welteno.audio.editor.model.TrackData;

import app.filter.AudioFilterBuilder;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every member is static, so callers use the class without instances. The shared state is the
 * thread pool, the main-thread handler and the cached library-load flag, all created when the
 * class is first used.
 */
public class AudioEngine {

    /**
     * Receives the outcome of one operation. Once runFFmpeg has started a command, calls arrive on
     * the main thread: zero or more onProgress values from 0 to 99, each different from the one
     * before. Then comes either onProgress(100) followed by onSuccess with the output path, or a
     * single onError. A validation failure in a worker gives onError with no progress calls at
     * all.
     */
    public interface ProcessCallback {
        void onProgress(int progress);
        void onSuccess(String outputPath);
        void onError(String message);
    }

    /**
     * Unbounded cached pool: each queued operation takes an idle thread or a new one, so several
     * exports can run at once. A worker's thread is released as soon as runFFmpeg hands the
     * command to FFmpegKit, because that call does not wait for the encode.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Posts callback deliveries to the main looper's message queue.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the task at once when already on the main thread, so it happens before the caller's
     * next statement. From any other thread it is queued and runs later, in posting order.
     */
    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * The three post helpers ignore a null callback, so any operation may be started without a
     * listener. The deliver helpers they wrap assume a non-null callback.
     */
    private static void postProgress(ProcessCallback callback, int progress) {
        if (callback != null) runOnMainThread(() -> deliverProgress(callback, progress));
    }

    private static void postSuccess(ProcessCallback callback, String path) {
        if (callback != null) runOnMainThread(() -> deliverSuccess(callback, path));
    }

    private static void postError(ProcessCallback callback, String message) {
        if (callback != null) runOnMainThread(() -> deliverError(callback, message));
    }

    private static void deliverProgress(ProcessCallback callback, int progress) {
        // Clamps to 0–100, so a computed -5 reaches the listener as 0 and 130 as 100.
        callback.onProgress(Math.min(100, Math.max(0, progress)));
    }

    private static void deliverSuccess(ProcessCallback callback, String path) {
        callback.onSuccess(path);
    }

    private static void deliverError(ProcessCallback callback, String message) {
        // A null message becomes "Unknown error". This covers e.getMessage() returning null in the
        // workers' catch blocks.
        callback.onError(message == null ? "Unknown error" : message);
    }

    /**
     * Tri-state cache: null until the first load attempt, then true or false for the rest of the
     * process. It is volatile so that the unsynchronized first read in isFFmpegLoaded sees the
     * value written inside the lock.
     */
    private static volatile Boolean ffmpegAvailable;

    /**
     * Double-checked lock: the fast path returns the cached flag. Only callers that find it null
     * enter the synchronized block, and the second check there stops a thread that waited on the
     * lock from loading again. A failure is cached as well, so later calls never retry.
     */
    private static boolean isFFmpegLoaded() {
        if (ffmpegAvailable != null) return ffmpegAvailable;
        synchronized (AudioEngine.class) {
            if (ffmpegAvailable != null) return ffmpegAvailable;
            try {
                // Libraries load one by one in this order. Any Throwable, such as
                // UnsatisfiedLinkError for a missing library, ends the loop and marks FFmpeg
                // unavailable, even when earlier libraries in the list already loaded.
                String[] libs = {"c++_shared", "avutil", "swresample", "swscale", "avcodec",
                        "avformat", "avfilter", "avdevice", "ffmpegkit_abidetect", "ffmpegkit"};
                for (String lib : libs) System.loadLibrary(lib);
                ffmpegAvailable = true;
            } catch (Throwable t) {
                ffmpegAvailable = false;
            }
            return ffmpegAvailable;
        }
    }

    /**
     * Runs a caller-built argument array with no known length, so runFFmpeg estimates progress
     * from output size or elapsed time. It calls runFFmpeg directly rather than through the
     * executor. The command itself still runs asynchronously in FFmpegKit, but the first
     * library-load check may happen on the caller's thread.
     */
    public static void runFFmpegCommand(String[] command,
                                        ProcessCallback callback,
                                        String outputFilePath) {
        runFFmpeg(command, callback, outputFilePath, 0);
    }

    /**
     * Same as runFFmpegCommand, except that progress is processed time divided by totalDurationMs.
     * For example, 30000 ms processed of 120000 reports 25.
     */
    public static void runFFmpegWithDuration(String[] command,
                                             ProcessCallback callback,
                                             String outputFilePath,
                                             long totalDurationMs) {
        runFFmpeg(command, callback, outputFilePath, totalDurationMs);
    }

    /**
     * May block on the first call while the native libraries load.
     */
    public static boolean isEngineReady() {
        return isFFmpegLoaded();
    }

    /**
     * Mutable result of probeAudioInfo. A zero or null field means no source reported that value.
     */
    public static class AudioInfo {
        public long durationMs;
        public String codec;
        public int sampleRate;
        public int channels;
        public long bitrate;

        /**
         * Treats any count of 1 or less, including an unknown 0, as Mono, and any count above 1,
         * even 6, as Stereo.
         */
        public String getChannelLabel() {
            return channels <= 1 ? "Mono" : "Stereo";
        }

        /**
         * Joins only the known fields with " · " and skips zero or empty ones. For example, codec
         * "mp3", 44100 Hz, bitrate 128000 and 2 channels give "MP3 · 44100 Hz · 128 kbps ·
         * Stereo", while only sampleRate 48000 gives "48000 Hz". Bitrate uses integer division, so
         * 127999 shows as 127 kbps.
         */
        public String describe() {
            StringBuilder sb = new StringBuilder();
            if (codec != null && !codec.isEmpty()) sb.append(codec.toUpperCase());
            if (sampleRate > 0) {
                if (sb.length() > 0) sb.append(" · ");
                sb.append(sampleRate).append(" Hz");
            }
            if (bitrate > 0) {
                if (sb.length() > 0) sb.append(" · ");
                sb.append(bitrate / 1000).append(" kbps");
            }
            if (channels > 0) {
                if (sb.length() > 0) sb.append(" · ");
                sb.append(getChannelLabel());
            }
            return sb.toString();
        }
    }

    /**
     * Probes in two stages on the caller's thread: FFprobe fills what it can, then
     * fillInfoFromRetriever fills only fields that are still zero or empty. Any error in the first
     * stage is swallowed and the fallback still runs, so the method never throws and may return an
     * AudioInfo with nothing set.
     */
    public static AudioInfo probeAudioInfo(String filePath) {
        AudioInfo info = new AudioInfo();
        try {
            if (!isFFmpegLoaded()) {
                // FFmpeg unavailable 
                fillInfoFromRetriever(filePath, info);
                return info;
            }
            // FFprobe runs synchronously here and blocks until the file has been read.
            MediaInformationSession session = FFprobeKit.getMediaInformation(filePath);
            MediaInformation media = session.getMediaInformation();
            if (media != null) {

                if (media.getDuration() != null) {
                    // FFprobe reports seconds as a decimal string. For example, "183.512" becomes
                    // 183512 ms; any fraction below a millisecond is truncated.
                    info.durationMs = (long) (Double.parseDouble(media.getDuration()) * 1000);
                }

                String containerFormat = media.getFormat();
                if (containerFormat != null) {

                    // The format may be a comma-separated list of demuxer names, and only the
                    // first is kept, so "mov,mp4,m4a" becomes "mov". This is a container name,
                    // which the stream loop below may replace with the stream's codec name.
                    info.codec = containerFormat.contains(",")
                            ? containerFormat.split(",")[0].trim() : containerFormat;
                }

                // An unparsable bitrate string is ignored and left at 0, so the stream or a
                // fallback source can supply it.
                if (media.getBitrate() != null) {
                    try { info.bitrate = Long.parseLong(media.getBitrate()); }
                    catch (Exception ignored) {}
                }

                if (media.getStreams() != null) {
                    // Only the first audio stream is read: streams of other types before it are
                    // skipped, and the break at the end of the loop body stops after it.
                    for (StreamInformation stream : media.getStreams()) {
                        if (!"audio".equalsIgnoreCase(stream.getType())) continue;
                        String sr = stream.getSampleRate();
                        if (sr != null) try { info.sampleRate = Integer.parseInt(sr); } catch (Exception ignored) {}
                        String layout = stream.getChannelLayout();
                        // Channels are set only for layouts named stereo or mono. For any other
                        // layout, or none, channels stays 0 for the fallback to fill, and the
                        // stream's codec name replaces the container name.
                        if ("stereo".equalsIgnoreCase(layout)) info.channels = 2;
                        else if ("mono".equalsIgnoreCase(layout)) info.channels = 1;
                        else {
                            try {
                                String c = stream.getCodec();
                                if (c != null) info.codec = c;
                            } catch (Exception ignored) {}
                        }
                        // The stream's bitrate is used only when the container gave none or an
                        // unparsable one.
                        if (info.bitrate <= 0 && stream.getBitrate() != null) {
                            try { info.bitrate = Long.parseLong(stream.getBitrate()); }
                            catch (Exception ignored) {}
                        }
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {

        }

        // Also runs after a successful FFprobe pass. Fields already set are left alone, so this
        // only fills gaps, such as channels for an unusual layout.
        fillInfoFromRetriever(filePath, info);
        return info;
    }

    /**
     * Fills only fields that are still zero or empty, in two passes. MediaMetadataRetriever
     * supplies duration, bitrate and codec; then the first audio track from MediaExtractor
     * supplies codec, sample rate, channels and bitrate. Each pass releases its object in finally
     * and swallows any failure, so an unreadable file just leaves fields unset. A null or empty
     * path, or a null info, does nothing.
     */
    private static void fillInfoFromRetriever(String filePath, AudioInfo info) {
        if (filePath == null || filePath.isEmpty() || info == null) return;

        android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
            if (info.durationMs <= 0) {
                String d = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (d != null) try { info.durationMs = Long.parseLong(d); } catch (Exception ignored) {}
            }
            if (info.bitrate <= 0) {
                String b = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE);
                if (b != null) try { info.bitrate = Long.parseLong(b); } catch (Exception ignored) {}
            }
            if (info.codec == null || info.codec.isEmpty()) {
                String mime = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                // Takes the codec from the MIME subtype, so "audio/mpeg" gives "mpeg" and
                // "audio/mp4a-latm" gives "mp4a-latm".
                if (mime != null && mime.startsWith("audio/")) info.codec = mime.substring(6);
            }
        } catch (Throwable ignored) {
        } finally {
            try { mmr.release(); } catch (Exception ignored) {}
        }

        // Runs even when the retriever pass failed. Sample rate and channels can only come from
        // FFprobe or from this pass.
        android.media.MediaExtractor ex = new android.media.MediaExtractor();
        try {
            ex.setDataSource(filePath);
            // Non-audio tracks before the first audio track are skipped, and the break after
            // filling stops at that first audio track.
            for (int i = 0; i < ex.getTrackCount(); i++) {
                android.media.MediaFormat f = ex.getTrackFormat(i);
                String mime = f.getString(android.media.MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("audio/")) continue;
                if (info.codec == null || info.codec.isEmpty()) {
                    info.codec = mime.substring(6);
                }
                if (info.sampleRate <= 0 && f.containsKey(android.media.MediaFormat.KEY_SAMPLE_RATE)) {
                    info.sampleRate = f.getInteger(android.media.MediaFormat.KEY_SAMPLE_RATE);
                }
                if (info.channels <= 0 && f.containsKey(android.media.MediaFormat.KEY_CHANNEL_COUNT)) {
                    info.channels = f.getInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT);
                }
                if (info.bitrate <= 0 && f.containsKey(android.media.MediaFormat.KEY_BIT_RATE)) {
                    info.bitrate = f.getInteger(android.media.MediaFormat.KEY_BIT_RATE);
                }
                break;
            }
        } catch (Throwable ignored) {
        } finally {
            try { ex.release(); } catch (Exception ignored) {}
        }
    }

    /**
     * Decodes the whole file with FFmpeg into a temporary raw file beside the source (mono, 16-bit
     * little-endian, 8000 Hz), then reads one sample every step samples. Runs synchronously and
     * blocks the caller until FFmpeg finishes. Returns an empty array for a missing file, a
     * non-positive count, unavailable FFmpeg, a failed decode, no samples, or any Throwable.
     */
    public static float[] extractWaveform(String filePath, int sampleCount) {
        try {
            File src = new File(filePath);
            if (!src.exists() || sampleCount <= 0) return new float[0];
            // The millisecond timestamp in the name separates calls made at different times, and
            // -y lets FFmpeg overwrite a file that already exists.
            File tmp = new File(src.getParent(), "waveform_" + System.currentTimeMillis() + ".pcm");
            String[] cmd = {"-y", "-i", filePath, "-f", "s16le", "-ac", "1", "-ar", "8000", tmp.getAbsolutePath()};
            if (!isFFmpegLoaded()) return new float[0];
            FFmpegSession session = FFmpegKit.executeWithArguments(cmd);
            // A failed return code or missing output both count as failure, and any partial file
            // is removed.
            if (!ReturnCode.isSuccess(session.getReturnCode()) || !tmp.exists()) {
                tmp.delete();
                return new float[0];
            }

            long fileLen = tmp.length();
            // Each sample is 2 bytes, so 10 s at 8000 Hz gives 160000 bytes and 80000 samples.
            int totalSamples = (int) (fileLen / 2);
            // An output shorter than one full sample stops here; the clamp below would otherwise
            // seek to a negative position.
            if (totalSamples == 0) { tmp.delete(); return new float[0]; }

            // Integer division floors the step, and the minimum of 1 keeps positions advancing.
            // For example, 80000 samples for 200 points give step 400, so point i reads at byte
            // i*800. When the file holds fewer samples than points, step is 1 and later positions
            // run past the end.
            int step = Math.max(1, totalSamples / sampleCount);
            float[] waveform = new float[sampleCount];
            try (RandomAccessFile raf = new RandomAccessFile(tmp, "r")) {
                byte[] buf = new byte[2];
                for (int i = 0; i < sampleCount; i++) {
                    long pos = (long) i * step * 2;
                    // Positions at or past the last full sample are clamped to it. With 100
                    // samples and 300 points, every point from index 99 on repeats the final
                    // sample.
                    if (pos >= fileLen - 2) pos = fileLen - 2;
                    raf.seek(pos);
                    raf.readFully(buf);
                    short sample = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).getShort();
                    // Stores one sample's magnitude scaled by 32768, giving 0 to 1: -16384 gives
                    // 0.5 and -32768 gives exactly 1. It is a single point sample, not the peak of
                    // the interval it stands for.
                    waveform[i] = Math.abs(sample / 32768f);
                }
            } finally {
                tmp.delete();
            }
            return waveform;
        } catch (Throwable t) {
            return new float[0];
        }
    }

    /**
     * Delegation chain: convertAudio passes a duration of 0, convertAudioWithDuration passes
     * audioOnly false, and convertAudioWithOptions queues encodeAudio on the executor.
     */
    public static void convertAudio(String inputPath,
                                    String outputPath,
                                    String outputFormat,
                                    int bitrate,
                                    int sampleRate,
                                    int channels,
                                    ProcessCallback callback) {
        convertAudioWithDuration(inputPath, outputPath, outputFormat, bitrate, sampleRate,
                channels, callback, 0);
    }

    public static void convertAudioWithDuration(String inputPath,
                                                String outputPath,
                                                String outputFormat,
                                                int bitrate,
                                                int sampleRate,
                                                int channels,
                                                ProcessCallback callback,
                                                long totalDurationMs) {
        convertAudioWithOptions(inputPath, outputPath, outputFormat, bitrate, sampleRate,
                channels, callback, totalDurationMs, false);
    }

    /**
     * audioOnly arrives in encodeAudio as its waitForFinish parameter. It only decides whether
     * -vn, -sn and -dn are added.
     */
    public static void convertAudioWithOptions(String inputPath,
                                               String outputPath,
                                               String outputFormat,
                                               int bitrate,
                                               int sampleRate,
                                               int channels,
                                               ProcessCallback callback,
                                               long totalDurationMs,
                                               boolean audioOnly) {
        executor.execute(() -> encodeAudio(inputPath, callback, outputFormat, bitrate, sampleRate, channels, audioOnly, outputPath, totalDurationMs));
    }

    /**
     * Queues performTrim, which reports progress against endMs - startMs.
     */
    public static void trimAudio(String inputPath,
                                 String outputPath,
                                 long startMs,
                                 long endMs,
                                 boolean reencode,
                                 ProcessCallback callback) {
        executor.execute(() -> performTrim(inputPath, callback, startMs, endMs, reencode, outputPath));
    }

    /**
     * Queues performCut, which removes cutStartMs to cutEndMs and keeps the rest. totalDurationMs
     * must be the source length, because it decides which of the three cut shapes applies.
     */
    public static void cutAudio(String inputPath,
                                String outputPath,
                                long cutStartMs,
                                long cutEndMs,
                                long totalDurationMs,
                                boolean reencode,
                                ProcessCallback callback) {
        executor.execute(() -> performCut(inputPath, callback, cutStartMs, cutEndMs, totalDurationMs, outputPath, reencode));
    }

    /**
     * Queues changeVolume. The multiplier is written with two decimals, so 1.234 becomes
     * volume=1.23.
     */
    public static void changeVolumeAsync(String inputPath,
                                         float volumeMultiplier,
                                         String outputPath,
                                         ProcessCallback callback,
                                         long totalDurationMs) {
        executor.execute(() -> changeVolume(inputPath, callback, volumeMultiplier, outputPath, totalDurationMs));
    }

    /**
     * eqGains needs at least five entries; exportMp3WithEffects rejects shorter arrays with an
     * error.
     */
    public static void exportMp3WithEffectsAsync(String inputPath,
                                                 String outputPath,
                                                 int[] eqGains,
                                                 int bassStrength,
                                                 int stereoWidth,
                                                 ProcessCallback callback,
                                                 long totalDurationMs) {
        executor.execute(() -> exportMp3WithEffects(inputPath, callback, eqGains, bassStrength, stereoWidth, outputPath, totalDurationMs));
    }

    /**
     * Queues extractAudio. The fades are measured inside the trimmed range, not from the start of
     * the source.
     */
    public static void extractAudioFromVideoAsync(String videoPath,
                                                  String outputPath,
                                                  String targetFormat,
                                                  long startMs,
                                                  long endMs,
                                                  float volume,
                                                  long fadeInMs,
                                                  long fadeOutMs,
                                                  ProcessCallback callback) {
        executor.execute(() -> extractAudio(videoPath, callback, targetFormat, startMs, endMs, volume, fadeInMs, fadeOutMs, outputPath));
    }

    /**
     * Queues createVideo. imagePath may be null or point to a missing file, in which case a
     * generated black picture is used.
     */
    public static void createVideoFromAudioAsync(String audioPath,
                                                 String imagePath,
                                                 String outputPath,
                                                 String videoFormat,
                                                 long startMs,
                                                 long endMs,
                                                 float volume,
                                                 ProcessCallback callback) {
        executor.execute(() -> createVideo(audioPath, callback, videoFormat, imagePath, startMs, endMs, volume, outputPath));
    }

    /**
     * Queues mergeTracks, which lays tracks end to end with optional overlaps and mixes the
     * overlapping parts.
     */
    public static void mergeTracksAsync(List<MergeTrack> tracks,
                                        long fadeInMs,
                                        long fadeOutMs,
                                        String outputPath,
                                        ProcessCallback callback,
                                        long totalDurationMs) {
        executor.execute(() -> mergeTracks(tracks, callback, fadeInMs, fadeOutMs, outputPath, totalDurationMs));
    }

    /**
     * Queues mixTracks, where each track starts at its own offset on a shared timeline.
     */
    public static void mixTracksAsync(List<MixTrack> tracks,
                                      String outputPath,
                                      ProcessCallback callback,
                                      long totalDurationMs) {
        executor.execute(() -> mixTracks(tracks, callback, outputPath, totalDurationMs));
    }

    /**
     * Renders without a -t limit, so the output ends where the latest-ending delayed input ends.
     */
    public static void renderMix(List<TrackData> tracks,
                                 String outputPath,
                                 ProcessCallback callback,
                                 long totalDurationMs) {
        renderTracksAsync(tracks, outputPath, callback, totalDurationMs, false);
    }

    /**
     * Renders with -t set to totalDurationMs when that is positive, so the output is cut to
     * exactly the timeline length.
     */
    public static void renderTracksTimed(List<TrackData> tracks,
                                         String outputPath,
                                         ProcessCallback callback,
                                         long totalDurationMs) {
        renderTracksAsync(tracks, outputPath, callback, totalDurationMs, true);
    }

    private static void renderTracksAsync(List<TrackData> tracks,
                                          String outputPath,
                                          ProcessCallback callback,
                                          long totalDurationMs,
                                          boolean timedMix) {
        // The boolean reaches renderMixedTracks as keepTimelinePosition, which only controls the
        // -t limit.
        executor.execute(() -> renderMixedTracks(tracks, callback, totalDurationMs, timedMix, outputPath));
    }

    public static void exportSplitSegmentsAsync(String inputPath,
                                                List<SplitSegment> segments,
                                                String outputPath,
                                                ProcessCallback callback,
                                                long totalDurationMs) {
        executor.execute(() -> splitSegments(inputPath, callback, segments, outputPath, totalDurationMs));
    }

    public static void insertSegmentsAsync(List<InsertSegment> segments,
                                           String outputPath,
                                           ProcessCallback callback,
                                           long totalDurationMs) {
        executor.execute(() -> insertSegments(segments, callback, outputPath, totalDurationMs));
    }

    /**
     * Lowercases with Locale.US so the result does not depend on the device locale; "M4A" gives
     * "m4a". Null, and any name outside the list, becomes "mp3"; this includes "amr" and "aiff",
     * which encodeAudio can otherwise encode.
     */
    public static String normalizeFormat(String format) {
        if (format == null) return "mp3";
        switch (format.toLowerCase(Locale.US)) {
            case "mp3": case "aac": case "m4a": case "wav": case "ogg":
            case "flac": case "opus": case "3gp": case "3g2": case "mp4":
            case "m4b":
                return format.toLowerCase(Locale.US);
            default:
                return "mp3";
        }
    }

    /**
     * Returns true when FFprobe finds any stream of type audio. When FFprobe finds none, throws or
     * is unavailable, MediaExtractor checks again, so a finding from either source is enough.
     */
    public static boolean hasAudioStream(String filePath) {
        try {
            if (!isFFmpegLoaded()) return hasAudioTrackFallback(filePath);
            MediaInformationSession session = FFprobeKit.getMediaInformation(filePath);
            MediaInformation media = session.getMediaInformation();
            if (media != null && media.getStreams() != null) {
                for (StreamInformation stream : media.getStreams()) {
                    if ("audio".equalsIgnoreCase(stream.getType())) return true;
                }
            }
        } catch (Throwable ignored) {

        }
        return hasAudioTrackFallback(filePath);
    }

    /**
     * Returns true on the first track whose MIME type starts with "audio/". Any failure to open
     * the file counts as no audio.
     */
    private static boolean hasAudioTrackFallback(String filePath) {
        if (filePath == null || filePath.isEmpty()) return false;
        android.media.MediaExtractor ex = new android.media.MediaExtractor();
        try {
            ex.setDataSource(filePath);
            for (int i = 0; i < ex.getTrackCount(); i++) {
                String mime = ex.getTrackFormat(i).getString(android.media.MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) return true;
            }
        } catch (Throwable ignored) {

        } finally {
            try { ex.release(); } catch (Exception ignored) {}
        }
        return false;
    }

    /**
     * Returns FFprobe's duration in ms when it has one; otherwise it returns what the Android
     * retriever reports, or 0 when no source knows the length.
     */
    public static long getDurationMs(String filePath) {
        try {
            if (isFFmpegLoaded()) {
                MediaInformationSession session = FFprobeKit.getMediaInformation(filePath);
                MediaInformation media = session.getMediaInformation();
                if (media != null && media.getDuration() != null) {
                    return (long) (Double.parseDouble(media.getDuration()) * 1000);
                }
            }
        } catch (Throwable ignored) {

        }
        return getDurationFallback(filePath);
    }

    /**
     * Reuses the fill logic on a blank AudioInfo, so the duration comes from
     * MediaMetadataRetriever.
     */
    private static long getDurationFallback(String filePath) {

        AudioInfo info = new AudioInfo();
        fillInfoFromRetriever(filePath, info);
        return info.durationMs;
    }

    /**
     * Builds a conversion command from the format name and hands it to runFFmpeg. A non-positive
     * bitrate falls back to 128000 and a non-positive sample rate to 44100. A null format means
     * mp3. Any name not in the switch below encodes with libmp3lame, and ffmpeg chooses the
     * container from the output file name.
     */
    private static void encodeAudio(String inputPath, ProcessCallback callback, String outputFormat, int bitrate, int sampleRate, int channels, boolean waitForFinish, String outputPath, long totalDurationMs) {
        try {
            File inputFile = new File(inputPath);
            if (!inputFile.exists()) {
                postError(callback, "Input file not found");
                return;
            }

            String format = outputFormat != null ? outputFormat.toLowerCase() : "mp3";
            int safeBitrate = bitrate > 0 ? bitrate : 128_000;
            int safeSampleRate = sampleRate > 0 ? sampleRate : 44100;

            // Opus snaps to its nearest accepted rate, so 44100 becomes 48000. AMR forces
            // narrow-band settings: 8000 Hz, mono, and the nearest listed bitrate, so the default
            // 128000 becomes 12200.
            if ("opus".equals(format)) safeSampleRate = nearestOpusSampleRate(safeSampleRate);
            else if ("amr".equals(format)) {
                safeBitrate = nearestAmrBitrate(safeBitrate);
                safeSampleRate = 8000;
                channels = 1;
            }

            List<String> cmd = new ArrayList<>();
            cmd.add("-y");
            cmd.add("-i");
            cmd.add(inputPath);
            if (waitForFinish) {
                // Drop video, subtitle and data streams
                cmd.add("-vn");
                cmd.add("-sn");
                cmd.add("-dn");
            }
            cmd.add("-ar");
            cmd.add(String.valueOf(safeSampleRate));
            // Any other channel count, such as 0, adds no -ac, so the source's channel count is
            // kept.
            if (channels == 1 || channels == 2) {
                cmd.add("-ac");
                cmd.add(String.valueOf(channels));
            }
            cmd.add("-b:a");
            cmd.add(String.valueOf(safeBitrate));

            switch (format) {
                case "mp3":
                    cmd.add("-acodec"); cmd.add("libmp3lame");
                    break;
                case "wav":
                    cmd.add("-acodec"); cmd.add("pcm_s16le");
                    break;
                case "flac":
                    cmd.add("-acodec"); cmd.add("flac");
                    break;
                case "aac": case "m4a": case "m4b": case "3g2":
                    cmd.add("-acodec"); cmd.add("aac");
                    break;
                // The ogg/oga, amr and 3gp cases set -f explicitly, so the container does not
                // depend on the output file's extension.
                case "ogg": case "oga":
                    cmd.add("-acodec"); cmd.add("libvorbis");
                    cmd.add("-f"); cmd.add("ogg");
                    break;
                case "opus":
                    cmd.add("-acodec"); cmd.add("libopus");
                    break;
                case "amr":
                    cmd.add("-acodec"); cmd.add("libopencore_amrnb");
                    cmd.add("-f"); cmd.add("amr");
                    break;
                case "aiff":
                    cmd.add("-acodec"); cmd.add("pcm_s16be");
                    break;
                case "3gp":
                    cmd.add("-acodec"); cmd.add("aac");
                    cmd.add("-f"); cmd.add("3gp");
                    break;
                default:
                    cmd.add("-acodec"); cmd.add("libmp3lame");
                    break;
            }

            cmd.add(outputPath);
            // totalDurationMs is passed on unchanged; 0 makes runFFmpeg estimate progress instead.
            runFFmpeg(cmd.toArray(new String[0]), callback, outputPath, totalDurationMs);
        } catch (Exception e) {
            postError(callback, e.getMessage());
        }
    }

    /**
     * Keeps startMs to endMs of the input. With re-encoding, the codec comes from the output
     * extension and video is dropped. Without it, the audio stream is copied and global metadata
     * is carried over.
     */
    private static void performTrim(String inputPath, ProcessCallback callback, long startMs, long endMs, boolean reencode, String outputPath) {
        try {
            File inputFile = new File(inputPath);
            if (!inputFile.exists()) {
                postError(callback, "Input file not found");
                return;
            }

            // Both ends become clock strings through formatTimestamp, so 95250 ms gives
            // "01:35.250".
            String startSeconds = formatTimestamp(startMs);
            String endSeconds = formatTimestamp(endMs);

            String[] cmd;
            if (reencode) {
                // Takes the text after the last dot. A path with no dot yields the whole
                // lowercased path, which codecForExtension maps to libmp3lame.
                String codec = codecForExtension(outputPath.substring(outputPath.lastIndexOf('.') + 1).toLowerCase());
                cmd = new String[]{
                        "-y",
                        "-i", inputPath,
                        "-ss", startSeconds,
                        "-to", endSeconds,
                        "-c:a", codec,
                        "-vn",
                        outputPath
                };
            } else {

                cmd = new String[]{
                        "-y",
                        "-i", inputPath,
                        "-ss", startSeconds,
                        "-to", endSeconds,
                        "-c:a", "copy",
                        "-map_metadata", "0",
                        outputPath
                };
            }
            // A reversed range gives a non-positive expected length, which runFFmpeg treats like
            // an unknown one.
            runFFmpeg(cmd, callback, outputPath, endMs - startMs);
        } catch (Exception e) {
            postError(callback, e.getMessage());
        }
    }

    /**
     * Picks the nearest rate libopus accepts: 22050 gives 24000, and 32000 also gives 24000
     * because it is 8000 away against 16000 for 48000.
     */
    private static int nearestOpusSampleRate(int requested) {
        int[] rates = {8000, 12000, 16000, 24000, 48000};
        return nearestValue(rates, requested);
    }

    private static int nearestAmrBitrate(int requested) {
        int[] bitrates = {4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200};
        return nearestValue(bitrates, requested);
    }

    /**
     * Linear scan for the closest entry. Because the comparison is strictly less-than, a tie keeps
     * the earlier entry: 10000 among the opus rates gives 8000, not 12000. values must hold at
     * least one entry.
     */
    private static int nearestValue(int[] values, int requested) {
        int best = values[0];
        int bestDiff = Math.abs(best - requested);
        for (int i = 1; i < values.length; i++) {
            int diff = Math.abs(values[i] - requested);
            if (diff < bestDiff) {
                best = values[i];
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Removes the range using one of three shapes. A cut from the start or to the end becomes a
     * single -ss or -to and can stream-copy when reencode is false. A cut in the middle joins two
     * atrim pieces with concat and always re-encodes with the codec for the output extension,
     * since filtered audio cannot be stream-copied. With a 60000 ms source, cutting 0–10000 keeps
     * from 00:10.000 on, and cutting 50000–60000 keeps up to 00:50.000.
     */
    private static void performCut(String inputPath, ProcessCallback callback, long cutStartMs, long cutEndMs, long totalDurationMs, String outputPath, boolean reencode) {
        try {
            File inputFile = new File(inputPath);
            if (!inputFile.exists()) {
                postError(callback, "Input file not found");
                return;
            }
            // A range covering the whole known length would leave nothing, so it fails here before
            // ffmpeg runs.
            if (cutStartMs <= 0 && cutEndMs >= totalDurationMs) {
                postError(callback, "Cannot remove entire audio");
                return;
            }

            String ext = outputPath.substring(outputPath.lastIndexOf('.') + 1).toLowerCase();
            String codec = codecForExtension(ext);

            // Cut starts at the beginning: only the part after cutEndMs is kept, and it is
            // expected to last totalDurationMs - cutEndMs.
            if (cutStartMs <= 0) {

                String startSeconds = formatTimestamp(cutEndMs);
                String[] cmd;
                if (reencode) {
                    cmd = new String[]{"-y", "-i", inputPath, "-ss", startSeconds, "-c:a", codec, "-vn", outputPath};
                } else {
                    cmd = new String[]{"-y", "-i", inputPath, "-ss", startSeconds, "-c:a", "copy", outputPath};
                }
                runFFmpeg(cmd, callback, outputPath, totalDurationMs - cutEndMs);
            } else if (cutEndMs >= totalDurationMs) {

                String endSeconds = formatTimestamp(cutStartMs);
                String[] cmd;
                if (reencode) {
                    cmd = new String[]{"-y", "-i", inputPath, "-to", endSeconds, "-c:a", codec, "-vn", outputPath};
                } else {
                    cmd = new String[]{"-y", "-i", inputPath, "-to", endSeconds, "-c:a", "copy", outputPath};
                }
                runFFmpeg(cmd, callback, outputPath, cutStartMs);
            } else {

                // Both pieces read the same input stream. asetpts restarts each piece's timestamps
                // at zero, so concat places the second directly after the first. Cutting
                // 20000–30000 joins 0–20.000 s with 30.000 s to the end.
                String filterComplex = String.format(Locale.US,
                        "[0:a]atrim=start=0:end=%.3f,asetpts=PTS-STARTPTS[a0];" +
                                "[0:a]atrim=start=%.3f,asetpts=PTS-STARTPTS[a1];" +
                                "[a0][a1]concat=n=2:v=0:a=1[aout]",
                        cutStartMs / 1000.0,
                        cutEndMs / 1000.0);
                String[] cmd = {
                        "-y",
                        "-i", inputPath,
                        "-filter_complex", filterComplex,
                        "-map", "[aout]",
                        "-c:a", codec,
                        "-vn",
                        outputPath
                };
                // Expected length after removal; for the example above, 60000 - (30000 - 20000) =
                // 50000.
                long resultDuration = totalDurationMs - (cutEndMs - cutStartMs);
                runFFmpeg(cmd, callback, outputPath, resultDuration);
            }
        } catch (Exception e) {
            postError(callback, e.getMessage());
        }
    }

    /**
     * Encodes to 192k MP3 through an -af chain built from the first five equalizer gains, a bass
     * strength and a stereo width. Entries beyond five are ignored. When every gain is zero and
     * both strengths are non-positive, no filter is added and the file is only re-encoded.
     */
    private static void exportMp3WithEffects(String inputPath, ProcessCallback callback, int[] eqBands, int bassStrength, int stereoWidth, String outputPath, long totalDurationMs) {
        try {
            if (inputPath == null || !new File(inputPath).exists()) {
                postError(callback, "Input file not found");
                return;
            }

            if (eqBands == null || eqBands.length < 5) {
                postError(callback, "Invalid equalizer bands");
                return;
            }

            boolean allZero = true;
            for (int eqBand : eqBands) { if (eqBand != 0) { allZero = false; break; } }
            boolean hasBass = bassStrength > 0;
            boolean hasStereo = stereoWidth > 0;
            boolean needFilter = !allZero || hasBass || hasStereo;

            List<String> cmd = new ArrayList<>();
            cmd.add("-y");
            cmd.add("-i");
            cmd.add(inputPath);

            if (needFilter) {
                List<String> filters = new ArrayList<>();

                if (!allZero) {
                    // Band i uses frequency freqs[i] with q-type width qFactors[i], and only
                    // non-zero gains produce a stage. Gains {3,0,0,0,-2} give two equalizer
                    // stages, at 60 Hz with +3 and at 14000 Hz with -2.
                    int[] freqs = {60, 230, 910, 3600, 14000};

                    float[] qFactors = {0.8f, 1.0f, 1.0f, 1.0f, 0.8f};
                    for (int i = 0; i < 5; i++) {
                        if (eqBands[i] != 0) {
                            filters.add(String.format(Locale.US, "equalizer=f=%d:t=q:w=%.1f:g=%d",
                                    freqs[i], qFactors[i], eqBands[i]));
                        }
                    }
                }

                if (hasBass) {

                    // Both gains scale linearly with strength. Strength 50 gives a 6 dB bass shelf
                    // at 90 Hz plus a 3 dB bump at 220 Hz; strength 100 gives 12 and 6.
                    int bassGain = Math.round(12f * bassStrength / 100f);
                    int bassBoostGain = Math.round(bassStrength * 6f / 100f);
                    filters.add(String.format(Locale.US, "bass=g=%d:f=90:w=0.7", bassGain));
                    filters.add(String.format(Locale.US, "equalizer=f=220:t=q:w=1.0:g=%d", bassBoostGain));
                }

                if (hasStereo) {

                    // Width 1–100 maps to an extrastereo multiplier just above 1 up to 3, so width
                    // 50 gives m=2.00.
                    float widthFactor = stereoWidth * 2f / 100f + 1f;
                    filters.add(String.format(Locale.US, "extrastereo=m=%.2f", widthFactor));
                }

                cmd.add("-af");
                StringBuilder fb = new StringBuilder();
                // Stages are joined with commas in the order they were added: equalizer bands,
                // then bass, then stereo widening.
                for (int i = 0; i < filters.size(); i++) {
                    if (i > 0) fb.append(",");
                    fb.append(filters.get(i));
                }
                cmd.add(fb.toString());
            }

            cmd.add("-b:a");
            cmd.add("192k");
            cmd.add("-acodec");
            cmd.add("libmp3lame");
            cmd.add(outputPath);

            runFFmpeg(cmd.toArray(new String[0]), callback, outputPath, totalDurationMs);
        } catch (Exception e) {
            postError(callback, e.getMessage());
        }
    }

    /**
     * Applies a plain volume filter and re-encodes at 192k. No codec is named, so ffmpeg uses its
     * default encoder for the output file's container.
     */
    private static void changeVolume(String inputPath, ProcessCallback callback, float volumeMultiplier, String outputPath, long totalDurationMs) {
        try {
            if (inputPath == null || !new File(inputPath).exists()) {
                postError(callback, "Input file not found");
                return;
            }
            runFFmpeg(new String[]{"-y", "-i", inputPath,
                            "-af", "volume=" + String.format(Locale.US, "%.2f", volumeMultiplier),
                            "-b:a", "192k", outputPath},
                    callback, outputPath, totalDurationMs);
        } catch (Exception e) {
            postError(callback, e.getMessage());
        }
    }

    /**
     * mp3, wav, aac/m4a, flac, ogg and opus are recognized; anything else is encoded as MP3 at
     * 192k. Times are milliseconds, and endMs should exceed startMs.
     */
    private static void extractAudio(String videoPath, ProcessCallback callback, String targetFormat, long startMs, long endMs, float volumeMultiplier, long fadeInMs, long fadeOutMs, String outputPath) {
        try {
            if (videoPath == null || !new File(videoPath).exists()) {
                postError(callback, "Video file not found");
                return;
            }

            String format = targetFormat != null ? targetFormat.toLowerCase() : "mp3";
            List<String> cmd = new ArrayList<>();
            cmd.add("-y");
            cmd.add("-i");
            cmd.add(videoPath);
            cmd.add("-vn");

            StringBuilder af = new StringBuilder();
            // Trims on the source's audio timeline, then restarts timestamps at zero so the volume
            // and fade stages below count from the start of the slice.
            af.append("atrim=start=").append(String.format(Locale.US, "%.3f", startMs / 1000.0))
                    .append(":end=").append(String.format(Locale.US, "%.3f", endMs / 1000.0))
                    .append(",asetpts=PTS-STARTPTS");

            // The volume stage is skipped when the multiplier is within 0.01 of 1, as with 1.005.
            if (Math.abs(volumeMultiplier - 1.0f) > 0.01f)
                af.append(",volume=").append(String.format(Locale.US, "%.2f", volumeMultiplier));

            long trimmedDurationMs = endMs - startMs;
            // Each fade is added only when it is positive and shorter than the trimmed length. For
            // example, start 5000 and end 35000 give 30000 ms, so a 4000 ms fade-out starts at
            // 26.000 s.
            if (fadeInMs > 0 && fadeInMs < trimmedDurationMs)
                af.append(",afade=t=in:st=0:d=").append(String.format(Locale.US, "%.3f", fadeInMs / 1000.0));
            if (fadeOutMs > 0 && fadeOutMs < trimmedDurationMs)
                af.append(",afade=t=out:st=")
                        .append(String.format(Locale.US, "%.3f", (trimmedDurationMs - fadeOutMs) / 1000.0))
                        .append(":d=").append(String.format(Locale.US, "%.3f", fadeOutMs / 1000.0));

            cmd.add("-af"); cmd.add(af.toString());

            switch (format) {
                case "mp3":
                    cmd.add("-acodec"); cmd.add("libmp3lame");
                    cmd.add("-b:a"); cmd.add("192k");
                    break;
                case "wav":
                    cmd.add("-acodec"); cmd.add("pcm_s16le");
                    break;
                case "aac": case "m4a":
                    cmd.add("-acodec"); cmd.add("aac");
                    cmd.add("-b:a"); cmd.add("192k");
                    break;
                // These formats get no -b:a, so their encoders use their own default quality.
                case "flac": case "ogg": case "opus":
                    cmd.add("-acodec"); cmd.add(codecForExtension(format));
                    // libopus takes only 8, 12, 16, 24 or 48 kHz
                    if ("opus".equals(format)) { cmd.add("-ar"); cmd.add("48000"); }
                    break;
                default:
                    cmd.add("-acodec"); cmd.add("libmp3lame");
                    cmd.add("-b:a"); cmd.add("192k");
                    break;
            }

            cmd.add(outputPath);
            // The trimmed length drives progress, matching the slice the -af chain produces.
            runFFmpeg(cmd.toArray(new String[0]), callback, outputPath, trimmedDurationMs);
        } catch (Exception e) {
            postError(callback, e.getMessage());
        }
    }

    /**
     * Builds a video from a looped still image, or from generated black frames, plus a trimmed and
     * volume-adjusted slice of the audio. Input 0 is always the picture source and input 1 the
     * audio, so the audio chain always reads [1:a]. The input, the graph and the -map choice each
     * test the image file separately, and they only stay in step if its existence does not change
     * between these checks.
     */
    private static void createVideo(String audioPath, ProcessCallback callback, String videoFormat, String imagePath, long startMs, long endMs, float volumeMultiplier, String outputPath) {
        try {
            if (audioPath == null || !new File(audioPath).exists()) {
                postError(callback, "Audio file not found");
                return;
            }

            String format = videoFormat != null ? videoFormat.toLowerCase() : "mp4";
            List<String> cmd = new ArrayList<>();
            cmd.add("-y");

            // Image + audio input or black-screen + audio
            if (imagePath != null && new File(imagePath).exists()) {
                cmd.add("-loop"); cmd.add("1");
                cmd.add("-i"); cmd.add(imagePath);
            } else {
                cmd.add("-f"); cmd.add("lavfi");
                // Generated black frames at one frame per second, at the same size the image
                // branch pads to.
                cmd.add("-i"); cmd.add("color=c=black:s=1280x720:r=1");
            }

            cmd.add("-i"); cmd.add(audioPath);

            // Audio filter
            StringBuilder af = new StringBuilder();
            af.append("atrim=start=")
                    .append(String.format(Locale.US, "%.3f", startMs / 1000.0))
                    .append(":end=")
                    .append(String.format(Locale.US, "%.3f", endMs / 1000.0))
                    .append(",asetpts=PTS-STARTPTS");

            if (Math.abs(volumeMultiplier - 1.0f) > 0.01f)
                af.append(",volume=").append(String.format(Locale.US, "%.2f", volumeMultiplier));

            // This length drives both -t and progress: trimming 10000 to 40000 ms gives -t 30.000.
            long durationMs = endMs - startMs;
            double durationSec = durationMs / 1000.0;

            // Video filter: scale image to 1280×720 without cropping
            String vf = "scale=1280:720:force_original_aspect_ratio=decrease" +
                    ",pad=1280:720:(ow-iw)/2:(oh-ih)/2" +
                    ",setsar=1";

            // Only the image branch runs a video chain, producing [v]. The black source is mapped
            // directly as 0:v.
            cmd.add("-filter_complex");
            if (imagePath != null && new File(imagePath).exists()) {
                cmd.add("[0:v]" + vf + "[v];[1:a]" + af + "[a]");
            } else {
                // For black-screen input, video is already 1280×720
                cmd.add("[1:a]" + af + "[a]");
            }

            cmd.add("-map");
            if (imagePath != null && new File(imagePath).exists()) cmd.add("[v]");
            else cmd.add("0:v");
            cmd.add("-map"); cmd.add("[a]");
            // The looped image and the black source never end, so -t caps the output at the
            // trimmed audio length (-shortest would stop early over the 1 fps black source).
            cmd.add("-t"); cmd.add(String.format(Locale.US, "%.3f", durationSec));

            // Video codec per format
            switch (format) {
                // mp4, mov, mkv and the default share mpeg4 at qscale 4 with yuv420p, 30 fps and
                // 192k AAC. 3gp scales to 640x360 with 128k AAC, avi uses MP3 audio, and webm uses
                // VP8 with Vorbis.
                case "mp4": case "mov":
                    cmd.add("-c:v"); cmd.add("mpeg4");
                    cmd.add("-qscale:v"); cmd.add("4");
                    cmd.add("-pix_fmt"); cmd.add("yuv420p");
                    cmd.add("-r"); cmd.add("30");
                    cmd.add("-c:a"); cmd.add("aac");
                    cmd.add("-b:a"); cmd.add("192k");
                    break;
                case "webm":
                    cmd.add("-c:v"); cmd.add("libvpx");
                    cmd.add("-b:v"); cmd.add("1M");
                    cmd.add("-r"); cmd.add("30");
                    cmd.add("-c:a"); cmd.add("libvorbis");
                    cmd.add("-b:a"); cmd.add("192k");
                    // libvorbis cannot give 192 kb/s at low rates such as 22050 Hz
                    cmd.add("-ar"); cmd.add("48000");
                    break;
                case "3gp":
                    cmd.add("-c:v"); cmd.add("mpeg4");
                    cmd.add("-qscale:v"); cmd.add("5");
                    cmd.add("-s"); cmd.add("640x360");
                    cmd.add("-r"); cmd.add("30");
                    cmd.add("-c:a"); cmd.add("aac");
                    cmd.add("-b:a"); cmd.add("128k");
                    break;
                case "avi":
                    cmd.add("-c:v"); cmd.add("mpeg4");
                    cmd.add("-qscale:v"); cmd.add("4");
                    cmd.add("-pix_fmt"); cmd.add("yuv420p");
                    cmd.add("-r"); cmd.add("30");
                    cmd.add("-c:a"); cmd.add("libmp3lame");
                    cmd.add("-b:a"); cmd.add("192k");
                    break;
                case "mkv":
                    cmd.add("-c:v"); cmd.add("mpeg4");
                    cmd.add("-qscale:v"); cmd.add("4");
                    cmd.add("-pix_fmt"); cmd.add("yuv420p");
                    cmd.add("-r"); cmd.add("30");
                    cmd.add("-c:a"); cmd.add("aac");
                    cmd.add("-b:a"); cmd.add("192k");
                    break;
                default:
                    cmd.add("-c:v"); cmd.add("mpeg4");
                    cmd.add("-qscale:v"); cmd.add("4");
                    cmd.add("-pix_fmt"); cmd.add("yuv420p");
                    cmd.add("-r"); cmd.add("30");
                    cmd.add("-c:a"); cmd.add("aac");
                    cmd.add("-b:a"); cmd.add("192k");
                    break;
            }

            cmd.add(outputPath);
            runFFmpeg(cmd.toArray(new String[0]), callback, outputPath, durationMs);
        } catch (Exception e) {
            postError(callback, e.getMessage());
        }
    }

    /**
     * Places tracks end to end on one timeline. Each track starts where the previous one's
     * effective length ends, minus its own overlap, and amix lets overlapping parts sound
     * together. Each track's chain applies trim, optional volume, its own fades, then adelay to
     * its start. Global fades shape the whole result, and the output is always 192k MP3. A missing
     * file anywhere aborts before any command is built.
     */
    private static void mergeTracks(List<MergeTrack> tracks, ProcessCallback callback, long globalFadeInMs, long globalFadeOutMs, String outputPath, long totalDurationMs) {
        try {
            if (tracks == null || tracks.isEmpty()) {
                postError(callback, "No tracks to merge");
                return;
            }
            for (MergeTrack track : tracks) {
                if (track.getFilePath() == null || !new File(track.getFilePath()).exists()) {
                    postError(callback, "Track file not found: " + track.getFileName());
                    return;
                }
            }

            List<String> cmd = new ArrayList<>();
            cmd.add("-y");
            for (int i = 0; i < tracks.size(); i++) {
                cmd.add("-i");
                cmd.add(tracks.get(i).getFilePath());
            }

            StringBuilder fc = new StringBuilder();
            // Running timeline position in milliseconds, where the next track would begin before
            // its overlap is subtracted.
            long cumulativeSec = 0;

            for (int i = 0; i < tracks.size(); i++) {
                MergeTrack track = tracks.get(i);

                if (i > 0) {
                    // For example, tracks with effective lengths 10000 and 8000, where the second
                    // overlaps by 2000: track 0 starts at 0 and the total becomes 10000; track 1
                    // starts at 8000 and the total ends at 16000. An overlap larger than the total
                    // so far clamps the start to 0.
                    cumulativeSec -= track.getOverlapWithPreviousMs();
                    if (cumulativeSec < 0) cumulativeSec = 0;
                }

                // The trim bounds are source positions. The model's effective length, not these
                // bounds, sets the fade-out start and the next track's start.
                long trimStart = track.getTrimStartMs();
                long trimEnd = track.getTrimEndMs();
                long effectiveDuration = track.getEffectiveDurationMs();
                long offsetMs = cumulativeSec;

                fc.append("[").append(i).append(":a]");
                fc.append("atrim=start=")
                        .append(String.format(Locale.US, "%.3f", trimStart / 1000.0))
                        .append(":end=")
                        .append(String.format(Locale.US, "%.3f", trimEnd / 1000.0))
                        .append(",asetpts=PTS-STARTPTS");

                // Volume within 0.001 of 1 is left out; other values are written with four
                // decimals.
                if (Math.abs(track.getVolume() - 1.0f) > 0.001f)
                    fc.append(",volume=").append(String.format(Locale.US, "%.4f", track.getVolume()));

                // The fade-in always begins at 0 of the trimmed track and lasts the track's
                // fade-in length.
                if (track.getFadeInMs() > 0) {
                    double st = track.getFadeInMs() / 1000.0;
                    fc.append(",afade=t=in:st=0:d=")
                            .append(String.format(Locale.US, "%.3f", st));
                }

                // The fade-out starts at the effective length minus the fade, measured within the
                // trimmed track, and is skipped when the fade is not shorter than the track. An
                // 8000 ms track with a 1500 ms fade-out starts fading at 6.500 s.
                if (track.getFadeOutMs() > 0 && effectiveDuration > track.getFadeOutMs()) {
                    double fadeDur = track.getFadeOutMs() / 1000.0;
                    double fadeStart = (effectiveDuration - track.getFadeOutMs()) / 1000.0;
                    fc.append(",afade=t=out:st=")
                            .append(String.format(Locale.US, "%.3f", fadeStart))
                            .append(":d=")
                            .append(String.format(Locale.US, "%.3f", fadeDur));
                }

                if (offsetMs > 0) {
                    // Delay comes last, so the fades above stay relative to the track's own start.
                    // The pipe form delays the first two channels by the offset.
                    fc.append(",adelay=").append(offsetMs).append("|").append(offsetMs);
                }

                // Each chain ends with a label a0, a1, ... followed by ';', so the next chain or
                // the amix line can follow.
                fc.append("[a").append(i).append("];");
                cumulativeSec += effectiveDuration;
            }

            // A single track skips amix: global fades are chained from [a0] into [out], or [a0] is
            // mapped as it is.
            if (tracks.size() == 1) {
                boolean hasGlobalFade = globalFadeInMs > 0 || globalFadeOutMs > 0;
                String lastIdx = "a0";

                if (hasGlobalFade) {
                    fc.append("[a0]");
                    if (globalFadeInMs > 0) {
                        fc.append("afade=t=in:st=0:d=")
                                .append(String.format(Locale.US, "%.3f", globalFadeInMs / 1000.0));
                        // A comma is added only when both fades are present, giving for example
                        // "[a0]afade=t=in:st=0:d=1.000,afade=t=out:st=13.000:d=3.000[out]".
                        if (globalFadeOutMs > 0) fc.append(",");
                    }
                    if (globalFadeOutMs > 0) {
                        // The fade-out starts at the final timeline length minus the fade, clamped
                        // at 0; a 16000 ms timeline with a 3000 ms fade starts fading at 13.000 s.
                        double fadeStart = Math.max(0.0, (cumulativeSec - globalFadeOutMs) / 1000.0);
                        fc.append("afade=t=out:st=")
                                .append(String.format(Locale.US, "%.3f", fadeStart))
                                .append(":d=")
                                .append(String.format(Locale.US, "%.3f", globalFadeOutMs / 1000.0));
                    }
                    fc.append("[out]");
                    lastIdx = "out";
                }
                // Without a fade nothing follows [a0], so its trailing ';' is dropped.
                if (!hasGlobalFade) fc.setLength(fc.length() - 1);

                cmd.add("-filter_complex");
                cmd.add(fc.toString());
                cmd.add("-map");
                cmd.add("[" + lastIdx + "]");
            } else {

                for (int i = 0; i < tracks.size(); i++)
                    fc.append("[a").append(i).append("]");
                // normalize=0 keeps amix from dividing inputs by their count, so per-track volumes
                // hold and overlapping parts simply add. duration=longest lasts until the
                // latest-ending delayed input finishes.
                fc.append("amix=inputs=").append(tracks.size())
                        .append(":duration=longest")
                        .append(":dropout_transition=0")
                        .append(":normalize=0");

                // Global fades follow amix in the same chain, so they shape the mixed signal
                // rather than any single track.
                if (globalFadeInMs > 0 || globalFadeOutMs > 0) {
                    if (globalFadeInMs > 0) {
                        fc.append(",afade=t=in:st=0:d=")
                                .append(String.format(Locale.US, "%.3f", globalFadeInMs / 1000.0));
                    }
                    if (globalFadeOutMs > 0) {
                        double fadeStart = Math.max(0.0, (cumulativeSec - globalFadeOutMs) / 1000.0);
                        fc.append(",afade=t=out:st=")
                                .append(String.format(Locale.US, "%.3f", fadeStart))
                                .append(":d=")
                                .append(String.format(Locale.US, "%.3f", globalFadeOutMs / 1000.0));
                    }
                }
                fc.append("[out]");

                cmd.add("-filter_complex");
                cmd.add(fc.toString());
                cmd.add("-map");
                cmd.add("[out]");
            }

            cmd.add("-acodec"); cmd.add("libmp3lame");
            cmd.add("-b:a"); cmd.add("192k");
            cmd.add(outputPath);

            // Progress is measured against the caller's totalDurationMs, not the timeline length
            // computed above.
            runFFmpeg(cmd.toArray(new String[0]), callback, outputPath, totalDurationMs);
        } catch (Exception e) {
            postError(callback, e.getMessage());
        }
    }

    /**
     * Mixes tracks that each keep their own offset on a shared timeline. Every track gets trim, a
     * volume stage (written even at 1.00), optional fades and, when the offset is positive,
     * adelay. The output is 192k, with the codec ffmpeg picks for the output name.
     */
    private static void mixTracks(List<MixTrack> tracks, ProcessCallback callback, String outputPath, long totalDurationMs) {
        try {
            if (tracks == null || tracks.isEmpty()) {
                postError(callback, "No tracks to mix");
                return;
            }
            for (MixTrack track : tracks) {
                if (track.getFilePath() == null || !new File(track.getFilePath()).exists()) {
                    postError(callback, "Track file not found: " + track.getFileName());
                    return;
                }
            }

            List<String> cmd = new ArrayList<>();
            cmd.add("-y");
            for (MixTrack track : tracks) {
                cmd.add("-i");
                cmd.add(track.getFilePath());
            }

            // One track skips amix and maps its chain directly. This path adds no adelay, so the
            // track's offset does not move it.
            if (tracks.size() == 1) {
                MixTrack track = tracks.get(0);
                double trimS = track.getTrimStartMs() / 1000.0;
                double trimE = track.getTrimEndMs() / 1000.0;
                long effDur  = track.getEffectiveDurationMs();

                StringBuilder af = new StringBuilder();
                af.append("[0:a]");
                af.append("atrim=start=").append(String.format(Locale.US, "%.3f", trimS))
                        .append(":end=").append(String.format(Locale.US, "%.3f", trimE))
                        .append(",asetpts=PTS-STARTPTS");
                af.append(",volume=").append(String.format(Locale.US, "%.2f", track.getVolume()));
                if (track.getFadeInMs() > 0)
                    af.append(",afade=t=in:st=0:d=")
                            .append(String.format(Locale.US, "%.3f", track.getFadeInMs() / 1000.0));
                // The fade-out start is clamped at 0, so a fade longer than the track begins
                // immediately: a 3000 ms track with a 5000 ms fade gives st=0.000:d=5.000.
                // mergeTracks skips such a fade instead.
                if (track.getFadeOutMs() > 0) {
                    double fdStart = (effDur - track.getFadeOutMs()) / 1000.0;
                    if (fdStart < 0) fdStart = 0;
                    af.append(",afade=t=out:st=")
                            .append(String.format(Locale.US, "%.3f", fdStart))
                            .append(":d=")
                            .append(String.format(Locale.US, "%.3f", track.getFadeOutMs() / 1000.0));
                }
                af.append("[out]");

                cmd.add("-filter_complex");
                cmd.add(af.toString());
                cmd.add("-map");
                cmd.add("[out]");
                cmd.add("-b:a");
                cmd.add("192k");
                cmd.add(outputPath);
                // The return keeps the multi-track graph below from also running.
                runFFmpeg(cmd.toArray(new String[0]), callback, outputPath, totalDurationMs);
                return;
            }

            StringBuilder fc = new StringBuilder();
            for (int i = 0; i < tracks.size(); i++) {
                MixTrack track = tracks.get(i);
                double trimS = track.getTrimStartMs() / 1000.0;
                double trimE = track.getTrimEndMs() / 1000.0;
                long effDur   = track.getEffectiveDurationMs();

                fc.append("[").append(i).append(":a]");
                fc.append("atrim=start=").append(String.format(Locale.US, "%.3f", trimS))
                        .append(":end=").append(String.format(Locale.US, "%.3f", trimE))
                        .append(",asetpts=PTS-STARTPTS");
                fc.append(",volume=").append(String.format(Locale.US, "%.2f", track.getVolume()));
                if (track.getFadeInMs() > 0)
                    fc.append(",afade=t=in:st=0:d=")
                            .append(String.format(Locale.US, "%.3f", track.getFadeInMs() / 1000.0));
                if (track.getFadeOutMs() > 0) {
                    double fdStart = (effDur - track.getFadeOutMs()) / 1000.0;
                    if (fdStart < 0) fdStart = 0;
                    fc.append(",afade=t=out:st=")
                            .append(String.format(Locale.US, "%.3f", fdStart))
                            .append(":d=")
                            .append(String.format(Locale.US, "%.3f", track.getFadeOutMs() / 1000.0));
                }
                // Delay comes after the fades, so fades stay relative to the track's own start
                // rather than the timeline.
                if (track.getOffsetMs() > 0)
                    fc.append(",adelay=").append(track.getOffsetMs())
                            .append("|").append(track.getOffsetMs());
                fc.append("[a").append(i).append("];");
            }
            // Labels are fed to amix in track order, one per input.
            for (int i = 0; i < tracks.size(); i++) fc.append("[a").append(i).append("]");
            fc.append("amix=inputs=").append(tracks.size())
                    .append(":duration=longest:dropout_transition=0:normalize=0[out]");

            cmd.add("-filter_complex");
            cmd.add(fc.toString());
            cmd.add("-map");
            cmd.add("[out]");
            cmd.add("-b:a");
            cmd.add("192k");
            cmd.add(outputPath);
            runFFmpeg(cmd.toArray(new String[0]), callback, outputPath, totalDurationMs);
        } catch (Exception e) {
            postError(callback, e.getMessage());
        }
    }

    /**
     * Mixes the clips of a multi-track timeline into one file. Each usable clip becomes one ffmpeg
     * input with its own chain: trim, pitch by resampling, tempo, combined clip and track volume,
     * track effects, fades, then a delay to its timeline position. The chains meet in amix, or a
     * single chain is relabeled [out]. When keepTimelinePosition is true and totalDurationMs is
     * positive, -t cuts the result to that length.
     */
    private static void renderMixedTracks(List<TrackData> tracks,
                                          ProcessCallback callback,
                                          long totalDurationMs,
                                          boolean keepTimelinePosition,
                                          String outputPath) {
        try {
            if (tracks == null || tracks.isEmpty()) {
                postError(callback, "No tracks");
                return;
            }
            boolean hasSolo = false;
            // If any track is soloed, only soloed tracks play. Mute is checked first, so a track
            // that is both muted and soloed stays silent.
            for (TrackData t : tracks) if (t.isSolo()) { hasSolo = true; break; }

            // Parallel lists: index i in all of them describes the same clip and the same ffmpeg
            // input number i. Each branch below adds exactly one entry to every list per clip,
            // which keeps them aligned.
            List<String>  paths      = new ArrayList<>();
            List<Float>   volumes    = new ArrayList<>();
            List<Float>   speeds     = new ArrayList<>();
            List<Long>    positions  = new ArrayList<>();
            List<Long>    trimStarts = new ArrayList<>();
            List<Long>    trimEnds   = new ArrayList<>();
            List<Float>   trackVols  = new ArrayList<>();
            List<Float>   pitches    = new ArrayList<>();
            List<Long>    fadeIns    = new ArrayList<>();
            List<Long>    fadeOuts   = new ArrayList<>();
            List<String>  fxFilters  = new ArrayList<>();

            List<Long> durs = new ArrayList<>();

            for (TrackData td : tracks) {
                if (td.isMuted()) continue;
                if (hasSolo && !td.isSolo()) continue;
                // When a track has enabled effects and an existing rendered file, that single file
                // replaces all its clips. It is placed at timeline 0 with neutral volume, speed,
                // pitch and fades and no extra effect filter, and its span is max(1, track end)
                // ms.
                if (td.getFxSettings().hasAnyEnabled()
                        && td.getFxSettings().isRenderValid()
                        && td.getFxSettings().getRenderedTrackPath() != null
                        && new File(td.getFxSettings().getRenderedTrackPath()).exists()) {
                    paths.add(td.getFxSettings().getRenderedTrackPath());
                    volumes.add(1.0f);
                    speeds.add(1f);
                    positions.add(0L);
                    trimStarts.add(0L);
                    trimEnds.add(Math.max(1L, td.getTrackEndMs()));
                    trackVols.add(1f);
                    pitches.add(1f);
                    fadeIns.add(0L);
                    fadeOuts.add(0L);
                    durs.add(Math.max(1L, td.getTrackEndMs()));
                    fxFilters.add("");
                    continue;
                }
                for (MultiTrackClip clip : td.getClips()) {
                    // Clips with a missing file or no effective length are dropped without notice.
                    // If every clip is dropped, the method reports "No audio clips to mix".
                    if (clip.getFilePath() == null || !new File(clip.getFilePath()).exists()) continue;
                    if (clip.getEffectiveDurationMs() <= 0) continue;
                    paths.add(clip.getFilePath());
                    volumes.add(clip.getVolume());
                    speeds.add(clip.getSpeed());
                    positions.add(clip.getStartPositionMs());
                    trimStarts.add(clip.getTrimStartMs());
                    trimEnds.add(clip.getTrimEndMs());
                    trackVols.add(td.getVolume());
                    pitches.add(clip.getPitch());
                    fadeIns.add(clip.getFadeInMs());
                    fadeOuts.add(clip.getFadeOutMs());
                    durs.add(clip.getEffectiveDurationMs());
                    fxFilters.add(AudioFilterBuilder.buildFilter(td.getFxSettings()));
                }
            }

            if (paths.isEmpty()) {
                postError(callback, "No audio clips to mix");
                return;
            }

            StringBuilder fc = new StringBuilder();
            for (int i = 0; i < paths.size(); i++) {
                float clipVol   = volumes.get(i);
                float trackVol  = trackVols.get(i);
                // Clip and track volume multiply, so 0.8 and 0.5 give volume=0.4000.
                float effVol    = clipVol * trackVol;
                float speed     = speeds.get(i);
                long  startMs   = positions.get(i);
                long  trimS     = trimStarts.get(i);
                long  trimE     = trimEnds.get(i);
                // Input index i matches the i-th -i added from paths below.
                fc.append("[").append(i).append(":a]");
                fc.append("atrim=start=")
                        .append(String.format(Locale.US, "%.3f", trimS / 1000.0))
                        .append(":end=")
                        .append(String.format(Locale.US, "%.3f", trimE / 1000.0))
                        .append(",asetpts=PTS-STARTPTS");
                float pitch = pitches.get(i);
                boolean hasPitch = Math.abs(pitch - 1.0f) > 0.001f;
                if (hasPitch) {
                    // Pitch shift by resampling; tempo is compensated below
                    fc.append(",asetrate=44100*")
                            .append(String.format(Locale.US, "%.4f", pitch))
                            .append(",aresample=44100");
                }

                // For example, pitch 1.25 resamples at 44100*1.25 = 55125 and back to 44100, which
                // raises the pitch and also plays 1.25 times faster. effSpeed = 1.0 / 1.25 = 0.8
                // then slows it back down, so the length follows speed alone.
                float effSpeed = hasPitch ? (speed / pitch) : speed;
                String tempo   = buildTempoFilter(effSpeed);
                if (!tempo.isEmpty()) fc.append(",").append(tempo);

                fc.append(",volume=").append(String.format(Locale.US, "%.4f", effVol));

                // The effect filter text comes from AudioFilterBuilder for the clip's track and is
                // inserted after volume; an empty string adds nothing.
                String fx = fxFilters.get(i);
                if (fx != null && !fx.isEmpty()) fc.append(",").append(fx);
                long fi = fadeIns.get(i);
                long fo = fadeOuts.get(i);
                long clipDur = durs.get(i);
                if (fi > 0)
                    fc.append(",afade=t=in:st=0:d=")
                            .append(String.format(Locale.US, "%.3f", fi / 1000.0));
                // The fade-out is added only when the clip's effective length exceeds the fade,
                // and it ends at that length.
                if (fo > 0 && clipDur > fo)
                    fc.append(",afade=t=out:st=")
                            .append(String.format(Locale.US, "%.3f", (clipDur - fo) / 1000.0))
                            .append(":d=")
                            .append(String.format(Locale.US, "%.3f", fo / 1000.0));
                // Delay comes last, so trim, tempo and fades work on the clip's own time before it
                // is moved to its timeline position.
                if (startMs > 0)
                    fc.append(",adelay=").append(startMs).append("|").append(startMs);
                fc.append("[a").append(i).append("];");
            }

            // With one input there is no amix: the trailing ';' is removed and the final [a0]
            // label is renamed [out], the label mapped below.
            if (paths.size() == 1) {
                fc.setLength(fc.length() - 1);
                fc.replace(fc.lastIndexOf("[a0]"), fc.lastIndexOf("[a0]") + 4, "[out]");
                List<String> cmd = new ArrayList<>();
                cmd.add("-y");
                cmd.add("-i");
                cmd.add(paths.get(0));
                cmd.add("-filter_complex");
                cmd.add(fc.toString());
                cmd.add("-map");
                cmd.add("[out]");
                // Added after -map and before the output path, so -t applies to the output file.
                addDurationLimit(cmd, totalDurationMs, keepTimelinePosition);
                cmd.add(outputPath);
                runFFmpeg(cmd.toArray(new String[0]), callback, outputPath, totalDurationMs);
                return;
            }

            for (int i = 0; i < paths.size(); i++) fc.append("[a").append(i).append("]");
            fc.append("amix=inputs=").append(paths.size())
                    .append(":duration=longest:dropout_transition=0:normalize=0[out]");

            List<String> cmd = new ArrayList<>();
            cmd.add("-y");
            // Inputs are added in list order, so [i:a] in the graph refers to paths.get(i).
            for (String p : paths) { cmd.add("-i"); cmd.add(p); }
            cmd.add("-filter_complex");
            cmd.add(fc.toString());
            cmd.add("-map");
            cmd.add("[out]");
            addDurationLimit(cmd, totalDurationMs, keepTimelinePosition);
            cmd.add(outputPath);
            runFFmpeg(cmd.toArray(new String[0]), callback, outputPath, totalDurationMs);
        } catch (Exception e) {
            postError(callback, e.getMessage());
        }
    }

    /**
     * Splits a speed into chained atempo stages, each between 0.5 and 100. Speeds below 0.5 take
     * repeated 0.5 stages, speeds above 100 take repeated 100 stages, then the remainder is added.
     * For example, 0.2 gives atempo=0.5,atempo=0.5,atempo=0.8000, since 0.2/0.5/0.5 = 0.8; 1.5
     * gives atempo=1.5000; anything within 0.001 of 1 gives "".
     */
    private static String buildTempoFilter(float speed) {
        if (Math.abs(speed - 1.0f) < 0.001f) return "";
        StringBuilder sb = new StringBuilder();
        float remaining = speed;
        while (remaining < 0.5f) {
            if (sb.length() > 0) sb.append(",");
            sb.append("atempo=0.5");
            remaining /= 0.5f;
        }
        while (remaining > 100.0f) {
            if (sb.length() > 0) sb.append(",");
            sb.append("atempo=100.0");
            remaining /= 100.0f;
        }
        if (Math.abs(remaining - 1.0f) > 0.001f) {
            if (sb.length() > 0) sb.append(",");
            sb.append("atempo=").append(String.format(Locale.US, "%.4f", remaining));
        }
        return sb.toString();
    }

    /**
     * Maps an extension to an ffmpeg audio encoder name, matched case-insensitively with
     * Locale.US. Null and unknown extensions give libmp3lame.
     */
    private static String codecForExtension(String ext) {
        if (ext == null) return "libmp3lame";
        switch (ext.toLowerCase(Locale.US)) {
            case "mp3": return "libmp3lame";
            case "wav": return "pcm_s16le";
            case "flac": return "flac";
            case "aac": case "m4a": case "m4b": case "3gp": case "3g2": case "mp4":
                return "aac";
            case "ogg": return "libvorbis";
            case "opus": return "libopus";
            default: return "libmp3lame";
        }
    }

    /**
     * Places slices of one source file on a new timeline. Each segment is trimmed from
     * originalStartMs to originalEndMs, delayed by timelineStartMs, and all are mixed with amix,
     * so gaps are silent and overlaps add. A single segment is relabeled [out] directly.
     */
    private static void splitSegments(String inputPath,
                                      ProcessCallback callback,
                                      List<SplitSegment> segments,
                                      String outputPath,
                                      long totalDurationMs) {
        try {
            if (inputPath == null || !new File(inputPath).exists()) {
                postError(callback, "Input file not found");
                return;
            }
            if (segments == null || segments.isEmpty()) {
                postError(callback, "No segments to export");
                return;
            }
            List<String> cmd = new ArrayList<>();
            cmd.add("-y");
            cmd.add("-i");
            cmd.add(inputPath);
            StringBuilder fc = new StringBuilder();
            for (int i = 0; i < segments.size(); i++) {
                SplitSegment seg = segments.get(i);
                double st = seg.originalStartMs / 1000.0;
                double en = seg.originalEndMs / 1000.0;
                fc.append("[0:a]atrim=start=").append(String.format(Locale.US, "%.3f", st))
                        .append(":end=").append(String.format(Locale.US, "%.3f", en))
                        .append(",asetpts=PTS-STARTPTS");

                if (seg.timelineStartMs > 0) {
                    // The pipe form delays the first two channels; insertSegments uses all=1,
                    // which delays every channel.
                    fc.append(",adelay=").append(seg.timelineStartMs)
                            .append("|").append(seg.timelineStartMs);
                }
                fc.append("[s").append(i).append("];");
            }
            if (segments.size() == 1) {

                // The last [s0] is the chain's output label. Renaming it to [out] and dropping the
                // trailing ';' leaves a complete one-chain graph.
                int lastS0 = fc.lastIndexOf("[s0]");
                fc.replace(lastS0, lastS0 + 4, "[out]");
                if (fc.charAt(fc.length() - 1) == ';') fc.deleteCharAt(fc.length() - 1);
            } else {
                for (int i = 0; i < segments.size(); i++) fc.append("[s").append(i).append("]");
                fc.append("amix=inputs=").append(segments.size())
                        .append(":duration=longest:normalize=0[out]");
            }
            cmd.add("-filter_complex");
            cmd.add(fc.toString());
            cmd.add("-map");
            cmd.add("[out]");
            cmd.add("-b:a"); cmd.add("192k");
            cmd.add(outputPath);
            runFFmpeg(cmd.toArray(new String[0]), callback, outputPath, totalDurationMs);
        } catch (Exception e) {
            postError(callback, e.getMessage());
        }
    }

    /**
     * Works like splitSegments, but segments may come from different files. Each distinct path
     * becomes one ffmpeg input, and each segment's chain reads from its path's input index.
     * Segments from files A, B, A give inputs 0=A and 1=B, with chains reading [0:a], [1:a] and
     * [0:a].
     */
    private static void insertSegments(List<InsertSegment> segments,
                                       ProcessCallback callback,
                                       String outputPath,
                                       long totalDurationMs) {
        try {
            if (segments == null || segments.isEmpty()) {
                postError(callback, "No segments to export");
                return;
            }
            for (InsertSegment segment : segments) {
                if (segment.getFilePath() == null || !new File(segment.getFilePath()).exists()) {
                    postError(callback, "File not found: " + segment.getFileName());
                    return;
                }
            }
            // Removes duplicates with List.contains while keeping first-seen order, which fixes
            // the input numbers used below.
            List<String> uniquePaths = new ArrayList<>();
            for (InsertSegment segment : segments) {
                if (!uniquePaths.contains(segment.getFilePath()))
                    uniquePaths.add(segment.getFilePath());
            }
            List<String> cmd = new ArrayList<>();
            cmd.add("-y");
            for (String path : uniquePaths) { cmd.add("-i"); cmd.add(path); }
            StringBuilder fc = new StringBuilder();
            for (int i = 0; i < segments.size(); i++) {
                InsertSegment segment = segments.get(i);
                // indexOf finds the input number assigned to this path, matching the order of the
                // -i arguments.
                int inputIndex = uniquePaths.indexOf(segment.getFilePath());
                double st = segment.getStartMs() / 1000.0;
                double en = segment.getEndMs() / 1000.0;
                fc.append("[").append(inputIndex).append(":a]");
                fc.append("atrim=start=").append(String.format(Locale.US, "%.3f", st))
                        .append(":end=").append(String.format(Locale.US, "%.3f", en))
                        .append(",asetpts=PTS-STARTPTS");

                if (segment.timelineStartMs > 0) {
                    // all=1 applies the single delay to every channel, so adelay=2500:all=1 shifts
                    // a segment 2.5 s along the timeline.
                    fc.append(",adelay=").append(segment.timelineStartMs).append(":all=1");
                }
                fc.append("[s").append(i).append("];");
            }
            // Same single-segment shortcut as in splitSegments: no amix, and the one chain's label
            // becomes [out].
            if (segments.size() == 1) {
                int lastS0 = fc.lastIndexOf("[s0]");
                fc.replace(lastS0, lastS0 + 4, "[out]");
                if (fc.length() > 0 && fc.charAt(fc.length() - 1) == ';') fc.deleteCharAt(fc.length() - 1);
            } else {
                for (int i = 0; i < segments.size(); i++) fc.append("[s").append(i).append("]");
                fc.append("amix=inputs=").append(segments.size())
                        .append(":duration=longest:normalize=0[out]");
            }
            cmd.add("-filter_complex");
            cmd.add(fc.toString());
            cmd.add("-map");
            cmd.add("[out]");
            cmd.add("-b:a"); cmd.add("192k");
            cmd.add(outputPath);
            runFFmpeg(cmd.toArray(new String[0]), callback, outputPath, totalDurationMs);
        } catch (Exception e) {
            postError(callback, e.getMessage());
        }
    }

    /**
     * Formats milliseconds as a clock time for ffmpeg, with an hours field only when there is at
     * least one hour. 3723456 gives "1:02:03.456" and 65432 gives "01:05.432". Minutes above 59
     * never appear, because they roll into hours.
     */
    private static String formatTimestamp(long ms) {
        long h  = ms / 3_600_000;
        long m  = (ms % 3_600_000) / 60_000;
        long s  = (ms % 60_000)    / 1_000;
        long ms3 = ms % 1000;
        if (h > 0) return String.format(Locale.US, "%d:%02d:%02d.%03d", h, m, s, ms3);
        return String.format(Locale.US, "%02d:%02d.%03d", m, s, ms3);
    }

    /**
     * Adds -t only when timeline mode is on and the length is positive; 90500 ms adds -t 90.500.
     */
    private static void addDurationLimit(List<String> args, long totalDurationMs, boolean keepTimelinePosition) {
        if (!keepTimelinePosition || totalDurationMs <= 0) return;
        args.add("-t");
        args.add(String.format(Locale.US, "%.3f", totalDurationMs / 1000.0));
    }

    /**
     * Starts the command with FFmpegKit's async API and returns without waiting. The completion,
     * log and statistics callbacks run later on FFmpegKit's threads and reach the listener through
     * the post helpers. If the native libraries are not loaded, or starting throws, "FFmpeg failed
     * to start" is posted instead.
     */
    private static void runFFmpeg(String[] commandArgs,
                                  ProcessCallback callback,
                                  String outputPath,
                                  long totalDurationMs) {
        // A one-element array lets the statistics lambda keep the last value it posted, so an
        // identical percentage is not posted twice.
        final int[] lastDelivered = {0};

        try {
            if (!isFFmpegLoaded()) { postError(callback, "FFmpeg failed to start"); return; }
            FFmpegKit.executeWithArgumentsAsync(commandArgs,
                    (FFmpegSession session) -> {

                        // Success posts 100 before onSuccess, because statistics never post more
                        // than 99.
                        if (ReturnCode.isSuccess(session.getReturnCode())) {
                            postProgress(callback, 100);
                            postSuccess(callback, outputPath);
                        } else if (ReturnCode.isCancel(session.getReturnCode())) {
                            postError(callback, "Operation cancelled");
                        } else {
                            // The message includes the return code's string form.
                            postError(callback, "FFmpeg failed with code " + session.getReturnCode());
                        }
                    },
                    (Log log) -> {

                    },
                    (Statistics stats) -> {
                        int progress;
                        if (totalDurationMs > 0) {
                            // Known length: processed time in ms times 100, divided by the
                            // expected length, so 45000 of 180000 gives 25.
                            progress = (int) ((long) stats.getTime() * 100L / totalDurationMs);
                        } else {
                            // Unknown duration: estimate from output size or elapsed time
                            long size = stats.getSize();
                            if (size > 0) {
                                // Unknown length: one point per 10000 bytes written, so 350000
                                // bytes gives 35. Before any output exists, it is one point per
                                // 100 ms of processed time. Both are capped at 99.
                                progress = Math.min(99, (int) (size / 10_000));
                            } else {
                                progress = Math.min(99, (int) ((long) stats.getTime() / 100L));
                            }
                        }
                        // The final clamp keeps statistics within 0–99, so only completion reports
                        // 100, even when processed time runs past the expected length.
                        progress = Math.min(99, Math.max(0, progress));
                        if (progress != lastDelivered[0]) {
                            lastDelivered[0] = progress;
                            postProgress(callback, progress);
                        }
                    }
            );

        } catch (Throwable t) {
            // Covers errors thrown while starting the command. Failures during the run arrive
            // through the completion callback instead.
            postError(callback, "FFmpeg failed to start");
        }
    }
}
