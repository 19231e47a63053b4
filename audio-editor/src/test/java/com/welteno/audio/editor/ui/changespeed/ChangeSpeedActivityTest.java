/*
 * Speeds a 3-second sine up to 1.5× on the speed screen and exports it under the default name. The
 * test waits for the import to enable export and taps speed-plus ten times. It then checks the
 * name suffix, MP3 codec, the shortened length and the list row. This screen's view ids use
 * underscores, unlike most of the others here.
 */
package com.welteno.audio.editor.ui.changespeed;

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
public class ChangeSpeedActivityTest {

    @Test
    public void exportsAtOneAndAHalfSpeed() throws Exception {
        grantStorage();
        ChangeSpeedActivity screen = Robolectric.buildActivity(ChangeSpeedActivity.class,
                picked(ChangeSpeedActivity.class, sine("in.wav", 3))).setup().get();
        View export = screen.findViewById(R.id.btn_export);
        waitFor("the import", export::isEnabled);
        // 1.0 + 10 steps of 0.05
        for (int i = 0; i < 10; i++) screen.findViewById(R.id.btn_speed_plus).performClick();
        // After ten taps the speed is 1.5, so 3 s of input should play in 3 / 1.5 = 2.0 s.
        export.performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);
        assertTrue(out.getName(), out.getName().matches(".*_speed\\.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        // The expected 2.0 s comes from the speed-up, not the input length, and the check passes
        // from 1.85 s to 2.15 s.
        assertEquals(2.0, duration(out), 0.15);
        // The listed row keeps the full name with ".mp3".
        assertEquals(out.getName(), outputRow(out).getName());
    }
}
