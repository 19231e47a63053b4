// Stand-in for org.openintents.filemanager.util.UIUtils (OI File Manager, an app, not a published library): the one
// member the music editor's file browser calls. Like the file manager, it applies the theme the user picked in the
// file manager's "themes" preference (dark by default) to the activity that hosts the browser; the stand-in maps the
// file manager's dark and light themes to AppCompat's (without action bar), because the host activities are
// AppCompatActivity with their own header.
package org.openintents.filemanager.util;

import android.app.Activity;
import android.preference.PreferenceManager;

public class UIUtils {

    static final String PREFERENCE_THEME = "themes";
    static final String THEME_LIGHT = "light";

    public static void setThemeFor(Activity act) {
        String theme = PreferenceManager.getDefaultSharedPreferences(act).getString(PREFERENCE_THEME, "dark");
        if (THEME_LIGHT.equals(theme)) {
            act.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        } else {
            act.setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
        }
    }
}
