/*
 * Splits a 3-second sine into left and right mono MP3 files on the channel splitter screen. After
 * the import enables export, the test saves under the default name and checks the file shown on
 * the result screen as the left channel. It then reads the right file's path from the result
 * intent and checks that file too. Each file must be mono and must have its own list row.
 */
package com.welteno.audio.editor.ui.channelsplitter;

import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
import static com.welteno.audio.editor.ui.ScreenJob.resultIntent;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.ui.ScreenJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * ScreenJob.ProbedMediaExtractor is registered as a Robolectric shadow for this test class alone;
 * none of the other tests here configure it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenJob.ProbedMediaExtractor.class)
public class ChannelSplitterActivityTest {

    @Test
    public void exportsLeftAndRightAsMonoFiles() throws Exception {
        grantStorage();
        ChannelSplitterActivity screen = Robolectric.buildActivity(ChannelSplitterActivity.class,
                picked(ChannelSplitterActivity.class, sine("in.wav", 3))).setup().get();
        View export = screen.findViewById(R.id.btn_export);
        waitFor("the import", export::isEnabled);
        export.performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);
        // The file handed back by awaitResultScreen is the left channel, marked by the _Left
        // suffix.
        assertTrue(out.getName(), out.getName().matches(".*_Left\\.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        assertEquals(3.0, duration(out), 0.15);
        assertEquals(out.getName(), outputRow(out).getName());
        // The stream info must report a single channel, meaning the left file is mono.
        assertTrue(audioStream(out), audioStream(out).contains("channels=1"));
        // The second output is not returned directly; its path is read from the
        // save_result_second_file_path extra of resultIntent after the result screen has appeared.
        File right = new File(resultIntent.getStringExtra("save_result_second_file_path"));
        assertTrue(right.getName(), right.getName().endsWith("_Right.mp3"));
        assertTrue(audioStream(right), audioStream(right).contains("channels=1"));
        // The right file gets its own row, named with the full file name just like the left one.
        assertEquals(right.getName(), outputRow(right).getName());
    }
}
