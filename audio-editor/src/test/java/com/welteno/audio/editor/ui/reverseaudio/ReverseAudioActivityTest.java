/*
 * Exercises the reverse screen with a tone that swells from silence to full level over 3 s. It
 * waits for the import, exports with the dialog confirmed unnamed, and takes the file the result
 * screen opens. Besides the suffix, codec, length and recorded format, it compares the peak of the
 * first second with that of the last. This shows the order of the samples really was flipped.
 */
package com.welteno.audio.editor.ui.reverseaudio;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
import static com.welteno.audio.editor.ui.ScreenJob.sh;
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
public class ReverseAudioActivityTest {

    @Test
    public void exportsTheReversedMp3AndOpensTheResult() throws Exception {
        grantStorage();
        File in = swellingSine();
        ReverseAudioActivity screen = Robolectric.buildActivity(ReverseAudioActivity.class,
                picked(ReverseAudioActivity.class, in)).setup().get();
        View export = screen.findViewById(R.id.btn_export);
        waitFor("the import", export::isEnabled);

        export.performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        assertTrue(out.getName(), out.getName().endsWith("_reversed.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        assertEquals(3.0, duration(out), 0.15);
        // the source swells, so the reversed export starts loud and ends quiet
        assertTrue(peakDb(out, 0) > peakDb(out, 2) + 6);
        assertEquals("MP3", outputRow(out).getFormat());
    }

    /** A tone whose level rises from silence to full over 3 s. */
    private static File swellingSine() throws Exception {
        // `-y` overwrites any copy left in the cache by an earlier run.
        File f = new File(app().getCacheDir(), "swell.wav");
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "aevalsrc=t/3*sin(2*PI*440*t):d=3:s=44100",
                "-ac", "2", f.getAbsolutePath());
        return f;
    }

    /** The loudest sample in dB within the second starting at the given one. */
    private static double peakDb(File f, int second) throws Exception {
        // `-ss` placed before `-i` seeks the input, and `-t 1` limits the analysis to one second.
        // The volumedetect filter prints the peak as "max_volume" in the log that `sh` returns.
        String log = sh("ffmpeg", "-hide_banner", "-ss", String.valueOf(second), "-t", "1", "-i", f.getAbsolutePath(),
                "-af", "volumedetect", "-f", "null", "-");
        // The regex keeps only the number after "max_volume: ", so "max_volume: -9.5 dB" gives
        // -9.5. If there is no match, the whole log stays and parseDouble throws, failing the
        // test.
        return Double.parseDouble(log.replaceAll("(?s).*max_volume: (-?[0-9.]+) dB.*", "$1"));
    }
}
