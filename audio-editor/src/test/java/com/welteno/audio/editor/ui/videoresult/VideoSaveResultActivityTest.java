/*
 * Checks the screen that shows one saved video, driving it under Robolectric. ffmpeg makes a
 * two-second clip in the app's cache, and the screen is started with that clip's path. A single
 * test then checks the shown name and format, and the intents sent by play, share and home. It
 * also checks that rename moves the file and updates the shown name. Robolectric records each
 * started intent instead of opening the next screen, so every check reads the intent of the click
 * just before it.
 */
package com.welteno.audio.editor.ui.videoresult;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.sh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;


import com.welteno.audio.editor.MainActivity;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.ui.ScreenJob;
import com.welteno.audio.editor.ui.videoplayer.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The result screen AudioToVideoActivity / AudioSpectrumActivity open for a saved video. */
@RunWith(RobolectricTestRunner.class)
public class VideoSaveResultActivityTest {

    /**
     * Runs before every test in this class, ahead of the screen's setup.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        ScreenJob.forgetFileProviderRoots();
    }

    @Test
    public void showsTheVideoPlaysSharesRenamesAndGoesHome() throws Exception {
        File clip = new File(app().getCacheDir(), "song_video.mp4");
        // The clip is a 64x64 blue picture with a sine track, both two seconds long, encoded as
        // MPEG-4; -y overwrites a clip left by an earlier run.
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=64x64:d=2", "-f", "lavfi",
                "-i", "sine=duration=2", "-shortest", "-c:v", "mpeg4", clip.getAbsolutePath());
        // The path reaches the screen only through the "save_result_file_path" extra; setup()
        // takes the activity through create, start and resume.
        VideoSaveResultActivity screen = Robolectric.buildActivity(VideoSaveResultActivity.class,
                new Intent(app(), VideoSaveResultActivity.class)
                        .putExtra("save_result_file_path", clip.getAbsolutePath())).setup().get();
        // The name is shown without its .mp4 extension; the info line must end with the format in
        // capitals, and its whole text is the failure message.
        assertEquals("song_video", text(screen, R.id.tv_file_name));
        assertTrue(text(screen, R.id.tv_info), text(screen, R.id.tv_info).endsWith("| MP4"));

        screen.findViewById(R.id.btn_play).performClick();
        // getNextStartedActivity takes recorded intents in order, so this is the intent from the
        // play click.
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player is given the same extra key with the unchanged path.
        assertEquals(clip.getAbsolutePath(), play.getStringExtra("save_result_file_path"));

        screen.findViewById(R.id.action_share).performClick();
        // Share sends a chooser, so the ACTION_SEND intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        // Only the end of the stream URI is checked, because its authority and root come from the
        // file provider.
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("/song_video.mp4"));

        screen.findViewById(R.id.action_rename).performClick();
        // Types "clip" into the save dialog and confirms; the file keeps its .mp4 extension in the
        // same folder, and the old path must no longer exist.
        confirmSaveDialog("clip");
        assertTrue(new File(clip.getParentFile(), "clip.mp4").exists() && !clip.exists());
        assertEquals("clip", text(screen, R.id.tv_file_name));

        screen.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home must bring back MainActivity with FLAG_ACTIVITY_CLEAR_TOP set and finish this
        // screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }

    /**
     * Reads a TextView's current text as a String for the equality checks.
     */
    private static String text(VideoSaveResultActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
