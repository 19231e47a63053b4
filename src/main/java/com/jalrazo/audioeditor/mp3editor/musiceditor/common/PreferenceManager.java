/*
 * Keeps a few app flags, a timestamp and an open counter in the default shared preferences, behind
 * a lazily created single instance. The preferences field is static and set only by the private
 * constructor, so it stays null until getInstance is first called. Until then every getter returns
 * its default and every setter does nothing. Each setter writes with commit, which stores the
 * value synchronously before returning.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.common;

import android.content.SharedPreferences;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;

public class PreferenceManager {
    private static PreferenceManager instance;
    private static SharedPreferences sharedPreferences;

    private PreferenceManager() {
        sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(MusicEditorApplication.applicationContext());
    }

    /**
     * Builds the instance on the first call, so the application context must already be available.
     */
    public static PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }

    public boolean doNotAskStoragePermissionAgain() {
        return sharedPreferences != null && sharedPreferences.getBoolean("DO_NOT_ASK_STORAGE_PERMISSION_AGAIN", false);
    }

    public void setDoNotAskStoragePermissionAgain(boolean doNotAskStoragePermissionAgain) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean("DO_NOT_ASK_STORAGE_PERMISSION_AGAIN", doNotAskStoragePermissionAgain).commit();
        }
    }

    public boolean isRatingOkClicked() {
        return sharedPreferences != null && sharedPreferences.getBoolean("RATING_OK_CLICKED", false);
    }

    public void setRatingOkClicked(boolean ratingOkClicked) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean("RATING_OK_CLICKED", ratingOkClicked).commit();
        }
    }

    public boolean isFirstProcessFinish() {
        return sharedPreferences != null && sharedPreferences.getBoolean("FIRST_PROCESS_FINISH", false);
    }

    public void setFirstProcessFinish(boolean firstProcessFinish) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean("FIRST_PROCESS_FINISH", firstProcessFinish).commit();
        }
    }

    public long getRatingDialogShowTime() {
        // Gives -1 both when no show time is stored and when preferences are not set up.
        return sharedPreferences != null ? sharedPreferences.getLong("RATING_DIALOG_SHOW_TIME", -1) : -1;
    }

    public void setRatingDialogShowTime(long ratingDialogShowTime) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putLong("RATING_DIALOG_SHOW_TIME", ratingDialogShowTime).commit();
        }
    }

    public int getAppOpenCount() {
        // Counts start at 0 until a value is stored.
        return sharedPreferences != null ? sharedPreferences.getInt("APP_OPEN_COUNT", 0) : 0;
    }

    public void setAppOpenCount(int appOpenCount) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putInt("APP_OPEN_COUNT", appOpenCount).commit();
        }
    }
}
