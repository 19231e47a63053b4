/*
 * Checks TagActivity reading and writing tags. ffmpeg builds a tagged mp3 and a photo, and a test
 * content provider serves that photo when the gallery pick is answered. After the loaded fields
 * are checked, two are edited, a cover is added and the file is saved, and ffprobe confirms the
 * tags and the cover stream. The cover is then removed and a second copy is saved under another
 * name. The save helper waits for the creations screen and returns the one file starting with the
 * given name.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.tag;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.duration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPath;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {

    /**
     * Picked as 10008: the file's tags load into the fields; edited tags and a cover picked from the gallery are
     * saved, then a copy without the cover.
     */
    @Test
    public void readsAndWritesTagsAndCover() throws Exception {
        File plain = MusicJob.sine("plain.mp3", 2, 440);
        File in = new File(app().getCacheDir(), "tagged.mp3");
        // Copies the generated audio without re-encoding and adds seven tags. The screen must show
        // date as the year and disc as the disk number.
        MusicJob.sh("ffmpeg", "-v", "error", "-y", "-i", plain.getAbsolutePath(), "-c", "copy",
                "-metadata", "title=Old", "-metadata", "artist=Band", "-metadata", "album=First",
                "-metadata", "composer=Writer", "-metadata", "date=2019", "-metadata", "track=3",
                "-metadata", "disc=1", in.getAbsolutePath());
        File photo = new File(app().getCacheDir(), "photo.jpg");
        // A single 640x480 frame serves as the gallery image; the saved cover is expected at
        // 300x300, so the image is resized on its way into the file.
        MusicJob.sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=red:s=640x480", "-frames:v", "1",
                photo.getAbsolutePath());
        // Registers Gallery under the authority gallery and gives it the photo's path, so the
        // content uri passed back from the pick resolves to that file.
        Robolectric.setupContentProvider(Gallery.class, "gallery").path = photo.getAbsolutePath();
        TagActivity.start(app(), MusicJob.audio(in));
        Intent intent = shadowOf(app()).getNextStartedActivity();
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, intent).setup().get();
        // The fields are filled after the screen starts, so the test waits for the title before
        // reading the rest.
        MusicJob.waitFor("the tags", () -> text(activity, R.id.title_view).equals("Old"));
        assertEquals("Band", text(activity, R.id.artist_view));
        assertEquals("First", text(activity, R.id.album_view));
        assertEquals("Writer", text(activity, R.id.composer_view));
        assertEquals("2019", text(activity, R.id.year_view));
        assertEquals("1", text(activity, R.id.disk_no_view));
        assertEquals("3", text(activity, R.id.track_no_view));

        ((EditText) activity.findViewById(R.id.title_view)).setText("New");
        ((EditText) activity.findViewById(R.id.year_view)).setText("2020");
        activity.findViewById(R.id.gallery_view).performClick();
        // The gallery button must start a pick for result; answering with RESULT_OK and a gallery
        // uri acts as the user's choice.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
        // The pick intent was also recorded as started, so it is cleared first; otherwise the save
        // helper would take it as the next started activity.
        shadowOf(app()).clearNextStartedActivities();
        File withCover = save(activity, "covered");
        // Compact output prints the tags as key=value pairs; the untouched artist must survive
        // beside the edited title and date.
        String tags = MusicJob.sh("ffprobe", "-v", "error", "-show_entries", "format_tags=title,artist,date",
                "-of", "compact=p=0", withCover.getAbsolutePath());
        assertTrue(tags, tags.contains("title=New") && tags.contains("artist=Band") && tags.contains("date=2020"));
        // Exactly one video stream, an mjpeg cover of 300x300, is expected in the first output.
        assertEquals("codec_name=mjpeg|width=300|height=300", MusicJob.sh("ffprobe", "-v", "error",
                "-select_streams", "v", "-show_entries", "stream=codec_name,width,height", "-of", "compact=p=0",
                withCover.getAbsolutePath()));

        // Drops the cover, then saves under a second name so the helper's prefix filter finds only
        // the new file.
        activity.findViewById(R.id.remove_view).performClick();
        File noCover = save(activity, "bare");
        // Empty ffprobe output for the video streams means the second file has no cover, while its
        // audio keeps its 2 s length.
        assertEquals("", MusicJob.sh("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries",
                "stream=codec_name", "-of", "compact=p=0", noCover.getAbsolutePath()));
        assertEquals(2.0, duration(noCover), 0.1);
    }

    /**
     * Saves under name and requires CreationActivity to open with FROM 10008. It returns the
     * single file in that code's Audio folder that starts with the name and an underscore.
     */
    private static File save(TagActivity activity, String name) throws Exception {
        activity.findViewById(R.id.save_view).performClick();
        Dialog names = ShadowDialog.getLatestDialog();
        ((EditText) names.findViewById(R.id.name_view)).setText(name);
        names.findViewById(R.id.ok_view).performClick();
        MusicJob.countdownEnds();
        Intent[] next = new Intent[1];
        MusicJob.waitFor("the creations screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(CreationActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(10008, next[0].getIntExtra("FROM", 0));
        // The underscore in the filter keeps covered from matching another name that only shares
        // its start.
        File[] saved = new File(AudioPath.getSaveDirBy(10008), "Audio").listFiles((d, n) -> n.startsWith(name + "_"));
        assertEquals(1, saved.length);
        return saved[0];
    }

    private static String text(TagActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** The gallery's media provider as the picker's uri reaches it: one image row with its file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set once right after registration and returned for every query.
         */
        String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection, selection and order are all ignored; each query gets a new
            // cursor with one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The three write methods change nothing; they give null or zero rows.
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
}
