/*
 * Checks the chipmunk voice effect end to end with ScreenJob helpers. A three-second sine is
 * picked as the source, and the second effect in the list is chosen. The exported MP3 must carry
 * the effect's suffix and keep the source's length. Its tone must be three semitones above the 440
 * Hz the test expects of the source.
 */
package com.welteno.audio.editor.ui.voicechanger;

import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static com.welteno.audio.editor.ui.ScreenJob.toneHz;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VoiceChangerActivityTest {

    @Test
    public void chipmunkExportRaisesTheToneThreeSemitones() throws Exception {
        // Storage is granted before the screen is built, because the import begins during setup.
        grantStorage();
        VoiceChangerActivity screen = Robolectric.buildActivity(VoiceChangerActivity.class,
                picked(VoiceChangerActivity.class, sine("in.wav", 3))).setup().get();
        View export = screen.findViewById(R.id.btn_export);
        // The export button is enabled only after the import, so it also signals that the source
        // is loaded.
        waitFor("the import", export::isEnabled);
        RecyclerView effects = screen.findViewById(R.id.rv_effects);
        // The RecyclerView gets no size in the test, so it has no view holders until it is
        // measured and laid out at a phone-sized 1080x1920.
        effects.measure(0, 0);
        effects.layout(0, 0, 1080, 1920);
        // Without that layout this lookup would return null.
        effects.findViewHolderForAdapterPosition(1).itemView.performClick();   // chipmunk: +3 semitones

        export.performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        // The output name ends in "_chipmunk.mp3"; the part before it is not checked.
        assertTrue(out.getName(), out.getName().endsWith("_chipmunk.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        // The tolerance is 0.2 s around 3 s, wider than the other exports allow.
        assertEquals(3.0, duration(out), 0.2);
        // 440 × 2^(3/12) ≈ 440 × 1.189 ≈ 523.3 Hz, and the measured tone may be off by up to 8 Hz
        // either way.
        assertEquals(440 * Math.pow(2, 3 / 12.0), toneHz(out), 8);
        assertEquals(out.getName(), outputRow(out).getName());
    }
}
