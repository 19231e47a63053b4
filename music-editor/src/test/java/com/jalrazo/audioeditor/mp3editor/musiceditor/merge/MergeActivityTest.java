/*
 * Drives the merge screen with generated clips. The first test reorders and removes rows through
 * each row's menu, saves, and measures the output's length and loudness in time windows. The
 * second test checks where a drag may begin. rowMenu idles the looper so the RecyclerView has
 * bound its holders before one is looked up by position.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.merge;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.audio;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.duration;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.meanVolume;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.dialogOk;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.saved;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.sine;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.merge.adapter.MergeListAdapter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MergeActivityTest {

    @Test
    public void joinsTheRowsInTheirNewOrderWithoutTheRemovedOne() throws Exception {
        // Rows a (1 s), b (2 s) and quiet (3 s, expected silent), with three different extensions
        // going into one job.
        ArrayList<Audio> list = new ArrayList<>(Arrays.asList(audio(sine("a.mp3", 1, 440)),
                audio(sine("b.wav", 2, 440)), audio(sine("quiet.m4a", 3, 0))));
        MergeActivity screen = Robolectric.buildActivity(MergeActivity.class,
                started(() -> MergeActivity.start(app(), list))).setup().get();
        RecyclerView rows = screen.findViewById(R.id.merge_list_view);

        rowMenu(rows, 2, R.id.move_to_top_view);
        // Moving row 2 to the top gives quiet, a, b; removing the new row 1 drops a, leaving quiet
        // then b, 3 + 2 = 5 s.
        rowMenu(rows, 1, R.id.remove_view);
        screen.findViewById(R.id.save_view).performClick();
        dialogOk();

        File out = saved(10003);
        // The output is named after the first remaining row, quiet, with an mp3 extension.
        assertTrue(out.getName(), out.getName().matches("quiet_.*\\.mp3"));
        assertEquals(5.0, duration(out), 0.15);
        assertTrue("the quiet row first", meanVolume(out, 0, 2.5) < -60);
        // The windows start at 0 s and 3.5 s: the first 2.5 s lie in the silent clip, and 3.5 to
        // 4.8 s lie inside b's part, from 3 to 5 s.
        assertTrue("then b", meanVolume(out, 3.5, 1.3) > -30);
    }

    @Test
    public void aDragStartsOnTheHandleOfAnyRowAndNowhereElse() throws Exception {
        ArrayList<Audio> list = new ArrayList<>(Arrays.asList(audio(sine("a.mp3", 1, 440)),
                audio(sine("b.mp3", 1, 440))));
        MergeActivity screen = Robolectric.buildActivity(MergeActivity.class,
                started(() -> MergeActivity.start(app(), list))).setup().get();
        RecyclerView rows = screen.findViewById(R.id.merge_list_view);
        shadowOf(Looper.getMainLooper()).idle();
        // The list's adapter is wrapped by the drag library, so the merge adapter is unwrapped to
        // call its drag check directly.
        MergeListAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(rows.getAdapter(), MergeListAdapter.class);
        MergeListAdapter.ViewHolder second = (MergeListAdapter.ViewHolder) rows.findViewHolderForAdapterPosition(1);

        // the touch point as the drag manager gives it: relative to the row
        View handle = second.itemView.findViewById(R.id.drag_view);
        int x = handle.getWidth() / 2, y = handle.getHeight() / 2;
        // Adds each view's offset up to the row, turning the handle's centre into row-relative
        // coordinates.
        for (View v = handle; v != second.itemView; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        assertTrue(adapter.onCheckCanStartDrag(second, 1, x, y));
        // A point at the row's right edge, at the same height, must not start a drag.
        assertTrue(!adapter.onCheckCanStartDrag(second, 1, second.itemView.getWidth() - 1, y));
    }

    private static void rowMenu(RecyclerView rows, int position, int action) {
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.more_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }
}
