/*
 * Hosts two bottom tabs, Create and Outputs, by swapping a HomeFragment or ProjectsFragment into
 * fragmentContainer. selectTab is the single switch point: it replaces the fragment, records
 * currentNavId and recolours the tab icons and labels. Fragments are built lazily and cached per
 * tab id, so returning to a tab reuses its instance. Back on Outputs first lets ProjectsFragment
 * consume the press, then falls back to Create; back on Create opens a bottom-sheet exit dialog.
 * currentNavId is saved to instance state and restored in onCreate.
 */
package com.welteno.audio.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welteno.audio.editor.databinding.ActivityMainBinding;
import com.welteno.audio.editor.ui.home.HomeFragment;
import com.welteno.audio.editor.ui.projects.ProjectsFragment;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    private static final String KEY_CURRENT_NAV_TAB = "currentNavId";

    private ActivityMainBinding binding;
    /**
     * Keyed by tab view id with at most one fragment per tab; it starts empty for each activity
     * instance, so after recreation new fragments are built and replace whatever the fragment
     * manager restored.
     */
    private final Map<Integer, Fragment> fragmentCache = new HashMap<>();
    private int currentNavId = R.id.tabCreate;
    /**
     * Non-null only while the exit dialog is up; its dismiss listener resets it to null.
     */
    private AlertDialog exitDialog;

    /**
     * Returns null for any id other than the two tabs, which showFragment treats as a no-op.
     */
    private Fragment getOrCreateFragment(int navId) {
        Fragment cached = fragmentCache.get(navId);
        if (cached != null) return cached;

        Fragment fragment;
        if (navId == R.id.tabCreate) {
            fragment = new HomeFragment();
        } else if (navId == R.id.tabOutputs) {
            fragment = new ProjectsFragment();
        } else {
            return null;
        }

        fragmentCache.put(navId, fragment);
        return fragment;
    }


    private void selectOutputsTab() {
        selectTab(R.id.tabOutputs);

        // selectTab has just created and cached the Outputs fragment, so this lookup finds it; the
        // commit is asynchronous, so the fragment may not be attached yet when
        // selectLatestOutputType runs.
        Fragment f = fragmentCache.get(R.id.tabOutputs);
        if (f instanceof ProjectsFragment) {
            ((ProjectsFragment) f).selectLatestOutputType();
        }
    }

    private void selectTab(int navId) {
        // An unknown id, including one read from saved state, leaves the fragment, currentNavId
        // and tab colours unchanged.
        if (navId != R.id.tabCreate && navId != R.id.tabOutputs) return;

        showFragment(navId);
        currentNavId = navId;
        updateBottomTabs();
    }

    private void setupBottomNavigation() {
        binding.tabCreate.setOnClickListener(v -> selectTab(R.id.tabCreate));
        binding.tabOutputs.setOnClickListener(v -> selectOutputsTab());
    }

    private void setupSystemBars() {
        // Both system bars take the bottom-nav background colour, and light appearance is turned
        // off so their icons draw light on it.
        int tabBackground = androidx.core.content.ContextCompat.getColor(this, R.color.nav_bottom_background);
        getWindow().setStatusBarColor(tabBackground);
        getWindow().setNavigationBarColor(tabBackground);

        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), binding.getRoot());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void showExitDialog() {
        // Repeated back presses reuse the showing dialog instead of stacking a second one.
        if (exitDialog != null && exitDialog.isShowing()) return;


        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exit_custom, null);

        dialogView.findViewById(R.id.btnClose).setOnClickListener(v -> {
            if (exitDialog != null) exitDialog.dismiss();
        });

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AudioEditor_ActionSheetDialog)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(d -> exitDialog = null);


        dialogView.findViewById(R.id.btnCancelExit).setOnClickListener(v -> dialog.dismiss());


        dialogView.findViewById(R.id.btnExit).setOnClickListener(v -> {
            dialog.dismiss();
            // finishAffinity closes this activity and those below it in the task with the same
            // affinity.
            finishAffinity();
        });

        exitDialog = dialog;
        exitDialog.show();

        // Once shown, the window is stretched to full width, anchored at the bottom and given a
        // transparent background so the custom layout draws as a bottom sheet.
        if (exitDialog.getWindow() != null) {

            exitDialog.getWindow().setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            );

            exitDialog.getWindow().setGravity(android.view.Gravity.BOTTOM);



            exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


            android.view.WindowManager.LayoutParams params = exitDialog.getWindow().getAttributes();
            // dimAmount 0.5 darkens the screen behind the sheet by half; FLAG_DIM_BEHIND makes the
            // dim take effect.
            params.dimAmount = 0.5f;
            exitDialog.getWindow().setAttributes(params);
            exitDialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    private void showFragment(int navId) {
        Fragment target = getOrCreateFragment(navId);
        if (target == null) return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, so only the selected tab's
        // fragment stays attached.
        transaction.replace(R.id.fragmentContainer, target);
        transaction.commit();
    }

    private void updateBottomTabs() {
        int activeColor = androidx.core.content.ContextCompat.getColor(this, R.color.brand_primary);
        int inactiveColor = androidx.core.content.ContextCompat.getColor(this, R.color.color_light_grey);

        // With only two tabs, Outputs is drawn active exactly when Create is not.
        boolean createSelected = currentNavId == R.id.tabCreate;

        binding.ivTabCreate.setColorFilter(createSelected ? activeColor : inactiveColor);
        binding.tvTabCreate.setTextColor(createSelected ? activeColor : inactiveColor);

        binding.ivTabOutputs.setColorFilter(createSelected ? inactiveColor : activeColor);
        binding.tvTabOutputs.setTextColor(createSelected ? inactiveColor : activeColor);
    }

    @Override
    public void onBackPressed() {
        if (currentNavId != R.id.tabCreate) {
            Fragment current = fragmentCache.get(currentNavId);
            // ProjectsFragment.handleBackPressed gets the first chance; only when it returns false
            // does back return to Create.
            if (current instanceof ProjectsFragment && ((ProjectsFragment) current).handleBackPressed()) {
                return;
            }

            selectTab(R.id.tabCreate);
            return;
        }

        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        setupBottomNavigation();

        // A fresh start shows Create; a recreation restores the saved tab, defaulting to Create
        // when the key is missing.
        if (savedInstanceState == null) {
            selectTab(R.id.tabCreate);
        } else {
            currentNavId = savedInstanceState.getInt(KEY_CURRENT_NAV_TAB, R.id.tabCreate);
            selectTab(currentNavId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_NAV_TAB, currentNavId);
    }
}
