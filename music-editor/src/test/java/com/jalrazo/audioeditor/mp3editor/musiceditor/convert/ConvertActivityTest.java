/*
 * Checks that the converter turns a WAV into M4A. A three-second 440 Hz WAV is handed over as the
 * device list would hand it. The test chooses M4A, confirms the proposed name, and waits for My
 * creations to list the saved file. The file must then contain AAC audio of the same length.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.convert;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.audio;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.audioStream;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.duration;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.dialogOk;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.saved;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.sine;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConvertActivityTest {

    @Test
    public void convertsAWavToM4a() throws Exception {
        // audio() builds the Audio bean, whose extension here is "WAV", and registers its length
        // with Robolectric's MediaPlayer.
        Audio wav = audio(sine("tone.wav", 3, 440));
        ConvertActivity screen = Robolectric.buildActivity(ConvertActivity.class,
                started(() -> ConvertActivity.start(app(), wav))).setup().get();
        // The WAV choice must be hidden when the source is already a WAV.
        assertEquals(View.GONE, screen.findViewById(R.id.wav_radio_button).getVisibility());

        screen.findViewById(R.id.m4a_radio_button).performClick();
        screen.findViewById(R.id.save_view).performClick();
        // Confirms the save dialog, keeping the name it proposes.
        dialogOk();

        // 10004 is the tab code the save must open My creations with, and that tab's folder must
        // hold exactly one file.
        File out = saved(10004);
        assertTrue(out.getName(), out.getName().matches("tone_.*\\.m4a"));
        // An .m4a file must hold AAC; only the codec is checked, not the rate or bitrate.
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=aac"));
        // The length may differ from 3 s by up to 0.1 s.
        assertEquals(3.0, duration(out), 0.1);
    }
}
