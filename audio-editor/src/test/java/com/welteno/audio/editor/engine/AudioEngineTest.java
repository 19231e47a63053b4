package com.welteno.audio.editor.engine;

import static com.welteno.audio.editor.engine.EngineRun.duration;
import static com.welteno.audio.editor.engine.EngineRun.peak;
import static com.welteno.audio.editor.engine.EngineRun.run;
import static com.welteno.audio.editor.engine.EngineRun.sh;
import static com.welteno.audio.editor.engine.EngineRun.sine;
import static com.welteno.audio.editor.engine.EngineRun.streams;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The single-file jobs of AudioEngine, run through Debian's ffmpeg by the FFmpegKit stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void probesDurationFormatAndAudioStream() throws Exception {
        assertTrue(AudioEngine.isEngineReady());
        File mp3 = sine(tmp.getRoot(), "a.mp3", 440, 3);
        AudioEngine.AudioInfo info = AudioEngine.probeAudioInfo(mp3.getPath());
        assertEquals(3000, info.durationMs, 100);
        assertEquals(44100, info.sampleRate);
        assertEquals(2, info.channels);
        assertTrue(info.describe(), info.describe().startsWith("MP3 · 44100 Hz · "));
        assertEquals(3000, AudioEngine.getDurationMs(mp3.getPath()), 100);
        assertTrue(AudioEngine.hasAudioStream(mp3.getPath()));

        File silentVideo = new File(tmp.getRoot(), "v.mp4");
        sh("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=160x120:d=1", "-c:v", "mpeg4",
                silentVideo.getPath());
        assertFalse(AudioEngine.hasAudioStream(silentVideo.getPath()));
    }

    @Test
    public void extractsWaveform() throws Exception {
        File wav = sine(tmp.getRoot(), "a.wav", 440, 2);
        float[] wave = AudioEngine.extractWaveform(wav.getPath(), 200);
        assertEquals(200, wave.length);
        float max = 0;
        for (float v : wave) { assertTrue(v >= 0 && v <= 1); max = Math.max(max, v); }
        assertTrue("sine is 1/8 of full scale: " + max, max > 0.08f && max < 0.2f);
        assertEquals(0, AudioEngine.extractWaveform(new File(tmp.getRoot(), "none.wav").getPath(), 200).length);
    }
}
