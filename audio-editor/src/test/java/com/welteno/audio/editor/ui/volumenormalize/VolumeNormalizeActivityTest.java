/*
 * Checks that the volume normaliser lifts a quiet source to the target loudness of its first mode.
 * ffmpeg makes a four-second tone at about -26 dB. The test exports it with the proposed name and
 * takes the file from the result screen. That file must be an MP3 of the same length at about -14
 * LUFS. Loudness is measured with ffmpeg's ebur128 filter by the private loudness helper.
 */
package com.welteno.audio.editor.ui.volumenormalize;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
import static com.welteno.audio.editor.ui.ScreenJob.sh;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welteno.audio.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class VolumeNormalizeActivityTest {

    @Test
    public void bringsAQuietSourceToThePodcastLoudness() throws Exception {
        File in = new File(app().getCacheDir(), "quiet.wav");
        // volume=0.05 scales every sample by 0.05, which is 20·log10(0.05) ≈ -26 dB below a
        // full-scale sine.
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=4",
                "-af", "volume=0.05", "-ac", "2", in.getAbsolutePath());
        grantStorage();
        VolumeNormalizeActivity screen = Robolectric.buildActivity(VolumeNormalizeActivity.class,
                picked(VolumeNormalizeActivity.class, in)).setup().get();
        // The export button's id on this screen is btnExport, not btn_export as on the other
        // screens.
        View export = screen.findViewById(R.id.btnExport);
        // Export becomes enabled only once the import has finished.
        waitFor("the import", export::isEnabled);

        export.performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        assertTrue(out.getName(), out.getName().endsWith("_normalized.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        // 4 s, with 0.15 s allowed for MP3 encoder padding.
        assertEquals(4.0, duration(out), 0.15);
        // The first mode (podcast) aims at -14 LUFS; the source is near -45.
        assertTrue(loudness(in) + " LUFS in", loudness(in) < -35);
        // The output may be up to 2 LU either side of -14, so any value from -16 to -12 passes.
        assertEquals(-14, loudness(out), 2);
        assertEquals(out.getName(), outputRow(out).getName());
    }

    /** Integrated loudness by ffmpeg's ebur128. */
    private static double loudness(File f) throws Exception {
        String log = sh("ffmpeg", "-hide_banner", "-nostats", "-i", f.getAbsolutePath(), "-af", "ebur128",
                "-f", "null", "-");
        // Only the text after the last "Summary" is searched, so the I: values in the per-frame
        // lines above it cannot match; if no Summary is printed, lastIndexOf gives -1 and
        // substring throws.
        Matcher m = Pattern.compile("I:\\s+(-?[0-9.]+) LUFS").matcher(log.substring(log.lastIndexOf("Summary")));
        // A log with no integrated value fails the test and shows the whole log.
        assertTrue(log, m.find());
        return Double.parseDouble(m.group(1));
    }
}
