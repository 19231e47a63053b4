/*
 * Checks when the rate-app prompt appears, by counting every RatingDialog shown so far. Two saves
 * on the save-result screen show it once. Two app opens inside the 6 h window show nothing more.
 * Once the window is pushed into the past, opening the main screen shows it again. Pressing OK
 * there must send a market intent to the Play Store. After that, neither a save nor an open shows
 * it, even outside the window.
 */
package rating;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.welteno.audio.editor.MainActivity;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.ui.saveresult.SaveResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The rate-app prompt: after two saves or two app opens, at most every 6 h, never again after OK. */
@RunWith(RobolectricTestRunner.class)
public class RatingPrefsTest {

    @Test
    public void promptsAfterTwoSavesOrOpensEverySixHoursUntilOkOpensTheStore() throws Exception {
        File out = sine("a.mp3", 1);
        saveResult(out);
        // A single save shows no prompt.
        assertEquals("one save", 0, prompts());
        saveResult(out);
        assertEquals("two saves", 1, prompts());

        // The opens are counted directly, as app start would count them; openMain then lets the
        // main screen ask for the prompt.
        RatingPrefs.incrementAppOpenCount(app());
        RatingPrefs.incrementAppOpenCount(app());
        Activity main = openMain();
        // The count stays 1 because the prompt from the second save is less than 6 h old.
        assertEquals("two opens within 6 h", 1, prompts());

        sixHoursPass();
        main = openMain();
        assertEquals("two opens after 6 h", 2, prompts());
        // A resolver for the market URI is registered so that the OK click finds the store app
        // that playStore() describes.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app().getPackageName()));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, playStore());
        ShadowDialog.getLatestDialog().findViewById(R.id.okView).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(market.getData(), store.getData());
        // The started intent must be aimed at the store's package and carry the same market URI.
        assertEquals("com.android.vending", store.getComponent().getPackageName());

        sixHoursPass();
        saveResult(out);
        openMain();
        // The count is cumulative, so a 2 here means nothing new was shown after OK.
        assertEquals("after OK", 2, prompts());
    }

    /**
     * The screen is built and the main looper idled, so that work it posts, such as the prompt,
     * runs before the count is taken.
     */
    private static void saveResult(File out) {
        Robolectric.buildActivity(SaveResultActivity.class, new Intent(app(), SaveResultActivity.class)
                .putExtra(SaveResultActivity.EXTRA_FILE_PATH, out.getAbsolutePath())).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen as the splash opens it; its Create tab asks for the prompt on resume. */
    private static Activity openMain() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * ShadowDialog keeps every dialog shown during the test, so this count only grows.
     */
    private static int prompts() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof RatingDialog) n++;
        return n;
    }

    /**
     * Moves last_show_time to 6 h plus 1 ms ago, just outside the window; commit() writes
     * synchronously, so the next read already sees it.
     */
    private static void sixHoursPass() {
        app().getSharedPreferences("rating_prefs", Context.MODE_PRIVATE).edit()
                .putLong("last_show_time", System.currentTimeMillis() - 6 * 60 * 60 * 1000L - 1).commit();
    }

    /**
     * Builds a resolve entry with the activity's package and the application's package, enough for
     * the package manager to name the store's component.
     */
    private static ResolveInfo playStore() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.android.vending";
        return info;
    }
}
