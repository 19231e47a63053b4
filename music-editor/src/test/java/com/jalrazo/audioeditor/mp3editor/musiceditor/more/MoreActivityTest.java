/*
 * Grants the media permissions and reaches the More screen through the main screen's More tile. It
 * then clicks each tool tile in turn, and each must start the selection screen with FROM codes
 * counting up from 10006 in the listed order.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.more;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.main.MainActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Test
    public void tilesOpenTheSelectionForTheirTool() {
        // With media access already granted, the More tile opens its screen directly instead of
        // asking for permissions first.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The intent that started returns for the click builds the More screen.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class,
                started(() -> main.findViewById(R.id.more_layout).performClick())).setup().get();
        int[] tiles = {R.id.mix_audio_layout, R.id.compress_audio_layout, R.id.tag_editor_layout,
                R.id.split_audio_layout, R.id.reverse_audio_layout, R.id.speed_editor_layout,
                R.id.remove_part_layout, R.id.mute_part_layout, R.id.volume_booster_layout};
        for (int i = 0; i < tiles.length; i++) {
            more.findViewById(tiles[i]).performClick();
            Intent next = shadowOf(app()).getNextStartedActivity();
            assertEquals(SelectActivity.class.getName(), next.getComponent().getClassName());
            // Index i maps to 10006 + i: mix is 10006, and the ninth tile, volume booster, is
            // 10014.
            assertEquals(10006 + i, next.getIntExtra("FROM", 0));
        }
    }
}
