/*
 * Opens the main screen and clicks each tile. The first click without storage access must only ask
 * for permissions; after exactly the requested permissions are granted, every tile must start its
 * screen with the expected FROM code.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.main;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.more.MoreActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tilesAskForStorageThenOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(() -> MainActivity.start(app())))
                .setup().get();

        main.findViewById(R.id.trim_audio_layout).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app()).getNextStartedActivity().getAction());
        // The permission request must be the only intent; the trim screen must not also open
        // before access is granted.
        assertNull(shadowOf(app()).getNextStartedActivity());
        shadowOf(app()).grantPermissions(shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Pairs of tile id and expected FROM code; getIntExtra defaults to 0, so the More tile
        // passes whether it sends 0 or no code at all.
        int[][] tiles = {{R.id.trim_audio_layout, 10002}, {R.id.merge_audio_layout, 10003},
                {R.id.audio_converter_layout, 10004}, {R.id.video_to_audio_layout, 10005},
                {R.id.my_creations_layout, 10001}, {R.id.more_layout, 0}};
        for (int[] tile : tiles) {
            main.findViewById(tile[0]).performClick();
            Intent next = shadowOf(app()).getNextStartedActivity();
            // More opens MoreActivity, My creations opens CreationActivity, and the four tool
            // tiles open the selection screen.
            Class<?> screen = tile[0] == R.id.more_layout ? MoreActivity.class
                    : tile[0] == R.id.my_creations_layout ? CreationActivity.class : SelectActivity.class;
            assertEquals(screen.getName(), next.getComponent().getClassName());
            assertEquals(tile[1], next.getIntExtra("FROM", 0));
        }
    }
}
