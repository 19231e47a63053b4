/*
 * Checks TrimActivity on a 10 s mp3. The test waits for the waveform, toggles playback, moves both
 * markers 1 s inward and saves, then requires an output 2 s shorter than the span that was first
 * selected.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.trim;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.audio;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.duration;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.dialogOk;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.saved;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.sine;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.started;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrimActivityTest {

    @Test
    public void savesTheStretchBetweenTheMarkers() throws Exception {
        Audio mp3 = audio(sine("song.mp3", 10, 440));
        TrimActivity screen = Robolectric.buildActivity(TrimActivity.class,
                started(() -> TrimActivity.start(app(), mp3))).setup().get();
        // The markers and times are read only after the waveform is ready.
        waitFor("the waveform", screen::isWaveformInitialized);

        ImageView play = screen.findViewById(R.id.play_view);
        // The condition clicks play on every check until the icon shows trim_play_pause, meaning
        // playback has started; the click after the wait toggles it back.
        waitFor("playback", () -> {
            play.performClick();
            return shadowOf(play.getDrawable()).getCreatedFromResId() == R.mipmap.trim_play_pause;
        });
        play.performClick();

        // The starting markers are read rather than assumed, so the expected length does not
        // depend on where the screen places them.
        float start = screen.getStartTime();
        float end = screen.getEndTime();
        // Green plus moves the start 1 s later and red minus moves the end 1 s earlier, so the
        // kept span shrinks by 2 s. For example, start 0 and end 10 would give 8 s.
        screen.findViewById(R.id.green_plus_view).performClick();
        screen.findViewById(R.id.red_minus_view).performClick();
        assertEquals(start + 1, screen.getStartTime(), 0.05);
        assertEquals(end - 1, screen.getEndTime(), 0.05);
        screen.findViewById(R.id.save_view).performClick();
        dialogOk();

        // The output for code 10002 keeps the input's base name and extension, so song_ followed
        // by anything and .mp3 is matched.
        File out = saved(10002);
        assertTrue(out.getName(), out.getName().matches("song_.*\\.mp3"));
        assertEquals(end - start - 2, duration(out), 0.1);
    }
}
