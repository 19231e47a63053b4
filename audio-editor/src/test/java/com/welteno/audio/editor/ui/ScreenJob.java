package com.welteno.audio.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.saveresult.SaveResultActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.files.StoragePermissions;

/**
 * Test support for the feature screens' jobs: the audio the picker hands over (an ffmpeg sine as a file:// Uri in
 * "audio_uri"), the save-name dialog, waiting for the worker threads, and the checks of the result (ffprobe, the
 * Outputs row, the result screen's intent).
 */
public final class ScreenJob {

    private ScreenJob() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A stereo 44.1 kHz 440 Hz sine of the given length; the format follows the name's extension. */
    public static File sine(String name, double seconds) throws Exception {
        File f = new File(app().getCacheDir(), name);
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-ac", "2", "-ar", "44100", f.getAbsolutePath());
        return f;
    }

    /** The intent AudioPickerActivity starts a feature screen with. */
    public static Intent picked(Class<? extends Activity> screen, File audio) {
        return new Intent(app(), screen).putExtra("audio_uri", Uri.fromFile(audio).toString());
    }

    /** FileProvider keeps the roots it first read for the JVM's life; each test has new app folders. */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(StoragePermissions.getPermissions());
    }

    /** Idles the main looper until the condition holds (worker threads post their results there). */
    public static void waitFor(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + ", last toast: " + ShadowToast.getTextOfLatestToast(),
                    System.currentTimeMillis() < end);
            // idleFor also runs what the screens post with a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Presses Save in the output-name dialog, optionally with a typed name. */
    public static void confirmSaveDialog(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("save dialog", dialog);
        if (name != null) {
            ((android.widget.EditText) dialog.findViewById(R.id.etFileName)).setText(name);
        }
        View save = dialog.findViewById(R.id.btnSave);
        save.performClick();
    }

    /** The intent of the last awaited result screen. */
    public static Intent resultIntent;

    /** Waits for the result screen's intent and returns the saved file it names, which exists. */
    public static File awaitResultScreen(Activity screen) throws Exception {
        return awaitResultScreen(screen, SaveResultActivity.class);
    }

    public static File awaitResultScreen(Activity screen, Class<? extends Activity> resultScreen) throws Exception {
        Intent[] next = new Intent[1];
        waitFor("the result screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(resultScreen.getName(), next[0].getComponent().getClassName());
        resultIntent = next[0];
        File out = new File(next[0].getStringExtra(SaveResultActivity.EXTRA_FILE_PATH));
        assertTrue(out + " exists", out.length() > 0);
        return out;
    }

    /** The Outputs row recorded for the file (some screens insert it on their worker thread). */
    public static AudioProject outputRow(File out) throws Exception {
        AudioProject[] row = new AudioProject[1];
        waitFor("the Outputs row for " + out, () -> {
            for (AudioProject p : AppDatabase.getInstance(app()).projectDao().getAll()) {
                if (out.getAbsolutePath().equals(p.getFilePath())) row[0] = p;
            }
            return row[0] != null;
        });
        return row[0];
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

    /** The loudest sample in dB (ffmpeg volumedetect). */
    public static double maxVolumeDb(File f) throws Exception {
        String log = sh("ffmpeg", "-hide_banner", "-i", f.getAbsolutePath(), "-af", "volumedetect", "-f", "null", "-");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("max_volume: (-?[0-9.]+) dB").matcher(log);
        assertTrue(log, m.find());
        return Double.parseDouble(m.group(1));
    }

    /** The tone's frequency, from the rising zero crossings of the mono 16 kHz decode. */
    public static double toneHz(File f) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", f.getAbsolutePath(),
                "-f", "s16le", "-ac", "1", "-ar", "16000", "-").start();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] b = new byte[65536];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        p.waitFor();
        byte[] pcm = buf.toByteArray();
        int crossings = 0;
        short prev = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            short v = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            if (prev < 0 && v >= 0) crossings++;
            prev = v;
        }
        return crossings / (pcm.length / 2 / 16000.0);
    }

    /** MediaExtractor as the device has it, for the screens that read the channel count: the file is probed. */
    @Implements(MediaExtractor.class)
    public static class ProbedMediaExtractor {
        private String channels = "";

        @Implementation
        protected void __constructor__() {}

        @Implementation
        protected void setDataSource(String path) throws IOException {
            try {
                channels = sh("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", "stream=channels",
                        "-of", "default=nw=1:nk=1", path);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        @Implementation
        protected int getTrackCount() {
            return channels.isEmpty() ? 0 : 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            return MediaFormat.createAudioFormat("audio/raw", 44100, Integer.parseInt(channels));
        }

        @Implementation
        protected void release() {}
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
