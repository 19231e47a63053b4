/*
 * Lets the user pick audio from the device's MediaStore library in one of three views: a flat
 * list, a list grouped by parent folder, or a name search. The user can preview a track and then
 * pass one or more chosen URIs to an editor screen or back to the caller. A single background
 * executor queries, sorts and groups the library. The UI thread then swaps the results into
 * allAudios and folders, which every adapter reads. selectedAudios, keyed by item id, is the
 * shared selection that the list and search adapters mirror. Storage access gates all loading, and
 * documents chosen through the system document picker get negative ids and are merged into the
 * list.
 */
package com.welteno.audio.editor.ui.audiopicker;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.files.StoragePermissions;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.adapter.LocalAudioAdapter;
import com.welteno.audio.editor.adapter.LocalAudioFolderAdapter;
import com.welteno.audio.editor.databinding.ActivityAudioPickerBinding;
import com.welteno.audio.editor.model.LocalAudioFolder;
import com.welteno.audio.editor.model.LocalAudioItem;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.ui.editor.AudioEditorActivity;
import com.welteno.audio.editor.ui.merger.AudioMergerActivity;
import com.welteno.audio.editor.ui.mixer.AudioMixerActivity;
import com.welteno.audio.editor.ui.multitrack.MultiTrackEditActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Behaviour comes from the launch intent: EXTRA_MODE picks single or multi select, EXTRA_TARGET
 * picks the destination, and EXTRA_TARGET_CLASS can name the destination activity class directly.
 */
public class AudioPickerActivity extends AdAwareActivity {

    /**
     * Only MODE_MULTI is compared, so a missing or unknown mode value gives single-select
     * behaviour.
     */
    public static final String EXTRA_MODE = "audio_picker_mode";
    public static final String MODE_SINGLE = "single";
    public static final String MODE_MULTI = "multi";

    /**
     * When EXTRA_TARGET is absent, onCreate falls back to multi_track in multi mode and trim in
     * single mode.
     */
    public static final String EXTRA_TARGET = "audio_picker_target";
    public static final String EXTRA_TARGET_CLASS = "audio_picker_target_class";

    /**
     * buildTargetIntent has no branch for trim, so trim and any unknown target open the editor
     * activity. return_selection hands the URIs back with setResult instead of starting a screen.
     */
    public static final String TARGET_TRIM = "trim";
    public static final String TARGET_MERGE = "merge";
    public static final String TARGET_MIX = "mix";
    public static final String TARGET_MULTI_TRACK = "multi_track";
    public static final String TARGET_RETURN_SELECTION = "return_selection";

    /**
     * Single-select launches carry one URI string under EXTRA_AUDIO_URI. Multi-select carries a
     * string list under EXTRA_AUDIO_URIS, and a single-select return_selection result sets both.
     */
    public static final String EXTRA_AUDIO_URI = "audio_uri";
    public static final String EXTRA_AUDIO_URIS = "audio_uris";

    /**
     * SONG_NAME sorts ascending by trimmed lower-case name, TIME_ADDED puts the newest first, and
     * DURATION puts the longest first.
     */
    public enum SortMode {
        SONG_NAME,
        TIME_ADDED,
        DURATION
    }

    /**
     * A single thread runs the library loads one after another in submission order; onDestroy
     * shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        // The flag is cleared before the access check so that onResume stops
                        // showing blank content. The granted map is ignored and access is read
                        // again from StoragePermissions.
                        permissionRequestInFlight = false;
                        if (StoragePermissions.hasAccess(this)) {
                            loadAudioData(false);
                        } else {
                            showPermissionState();
                        }
                    }
            );

    private final ActivityResultLauncher<String[]> systemAudioPicker =
            registerForActivityResult(
                    new ActivityResultContracts.OpenDocument(),
                    uri -> {
                        // OpenDocument delivers null when the user backs out of the picker without
                        // choosing a file.
                        if (uri == null) {
                            return;
                        }
                        handleSystemAudioPicked(uri);
                    }
            );

    /**
     * allAudios is the master list, and folders is always derived from it by buildFolders. Any
     * change to the content or order of allAudios must be followed by a folder rebuild, as
     * sortCurrentData and handleSystemAudioPicked do.
     */
    private final List<LocalAudioItem> allAudios = new ArrayList<>();
    private final List<LocalAudioFolder> folders = new ArrayList<>();
    /**
     * Insertion order is kept, so the URIs handed onward follow the order in which the user tapped
     * the tracks.
     */
    private final Map<Long, LocalAudioItem> selectedAudios = new LinkedHashMap<>();

    private ActivityAudioPickerBinding binding;
    private LocalAudioAdapter audioAdapter;
    private LocalAudioAdapter searchAdapter;
    private LocalAudioFolderAdapter folderAdapter;

    private MediaPlayer mediaPlayer;
    /**
     * -1 means no preview is playing; both adapters receive this value so they can mark the active
     * row.
     */
    private long playingId = -1L;

    /**
     * The default matches the DATE_ADDED DESC order of the MediaStore query.
     */
    private SortMode sortMode = SortMode.TIME_ADDED;

