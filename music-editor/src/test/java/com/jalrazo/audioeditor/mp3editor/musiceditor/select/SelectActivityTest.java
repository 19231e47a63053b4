/*
 * Exercises each way the selection screen hands on a pick. A device audio opens TrimActivity, two
 * picks go to MixActivity, a pick returns to an already open ConvertActivity, a device video opens
 * VideoToAudioActivity, and a file from the browser tab opens ConvertActivity. Each test registers
 * generated files as device media before opening the screen with a caller code, and the asserts
 * show which screen each code leads to. The helpers build the screen from its start intent, wait
 * for a list to show its rows and tap a browser entry by its label.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.audio;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.mediaStore;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.sine;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.started;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.convert.ConvertActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mix.MixActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.TrimActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.video.VideoToAudioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    /**
     * Opened with 10002, a tapped row goes to TrimActivity carrying an Audio with the file's path
     * and its 2 s length, give or take 100 ms, and the selection screen finishes.
     */
    @Test
    public void playsAndPicksADeviceAudioForTrim() throws Exception {
        File song = sine("song.mp3", 2, 440);
        mediaStore(song);
        SelectActivity screen = open(10002);
        ListView list = rows(screen, 1);

        // The row's play button is pressed first and its playing view must show; the item click
        // that follows must still pick the audio.
        list.getChildAt(0).findViewById(R.id.play_view).performClick();
        waitFor("the row playing", () -> list.getChildAt(0).findViewById(R.id.playing_view).isShown());
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent trim = shadowOf(app()).getNextStartedActivity();
        assertEquals(TrimActivity.class.getName(), trim.getComponent().getClassName());
        Audio picked = (Audio) trim.getSerializableExtra("AUDIO");
        assertEquals(song.getAbsolutePath(), picked.getPath());
        assertEquals(2000, picked.getDuration(), 100);
        assertTrue(screen.isFinishing());
    }

    /**
     * Opened with 10006, next refuses zero picks and one pick with toasts. A third pick is refused
     * while two are held, and the button text shows the count 2.
     */
    @Test
    public void mixNeedsExactlyTwoPicksBeforeNext() throws Exception {
        File a = sine("a.mp3", 1, 440);
        File b = sine("b.wav", 1, 440);
        File c = sine("c.m4a", 1, 440);
        mediaStore(a, b, c);
        SelectActivity screen = open(10006);
        ListView list = rows(screen, 3);
        TextView next = screen.findViewById(R.id.next_view);

        next.performClick();
        assertEquals(app().getString(R.string.select_no_audio_selected), ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getChildAt(0), 0, 0);
        next.performClick();
        assertEquals(app().getString(R.string.select_mix_requires_two_audio), ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getChildAt(1), 1, 1);
        // c arrives as the third pick, so the toast rejects it and the selection stays a and b.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(app().getString(R.string.select_mix_maximum_two_audio), ShadowToast.getTextOfLatestToast());
        assertEquals(String.format(app().getString(R.string.select_audio_next), 2), next.getText().toString());

        // the first pick taken out of the selected list makes room for c
        RecyclerView selected = screen.findViewById(R.id.audio_selected_list_view);
        // Drains the looper so the RecyclerView lays out its rows;
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // Removing a at position 0 leaves only b, so c is accepted on the next tap and MixActivity
        // receives b then c, in pick order.
        selected.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove_view).performClick();
        list.performItemClick(list.getChildAt(2), 2, 2);
        next.performClick();

        Intent mix = shadowOf(app()).getNextStartedActivity();
        assertEquals(MixActivity.class.getName(), mix.getComponent().getClassName());
        ArrayList<?> two = (ArrayList<?>) mix.getSerializableExtra("AUDIO_LIST");
        assertEquals(b.getAbsolutePath(), ((Audio) two.get(0)).getPath());
        assertEquals(c.getAbsolutePath(), ((Audio) two.get(1)).getPath());
        assertTrue(screen.isFinishing());
    }

    /**
     * When the selection screen is opened from ConvertActivity's select button, the pick starts no
     * new screen. The selection screen finishes and the open ConvertActivity shows the new file's
     * path.
     */
    @Test
    public void aPickForAnOpenEditorReplacesItsAudio() throws Exception {
        File second = sine("second.mp3", 1, 440);
        mediaStore(second);
        Audio first = audio(sine("first.wav", 1, 440));
        ConvertActivity convert = Robolectric.buildActivity(ConvertActivity.class,
                started(() -> ConvertActivity.start(app(), first))).setup().get();
        convert.findViewById(R.id.select_audio_view).performClick();
        SelectActivity screen = Robolectric.buildActivity(SelectActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        ListView list = rows(screen, 1);

        list.performItemClick(list.getChildAt(0), 0, 0);

        assertTrue(screen.isFinishing());
        // A null here shows that no fresh ConvertActivity was started; the existing one is updated
        // instead.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(((TextView) convert.findViewById(R.id.path_view)).getText().toString()
                .contains(second.getAbsolutePath()));
        // With second.mp3 loaded in place of a wav, the mp3 choice is expected to be hidden.
        assertEquals(View.GONE, convert.findViewById(R.id.mp3_radio_button).getVisibility());
    }

    /**
     * Opened with 10005, the video tab lists the generated mp4, and a tap opens
     * VideoToAudioActivity with a Video holding its path.
     */
    @Test
    public void aDeviceVideoGoesToVideoToAudio() throws Exception {
        File clip = sine("clip.mp4", 1, 440);
        mediaStore(clip);
        SelectActivity screen = open(10005);
        ListView list = screen.findViewById(R.id.video_list_view);
        waitFor("the device video list", () -> list.getChildCount() == 1);

        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(VideoToAudioActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), ((Video) next.getSerializableExtra("VIDEO")).getPath());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFileBrowserGoesIntoAFolderBackUpAndPicksAFile() throws Exception {
        // The file is placed in a Music folder on external storage so the browser can reach it by
        // folder.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File song = new File(music, "song.mp3");
        Files.move(sine("song.mp3", 1, 440).toPath(), song.toPath());
        // the device's metadata reader knows its length
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // Opened with 10004 and switched to page 1 of the pager, the file browser tab; picking a
        // file there is expected to open ConvertActivity.
        SelectActivity screen = open(10004);
        ((ViewPager) screen.findViewById(R.id.select_view_pager)).setCurrentItem(1);

        // The test goes into Music, back up with .., and in again. Back is then pressed: the
        // screen must not finish, and since Music/ can be tapped again, back moved the browser up
        // a level.
        tapFile(screen, "Music/");
        tapFile(screen, "..");
        tapFile(screen, "Music/");
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        tapFile(screen, "Music/");
        tapFile(screen, "song.mp3");

        Intent convert = shadowOf(app()).getNextStartedActivity();
        assertEquals(ConvertActivity.class.getName(), convert.getComponent().getClassName());
        Audio picked = (Audio) convert.getSerializableExtra("AUDIO");
        assertEquals(song.getAbsolutePath(), picked.getPath());
        // The exact 1000 is the duration registered with the shadow metadata reader above.
        assertEquals(1000, picked.getDuration());
        assertTrue(screen.isFinishing());
    }

    /**
     * Looks through the visible entries for one whose text equals name and returns the result of
     * clicking it. While the entry is not drawn the condition gives false, so the wait goes on.
     */
    private static void tapFile(SelectActivity screen, String name) throws Exception {
        ListView files = screen.findViewById(android.R.id.list);
        waitFor(name + " in the file browser", () -> {
            for (int i = 0; i < files.getChildCount(); i++) {
                if (((TextView) files.getChildAt(i)).getText().toString().equals(name)) {
                    return files.performItemClick(files.getChildAt(i), i, i);
                }
            }
            return false;
        });
    }

    /**
     * Builds and sets up SelectActivity from the intent that SelectActivity.start produces for the
     * given caller code.
     */
    private static SelectActivity open(int from) {
        return Robolectric.buildActivity(SelectActivity.class, started(() -> SelectActivity.start(app(), from)))
                .setup().get();
    }

    /** The device audio tab once it shows its rows. */
    private static ListView rows(SelectActivity screen, int count) throws Exception {
        ListView list = screen.findViewById(R.id.audio_list_view);
        // The count must equal the number of files registered, because the wait checks for that
        // exact number of child rows.
        waitFor("the device audio list", () -> list.getChildCount() == count);
        return list;
    }
}
