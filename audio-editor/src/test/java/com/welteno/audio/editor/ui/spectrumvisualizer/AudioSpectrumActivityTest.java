/*
 * Drives the spectrum visualiser from a 2 s sine to an MP4 export. Storage and microphone
 * permission are granted up front, the test waits for the import, and a style and a theme are
 * picked by list position. Export goes through the save dialog with the name "bars". The file from
 * the video result screen is then probed: it must hold a 720×720 video stream and an audio stream,
 * last about 2 s, and have an output record.
 */
package com.welteno.audio.editor.ui.spectrumvisualizer;

import static com.welteno.audio.editor.ui.ScreenJob.app;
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
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.ui.videoresult.VideoSaveResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioSpectrumActivityTest {

    @Test
    public void exportsTheSpectrumAsAnMp4WithTheAudio() throws Exception {
        grantStorage();
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);   // no permission prompt
        AudioSpectrumActivity screen = Robolectric.buildActivity(AudioSpectrumActivity.class,
                picked(AudioSpectrumActivity.class, sine("in.wav", 2))).setup().get();
        View export = screen.findViewById(R.id.btnExport);
        waitFor("the import", export::isEnabled);
        clickItem(screen.findViewById(R.id.rvStyles), 5);    // circular
        clickItem(screen.findViewById(R.id.rvThemes), 3);    // neon

        export.performClick();
        confirmSaveDialog("bars");
        // This export ends on VideoSaveResultActivity rather than the audio result screen, so that
        // class is passed in explicitly.
        File out = awaitResultScreen(screen, VideoSaveResultActivity.class);

        // The typed name becomes a prefix: "bars", an underscore, a generated part, then .mp4.
        assertTrue(out.getName(), out.getName().matches("bars_.*\\.mp4"));
        // With compact=p=0, ffprobe prints one line per stream as key=value fields joined by |.
        // The contains checks below match against those lines.
        String streams = sh("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height",
                "-of", "compact=p=0", out.getAbsolutePath());
        assertTrue(streams, streams.contains("codec_type=video|width=720|height=720"));
        assertTrue(streams, streams.contains("codec_type=audio"));
        // The 0.2 s slack covers the difference between the video and audio stream lengths and the
        // 2 s source.
        assertEquals(2.0, duration(out), 0.2);
        outputRow(out);
    }

    private static void clickItem(RecyclerView list, int position) {
        // These lists are not laid out during the test run, so no holders exist yet. Measuring
        // unconstrained and laying out in a 4000×200 px box creates holders up to the clicked
        // position.
        list.measure(0, 0);
        list.layout(0, 0, 4000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