    private boolean multiSelect;
    private String target;

    /**
     * View state: showingFolders picks the tab, a null currentFolder inside the folders tab means
     * the folder root is shown, and inSearchMode means the search page covers the main content.
     */
    private boolean showingFolders = false;
    private LocalAudioFolder currentFolder = null;
    private boolean inSearchMode = false;

    /**
     * permissionRequestInFlight is true while the system permission dialog is open.
     * permissionRequestedOnce tells canShowPermissionDialog whether the rationale check is
     * meaningful yet.
     */
    private boolean permissionRequestInFlight;
    private boolean permissionRequestedOnce;
    /**
     * needsRefreshOnResume is set by onPause and cleared when a load starts. loadingAudioData
     * blocks overlapping loads until results reach the UI thread.
     */
    private boolean needsRefreshOnResume;
    private boolean suppressNextResumeRefresh;
    private boolean loadingAudioData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityAudioPickerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        multiSelect = MODE_MULTI.equals(getIntent().getStringExtra(EXTRA_MODE));
        target = getIntent().getStringExtra(EXTRA_TARGET);

        if (target == null) {
            // Example: a launch with MODE_MULTI and no target goes to the multi-track screen, and
            // a launch with no extras at all goes to the editor.
            target = multiSelect ? TARGET_MULTI_TRACK : TARGET_TRIM;
        }

        setupSystemBars();
        setupViews();
        // Called before any data arrives, so the Next button starts showing a count of 0 and is
        // disabled.
        updateNextButton();

