package com.jalrazo.audioeditor.mp3editor.musiceditor.volume;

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
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VolumeActivityTest {

    @Test
    public void raisesTheVolumeByTheChosenDecibels() throws Exception {
        File in = sine("song.wav", 3, 440);
        Audio wav = audio(in);
        VolumeActivity screen = Robolectric.buildActivity(VolumeActivity.class,
                started(() -> VolumeActivity.start(app(), wav))).setup().get();

        ((SeekBar) screen.findViewById(R.id.volume_seek_bar)).setProgress(26);
        assertEquals("+6dB", ((TextView) screen.findViewById(R.id.volume_view)).getText().toString());
        screen.findViewById(R.id.save_view).performClick();
        dialogOk();

        File out = saved(10014);
        assertTrue(out.getName(), out.getName().matches("song_.*\\.wav"));
        assertEquals(3.0, duration(out), 0.1);
        assertEquals(meanVolume(in, 0, 3) + 6, meanVolume(out, 0, 3), 0.3);
    }
}
