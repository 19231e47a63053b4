/*
 * Raises a 3-second sine by two semitones on the pitch screen and exports it as MP3 under the
 * default name. Two taps on semitone-plus come after the import enables export. The test checks
 * the name suffix, codec, length and list row. It then measures the output's tone frequency
 * against the equal-tempered target.
 */
package com.welteno.audio.editor.ui.changepitch;

import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static com.welteno.audio.editor.ui.ScreenJob.toneHz;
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
public class ChangePitchActivityTest {

    @Test
    public void exportsTwoSemitonesUp() throws Exception {
        grantStorage();
        ChangePitchActivity screen = Robolectric.buildActivity(ChangePitchActivity.class,
                picked(ChangePitchActivity.class, sine("in.wav", 3))).setup().get();
        View export = screen.findViewById(R.id.btnExport);
        waitFor("the import", export::isEnabled);
        // Each tap adds one semitone, which is why the expected ratio below is 2^(2/12).
        screen.findViewById(R.id.btnSemiPlus).performClick();
        screen.findViewById(R.id.btnSemiPlus).performClick();
        export.performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);
        assertTrue(out.getName(), out.getName().matches(".*_pitch\\.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        // Shifting the pitch must not change the length, so 3.0 s is still expected.
        assertEquals(3.0, duration(out), 0.15);
        // The listed row uses the full file name. In the tone check, 2^(2/12) ≈ 1.1225, so the
        // target is about 493.9 Hz, and toneHz must fall within ±5 Hz of that, roughly 488.9–498.9
        // Hz.
        assertEquals(out.getName(), outputRow(out).getName());
        // 440 Hz two semitones up
        assertEquals(440 * Math.pow(2, 2 / 12.0), toneHz(out), 5);
    }
}
