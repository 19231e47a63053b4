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

    @Test
    public void convertsToEachFormatTheHostEncodes() throws Exception {
        File src = sine(tmp.getRoot(), "src.wav", 440, 2);
        // amr is left out: Debian's ffmpeg has no libopencore_amrnb encoder, and the engine has no fallback.
        String[][] cases = {{"mp3", "mp3"}, {"wav", "pcm_s16le"}, {"flac", "flac"}, {"ogg", "vorbis"},
                {"opus", "opus"}, {"m4a", "aac"}, {"aac", "aac"}, {"3gp", "aac"}};
        for (String[] c : cases) {
            File out = new File(tmp.getRoot(), "out." + c[0]);
            run(cb -> AudioEngine.convertAudioWithOptions(src.getPath(), out.getPath(), c[0], 128_000, 44100, 1,
                    cb, 2000, true)).assertSucceeded(out);
            assertTrue(c[0] + ": " + streams(out), streams(out).contains("codec_name=" + c[1] + "|"));
            assertTrue(streams(out).contains("channels=1"));
            assertEquals(c[0], 2.0, duration(out), 0.1);
        }
        // Opus snaps 44100 to 48000.
        assertTrue(streams(new File(tmp.getRoot(), "out.opus")).contains("sample_rate=48000"));
    }

    @Test
    public void trimsWithCopyAndWithReencode() throws Exception {
        File src = sine(tmp.getRoot(), "src.mp3", 440, 5);
        File copy = new File(tmp.getRoot(), "copy.mp3");
        run(cb -> AudioEngine.trimAudio(src.getPath(), copy.getPath(), 1000, 3000, false, cb)).assertSucceeded(copy);
        assertEquals(2.0, duration(copy), 0.1);
        File m4a = new File(tmp.getRoot(), "re.m4a");
        run(cb -> AudioEngine.trimAudio(src.getPath(), m4a.getPath(), 500, 4000, true, cb)).assertSucceeded(m4a);
        assertEquals(3.5, duration(m4a), 0.1);
        assertTrue(streams(m4a).contains("codec_name=aac"));
    }

    @Test
    public void cutsHeadAndMiddleButNotEverything() throws Exception {
        File src = sine(tmp.getRoot(), "src.wav", 440, 5);
        File head = new File(tmp.getRoot(), "head.wav");
        run(cb -> AudioEngine.cutAudio(src.getPath(), head.getPath(), 0, 2000, 5000, false, cb)).assertSucceeded(head);
        assertEquals(3.0, duration(head), 0.05);
        File middle = new File(tmp.getRoot(), "middle.mp3");
        run(cb -> AudioEngine.cutAudio(src.getPath(), middle.getPath(), 1000, 3500, 5000, true, cb))
                .assertSucceeded(middle);
        assertEquals(2.5, duration(middle), 0.1);
        run(cb -> AudioEngine.cutAudio(src.getPath(), middle.getPath(), 0, 5000, 5000, true, cb)).assertFailed();
    }

    @Test
    public void changesVolumeAndAppliesEqualizerBassAndWidth() throws Exception {
        File src = sine(tmp.getRoot(), "src.wav", 80, 2);
        File half = new File(tmp.getRoot(), "half.wav");
        run(cb -> AudioEngine.changeVolumeAsync(src.getPath(), 0.5f, half.getPath(), cb, 2000)).assertSucceeded(half);
        assertEquals(peak(src, 0.5, 1.5) / 2, peak(half, 0.5, 1.5), 0.01);

        File fx = new File(tmp.getRoot(), "fx.mp3");
        run(cb -> AudioEngine.exportMp3WithEffectsAsync(src.getPath(), fx.getPath(), new int[]{6, 0, 0, 0, 0}, 50, 50,
                cb, 2000)).assertSucceeded(fx);
        assertTrue(streams(fx).contains("codec_name=mp3"));
        assertTrue("boosted low end", peak(fx, 0.5, 1.5) > 1.5 * peak(src, 0.5, 1.5));
        run(cb -> AudioEngine.exportMp3WithEffectsAsync(src.getPath(), fx.getPath(), new int[]{1, 2}, 0, 0, cb, 2000))
                .assertFailed();
    }

    @Test
    public void extractsAudioFromVideoAndMakesVideoFromAudio() throws Exception {
        File video = new File(tmp.getRoot(), "in.mp4");
        sh("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:s=320x240:d=5", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=5", "-c:v", "mpeg4", "-c:a", "aac", "-shortest", video.getPath());
        File wav = new File(tmp.getRoot(), "audio.wav");
        run(cb -> AudioEngine.extractAudioFromVideoAsync(video.getPath(), wav.getPath(), "wav", 500, 4500, 1f,
                500, 500, cb)).assertSucceeded(wav);
        assertEquals(4.0, duration(wav), 0.05);
        assertEquals("codec_name=pcm_s16le|codec_type=audio|sample_rate=44100|channels=1", streams(wav));
        assertTrue("faded in", peak(wav, 0, 0.05) < peak(wav, 0.8, 1.2) / 4);

        // The black source runs at 1 fps and -shortest ends the output at its frames: lengths just past a whole
        // second come out right, others up to a second short (e.g. 2.0 s gives 1.1 s with ffmpeg 5.1).
        File black = new File(tmp.getRoot(), "black.mp4");
        run(cb -> AudioEngine.createVideoFromAudioAsync(wav.getPath(), null, black.getPath(), "mp4", 0, 3500, 1f, cb))
                .assertSucceeded(black);
        assertTrue(streams(black), streams(black).contains("codec_name=mpeg4|codec_type=video|width=1280|height=720"));
        assertTrue(streams(black).contains("codec_name=aac|codec_type=audio"));
        assertEquals(3.5, duration(black), 0.1);

        File picture = new File(tmp.getRoot(), "cover.png");
        sh("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=300x300", "-frames:v", "1", picture.getPath());
        File withPicture = new File(tmp.getRoot(), "picture.avi");
        run(cb -> AudioEngine.createVideoFromAudioAsync(wav.getPath(), picture.getPath(), withPicture.getPath(), "avi",
                0, 1500, 2f, cb)).assertSucceeded(withPicture);
        assertTrue(streams(withPicture), streams(withPicture).contains("codec_name=mpeg4|codec_type=video|width=1280|height=720"));
        assertEquals(1.5, duration(withPicture), 0.2);
    }

    @Test
    public void missingInputEndsInErrorNeverSuccess() throws Exception {
        String missing = new File(tmp.getRoot(), "missing.mp3").getPath();
        String out = new File(tmp.getRoot(), "out.mp3").getPath();
        run(cb -> AudioEngine.convertAudio(missing, out, "mp3", 0, 0, 2, cb)).assertFailed();
        // Past the engine's own check: ffmpeg itself fails and its exit code is reported.
        EngineRun r = run(cb -> AudioEngine.runFFmpegCommand(new String[]{"-y", "-i", missing, out}, cb, out));
        r.assertFailed();
        assertEquals("FFmpeg failed with code 1", r.error);
    }
}
