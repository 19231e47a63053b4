/*
 * Checks SpeedActivity end to end. A 4 s tone is set to double speed, opened in the preview
 * dialog, and saved by confirming the name dialog as offered. The test then checks the output's
 * name, its length and that a second copy exists.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.speed;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.duration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.SeekBar;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPath;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPathForR;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.view.AudioPlayDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SpeedActivityTest {

    /** Picked as 10011 in the selection list: 4 s at 2.0x is previewed, then saved as a 2 s mp3. */
    @Test
    public void savesTheAudioAtTwiceTheSpeed() throws Exception {
        File in = MusicJob.sine("tone.mp3", 4, 440);
        SpeedActivity.start(app(), MusicJob.audio(in));
        Intent intent = shadowOf(app()).getNextStartedActivity();
        SpeedActivity activity = Robolectric.buildActivity(SpeedActivity.class, intent).setup().get();

        ((SeekBar) activity.findViewById(R.id.speed_seek_bar)).setProgress(15);
        // The speed bar was set to progress 15, which the test takes as 2.0x; the saved length
        // bears this out, since 4 s at twice the speed is 2 s.
        activity.findViewById(R.id.play_view).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof AudioPlayDialog && preview.isShowing());
        preview.findViewById(R.id.root_layout).performClick();

        activity.findViewById(R.id.save_view).performClick();
        // Confirming the name without typing keeps a name based on the input, which is why tone_
        // followed by anything and .mp3 is matched.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_view).performClick();
        Intent[] next = new Intent[1];
        MusicJob.waitFor("the creations screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);

        assertEquals(CreationActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(10011, next[0].getIntExtra("FROM", 0));
        // That code's save directory must hold exactly this one file.
        File[] saved = new File(AudioPath.getSaveDirBy(10011)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("tone_.*\\.mp3"));
        assertEquals(2.0, duration(saved[0]), 0.1);
        // A file of the same name must also exist under AudioPathForR's directory for the same
        // code.
        assertTrue(new File(AudioPathForR.getSaveDirBy(10011), saved[0].getName()).exists());
    }

    /** The audio as the selection list hands it on (MediaStore's title, path, duration, size). */
}
