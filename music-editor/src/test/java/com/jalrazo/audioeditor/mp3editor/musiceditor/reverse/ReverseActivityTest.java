/*
 * Checks that ReverseActivity writes the audio backwards. Using ffmpeg, it builds an input whose
 * two halves differ in loudness, saves it by confirming the dialog as offered, and measures the
 * output's volume on each side of the join.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.reverse;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.duration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPath;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReverseActivityTest {

    /** Picked as 10010: 2 s of tone then 2 s of silence is saved as 2 s of silence then the tone. */
    @Test
    public void savesTheAudioBackwards() throws Exception {
        File in = new File(app().getCacheDir(), "tone.mp3");
        // A 2 s tone padded with 2 s of silence gives a 4 s stereo 44100 Hz file, loud in its
        // first half and silent in its second.
        MusicJob.sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=2",
                "-af", "apad=pad_dur=2", "-ac", "2", "-ar", "44100", in.getAbsolutePath());
        ReverseActivity.start(app(), MusicJob.audio(in));
        Intent intent = shadowOf(app()).getNextStartedActivity();
        ReverseActivity activity = Robolectric.buildActivity(ReverseActivity.class, intent).setup().get();

        activity.findViewById(R.id.save_view).performClick();
        // The dialog is confirmed without typing anything, so whatever it offers is kept.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_view).performClick();
        Intent[] next = new Intent[1];
        // The condition stores the intent as it is taken, since getNextStartedActivity removes
        // what it returns.
        MusicJob.waitFor("the creations screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);

        assertEquals(CreationActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(10010, next[0].getIntExtra("FROM", 0));
        // The test takes the first listed file, expecting this save to be the only file in that
        // code's directory.
        File saved = new File(AudioPath.getSaveDirBy(10010)).listFiles()[0];
        assertEquals(4.0, duration(saved), 0.1);
        // After reversal the silence comes first. The window starting at 0.2 s must be below -80
        // and the one starting at 2.3 s above -30, and both windows stay clear of the join at 2 s.
        assertTrue(MusicJob.maxVolume(saved, 0.2, 1.5) < -80);
        assertTrue(MusicJob.maxVolume(saved, 2.3, 1.5) > -30);
    }
}
