/*
 * Opens the mute editor for a 4 s tone and plays the preview, which must be silenced inside the
 * default range and restored after it. The test then saves and measures the output around that
 * range. The fake player reports the audio's own duration, and a create listener keeps the
 * player's shadow so its volume can be read.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.mute;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.duration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPath;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mute.view.MutePlayDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MuteActivityTest {

    /**
     * Picked as 10013: the default range is 30-70 % of 4 s (1.2-2.8 s). The preview plays it at volume 0, the saved
     * file is silent there and keeps the tone around it.
     */
    @Test
    public void silencesTheRange() throws Exception {
        File in = MusicJob.sine("tone.mp3", 4, 440);
        Audio audio = MusicJob.audio(in);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(audio.getDuration(), 0));
        // A one-slot array lets the lambda store the shadow, since a captured local must be
        // effectively final.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        MuteActivity.start(app(), audio);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        MuteActivity activity = Robolectric.buildActivity(MuteActivity.class, intent).setup().get();

        activity.findViewById(R.id.play_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MutePlayDialog);
        // At 2000 ms the preview lies inside 1.2-2.8 s, so the left volume must be 0; the sleep
        // adds wall-clock time, which idleFor does not advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Thread.sleep(300);
        assertEquals(0f, player[0].getLeftVolume(), 0f);
        // 1200 ms later, at 3200 ms, playback is past 2.8 s, and the volume must be back at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Thread.sleep(300);
        assertEquals(1f, player[0].getLeftVolume(), 0f);
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.save_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_view).performClick();
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait, for the checks
        // below.
        MusicJob.waitFor("the creations screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);

        assertEquals(CreationActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(10013, next[0].getIntExtra("FROM", 0));
        // listFiles gives no order, so taking the first entry relies on the 10013 folder holding
        // just this output.
        File saved = new File(AudioPath.getSaveDirBy(10013)).listFiles()[0];
        assertEquals(4.0, duration(saved), 0.1);
        // Windows 0.2-1.0 s and 3.0-3.8 s lie outside the muted range and keep the tone; 1.4-2.6 s
        // sits inside 1.2-2.8 s with 0.2 s to spare and must be near silent.
        assertTrue(MusicJob.maxVolume(saved, 0.2, 0.8) > -30);
        assertTrue(MusicJob.maxVolume(saved, 1.4, 1.2) < -80);
        assertTrue(MusicJob.maxVolume(saved, 3.0, 0.8) > -30);
    }
}