        if (StoragePermissions.hasAccess(this)) {
            loadAudioData(false);
        } else {
            // Content stays blank rather than showing the permission prompt while the system
            // dialog is up. Marking the request as made lets later rationale checks decide between
            // the dialog and Settings.
            showBlankContent();
            permissionRequestedOnce = true;
            permissionRequestInFlight = true;
            permissionLauncher.launch(StoragePermissions.getPermissions());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Order matters: an empty list is reloaded from scratch, a stale list is reloaded keeping
        // the selection, a pending permission request keeps the screen blank, and lost access
        // shows the prompt. On the first resume the load started in onCreate is still running, so
        // the loadingAudioData guard turns this call into a no-op.
        if (binding != null
                && StoragePermissions.hasAccess(this)
                && allAudios.isEmpty()) {
            loadAudioData(false);
        } else if (binding != null
                && StoragePermissions.hasAccess(this)
                && needsRefreshOnResume) {
            loadAudioData(true);
        } else if (binding != null && permissionRequestInFlight) {
            showBlankContent();
        } else if (binding != null && !StoragePermissions.hasAccess(this)) {
            showPermissionState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Preview playback is stopped whenever the screen leaves the foreground.
        stopPreview();

        // A reload carries over documents added by handleSystemAudioPicked. The system picker
        // still skips one pause. Every other pause marks the list stale.
        if (suppressNextResumeRefresh) {
            suppressNextResumeRefresh = false;
            return;
        }

        needsRefreshOnResume = true;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPreview();
        // Nulling binding makes isUiAlive false, so a load result or delayed keyboard task that
        // arrives after destruction is dropped.
        executor.shutdown();
        binding = null;
    }

    private void setupSystemBars() {
        // The same dark colour is used for both system bars. Passing false to the light-appearance
        // setters below keeps the bar icons light so they stay visible on it.
        int color = Color.rgb(18, 18, 24);

        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);

        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(
                        getWindow(),
                        getWindow().getDecorView()
                );

        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupViews() {
        binding.btnBack.setOnClickListener(v -> handleBack());

        // The Next button only exists in multi-select mode; single mode acts on the first tap.
        binding.btnNext.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        binding.btnNext.setOnClickListener(v -> openTargetWithSelection());

        binding.btnSort.setOnClickListener(v -> showSortDialog());

        binding.btnSearch.setOnClickListener(v -> showSearchPage());
        binding.btnSearchBack.setOnClickListener(v -> hideSearchPage());
        binding.btnSearchClear.setOnClickListener(v -> binding.etSearch.setText(""));

        binding.tabAll.setOnClickListener(v -> showAllTab());
        binding.tabFolders.setOnClickListener(v -> showFoldersTab());

        binding.btnAuthorize.setOnClickListener(v -> requestOrOpenSettings());
        // The storage row opens the system document picker for files the MediaStore query does not
        // return.
        binding.storageRow.setOnClickListener(v -> openSystemAudioPicker());

        binding.folderBreadcrumb.setOnClickListener(v -> {
            // Inside a folder the breadcrumb goes back up to the folder list; at the root it does
            // nothing.
            if (currentFolder != null) {
                showFolderRoot();
            }
        });

        // audioAdapter serves both the All tab in rvAudio and a single folder's tracks in
        // rvFolder. Each view method reattaches it and replaces its items.
        audioAdapter = new LocalAudioAdapter(
                multiSelect,
                new LocalAudioAdapter.OnAudioActionListener() {
                    @Override
                    public void onPlayPause(LocalAudioItem audio) {
                        togglePreview(audio);
                    }

                    @Override
                    public void onItemClick(LocalAudioItem audio) {
                        if (multiSelect) {
                            toggleAudioSelection(audio);
                        } else {
                            openSingleTarget(audio);
                        }
                    }
                }
        );

        // The search adapter has its own item list, and its selection and playing marks are kept
        // in step with audioAdapter.
        searchAdapter = new LocalAudioAdapter(
                multiSelect,
                new LocalAudioAdapter.OnAudioActionListener() {
                    @Override
                    public void onPlayPause(LocalAudioItem audio) {
                        togglePreview(audio);
                    }

                    @Override
                    public void onItemClick(LocalAudioItem audio) {
                        if (multiSelect) {
                            toggleAudioSelection(audio);
                            searchAdapter.setSelectedIds(selectedAudios.keySet());
                        } else {
                            openSingleTarget(audio);
                        }
                    }
                }
        );

        // Tapping a folder replaces the folder list in rvFolder with that folder's tracks.
        folderAdapter = new LocalAudioFolderAdapter(folder -> showFolderAudios(folder));

        binding.rvAudio.setLayoutManager(new LinearLayoutManager(this));
        binding.rvAudio.setAdapter(audioAdapter);

        binding.rvFolder.setLayoutManager(new LinearLayoutManager(this));
        binding.rvFolder.setAdapter(folderAdapter);

        binding.rvSearch.setLayoutManager(new LinearLayoutManager(this));
        binding.rvSearch.setAdapter(searchAdapter);

        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list is filtered on every keystroke, and the clear button is only shown
                // while there is text to clear.
                filterSearchResults(s != null ? s.toString() : "");
                binding.btnSearchClear.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Back unwinds one level at a time: search page, then folder contents, then folder root back
     * to the All tab, and only then closes the screen.
     */
    private void handleBack() {
        if (inSearchMode) {
            hideSearchPage();
            return;
        }

        if (showingFolders && currentFolder != null) {
            showFolderRoot();
            return;
        }

        if (showingFolders) {
            showAllTab();
            return;
        }

        finish();
    }

    /**
     * Before the first request the dialog can always be shown. After that, it is only offered if
     * the system says a rationale should be shown for at least one permission. Otherwise the
     * request is treated as blocked and the app's Settings page is used.
     */
    private boolean canShowPermissionDialog() {
        if (!permissionRequestedOnce) {
            return true;
        }

        for (String permission : StoragePermissions.getPermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }

        return false;
    }

    private void requestOrOpenSettings() {
        if (canShowPermissionDialog()) {
            permissionRequestedOnce = true;
            permissionRequestInFlight = true;
            permissionLauncher.launch(StoragePermissions.getPermissions());
        } else {
            // Opens this app's details page in system Settings, where the user can grant storage
            // access by hand.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    private void openSystemAudioPicker() {
        stopPreview();
        // Set before launching, so the onPause caused by the picker is skipped and does not mark
        // the list stale.
        suppressNextResumeRefresh = true;
        systemAudioPicker.launch(new String[]{"audio/*"});
    }

    /**
     * Hides every content view, used while the permission dialog is open.
     */
    private void showBlankContent() {
        binding.permissionState.setVisibility(View.GONE);
        binding.emptyState.setVisibility(View.GONE);
        binding.rvAudio.setVisibility(View.GONE);
        binding.folderContent.setVisibility(View.GONE);
    }

    /**
     * A snapshot of the selection, tab, folder and picked documents is taken on the UI thread
     * first. The worker then queries MediaStore, merges the picked documents, sorts and groups.
     * The results are applied on the UI thread. Example: with keepSelection true and three tracks
     * selected, the same three stay selected if the new query still contains them.
     */
    private void loadAudioData(boolean keepSelection) {
        // Drops a call made while a load is running, such as the one from the first onResume right
        // after onCreate.
        if (loadingAudioData) {
            return;
        }

        loadingAudioData = true;
        // Cleared at the start, so a pause during the load marks the list stale again.
        needsRefreshOnResume = false;

        // The selection is copied because selectedAudios is cleared and rebuilt on the UI thread
        // once the new list arrives.
        Map<Long, LocalAudioItem> previousSelected = new LinkedHashMap<>(selectedAudios);
        boolean wasShowingFolders = showingFolders;
        LocalAudioFolder previousFolder = currentFolder;
        // Only the path is kept because folder objects are rebuilt, so the old instance cannot be
        // found in the new list.
        String previousFolderPath = previousFolder != null ? previousFolder.getPath() : null;
        // Picked documents are not in MediaStore, so they are carried into the fresh list.
        List<LocalAudioItem> pickedDocuments = new ArrayList<>();
        for (LocalAudioItem item : allAudios) {
            // A negative id marks an item created by createAudioItemFromUri.
            if (item.getId() < 0) {
                pickedDocuments.add(item);
            }
        }

        // Shows the list view while loading so that stale empty or permission views disappear.
        showLoadingList();

        executor.execute(() -> {
            List<LocalAudioItem> fresh = queryLocalAudios();
            for (LocalAudioItem item : pickedDocuments) {
                // A picked document is only re-added if MediaStore did not return the same file,
                // matched by URI or by name together with size or duration.
                if (findExistingAudioInList(item, fresh) == null) {
                    fresh.add(item);
                }
            }
            // Sorted off the UI thread with the current sortMode, so folder order in buildFolders
            // follows the same order.
            sortAudios(fresh);

            List<LocalAudioFolder> freshFolders = buildFolders(fresh);

            runOnUiThread(() -> {
                // Results are discarded if the activity was destroyed or is finishing while the
                // query ran.
                if (!isUiAlive()) {
                    return;
                }

                loadingAudioData = false;

                allAudios.clear();
                allAudios.addAll(fresh);

                folders.clear();
                folders.addAll(freshFolders);

                if (keepSelection) {
                    // Keeping the selection re-matches the old items against the new list;
                    // otherwise the selection is emptied and the adapter is told about it.
                    restoreSelection(previousSelected);
                } else {
                    selectedAudios.clear();
                    audioAdapter.setSelectedIds(new HashSet<>());
                }

                // A folder that no longer exists after the reload yields null, which shows the
                // folder root.
                currentFolder = previousFolderPath != null
                        ? findFolderByPath(previousFolderPath)
                        : null;

                // Both tab methods rebind the adapters and refresh the empty and content
                // visibility for the new lists.
                if (wasShowingFolders) {
                    showFoldersTab();
                } else {
                    showAllTab();
                }

                updateNextButton();
            });
        });
    }

    /**
     * Old items are matched to their instances in the new allAudios, and items that no longer
     * match are dropped. Example: three selected tracks with one deleted from storage leave two
     * selected, in their original order.
     */
    private void restoreSelection(Map<Long, LocalAudioItem> previousSelected) {
        selectedAudios.clear();

        for (LocalAudioItem oldItem : previousSelected.values()) {
            LocalAudioItem match = findExistingAudioInList(oldItem, allAudios);
            if (match != null) {
                selectedAudios.put(match.getId(), match);
            }
        }

        audioAdapter.setSelectedIds(selectedAudios.keySet());
    }

    private void showLoadingList() {
        binding.permissionState.setVisibility(View.GONE);
        binding.emptyState.setVisibility(View.GONE);
        binding.rvAudio.setVisibility(View.VISIBLE);
        binding.folderContent.setVisibility(View.GONE);
    }

    /**
     * Runs on the executor. It reads every row flagged as music and turns each one into a
     * LocalAudioItem with a content URI built from its MediaStore id.
     */
    private List<LocalAudioItem> queryLocalAudios() {
        List<LocalAudioItem> result = new ArrayList<>();

        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DATA
        };

        // Only rows whose IS_MUSIC column is non-zero are returned.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "!=0";
        String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";

        try (Cursor cursor = getContentResolver().query(
                collection,
                projection,
                selection,
                null,
                sortOrder
        )) {
            // A null cursor yields an empty list, which later shows the empty state.
            if (cursor == null) {
                return result;
            }

            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
            int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            int mimeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
            int dateIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String name = cursor.getString(nameIndex);
                long duration = cursor.getLong(durationIndex);
                long size = cursor.getLong(sizeIndex);
                String mime = cursor.getString(mimeIndex);
                long date = cursor.getLong(dateIndex);
                String path = cursor.getString(dataIndex);

                // The content URI is built from the collection and row id; this URI is what later
                // gets previewed and handed onward.
                Uri uri = ContentUris.withAppendedId(collection, id);

                String format = getFormat(name, mime);
                // The folder is taken from the DATA file path, so tracks are grouped by the
                // directory they sit in.
                String folderPath = getFolderPath(path);
                String folderName = getFolderName(folderPath);

                result.add(new LocalAudioItem(
                        id,
                        uri,
                        null,
                        name,
                        duration,
                        size,
                        format,
                        folderName,
                        folderPath,
                        date
                ));
            }

        } catch (Exception ignored) {
        }

        return result;
    }

    private void sortAudios(List<LocalAudioItem> list) {
        Comparator<LocalAudioItem> comparator;

        switch (sortMode) {
            case SONG_NAME:
                // Names are compared after trimming and lower-casing, so "  Beat" sorts next to
                // "beat" and null names sort first as empty strings.
                comparator = (left, right) -> normalizeName(left.getName())
                        .compareTo(normalizeName(right.getName()));
                break;

            case DURATION:
                // Right is compared before left to get descending order, so a 300000 ms track
                // comes before a 120000 ms one.
                comparator = (left, right) -> Long.compare(
                        right.getDurationMs(),
                        left.getDurationMs()
                );
                break;

            case TIME_ADDED:
            default:
                comparator = (left, right) -> Long.compare(
                        right.getDateAddedSeconds(),
                        left.getDateAddedSeconds()
                );
                break;
        }

        // Collections.sort is stable, so items with equal keys keep their previous relative order.
        Collections.sort(list, comparator);
    }

    private String normalizeName(String value) {
        // Null becomes an empty string so comparisons and contains checks never see null.
        return value == null ? "" : value.trim().toLowerCase(Locale.US);
    }

    /**
     * Folders are keyed by path in a LinkedHashMap, so they appear in the order of their first
     * track in the sorted list. Every item with an empty path falls into one shared folder.
     */
    private List<LocalAudioFolder> buildFolders(List<LocalAudioItem> audios) {
        Map<String, LocalAudioFolder> map = new LinkedHashMap<>();

        for (LocalAudioItem item : audios) {
            String path = item.getFolderPath();
            LocalAudioFolder folder = map.get(path);

            if (folder == null) {
                folder = new LocalAudioFolder(item.getFolderName(), path);
                map.put(path, folder);
            }

            folder.addAudio(item);
        }

        return new ArrayList<>(map.values());
    }

    private String getFolderName(String folderPath) {
        // Example: "/storage/emulated/0/Music" gives "Music". An empty path, or a root path whose
        // File name is empty, gives "Unknown".
        if (folderPath == null || folderPath.isEmpty()) {
            return "Unknown";
        }

        String name = new File(folderPath).getName();
        return name == null || name.isEmpty() ? "Unknown" : name;
    }

    private String getFolderPath(String filePath) {
        // Example: "/storage/emulated/0/Music/a.mp3" gives "/storage/emulated/0/Music". A bare
        // "a.mp3" has no parent and gives "".
        if (filePath == null || filePath.isEmpty()) {
            return "";
        }

        File parent = new File(filePath).getParentFile();
        return parent != null ? parent.getAbsolutePath() : "";
    }

    /**
     * Example: "song.mp3" gives "MP3". "song." has nothing after the dot, so the MIME type is used
     * instead, where "audio/mpeg" gives "MPEG". With neither available, the result is "AUDIO".
     */
    private String getFormat(String name, String mimeType) {
        if (name != null) {
            int dot = name.lastIndexOf('.');
            if (dot >= 0 && dot < name.length() - 1) {
                return name.substring(dot + 1).toUpperCase(Locale.US);
            }
        }

        if (mimeType != null && mimeType.contains("/")) {
            return mimeType.substring(mimeType.indexOf('/') + 1).toUpperCase(Locale.US);
        }

        return "AUDIO";
    }

    private void showAllTab() {
        // Switching to the All tab forgets the open folder, so returning to Folders starts at the
        // root.
        showingFolders = false;
        currentFolder = null;

        updateTabs(false);

        if (!StoragePermissions.hasAccess(this)) {
            showPermissionState();
            return;
        }

        // The adapter is reattached because showFolderAudios may have moved it onto rvFolder.
        audioAdapter.setItems(allAudios);
        binding.rvAudio.setAdapter(audioAdapter);
        updateContentState();
    }

    private void showFoldersTab() {
        // currentFolder is kept here, so loadAudioData can return to the folder that was open
        // before the reload.
        showingFolders = true;

        updateTabs(true);

        if (!StoragePermissions.hasAccess(this)) {
            showPermissionState();
            return;
        }

        if (currentFolder == null) {
            showFolderRoot();
        } else {
            showFolderAudios(currentFolder);
        }

        updateContentState();
    }

    private void updateTabs(boolean foldersShown) {
        // Colours are ARGB: the active tab label is opaque white and the other is grey.
        binding.tvTabAll.setTextColor(foldersShown ? 0xFF999999 : 0xFFFFFFFF);
        binding.tvTabFolders.setTextColor(!foldersShown ? 0xFF999999 : 0xFFFFFFFF);

        // INVISIBLE rather than GONE keeps the indicator's space, so the tab layout does not
        // shift.
        binding.indicatorAll.setVisibility(foldersShown ? View.INVISIBLE : View.VISIBLE);
        binding.indicatorFolders.setVisibility(!foldersShown ? View.INVISIBLE : View.VISIBLE);
    }

    private void showFolderRoot() {
        // Clearing currentFolder is what puts the folders tab at its root.
        currentFolder = null;

        folderAdapter.setItems(folders);
        binding.rvFolder.setAdapter(folderAdapter);

        binding.ivFolderBack.setVisibility(View.GONE);
        // The breadcrumb shows the folder count at the root and the folder name inside one.
        binding.tvFolderBreadcrumb.setText(getString(R.string.folder_count_format, folders.size()));
        setBreadcrumbTextMargin(false);

        updateContentState();
    }

    private void showFolderAudios(LocalAudioFolder folder) {
        currentFolder = folder;

        // Replaces audioAdapter's items with this folder's tracks and shows them in rvFolder.
        // showAllTab later restores the full list.
        audioAdapter.setItems(folder.getAudios());
        binding.rvFolder.setAdapter(audioAdapter);

        binding.ivFolderBack.setVisibility(View.VISIBLE);
        binding.tvFolderBreadcrumb.setText(getString(R.string.folder_breadcrumb_format, folder.getName()));
        setBreadcrumbTextMargin(true);

        updateContentState();
    }

    private void setBreadcrumbTextMargin(boolean showBackIcon) {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) binding.tvFolderBreadcrumb.getLayoutParams();

        // Adds an 8 dp gap only when the back icon is visible beside the text.
        params.leftMargin = showBackIcon ? dpToPx(8) : 0;
        binding.tvFolderBreadcrumb.setLayoutParams(params);
    }

