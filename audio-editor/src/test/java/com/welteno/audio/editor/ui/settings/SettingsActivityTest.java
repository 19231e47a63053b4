/*
 * Checks the settings screen's version label and the three intents its rows start, reading each
 * back from the shadow activity in click order. The language row opens the picker without the
 * onboarding flag. Feedback starts a mailto intent with the configured address and subject. Share
 * starts an outer intent whose EXTRA_INTENT is a plain-text send ending in the app's store-page
 * id.
 */
package com.welteno.audio.editor.ui.settings;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.welteno.audio.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings, opened from the Create tab's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void showsTheVersionOpensLanguagesMailsFeedbackAndSharesTheApp() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app(), SettingsActivity.class)).setup().get();
        // "1.0" must match the version text the screen shows for this build.
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());

        screen.findViewById(R.id.row_language).performClick();
        Intent language = shadowOf(screen).getNextStartedActivity();
        assertEquals(LanguageSettingsActivity.class.getName(), language.getComponent().getClassName());
        // getBooleanExtra also returns false when the extra is missing, so this passes whether the
        // row sends false or leaves the extra out.
        assertFalse(language.getBooleanExtra("extra_onboarding", false));

        screen.findViewById(R.id.row_feedback).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app().getString(R.string.settings_feedback_email), mail.getDataString());
        assertEquals(app().getString(R.string.settings_feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        screen.findViewById(R.id.row_share).performClick();
        // The intent the screen starts is a wrapper; the share intent itself sits in its
        // EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // Only the end of the text is checked, so wording before the store link can change freely.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.welteno.audio.editor"));
    }
}
