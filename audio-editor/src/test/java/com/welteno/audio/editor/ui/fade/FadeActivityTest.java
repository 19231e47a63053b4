/*
 * Applies fade-in and fade-out to a 4-second sine and checks the levels at both ends and in the
 * middle. The test raises each fade with two taps after the import and exports under the default
 * name. It cuts short windows out of the result with ffmpeg and compares their peak levels with
 * the input's peak. The part helper writes each window next to the output file.
 */
package com.welteno.audio.editor.ui.fade;

import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.maxVolumeDb;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
import static com.welteno.audio.editor.ui.ScreenJob.sh;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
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
public class FadeActivityTest {

    @Test
    public void exportsTheFadedMp3AndOpensTheResult() throws Exception {
        grantStorage();
        // A 4 s input leaves room between the fades for a full-level window around the midpoint.
        File in = sine("in.wav", 4);
        FadeActivity screen = Robolectric.buildActivity(FadeActivity.class, picked(FadeActivity.class, in))
                .setup().get();
        View export = screen.findViewById(R.id.btnExport);
        waitFor("the import", export::isEnabled);
        // Each fade gets two plus taps, which gives the 2 s length the level checks assume.
        screen.findViewById(R.id.btnFadeInPlus).performClick();
        screen.findViewById(R.id.btnFadeInPlus).performClick();
        screen.findViewById(R.id.btnFadeOutPlus).performClick();
        screen.findViewById(R.id.btnFadeOutPlus).performClick();

        export.performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        assertTrue(out.getName(), out.getName().endsWith("_fade.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        // Fading must keep the length, 4.0 ± 0.15 s.
        assertEquals(4.0, duration(out), 0.15);
        // 2 s fades: the first and the last quarter second stay far below the full tone
        double full = maxVolumeDb(in);
        // The window 0.05–0.30 s lies early in the fade-in, so its peak must stay more than 10 dB
        // below the input's.
        assertTrue(maxVolumeDb(part(out, 0.05, 0.25)) < full - 10);
        // The window 3.70–3.95 s lies near the end of the fade-out and must meet the same 10 dB
        // margin.
        assertTrue(maxVolumeDb(part(out, 3.7, 0.25)) < full - 10);
        // The window 1.9–2.1 s sits where the 2 s fade-in ends and the fade-out begins, so it must
        // be within 1.5 dB of the full level.
        assertEquals(full, maxVolumeDb(part(out, 1.9, 0.2)), 1.5);
        assertEquals(out.getName(), outputRow(out).getName());
    }

    /**
     * Cuts a window of the given length out of f into a WAV file beside it, named after the start
     * time (for example part_0.05.wav), so the three windows do not overwrite each other. Because
     * -ss follows -i, ffmpeg decodes from the beginning and seeks within the output, which places
     * the cut at the exact time. -y replaces any earlier file with the same name.
     */
    private static File part(File f, double start, double seconds) throws Exception {
        File p = new File(f.getParentFile(), "part_" + start + ".wav");
        sh("ffmpeg", "-v", "error", "-y", "-i", f.getPath(), "-ss", "" + start, "-t", "" + seconds, p.getPath());
        return p;
    }
}
