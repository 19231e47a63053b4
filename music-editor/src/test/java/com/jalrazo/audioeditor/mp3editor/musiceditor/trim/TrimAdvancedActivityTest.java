/*
 * An ogg input makes TrimActivity show a CommonDialog because the waveform cannot load. Confirming
 * that dialog finishes the screen and starts TrimAdvancedActivity, which is built from that intent
 * and saves the range it opens with.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.trim;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.audio;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.countdownEnds;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.duration;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.dialogOk;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.saved;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.sine;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.started;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.view.CommonDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrimAdvancedActivityTest {

    @Test
    public void trimsTheMiddleOfAFileTheWaveformCannotRead() throws Exception {
        Audio ogg = audio(sine("song.ogg", 10, 440));
        TrimActivity trim = Robolectric.buildActivity(TrimActivity.class,
                started(() -> TrimActivity.start(app(), ogg))).setup().get();
        // The failure is reported after loading starts, so the test waits until that dialog is the
        // latest one.
        waitFor("the load-failure dialog", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        dialogOk();
        assertTrue(trim.isFinishing());

        // The intent started as the failure dialog is confirmed becomes the advanced screen.
        TrimAdvancedActivity screen = Robolectric.buildActivity(TrimAdvancedActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.save_view).performClick();
        // The save dialog is confirmed, then its countdown is run to the end before the output is
        // looked up.
        dialogOk();
        countdownEnds();

        // the bar opens on 30 % to 70 %
        File out = saved(10002);
        assertTrue(out.getName(), out.getName().matches("song_.*\\.ogg"));
        // 30 % to 70 % of a 10 s file is 3 s to 7 s, which is 4 s, checked within 0.15 s; the
        // output keeps the ogg extension.
        assertEquals(4.0, duration(out), 0.15);
    }
}
