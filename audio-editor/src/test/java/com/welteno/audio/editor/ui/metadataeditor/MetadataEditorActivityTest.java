/*
 * Checks that the metadata editor shows the existing tags, saves edited tags and a new cover, and
 * opens the result. Two shadows make this work on the host. ProbedRetriever answers
 * MediaMetadataRetriever by running ffprobe or ffmpeg on the path given to setDataSource, so
 * setDataSource must come before extractMetadata or getEmbeddedPicture. FileImageView decodes file
 * Uris with BitmapFactory, so a cover change shows up as a new drawable. The saved MP3 is then
 * probed for its tags and its attached picture.
 */
package com.welteno.audio.editor.ui.metadataeditor;

import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.picked;
import static com.welteno.audio.editor.ui.ScreenJob.sh;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.welteno.audio.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MetadataEditorActivityTest.ProbedRetriever.class, MetadataEditorActivityTest.FileImageView.class})
public class MetadataEditorActivityTest {

    @Test
    public void writesTheEditedTagsAndTheNewCoverAndOpensTheResult() throws Exception {
        // The red 64×64 image lives in the cache directory, which is also where the song is
        // created.
        File dir = picture("old.jpg", "red", 64).getParentFile();
        File song = new File(dir, "song.mp3");
        // The song is a 3 s sine with old.jpg attached as an MJPEG cover, plus title and artist
        // tags, written as ID3v2.3.
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=3", "-i", dir + "/old.jpg",
                "-map", "0:a", "-map", "1:0", "-c:v", "mjpeg", "-disposition:v", "attached_pic",
                "-metadata", "title=Old Title", "-metadata", "artist=Old Artist", "-id3v2_version", "3", song.getPath());
        MetadataEditorActivity screen = Robolectric.buildActivity(MetadataEditorActivity.class,
                picked(MetadataEditorActivity.class, song)).setup().get();
        waitFor("the import", screen.findViewById(R.id.btn_save)::isEnabled);
        EditText title = screen.findViewById(R.id.et_title);
        // These values are read through ProbedRetriever from the tags set in the ffmpeg call
        // above.
        assertEquals("Old Title", title.getText().toString());
        assertEquals("Old Artist", ((EditText) screen.findViewById(R.id.et_artist)).getText().toString());

        // Artist is left untouched, so the tag checks can confirm that an unedited field survives
        // the save.
        title.setText("New Title");
        ((EditText) screen.findViewById(R.id.et_album)).setText("New Album");
        ImageView cover = screen.findViewById(R.id.iv_cover);
        // The old drawable is kept so the wait below can spot the replacement by reference.
        Drawable oldCover = cover.getDrawable();
        screen.findViewById(R.id.btn_changeCover).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The picker result returns a blue 48×48 PNG as the intent's data Uri.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("new.png", "blue", 48))));
        waitFor("the new cover", () -> cover.getDrawable() != oldCover);

        screen.findViewById(R.id.btn_save).performClick();
        confirmSaveDialog(null);
        File out = awaitResultScreen(screen);

        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        assertEquals(3.0, duration(out), 0.15);
        String tags = sh("ffprobe", "-v", "error", "-show_entries", "format_tags", "-of", "compact=p=0", out.getPath());
        // compact=p=0 prints each format tag as "tag:key=value", which is the form these checks
        // search for.
        for (String tag : new String[]{"title=New Title", "artist=Old Artist", "album=New Album"}) {
            assertTrue(tags, tags.contains("tag:" + tag));
        }
        // A width of 48 instead of 64 shows that the saved cover is the new picture and not the
        // old one, stored as an MJPEG attached picture.
        assertEquals("codec_name=mjpeg|width=48|disposition:attached_pic=1", sh("ffprobe", "-v", "error", "-select_streams", "v",
                "-show_entries", "stream=codec_name,width:stream_disposition=attached_pic", "-of", "compact=p=0",
                out.getPath()));
        assertEquals(out.getName(), outputRow(out).getName());
    }

    // Writes a single frame of solid colour at size×size pixels. The file extension decides the
    // image format.
    private static File picture(String name, String color, int size) throws Exception {
        File f = new File(com.welteno.audio.editor.ui.ScreenJob.app().getCacheDir(), name);
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=" + color + ":s=" + size + "x" + size,
                "-frames:v", "1", f.getPath());
        return f;
    }

    /** MediaMetadataRetriever as the device has it for the tags and the cover: the file is probed. */
    @Implements(MediaMetadataRetriever.class)
    public static class ProbedRetriever {
        /**
         * Null until setDataSource is called. Every probe below runs on this path.
         */
        private String path;

        /**
         * The empty constructor replaces the platform one, so creating a retriever does no native
         * setup.
         */
        @Implementation
        protected void __constructor__() {}

        @Implementation
        protected void setDataSource(String path) {
            this.path = path;
        }

        @Implementation
        protected String extractMetadata(int key) throws Exception {
            // Only title, artist and album map to tag names. Any other key returns null without
            // probing.
            String tag = key == MediaMetadataRetriever.METADATA_KEY_TITLE ? "title"
                    : key == MediaMetadataRetriever.METADATA_KEY_ARTIST ? "artist"
                    : key == MediaMetadataRetriever.METADATA_KEY_ALBUM ? "album" : null;
            if (tag == null) return null;
            // default=nw=1:nk=1 prints only the value. An empty result becomes null, which stands
            // for a tag that is missing.
            String v = sh("ffprobe", "-v", "error", "-show_entries", "format_tags=" + tag, "-of", "default=nw=1:nk=1", path);
            return v.isEmpty() ? null : v;
        }

        @Implementation
        protected byte[] getEmbeddedPicture() {
            // The cover stream is copied unchanged into a temp MJPEG file and read back. Any
            // failure, such as a file with no picture, returns null.
            try {
                File pic = File.createTempFile("art", ".jpg");
                sh("ffmpeg", "-v", "error", "-y", "-i", path, "-an", "-c:v", "copy", "-f", "mjpeg", pic.getPath());
                return Files.readAllBytes(pic.toPath());
            } catch (Throwable noPicture) {
                return null;
            }
        }

        /**
         * A no-op, because this shadow holds nothing but the path.
         */
        @Implementation
        protected void release() {}
    }

    /** ImageView.setImageURI for a file as the device has it (the host's image decoder cannot open a file Uri). */
    @Implements(ImageView.class)
    public static class FileImageView extends ShadowView {
        /**
         * The actual ImageView behind this shadow, so the decoded bitmap is set on the real view.
         */
        @RealObject
        private ImageView view;

        @Implementation
        protected void setImageURI(Uri uri) {
            // Uses uri.getPath(), so only file Uris decode here.
            view.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        }
    }
}
