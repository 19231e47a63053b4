/*
 * Mixes a 3 s tone with a 5 s silent wav on the mix screen at chosen volumes. It then saves with
 * the shortest-length option and checks the output's length and loudness.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.mix;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.audio;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.duration;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.meanVolume;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.dialogOk;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.saved;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.sine;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MixActivityTest {

    @Test
    public void mixesEachAudioAtItsOwnVolumeForTheShortestLength() throws Exception {
        // the mp3 comes first, so the command takes the wav first: each volume must move with its audio
        File tone = sine("tone.mp3", 3, 440);
        ArrayList<Audio> two = new ArrayList<>(Arrays.asList(audio(tone), audio(sine("quiet.wav", 5, 0))));
        // The sliders set below are read per audio: 50 for the tone and 0 for the silent wav.
        MixActivity screen = Robolectric.buildActivity(MixActivity.class,
                started(() -> MixActivity.start(app(), two))).setup().get();

        ((SeekBar) screen.findViewById(R.id.audio_1_seek_bar)).setProgress(50);
        ((SeekBar) screen.findViewById(R.id.audio_2_seek_bar)).setProgress(0);
        // With the shortest option, the result stops with the 3 s tone rather than the 5 s
        // silence.
        screen.findViewById(R.id.shortest_radio_button).performClick();
        screen.findViewById(R.id.save_view).performClick();
        dialogOk();

        File out = saved(10006);
        // The saved name starts with the first audio's title, tone.
        assertTrue(out.getName(), out.getName().matches("tone_.*\\.mp3"));
        // The loudness check that follows compares 0.5 to 2.5 s: half amplitude is 20·log10(0.5) ≈
        // -6.02 dB below the source, which must hold within 0.5 dB.
        assertEquals(3.0, duration(out), 0.15);
        // 50 % plays the tone at half its amplitude, as the preview does
        assertEquals(meanVolume(tone, 0.5, 2) - 6, meanVolume(out, 0.5, 2), 0.5);
    }
}
