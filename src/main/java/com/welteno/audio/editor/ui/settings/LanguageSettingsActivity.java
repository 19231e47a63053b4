/*
 * Lets the user choose an app language from a list and saves the choice. onCreate reads the saved
 * language, clears it when the adapter's supported list lacks it, and builds the adapter with a
 * callback that updates both this activity's selectedLanguage and the adapter's highlight. Done
 * saves the choice, and back only closes. When the intent sets "extra_onboarding", Done also
 * starts MainActivity and back closes the whole task instead of just this screen.
 */
package com.welteno.audio.editor.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.files.LanguageStore;
import app.files.SpacingItemDecoration;

import com.welteno.audio.editor.MainActivity;
import com.welteno.audio.editor.adapter.LanguageAdapter;
import com.welteno.audio.editor.databinding.ActivityLanguageSettingsBinding;

public class LanguageSettingsActivity extends AppCompatActivity {

    private ActivityLanguageSettingsBinding binding;
    private LanguageAdapter adapter;
    private String selectedLanguage;
    private boolean isOnboarding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLanguageSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        isOnboarding = getIntent().getBooleanExtra("extra_onboarding", false);
        selectedLanguage = LanguageStore.getSavedLanguage(this);
        // A null or unknown saved code becomes an empty string, so the adapter never receives a
        // code missing from its own list.
        if (!isLanguageSupported(selectedLanguage)) {
            selectedLanguage = "";
        }

        binding.btnBack.setOnClickListener(v -> handleBack());
        binding.btnDone.setOnClickListener(v -> saveAndContinue());

        // Converts 12 dp to pixels; for example, density 2.0 gives 24 px, and the int cast drops
        // any fraction.
        int spaceDp = (int) (12 * getResources().getDisplayMetrics().density);
        adapter = new LanguageAdapter(selectedLanguage, code -> {
            selectedLanguage = code;
            adapter.setSelectedLanguage(code);
        });

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.addItemDecoration(new SpacingItemDecoration(spaceDp));
        binding.recyclerView.setAdapter(adapter);
    }

    private void saveAndContinue() {
        // Saves the current selection as is, which is the empty string if nothing valid was saved
        // and the user picked no row.
        LanguageStore.saveLanguage(this, selectedLanguage);

        if (isOnboarding) {
            Intent intent = new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        finish();
    }

    private void handleBack() {
        if (isOnboarding) {
            // During onboarding there is no earlier screen to return to, so back finishes every
            // activity below this one in the task.
            finishAffinity();
            return;
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private static boolean isLanguageSupported(String tag) {
        if (tag == null) return false;

        for (String id : LanguageAdapter.getSupportedLanguages()) {
            if (id.equals(tag)) return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // Drops the view binding reference once the views are being destroyed.
        binding = null;
        super.onDestroy();
    }
}
