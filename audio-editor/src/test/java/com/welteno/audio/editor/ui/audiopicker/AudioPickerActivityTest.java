/*
 * Tests the audio picker against a fake media provider registered under the MediaStore authority.
 * Every query and file open from the picker, and from the screens it starts, lands in DeviceMedia.
 * Before each test the shared static row list is reset to two sine WAVs with different add dates.
 * The tests cover three cases: a single pick that starts the target screen and finishes the
 * picker; a multi pick that forwards URIs in tap order or returns them as an activity result; and
 * the permission prompt shown after a denial and hidden once access is granted and the screen
 * resumes.
 */
package com.welteno.audio.editor.ui.audiopicker;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.ui.fade.FadeActivity;
import com.welteno.audio.editor.ui.merger.AudioMergerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.files.StoragePermissions;

@RunWith(RobolectricTestRunner.class)
public class AudioPickerActivityTest {

    /**
     * These are the content URIs of the two fake rows: the external audio table plus the _ID each
     * row gets in deviceHasTwoSongs. The tests compare these strings with the URIs the picker
     * hands on.
     */
    private static final String A = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1";
    private static final String B = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/2";

    /** The device's media provider with the audio rows it has indexed, and their files. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * The list is static so the provider instance Robolectric creates and the test methods
         * share it. It outlives each test, which is why deviceHasTwoSongs clears it first.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                // A last path segment of digits asks for one row, so rows with another _ID are
                // skipped. A non-numeric last segment, as on the table URI, lists every row. For
                // example, a URI ending in /2 yields only b.wav.
                if (TextUtils.isDigitsOnly(uri.getLastPathSegment())
                        && !uri.getLastPathSegment().equals(row.getAsString(MediaStore.Audio.Media._ID))) continue;
                Object[] values = new Object[projection.length];
                // Columns are filled in the caller's projection order, and a column the row lacks
                // comes back null from ContentValues.get.
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            for (ContentValues row : rows) {
                // Files are looked up by the same _ID match, and the row's DATA path is opened
                // read-only. An id with no row ends in FileNotFoundException.
                if (uri.getLastPathSegment().equals(row.getAsString(MediaStore.Audio.Media._ID))) {
                    return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.Audio.Media.DATA)),
                            ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
            throw new FileNotFoundException(uri.toString());
        }

        @Override
        public String getType(Uri uri) {
            return "audio/x-wav";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // These tests need no writes: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void deviceHasTwoSongs() throws Exception {
        DeviceMedia.rows.clear();
        // dateAdded 200 makes b.wav the newer song. A newest-first list therefore puts b.wav at
        // position 0 and a.wav at position 1.
        DeviceMedia.rows.add(song(1, sine("a.wav", 2), 2000, 100));
        DeviceMedia.rows.add(song(2, sine("b.wav", 3), 3000, 200));
        // Registering under MediaStore.AUTHORITY routes the resolver's MediaStore URIs, A and B
        // included, to DeviceMedia.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    @Test
    public void singlePickOpensTheCardsScreenWithTheAudio() throws Exception {
        grantStorage();
        // As the Fade card starts it.
        Intent fromHome = new Intent(app(), AudioPickerActivity.class).putExtra("audio_picker_mode", "single")
                .putExtra("audio_picker_target", "trim").putExtra("audio_picker_target_class", FadeActivity.class.getName());
        AudioPickerActivity picker = Robolectric.buildActivity(AudioPickerActivity.class, fromHome).setup().get();
        RecyclerView list = listed(picker, 2);

        // Newest first: b.wav, then a.wav.
        row(list, 0).performClick();

        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(FadeActivity.class.getName(), next.getComponent().getClassName());
        // Row 0 is b.wav, so the started screen gets B as its audio_uri extra.
        assertEquals(B, next.getStringExtra("audio_uri"));
        assertTrue(picker.isFinishing());

        // The screen reads the device's row through the media provider.
        FadeActivity screen = Robolectric.buildActivity(FadeActivity.class, next).setup().get();
        // The Fade screen's export turns enabled only after it has read the picked row through
        // DeviceMedia. tvFileName then shows b.wav.
        waitFor("the picked audio", screen.findViewById(R.id.btnExport)::isEnabled);
        assertFalse(screen.isFinishing());
        assertEquals("b.wav", ((TextView) screen.findViewById(R.id.tvFileName)).getText().toString());
    }

    @Test
    public void multiPickHandsOnTheAudiosInPickOrderOrReturnsThem() throws Exception {
        grantStorage();
        Intent fromMergeCard = new Intent(app(), AudioPickerActivity.class).putExtra("audio_picker_mode", "multi")
                .putExtra("audio_picker_target", "merge");
        AudioPickerActivity picker = Robolectric.buildActivity(AudioPickerActivity.class, fromMergeCard).setup().get();
        RecyclerView list = listed(picker, 2);
        // Position 1 (a.wav) is tapped before position 0 (b.wav). The expected list [A, B]
        // therefore shows that tap order is kept, not list order.
        row(list, 1).performClick();
        row(list, 0).performClick();
        picker.findViewById(R.id.btnNext).performClick();

        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(AudioMergerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(A, B), next.getStringArrayListExtra("audio_uris"));

        // The mixer's "add audio" gets the picks back as its result.
        Intent fromMixer = new Intent(app(), AudioPickerActivity.class).putExtra("audio_picker_mode", "multi")
                .putExtra("audio_picker_target", "return_selection");
        // This fresh picker uses target return_selection. One tap on b.wav followed by Next must
        // finish it with RESULT_OK and only B in audio_uris.
        picker = Robolectric.buildActivity(AudioPickerActivity.class, fromMixer).setup().get();
        row(listed(picker, 2), 0).performClick();
        picker.findViewById(R.id.btnNext).performClick();

        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Arrays.asList(B), shadow.getResultIntent().getStringArrayListExtra("audio_uris"));
    }

    @Test
    public void withoutPermissionItAsksThenShowsThePromptUntilGranted() throws Exception {
        // grantStorage is not called here, so setup requests exactly the permissions
        // StoragePermissions lists.
        ActivityController<AudioPickerActivity> controller = Robolectric.buildActivity(AudioPickerActivity.class,
                new Intent(app(), AudioPickerActivity.class)).setup();
        AudioPickerActivity picker = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Arrays.asList(StoragePermissions.getPermissions()), Arrays.asList(request.requestedPermissions));

        // A denial is sent back under the request's own code, after which the picker shows
        // permissionState and hides the list.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, picker.findViewById(R.id.permissionState).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.rvAudio).getVisibility());

        // Granted in the system settings, then back to the picker.
        grantStorage();
        // pause then resume lets the picker see the now-granted permission, and listed waits for
        // both rows to appear.
        controller.pause().resume();
        listed(picker, 2);
        assertEquals(View.GONE, picker.findViewById(R.id.permissionState).getVisibility());
    }

    /**
     * Builds one fake media row from the file's real name, size and absolute path, plus the given
     * _ID, duration and add date, with IS_MUSIC set to 1.
     */
    private static ContentValues song(long id, File file, long durationMs, long dateAdded) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media._ID, id);
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Audio.Media.DURATION, durationMs);
        row.put(MediaStore.Audio.Media.SIZE, file.length());
        row.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
        row.put(MediaStore.Audio.Media.DATE_ADDED, dateAdded);
        row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        return row;
    }

    /** Waits for the device's audio to be listed. */
    private static RecyclerView listed(AudioPickerActivity picker, int count) throws Exception {
        RecyclerView list = picker.findViewById(R.id.rvAudio);
        // The wait lasts until the list is visible and holds exactly count items. A list hidden
        // behind the permission prompt, or still short of rows, keeps it waiting.
        waitFor("the device's audio", () -> list.getVisibility() == View.VISIBLE
                && list.getAdapter().getItemCount() == count);
        return list;
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // Scrolling lets RecyclerView bind the row at that position.
        // findViewHolderForAdapterPosition returns null while no holder is bound, hence the wait
        // before reading itemView.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
