/*
 * Mixes two 2 s sines, with the second track offset by 1.5 s and the first track's volume lowered
 * to 25 %, then exports and measures levels. The offset is set through the toolbar dialog, which
 * acts on the track selected after the import. The volume is set by calling the row seek bar's
 * listener directly. Output windows cut by part() separate the stretch where only the first track
 * plays from the stretch where only the second does.
 */
package com.welteno.audio.editor.ui.mixer;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.maxVolumeDb;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.sh;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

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
public class AudioMixerActivityTest {

    @Test
    public void mixesTheSecondTrackOffsetOverTheQuietFirstAndOpensTheResult() throws Exception {
        grantStorage();
        File a = sine("a.wav", 2);
        File b = sine("b.wav", 2);
        Intent picked = new Intent(app(), AudioMixerActivity.class).putStringArrayListExtra("audio_uris",
                new ArrayList<>(Arrays.asList(Uri.fromFile(a).toString(), Uri.fromFile(b).toString())));
        AudioMixerActivity screen = Robolectric.buildActivity(AudioMixerActivity.class, picked).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rvTracks);
        View loading = screen.findViewById(R.id.loadingOverlay);
        // The import is done when both rows exist and the loading overlay is hidden.
        waitFor("the import", () -> rows.getAdapter().getItemCount() == 2 && loading.getVisibility() == View.GONE);

        // the second track (selected after the import) starts 1.5 s in
        screen.findViewById(R.id.btnOffsetAll).performClick();
        Dialog offset = ShadowDialog.getLatestDialog();
        // Fifteen steps give the 1.5 s offset, at 0.1 s per step.
        for (int i = 0; i < 15; i++) offset.findViewById(R.id.btnOffsetPlus).performClick();
        offset.findViewById(R.id.btnApply).performClick();
        // the first track's row volume dragged to 25 %
        rows.measure(0, 0);
        // Measuring and laying out let the RecyclerView bind the holder at position 0, so its seek
        // bar can be found.
        rows.layout(0, 0, 1080, 1920);
        SeekBar volume = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.seek_volume);
        // The listener is called with fromUser true, as for a drag. A gain of 0.25 is
        // 20·log10(0.25) ≈ −12 dB, which the first level check expects.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 25, true);

        screen.findViewById(R.id.btnExport).performClick();
        confirmSaveDialog("mix");
        File out = awaitResultScreen(screen);

        assertTrue(out.getName(), out.getName().startsWith("mix_") && out.getName().endsWith(".mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        // The second track starts at 1.5 s and lasts 2 s, so the mix ends at 3.5 s.
        assertEquals(3.5, duration(out), 0.15);
        double full = maxVolumeDb(a);
        // The window 0.2–1.2 s comes before the second track starts, so only the quietened first
        // track is heard.
        assertEquals(full - 12, maxVolumeDb(part(out, 0.2, 1.0)), 1.5);
        // The window 2.3–3.3 s comes after the first track ends at 2 s, so only the second track
        // is heard, at full level.
        assertEquals(full, maxVolumeDb(part(out, 2.3, 1.0)), 1.5);
        assertEquals(3500, outputRow(out).getDuration());
    }

    private static File part(File f, double start, double seconds) throws Exception {
        File p = new File(f.getParentFile(), "part_" + start + ".wav");
        sh("ffmpeg", "-v", "error", "-y", "-i", f.getPath(), "-ss", "" + start, "-t", "" + seconds, p.getPath());
        return p;
    }
}
