/*
 * Opens the audio player from the reverse editor and the video player from the video screen. Each
 * is driven through the same steps: it starts playing, pauses, resumes, seeks and closes at the
 * end. Every fake media source reports 3000 ms, and a create listener keeps the latest MediaPlayer
 * so the checks read the one the dialog made.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.play;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.duration;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.view.AudioPlayDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.view.VideoPlayDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.reverse.ReverseActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;
import com.jalrazo.audioeditor.mp3editor.musiceditor.video.VideoToAudioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayDialogTest {

    /**
     * Set by the create listener to the player made most recently, so drive() acts on the one the
     * open dialog created.
     */
    private final MediaPlayer[] player = new MediaPlayer[1];

    /**
     * An editor's play button (Reverse, an audio) and the video screen's (a video) open their player dialogs: each
     * plays at once, pauses and resumes, seeks where the user drags and closes when the media ends.
     */
    @Test
    public void playsPausesSeeksAndClosesAtTheEnd() throws Exception {
        // Every data source reports 3000 ms, matching the 3 s tone and clip, so the end arrives on
        // the fake clock.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);

        File tone = MusicJob.sine("tone.mp3", 3, 440);
        Audio audio = new Audio();
        audio.setTitle("tone");
        audio.setPath(tone.getAbsolutePath());
        // duration() gives seconds, and the bean is given milliseconds.
        audio.setDuration((int) (duration(tone) * 1000));
        audio.setExtension("MP3");
        ReverseActivity.start(app(), audio);
        ReverseActivity reverse = Robolectric.buildActivity(ReverseActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        reverse.findViewById(R.id.play_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AudioPlayDialog);
        drive(ShadowDialog.getLatestDialog());

        File clip = new File(app().getCacheDir(), "clip.mp4");
        // ffmpeg's lavfi test source writes a 3 s, 160x120, 10 fps mpeg4 clip into the cache
        // folder.
        MusicJob.sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=3",
                "-c:v", "mpeg4", clip.getAbsolutePath());
        Video video = new Video();
        video.setTitle("clip");
        video.setPath(clip.getAbsolutePath());
        video.setDuration(3000);
        video.setExtension("MP4");
        // VideoToAudioActivity.start takes an activity, so a selection screen opened for 10005
        // serves as the caller, and its shadow yields the next intent.
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class,
                new Intent(app(), SelectActivity.class).putExtra("FROM", 10005)).setup().get();
        VideoToAudioActivity.start(select, video);
        VideoToAudioActivity videoScreen = Robolectric.buildActivity(VideoToAudioActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        videoScreen.findViewById(R.id.play_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VideoPlayDialog);
        drive(ShadowDialog.getLatestDialog());
    }

    private void drive(Dialog dialog) {
        // idle(0) runs tasks already due without moving the clock, which lets the dialog start
        // playback.
        idle(0);
        assertTrue(player[0].isPlaying());
        dialog.findViewById(R.id.play_pause_view).performClick();
        assertFalse(player[0].isPlaying());
        dialog.findViewById(R.id.play_pause_view).performClick();
        assertTrue(player[0].isPlaying());

        // a drag on the bar (the key steps go through the same user path)
        SeekBar bar = dialog.findViewById(R.id.play_seek_bar);
        bar.setKeyProgressIncrement(2000);
        // One right-arrow press moves progress by the 2000 increment set above, so the player must
        // then be at 2000 ms or later.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle(0);
        assertTrue("" + player[0].getCurrentPosition(), player[0].getCurrentPosition() >= 2000);

        assertTrue(dialog.isShowing());
        // 1500 ms more takes the 3000 ms media past its end from 2000 ms, so completion must close
        // the dialog.
        idle(1500);
        assertFalse(dialog.isShowing());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
