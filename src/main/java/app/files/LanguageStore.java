package app.files;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.welteno.audio.editor.adapter.LanguageAdapter;

/**
 * Keeps the language code chosen on the language screen (codes of LanguageAdapter, e.g. "en",
 * "zh-CN", "iw") and applies it as the app locale. No activity overrides attachBaseContext, so the
 * locale goes through AppCompatDelegate, which every AppCompatActivity picks up when it is created.
 */
public final class LanguageStore {

    private static final String PREFS = "language_prefs";
    private static final String KEY_LANGUAGE = "app_language";

    private LanguageStore() {}

    /** Called once from App.onCreate: re-applies the saved choice for this process. */
    public static void init(Context context) {
        String code = getSavedLanguage(context);
        if (!code.isEmpty()) {
            applyLocale(code);
        }
    }

    /** An empty code counts as no choice, so onboarding is shown again until one is made. */
    public static boolean isLanguageSelected(Context context) {
        return !getSavedLanguage(context).isEmpty();
    }

    /** The saved code, "" when none was chosen. */
    public static String getSavedLanguage(Context context) {
        String code = prefs(context).getString(KEY_LANGUAGE, "");
        return code != null ? code : "";
    }

    public static void saveLanguage(Context context, String code) {
        if (code == null) code = "";
        prefs(context).edit().putString(KEY_LANGUAGE, code).apply();
        applyLocale(code);
    }

    /** The chosen language's own name; English when nothing was chosen. */
    public static CharSequence getLanguageLabel(Context context) {
        return context.getString(LanguageAdapter.getNativeLabelResId(getSavedLanguage(context)));
    }

    private static void applyLocale(String code) {
        // An empty list means "follow the system".
        LocaleListCompat locales = code.isEmpty()
                ? LocaleListCompat.getEmptyLocaleList()
                : LocaleListCompat.forLanguageTags(code);
        // Setting the same list again would needlessly recreate running activities.
        if (!locales.equals(AppCompatDelegate.getApplicationLocales())) {
            AppCompatDelegate.setApplicationLocales(locales);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