    private void showPermissionState() {
        stopPreview();

        binding.permissionState.setVisibility(View.VISIBLE);
        binding.emptyState.setVisibility(View.GONE);
        binding.rvAudio.setVisibility(View.GONE);
        binding.folderContent.setVisibility(View.GONE);

        // The label follows the same check that requestOrOpenSettings uses, so the button text
        // matches what a tap will do.
        binding.btnAuthorize.setText(
                canShowPermissionDialog()
                        ? R.string.authorize_now
                        : R.string.open_settings
        );
    }

    /**
     * The All tab judges emptiness by the adapter's item count. The folders tab uses the folder
     * list at the root or the folder's tracks inside one. Exactly one of the empty view, folder
     * content or audio list is shown.
     */
    private void updateContentState() {
        if (!StoragePermissions.hasAccess(this)) {
            showPermissionState();
            return;
        }

        boolean empty;

        if (showingFolders) {
            List<?> list = currentFolder == null
                    ? folders
                    : currentFolder.getAudios();

            empty = list.isEmpty();
        } else {
            empty = audioAdapter.getItemCount() == 0;
        }

        binding.permissionState.setVisibility(View.GONE);
        binding.emptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
        binding.folderContent.setVisibility(showingFolders && !empty ? View.VISIBLE : View.GONE);
        binding.rvAudio.setVisibility(!showingFolders && !empty ? View.VISIBLE : View.GONE);
    }

