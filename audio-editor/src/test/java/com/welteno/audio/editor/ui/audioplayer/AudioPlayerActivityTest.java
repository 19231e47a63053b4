/*
 * Opens the player on a 12-second sine file whose length Robolectric's media player shadow is
 * given in advance, then checks what the screen shows after each tap. The main looper is idled
 * after setup and after every tap, so work the player posts, such as a finished seek, has run
 * before the views are read. The test covers autoplay, 5-second seeks, pause, the loop toggle and
 * sharing through the More dialog.
 */
package com.welteno.audio.editor.ui.audioplayer;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;


import com.welteno.audio.editor.R;
import com.welteno.audio.editor.ui.ScreenJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The player the result screen and the Outputs tab open for a saved audio file. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        ScreenJob.forgetFileProviderRoots();
    }

    @Test
    public void autoplaysPausesSeeksFiveSecondsTogglesLoopAndShares() throws Exception {
        File song = sine("song.mp3", 12);
        // What the device's player reports once it has read the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(12_000, 0));
        AudioPlayerActivity screen = Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent(app(), AudioPlayerActivity.class)
                        .putExtra("save_result_file_path", song.getAbsolutePath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("song", text(screen, R.id.tvFileName));
        assertEquals("00:12", text(screen, R.id.tvTotalTime));
        // The pause icon right after opening shows that playback started on its own.
        assertEquals(R.drawable.ic_pause, icon(screen, R.id.btnPlayPause));

        tap(screen, R.id.btnForward);
        tap(screen, R.id.btnForward);
        // Two forward taps from 0 reach 10 s and one rewind drops back to 5 s, so each seek moves
        // 5 seconds.
        assertEquals("00:10", text(screen, R.id.tvCurrentTime));
        tap(screen, R.id.btnRewind);
        assertEquals("00:05", text(screen, R.id.tvCurrentTime));

        tap(screen, R.id.btnPlayPause);
        assertEquals(R.drawable.ic_play, icon(screen, R.id.btnPlayPause));

        assertEquals(R.drawable.ic_loop, icon(screen, R.id.btnLoop));
        tap(screen, R.id.btnLoop);
        assertEquals(R.drawable.ic_loop_off, icon(screen, R.id.btnLoop));

        screen.findViewById(R.id.btnMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rowShare).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does. The
        // ACTION_SEND is unwrapped first, and its stream must end in /song.mp3.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("/song.mp3"));
    }

    /** A tap, then what the player posts for it (a seek completes on the main looper). */
    private static void tap(AudioPlayerActivity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AudioPlayerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int icon(AudioPlayerActivity screen, int id) {
        // getCreatedFromResId gives the resource the ImageView's drawable was loaded from, so
        // icons are compared by resource id.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
