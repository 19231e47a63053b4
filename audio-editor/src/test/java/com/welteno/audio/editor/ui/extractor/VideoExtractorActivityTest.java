/*
 * Extracts the sound of a generated video in three formats from one screen. ffmpeg builds a
 * 3-second MP4 with a tone track, and the picker result is fed back to the screen. The test waits
 * for the import and then for the player, and first saves an MP3 named "sound". Two more exports
 * follow in FLAC and OPUS, each checked for its extension, codec and length. The screen state
 * carries over between exports, so the order of the steps matters.
 */
package com.welteno.audio.editor.ui.extractor;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.sh;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.welteno.audio.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import utils.PermissionUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoExtractorActivityTest {

    @Test
    public void extractsTheVideosSoundAsMp3() throws Exception {
        // The clip lives in the app's cache directory so the screen can be handed a plain file URI
        // for it.
        File video = new File(app().getCacheDir(), "clip.mp4");
        // Two lavfi inputs make a blue 320×240, 10 fps, 3 s picture and a 440 Hz, 3 s tone. The
        // video is encoded as MPEG-4 and the audio as AAC, and -shortest stops at the shorter
        // stream.
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=320x240:r=10:d=3",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-c:v", "mpeg4", "-c:a", "aac",
                "-shortest", video.getAbsolutePath());
        // This screen needs every permission that PermissionUtils.requiredPermissions() lists, not
        // only the storage grant the other tests use.
        shadowOf(app()).grantPermissions(PermissionUtils.requiredPermissions());
        VideoExtractorActivity screen = Robolectric.buildActivity(VideoExtractorActivity.class).setup().get();

        // The screen opens the document picker for a video; the user picks the clip.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The first activity the screen starts must be the document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // RESULT_OK with the clip's file URI stands in for the user's choice and starts the
        // import.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        View export = screen.findViewById(R.id.btnExport);
        waitFor("the import", export::isEnabled);
        // Export asks for a name once the player has reported ready.
        waitFor("the player", () -> {
            // Export is clicked again on each poll until a dialog shows up, because clicks made
            // before the player is ready open no dialog.
            export.performClick();
            return ShadowDialog.getLatestDialog() != null;
        });

        confirmSaveDialog("sound");
        File out = awaitResultScreen(screen);
        assertTrue(out.getName(), out.getName().matches("sound.*\\.mp3"));
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        // Video-derived audio gets a looser tolerance, 2.8–3.2 s, than the sine-based tests.
        assertEquals(3.0, duration(out), 0.2);
        // The row is looked up, but its name is not compared, unlike in the other tests.
        outputRow(out);

        // FLAC and OPUS (chips 4 and 6) from the same screen
        ViewGroup formats = screen.findViewById(R.id.flowFormat);
        // The chips at indexes 4 and 6 of flowFormat are FLAC and OPUS, in that order; a reordered
        // chip row would break the mapping on the next lines.
        for (int chip : new int[]{4, 6}) {
            formats.getChildAt(chip).performClick();
            export.performClick();
            // Exporting again needs no player wait, because the first export already got past it;
            // null keeps each default name.
            confirmSaveDialog(null);
            out = awaitResultScreen(screen);
            // Only indexes 4 and 6 are looped over, so anything that is not 4 is treated as OPUS.
            String codec = chip == 4 ? "flac" : "opus";
            assertTrue(out.getName(), out.getName().endsWith("." + codec));
            assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=" + codec));
            assertEquals(3.0, duration(out), 0.2);
        }
    }
}
