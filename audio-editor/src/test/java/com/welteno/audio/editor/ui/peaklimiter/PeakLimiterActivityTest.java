/*
 * Exercises the peak limiter screen end to end. It builds a tone just under full scale with ffmpeg
 * and hands it to the screen as a picked file. It waits for the import, exports with the dialog
 * confirmed unnamed, and takes the file the result screen opens. It then checks the suffix, MP3
 * codec, 3 s length, recorded format, and that the peak was held down.
 */
package com.welteno.audio.editor.ui.peaklimiter;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.maxVolumeDb;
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

@RunWith(RobolectricTestRunner.class)
public class PeakLimiterActivityTest {

    @Test
    public void exportsTheLimitedMp3AndOpensTheResult() throws Exception {
        grantStorage();
        // A near-full-scale input matters here: with 3 dB added, an unlimited peak would sit near
        // +2.9 dB. The check that the peak stays below -0.5 dB can therefore only pass if the
        // limiter acted.
        File in = fullScaleSine();
        PeakLimiterActivity screen = Robolectric.buildActivity(PeakLimiterActivity.class,
                picked(PeakLimiterActivity.class, in)).setup().get();
        View export = screen.findViewById(R.id.btnExport);
        waitFor("the import", export::isEnabled);

        export.performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        assertTrue(out.getName(), out.getName().endsWith("_limited.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        assertEquals(3.0, duration(out), 0.15);
        // the standard preset adds 3 dB to a full-scale tone and holds the peaks at -1 dB
        assertTrue("peak " + maxVolumeDb(out), maxVolumeDb(out) < -0.5);
        assertEquals("MP3", outputRow(out).getFormat());
    }

    /**
     * Renders 3 s of a 440 Hz tone at 0.99 amplitude (about -0.09 dBFS) at 44.1 kHz into the app
     * cache. `-ac 2` makes the output stereo, and `-y` overwrites any earlier copy.
     */
    private static File fullScaleSine() throws Exception {
        File f = new File(app().getCacheDir(), "loud.wav");
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "aevalsrc=0.99*sin(2*PI*440*t):d=3:s=44100",
                "-ac", "2", f.getAbsolutePath());
        return f;
    }
}
