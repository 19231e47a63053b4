/*
 * Drives the video player with a 16-byte clip.mp4 whose playback the test simulates through the
 * shadow VideoView: it sets a 12 s duration and fires the prepared and completion callbacks
 * itself. Along the way it checks the path handed to the view and the play/pause icon after each
 * state change. It also checks the total-time label and the 5 s forward and rewind steps. It
 * confirms that completion after the loop button is toggled leaves the play icon showing. Finally,
 * it checks that share in the more dialog sends a video type.
 */
package com.welteno.audio.editor.ui.videoplayer;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;


import com.welteno.audio.editor.R;
import com.welteno.audio.editor.ui.ScreenJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

/** The player the video result screen and the Outputs tab open for a saved video. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        ScreenJob.forgetFileProviderRoots();
    }

    @Test
    public void playsWhenPreparedPausesSeeksFiveSecondsStopsAtTheEndWithoutLoopAndShares() throws Exception {
        File clip = new File(app().getCacheDir(), "clip.mp4");
        // The file's content is never read here: only its path is checked, and the test supplies
        // the duration and callbacks itself.
        Files.write(clip.toPath(), new byte[16]);
        VideoPlayerActivity screen = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app(), VideoPlayerActivity.class)
                        .putExtra("save_result_file_path", clip.getAbsolutePath())).setup().get();
        VideoView view = screen.findViewById(R.id.video_view);
        ShadowVideoView video = shadowOf(view);
        assertEquals(clip.getAbsolutePath(), video.getVideoPath());

        // The device's player has read the 12 s video.
        video.setDuration(12_000);
        // Preparing starts playback, so the shadow reports START and the button shows the pause
        // icon. A new MediaPlayer is passed only because the listener's signature takes one.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(R.drawable.ic_pause, icon(screen, R.id.btn_play_pause));
        // 12,000 ms is shown as 00:12: minutes and seconds, two digits each.
        assertEquals("00:12", text(screen, R.id.tv_total_time));

        screen.findViewById(R.id.btn_forward).performClick();
        // Forward moves from 0 to 5000 ms, and rewind below brings it back to 0.
        assertEquals(5_000, view.getCurrentPosition());
        screen.findViewById(R.id.btn_rewind).performClick();
        assertEquals(0, view.getCurrentPosition());
        screen.findViewById(R.id.btn_play_pause).performClick();
        // Play/pause while playing pauses playback and swaps the icon to play.
        assertEquals(R.drawable.ic_play, icon(screen, R.id.btn_play_pause));

        screen.findViewById(R.id.btn_loop).performClick();
        // Loop is toggled and playback resumed. The completion fired next must end on the play
        // icon, showing the player stopped rather than starting over.
        screen.findViewById(R.id.btn_play_pause).performClick();
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(R.drawable.ic_play, icon(screen, R.id.btn_play_pause));

        screen.findViewById(R.id.btn_more).performClick();
        // Share is a row in the dialog the more button opens; getLatestDialog returns that dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rowShare).performClick();
        // As with the settings share, the started intent wraps the share intent in its
        // EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
    }

    private static int icon(VideoPlayerActivity screen, int id) {
        // Drawables can't be compared directly, so icons are compared by the resource id each was
        // created from, which Robolectric's shadow records.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(VideoPlayerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
