/*
 * Keeps rating-prompt state in one private preferences file: counters for app opens and audio
 * saves, the time the dialog was last built, and whether the store page was opened. A prompt
 * appears once the relevant counter reaches 2, provided the store has not been opened and six
 * hours have passed since the last prompt.
 */
package rating;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class RatingPrefs {

    private static final String PREFS_NAME = "rating_prefs";

    private static final String KEY_MARKET_OPENED = "market_opened";
    private static final String KEY_LAST_SHOW_TIME = "last_show_time";

    private static final String KEY_AUDIO_SAVE_COUNT = "audio_save_count";

    private static final String KEY_APP_OPEN_COUNT = "app_open_count";

    private static final long COOLDOWN_MILLIS = 6 * 60 * 60 * 1000L; // 6 hours

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means every caller, whatever Context it passes,
        // reads and writes the same file.
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void incrementAppOpenCount(Context context) {
        SharedPreferences sp = prefs(context);
        int count = sp.getInt(KEY_APP_OPEN_COUNT, 0);
        sp.edit().putInt(KEY_APP_OPEN_COUNT, count + 1).apply();
    }

    public static void incrementAudioSaveCount(Context context) {
        SharedPreferences sp = prefs(context);
        int count = sp.getInt(KEY_AUDIO_SAVE_COUNT, 0);
        sp.edit().putInt(KEY_AUDIO_SAVE_COUNT, count + 1).apply();
    }

    public static void maybeShowAfterAudioSave(Activity activity) {
        int count = prefs(activity).getInt(KEY_AUDIO_SAVE_COUNT, 0);
        // Counts below 2 return early, so the first save never prompts and the second can.
        if (count < 2) return;

        showIfNeeded(activity);
    }

    public static void maybeShowAfterAppOpen(Activity activity) {
        int count = prefs(activity).getInt(KEY_APP_OPEN_COUNT, 0);

        if (count < 2) return;

        showIfNeeded(activity);
    }

    private static void showIfNeeded(Activity activity) {
        // A finishing or destroyed activity gets no dialog, since it has no live window to attach
        // one to.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        if (!shouldShow(activity)) return;

        new RatingDialog(activity).show();
    }

    private static boolean shouldShow(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_MARKET_OPENED, false)) return false;

        long last = prefs.getLong(KEY_LAST_SHOW_TIME, 0);
        // Zero means the dialog was never built. Otherwise the cooldown is 21,600,000 ms: a dialog
        // last shown 5 hours ago gives 18,000,000, which is below that, so the result is false.
        if (last <= 0) return true;

        return (System.currentTimeMillis() - last) >= COOLDOWN_MILLIS;
    }

    // called from RatingDialog
    static void markMarketOpened(Context context) {
        prefs(context).edit().putBoolean(KEY_MARKET_OPENED, true).apply();
    }

    static void markShown(Context context) {
        prefs(context).edit().putLong(KEY_LAST_SHOW_TIME, System.currentTimeMillis()).apply();
    }
}
