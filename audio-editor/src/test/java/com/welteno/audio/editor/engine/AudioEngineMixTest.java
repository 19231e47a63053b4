package com.welteno.audio.editor.engine;

import static com.welteno.audio.editor.engine.EngineRun.duration;
import static com.welteno.audio.editor.engine.EngineRun.peak;
import static com.welteno.audio.editor.engine.EngineRun.run;
import static com.welteno.audio.editor.engine.EngineRun.sine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welteno.audio.editor.model.InsertSegment;
import com.welteno.audio.editor.model.MergeTrack;
import com.welteno.audio.editor.model.MixTrack;
import com.welteno.audio.editor.model.MultiTrackClip;
import com.welteno.audio.editor.model.SplitSegment;
import com.welteno.audio.editor.model.TrackData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** AudioEngine's jobs that place several tracks or segments on one timeline. */
@RunWith(RobolectricTestRunner.class)
public class AudioEngineMixTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File out(String name) {
        return new File(tmp.getRoot(), name);
    }

    @Test
    public void mergesInSequenceWithOverlapAndFades() throws Exception {
        File a = sine(tmp.getRoot(), "a.wav", 440, 3);
        File b = sine(tmp.getRoot(), "b.mp3", 660, 3);
        MergeTrack first = new MergeTrack(a.getPath(), "a", 3000, MergeTrack.getTrackColor(0));
        MergeTrack second = new MergeTrack(b.getPath(), "b", 3000, MergeTrack.getTrackColor(1));
        second.setTrimStartMs(500);
        second.setOverlapWithPreviousMs(1000);
        second.setFadeOutMs(1000);
        File merged = out("merged.mp3");
        run(cb -> AudioEngine.mergeTracksAsync(Arrays.asList(first, second), 500, 0, merged.getPath(), cb, 4500))
                .assertSucceeded(merged);
        assertEquals(4.5, duration(merged), 0.1);
        assertTrue("global fade-in", peak(merged, 0, 0.05) < peak(merged, 1, 1.5) / 4);
        assertTrue("second track fades out", peak(merged, 4.4, 4.5) < peak(merged, 3, 3.5) / 4);

        // One track alone, with and without a global fade.
        File single = out("single.mp3");
        run(cb -> AudioEngine.mergeTracksAsync(Collections.singletonList(first), 0, 0, single.getPath(), cb, 3000))
                .assertSucceeded(single);
        assertEquals(3.0, duration(single), 0.1);
        run(cb -> AudioEngine.mergeTracksAsync(Collections.singletonList(first), 0, 1000, single.getPath(), cb, 3000))
                .assertSucceeded(single);
        assertTrue("global fade-out", peak(single, 2.9, 3.0) < peak(single, 1, 1.5) / 4);
    }

    @Test
    public void mixesTracksAtTheirOffsets() throws Exception {
        File a = sine(tmp.getRoot(), "a.wav", 440, 3);
        File b = sine(tmp.getRoot(), "b.wav", 660, 2);
        MixTrack first = new MixTrack(a.getPath(), "a", 3000, MixTrack.getTrackColor(0));
        MixTrack second = new MixTrack(b.getPath(), "b", 2000, MixTrack.getTrackColor(1));
        second.setOffsetMs(2500);
        second.setVolume(0.5f);
        File mixed = out("mix.mp3");
        run(cb -> AudioEngine.mixTracksAsync(Arrays.asList(first, second), mixed.getPath(), cb, 4500))
                .assertSucceeded(mixed);
        assertEquals(4.5, duration(mixed), 0.1);
        assertTrue("only the half-volume track at the end", peak(mixed, 3.5, 4.4) < peak(mixed, 0.5, 2) * 0.7);

        first.setTrimEndMs(1500);
        first.setFadeInMs(500);
        run(cb -> AudioEngine.mixTracksAsync(Collections.singletonList(first), mixed.getPath(), cb, 1500))
                .assertSucceeded(mixed);
        assertEquals(1.5, duration(mixed), 0.1);
    }

    @Test
    public void rendersMultitrackWithMuteSoloPitchTempoFadesAndTimedLength() throws Exception {
        File a = sine(tmp.getRoot(), "a.wav", 440, 2);
        File b = sine(tmp.getRoot(), "b.wav", 330, 4);
        File c = sine(tmp.getRoot(), "c.wav", 550, 10);
        TrackData t1 = new TrackData("1", 0);
        MultiTrackClip clipA = new MultiTrackClip(a.getPath(), "a", 2000);
        clipA.setFadeInMs(300);
        clipA.setFadeOutMs(300);
        t1.addClip(clipA);
        t1.getFxSettings().setEqualizerEnabled(true);
        t1.getFxSettings().setEqualizerBandGains(new int[]{3, 0, 0, 0, 0});
        TrackData t2 = new TrackData("2", 0);
        MultiTrackClip clipB = new MultiTrackClip(b.getPath(), "b", 4000);
        clipB.setSpeed(2f);
        clipB.setPitchFromSemitones(12);
        clipB.setStartPositionMs(1000);
        t2.addClip(clipB);
        TrackData t3 = new TrackData("3", 0);
        t3.addClip(new MultiTrackClip(c.getPath(), "c", 10000));
        t3.setMuted(true);
        List<TrackData> tracks = Arrays.asList(t1, t2, t3);

        // The muted 10 s track is left out; clip B plays 4 s at double speed from 1 s, so it ends at 3 s.
        File mix = out("mix.mp3");
        run(cb -> AudioEngine.renderMix(tracks, mix.getPath(), cb, 3000)).assertSucceeded(mix);
        assertEquals(3.0, duration(mix), 0.1);

        t1.setSolo(true);
        run(cb -> AudioEngine.renderMix(tracks, mix.getPath(), cb, 2000)).assertSucceeded(mix);
        assertEquals(2.0, duration(mix), 0.1);
        assertTrue("clip fade-in", peak(mix, 0, 0.03) < peak(mix, 0.8, 1.2) / 4);

        t1.setSolo(false);
        File timed = out("timed.wav");
        run(cb -> AudioEngine.renderTracksTimed(tracks, timed.getPath(), cb, 1500)).assertSucceeded(timed);
        assertEquals(1.5, duration(timed), 0.05);
    }

    @Test
    public void exportsSplitSegmentsAndInsertedSegments() throws Exception {
        File src = sine(tmp.getRoot(), "src.wav", 440, 5);
        File split = out("split.mp3");
        List<SplitSegment> segments = Arrays.asList(new SplitSegment(0, 1000, 0, "a"),
                new SplitSegment(3000, 5000, 1500, "b"));
        run(cb -> AudioEngine.exportSplitSegmentsAsync(src.getPath(), segments, split.getPath(), cb, 3500))
                .assertSucceeded(split);
        assertEquals(3.5, duration(split), 0.1);
        assertTrue("gap between the pieces", peak(split, 1.1, 1.4) < 0.01);
        run(cb -> AudioEngine.exportSplitSegmentsAsync(src.getPath(),
                Collections.singletonList(new SplitSegment(1000, 3000, 500, "c")), split.getPath(), cb, 2500))
                .assertSucceeded(split);
        assertEquals(2.5, duration(split), 0.1);

        File insert = sine(tmp.getRoot(), "insert.mp3", 880, 2);
        File joined = out("joined.mp3");
        List<InsertSegment> parts = Arrays.asList(
                new InsertSegment(InsertSegment.Type.ORIGINAL, src.getPath(), "src", 0, 2000),
                new InsertSegment(InsertSegment.Type.INSERTED, insert.getPath(), "insert", 0, 2000, 2000),
                new InsertSegment(InsertSegment.Type.ORIGINAL, src.getPath(), "src", 2000, 5000, 4000));
        run(cb -> AudioEngine.insertSegmentsAsync(parts, joined.getPath(), cb, 7000)).assertSucceeded(joined);
        assertEquals(7.0, duration(joined), 0.1);
    }
}
