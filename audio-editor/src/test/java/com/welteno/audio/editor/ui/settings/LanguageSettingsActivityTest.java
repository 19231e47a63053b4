/*
 * Checks the first-run language picker, opened with the onboarding extra set. The list holds 70
 * languages. Picking French and pressing done stores "fr", applies it as the app-wide locale
 * through AppCompatDelegate, starts the main screen and finishes the picker.
 */
package com.welteno.audio.editor.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.MainActivity;
import com.welteno.audio.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.files.LanguageStore;

@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsActivityTest {

    @Test
    public void onboardingSavesAndAppliesThePickedLanguageThenOpensMain() {
        Intent fromSplash = new Intent(RuntimeEnvironment.getApplication(), LanguageSettingsActivity.class)
                .putExtra("extra_onboarding", true);
        LanguageSettingsActivity screen =
                Robolectric.buildActivity(LanguageSettingsActivity.class, fromSplash).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // 70 is the full language list; if its size or order changes, French may no longer be at
        // position 20.
        assertEquals(70, list.getAdapter().getItemCount());

        // "fr" is the 21st language; nothing was chosen yet, so the list keeps its order.
        list.scrollToPosition(20);
        // Scrolling only requests a layout; idling the main looper runs it, so the holder at
        // position 20 exists for the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder french = list.findViewHolderForAdapterPosition(20);
        assertEquals("Français", ((TextView) french.itemView.findViewById(R.id.tvLanguage)).getText().toString());
        french.itemView.performClick();
        screen.findViewById(R.id.btn_done).performClick();

        assertEquals("fr", LanguageStore.getSavedLanguage(screen));
        // This checks the locale actually applied app-wide, which is separate from the stored
        // value asserted just above.
        assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
