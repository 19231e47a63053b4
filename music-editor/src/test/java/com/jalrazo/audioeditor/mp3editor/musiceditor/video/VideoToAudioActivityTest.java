package com.jalrazo.audioeditor.mp3editor.musiceditor.video;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.duration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPath;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPathForR;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.view.VideoPlayDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoToAudioActivityTest {

    /** Picked as 10005 in the video tab: a 3 s video is previewed and saved as an m4a holding only its audio. */
    @Test
    public void savesTheSoundOfAVideo() throws Exception {
        File in = new File(app().getCacheDir(), "clip.mp4");
        MusicJob.sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=3",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-c:v", "mpeg4", "-c:a", "aac",
                in.getAbsolutePath());
        Video video = new Video();
        video.setTitle("clip");
        video.setPath(in.getAbsolutePath());
        video.setDuration((int) (duration(in) * 1000));
        video.setSize(in.length());
        video.setExtension("MP4");
        // the video tab of the selection screen starts it from its own activity
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class,
                new Intent(app(), SelectActivity.class).putExtra("FROM", 10005)).setup().get();
        VideoToAudioActivity.start(select, video);
        Intent intent = shadowOf(select).getNextStartedActivity();
        VideoToAudioActivity activity = Robolectric.buildActivity(VideoToAudioActivity.class, intent).setup().get();

        ((RadioButton) activity.findViewById(R.id.m4a_radio_button)).setChecked(true);
        activity.findViewById(R.id.play_view).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof VideoPlayDialog && preview.isShowing());
        assertTrue(((TextView) preview.findViewById(R.id.description_view)).getText().toString().endsWith("M4A"));

        activity.findViewById(R.id.save_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_view).performClick();
        Intent[] next = new Intent[1];
        MusicJob.waitFor("the creations screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);

        assertEquals(CreationActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(10005, next[0].getIntExtra("FROM", 0));
        File saved = new File(AudioPath.getSaveDirBy(10005)).listFiles()[0];
        assertTrue(saved.getName(), saved.getName().matches("clip_.*\\.m4a"));
        assertEquals("codec_type=audio", MusicJob.sh("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "compact=p=0", saved.getAbsolutePath()));
        assertEquals(3.0, duration(saved), 0.1);
        assertTrue(new File(AudioPathForR.getSaveDirBy(10005), saved.getName()).exists());
    }
}
