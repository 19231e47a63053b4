/*
 * Settings screen showing the current language, output folder and app version, with rows for
 * language, feedback and sharing. onCreate wires the clicks and fills the three texts once.
 * onResume refreshes only the language label, so a change made in LanguageSettingsActivity shows
 * on return. Feedback opens a mailto intent and shows a toast when no app can handle it. Share
 * sends plain text with the app name and store link through a chooser.
 */
package com.welteno.audio.editor.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import app.files.LanguageStore;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivitySettingsBinding;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import java.io.File;

public class SettingsActivity extends AdAwareActivity {

    private ActivitySettingsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnBack.setOnClickListener(v -> finish());

        binding.rowLanguage.setOnClickListener(v ->
                startActivity(new Intent(this, LanguageSettingsActivity.class)));

        binding.rowFeedback.setOnClickListener(v -> sendFeedback());
        binding.rowShare.setOnClickListener(v -> shareApp());

        updateLanguageSummary();
        setupOutputPath();
        setupVersionInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, picking up a language saved by
        // LanguageSettingsActivity.
        updateLanguageSummary();
    }

    private void updateLanguageSummary() {
        binding.tvLanguage.setText(LanguageStore.getLanguageLabel(this));
    }

    private void setupOutputPath() {
        // The path under the public Music directory is only displayed; nothing here creates the
        // folder.
        File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File outputDir = new File(musicDir, "Audio Editor");
        binding.tvOutputPath.setText(outputDir.getAbsolutePath());
    }

    private void setupVersionInfo() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            binding.tvVersion.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version text is left blank rather than crashing.
            binding.tvVersion.setText("");
        }
    }

    private void sendFeedback() {
        String email = getString(R.string.settings_feedback_email);
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
        Uri uri = Uri.parse("mailto:" + email);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_feedback_subject));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            android.widget.Toast.makeText(this, R.string.no_email_app, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    private void shareApp() {
        // The store link comes from a string resource template filled with this app's package
        // name.
        String playStoreUrl = getString(R.string.play_store_url_template, getPackageName());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "\n" + playStoreUrl);
        // A null title makes the chooser use the system's default heading.
        startActivity(Intent.createChooser(shareIntent, null));
    }
}