    private void showSearchPage() {
        inSearchMode = true;

        stopPreview();

        binding.searchContent.setVisibility(View.VISIBLE);
        binding.mainContent.setVisibility(View.GONE);

        // Clearing the text fires the TextWatcher, which already loads allAudios. The explicit
        // setItems covers the case where the text was already empty and no change is reported.
        binding.etSearch.setText("");
        // Selection marks are synced first, since selections made on the main list did not touch
        // this adapter's items.
        searchAdapter.setSelectedIds(selectedAudios.keySet());
        searchAdapter.setItems(allAudios);
        binding.btnSearchClear.setVisibility(View.GONE);

        binding.etSearch.requestFocus();
        // The keyboard is requested 120 ms later so that focus has settled. The check skips the
        // call if the activity went away in the meantime.
        binding.etSearch.postDelayed(() -> {
            if (!isUiAlive()) {
                return;
            }

            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.showSoftInput(binding.etSearch, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 120L);
    }

    private void hideSearchPage() {
        inSearchMode = false;

        stopPreview();

        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(binding.etSearch.getWindowToken(), 0);
        }

        binding.searchContent.setVisibility(View.GONE);
        binding.mainContent.setVisibility(View.VISIBLE);

        // The main list is rebuilt so selections made while searching show there too.
        refreshCurrentList();
    }

    /**
     * Matching is a case-insensitive substring test over every loaded track, whatever tab is
     * active. Example: "rock" matches "Classic Rock.mp3" and "ROCKY.wav". Blank or whitespace-only
     * input shows all tracks.
     */
    private void filterSearchResults(String query) {
        String lower = normalizeName(query);

        if (lower.isEmpty()) {
            searchAdapter.setItems(allAudios);
            return;
        }

        List<LocalAudioItem> filtered = new ArrayList<>();

        for (LocalAudioItem item : allAudios) {
            String name = normalizeName(item.getName());
            if (name.contains(lower)) {
                filtered.add(item);
            }
        }

        searchAdapter.setItems(filtered);
    }

    private void showSortDialog() {
        AudioPickerSortDialog dialog = new AudioPickerSortDialog(
                this,
                sortMode,
                mode -> {
                    // The chosen mode is stored before re-sorting so that later reloads keep using
                    // it.
                    sortMode = mode;
                    sortCurrentData();
                }
        );

        dialog.show();
    }

    /**
     * Sorts in place and rebuilds folders so their order follows the new mode. The open folder is
     * re-found by path because the old folder object is no longer in the list.
     */
    private void sortCurrentData() {
        sortAudios(allAudios);
        folders.clear();
        folders.addAll(buildFolders(allAudios));

        if (currentFolder != null) {
            currentFolder = findFolderByPath(currentFolder.getPath());
        }

        refreshCurrentList();
    }

    /**
     * Redraws the visible view from current data. If the open folder no longer exists, the folder
     * root is shown instead.
     */
    private void refreshCurrentList() {
        if (showingFolders) {
            if (currentFolder == null) {
                showFolderRoot();
            } else {
                LocalAudioFolder refreshed = findFolderByPath(currentFolder.getPath());
                if (refreshed != null) {
                    showFolderAudios(refreshed);
                } else {
                    showFolderRoot();
                }
            }
        } else {
            showAllTab();
        }
    }

    /**
     * Returns the first folder with an equal path, or null when none matches.
     */
    private LocalAudioFolder findFolderByPath(String path) {
        for (LocalAudioFolder folder : folders) {
            if (folder.getPath().equals(path)) {
                return folder;
            }
        }

        return null;
    }

    /**
     * The read grant is kept first, then the file is turned into an item and merged unless it
     * matches a loaded track. Multi mode adds it to the selection; single mode opens the target
     * right away.
     */
    private void handleSystemAudioPicked(Uri uri) {
        persistReadPermission(uri);

        LocalAudioItem picked = createAudioItemFromUri(uri);
        LocalAudioItem existing = findExistingAudio(picked);

        if (existing == null) {
            // The new item is inserted and the list is re-sorted, then folders are rebuilt so the
            // picked file also appears in the folders tab.
            allAudios.add(0, picked);
            sortAudios(allAudios);

            folders.clear();
            folders.addAll(buildFolders(allAudios));
        } else {
            picked = existing;
        }

        if (multiSelect) {
            // This adds rather than toggles, so picking an already selected file keeps it
            // selected.
            selectAudio(picked);
            refreshCurrentList();
        } else {
            openSingleTarget(picked);
        }
    }

    /**
     * Size and duration come from the provider and metadata, falling back to 0. The format is
     * derived from the name alone. A missing name becomes "audio_" plus the current millis.
     */
    private LocalAudioItem createAudioItemFromUri(Uri uri) {
        String name = getDisplayName(uri);

        if (name == null || name.isEmpty()) {
            name = "audio_" + System.currentTimeMillis();
        }

        long size = getOpenableSize(uri);
        long duration = getAudioDuration(uri);
        String format = getFormat(name, null);

        // Negative id keeps picked documents apart from MediaStore ids
        return new LocalAudioItem(
                -System.currentTimeMillis(),
                uri,
                null,
                name,
                duration,
                size,
                format,
                "Unknown",
                "",
                System.currentTimeMillis() / 1000L
        );
    }

    /**
     * Matches against the currently loaded list only.
     */
    private LocalAudioItem findExistingAudio(LocalAudioItem target) {
        return findExistingAudioInList(target, allAudios);
    }

    // Same URI, or same name with equal size or durations within one second
    private LocalAudioItem findExistingAudioInList(
            LocalAudioItem target,
            List<LocalAudioItem> source
    ) {
        // URI strings are compared first, so the same document picked twice is found even when
        // size and duration are unknown.
        String targetUri = target.getUri().toString();
        String targetName = normalizeName(target.getName());

        for (LocalAudioItem item : source) {
            if (targetUri.equals(item.getUri().toString())) {
                return item;
            }

            // Empty names never match by name, and an unknown size or duration of 0 is ignored
            // rather than treated as equal. Example: durations of 180000 and 180900 ms differ by
            // 900, which is within 1000, so they match.
            if (!targetName.isEmpty()
                    && targetName.equals(normalizeName(item.getName()))) {
                if (target.getSizeBytes() > 0
                        && item.getSizeBytes() > 0
                        && target.getSizeBytes() == item.getSizeBytes()) {
                    return item;
                }

                if (target.getDurationMs() > 0
                        && item.getDurationMs() > 0
                        && Math.abs(target.getDurationMs() - item.getDurationMs()) <= 1000L) {
                    return item;
                }
            }
        }

        return null;
    }

    private void persistReadPermission(Uri uri) {
        try {
            // A persistable grant keeps the URI readable after this screen and the process end.
            // Providers that do not offer one throw, and the error is ignored.
            getContentResolver().takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            );
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the provider's display name, or null if the query fails or has no such column.
     */
    private String getDisplayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(
                uri,
                new String[]{OpenableColumns.DISPLAY_NAME},
                null,
                null,
                null
        )) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Returns the size in bytes, or 0 when it is unknown. findExistingAudioInList treats 0 as no
     * information.
     */
    private long getOpenableSize(Uri uri) {
        try (Cursor cursor = getContentResolver().query(
                uri,
                new String[]{OpenableColumns.SIZE},
                null,
                null,
                null
        )) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (index >= 0) {
                    return cursor.getLong(index);
                }
            }
        } catch (Exception ignored) {
        }

