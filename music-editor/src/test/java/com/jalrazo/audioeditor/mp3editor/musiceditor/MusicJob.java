package com.jalrazo.audioeditor.mp3editor.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test support for the music editor's jobs: audio the test makes with ffmpeg, waiting for the commands' worker
 * threads, and the checks of a saved file (ffprobe).
 */
public final class MusicJob {

    private MusicJob() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A stereo 44.1 kHz sine of the given length and frequency; the format follows the name's extension. */
    public static File sine(String name, double seconds, int hz) throws Exception {
        File f = new File(app().getCacheDir(), name);
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds,
                "-ac", "2", "-ar", "44100", f.getAbsolutePath());
        return f;
    }

    /** Idles the main looper until the condition holds (commands post their results there). */
    public static void waitFor(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + ", last toast: " + ShadowToast.getTextOfLatestToast(),
                    System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    public static double duration(File f) throws Exception {
        return Double.parseDouble(sh("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", f.getAbsolutePath()));
    }

    /** e.g. "codec_name=mp3|sample_rate=44100|channels=2|bit_rate=192000" for the first audio stream. */
    public static String audioStream(File f) throws Exception {
        return sh("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=codec_name,sample_rate,channels,bit_rate", "-of", "compact=p=0", f.getAbsolutePath());
    }

    public static String sh(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String out = buf.toString(StandardCharsets.UTF_8.name()).trim();
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
