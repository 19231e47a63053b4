/*
 * Merges two tracks after editing them through the row sheets and toolbar dialogs, then inspects
 * the exported MP3. Track b (2 s, 880 Hz) is moved above a (3 s). Track a is trimmed to 2 s,
 * overlapped onto b by 0.5 s and faded out over its last second. rowMenu lays out the list and
 * opens a row's sheet, and part() cuts windows of the output so each section can be checked on its
 * own.
 */
package com.welteno.audio.editor.ui.merger;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.maxVolumeDb;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.sh;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static com.welteno.audio.editor.ui.ScreenJob.toneHz;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioMergerActivityTest {

    @Test
    public void mergesMovedTrimmedOverlappedFadedTracksAndOpensTheResult() throws Exception {
        File a = sine("a.wav", 3);
        File b = new File(a.getParentFile(), "b.wav");
        // b is made stereo at 880 Hz so it can be told apart from a's tone.
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=880:duration=2", "-ac", "2", b.getPath());
        // The order in audio_uris sets the initial rows: a at position 0 and b at position 1.
        Intent picked = new Intent(app(), AudioMergerActivity.class).putStringArrayListExtra("audio_uris",
                new ArrayList<>(Arrays.asList(Uri.fromFile(a).toString(), Uri.fromFile(b).toString())));
        AudioMergerActivity screen = Robolectric.buildActivity(AudioMergerActivity.class, picked).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rvTracks);
        View loading = screen.findViewById(R.id.loadingOverlay);
        waitFor("the import", () -> rows.getAdapter().getItemCount() == 2 && loading.getVisibility() == View.GONE);

        // b moves up; a (now second) is trimmed to 0.5..2.5 s, overlaps b by 0.5 s and fades out over 1 s
        rowMenu(rows, 1).findViewById(R.id.rowMoveUp).performClick();
        rowMenu(rows, 1).findViewById(R.id.rowTrim).performClick();
        // The trim dialog is opened through the sheet, so the test waits until its step buttons
        // exist.
        waitFor("the trim dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_start_plus) != null);
        View trim = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Five steps move the start from 0 to 0.5 s and the end from 3 to 2.5 s, so each step is
        // 0.1 s.
        for (int i = 0; i < 5; i++) {
            trim.findViewById(R.id.btn_start_plus).performClick();
            trim.findViewById(R.id.btn_end_minus).performClick();
        }
        trim.findViewById(R.id.btn_apply).performClick();
        screen.findViewById(R.id.btnOverlap).performClick();
        // Five overlap steps give the 0.5 s overlap named above.
        for (int i = 0; i < 5; i++) ShadowDialog.getLatestDialog().findViewById(R.id.btnOverlapPlus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnApply).performClick();
        screen.findViewById(R.id.btnFadeOut).performClick();
        // Ten steps give a 1 s fade-out, at 0.1 s per step.
        for (int i = 0; i < 10; i++) ShadowDialog.getLatestDialog().findViewById(R.id.btn_fadeOut_plus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply).performClick();

        screen.findViewById(R.id.btnExport).performClick();
        // The typed name "merged" becomes the prefix that the first assertion expects, followed by
        // an underscore.
        confirmSaveDialog("merged");
        File out = awaitResultScreen(screen);

        assertTrue(out.getName(), out.getName().startsWith("merged_") && out.getName().endsWith(".mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        // 2 s of b plus 2 s of trimmed a, minus the 0.5 s overlap, gives 3.5 s.
        assertEquals(3.5, duration(out), 0.15);
        // The window 0.2–1.2 s lies before the overlap begins at 1.5 s, so only b sounds there.
        assertEquals(880, toneHz(part(out, 0.2, 1.0)), 20);
        // The window 2.05–2.45 s starts after b ends at 2 s, so only a sounds there.
        assertEquals(440, toneHz(part(out, 2.05, 0.4)), 20);
        // The window 3.3–3.45 s lies deep in the last second's fade, so it must be at least 10 dB
        // below a's peak.
        assertTrue(maxVolumeDb(part(out, 3.3, 0.15)) < maxVolumeDb(a) - 10);
        assertEquals(3500, outputRow(out).getDuration());
    }

    /** The row's more sheet. */
    private static View rowMenu(RecyclerView rows, int position) {
        // Measuring and laying out forces the RecyclerView to bind view holders. Without this,
        // findViewHolderForAdapterPosition would find no holder.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_more).performClick();
        // The sheet opened by the row's more button is the latest dialog, and its content view is
        // returned so its items can be clicked.
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    private static File part(File f, double start, double seconds) throws Exception {
        File p = new File(f.getParentFile(), "part_" + start + ".wav");
        sh("ffmpeg", "-v", "error", "-y", "-i", f.getPath(), "-ss", "" + start, "-t", "" + seconds, p.getPath());
        return p;
    }
}