        return 0L;
    }

    /**
     * The duration metadata is a millisecond string. A missing value, a parse failure or an
     * unreadable source all give 0, and the retriever is always released in finally.
     */
    private long getAudioDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(this, uri);
            String duration = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION
            );

            return duration != null ? Long.parseLong(duration) : 0L;
        } catch (Exception e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Flips the item's membership in the selection and pushes the new id set to both adapters and
     * the Next button.
     */
    private void toggleAudioSelection(LocalAudioItem item) {
        if (selectedAudios.containsKey(item.getId())) {
            selectedAudios.remove(item.getId());
        } else {
            selectedAudios.put(item.getId(), item);
        }

        audioAdapter.setSelectedIds(selectedAudios.keySet());

        if (searchAdapter != null) {
            searchAdapter.setSelectedIds(selectedAudios.keySet());
        }

        updateNextButton();
    }

    /**
     * Adding an item that is already selected only replaces it under the same id, so the count
     * does not change.
     */
    private void selectAudio(LocalAudioItem item) {
        selectedAudios.put(item.getId(), item);
        audioAdapter.setSelectedIds(selectedAudios.keySet());

        if (searchAdapter != null) {
            searchAdapter.setSelectedIds(selectedAudios.keySet());
        }

        updateNextButton();
    }

    private void updateNextButton() {
        int count = selectedAudios.size();
        // Example: three selected tracks give an enabled button at full opacity; none gives a
        // disabled button at 0.45 alpha.
        binding.btnNext.setText(getString(R.string.next_with_count_format, count));
        binding.btnNext.setEnabled(count > 0);
        binding.btnNext.setAlpha(count > 0 ? 1.0f : 0.45f);
    }

    /**
     * Preview stops before leaving. In both branches this screen finishes, so it does not stay on
     * the back stack.
     */
    private void openSingleTarget(LocalAudioItem item) {
        stopPreview();

        if (TARGET_RETURN_SELECTION.equals(target)) {
            // return_selection sets both the single URI and a one-item list, so callers can read
            // either extra.
            ArrayList<String> uris = new ArrayList<>();
            uris.add(item.getUri().toString());

            Intent result = new Intent();
            result.putExtra(EXTRA_AUDIO_URI, item.getUri().toString());
            result.putStringArrayListExtra(EXTRA_AUDIO_URIS, uris);

            setResult(RESULT_OK, result);
            finish();
            return;
        }

        Intent intent = buildTargetIntent();
        intent.putExtra(EXTRA_AUDIO_URI, item.getUri().toString());

        startActivity(intent);
        finish();
    }

    /**
     * Does nothing with an empty selection. Otherwise the URIs are collected in the order they
     * were selected.
     */
    private void openTargetWithSelection() {
        if (selectedAudios.isEmpty()) {
            return;
        }

        stopPreview();

        ArrayList<String> uris = new ArrayList<>();

        for (LocalAudioItem item : selectedAudios.values()) {
            uris.add(item.getUri().toString());
        }

        if (TARGET_RETURN_SELECTION.equals(target)) {
            Intent result = new Intent();
            result.putStringArrayListExtra(EXTRA_AUDIO_URIS, uris);

            setResult(RESULT_OK, result);
            finish();
            return;
        }

        Intent intent = buildTargetIntent();
        intent.putStringArrayListExtra(EXTRA_AUDIO_URIS, uris);

        startActivity(intent);
        finish();
    }

    /**
     * A class named in EXTRA_TARGET_CLASS wins. If it is blank or cannot be loaded, the target
     * string is mapped instead, and anything unmapped opens the editor.
     */
    private Intent buildTargetIntent() {
        String className = getIntent().getStringExtra(EXTRA_TARGET_CLASS);

        if (className != null && !className.trim().isEmpty()) {
            try {
                return new Intent(this, Class.forName(className));
            } catch (Exception ignored) {
            }
        }

        Class<?> targetClass;

        if (TARGET_MULTI_TRACK.equals(target)) {
            targetClass = MultiTrackEditActivity.class;
        } else if (TARGET_MERGE.equals(target)) {
            targetClass = AudioMergerActivity.class;
        } else if (TARGET_MIX.equals(target)) {
            targetClass = AudioMixerActivity.class;
        } else {
            targetClass = AudioEditorActivity.class;
        }

        return new Intent(this, targetClass);
    }

    /**
     * Tapping the playing item stops it. Tapping another item stops the current player before
     * starting a new one, so at most one preview plays. prepare runs synchronously on the UI
     * thread.
     */
    private void togglePreview(LocalAudioItem item) {
        if (playingId == item.getId()) {
            stopPreview();
            return;
        }

        stopPreview();

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, item.getUri());

            // When the track ends, the player is released and the play marks are cleared.
            mediaPlayer.setOnCompletionListener(mp -> stopPreview());

            mediaPlayer.prepare();
            mediaPlayer.start();

            playingId = item.getId();
            audioAdapter.setPlayingId(playingId);

            if (searchAdapter != null) {
                searchAdapter.setPlayingId(playingId);
            }

        } catch (Exception e) {
            // On any setup failure the half-built player is released and the user gets a short
            // notice.
            stopPreview();
            Toast.makeText(this, R.string.audio_preview_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Can be called repeatedly: with no player it only resets playingId and the adapters. The
     * adapter null checks allow it to run before setupViews has created them.
     */
    private void stopPreview() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                mediaPlayer.release();
            } catch (Exception ignored) {
            }

            mediaPlayer = null;
        }

        playingId = -1L;

        if (audioAdapter != null) {
            audioAdapter.setPlayingId(-1L);
        }

        if (searchAdapter != null) {
            searchAdapter.setPlayingId(-1L);
        }
    }

    private int dpToPx(int dp) {
        // Example: 8 dp at a density of 2.75 gives 22 px after rounding.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Guards callbacks that run after a delay or a background task against a destroyed or
     * finishing activity.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }
}
