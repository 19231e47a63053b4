/*
 * Checks SplitActivity. A 4 s tone is split at the 1 s mark, a name is typed for each part, and
 * the test requires two outputs of the right lengths, named in order, in both save locations.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.split;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.duration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPath;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPathForR;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplitActivityTest {

    /** Picked as 10009: 4 s split at 1 s gives two named files of 1 s and 3 s. */
    @Test
    public void splitsIntoTwoNamedFiles() throws Exception {
        File in = MusicJob.sine("tone.mp3", 4, 440);
        SplitActivity.start(app(), MusicJob.audio(in));
        Intent intent = shadowOf(app()).getNextStartedActivity();
        SplitActivity activity = Robolectric.buildActivity(SplitActivity.class, intent).setup().get();

        ((SeekBar) activity.findViewById(R.id.split_seek_bar)).setProgress(1000);
        // The split bar works in milliseconds, so progress 1000 is 1 s, which leaves parts of 1 s
        // and 3 s from the 4 s file.
        activity.findViewById(R.id.save_view).performClick();
        Dialog names = ShadowDialog.getLatestDialog();
        ((EditText) names.findViewById(R.id.name_1_view)).setText("intro");
        ((EditText) names.findViewById(R.id.name_2_view)).setText("rest");
        // Each part is named from its own field plus its part number, giving intro_1_ and rest_2_
        // prefixes.
        names.findViewById(R.id.ok_view).performClick();
        MusicJob.countdownEnds();
        Intent[] next = new Intent[1];
        MusicJob.waitFor("the creations screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);

        assertEquals(CreationActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(10009, next[0].getIntExtra("FROM", 0));
        File[] saved = new File(AudioPath.getSaveDirBy(10009)).listFiles();
        // listFiles gives no set order; sorting by path puts intro_1_ before rest_2_, since i
        // sorts before r, so the index lines up with the part number.
        Arrays.sort(saved);
        assertEquals(2, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("intro_1_.*\\.mp3"));
        assertTrue(saved[1].getName(), saved[1].getName().matches("rest_2_.*\\.mp3"));
        assertEquals(1.0, duration(saved[0]), 0.1);
        assertEquals(3.0, duration(saved[1]), 0.1);
        // Both parts must also be written to AudioPathForR's directory for 10009.
        assertEquals(2, new File(AudioPathForR.getSaveDirBy(10009)).listFiles().length);
    }
}
