/*
 * Builds two launcher screens and destroys one at once, then advances the main looper's fake
 * clock. The main screen must open only after roughly a second, only once, and only from the
 * launcher still alive.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.launcher;

import static com.jalrazo.audioeditor.mp3editor.musiceditor.MusicJob.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalrazo.audioeditor.mp3editor.musiceditor.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void opensTheMainScreenAfterASecondUnlessClosedFirst() {
        ActivityController<LauncherActivity> closed = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        closed.pause().stop().destroy();

        // At 900 ms nothing has started; the next 200 ms cross the delay, which therefore lies
        // between 900 and 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(app()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // A second started intent would mean the destroyed launcher's delayed task still ran.
        assertNull("the closed launcher opened it too", shadowOf(app()).getNextStartedActivity());
    }
}
