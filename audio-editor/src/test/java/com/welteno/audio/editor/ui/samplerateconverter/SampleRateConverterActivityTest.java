/*
 * Drives the sample-rate converter screen under Robolectric from a picked 3 s sine WAV through to
 * the result screen. The test waits for the export button to be enabled, picks a rate from the
 * grid, exports through the save dialog and takes the file the result screen shows. It then checks
 * that file's name suffix, the codec and rate of its first audio stream, its length, and the
 * format on its output record.
 */
package com.welteno.audio.editor.ui.samplerateconverter;

import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SampleRateConverterActivityTest {

    @Test
    public void exportsTheMp3At22050HzAndOpensTheResult() throws Exception {
        SampleRateConverterActivity screen = Robolectric.buildActivity(SampleRateConverterActivity.class,
                picked(SampleRateConverterActivity.class, sine("in.wav", 3))).setup().get();
        View export = screen.findViewById(R.id.btn_export);
        waitFor("the import", export::isEnabled);
        // The grid has no view holders until a layout pass runs. Advancing the main looper 100 ms
        // lets that pass happen; without it, findViewHolderForAdapterPosition below returns null
        // and the click throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));  // the grid's next layout
        RecyclerView rates = screen.findViewById(R.id.rv_sample_rates);
        // Adapter position 2 must be the 22.05 kHz entry, because the file-name and stream
        // assertions depend on it. If the rate list is reordered, this index has to change too.
        rates.findViewHolderForAdapterPosition(2).itemView.performClick();  // 22.05 kHz

        export.performClick();
        // Passing null gives the dialog no name of its own, so the file keeps the default name,
        // which ends in the rate suffix checked below.
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        assertTrue(out.getName(), out.getName().endsWith("_22050Hz.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3|sample_rate=22050"));
        // The 0.15 s slack allows for the frames an MP3 encoder adds or drops around the 3 s
        // source.
        assertEquals(3.0, duration(out), 0.15);
        assertEquals("MP3", outputRow(out).getFormat());
    }
}
