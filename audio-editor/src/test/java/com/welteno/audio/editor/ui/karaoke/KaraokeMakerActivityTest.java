/*
 * Runs the karaoke screen with a shadowed MediaRecorder and checks the exported mix. The source is
 * a 3 s 440 Hz tone on the left channel only. The test waits for the accompaniment to load, drags
 * the key and tempo sliders, presses record, and exports. WritingRecorder makes stop() leave a
 * real one-second silent AAC file at the recorder's output path, so the export has a take to mix.
 * The checks cover the length after the tempo change, the pitch after the key change, and the left
 * channel's level.
 */
package com.welteno.audio.editor.ui.karaoke;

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
import static com.welteno.audio.editor.ui.ScreenJob.toneHz;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welteno.audio.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KaraokeMakerActivityTest.WritingRecorder.class)
public class KaraokeMakerActivityTest {

    @Test
    public void savesTheKeyAndTempoShiftedAccompanimentWithTheTakeAndOpensTheResult() throws Exception {
        grantStorage();
        // Microphone permission is granted before the activity is built, so recording is not
        // refused.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // a tone on the left only: the side survives the vocal (centre) removal
        File song = new File(app().getCacheDir(), "song.wav");
        // The pan filter copies the tone to the left channel and puts silence on the right. The
        // comment above explains why this matters for vocal removal.
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=3",
                "-af", "pan=stereo|c0=c0|c1=0*c0", "-ar", "44100", song.getPath());
        KaraokeMakerActivity screen = Robolectric.buildActivity(KaraokeMakerActivity.class,
                picked(KaraokeMakerActivity.class, song)).setup().get();
        View loading = screen.findViewById(R.id.loadingOverlay);
        TextView info = screen.findViewById(R.id.tv_audio_info);
        // Both conditions are needed: the info text fills in and the loading overlay is gone
        // before the sliders are touched.
        waitFor("the accompaniment", () -> info.length() > 0 && loading.getVisibility() == View.GONE);

        // key +2 semitones, tempo 1.25x, each set by a drag
        drag(screen.findViewById(R.id.seek_key), 14);
        drag(screen.findViewById(R.id.seek_tempo), 75);
        View record = screen.findViewById(R.id.btn_record);
        // The first press is followed by a wait for the overlay to clear, because the
        // accompaniment is rebuilt for the new key and tempo.
        record.performClick();
        waitFor("the new accompaniment", () -> loading.getVisibility() == View.GONE);
        // Two more presses follow, and the assertion below expects the recording controls to be
        // visible afterwards.
        record.performClick();
        record.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recording_controls).getVisibility());

        screen.findViewById(R.id.btn_export).performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        assertTrue(out.getName(), out.getName().endsWith("_karaoke.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        assertTrue(audioStream(out), audioStream(out).contains("channels=2"));
        // 3 s at 1.25x tempo gives 3 / 1.25 = 2.4 s.
        assertEquals(3 / 1.25, duration(out), 0.15);
        File left = new File(out.getParentFile(), "left.wav");
        // Only the left channel is kept, because that is where the source tone lives.
        sh("ffmpeg", "-v", "error", "-y", "-i", out.getPath(), "-af", "pan=mono|c0=c0", left.getPath());
        // Raising 440 Hz by two semitones gives 440 × 2^(2/12) ≈ 493.9 Hz, with 15 Hz of
        // tolerance.
        assertEquals(440 * Math.pow(2, 2 / 12.0), toneHz(left), 15);
        // the accompaniment is kept at its level beside the take (a silent second)
        assertTrue(maxVolumeDb(left) > maxVolumeDb(song) - 6);
        // The output file is also expected to appear as a stored row under the same name.
        assertEquals(out.getName(), outputRow(out).getName());
    }

    /**
     * Sets the progress and then fires onStopTrackingTouch, just as a finger lifting off the bar
     * would. This lets any logic that runs on release take effect.
     */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** The recorder as the device has it: stopping leaves the take (a second of silence) in the output file. */
    @Implements(MediaRecorder.class)
    public static class WritingRecorder extends ShadowMediaRecorder {
        /**
         * The real shadow stop() runs first. Then one second of mono silence at 44.1 kHz is
         * encoded to AAC at getOutputPath(). Any ffmpeg failure is rethrown unchecked, because
         * stop() declares no checked exceptions.
         */
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "1",
                        "-c:a", "aac", getOutputPath());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
