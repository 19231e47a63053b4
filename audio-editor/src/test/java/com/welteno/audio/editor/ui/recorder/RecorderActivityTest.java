/*
 * Records a take through the real RecorderActivity and a directly built RecorderService bound to
 * it. A fake microphone feeds a 440 Hz tone in real time. The test records about a second, pauses,
 * checks that the timer holds, resumes for another second, and stops. It then saves the take as
 * "take". The saved MP3's name, codec, sample rate, length and pitch are checked against the timer
 * and the tone.
 */
package com.welteno.audio.editor.ui.recorder;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.toneHz;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.ui.recorder.RecorderService.RecorderState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    @After
    public void unplugMicrophone() {
        // Clears the fake microphone so it does not feed later tests in this JVM.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsPausesResumesStopsAndSavesTheTake() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone hears a 440 Hz tone, delivered at the pace a device records it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Carries across reads so the sine stays continuous from one buffer to the next.
            long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each pair of bytes is one 16-bit little-endian sample, low byte first. An
                // amplitude of 8000 is about -12 dBFS, and a trailing odd byte is left unwritten.
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    // 88200 bytes per second is 44100 mono 16-bit samples; for example, a
                    // 4096-byte read sleeps 46 ms.
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 bytes.
                    return 0;
                }
                return size;
            }
        });
        RecorderService service = Robolectric.buildService(RecorderService.class).create().get();
        // Makes bindService hand the activity this very instance, so the test can read its state.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), RecorderService.class), service.onBind(null));
        RecorderActivity screen = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        View record = screen.findViewById(R.id.btnRecord);
        View stop = screen.findViewById(R.id.btnPreviewPlay);
        TextView timer = screen.findViewById(R.id.tvTimer);

        record.performClick();  // after the 3 s countdown
        waitFor("a second recorded", () -> elapsedMs(timer) >= 1000);
        record.performClick();  // pause
        assertEquals(RecorderState.PAUSED, service.getState());
        // Taken after settling, so a read still in flight at the pause cannot move the timer
        // afterwards.
        long held = settledElapsedMs(timer);
        Thread.sleep(700);
        // 700 ms of real time pass; an unchanged reading shows that no time accrued while paused.
        assertEquals("the timer stands still while paused", held, settledElapsedMs(timer));

        record.performClick();  // resume
        waitFor("another second recorded", () -> elapsedMs(timer) >= held + 1000);
        stop.performClick();
        View save = screen.findViewById(R.id.btnSave);
        waitFor("the finished take", save::isEnabled);
        assertEquals(RecorderState.STOPPED, service.getState());

        save.performClick();
        confirmSaveDialog("take");
        File out = awaitResultScreen(screen);

        assertEquals("take.mp3", out.getName());
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3|sample_rate=44100"));
        // The file's length must match the final timer reading within 0.2 s.
        assertEquals(elapsedMs(timer) / 1000.0, duration(out), 0.2);
        assertEquals(440, toneHz(out), 5);
        // This screen stores the format in lower case, unlike the feature screens.
        assertEquals("mp3", outputRow(out).getFormat());
    }

    /** The timer once the read in flight has landed and the meter has shown it. */
    private static long settledElapsedMs(TextView timer) throws InterruptedException {
        // The real sleep lets a read blocked in the fake microphone return; the looper is then
        // advanced 200 ms so that posted timer updates run.
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return elapsedMs(timer);
    }

    /** The recorder's timer, "mm:ss.t", in ms. */
    private static long elapsedMs(TextView timer) {
        // "01:02.3" splits into 01, 02 and 3, giving 60000 + 2000 + 300 = 62300 ms. Text without
        // both separators yields fewer than three parts and reads as 0.
        String[] t = timer.getText().toString().split("[:.]");
        if (t.length < 3) return 0;
        return Long.parseLong(t[0]) * 60_000 + Long.parseLong(t[1]) * 1000 + Long.parseLong(t[2]) * 100;
    }
}
