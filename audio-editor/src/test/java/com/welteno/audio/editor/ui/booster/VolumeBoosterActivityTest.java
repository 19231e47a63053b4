/*
 * Exports a 3-second sine through the volume booster after choosing the 200 % preset. The test
 * waits for the import, picks the preset chip and exports under the default name. It then checks
 * the name pattern, MP3 codec, length and list row, and compares the output's peak level with the
 * input's.
 */
package com.welteno.audio.editor.ui.booster;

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
import android.view.ViewGroup;

import com.welteno.audio.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VolumeBoosterActivityTest {

    @Test
    public void exportsAtTwiceTheVolume() throws Exception {
        grantStorage();
        // The input is kept in its own variable because its peak level is the baseline for the
        // gain check at the end.
        File in = sine("in.wav", 3);
        VolumeBoosterActivity screen = Robolectric.buildActivity(VolumeBoosterActivity.class,
                picked(VolumeBoosterActivity.class, in)).setup().get();
        View export = screen.findViewById(R.id.btnExport);
        waitFor("the import", export::isEnabled);
        // presets 50/100/150/200/300/500 %
        ((ViewGroup) screen.findViewById(R.id.presetChipContainer)).getChildAt(3).performClick();
        // Export runs after the chip at index 3 is chosen; in the listed preset order that is 200
        // %, twice the original amplitude.
        export.performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);
        assertTrue(out.getName(), out.getName().matches("boosted_.*\\.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        assertEquals(3.0, duration(out), 0.15);
        // Here the row name is the file name without ".mp3". The gain check that follows expects
        // 20·log10(2) ≈ 6.02 dB above the input peak, and its 1 dB tolerance accepts any rise from
        // 5 to 7 dB.
        assertEquals(out.getName().replace(".mp3", ""), outputRow(out).getName());
        // twice the amplitude is 6 dB louder
        assertEquals(maxVolumeDb(in) + 6.0, maxVolumeDb(out), 1.0);
    }
}
