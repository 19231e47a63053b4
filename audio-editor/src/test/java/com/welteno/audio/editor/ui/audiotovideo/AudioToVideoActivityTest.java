/*
 * Exports video from picked audio and inspects the results with ffprobe through sh. The first pass
 * keeps the default format and saves under the name clip. It expects an MP4 with a 1280x720 video
 * stream, an audio stream and about 3 s of length. Then, for a 22.05 kHz WAV, a fresh screen for
 * each format clicks a chip in flowFormat and must save a WEBM or MKV of the same length.
 */
package com.welteno.audio.editor.ui.audiotovideo;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
import static com.welteno.audio.editor.ui.ScreenJob.sh;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.ui.videoresult.VideoSaveResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioToVideoActivityTest {

    @Test
    public void makesAnMp4WithTheAudioOverABlackFrame() throws Exception {
        AudioToVideoActivity screen = Robolectric.buildActivity(AudioToVideoActivity.class,
                picked(AudioToVideoActivity.class, sine("in.wav", 3))).setup().get();
        View export = screen.findViewById(R.id.btnExport);
        waitFor("the import", export::isEnabled);

        export.performClick();
        confirmSaveDialog("clip");
        File out = awaitResultScreen(screen, VideoSaveResultActivity.class);

        assertTrue(out.getName(), out.getName().matches("clip.*\\.mp4"));
        String streams = sh("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height",
                "-of", "compact=p=0", out.getAbsolutePath());
        // compact=p=0 prints each stream on one line as key=value pairs joined by |, so the whole
        // video line can be matched as one string.
        assertTrue(streams, streams.contains("codec_type=video|width=1280|height=720"));
        assertTrue(streams, streams.contains("codec_type=audio"));
        assertEquals(3.0, duration(out), 0.2);
        // The returned row goes unused here; only the call itself is made.
        outputRow(out);

        // A WEBM and an MKV from a 22.05 kHz source over the black background, as long as the selection.
        File low = new File(app().getCacheDir(), "low.wav");
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-ar", "22050",
                low.getPath());
        String[] formats = {"webm", "mkv"};
        // These are the child indexes in flowFormat for each entry of formats: 4 is clicked for
        // webm and 2 for mkv.
        int[] chips = {4, 2};
        for (int i = 0; i < formats.length; i++) {
            screen = Robolectric.buildActivity(AudioToVideoActivity.class, picked(AudioToVideoActivity.class, low))
                    .setup().get();
            View lowExport = screen.findViewById(R.id.btnExport);
            waitFor("the import", lowExport::isEnabled);
            ((ViewGroup) screen.findViewById(R.id.flowFormat)).getChildAt(chips[i]).performClick();
            lowExport.performClick();
            // Naming each save after its format, lowwebm or lowmkv, lets the name check below
            // match the right output.
            confirmSaveDialog("low" + formats[i]);
            out = awaitResultScreen(screen, VideoSaveResultActivity.class);
            assertTrue(out.getName(), out.getName().matches("low" + formats[i] + ".*\\." + formats[i]));
            assertEquals(formats[i], 3.0, duration(out), 0.2);
        }
    }
}
