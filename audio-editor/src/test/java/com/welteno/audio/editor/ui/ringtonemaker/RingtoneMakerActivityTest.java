/*
 * Tests the ringtone maker with a 4 s tone whose middle 2 s are selected on the waveform. One test
 * exports the cut and checks its suffix, codec, 2 s length, fade-in and recorded format. The other
 * sets the cut as the ringtone through a shadowed content resolver. It checks the MediaStore
 * insert's values, the new default ringtone, and the length of the bytes written to the new media
 * row.
 */
package com.welteno.audio.editor.ui.ringtonemaker;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
import static com.welteno.audio.editor.ui.ScreenJob.sh;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.WaveformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RingtoneMakerActivityTest {

    @Test
    public void savesTheFadedCutAndOpensTheResult() throws Exception {
        RingtoneMakerActivity screen = loaded();
        screen.findViewById(R.id.btn_export).performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        // This suffix has no leading underscore, unlike the other feature screens.
        assertTrue(out.getName(), out.getName().endsWith("trimmed.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        // The selection runs from 0.25 to 0.75 of 4 s, that is 1.0 s to 3.0 s, so 2 s.
        assertEquals(2.0, duration(out), 0.15);
        // the 0.5 s fade-in: the first 50 ms are far below the tone
        assertTrue(peakDb(out, 0, 0.05) < peakDb(out, 1, 0.5) - 12);
        assertEquals("MP3", outputRow(out).getFormat());
    }

    @Test
    public void setsTheCutAsTheRingtone() throws Exception {
        // Grants WRITE_SETTINGS before the screen changes the system ringtone.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        RingtoneMakerActivity screen = loaded();
        // The media provider's new row (Robolectric numbers inserts from 1) takes the ringtone's bytes.
        Uri media = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        Uri row = Uri.withAppendedPath(media, "1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(screen.getContentResolver());
        // Whatever the screen writes to the new row collects in `bytes`.
        resolver.registerOutputStream(row, bytes);

        screen.findViewById(R.id.btn_set_ringtone).performClick();
        // Setting the ringtone may finish later, so the test polls until the default ringtone is
        // no longer null.
        waitFor("the ringtone", () -> RingtoneManager.getActualDefaultRingtoneUri(
                screen, RingtoneManager.TYPE_RINGTONE) != null);

        assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
        // The first insert the resolver recorded is the screen's media row.
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith("ringtone.mp3"));
        File ringtone = new File(app().getCacheDir(), "ringtone.mp3");
        // The captured bytes are written to a cache file so that their length can be measured like
        // any other output.
        Files.write(ringtone.toPath(), bytes.toByteArray());
        assertEquals(2.0, duration(ringtone), 0.15);
    }

    /** The screen with a 4 s tone loaded and its middle 2 s selected. */
    private static RingtoneMakerActivity loaded() throws Exception {
        RingtoneMakerActivity screen = Robolectric.buildActivity(RingtoneMakerActivity.class,
                picked(RingtoneMakerActivity.class, sine("in.wav", 4))).setup().get();
        TextView selected = screen.findViewById(R.id.tv_selected_duration);
        // "0:04.0" appears once the 4 s import has loaded and the whole file is selected.
        waitFor("the import", () -> "0:04.0".contentEquals(selected.getText()));
        ((WaveformView) screen.findViewById(R.id.waveform_view)).setSelection(0.25f, 0.75f);
        return screen;
    }

    /**
     * Same measurement as in the reverse test, but over any window. For example, start 0 and
     * length 0.05 analyse the first 50 ms, and the max_volume figure is parsed from the log.
     */
    private static double peakDb(File f, double start, double length) throws Exception {
        String log = sh("ffmpeg", "-hide_banner", "-ss", String.valueOf(start), "-t", String.valueOf(length),
                "-i", f.getAbsolutePath(), "-af", "volumedetect", "-f", "null", "-");
        return Double.parseDouble(log.replaceAll("(?s).*max_volume: (-?[0-9.]+) dB.*", "$1"));
    }
}
