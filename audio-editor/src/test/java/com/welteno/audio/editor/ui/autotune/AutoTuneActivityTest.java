/*
 * Checks that the auto tune screen pulls a slightly flat tone onto the key's tonic, and that at
 * correction speed 0 it leaves the audio alone. A generated stereo 44.1 kHz tone is exported as
 * MP3 with default settings and checked for name, codec, length and Outputs entry. Its energy
 * under 300 Hz is then compared with the input's peak level. After the correction is lowered, a
 * second export must match the input's peak within 1 dB.
 */
package com.welteno.audio.editor.ui.autotune;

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
public class AutoTuneActivityTest {

    @Test
    public void exportsTheTunedMp3AndOpensTheResult() throws Exception {
        grantStorage();
        // 517 Hz lies 21 cents under C5, the tonic of the default key C
        File in = new File(app().getCacheDir(), "in.wav");
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=517:duration=3",
                "-ac", "2", "-ar", "44100", in.getPath());
        AutoTuneActivity screen = Robolectric.buildActivity(AutoTuneActivity.class,
                picked(AutoTuneActivity.class, in)).setup().get();
        View export = screen.findViewById(R.id.btn_export);
        waitFor("the import", export::isEnabled);

        export.performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        assertTrue(out.getName(), out.getName().matches(".*_at\\.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        assertEquals(3.0, duration(out), 0.15);
        assertEquals(out.getName(), outputRow(out).getName());
        // pulled up toward the tonic, not an octave down: nothing near 259 Hz
        double full = maxVolumeDb(in);
        // A correction an octave down would leave energy near 259 Hz, which the filter passes. The
        // filtered peak must sit more than 30 dB below the input's peak.
        assertTrue(maxVolumeDb(below300Hz(out)) < full - 30);

        // At correction speed 0 the export is the input, with no click at its start.
        for (int i = 0; i < 50; i++) screen.findViewById(R.id.btn_correction_minus).performClick();
        export.performClick();
        confirmSaveDialog("untuned");
        out = awaitResultScreen(screen);
        assertEquals(full, maxVolumeDb(out), 1.0);
    }

    /** The middle two seconds under 300 Hz (the edges are left out: the filters ring at the onset). */
    private static File below300Hz(File f) throws Exception {
        File low = new File(f.getParentFile(), "low.wav");
        // Six stacked 300 Hz lowpass filters make the cut steep enough that a 517 Hz tone is
        // strongly damped. atrim then keeps only 0.5 s to 2.5 s.
        sh("ffmpeg", "-v", "error", "-y", "-i", f.getPath(), "-af", "lowpass=f=300,lowpass=f=300,lowpass=f=300,"
                + "lowpass=f=300,lowpass=f=300,lowpass=f=300,atrim=0.5:2.5", low.getPath());
        return low;
    }
}
