/*
 * Checks that the compressor writes the chosen channels, bitrate and sample rate. A three-second
 * 440 Hz MP3 is handed over as the device list would hand it. The test sets the choices, confirms
 * the proposed name, and waits for My creations to list the saved file. It then compares that
 * file's first audio stream with the choices.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.compress;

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

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CompressActivityTest {

    @Test
    public void writesTheChosenChannelsBitrateAndSampleRate() throws Exception {
        // audio() builds the Audio bean and tells Robolectric's MediaPlayer how long the file is,
        // so the screen can play it.
        Audio mp3 = audio(sine("song.mp3", 3, 440));
        // started() runs CompressActivity.start and returns the intent it recorded, so the screen
        // is built with the same extras a real start would pass.
        CompressActivity screen = Robolectric.buildActivity(CompressActivity.class,
                started(() -> CompressActivity.start(app(), mp3))).setup().get();

        screen.findViewById(R.id.stereo_radio_button).performClick();
        screen.findViewById(R.id.bitrate_96_radio_button).performClick();
        screen.findViewById(R.id.sample_rate_22050_radio_button).performClick();
        screen.findViewById(R.id.save_view).performClick();
        // Confirms the save dialog, keeping the name it proposes.
        dialogOk();

        // 10007 is the tab code the save must open My creations with; saved() also requires
        // exactly one file in that tab's folder.
        File out = saved(10007);
        // The name must begin with the source's title and an underscore; the rest of it is not
        // checked.
        assertTrue(out.getName(), out.getName().matches("song_.*\\.mp3"));
        // An exact match: stereo, 22050 Hz and 96000 bit/s, as chosen above.
        assertEquals("codec_name=mp3|sample_rate=22050|channels=2|bit_rate=96000", audioStream(out));
        // The length may differ from 3 s by up to 0.1 s.
        assertEquals(3.0, duration(out), 0.1);
    }
}
