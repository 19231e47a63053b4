/*
 * Drives the remove screen under Robolectric on a generated 6 s tone. First it checks that the
 * preview dialog's player jumps over the selected range, then it saves three times with different
 * ranges and reads back the length of each output. The shadow media player is told the audio's
 * duration, and each created player is captured so the test can read the playback position. The
 * save helper fills the name dialog, waits for the creations screen and then finds the output by
 * the typed name, so each call must use a distinct name.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.remove;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.duration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPath;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.remove.view.RemovePlayDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemoveActivityTest {

    /**
     * Picked as 10012, 6 s: the preview jumps over the range; removing 0-2 s (trim of the tail), 4 s-end (trim of
     * the head) and 2-4 s (two cuts joined) each leaves a 4 s file under Remove/Audio and opens the creations list.
     */
    @Test
    public void removesTheRangeInEachBranch() throws Exception {
        File in = MusicJob.sine("tone.mp3", 6, 440);
        Audio audio = MusicJob.audio(in);
        // Every data source the shadow player opens reports the audio's own duration in
        // milliseconds, 6000 here, which is also the unit of the range bar values below.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(audio.getDuration(), 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Keeps only the most recently created player, whose position is read after the preview
        // has run.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        RemoveActivity.start(app(), audio);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        RemoveActivity activity = Robolectric.buildActivity(RemoveActivity.class, intent).setup().get();
        RangeSeekBar range = activity.findViewById(R.id.remove_seek_bar);

        // Worked case: the preview starts at 0 and the looper is advanced 2500 ms. Without the
        // skip the position would be 2500, inside the 2000-4000 range. With the jump at 2000 it
        // lands at 4000 and goes on, so at least 4000 is required.
        range.setValue(2000, 4000);
        activity.findViewById(R.id.play_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RemovePlayDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Lets real time pass, then drains the looper again, so work posted in that gap also runs
        // before the position is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("" + player[0].getCurrentPosition(), player[0].getCurrentPosition() >= 4000);
        ShadowDialog.getLatestDialog().dismiss();

        // Each range covers 2 s of the 6 s file, so every case, whether it cuts the head, the tail
        // or the middle, must leave 4.0 s within 0.1 s.
        assertEquals(4.0, duration(save(activity, range, 0, 2000, "start")), 0.1);
        assertEquals(4.0, duration(save(activity, range, 4000, audio.getDuration(), "end")), 0.1);
        assertEquals(4.0, duration(save(activity, range, 2000, 4000, "middle")), 0.1);
    }

    /**
     * Sets the range, saves under the given name and requires CreationActivity to be opened with
     * FROM 10012. It returns the single file in that code's Audio folder whose name starts with
     * the name and an underscore.
     */
    private static File save(RemoveActivity activity, RangeSeekBar range, float left, float right, String name)
            throws Exception {
        range.setValue(left, right);
        activity.findViewById(R.id.save_view).performClick();
        Dialog names = ShadowDialog.getLatestDialog();
        ((EditText) names.findViewById(R.id.name_view)).setText(name);
        names.findViewById(R.id.ok_view).performClick();
        MusicJob.countdownEnds();
        Intent[] next = new Intent[1];
        // The intent is stored as the condition sees it, because getNextStartedActivity removes
        // each intent it returns, so a second call after the wait would not give it back.
        MusicJob.waitFor("the creations screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(CreationActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(10012, next[0].getIntExtra("FROM", 0));
        // The prefix filter ignores files from earlier saves in the same folder, so each call
        // finds only its own output.
        File[] saved = new File(AudioPath.getSaveDirBy(10012), "Audio").listFiles((d, n) -> n.startsWith(name + "_"));
        assertEquals(1, saved.length);
        return saved[0];
    }
}
