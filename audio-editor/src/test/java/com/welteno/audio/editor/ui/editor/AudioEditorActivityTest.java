/*
 * Trims one second off the end of a 3-second sine in the audio editor and saves it under the name
 * "trimmed". The end marker is moved by repeated taps once the import enables the save button.
 * Unlike most of these tests, the output is WAV, so no codec is checked. Only the name, the
 * 2-second length and the extension-free list row are verified.
 */
package com.welteno.audio.editor.ui.editor;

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
public class AudioEditorActivityTest {

    @Test
    public void trimsTheSelectionAndOpensTheResult() throws Exception {
        grantStorage();
        AudioEditorActivity screen = Robolectric.buildActivity(AudioEditorActivity.class,
                picked(AudioEditorActivity.class, sine("in.wav", 3))).setup().get();
        // On this screen the save action sits on btnSave.
        View export = screen.findViewById(R.id.btnSave);
        waitFor("the import", export::isEnabled);
        // end 1 s earlier (10 steps of 100 ms)
        for (int i = 0; i < 10; i++) screen.findViewById(R.id.btnEndMinus).performClick();
        // Ten taps of 100 ms move the end from 3.0 s to 2.0 s, which the length check below
        // depends on.
        export.performClick();
        confirmSaveDialog("trimmed");
        File out = awaitResultScreen(screen);
        // The typed name becomes a prefix followed by "_" and more text, and the file stays a WAV.
        assertTrue(out.getName(), out.getName().matches("trimmed_.*\\.wav"));
        // The tolerance here is tighter than elsewhere: 1.9–2.1 s.
        assertEquals(2.0, duration(out), 0.1);
        assertEquals(out.getName().replace(".wav", ""), outputRow(out).getName());
    }
}
