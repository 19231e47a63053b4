/*
 * Splits a 3 s sine at 1 s on the splitter screen, selects and deletes the second part, and
 * exports what remains. It expects a 1 s MP3 named split_… and an output record with a 1000 ms
 * duration. Timeline positions are in milliseconds, as seekTo(1000) and that 1000 ms record show.
 */
package com.welteno.audio.editor.ui.splitter;

import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.view.SplitTimelineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioSplitterActivityTest {

    @Test
    public void splitsAtOneSecondAndExportsTheKeptFirstPart() throws Exception {
        grantStorage();
        AudioSplitterActivity screen = Robolectric.buildActivity(AudioSplitterActivity.class,
                picked(AudioSplitterActivity.class, sine("in.wav", 3))).setup().get();
        SplitTimelineView timeline = screen.findViewById(R.id.splitTimeline);
        // The import counts as done once 2000 ms falls in segment 0, meaning the timeline covers
        // the loaded 3 s as a single segment.
        waitFor("the import", () -> timeline.segmentIndexAt(2000) == 0);

        timeline.seekTo(1000);
        // Split cuts at the playhead, leaving two segments: 0–1000 ms and 1000–3000 ms.
        screen.findViewById(R.id.btnSplit).performClick();
        // Moving the playhead to 2000 ms puts it inside the second segment, so the tap at the
        // playhead selects that part.
        timeline.seekTo(2000);
        tapPlayhead(timeline);                       // selects the second part
        // Deleting the selected 1000–3000 ms part leaves only the first second for export.
        screen.findViewById(R.id.btnDelete).performClick();
        View export = screen.findViewById(R.id.btnExport);
        export.performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        assertTrue(out.getName(), out.getName().matches("split_.*\\.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        assertEquals(1.0, duration(out), 0.1);
        // The record's duration must be exactly 1000 ms, while the probed length of the file gets
        // 0.1 s of slack.
        assertEquals(1000, outputRow(out).getDuration());
    }

    private static void tapPlayhead(SplitTimelineView timeline) {
        // The tap goes at the view's horizontal centre; the test relies on the playhead being
        // drawn there.
        float x = timeline.getWidth() / 2f;
        // 78 dp is converted to pixels through the display density, so the tap lands at the same
        // spot in the view on any screen density.
        float y = 78 * timeline.getResources().getDisplayMetrics().density;   // middle of the track
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a short tap rather than a drag or
        // a long press.
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
