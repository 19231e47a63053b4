/*
 * Shows saved output files as project records in one list, split into an audio tab and a video tab
 * by file extension, with multi-select and per-item actions. loadProjects reads every record on a
 * background thread, deletes records whose file is gone, and posts the rest into allProjects on
 * the main thread. applyCurrentFilter then derives the visible list from allProjects and pushes
 * it, along with selectionMode and selectedIds, to the adapter and the header views. Actions that
 * change storage (delete, rename) run their file and database work in the background and then call
 * loadProjects, so the screen is always rebuilt from the database rather than patched in place.
 */
package com.welteno.audio.editor.ui.projects;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.files.FileUriHelper;
import app.files.MediaUtils;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.adapter.ProjectAdapter;
import com.welteno.audio.editor.databinding.FragmentProjectsBinding;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.audioplayer.AudioPlayerActivity;
import com.welteno.audio.editor.ui.editor.AudioEditorActivity;
import com.welteno.audio.editor.ui.videoplayer.VideoPlayerActivity;

import dialog.ConversionDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * List state lives in these fields rather than in the adapter, and the adapter is refilled from
 * allProjects whenever the tab, the selection or the data changes.
 */
public class ProjectsFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView; isViewAlive checks it before any posted
     * callback touches views.
     */
    private FragmentProjectsBinding binding;
    private ProjectAdapter adapter;

    /**
     * Background tasks post their results here so that all list and view state changes happen on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Every record whose file existed at the last load, of both kinds; the per-tab list is
     * recomputed from this each time instead of being stored.
     */
    private final List<AudioProject> allProjects = new ArrayList<>();
    /**
     * Holds project ids rather than objects, so a selection still matches after a reload hands the
     * adapter new item instances; being a set, duplicate ids are ignored.
     */
    private final Set<Integer> selectedIds = new HashSet<>();

    /**
     * False means the audio tab is showing.
     */
    private boolean showingVideo = false;
    private boolean selectionMode = false;
    /**
     * Enabled only while selectionMode is on, so a system back press leaves selection mode instead
     * of leaving the screen.
     */
    private OnBackPressedCallback selectionBackCallback;
    /**
     * Set when selectLatestOutputType runs before any project has loaded, and consumed when the
     * next load finishes.
     */
    private boolean selectLatestTypeWhenLoaded = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentProjectsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView();
        setupListeners();
        setupBackHandling();
        // onResume also calls loadProjects, so files that were created or removed while another
        // screen was open show up on return.
        loadProjects();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadProjects();
    }

    @Override
    public void onDestroyView() {
        // Drops posts still queued from background tasks before binding is cleared; a post that
        // arrives later is still stopped by isViewAlive.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
        binding = null;
    }

    private boolean isViewAlive() {
        // All three checks are needed: binding is null after onDestroyView, while isAdded and
        // getView cover a fragment that is detached or has no view.
        return binding != null && isAdded() && getView() != null;
    }

    private void runInBackground(@NonNull Runnable task) {
        // Each call gets its own single-thread executor; calling shutdown right after execute lets
        // the queued task finish and then ends the thread. Separate calls can therefore run at the
        // same time, and their results are applied in the order they finish.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(task);
        executor.shutdown();
    }

    private void setupRecyclerView() {
        adapter = new ProjectAdapter();
        binding.rvProjects.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.rvProjects.setAdapter(adapter);
    }

    private void setupListeners() {
        // Tab clicks act only on a real tab change. Switching tabs leaves selection mode, so ids
        // picked on one tab never carry over to the other.
        binding.tabAudio.setOnClickListener(v -> {
            if (showingVideo) {
                showingVideo = false;
                exitSelectionMode();
                applyCurrentFilter();
            }
        });

        binding.tabVideo.setOnClickListener(v -> {
            if (!showingVideo) {
                showingVideo = true;
                exitSelectionMode();
                applyCurrentFilter();
            }
        });

        // The first tap enters selection mode with nothing selected; later taps toggle select-all
        // on the current tab.
        binding.btnSelect.setOnClickListener(v -> {
            if (!selectionMode) {
                enterSelectionMode();
            } else {
                toggleSelectAll();
            }
        });

        binding.btnBack.setOnClickListener(v -> exitSelectionMode());
        binding.btnDelete.setOnClickListener(v -> confirmDeleteSelected());
        binding.btnShare.setOnClickListener(v -> shareSelected());

        // While in selection mode, tapping a row toggles it instead of opening it.
        adapter.setOnProjectActionListener(new ProjectAdapter.ProjectActionListener() {
            @Override
            public void onOpen(AudioProject item) {
                if (selectionMode) {
                    toggleSelection(item);
                } else {
                    openProject(item);
                }
            }

            @Override
            public void onToggleSelect(AudioProject item) {
                toggleSelection(item);
            }

            @Override
            public void onMoreClick(AudioProject item) {
                showMoreDialog(item);
            }
        });
    }

    private void setupBackHandling() {
        // Starts disabled. It is registered with the view lifecycle owner, so it is removed when
        // the view is destroyed and added again when the view is recreated.
        selectionBackCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                exitSelectionMode();
            }
        };

        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), selectionBackCallback);
    }

    private void loadProjects() {
        // The context is taken on the main thread before going to the background; it is null when
        // the fragment is detached.
        Context appContext = getContext();
        if (appContext == null) return;

        runInBackground(() -> {
            List<AudioProject> result = new ArrayList<>();

            try {
                List<AudioProject> rawProjects = AppDatabase.getInstance(appContext)
                        .projectDao()
                        .getAll();

                // Records whose file no longer exists are removed from the database
                if (rawProjects != null) {
                    // Each load also cleans the table. A record with an empty path or a missing
                    // file is deleted instead of shown. For example, with three records where one
                    // file was removed from storage, two rows are shown and one record is deleted.
                    for (AudioProject item : rawProjects) {
                        String path = item.getFilePath();
                        if (path == null || path.isEmpty()) {
                            AppDatabase.getInstance(appContext).projectDao().delete(item);
                            continue;
                        }

                        File file = new File(path);
                        if (file.exists()) {
                            result.add(item);
                        } else {
                            AppDatabase.getInstance(appContext).projectDao().delete(item);
                        }
                    }
                }

            } catch (Exception e) {
                // On failure the list is emptied, so the screen shows its empty state rather than
                // stale rows.
                mainHandler.post(() -> {
                    if (!isViewAlive()) return;
                    allProjects.clear();
                    applyCurrentFilter();
                });
                return;
            }

            List<AudioProject> finalResult = result;

            mainHandler.post(() -> {
                if (!isViewAlive()) return;

                allProjects.clear();
                allProjects.addAll(finalResult);

                // A pending latest-type request is served here, now that allProjects is filled.
                // The flag is cleared first so the request runs only once; if the list is still
                // empty, the tab stays as it is.
                if (selectLatestTypeWhenLoaded) {
                    selectLatestTypeWhenLoaded = false;
                    AudioProject latestProject = getLatestExistingProject();
                    if (latestProject != null) {
                        showingVideo = isVideo(latestProject);
                    }
                }

                applyCurrentFilter();
            });
        });
    }

    private void applyCurrentFilter() {
        if (!isViewAlive()) return;

        List<AudioProject> filtered = getFilteredProjects();

        // On every refresh the adapter gets the filtered list together with the current mode and
        // selected ids, and then the header and empty state are updated to match.
        adapter.setItems(filtered);
        adapter.setSelectionMode(selectionMode);
        adapter.setSelectedIds(selectedIds);

        updateTabs();
        updateSelectionTitle();
        updateEmptyState(filtered);
    }

    private List<AudioProject> getFilteredProjects() {
        List<AudioProject> result = new ArrayList<>();

        // Keeps allProjects order and takes only the items whose kind matches the current tab.
        for (AudioProject item : allProjects) {
            boolean itemIsVideo = isVideo(item);
            if (itemIsVideo == showingVideo) {
                result.add(item);
            }
        }

        return result;
    }
    /**
     * Called from outside to switch to the tab holding the most recently updated output. If
     * nothing has loaded yet, the switch is deferred to the end of the next load. Example: the
     * latest output is clip.mp4 while the audio tab is showing, so showingVideo becomes true and
     * the list is refreshed.
     */
    public void selectLatestOutputType() {
        if (selectionMode) {
            exitSelectionMode();
        }

        AudioProject latest = getLatestExistingProject();
        if (latest == null) {
            selectLatestTypeWhenLoaded = true;
            return;
        }

        selectLatestTypeWhenLoaded = false;

        boolean latestIsVideo = isVideo(latest);
        if (showingVideo != latestIsVideo) {
            showingVideo = latestIsVideo;
            applyCurrentFilter();
        }
    }

    @Nullable
    private AudioProject getLatestExistingProject() {
        AudioProject latest = null;
        // Starting at Long.MIN_VALUE and checking for a null latest means the first existing item
        // is always taken, even when updatedAt is 0. The strict comparison keeps the earlier list
        // item when two times are equal.
        long latestTime = Long.MIN_VALUE;

        for (AudioProject item : allProjects) {
            if (item == null || item.getFilePath() == null) {
                continue;
            }

            // File existence is checked again because a file can vanish after the load.
            File file = new File(item.getFilePath());
            if (!file.exists()) {
                continue;
            }

            long updatedAt = item.getUpdatedAt();
            if (latest == null || updatedAt > latestTime) {
                latest = item;
                latestTime = updatedAt;
            }
        }

        return latest;
    }

    private boolean isVideo(@NonNull AudioProject item) {
        // The kind is decided only by the extension, lowercased with Locale.US so the result does
        // not depend on the device language. For example, Take.MP4 becomes mp4 and counts as
        // video, while a.m4a counts as audio. Any extension not listed here counts as audio.
        String extension = MediaUtils.getExtension(item.getFilePath()).toLowerCase(Locale.US);
        return extension.equals("mp4")
                || extension.equals("mov")
                || extension.equals("mkv")
                || extension.equals("avi")
                || extension.equals("webm")
                || extension.equals("3gp");
    }

    private void updateEmptyState(@Nullable List<AudioProject> filtered) {
        if (!isViewAlive()) return;

        // A null list counts as empty; the icon follows the current tab even while the empty state
        // is hidden.
        boolean empty = filtered == null || filtered.isEmpty();
        binding.ivEmptyIcon.setImageResource(
                showingVideo ? R.drawable.ic_empty_video : R.drawable.ic_empty_audio
        );
        binding.emptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
        binding.rvProjects.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void updateTabs() {
        // The two tab labels swap colors. The indicators use INVISIBLE rather than GONE so the
        // header layout keeps its space.
        binding.tvTabAudio.setTextColor(showingVideo ? 0xFF999999 : 0xFFFFFFFF);
        binding.tvTabVideo.setTextColor(showingVideo ? 0xFFFFFFFF : 0xFF999999);
        binding.indicatorAudio.setVisibility(showingVideo ? View.INVISIBLE : View.VISIBLE);
        binding.indicatorVideo.setVisibility(showingVideo ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateSelectionTitle() {
        if (!isViewAlive()) return;

        binding.btnBack.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        binding.btnSelect.setVisibility(View.VISIBLE);
        // Leaving selection mode clears selectedIds, so outside selection mode isAllSelected is
        // false and the filled icon shows. Inside selection mode the icon shows checked or
        // unchecked depending on whether every visible row is selected.
        binding.btnSelect.setImageResource(
                isAllSelected()
                        ? R.drawable.ic_select_all_checked
                        : (selectionMode
                        ? R.drawable.ic_select_all_unchecked
                        : R.drawable.ic_select_all_filled)
        );

        binding.bottomActions.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // The count in the title is the size of selectedIds.
        binding.tvTitle.setText(selectionMode
                ? getString(R.string.header_sub, selectedIds.size())
                : getString(R.string.title_projects));
    }

    private void enterSelectionMode() {
        selectionMode = true;
        // Each time selection mode is entered, it starts with nothing selected.
        selectedIds.clear();

        if (selectionBackCallback != null) {
            selectionBackCallback.setEnabled(true);
        }

        applyCurrentFilter();
    }

    private void exitSelectionMode() {
        selectionMode = false;
        selectedIds.clear();

        if (selectionBackCallback != null) {
            selectionBackCallback.setEnabled(false);
        }

        applyCurrentFilter();
    }

    /**
     * Called by the host for back presses. It first leaves selection mode, then moves from the
     * video tab to the audio tab, and returns false only when neither applies, so the host handles
     * the back press. Example: on the video tab in selection mode, the first back exits selection,
     * the second returns to audio, and the third returns false.
     */
    public boolean handleBackPressed() {
        if (selectionMode) {
            exitSelectionMode();
            return true;
        }

        if (showingVideo) {
            showingVideo = false;
            applyCurrentFilter();
            return true;
        }

        return false;
    }

    /**
     * Does nothing on an empty tab. If every visible row is selected it clears the selection;
     * otherwise it replaces the selection with all visible ids. Only the adapter selection and the
     * header are refreshed, not the list itself.
     */
    private void toggleSelectAll() {
        List<AudioProject> filtered = getFilteredProjects();
        if (filtered.isEmpty()) return;

        if (isAllSelected()) {
            selectedIds.clear();
        } else {
            selectedIds.clear();
            for (AudioProject item : filtered) {
                selectedIds.add(item.getId());
            }
        }

        adapter.setSelectedIds(selectedIds);
        updateSelectionTitle();
    }

    private boolean isAllSelected() {
        List<AudioProject> filtered = getFilteredProjects();
        // An empty tab never counts as all-selected.
        if (filtered.isEmpty()) return false;

        for (AudioProject item : filtered) {
            if (!selectedIds.contains(item.getId())) {
                return false;
            }
        }
        return true;
    }

    private void toggleSelection(@Nullable AudioProject item) {
        if (item == null) return;

        if (selectedIds.contains(item.getId())) {
            selectedIds.remove(item.getId());
        } else {
            selectedIds.add(item.getId());
        }

        adapter.setSelectedIds(selectedIds);
        updateSelectionTitle();
    }

    private void confirmDeleteSelected() {
        // Only selected items on the current tab are used. The list is fixed when the dialog is
        // built, and deletion runs only from the dialog's confirm callback.
        List<AudioProject> selected = getSelectedProjects();
        if (selected.isEmpty() || getContext() == null) return;

        String message = showingVideo
                ? "Delete the selected videos?"
                : "Delete the selected audios?";

        new DeleteOutputDialog(
                requireContext(),
                message,
                () -> deleteProjects(selected)
        ).show();
    }

    private void confirmDeleteSingle(@Nullable AudioProject item) {
        // Unlike the multi-item dialog, the wording here depends on this item's own kind rather
        // than on the current tab.
        if (item == null || getContext() == null) return;

        String message = isVideo(item)
                ? "Delete the video?"
                : "Delete the audio?";

        new DeleteOutputDialog(
                requireContext(),
                message,
                () -> deleteProjects(Collections.singletonList(item))
        ).show();
    }

    /**
     * For each item, the database record is deleted first and then the file. A failed file delete
     * is ignored, so the record removal still stands. If an exception stops the loop, items
     * already handled stay deleted, a toast is shown and no reload happens.
     */
    private void deleteProjects(@Nullable List<AudioProject> items) {
        if (items == null || items.isEmpty()) return;
        if (getContext() == null) return;

        runInBackground(() -> {
            try {
                for (AudioProject item : items) {
                    AppDatabase.getInstance(requireContext()).projectDao().delete(item);

                    if (item.getFilePath() != null) {
                        try {
                            new File(item.getFilePath()).delete();
                        } catch (Exception ignored) {
                        }
                    }
                }

                mainHandler.post(() -> {
                    if (!isViewAlive()) return;
                    // Selection fields are reset directly rather than through exitSelectionMode,
                    // because loadProjects refreshes the views once its own load finishes.
                    selectionMode = false;
                    selectedIds.clear();
                    if (selectionBackCallback != null) {
                        selectionBackCallback.setEnabled(false);
                    }
                    loadProjects();
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (!isViewAlive()) return;
                    Toast.makeText(requireContext(), R.string.toast_operation_failed, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private List<AudioProject> getSelectedProjects() {
        List<AudioProject> selected = new ArrayList<>();
        // Walks the filtered list, so the result follows display order and ignores ids that are
        // not on the current tab.
        for (AudioProject item : getFilteredProjects()) {
            if (selectedIds.contains(item.getId())) {
                selected.add(item);
            }
        }
        return selected;
    }

    private void openProject(@Nullable AudioProject item) {
        if (item == null) return;

        String filePath = item.getFilePath();
        // An empty path is ignored silently, while a missing file gets a failure toast.
        if (filePath == null || filePath.isEmpty()) return;

        File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(requireContext(), R.string.toast_operation_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            if (isVideo(item)) {
                Intent intent = new Intent(requireContext(), VideoPlayerActivity.class);
                // Both players receive the path under the same extra key.
                intent.putExtra("save_result_file_path", filePath);
                startActivity(intent);
            } else {
                Intent intent = new Intent(requireContext(), AudioPlayerActivity.class);
                intent.putExtra("save_result_file_path", filePath);
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(requireContext(), R.string.toast_operation_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareProject(@Nullable AudioProject item) {
        if (item == null || item.getFilePath() == null) return;

        File file = new File(item.getFilePath());
        if (!file.exists()) {
            Toast.makeText(requireContext(), R.string.toast_operation_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // The URI comes from FileUriHelper, and the read grant lets the receiving app open it;
            // the MIME type follows this item's kind.
            Uri uri = FileUriHelper.getUriForFile(requireContext(), file);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(isVideo(item) ? "video/*" : "audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, getString(R.string.more_share)));
        } catch (Exception e) {
            Toast.makeText(requireContext(), R.string.toast_operation_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareSelected() {
        List<AudioProject> selected = getSelectedProjects();
        if (selected.isEmpty()) return;

        // A single selection goes through shareProject, so it gets a per-item MIME type and the
        // failure toasts.
        if (selected.size() == 1) {
            shareProject(selected.get(0));
            return;
        }

        // Files that are missing, or whose URI cannot be built, are skipped silently; if none are
        // left, nothing is shared.
        ArrayList<Uri> uris = new ArrayList<>();
        for (AudioProject item : selected) {
            File file = new File(item.getFilePath());
            if (!file.exists()) continue;

            try {
                uris.add(FileUriHelper.getUriForFile(requireContext(), file));
            } catch (Exception ignored) {
            }
        }

        if (uris.isEmpty()) return;

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The MIME type follows the current tab, since every selected item comes from that tab.
        shareIntent.setType(showingVideo ? "video/*" : "audio/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, getString(R.string.more_share)));
    }

    private void showMoreDialog(@Nullable AudioProject item) {
        if (item == null || getContext() == null) return;

        // The dialog is told whether the item is video, and each callback passes the same item on
        // to its handler.
        OutputMoreDialog dialog = new OutputMoreDialog(
                requireContext(),
                isVideo(item),
                new OutputMoreDialog.OutputMoreListener() {
                    @Override
                    public void onTrim() {
                        openTrim(item);
                    }

                    @Override
                    public void onShare() {
                        shareProject(item);
                    }

                    @Override
                    public void onDelete() {
                        confirmDeleteSingle(item);
                    }

                    @Override
                    public void onRingtone() {
                        setAsRingtone(item);
                    }

                    @Override
                    public void onRename() {
                        renameProject(item);
                    }
                }
        );

        dialog.show();
    }

    private void openTrim(@Nullable AudioProject item) {
        if (item == null || item.getFilePath() == null) return;

        Intent intent = new Intent(requireContext(), AudioEditorActivity.class);

        // The editor receives a file URI string, built with Uri.fromFile rather than
        // FileUriHelper, under the audio_uri key.
        Uri uri = Uri.fromFile(new File(item.getFilePath()));
        intent.putExtra("audio_uri", uri.toString());

        startActivity(intent);
    }

    private void openWith(@Nullable AudioProject item) {
        if (item == null || item.getFilePath() == null) return;

        // Unlike sharing, a missing file returns here without a toast.
        File file = new File(item.getFilePath());
        if (!file.exists()) return;

        try {
            Uri uri = FileUriHelper.getUriForFile(requireContext(), file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, isVideo(item) ? "video/*" : "audio/*");
            intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, getString(R.string.more_open_with)));
        } catch (Exception e) {
            Toast.makeText(requireContext(), R.string.toast_operation_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void renameProject(@Nullable AudioProject item) {
        if (item == null || getContext() == null) return;

        // The dialog is pre-filled with the base name; the old extension is reused when the new
        // file is built.
        String currentName = MediaUtils.getBaseName(item.getFilePath());

        ConversionDialog dialog = new ConversionDialog(
                requireContext(),
                currentName,
                newName -> {
                    File oldFile = new File(item.getFilePath());
                    String extension = MediaUtils.getExtension(item.getFilePath());

                    // The new file stays in the same directory. Example: entering my:song? for
                    // take.mp3 gives my_song_.mp3.
                    File newFile = new File(
                            oldFile.getParentFile(),
                            sanitizeFileBaseName(newName) + "." + extension
                    );

                    // An existing target is rejected unless its name matches the old name ignoring
                    // case. This allows a case-only rename such as Take.mp3 to take.mp3, and
                    // keeping the same name.
                    if (newFile.exists() && !newFile.getName().equalsIgnoreCase(oldFile.getName())) {
                        Toast.makeText(requireContext(), R.string.toast_operation_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    boolean renamed = oldFile.renameTo(newFile);
                    if (!renamed) {
                        Toast.makeText(requireContext(), R.string.toast_operation_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The record changes only after the file rename succeeds. The name stores the
                    // full file name with its extension, and updatedAt is bumped so this item
                    // becomes the latest for selectLatestOutputType.
                    item.setName(newFile.getName());
                    item.setFilePath(newFile.getAbsolutePath());
                    item.setUpdatedAt(System.currentTimeMillis());

                    // The application context is taken on the main thread for use in the
                    // background task.
                    Context appContext = requireContext().getApplicationContext();
                    runInBackground(() -> {
                        try {
                            AppDatabase.getInstance(appContext).projectDao().update(item);
                        } catch (Exception e) {
                            // If the database update fails, the file is renamed back so the file
                            // and its record stay in step, and the list is reloaded.
                            newFile.renameTo(oldFile);
                            mainHandler.post(() -> {
                                if (!isViewAlive()) return;
                                Toast.makeText(requireContext(), R.string.toast_operation_failed, Toast.LENGTH_SHORT).show();
                                loadProjects();
                            });
                            return;
                        }
                        mainHandler.post(() -> {
                            if (!isViewAlive()) return;
                            loadProjects();
                        });
                    });
                }
        );

        dialog.show();
    }

    @NonNull
    private String sanitizeFileBaseName(@Nullable String name) {
        if (name == null) {
            name = "";
        }

        // Replaces each of the characters \ / : * ? " < > | with an underscore, then trims. A
        // blank result falls back to "audio". Example: "  a/b  " becomes "a_b".
        name = name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        return name.isEmpty() ? "audio" : name;
    }

    private void setAsRingtone(@Nullable AudioProject item) {
        if (item == null || item.getFilePath() == null) {
            return;
        }

        int apiLevel = Build.VERSION.SDK_INT;

        // Setting the default ringtone needs the "modify system settings" permission
        if (!Settings.System.canWrite(requireContext())) {
            // Opens the system settings page for this package and returns, so the user has to pick
            // the ringtone action again after granting.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
            startActivity(intent);
            return;
        }

        try {
            File sourceFile = new File(item.getFilePath());

            // Creates a new MediaStore audio row marked as a ringtone and not as music, with its
            // MIME type derived from the file extension by MediaUtils.
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.getName());
            cv.put(MediaStore.MediaColumns.TITLE, MediaUtils.getBaseName(item.getFilePath()));
            cv.put(
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaUtils.getAudioMimeType(MediaUtils.getExtension(item.getFilePath()))
            );
            cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // RELATIVE_PATH exists only from Android Q onward, where it places the entry in the
            // Ringtones folder.
            if (apiLevel >= Build.VERSION_CODES.Q) {
                cv.put(MediaStore.Audio.Media.RELATIVE_PATH, "Ringtones");
            }

            Uri ringtoneUri = requireContext()
                    .getContentResolver()
                    .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);

            // A null insert is turned into an exception so that the catch block shows the failure
            // toast.
            if (ringtoneUri == null) {
                throw new IllegalStateException();
            }

            // Copy the file into the new MediaStore entry
            try (OutputStream out = requireContext().getContentResolver().openOutputStream(ringtoneUri);
                 FileInputStream in = new FileInputStream(sourceFile)) {

                // Copies in 8192-byte chunks; the loop ends when read returns -1 at the end of the
                // file.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }

            // The default ringtone points to the new MediaStore copy rather than the project file,
            // so later renaming or deleting the project file does not change it.
            RingtoneManager.setActualDefaultRingtoneUri(
                    requireContext(),
                    RingtoneManager.TYPE_RINGTONE,
                    ringtoneUri
            );

            Toast.makeText(
                    requireContext(),
                    R.string.toast_set_ringtone_success,
                    Toast.LENGTH_SHORT
            ).show();

        } catch (Exception e) {
            Toast.makeText(requireContext(), R.string.toast_operation_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
