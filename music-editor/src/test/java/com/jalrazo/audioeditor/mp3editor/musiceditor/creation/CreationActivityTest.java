/*
 * Checks the creations screen under Robolectric. A generated tone is copied into the save folder
 * of each code from 10002 to 10013, plus a second file in the 10010 folder, and each copy is given
 * a 2000 ms duration for the fake metadata retriever. The screen is then opened for 10010, every
 * tab's list is awaited, and one Reverse row's menu actions are driven through their dialogs.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPathForR;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.adapter.CreationPagerAdapter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.view.AudioPlayDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CreationActivityTest {

    /**
     * Opened after a reverse save (FROM 10010): the 13 tabs list the files saved under their folders (the media
     * retriever reads their length, as on a device), an empty one says so; a Reverse row plays, shares, shows details, is deleted, and
     * delete all empties the tab and its folder.
     */
    @Test
    public void listsPlaysSharesAndDeletesCreations() throws Exception {
        // as on a device, the public Music folder lies inside the external storage (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        File tone = MusicJob.sine("tone.mp3", 2, 440);
        // Tab i holds the folder of code 10002 + i, so tab 0 gets song10002 and tab 11 gets
        // song10013; tab 12 gets no file.
        for (int code = 10002; code <= 10013; code++) {
            saved(tone, new File(AudioPathForR.getSaveDirBy(code), "song" + code + ".mp3"));
        }
        // A second file in the 10010 folder gives that tab two rows, so one row can be picked by
        // its title.
        File other = saved(tone, new File(AudioPathForR.getSaveDirBy(10010), "other.mp3"));
        // start() only asks the application to launch, so the captured intent, which carries the
        // code, is what builds the activity.
        CreationActivity.start(app(), 10010);
        CreationActivity activity = Robolectric.buildActivity(CreationActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        ViewPager pager = activity.findViewById(R.id.creation_view_pager);
        CreationPagerAdapter tabs = (CreationPagerAdapter) pager.getAdapter();
        assertEquals(13, tabs.getCount());
        // Opening with 10010 selects page 8, the same index the loop gives that code: 10010 -
        // 10002 = 8.
        assertEquals(8, pager.getCurrentItem());

        pager.setCurrentItem(12, false);
        list(tabs, 12);
        View empty = tabs.getItem(12).getView().findViewById(R.id.empty_layout);
        // Nothing was saved for tab 12, so its empty layout must become visible; waitFor polls
        // instead of asserting once, because the list may fill after the idle.
        MusicJob.waitFor("the empty Volume tab's message", () -> empty.getVisibility() == View.VISIBLE);
        for (int i = 11; i >= 0; i--) {
            pager.setCurrentItem(i, false);
            ListView list = list(tabs, i);
            // Only tab 8, code 10010, has the extra other.mp3, so it expects two rows; every tab
            // must still list its own songN.
            int rows = i == 8 ? 2 : 1;
            MusicJob.waitFor("tab " + tabs.getPageTitle(i), () -> list.getAdapter().getCount() == rows);
            assertTrue(titles(list).contains("song" + (10002 + i)));
        }
        pager.setCurrentItem(8, false);
        ListView list = list(tabs, 8);
        MusicJob.waitFor("the Reverse tab", () -> list.getAdapter().getCount() == 2);
        // Row order isn't assumed: if "other" comes before "song" in the joined titles, as in
        // "other song10010 ", it is row 0, otherwise row 1.
        int at = titles(list).indexOf("other") < titles(list).indexOf("song") ? 0 : 1;
        View row = list.getAdapter().getView(at, null, list);

        row.findViewById(R.id.play_view).performClick();
        Dialog play = ShadowDialog.getLatestDialog();
        assertTrue(play instanceof AudioPlayDialog && play.isShowing());
        // The dialog must show the tapped row's title; dismissing it stops it from being the
        // latest dialog when the row menu opens.
        assertEquals("other", ((TextView) play.findViewById(R.id.title_view)).getText().toString());
        play.dismiss();

        more(row, R.id.share_view);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must come from the app's FileProvider authority, the package name plus
        // ".fileprovider".
        assertEquals(app().getPackageName() + ".fileprovider", uri.getAuthority());

        more(row, R.id.details_view);
        String details = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_view)).getText().toString();
        // The details text is passed as the failure message, so a mismatch shows what was printed.
        assertTrue(details, details.contains(other.getAbsolutePath()));

        more(row, R.id.delete_view);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(other.exists());
        assertEquals(1, list.getAdapter().getCount());

        // Delete all is reached from the one row left; after confirming, the folder must end with
        // no files and the list with no rows.
        more(list.getAdapter().getView(0, null, list), R.id.delete_all_view);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_view).performClick();
        File dir = new File(AudioPathForR.getSaveDirBy(10010));
        MusicJob.waitFor("the Reverse folder emptied", () -> dir.listFiles().length == 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** A file as DeviceManager leaves it in the public folder, with the length a device's retriever reads. */
    private static File saved(File tone, File to) throws Exception {
        // Files.copy without options throws if the target already exists, so each path must be new
        // within a run.
        Files.copy(tone.toPath(), to.toPath());
        // The shadow looks metadata up by path string, so the app must query this same absolute
        // path to read the 2000 ms length.
        ShadowMediaMetadataRetriever.addMetadata(to.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                "2000");
        return to;
    }

    private static ListView list(CreationPagerAdapter tabs, int i) {
        // Runs pending main-looper work first, so the page has its view before the list is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return tabs.getItem(i).getView().findViewById(R.id.audio_list_view);
    }

    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio) list.getAdapter()
                    .getItem(i)).getTitle()).append(' ');
        }
        return titles.toString();
    }

    private static void more(View row, int action) {
        // Each action is reached through the row's more menu, which must be the latest dialog when
        // the action is clicked.
        row.findViewById(R.id.more_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }
}
