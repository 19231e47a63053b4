/*
 * Exercises the reverb screen end to end with a 3 s sine picked as input. After the import
 * finishes, the test raises the gain slider to its 100 mark, exports with the dialog confirmed
 * unnamed, and takes the file the result screen opens. It checks the suffix, MP3 codec, recorded
 * format, a length stretched by the echo tail, and a peak well above the input's.
 */
package com.welteno.audio.editor.ui.reverb;

import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.maxVolumeDb;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.welteno.audio.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReverbActivityTest {

    @Test
    public void exportsTheReverbMp3AndOpensTheResult() throws Exception {
        grantStorage();
        // Kept so that its peak can be measured against the output's below.
        File in = sine("in.wav", 3);
        ReverbActivity screen = Robolectric.buildActivity(ReverbActivity.class,
                picked(ReverbActivity.class, in)).setup().get();
        View export = screen.findViewById(R.id.btn_export);
        // Changing the slider before the import has finished could be undone by the screen's own
        // setup, so the test waits first.
        waitFor("the import", export::isEnabled);
        ((SeekBar) screen.findViewById(R.id.seek_gain)).setProgress(100);  // +10 dB

        export.performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        assertTrue(out.getName(), out.getName().endsWith("_reverb.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        // the last of the default room's echoes rings 440 ms past the source
        assertEquals(3.44, duration(out), 0.15);
        // the echoes alone come out a little below the source; the gain slider lifts them
        assertTrue(maxVolumeDb(out) > maxVolumeDb(in) + 4);
        // The feature screens store the format in upper case.
        assertEquals("MP3", outputRow(out).getFormat());
    }
}
