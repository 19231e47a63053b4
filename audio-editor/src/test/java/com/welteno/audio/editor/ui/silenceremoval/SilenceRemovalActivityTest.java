/*
 * Runs the silence-removal screen on a 4 s source whose middle two seconds are muted, with storage
 * access granted before the screen starts. It exports through the save dialog and checks the
 * result: an MP3 with the silenceremoved suffix, about 2 s long, whose output record has format
 * MP3.
 */
package com.welteno.audio.editor.ui.silenceremoval;

import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
import static com.welteno.audio.editor.ui.ScreenJob.sh;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welteno.audio.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SilenceRemovalActivityTest {

    @Test
    public void exportsTheMp3WithoutTheSilentGapAndOpensTheResult() throws Exception {
        grantStorage();
        File in = toneWithGap();
        SilenceRemovalActivity screen = Robolectric.buildActivity(SilenceRemovalActivity.class,
                picked(SilenceRemovalActivity.class, in)).setup().get();
        View export = screen.findViewById(R.id.btnExport);
        // The export button becoming enabled is the signal that the picked file has finished
        // importing.
        waitFor("the import", export::isEnabled);

        export.performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        // A null name in the dialog leaves the default name, so only the suffix the screen adds is
        // asserted.
        assertTrue(out.getName(), out.getName().endsWith("_silenceremoved.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        // 1 s tone, 2 s silence, 1 s tone: the gap is cut out
        assertEquals(2.0, duration(out), 0.3);
        assertEquals("MP3", outputRow(out).getFormat());
    }

    /** 1 s of tone, 2 s of silence, 1 s of tone. */
    private static File toneWithGap() throws Exception {
        // A 4 s sine is written as in.wav first, and the gapped copy goes in the same folder, so
        // both files share the directory sine chose.
        File f = new File(sine("in.wav", 4).getParent(), "gap.wav");
        // ffmpeg's volume filter, enabled only while t is between 1 and 3, sets the gain to 0
        // there. That leaves tone from 0–1 s and 3–4 s. -y overwrites any gap.wav left over from
        // an earlier run.
        sh("ffmpeg", "-v", "error", "-y", "-i", new File(f.getParent(), "in.wav").getAbsolutePath(),
                "-af", "volume=enable='between(t,1,3)':volume=0", f.getAbsolutePath());
        return f;
    }
}
