/*
 * Generates silence on the blank-audio screen without any input file. It types 2 seconds,
 * generates the audio and saves it as "silence". It then checks the MP3's exact name, codec,
 * 2-second length, list row and that its peak is near silence.
 */
package com.welteno.audio.editor.ui.blankaudio;

import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.maxVolumeDb;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.welteno.audio.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BlankAudioActivityTest {

    @Test
    public void generatesSilenceOfTheGivenLength() throws Exception {
        // Neither a picked intent nor a storage grant is set up, because this screen is launched
        // with nothing to import.
        BlankAudioActivity screen = Robolectric.buildActivity(BlankAudioActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etSeconds)).setText("2");
        screen.findViewById(R.id.btnGenerate).performClick();
        // The regex below has no wildcard, so the typed name must come back unchanged as exactly
        // "silence.mp3".
        confirmSaveDialog("silence");
        File out = awaitResultScreen(screen);
        assertTrue(out.getName(), out.getName().matches("silence\\.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        // The expected 2.0 s matches the "2" typed into etSeconds, within ±0.15 s.
        assertEquals(2.0, duration(out), 0.15);
        assertEquals(out.getName(), outputRow(out).getName());
        // A peak below −80 dB is what this test accepts as silence.
        assertTrue(maxVolumeDb(out) < -80);
    }
}
