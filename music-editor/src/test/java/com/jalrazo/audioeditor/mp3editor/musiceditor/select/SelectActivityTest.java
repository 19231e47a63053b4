package com.jalrazo.audioeditor.mp3editor.musiceditor.select;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.audio;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.mediaStore;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.sine;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.started;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.convert.ConvertActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mix.MixActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.TrimActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    @Test
    public void playsAndPicksADeviceAudioForTrim() throws Exception {
        File song = sine("song.mp3", 2, 440);
        mediaStore(song);
        SelectActivity screen = open(10002);
        ListView list = rows(screen, 1);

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
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(app().getString(R.string.select_mix_maximum_two_audio), ShadowToast.getTextOfLatestToast());
        assertEquals(String.format(app().getString(R.string.select_audio_next), 2), next.getText().toString());

        // the first pick taken out of the selected list makes room for c
        RecyclerView selected = screen.findViewById(R.id.audio_selected_list_view);
        shadowOf(Looper.getMainLooper()).idle();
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
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(((TextView) convert.findViewById(R.id.path_view)).getText().toString()
                .contains(second.getAbsolutePath()));
        assertEquals(View.GONE, convert.findViewById(R.id.mp3_radio_button).getVisibility());
    }

    private static SelectActivity open(int from) {
        return Robolectric.buildActivity(SelectActivity.class, started(() -> SelectActivity.start(app(), from)))
                .setup().get();
    }

    /** The device audio tab once it shows its rows. */
    private static ListView rows(SelectActivity screen, int count) throws Exception {
        ListView list = screen.findViewById(R.id.audio_list_view);
        waitFor("the device audio list", () -> list.getChildCount() == count);
        return list;
    }
}
