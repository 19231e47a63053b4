/*
 * Resets the stored rating flags, then resumes the main screen at each step. The prompt must be
 * absent before any process and appear after a saved reverse. After "no" it must stay away until
 * the stored time is over a day old, and it must never return once OK has opened the store page.
 * prompt() finds the rating dialog that is currently showing.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.rating;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.duration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.PreferenceManager;
import com.jalrazo.audioeditor.mp3editor.musiceditor.main.MainActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.reverse.ReverseActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    /**
     * The main screen asks for a rating only after the first finished process; "no" puts it off for a day; OK
     * opens the app's store page and ends the asking.
     */
    @Test
    public void asksAfterTheFirstProcessAndOpensTheStore() throws Exception {
        // the preferences object outlives a test's Application in this JVM: start from a first install
        PreferenceManager.getInstance().setFirstProcessFinish(false);
        PreferenceManager.getInstance().setRatingDialogShowTime(-1);
        PreferenceManager.getInstance().setRatingOkClicked(false);
        MainActivity.start(app());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        assertNull(prompt());

        File tone = MusicJob.sine("tone.mp3", 1, 440);
        Audio audio = new Audio();
        audio.setTitle("tone");
        audio.setPath(tone.getAbsolutePath());
        audio.setDuration((int) (duration(tone) * 1000));
        audio.setExtension("MP3");
        ReverseActivity.start(app(), audio);
        ReverseActivity reverse = Robolectric.buildActivity(ReverseActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        // Saving the reverse is the first finished process.
        reverse.findViewById(R.id.save_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_view).performClick();
        // The wait ends once the save has started some activity.
        MusicJob.waitFor("the saved reverse", () -> shadowOf(app()).getNextStartedActivity() != null);

        // Pausing and resuming the main screen makes it check again whether to prompt.
        main.pause().resume();
        prompt().findViewById(R.id.no_view).performClick();
        main.pause().resume();
        assertNull(prompt());

        // 25 hours ago is more than 24, so the last prompt counts as over a day old.
        PreferenceManager.getInstance().setRatingDialogShowTime(System.currentTimeMillis() - 25 * 3600_000L);
        main.pause().resume();
        prompt().findViewById(R.id.ok_view).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // OK opens the store through a market URI for this package.
        assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());

        // The same 25-hour age that prompted before must now show nothing, because OK was clicked.
        PreferenceManager.getInstance().setRatingDialogShowTime(System.currentTimeMillis() - 25 * 3600_000L);
        main.pause().resume();
        assertNull(prompt());
    }

    /** The rating dialog on screen, if any. */
    private static Dialog prompt() {
        // A RatingDialog counts only while it is still showing; a closed one is ignored.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof RatingDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }
}
