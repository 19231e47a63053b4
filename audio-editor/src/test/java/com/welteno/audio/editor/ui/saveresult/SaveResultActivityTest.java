/*
 * Exercises the result screen that opens after a save. The screen is built straight from an intent
 * carrying the saved file's path and the class name of the screen that produced it. The first test
 * walks through play, rename (including a clash with an existing name) and trim, checking the
 * intents started, the files on disk and the result returned to the caller. The second test checks
 * that, without the write-settings grant, setting a ringtone opens the system grant screen. Once
 * the grant is given, the file is copied into a stubbed MediaStore row, and that row becomes the
 * default ringtone.
 */
package com.welteno.audio.editor.ui.saveresult;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.ui.audioplayer.AudioPlayerActivity;
import com.welteno.audio.editor.ui.editor.AudioEditorActivity;
import com.welteno.audio.editor.ui.fade.FadeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import helpers.ActivityResultHelper;

/** The result screen a feature screen opens after a save (ActivityResultHelper.openResult). */
@RunWith(RobolectricTestRunner.class)
public class SaveResultActivityTest {

    @Test
    public void showsTheFileRenamesItAndTrimHandsItOnClosingTheSource() throws Exception {
        // Two seconds of sine saved as song_fade.mp3; the title shown on screen drops the
        // extension.
        File out = sine("song_fade.mp3", 2);
        SaveResultActivity screen = open(out);
        assertEquals("song_fade", text(screen, R.id.tv_file_name));
        // Only the end of the info line is asserted, so the rest of that text can change without
        // breaking this test.
        assertTrue(text(screen, R.id.tv_info), text(screen, R.id.tv_info).endsWith("| MP3"));

        screen.findViewById(R.id.btn_play_pause).performClick();
        // getNextStartedActivity removes and returns the next unread started intent, so each click
        // below is checked against its own intent, in order.
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(out.getAbsolutePath(), play.getStringExtra(SaveResultActivity.EXTRA_FILE_PATH));

        screen.findViewById(R.id.action_rename).performClick();
        // Rename reuses the save dialog and keeps the extension, so "my song" becomes my song.mp3
        // in the same folder and the old name disappears.
        confirmSaveDialog("my song");
        File renamed = new File(out.getParentFile(), "my song.mp3");
        assertTrue(renamed.exists() && !out.exists());
        assertEquals("my song", text(screen, R.id.tv_file_name));
        // a name another file already has leaves both files as they were
        File other = sine("other.mp3", 1);
        // The length of other.mp3 is noted first, so a rename that overwrote it would show up as a
        // changed size.
        long otherLength = other.length();
        screen.findViewById(R.id.action_rename).performClick();
        confirmSaveDialog("other");
        assertTrue(renamed.exists());
        assertEquals(otherLength, other.length());
        // The clash is refused: the renamed file is still there, other.mp3 keeps its size, and the
        // title stays "my song".
        assertEquals("my song", text(screen, R.id.tv_file_name));

        screen.findViewById(R.id.action_trim).performClick();
        Intent trim = shadowOf(screen).getNextStartedActivity();
        assertEquals(AudioEditorActivity.class.getName(), trim.getComponent().getClassName());
        // Trim receives the renamed file, not the first path, as a file URI string under the
        // "audio_uri" extra.
        assertEquals(Uri.fromFile(renamed).toString(), trim.getStringExtra("audio_uri"));
        // Opening trim also sets RESULT_OK on this screen, with a result that
        // ActivityResultHelper.shouldFinish accepts for REQUEST_SAVE_RESULT, and starts finishing
        // it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(ActivityResultHelper.shouldFinish(ActivityResultHelper.REQUEST_SAVE_RESULT,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ringtoneAsksForTheSettingsGrantThenBecomesTheDefault() throws Exception {
        File tone = sine("tone.mp3", 1);
        SaveResultActivity screen = open(tone);
        // With the write-settings app op denied, the ringtone action has to send the user to the
        // system's manage-write-settings screen instead of changing anything.
        writeSettings(AppOpsManager.MODE_ERRORED);
        screen.findViewById(R.id.action_ringtone).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        writeSettings(AppOpsManager.MODE_ALLOWED);
        // The stub provider is registered only now, after the grant. Its output stream is captured
        // so the bytes copied into the row can be counted.
        Uri row = mediaStoreAudio();
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        shadowOf(app().getContentResolver()).registerOutputStream(row, copy);
        screen.findViewById(R.id.action_ringtone).performClick();
        assertEquals(app().getString(R.string.ringtone_set_success), ShadowToast.getTextOfLatestToast());
        // A byte count equal to the source file's length shows the whole file was copied into the
        // MediaStore row.
        assertEquals(tone.length(), copy.size());
        // RingtoneManager reads the default back from system settings, so this confirms the new
        // row's URI was written there.
        assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE));
    }

    /** MediaStore's audio table as the device has it: an insert gives row 1, an audio type. */
    private static Uri mediaStoreAudio() {
        // Row id 1 in the external audio table is both what the stub's insert returns and the URI
        // the test expects as the default ringtone.
        Uri row = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri u) { return "audio/mpeg"; }
            // insert returns the row only when the values mark it as a ringtone, so an insert
            // without IS_RINGTONE set to true gets null back.
            @Override public Uri insert(Uri u, ContentValues v) { return v.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE) ? row : null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        return row;
    }

    /**
     * Builds the result screen as if FadeActivity had saved the file. setup() runs the lifecycle
     * up to resumed, so views and click listeners are ready before the first click.
     */
    private static SaveResultActivity open(File out) {
        Intent intent = new Intent(app(), SaveResultActivity.class)
                .putExtra(SaveResultActivity.EXTRA_FILE_PATH, out.getAbsolutePath())
                .putExtra(SaveResultActivity.EXTRA_SOURCE_ACTIVITY, FadeActivity.class.getName());
        return Robolectric.buildActivity(SaveResultActivity.class, intent).setup().get();
    }

    /** The "modify system settings" grant the user gives in the settings screen. */
    private static void writeSettings(int mode) {
        // Sets the mode of OP_WRITE_SETTINGS for this app's uid and package on the shadow
        // AppOpsManager. MODE_ERRORED means the grant is refused; MODE_ALLOWED means it is given.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                app().getApplicationInfo().uid, app().getPackageName(), mode);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
