package com.jalrazo.audioeditor.mp3editor.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPathForR;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test support for the music editor's jobs: audio the test makes with ffmpeg, handed on as the device list would
 * (the Audio bean, MediaStore rows, a playable MediaPlayer), the intents the screens send, waiting for the commands'
 * worker threads, and the checks of a save (the file in My creations' folder and list, ffprobe).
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

    /**
     * The Audio the device list hands on for a file, as SelectAudioSource reads it from its MediaStore row; the
     * device's player can play it (Robolectric's MediaPlayer is told its length).
     */
    public static Audio audio(File f) throws Exception {
        String name = f.getName();
        Audio a = new Audio();
        a.setTitle(name.substring(0, name.lastIndexOf('.')));
        a.setPath(f.getAbsolutePath());
        a.setDuration((int) Math.round(duration(f) * 1000));
        a.setSize(f.length());
        a.setExtension(name.substring(name.lastIndexOf('.') + 1).toUpperCase());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getPath()),
                new ShadowMediaPlayer.MediaInfo(a.getDuration(), 0));
        return a;
    }

    /** Answers MediaStore's audio and video queries with these files (videos: .mp4), as a device's scanner would. */
    public static void mediaStore(final File... files) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(projection);
                boolean video = uri.getPath().contains("/video/");
                for (File f : files) {
                    if (video != f.getName().endsWith(".mp4")) continue;
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        switch (projection[i]) {
                            case MediaStore.MediaColumns.TITLE: row[i] = f.getName().replaceAll("\\..*", ""); break;
                            case MediaStore.MediaColumns.DATA: row[i] = f.getAbsolutePath(); break;
                            case MediaStore.MediaColumns.SIZE: row[i] = f.length(); break;
                            case MediaStore.MediaColumns.DURATION:
                                try {
                                    row[i] = audio(f).getDuration();
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                                break;
                            default: break;
                        }
                    }
                    c.addRow(row);
                }
                return c;
            }

            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    /** The intent a screen's start call sends (Robolectric records it instead of starting the screen). */
    public static Intent started(Runnable start) {
        start.run();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Presses OK on the dialog on top: the save-name dialog (keeping the name it proposes) or a notice. */
    public static void dialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_view).performClick();
    }

    /**
     * Waits for a save to open My creations on the editor's tab (code 100xx), opens it and waits for it to list the
     * one file saved in that tab's folder; returns the file.
     */
    public static File saved(int code) throws Exception {
        Intent[] next = new Intent[1];
        waitFor("My creations", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(CreationActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(code, next[0].getIntExtra("FROM", 0));
        File[] files = new File(AudioPathForR.getSaveDirBy(code)).listFiles();
        assertEquals(1, files.length);
        String name = files[0].getName();
        // the device's metadata reader knows the file's length
        ShadowMediaMetadataRetriever.addMetadata(files[0].getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "" + (int) (duration(files[0]) * 1000));
        View creations = Robolectric.buildActivity(CreationActivity.class, next[0]).setup().get()
                .getWindow().getDecorView();
        waitFor(name + " in My creations", () -> shows(creations, name.substring(0, name.lastIndexOf('.'))));
        return files[0];
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The mean volume in dB of len seconds from the given second (ffmpeg volumedetect). */
    public static double meanVolume(File f, double from, double len) throws Exception {
        String out = sh("ffmpeg", "-hide_banner", "-ss", "" + from, "-t", "" + len, "-i", f.getAbsolutePath(),
                "-af", "volumedetect", "-f", "null", "-");
        return Double.parseDouble(out.replaceAll("(?s).*mean_volume: (\\S+) dB.*", "$1"));
    }

    /** The loudest sample (dB) of a stretch of the file, by ffmpeg's volumedetect; silence gives -inf. */
    public static double maxVolume(File f, double from, double length) throws Exception {
        String log = sh("ffmpeg", "-ss", "" + from, "-t", "" + length, "-i", f.getAbsolutePath(),
                "-af", "volumedetect", "-f", "null", "-");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("max_volume: (\\S+) dB").matcher(log);
        assertTrue(log, m.find());
        return Double.parseDouble(m.group(1).replace("inf", "Infinity"));
    }

    /** Idles the main looper until the condition holds (commands post their results there). */
    /** As on a slow device: a save's progress countdown runs out before its command reports back. */
    public static void countdownEnds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
    }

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
