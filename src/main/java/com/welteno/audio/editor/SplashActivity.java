/*
 * Shows a splash layout for SPLASH_DELAY milliseconds, then opens the language picker in
 * onboarding mode if LanguageStore reports no chosen language, otherwise MainActivity. onCreate
 * posts the delayed runnable on a main-looper Handler and onDestroy removes it. navigateNext
 * launches at most once per instance and finishes the splash without a transition animation.
 */
package com.welteno.audio.editor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welteno.audio.editor.databinding.ActivitySplashBinding;
import com.welteno.audio.editor.ui.settings.LanguageSettingsActivity;

import app.files.LanguageStore;
import rating.RatingPrefs;

public class SplashActivity extends AppCompatActivity {

    /**
     * 1_500 ms, so navigation starts 1.5 seconds after onCreate.
     */
    private static final long SPLASH_DELAY = 1_500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean navigationStarted;

    private final Runnable splashDelayRunnable =
            () -> navigateNext();

    private void navigateNext() {
        // navigationStarted blocks a second launch, and a finishing or destroyed activity launches
        // nothing.
        if (navigationStarted || isFinishing() || isDestroyed()) return;
        navigationStarted = true;

        Intent next;
        if (!LanguageStore.isLanguageSelected(this)) {
            next = new Intent(this, LanguageSettingsActivity.class);
            next.putExtra("extra_onboarding", true);
        } else {
            next = new Intent(this, MainActivity.class);
        }
        startActivity(next);
        finish();
        // Zero enter and exit animations replace the splash with no visible transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        _showModYoloToast();
        super.onCreate(savedInstanceState);

        ActivitySplashBinding binding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Counted only on first creation, so a recreation that carries saved state does not add
        // another app open.
        if (savedInstanceState == null) {
            RatingPrefs.incrementAppOpenCount(this);
        }
        // Posted on every creation, because a recreated instance has its own handler with nothing
        // pending.
        handler.postDelayed(splashDelayRunnable, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable stops a destroyed splash from opening the next screen.
        handler.removeCallbacks(splashDelayRunnable);
        super.onDestroy();
    }
	public void _showModYoloToast() {
		Toast.makeText(this, "modyolo.com", Toast.LENGTH_SHORT).show();
	}
}
