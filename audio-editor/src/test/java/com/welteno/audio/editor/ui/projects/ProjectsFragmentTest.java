/*
 * Tests the outputs list against rows written straight into Room through the DAO. Before each test
 * the table is emptied and the FileProvider roots are reset through ScreenJob. Each test inserts
 * rows with chosen updatedAt values, opens a fresh MainActivity on the outputs tab, and polls
 * until the RecyclerView has laid out the expected rows. It then clicks rows and the more sheet's
 * dialogs by view id, and checks started intents, files on disk and what the DAO returns.
 */
package com.welteno.audio.editor.ui.projects;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.MainActivity;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.ui.ScreenJob;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.ProjectDao;
import com.welteno.audio.editor.ui.audioplayer.AudioPlayerActivity;
import com.welteno.audio.editor.ui.editor.AudioEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** The Outputs tab of the main screen: the saved projects from Room and what each row offers. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsFragmentTest {

    /**
     * Assigned in emptyOutputs before every test; `saved` inserts through it and the assertions
     * read the table back through it.
     */
    private ProjectDao dao;

    @Before
    public void forgetFileProviderRoots() throws Exception {
        ScreenJob.forgetFileProviderRoots();
    }

    /** The database outlives a test in this JVM: rows of earlier tests are dropped. */
    @Before
    public void emptyOutputs() {
        dao = AppDatabase.getInstance(app()).projectDao();
        for (AudioProject p : dao.getAll()) dao.delete(p);
    }

    @Test
    public void listsNewestFirstPlaysRenamesAndDeletesFileAndRow() throws Exception {
        // The larger updatedAt (2000 against 1000) is what should put newer.mp3 at index 0.
        File older = saved(sine("older.mp3", 1), 1000);
        File newer = saved(sine("newer.mp3", 1), 2000);
        RecyclerView rows = openOutputs();
        // Rows are bound after the list loads, so the test polls the child count instead of
        // reading it at once.
        waitFor("two rows", () -> rows.getChildCount() == 2);
        assertEquals("newer.mp3", name(rows, 0));
        assertEquals("older.mp3", name(rows, 1));
        rows.getChildAt(0).performClick();
        // The cast holds because the list's context is the MainActivity; getNextStartedActivity
        // takes the next intent that activity started.
        Intent play = shadowOf((MainActivity) rows.getContext()).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), play.getStringExtra("save_result_file_path"));

        // Index 1 is older.mp3. Its more button opens a sheet, the rename row opens the save
        // dialog, and confirmSaveDialog types "renamed" into it.
        rows.getChildAt(1).findViewById(R.id.btn_more).performClick();
        clickInDialog(R.id.rowRename);
        confirmSaveDialog("renamed");
        // The rename keeps the file's directory and its .mp3 extension.
        File renamed = new File(older.getParentFile(), "renamed.mp3");
        assertTrue(renamed.exists() && !older.exists());
        // The renamed row is expected at the top, ahead of newer.mp3's updatedAt of 2000.
        waitFor("the renamed row on top", () -> rows.getChildCount() == 2 && "renamed.mp3".equals(name(rows, 0)));
        assertEquals(renamed.getAbsolutePath(), dao.getAll().get(0).getFilePath());

        // Index 1 is now newer.mp3; deleting takes two dialogs, the sheet's delete row and then
        // the confirm button.
        rows.getChildAt(1).findViewById(R.id.btn_more).performClick();
        clickInDialog(R.id.rowDelete);
        clickInDialog(R.id.btnDelete);
        waitFor("one row", () -> rows.getChildCount() == 1);
        // Deleting removes the file from disk as well as its row.
        assertFalse(newer.exists());
        assertEquals("renamed.mp3", dao.getAll().get(0).getName());
        assertEquals(1, dao.getAll().size());
    }

    @Test
    public void missingFilesDropOutTheNewestTypeOpensFirstAndSelectAllSharesTheTab() throws Exception {
        // Four rows: two real audio files, a 16-byte clip.mp4 with the newest existing date, and
        // gone.mp3, which is never written and is newest of all.
        saved(sine("a.mp3", 1), 1000);
        saved(sine("b.wav", 1), 2000);
        File clip = new File(app().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[16]);
        saved(clip, 3000);
        // File.length() is 0 for a file that does not exist, so this row is stored with size 0.
        saved(new File(app().getCacheDir(), "gone.mp3"), 4000);
        RecyclerView rows = openOutputs();
        // The list opens on the video type because clip.mp4 is the newest row whose file exists;
        // gone.mp3 is not shown.
        waitFor("the video row", () -> rows.getChildCount() == 1 && "clip.mp4".equals(name(rows, 0)));
        // The missing file's row is also removed from the table, leaving 3 of the 4 inserted.
        assertEquals(3, dao.getAll().size());

        rows.getRootView().findViewById(R.id.tabAudio).performClick();
        waitFor("the audio rows", () -> rows.getChildCount() == 2);
        // The test expects two presses of btnSelect to end with every row of the audio tab
        // selected, since the share must carry both files.
        rows.getRootView().findViewById(R.id.btnSelect).performClick();
        rows.getRootView().findViewById(R.id.btnSelect).performClick();
        rows.getRootView().findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf((MainActivity) rows.getContext()).getNextStartedActivity();
        // Share starts a chooser; the real intent rides inside it under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Two streams means a.mp3 and b.wav, the audio tab's rows, and not the video.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void moreSheetSetsTheRingtoneAndHandsTheFileToTrim() throws Exception {
        File song = saved(sine("song.mp3", 1), 1000);
        RecyclerView rows = openOutputs();
        waitFor("the row", () -> rows.getChildCount() == 1);
        // Row 1 of the external audio table, which the provider below hands back on a ringtone
        // insert.
        Uri ringtone = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
        // MediaStore's audio table as the device has it: an insert gives row 1, of an audio type.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri u) { return "audio/mpeg"; }
            // Only inserts flagged IS_RINGTONE get the row URI; any other insert gets null.
            @Override public Uri insert(Uri u, ContentValues v) { return v.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE) ? ringtone : null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // Bytes the screen writes to the ringtone URI collect in `copy`, so the size check below
        // shows the whole file was copied.
        shadowOf(app().getContentResolver()).registerOutputStream(ringtone, copy);

        rows.getChildAt(0).findViewById(R.id.btn_more).performClick();
        clickInDialog(R.id.rowRingtone);
        assertEquals(song.length(), copy.size());
        // The screen must also have set row 1 as the system default ringtone.
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE));

        rows.getChildAt(0).findViewById(R.id.btn_more).performClick();
        clickInDialog(R.id.rowTrim);
        Intent trim = shadowOf((MainActivity) rows.getContext()).getNextStartedActivity();
        assertEquals(AudioEditorActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(Uri.fromFile(song).toString(), trim.getStringExtra("audio_uri"));
    }

    /** A row as a feature screen stores it, with the given updatedAt. */
    private File saved(File file, long updatedAt) {
        // The fourth argument is the file's current size, which is 0 for a file that was never
        // written.
        AudioProject p = new AudioProject(file.getName(), file.getAbsolutePath(), 1000, "", file.length());
        p.setUpdatedAt(updatedAt);
        dao.insert(p);
        return file;
    }

    private RecyclerView openOutputs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_outputs).performClick();
        // Idling the main looper runs the tab switch and any posted work before the list is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.rvProjects);
    }

    private static String name(RecyclerView rows, int i) {
        // getChildAt counts only attached children, so `i` is the position on screen.
        return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_project_name)).getText().toString();
    }

    private static void clickInDialog(int id) {
        // Idle first so that the dialog opened by the previous click is showing before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
