/*
 * Drives the insert screen end to end under Robolectric and checks the saved file with
 * ffmpeg-based helpers. A 3 s base file is imported, the playhead is set to 1 s, and the picker
 * round trip is answered with a 1 s 880 Hz clip. The order of steps matters: insert is clicked
 * only once the import has enabled it, and export only once undo is enabled, which the test takes
 * as the sign that the insert has been applied. The final checks trace the expected layout: base
 * for 0–1 s, clip for 1–2 s, then the rest of the base for 2–4 s.
 */
package com.welteno.audio.editor.ui.insert;

import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
import static com.welteno.audio.editor.ui.ScreenJob.sh;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static com.welteno.audio.editor.ui.ScreenJob.toneHz;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.ui.audiopicker.AudioPickerActivity;
import com.welteno.audio.editor.view.InsertTimelineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AudioInsertActivityTest {

    @Test
    public void insertsThePickedClipAtThePlayheadAndOpensTheResult() throws Exception {
        grantStorage();
        File base = sine("base.wav", 3);
        File clip = new File(base.getParentFile(), "clip.wav");
        // The clip is written beside the base so that part() later writes into the same directory.
        // Its 880 Hz tone differs from the 440 Hz the test expects from the base, so the frequency
        // checks can tell the two apart.
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=880:duration=1", "-ac", "2", clip.getPath());
        AudioInsertActivity screen = Robolectric.buildActivity(AudioInsertActivity.class,
                picked(AudioInsertActivity.class, base)).setup().get();
        View insert = screen.findViewById(R.id.btnInsert);
        waitFor("the import", insert::isEnabled);

        ((InsertTimelineView) screen.findViewById(R.id.insertTimeline)).seekTo(1000);
        // The playhead was just placed at 1000 ms. Clicking insert must launch the picker instead
        // of inserting anything yet.
        insert.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(AudioPickerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("return_selection", pick.getStringExtra("audio_picker_target"));
        String uri = Uri.fromFile(clip).toString();
        // The result carries the clip both as a single audio_uri and as a one-element audio_uris
        // list, so it works whichever key the screen reads.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("audio_uri", uri)
                .putStringArrayListExtra("audio_uris", new ArrayList<>(Collections.singletonList(uri))));
        View undo = screen.findViewById(R.id.btnUndo);
        waitFor("the insert", undo::isEnabled);

        screen.findViewById(R.id.btnExport).performClick();
        // Null keeps the suggested name, which the first assertion expects to start with
        // "inserted".
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        assertTrue(out.getName(), out.getName().startsWith("inserted") && out.getName().endsWith(".mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        // 3 s base + 1 s clip = 4.0 s, allowing 0.15 s either way.
        assertEquals(4.0, duration(out), 0.15);
        // The three windows are 0.1–0.9 s (base), 1.1–1.9 s (clip) and 2.2–3.7 s (base after the
        // clip). Each one stays clear of the joins at 1 s and 2 s.
        assertEquals(440, toneHz(part(out, 0.1, 0.8)), 20);
        assertEquals(880, toneHz(part(out, 1.1, 0.8)), 20);
        assertEquals(440, toneHz(part(out, 2.2, 1.5)), 20);
        // The stored row keeps the duration in milliseconds, so 4 s is checked as exactly 4000.
        assertEquals(4000, outputRow(out).getDuration());
    }

    /**
     * Cuts a window of the given length from start into a WAV named after the start time. The -y
     * flag overwrites an earlier cut that had the same start.
     */
    private static File part(File f, double start, double seconds) throws Exception {
        File p = new File(f.getParentFile(), "part_" + start + ".wav");
        sh("ffmpeg", "-v", "error", "-y", "-i", f.getPath(), "-ss", "" + start, "-t", "" + seconds, p.getPath());
        return p;
    }
}
