/*
 * Checks the vocal remover's instrumental export, using ScreenJob helpers to pick, save and probe
 * files. The source is a stereo 2 kHz tone that is identical in both channels, so all of it sits
 * in the centre. The test picks it, exports through the save dialog with the proposed name, and
 * takes the file from the result screen. The output must be an MP3 named after the source, as long
 * as the source, and at least 20 dB quieter at its peak.
 */
package com.welteno.audio.editor.ui.vocalremover;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.maxVolumeDb;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
import static com.welteno.audio.editor.ui.ScreenJob.sh;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.welteno.audio.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VocalRemoverActivityTest {

    @Test
    public void instrumentalExportCancelsWhatIsCentred() throws Exception {
        // The "voice": a 2 kHz tone equal in both channels, in the band the instrumental graph cancels.
        File in = new File(app().getCacheDir(), "song.wav");
        // -ac 2 copies the mono sine into both channels, which makes the tone exactly centred.
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=2000:duration=3", "-ac", "2",
                in.getAbsolutePath());
        // Storage is granted before the screen is built, because the import begins during setup.
        grantStorage();
        VocalRemoverActivity screen = Robolectric.buildActivity(VocalRemoverActivity.class,
                picked(VocalRemoverActivity.class, in)).setup().get();
        View export = screen.findViewById(R.id.btn_export);
        // Export becomes enabled only once the import has finished; waitFor polls until then.
        waitFor("the import", export::isEnabled);

        export.performClick();
        // null accepts the name the dialog proposes.
        confirmSaveDialog(null);
        // The dialog still holds the proposed name after confirming, and the next assert uses it
        // to predict the output's name.
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.etFileName);
        // Blocks until the screen opens its result screen and returns the saved file.
        File out = awaitResultScreen(screen);

        // The name offered is the source's, as the export names the file.
        assertEquals(name.getText() + "_instrumental.mp3", out.getName());
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        // A tolerance of 0.15 s around 3 s allows for the padding an MP3 encoder adds.
        assertEquals(3.0, duration(out), 0.15);
        // The output's peak must be more than 20 dB below the source's peak; the message carries
        // the measured value.
        assertTrue(maxVolumeDb(out) + " dB", maxVolumeDb(out) < maxVolumeDb(in) - 20);
        // The saved file must also appear in the output list under the same name.
        assertEquals(out.getName(), outputRow(out).getName());
    }
}
