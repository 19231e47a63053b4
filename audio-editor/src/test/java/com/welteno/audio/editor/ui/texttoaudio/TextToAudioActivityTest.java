/*
 * Turns typed text into an exported MP3 through the shadow text-to-speech engine with the chipmunk
 * voice. The test plays the engine's part by hand. It reports that init succeeded, writes a 2 s
 * 440 Hz mono WAV at the path the screen asked the engine to synthesise to, and fires the
 * utterance-done callback. After that, the screen produces the MP3 and opens the result screen.
 * The output must be speech.mp3, about 2 s long, with a tone near 440 × 2^(3/12) Hz, and its
 * record must be named "speech".
 */
package com.welteno.audio.editor.ui.texttoaudio;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.sh;
import static com.welteno.audio.editor.ui.ScreenJob.toneHz;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TextToAudioActivityTest {

    @Test
    public void exportsTheSpokenTextThroughTheChipmunkVoice() throws Exception {
        grantStorage();
        TextToAudioActivity screen = Robolectric.buildActivity(TextToAudioActivity.class,
                new Intent(app(), TextToAudioActivity.class)).setup().get();
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The screen cannot speak until init reports SUCCESS, so the test calls the captured
        // listener itself, as a device engine would once it is ready.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ((EditText) screen.findViewById(R.id.etTextInput)).setText("Hello there");
        RecyclerView voices = screen.findViewById(R.id.rvVoices);
        voices.measure(0, 0);
        // The voice list needs a layout pass before any holders exist; 1080×1920 px gives it a
        // phone-sized box.
        voices.layout(0, 0, 1080, 1920);
        voices.findViewHolderForAdapterPosition(1).itemView.performClick();   // chipmunk: +3 semitones

        screen.findViewById(R.id.btnExport).performClick();
        confirmSaveDialog("speech");
        // The engine writes its file as a device's does (16-bit mono PCM; a 440 Hz tone stands in for
        // the voice), then reports the utterance done.
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-ac", "1",
                "-ar", "22050", "-f", "wav", engine.getLastSynthesizeToFile().getAbsolutePath());
        // The WAV must already be written at the path the screen passed to synthesizeToFile, which
        // only exists after export. Firing onDone with id "export" then lets the screen go on to
        // the result screen that awaitResultScreen waits for.
        engine.getUtteranceProgressListener().onDone("export");
        File out = awaitResultScreen(screen);

        // The typed name is used as is, with only .mp3 added; no feature suffix is appended here.
        assertEquals("speech.mp3", out.getName());
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        assertEquals(2.0, duration(out), 0.2);
        // Three semitones up multiplies the frequency by 2^(3/12) ≈ 1.189, so 440 Hz becomes about
        // 523.3 Hz. The 8 Hz slack covers the error of the pitch estimate.
        assertEquals(440 * Math.pow(2, 3 / 12.0), toneHz(out), 8);
        assertEquals("speech", outputRow(out).getName());
    }
}
