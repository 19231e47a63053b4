/*
 * Sets up a working folder when the process starts and, for each activity created, attaches a
 * back-press callback that swallows back presses while a view with id fcEditorBar is visible.
 * onCreate calls LanguageStore.init before storing the static instance, then creates the folder
 * and registers lifecycle callbacks. onActivityCreated posts to the decor view, so attaching runs
 * after the activity has set its layout. attachBackCallback skips activities that lack the bar or
 * are finishing, and a global layout listener keeps the callback's enabled flag in step with the
 * bar's visibility.
 */
package com.welteno.audio.editor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import java.io.File;

import app.files.LanguageStore;

public class App extends Application {

    private static App instance;
    /**
     * Set to the external-files subfolder when getExternalFilesDir gives a directory, otherwise to
     * a subfolder of internal files storage.
     */
    private File workDir;

    static void onActivityReady(App app, Activity activity) {
        app.attachBackCallback(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LanguageStore.init(this);
        instance = this;
        createWorkDirectory();
        registerActivityCallbacks();
    }

    private void createWorkDirectory() {
        // getExternalFilesDir returns null when shared storage is unavailable, which selects the
        // internal-storage branch below.
        File ext = getExternalFilesDir("AudioEditor");
        if (ext != null) {
            if (!ext.exists()) ext.mkdirs();
            workDir = ext;
        } else {
            workDir = new File(getFilesDir(), "AudioEditor");
            if (!workDir.exists()) workDir.mkdirs();
        }
    }

    private void attachBackCallback(Activity activity) {
        // The OnBackPressedDispatcher exists only on ComponentActivity, and the posted call can
        // run after the activity has begun finishing.
        if (!(activity instanceof ComponentActivity) || activity.isFinishing() || activity.isDestroyed()) return;
        final View bar = activity.findViewById(R.id.fcEditorBar);
        if (bar == null) return;
        // Swallows back presses while the bar is visible
        OnBackPressedCallback cb = new OnBackPressedCallback(bar.getVisibility() == View.VISIBLE) {
            @Override public void handleOnBackPressed() {}
        };
        ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(
                (ComponentActivity) activity, cb);
        // Re-checked on every layout pass, so hiding or showing the bar turns the callback off or
        // on without other code touching it.
        bar.getViewTreeObserver().addOnGlobalLayoutListener(() -> syncBackCallbackEnabled(cb, bar));
    }

    private static void syncBackCallbackEnabled(OnBackPressedCallback cb, View bar) {
        cb.setEnabled(bar.getVisibility() == View.VISIBLE);
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            private void attachBackCallbackForActivity(Activity activity) {
                onActivityReady(App.this, activity);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
                // Posting defers the lookup until after the activity's onCreate has run
                // setContentView; called directly here, findViewById would not find the bar yet.
                a.getWindow().getDecorView().post(() -> attachBackCallbackForActivity(a));
            }

            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle o) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }
}
