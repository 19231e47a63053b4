package com.welteno.audio.editor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pitch/tempo pipeline (issue 4) as the pitch, speed, voice changer and text-to-audio screens call it:
 * FFmpeg to a PCM WAV, the soundtouch_jni bridge, then FFmpeg for the filter and the target format.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTouchProcessorTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private String src;

    @Before
    public void makeSource() throws Exception {
        // 2 s of 440 Hz as an mp3, the kind of file the audio picker hands to the screens
        src = new File(tmp.getRoot(), "src.mp3").getPath();
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=2", src);
    }

    @Test
    public void pitchUpAnOctaveDoublesTheFrequencyAndKeepsTheLength() throws Exception {
        String out = new File(tmp.getRoot(), "pitch.wav").getPath();
        assertEquals(out, await(cb -> SoundTouchProcessor.processWithEffects(
                src, out, 12f, 1.0f, 1.0f, false, null, null, cb, 2000)));
        assertEquals(2.0, duration(out), 0.05);
        assertEquals(880, hz(out), 10);
    }

    @Test
    public void doubleTempoHalvesTheLengthAndKeepsThePitch() throws Exception {
        String out = new File(tmp.getRoot(), "speed.wav").getPath();
        assertEquals(out, await(cb -> SoundTouchProcessor.processWithEffects(
                src, out, 0f, 2.0f, 1f, false, null, null, cb, 2000)));
        assertEquals(1.0, duration(out), 0.05);
        assertEquals(440, hz(out), 10);
    }

    @Test
    public void filterAndMp3TargetGiveAFilteredMp3() throws Exception {
        // the text-to-audio chain: speed as atempo plus a preset's filters, mp3 out
        String out = new File(tmp.getRoot(), "voice.mp3").getPath();
        assertEquals(out, await(cb -> SoundTouchProcessor.processWithEffects(
                src, out, 12f, 1.0f, 1.0f, true, "atempo=2.00,highpass=f=120", "mp3", cb, 2000)));
        assertEquals("mp3", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name",
                "-of", "csv=p=0", out).trim());
        assertEquals(1.0, duration(out), 0.1);
        assertEquals(880, hz(out), 10);
    }

    @Test
    public void missingOrUnreadableInputGivesAnError() throws Exception {
        String out = new File(tmp.getRoot(), "out.wav").getPath();
        String missing = new File(tmp.getRoot(), "gone.mp3").getPath();
        assertTrue(await(cb -> SoundTouchProcessor.processWithEffects(
                missing, out, 12f, 1f, 1f, false, null, null, cb, 0)).startsWith("error"));
        // a stale "PCM cache" that is no WAV: the native side refuses it
        assertTrue(await(cb -> SoundTouchProcessor.processFromPcmWav(
                src, out, 12f, 1f, 1f, false, null, null, cb, 0)).startsWith("error"));
        assertFalse(new File(out).exists());
    }

    /** Starts a job and runs the main looper, where the results are posted, until one arrives. */
    private static String await(Consumer<AudioEngine.ProcessCallback> job) throws InterruptedException {
        String[] result = new String[1];
        job.accept(new AudioEngine.ProcessCallback() {
            @Override public void onProgress(int progress) {}
            @Override public void onSuccess(String outputPath) { result[0] = outputPath; }
            @Override public void onError(String message) { result[0] = "error: " + message; }
        });
        long end = System.currentTimeMillis() + 60_000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result[0];
    }

    private static double duration(String path) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", path).trim());
    }

    /** Frequency of a pure tone from the zero crossings of its middle half, decoded by ffmpeg. */
    private static double hz(String path) throws Exception {
        byte[] pcm = run("ffmpeg", "-v", "error", "-i", path, "-ac", "1", "-ar", "44100", "-f", "s16le", "-")
                .getBytes("ISO-8859-1");
        int n = pcm.length / 2, crossings = 0;
        for (int i = n / 4 + 1; i < 3 * n / 4; i++) {
            if ((pcm[2 * i + 1] < 0) != (pcm[2 * i - 1] < 0)) crossings++;
        }
        return crossings / 2.0 / ((n / 2) / 44100.0);
    }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        assertEquals(0, p.waitFor());
        return out.toString("ISO-8859-1");
    }
}
