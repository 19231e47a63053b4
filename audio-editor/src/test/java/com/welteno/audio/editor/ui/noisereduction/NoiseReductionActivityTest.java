/*
 * Exercises the noise reduction screen end to end under Robolectric. A 3 s sine WAV is passed in
 * through the intent that `picked` builds. The test waits for the import to finish, exports, and
 * confirms the save dialog without supplying a name. It then checks the saved file's suffix, MP3
 * codec and length, and the format stored in its output row.
 */
package com.welteno.audio.editor.ui.noisereduction;

import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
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
public class NoiseReductionActivityTest {

    @Test
    public void exportsTheDenoisedMp3AndOpensTheResult() throws Exception {
        grantStorage();
        NoiseReductionActivity screen = Robolectric.buildActivity(NoiseReductionActivity.class,
                picked(NoiseReductionActivity.class, sine("in.wav", 3))).setup().get();
        View export = screen.findViewById(R.id.btnExport);
        // The export button stays disabled until the picked file has been imported, so clicking
        // before this poll succeeds would do nothing.
        waitFor("the import", export::isEnabled);

        export.performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        assertTrue(out.getName(), out.getName().endsWith("_denoised.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        // The export must keep the input's 3 s length; the 0.15 s tolerance leaves room for the
        // padding an MP3 encoder adds.
        assertEquals(3.0, duration(out), 0.15);
        assertEquals("MP3", outputRow(out).getFormat());
    }
}
