/*
 * Imports a 2 s sine into the loop screen, presses plus twice, and exports. It then checks that
 * the result is an MP3 three times the source length, both in the file and in its stored row.
 */
package com.welteno.audio.editor.ui.loopaudio;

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

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.model.AudioProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoopAudioActivityTest {

    @Test
    public void exportsTheSourceThreeTimesOverAndOpensTheResult() throws Exception {
        grantStorage();
        LoopAudioActivity screen = Robolectric.buildActivity(LoopAudioActivity.class,
                picked(LoopAudioActivity.class, sine("in.wav", 2))).setup().get();
        // The play/pause button turning enabled is taken as the sign that the import has finished.
        waitFor("the import", screen.findViewById(R.id.btn_playPause)::isEnabled);
        // The two presses are expected to yield three plays of the source: 3 × 2 s = 6 s, which
        // the duration checks below rely on.
        screen.findViewById(R.id.btn_plus).performClick();
        screen.findViewById(R.id.btn_plus).performClick();

        screen.findViewById(R.id.btn_export).performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        assertEquals(6.0, duration(out), 0.15);
        AudioProject row = outputRow(out);
        // The row stores milliseconds, so the 6 s is checked as 6000 within 50 ms.
        assertEquals(6000, row.getDuration(), 50);
    }
}
