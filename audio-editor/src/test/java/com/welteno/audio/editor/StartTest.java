package com.welteno.audio.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welteno.audio.editor.ui.settings.LanguageSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.files.LanguageStore;

/** Start: App, then the splash hands on after its delay to onboarding (first run) or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunOpensLanguageOnboardingAfterTheSplashDelay() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LanguageSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_onboarding", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunsOpenTheMainScreen() {
        LanguageStore.saveLanguage(RuntimeEnvironment.getApplication(), "en");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
