// Stand-in for com.semantive.waveformandroid.waveform.soundfile.CheapSoundFile (waveform-android, served only by
// JitPack), with the members the music editor's Trim screen and the WaveformView stand-in call. create() really
// decodes the file: Debian's ffprobe reads the stream's sample rate, channels and bit rate, and Debian's ffmpeg
// decodes the audio to 16-bit mono PCM, which is cut into frames of the format's frame size (MP3 1152 samples, or
// 576 for MPEG-2/2.5; AAC 1024; AMR 160; WAV 1024) whose gain (RMS) draws the waveform. For MP3 the MPEG frames are
// parsed too, so that getSeekableFrameOffset gives the byte offset at which playback of a frame can start; the other
// formats give -1 (not seekable by byte offset), as the library's non-MP3 readers do.
package com.semantive.waveformandroid.waveform.soundfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CheapSoundFile {

    public interface ProgressListener {
        /**
         * Called while the file is read, with the fraction read so far; returning false stops reading.
         */
        boolean reportProgress(double fractionComplete);
    }

    /** The readers the library has, by file extension: type name and samples per frame. */
    private static final Map<String, Object[]> TYPES = new HashMap<>();

    static {
        TYPES.put("mp3", new Object[]{"MP3", 1152});
        TYPES.put("aac", new Object[]{"AAC", 1024});
        TYPES.put("m4a", new Object[]{"AAC", 1024});
        TYPES.put("amr", new Object[]{"AMR", 160});
        TYPES.put("3gp", new Object[]{"AMR", 160});
        TYPES.put("wav", new Object[]{"WAV", 1024});
    }

    private File inputFile;
    private String filetype;
    private int samplesPerFrame;
    private int sampleRate;
    private int channels;
    private int avgBitrateKbps;
    private int numFrames;
    private int[] frameGains = new int[0];
    private int[] frameOffsets;
    private int[] frameLens;
    private long fileSizeBytes;

    protected CheapSoundFile() {
    }

    /**
     * Reads the file. Returns null for an extension no reader handles (other than aac, m4a, amr, 3gp, mp3, wav).
     */
    public static CheapSoundFile create(String fileName, ProgressListener progressListener)
            throws FileNotFoundException, IOException {
        File f = new File(fileName);
        if (!f.exists()) {
            throw new FileNotFoundException(fileName);
        }
        String name = f.getName().toLowerCase(Locale.US);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        Object[] type = TYPES.get(name.substring(dot + 1));
        if (type == null) {
            return null;
        }
        CheapSoundFile soundFile = new CheapSoundFile();
        soundFile.filetype = (String) type[0];
        soundFile.samplesPerFrame = (Integer) type[1];
        soundFile.readFile(f, progressListener);
        return soundFile;
    }

    private void readFile(File f, ProgressListener progressListener) throws IOException {
        inputFile = f;
        fileSizeBytes = f.length();
        Map<String, String> info = probe(f);
        sampleRate = parseInt(info.get("sample_rate"));
        channels = parseInt(info.get("channels"));
        if (sampleRate <= 0) {
            throw new IOException("No audio stream in " + f);
        }
        double duration = parseDouble(info.get("duration"));
        if ("MP3".equals(filetype)) {
            // before decoding: an MPEG-2/2.5 frame holds 576 samples, not 1152
            parseMp3Frames(f);
        }
        decode(f, duration, progressListener);
        // MP3 as the library computes it (the mean of the frames' bit rates); otherwise the stream's or the file's
        int bitrate = parseInt(info.get("stream_bit_rate"));
        if (bitrate <= 0) {
            bitrate = parseInt(info.get("format_bit_rate"));
        }
        if (bitrate <= 0 && duration > 0) {
            bitrate = (int) (fileSizeBytes * 8 / duration);
        }
        avgBitrateKbps = bitrate / 1000;
        if (frameBitrateSum > 0 && frameOffsets != null && frameOffsets.length > 0) {
            avgBitrateKbps = (int) (frameBitrateSum / frameOffsets.length);
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0; // ffprobe writes N/A for an unknown value
        }
    }

    private static double parseDouble(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** ffprobe's view of the first audio stream (sample_rate, channels, stream_bit_rate) and the file. */
    private static Map<String, String> probe(File f) throws IOException {
        String out = run(new String[]{"ffprobe", "-v", "error", "-select_streams", "a:0",
                "-show_entries", "stream=sample_rate,channels,bit_rate:format=bit_rate,duration",
                "-of", "default=noprint_wrappers=1", f.getAbsolutePath()});
        Map<String, String> info = new HashMap<>();
        // stream entries come before the format's; the two bit_rate keys are told apart by order
        boolean streamBitrateSeen = false;
        for (String line : out.split("\n")) {
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (key.equals("bit_rate")) {
                key = streamBitrateSeen || !info.containsKey("sample_rate") ? "format_bit_rate" : "stream_bit_rate";
                streamBitrateSeen = true;
            }
            if (!info.containsKey(key)) {
                info.put(key, value);
            }
        }
        return info;
    }

    private static String run(String[] command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] out;
        try (InputStream in = process.getInputStream()) {
            out = in.readAllBytes();
        }
        try {
            int code = process.waitFor();
            if (code != 0) {
                throw new IOException(command[0] + " failed (" + code + "): " + new String(out, StandardCharsets.UTF_8).trim());
            }
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted", e);
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    /** Decodes to 16-bit mono PCM at the stream's own rate and keeps one RMS gain (0..255) per frame. */
    private void decode(File f, double duration, ProgressListener progressListener) throws IOException {
        File errors = File.createTempFile("cheapsoundfile", ".log");
        Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-i", f.getAbsolutePath(),
                "-vn", "-ac", "1", "-f", "s16le", "-acodec", "pcm_s16le", "-")
                .redirectError(errors).start();
        long expectedSamples = duration > 0 ? (long) (duration * sampleRate) : 0;
        List<Integer> gains = new ArrayList<>();
        boolean stopped = false;
        try (InputStream in = new BufferedInputStream(process.getInputStream(), 65536)) {
            byte[] buffer = new byte[samplesPerFrame * 2];
            long samplesRead = 0;
            while (true) {
                int n = readFully(in, buffer);
                if (n < 2) {
                    break;
                }
                int count = n / 2;
                double sum = 0;
                for (int i = 0; i < count; i++) {
                    short s = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
                    sum += (double) s * s;
                }
                gains.add(Math.min(255, (int) (Math.sqrt(sum / count) / 128)));
                samplesRead += count;
                if (progressListener != null && expectedSamples > 0
                        && !progressListener.reportProgress(Math.min(1.0, samplesRead / (double) expectedSamples))) {
                    stopped = true;
                    break;
                }
                if (n < buffer.length) {
                    break;
                }
            }
        } finally {
            if (stopped) {
                process.destroy();
            }
        }
        try {
            int code = process.waitFor(30, TimeUnit.SECONDS) ? process.exitValue() : -1;
            if (code != 0 && !stopped && gains.isEmpty()) {
                throw new IOException("ffmpeg failed (" + code + "): "
                        + new String(Files.readAllBytes(errors.toPath()), StandardCharsets.UTF_8).trim());
            }
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted", e);
        } finally {
            errors.delete();
        }
        numFrames = gains.size();
        frameGains = new int[numFrames];
        for (int i = 0; i < numFrames; i++) {
            frameGains[i] = gains.get(i);
        }
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    private long frameBitrateSum;

    private static final int[][] MP3_BITRATES = {
            // MPEG-1 Layer III
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0},
            // MPEG-2 / 2.5 Layer III
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}};
    private static final int[][] MP3_RATES = {
            {11025, 12000, 8000}, // MPEG-2.5
            {0, 0, 0},
            {22050, 24000, 16000}, // MPEG-2
            {44100, 48000, 32000}}; // MPEG-1

    /**
     * Walks the MPEG audio frames (after an ID3v2 tag), keeping each audio frame's byte offset and length; a leading
     * Xing/Info frame carries no audio and is left out, so frame i is the i-th decoded frame.
     */
    private void parseMp3Frames(File f) throws IOException {
        byte[] data;
        try (FileInputStream in = new FileInputStream(f)) {
            data = in.readAllBytes();
        }
        int pos = 0;
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            int size = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14) | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
            pos = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        List<int[]> frames = new ArrayList<>();
        long bitrateSum = 0;
        while (pos + 4 <= data.length) {
            int b1 = data[pos + 1] & 0xff;
            int b2 = data[pos + 2] & 0xff;
            if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0) {
                pos++;
                continue;
            }
            int version = (b1 >> 3) & 3;
            int layer = (b1 >> 1) & 3;
            int bitrateIndex = (b2 >> 4) & 15;
            int rateIndex = (b2 >> 2) & 3;
            if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            int padding = (b2 >> 1) & 1;
            int bitrate = MP3_BITRATES[version == 3 ? 0 : 1][bitrateIndex];
            int rate = MP3_RATES[version][rateIndex];
            int length = (version == 3 ? 144000 : 72000) * bitrate / rate + padding;
            if (length < 4) {
                pos++;
                continue;
            }
            if (frames.isEmpty()) {
                samplesPerFrame = version == 3 ? 1152 : 576;
            }
            boolean infoFrame = frames.isEmpty() && (indexOf(data, pos, Math.min(data.length, pos + 64), "Xing")
                    || indexOf(data, pos, Math.min(data.length, pos + 64), "Info"));
            if (!infoFrame) {
                frames.add(new int[]{pos, Math.min(length, data.length - pos)});
                bitrateSum += bitrate;
            }
            pos += length;
        }
        frameOffsets = new int[frames.size()];
        frameLens = new int[frames.size()];
        for (int i = 0; i < frames.size(); i++) {
            frameOffsets[i] = frames.get(i)[0];
            frameLens[i] = frames.get(i)[1];
        }
        frameBitrateSum = bitrateSum;
    }

    private static boolean indexOf(byte[] data, int from, int to, String tag) {
        byte[] t = tag.getBytes(StandardCharsets.US_ASCII);
        for (int i = from; i + t.length <= to; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + t.length), t)) {
                return true;
            }
        }
        return false;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    /** Byte offsets of the MP3 frames in the file (null for the other formats). */
    public int[] getFrameOffsets() {
        return frameOffsets;
    }

    /** Byte lengths of the MP3 frames (null for the other formats). */
    public int[] getFrameLens() {
        return frameLens;
    }

    public long getFileSizeBytes() {
        return fileSizeBytes;
    }

    public int getAvgBitrateKbps() {
        return avgBitrateKbps;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public String getFiletype() {
        return filetype;
    }

    /**
     * The byte offset in the file where playback of the given frame can start, or -1 where the format cannot be
     * played from a byte offset. The frame after the last one gives the end of the audio data.
     */
    public int getSeekableFrameOffset(int frame) {
        if (frameOffsets == null || frame < 0 || frameOffsets.length == 0) {
            return -1;
        }
        if (frame >= frameOffsets.length) {
            int last = frameOffsets.length - 1;
            return frameOffsets[last] + frameLens[last];
        }
        return frameOffsets[frame];
    }
}
