/*
 * Lets the user pick an audio file, copies it into the app's audio directory, loads its tags and
 * embedded cover into editable fields, and writes an edited MP3 through an FFmpeg command built
 * from those fields. Picking runs on a worker thread that copies, probes and reads the file, then
 * posts one block to the main thread that swaps in the new source path, fills the fields and
 * enables Save and Play. The source path, display name, duration and the three cover values
 * (hasCoverArt, coverRemoved, coverImagePath) are shared between loading and saving, and the cover
 * values pick the command's cover branch. Save first shows a name dialog, then runs FFmpeg; on
 * success the output is recorded as a project and opened. A global layout listener detects the
 * soft keyboard closing, drops input focus and re-clamps the scroll position.
 */
package com.welteno.audio.editor.ui.metadataeditor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.NestedScrollView;

import androidx.activity.result.contract.ActivityResultContracts;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityMetadataEditorBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import helpers.ActivityResultHelper;

import app.files.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Owns a private copy of the chosen source audio, which is deleted when another file replaces it
 * or when the activity is destroyed.
 */
public class MetadataEditorActivity extends AdAwareActivity {

    /**
     * Used for both the status and navigation bars, with light bar appearance turned off so the
     * system icons draw light on this dark color.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;

    private ActivityMetadataEditorBinding binding;
    /**
     * Created fresh for each play in playAudio, then released and set to null in stopPlayback.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Worker threads post every UI change through this handler, and each posted block rechecks
     * isUiAlive because the activity may be finishing by the time it runs.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Absolute path of the private copy made in processSelectedAudio; it stays null until the
     * first successful load, which the picker callback and error paths test to decide whether to
     * finish.
     */
    private String audioFilePath;
    /**
     * Taken from MediaUtils.getDuration, or from AudioEngine when that gives 0 or less; passed to
     * FFmpeg for progress percentages and stored with the saved project.
     */
    private long audioDurationMs;
    /**
     * The provider's display name with any path part stripped, or a generated "audio_<millis>"
     * name; its extension is dropped when the output base name is built.
     */
    private String displayName;
    /**
     * Set only by the save dialog callback; when non-null, onSaveClicked sanitizes it with the
     * display base name as the fallback.
     */
    private String exportName;
    /**
     * Path of the JPEG written by handleSelectedImage; null when no new cover has been picked or
     * after the cover is removed.
     */
    private String coverImagePath;

    private EditText etTitle, etArtist, etAlbum, etGenre, etYear, etTrack;
    private EditText etAlbumArtist, etComposer, etLyrics, etDiscNumber;
    private EditText etBpm, etCopyright, etComment;

    /**
     * Kept so onDestroy can unregister this same instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the result API requires. A cancelled pick finishes the activity only when no audio is loaded
     * yet: backing out of the first pick closes the editor, while cancelling a later change keeps
     * the current file.
     */
    private final ActivityResultLauncher<String[]> audioPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
                if (uri != null) {
                    processSelectedAudio(uri);
                } else if (audioFilePath == null) {
                    finish();
                }
            });

    /**
     * A cancelled image pick leaves the current cover state unchanged.
     */
    private final ActivityResultLauncher<String[]> imagePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
                if (uri != null) {
                    handleSelectedImage(uri);
                }
            });

    /**
     * True only when the loaded file had embedded art that decoded to a bitmap; coverRemoved below
     * is set by the remove button and cleared by a new cover or a new audio file.
     */
    private boolean hasCoverArt = false;
    private boolean coverRemoved = false;
    /**
     * Tracks whether mediaPlayer was started; the play button toggles on it.
     */
    private boolean isPlaying = false;
    /**
     * Keyboard state from the previous layout pass, so the listener reacts only to an
     * open-to-closed change.
     */
    private boolean keyboardVisible = false;

    /**
     * Raw string resource id, read with getString and passed as the second argument to
     * sanitizeFileName when the default export name is built.
     */
    private static final int MODULE_NAME_RES = 2131886353;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMetadataEditorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupSystemBars();
        bindIncludedFields();
        setupKeyboardFocusHandling();
        setupToolbar();
        setupCoverControls();
        setupPlaybackButton();

        // Save stays disabled and dimmed until processSelectedAudio has loaded a file;
        // setupPlaybackButton does the same for the play button.
        binding.btnSave.setEnabled(false);
        binding.btnSave.setAlpha(0.5f);

        // An "audio_uri" string extra loads that file at once; without it nothing is loaded and
        // Save stays disabled until a file is picked with the change-audio button.
        String audioUriStr = getIntent().getStringExtra("audio_uri");
        if (audioUriStr != null) {
            processSelectedAudio(Uri.parse(audioUriStr));
        }
    }

    private void setupSystemBars() {
        Window window = getWindow();
        window.setStatusBarColor(COLOR_BACKGROUND);
        window.setNavigationBarColor(COLOR_BACKGROUND);

        final WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void bindIncludedFields() {
        etTitle = findViewById(R.id.et_title);
        etArtist = findViewById(R.id.et_artist);
        etAlbum = findViewById(R.id.et_album);
        etGenre = findViewById(R.id.et_genre);
        etYear = findViewById(R.id.et_year);
        etTrack = findViewById(R.id.et_track);
        etAlbumArtist = findViewById(R.id.et_album_artist);
        etComposer = findViewById(R.id.et_composer);
        etLyrics = findViewById(R.id.et_lyrics);
        etDiscNumber = findViewById(R.id.et_discnumber);
        etBpm = findViewById(R.id.et_bpm);
        etCopyright = findViewById(R.id.et_copyright);
        etComment = findViewById(R.id.et_comment);
    }

    private void setupKeyboardFocusHandling() {
        final View rootView = binding.getRoot();
        // Lets the container hold focus, so clearInputFocus can park focus there instead of on an
        // EditText.
        binding.contentContainer.setFocusableInTouchMode(true);

        keyboardLayoutListener = () -> {
            if (!isUiAlive()) return;
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);

            // The keyboard height is estimated as root height minus the visible frame height, and
            // over 15% of the root height counts as open. Example: a 2400 px root with a 1500 px
            // visible frame gives 900 px, above the 360 px limit, so open; a 100 px gap from
            // system bars stays below it.
            int screenHeight = rootView.getRootView().getHeight();
            int visibleHeight = r.height();
            int keypadHeight = screenHeight - visibleHeight;

            boolean keyboardNowOpen = keypadHeight > screenHeight * 0.15f;

            // Runs only on the change from open to closed, not on every layout pass.
            if (keyboardVisible && !keyboardNowOpen) {
                clearInputFocus();
                fixScrollAfterKeyboardHidden();
            }

            keyboardVisible = keyboardNowOpen;
        };

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    private void clearInputFocus() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        // Every metadata field is cleared as well; null entries are skipped because
        // getMetadataFields returns whatever the fields currently hold.
        for (EditText editText : getMetadataFields()) {
            if (editText != null) {
                editText.clearFocus();
            }
        }
        // Focus moves to the focusable container so that no EditText takes it back.
        binding.contentContainer.requestFocus();
    }

    private void clampContentScroll() {
        if (!isUiAlive()) return;

        // The largest valid offset is container height minus viewport height, floored at 0 when
        // the content fits. Example: content 1800 px and viewport 1200 px give 600; a scrollY of
        // 750 is pulled back to 600.
        int maxScroll = Math.max(0,
                binding.contentContainer.getHeight() - binding.contentScroll.getHeight());

        if (binding.contentScroll.getScrollY() > maxScroll) {
            binding.contentScroll.scrollTo(0, maxScroll);
        } else {
            binding.contentScroll.scrollBy(0, 0);
        }
    }

    /**
     * 键盘收起后强制重新布局，并刷新绘制。
     */
    private void fixScrollAfterKeyboardHidden() {
        if (!isUiAlive()) return;

        final NestedScrollView scrollView = binding.contentScroll;
        // Layout is requested on the scroll view, its container and the root so all three measure
        // again with the space the keyboard gave back.
        scrollView.requestLayout();
        binding.contentContainer.requestLayout();
        binding.getRoot().requestLayout();

        // Clamping and redrawing run twice, after the next layout pass and again 120 ms later, to
        // cover a resize that finishes after the first pass.
        scrollView.post(() -> {
            if (!isUiAlive()) return;
            clampContentScroll();
            forceContentRedraw();
        });

        scrollView.postDelayed(() -> {
            if (!isUiAlive()) return;
            clampContentScroll();
            forceContentRedraw();
        }, 120);
    }

    private void forceContentRedraw() {
        if (!isUiAlive()) return;
        binding.contentContainer.invalidate();
        binding.contentScroll.invalidate();
        binding.getRoot().invalidate();
    }

    /**
     * Order matches the indices used by populateFields and readMetadata, 0 to 12; a new array is
     * built on each call.
     */
    private EditText[] getMetadataFields() {
        return new EditText[]{
                etTitle, etArtist, etAlbum, etGenre, etYear,
                etTrack, etAlbumArtist, etComposer, etLyrics,
                etDiscNumber, etBpm, etCopyright, etComment
        };
    }

    /**
     * Rounds dp times density; for example 16 dp at density 2.75 gives 44 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Checked by every UI callback, including posted runnables and the layout listener; binding is
     * set to null in onDestroy, so the check fails then as well as while the activity is
     * finishing.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private void showLoading(String text) {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        updateLoadingText(text);
    }

    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    private void updateLoadingText(String text) {
        // Can be called from any thread: on the main looper the text is set directly, otherwise
        // the update is posted to mainHandler and rechecks isUiAlive when it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!isUiAlive()) return;
            binding.tvLoadingText.setText(text);
        } else {
            mainHandler.post(() -> {
                if (!isUiAlive()) return;
                binding.tvLoadingText.setText(text);
            });
        }
    }

    private void setupToolbar() {
        // Playback is stopped before finishing so the player is released.
        binding.btnBack.setOnClickListener(v -> {
            stopPlayback();
            finish();
        });

        binding.btnSave.setOnClickListener(v -> {
            stopPlayback();
            // The export name is the display name without its extension, passed to
            // sanitizeFileName together with the string resource. The name confirmed in the
            // dialog is kept in exportName and replaces that base name in onSaveClicked.
            String defaultExportName =
                    MediaUtils.sanitizeFileName(
                            MediaUtils.getBaseName(displayName),
                            getString(MODULE_NAME_RES)
                    );
            // onSaveClicked runs only after the dialog returns a name, so a cancelled dialog
            // writes nothing.
            ActivityResultHelper.showSaveDialog(this, defaultExportName,
                    name -> {
                        exportName = name;
                        onSaveClicked();
                    });
        });

        // Playback stops and focus is cleared before the picker opens; the picked file arrives
        // through audioPickerLauncher.
        binding.btnChangeAudio.setOnClickListener(v -> {
            stopPlayback();
            clearInputFocus();
            launchFilePicker();
        });
    }

    private void launchFilePicker() {
        audioPickerLauncher.launch(new String[]{"audio/*"});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityResultHelper.shouldFinish decides from the result whether this editor closes.
        if (ActivityResultHelper.shouldFinish(requestCode, resultCode, data)) {
            finish();
        }
    }

    private void setupCoverControls() {
        // The change button and the cover image itself both open the image picker.
        View.OnClickListener pickCover = v ->
                imagePickerLauncher.launch(new String[]{"image/*"});
        binding.btnChangeCover.setOnClickListener(pickCover);
        binding.ivCover.setOnClickListener(pickCover);

        // Removal only updates state and the placeholder; the embedded picture is dropped later,
        // by the coverRemoved branch in onSaveClicked.
        binding.btnRemoveCover.setOnClickListener(v -> {
            coverImagePath = null;
            coverRemoved = true;
            showPlaceholderCover();
            binding.btnRemoveCover.setVisibility(View.GONE);
        });
    }

    private void setupPlaybackButton() {
        // Disabled and dimmed until a file is loaded.
        binding.btnPlayPause.setEnabled(false);
        binding.btnPlayPause.setAlpha(0.3f);

        binding.btnPlayPause.setOnClickListener(v -> {
            // Toggles playback; a new play always starts from the beginning, because playAudio
            // builds a new player.
            if (audioFilePath == null) return;
            if (isPlaying) stopPlayback();
            else playAudio();
        });
    }

    private void processSelectedAudio(Uri uri) {
        // The overlay is shown on the main thread before the worker starts.
        showLoading(getString(2131886672) + " 0%");

        // Copying, duration probing and tag reading all run on this worker; all UI work is posted
        // back through mainHandler.
        new Thread(() -> {
            File targetFile = null;
            try {
                File musicDir = MediaUtils.getAppAudioDir(this);
                String resolvedName = getDisplayName(uri);
                if (resolvedName != null) {
                    // Keeps only the part after the last path separator, so the copy lands
                    // directly in musicDir.
                    resolvedName = new File(resolvedName).getName();
                }
                if (resolvedName == null || resolvedName.isEmpty()) {
                    resolvedName = "audio_" + System.currentTimeMillis();
                }

                // The copy is named like "me_src_<millis>_song.flac", so it never reuses the
                // earlier copy's name while that copy still exists.
                targetFile =
                        new File(musicDir, "me_src_" + System.currentTimeMillis() + "_" + resolvedName);
                // On a failed copy the posted block finishes the activity only when no earlier
                // file is loaded, the same rule as a cancelled pick.
                if (!MediaUtils.copyUriToFile(MetadataEditorActivity.this, uri, targetFile)) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(this, 2131886252, Toast.LENGTH_SHORT).show();
                        if (audioFilePath == null) finish();
                    });
                    return;
                }

                String resolvedPath = targetFile.getAbsolutePath();
                final String finalDisplayName = resolvedName;

                // The system duration is tried first; 0 or less is treated as unknown and
                // AudioEngine measures the copied file instead.
                long sysDur = MediaUtils.getDuration(MetadataEditorActivity.this,
                        Uri.fromFile(targetFile));
                if (sysDur <= 0) {
                    sysDur = AudioEngine.getDurationMs(resolvedPath);
                }
                long durationMs = sysDur;

                // All probing reads the local copy, not the original Uri.
                String info = AudioEngine.probeAudioInfo(resolvedPath).describe();
                String[] metadata = readMetadata(resolvedPath);
                byte[] coverBytes = extractEmbeddedArt(resolvedPath);

                mainHandler.post(() -> {
                    // If the activity is gone, the new copy has no owner and is deleted here.
                    if (!isUiAlive()) {
                        new File(resolvedPath).delete();
                        return;
                    }
                    hideLoading();
                    stopPlayback();

                    // Cover state and icons are reset before the new file's values are applied,
                    // which also drops any cover picked for the previous file.
                    resetEditorState();

                    // The previous private copy is deleted only once the new one is ready to take
                    // its place.
                    if (audioFilePath != null) new File(audioFilePath).delete();
                    audioFilePath = resolvedPath;
                    audioDurationMs = durationMs;
                    displayName = finalDisplayName;
                    coverImagePath = null;
                    coverRemoved = false;

                    binding.tvFileName.setText(finalDisplayName);
                    binding.tvAudioInfo.setText(info);

                    populateFields(metadata);

                    // A non-empty picture that fails to decode leaves the placeholder state set by
                    // resetEditorState, with hasCoverArt false.
                    if (coverBytes != null && coverBytes.length > 0) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(
                                coverBytes, 0, coverBytes.length);
                        if (bmp != null) {
                            hasCoverArt = true;
                            showCoverImageState();
                            binding.ivCover.setImageBitmap(bmp);
                            binding.ivMusicCover.setImageBitmap(bmp);
                            binding.btnRemoveCover.setVisibility(View.VISIBLE);
                        }
                    } else {
                        hasCoverArt = false;
                        showPlaceholderCover();
                        binding.ivMusicCover.setImageResource(2131231292);
                        binding.btnRemoveCover.setVisibility(View.GONE);
                    }

                    // Save and play become usable only here, after the file is fully loaded.
                    binding.btnSave.setEnabled(true);
                    binding.btnSave.setAlpha(1.0f);
                    binding.btnPlayPause.setEnabled(true);
                    binding.btnPlayPause.setAlpha(1.0f);
                });

            } catch (Exception e) {
                // Any exception deletes the partly written copy before the error toast.
                if (targetFile != null) targetFile.delete();
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, 2131886252, Toast.LENGTH_SHORT).show();
                    if (audioFilePath == null) finish();
                });
            }
        }).start();
    }

    private void resetEditorState() {
        clearInputFocus();
        coverImagePath = null;
        coverRemoved = false;
        hasCoverArt = false;
        showPlaceholderCover();
        binding.ivMusicCover.setImageResource(2131231292);
        binding.btnRemoveCover.setVisibility(View.GONE);
        binding.btnPlayPause.setImageResource(2131231420);
    }

    private void showPlaceholderCover() {
        binding.ivCover.setImageResource(2131231387);
    }

    private void showCoverImageState() {
        binding.ivCover.setBackgroundColor(0);
        binding.ivCover.setPadding(0, 0, 0, 0);
        binding.ivCover.setImageTintList(null);
    }

    /**
     * Indices follow readMetadata's order; null or missing entries become empty text through
     * safeMeta, and focus is cleared afterwards so no field stays focused after setText.
     */
    private void populateFields(String[] m) {
        etTitle.setText(safeMeta(m, 0));
        etArtist.setText(safeMeta(m, 1));
        etAlbum.setText(safeMeta(m, 2));
        etGenre.setText(safeMeta(m, 3));
        etYear.setText(safeMeta(m, 4));
        etTrack.setText(safeMeta(m, 5));
        etAlbumArtist.setText(safeMeta(m, 6));
        etComposer.setText(safeMeta(m, 7));
        etLyrics.setText(safeMeta(m, 8));
        etDiscNumber.setText(safeMeta(m, 9));
        etBpm.setText(safeMeta(m, 10));
        etCopyright.setText(safeMeta(m, 11));
        etComment.setText(safeMeta(m, 12));
        clearInputFocus();
    }

    private String safeMeta(String[] m, int i) {
        // Checks null, bounds and null entries, so a short or null array gives "" instead of
        // throwing.
        return (m != null && i >= 0 && i < m.length && m[i] != null) ? m[i] : "";
    }

    /**
     * Returns 13 slots, of which only indices 0 to 7 and 12 are assigned from retriever keys; the
     * rest stay null. If the retriever throws, the entries set before the failure are returned.
     */
    private String[] readMetadata(String path) {
        String[] m = new String[13];
        MediaMetadataRetriever r = null;
        try {
            r = new MediaMetadataRetriever();
            r.setDataSource(path);
            m[0] = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            m[1] = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            m[2] = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            m[3] = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            m[4] = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            m[5] = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
            m[6] = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            m[7] = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
            m[12] = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_WRITER);
        } catch (Exception ignored) {
        } finally {
            // The retriever is released in every case, with release errors ignored.
            if (r != null) try { r.release(); } catch (Exception ignored) {}
        }
        return m;
    }

    /**
     * Returns null when the file has no embedded picture or when the retriever throws.
     */
    private byte[] extractEmbeddedArt(String path) {
        MediaMetadataRetriever r = null;
        try {
            r = new MediaMetadataRetriever();
            r.setDataSource(path);
            return r.getEmbeddedPicture();
        } catch (Exception e) {
            return null;
        } finally {
            if (r != null) try { r.release(); } catch (Exception ignored) {}
        }
    }

    /**
     * OutOfMemoryError 不属于 Exception，需单独捕获。
     */
    private void handleSelectedImage(Uri uri) {
        // Decoding runs on a worker; the picked image is written as a JPEG into the app audio
        // directory and only its path is handed to the UI.
        new Thread(() -> {
            try {
                File outDir = MediaUtils.getAppAudioDir(this);
                File outFile = new File(outDir, "me_cover_" + System.currentTimeMillis() + ".jpg");

                // The first pass reads only the dimensions, so the sample size is known before any
                // pixels are decoded; a second stream is opened because this one is consumed.
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;

                try (InputStream bin = getContentResolver().openInputStream(uri)) {
                    if (bin == null) return;
                    BitmapFactory.decodeStream(bin, null, bounds);
                }

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = calculateCoverInSampleSize(bounds, 600);

                try (InputStream in = getContentResolver().openInputStream(uri);
                     FileOutputStream out = new FileOutputStream(outFile)) {
                    if (in == null) return;

                    Bitmap raw = BitmapFactory.decodeStream(in, null, opts);
                    if (raw == null) {
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            hideLoading();
                            Toast.makeText(this, 2131886252, Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    // The shorter side is the reference: when it exceeds 600, both sides scale by
                    // 600/size, keeping the aspect ratio. Example: 1200x900 gives a scale of 0.667
                    // and an 800x600 bitmap; 500x400 is kept as is.
                    int size = Math.min(raw.getWidth(), raw.getHeight());
                    Bitmap cropped;
                    if (size > 600) {
                        float scale = 600f / size;
                        Bitmap scaled = Bitmap.createScaledBitmap(raw,
                                Math.round(raw.getWidth() * scale),
                                Math.round(raw.getHeight() * scale), true);
                        // createScaledBitmap can return the same bitmap, so the source is recycled
                        // only when a new one was made.
                        if (scaled != raw) raw.recycle();
                        cropped = scaled;
                    } else {
                        cropped = raw;
                    }

                    // Written at JPEG quality 90, after which the bitmap is freed.
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    cropped.recycle();
                }

                // Path and flags are set only after the file is fully written, since onSaveClicked
                // checks that the file exists.
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    coverImagePath = outFile.getAbsolutePath();
                    coverRemoved = false;
                    showCoverImageState();
                    binding.ivCover.setImageURI(Uri.fromFile(outFile));
                    binding.btnRemoveCover.setVisibility(View.VISIBLE);
                });

            } catch (OutOfMemoryError | Exception t) {
                mainHandler.post(() -> {
                    if (!isUiAlive()) return;
                    hideLoading();
                    Toast.makeText(this, 2131886252, Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * Doubles the sample size while either side, divided by it, would still exceed twice reqSize.
     * Example with reqSize 600: for 5000x3000 the limit is 1200, so 1 gives 5000, 2 gives 2500, 4
     * gives 1250 and 8 gives 625, so 8 is returned and handleSelectedImage scales the rest.
     * Negative or zero bounds return 1.
     */
    private int calculateCoverInSampleSize(BitmapFactory.Options options, int reqSize) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        while (height / inSampleSize > reqSize * 2 || width / inSampleSize > reqSize * 2) {
            inSampleSize *= 2;
        }
        return Math.max(1, inSampleSize);
    }

    private void onSaveClicked() {
        // Guards against saving with no loaded file.
        if (audioFilePath == null) {
            Toast.makeText(this, 2131886723, Toast.LENGTH_SHORT).show();
            return;
        }

        String title = getFieldText(etTitle);
        String artist = getFieldText(etArtist);
        String album = getFieldText(etAlbum);
        String genre = getFieldText(etGenre);
        String year = getFieldText(etYear);
        String track = getFieldText(etTrack);
        String albumArtist = getFieldText(etAlbumArtist);
        String composer = getFieldText(etComposer);
        String lyrics = getFieldText(etLyrics);
        String disc = getFieldText(etDiscNumber);
        String bpm = getFieldText(etBpm);
        String copyright = getFieldText(etCopyright);
        String comment = getFieldText(etComment);

        // Base name is the display name without its extension, replaced by the sanitized
        // exportName when set. Example: "song.flac" gives "song"; with exportName "My Mix" it
        // becomes sanitizeFileName("My Mix", "song").
        File musicDir = MediaUtils.getAppAudioDir(this);
        String baseName = displayName == null ? "audio" : displayName;
        int lastDot = baseName.lastIndexOf('.');
        // lastDot > 0 keeps a name that only starts with a dot, such as ".wav", whole.
        if (lastDot > 0) baseName =
                baseName.substring(0, lastDot);
        if (exportName != null) baseName = MediaUtils.sanitizeFileName(exportName, baseName);

        // Only MP3 sources are stream-copied; any other extension is encoded with libmp3lame at
        // 192 kbit/s, because the output is always an .mp3 file.
        String srcExt = MediaUtils.getExtension(audioFilePath);
        boolean isMp3 = "mp3".equalsIgnoreCase(srcExt);
        boolean needsEncode = !isMp3;

        String loadingMsg = getString(needsEncode
                ? 2131886694
                : 2131886716);
        showLoading(loadingMsg + " 0%");

        File targetFile = new File(musicDir, MediaUtils.buildFileName(baseName, "mp3"));

        // A picked cover counts only if its file still exists; keepExistingCover is true only for
        // a loaded embedded cover that was neither removed nor replaced.
        boolean hasNewCover = coverImagePath != null && new File(coverImagePath).exists();
        boolean keepExistingCover = hasCoverArt && !coverRemoved && !hasNewCover;

        // -y lets FFmpeg overwrite targetFile without asking; input 0 is the audio and input 1 the
        // new cover when one is present.
        List<String> cmd = new ArrayList<>();
        cmd.add("-y");
        cmd.add("-i"); cmd.add(audioFilePath);
        if (hasNewCover) { cmd.add("-i"); cmd.add(coverImagePath); }

        // getFieldText returns null for empty fields, so a tag is added only when its field has
        // text; year is written as "date" and BPM as "TBPM".
        if (title != null) { cmd.add("-metadata"); cmd.add("title=" + title); }
        if (artist != null) { cmd.add("-metadata"); cmd.add("artist=" + artist); }
        if (album != null) { cmd.add("-metadata"); cmd.add("album=" + album); }
        if (genre != null) { cmd.add("-metadata"); cmd.add("genre=" + genre); }
        if (year != null) { cmd.add("-metadata"); cmd.add("date=" + year); }
        if (track != null) { cmd.add("-metadata"); cmd.add("track=" + track); }
        if (albumArtist != null) { cmd.add("-metadata"); cmd.add("album_artist=" + albumArtist); }
        if (composer != null) { cmd.add("-metadata"); cmd.add("composer=" + composer); }
        if (lyrics != null) { cmd.add("-metadata"); cmd.add("lyrics=" + lyrics); }
        if (disc != null) { cmd.add("-metadata"); cmd.add("disc=" + disc); }
        if (bpm != null) { cmd.add("-metadata"); cmd.add("TBPM=" + bpm); }
        if (copyright != null) { cmd.add("-metadata"); cmd.add("copyright=" + copyright); }
        if (comment != null) { cmd.add("-metadata"); cmd.add("comment=" + comment); }

        // The audio and the cover's first stream are mapped explicitly; the cover is encoded as
        // MJPEG and marked attached_pic so it is stored as the file's picture.
        if (hasNewCover) {
            cmd.add("-map"); cmd.add("0:a");
            cmd.add("-map"); cmd.add("1:0");
            cmd.add("-c:a");
            if (isMp3) cmd.add("copy");
            else { cmd.add("libmp3lame"); cmd.add("-b:a"); cmd.add("192k"); }
            cmd.add("-c:v"); cmd.add("mjpeg");
            cmd.add("-disposition:v:0"); cmd.add("attached_pic");
            cmd.add("-metadata:s:v"); cmd.add("title=Album cover");
            cmd.add("-metadata:s:v"); cmd.add("comment=Cover (front)");
        } else if (coverRemoved) {
            cmd.add("-map"); cmd.add("0:a");
            cmd.add("-vn");
            if (isMp3) { cmd.add("-c:a"); cmd.add("copy"); }
            else { cmd.add("-acodec"); cmd.add("libmp3lame"); cmd.add("-b:a"); cmd.add("192k"); }
        } else if (keepExistingCover) {
            if (isMp3) {
                cmd.add("-c"); cmd.add("copy");
            } else {
                cmd.add("-acodec"); cmd.add("libmp3lame"); cmd.add("-b:a"); cmd.add("192k");
            }
        } else {
            if (isMp3) {
                cmd.add("-c"); cmd.add("copy");
            } else {
                cmd.add("-acodec"); cmd.add("libmp3lame"); cmd.add("-b:a"); cmd.add("192k");
            }
        }

        // ID3v2.3 tags are written.
        cmd.add("-id3v2_version"); cmd.add("3");
        // The output path goes last, after all options.
        cmd.add(targetFile.getAbsolutePath());

        // The output path and loaded duration are passed so the engine can report percentages;
        // needsEncode picks the progress message.
        AudioEngine.runFFmpegWithDuration(cmd.toArray(new String[0]), new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                String txt = getString(needsEncode
                        ? 2131886694
                        : 2131886716) + " " + percent + "%";
                updateLoadingText(txt);
            }

            @Override
            public void onSuccess(String outPath) {
                if (!isUiAlive()) return;

                // Records the project, sets RESULT_OK and hides the overlay before
                // ActivityResultHelper opens the output.
                updateLoadingText(getString(2131886716) + " 100%");
                saveProject(outPath);
                Toast.makeText(MetadataEditorActivity.this,
                        2131886310, Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                hideLoading();

                ActivityResultHelper.openResult(MetadataEditorActivity.this,
                        outPath);
            }

            @Override
            public void onError(String errMsg) {
                if (!isUiAlive()) return;

                hideLoading();
                // The engine's message is shown when present, otherwise a generic error string.
                Toast.makeText(MetadataEditorActivity.this,
                        errMsg != null ? errMsg : getString(2131886252),
                        Toast.LENGTH_LONG).show();
            }
        }, targetFile.getAbsolutePath(), audioDurationMs);
    }

    /**
     * Returns null for a missing field or blank text, otherwise the trimmed text.
     */
    private String getFieldText(EditText field) {
        if (field == null) return null;
        String value = field.getText() != null
                ? field.getText().toString().trim() : "";
        return value.isEmpty() ? null : value;
    }

    private void saveProject(String path) {
        // The format is the uppercase extension of the resolved path, for example "mp3" to "MP3",
        // or "MP3" when there is none; any database or file error is ignored so the success flow
        // continues.
        path = MediaUtils.resolveAudioPath(this, path);
        try {
            long size = new File(path).length();
            String ext = MediaUtils.getExtension(path);
            String format = ext.isEmpty() ? "mp3" : ext;
            AudioProject project = new AudioProject(
                    new File(path).getName(), path,
                    audioDurationMs, format.toUpperCase(Locale.US), size);
            AppDatabase.getInstance(this).projectDao().insert(project);
        } catch (Exception ignored) {}
    }

    /**
     * Any previous player is released first; the new one is prepared synchronously from the
     * private copy, and its completion listener returns the UI to the stopped state.
     */
    private void playAudio() {
        stopPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioFilePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
            binding.btnPlayPause.setImageResource(2131231417);
            mediaPlayer.setOnCompletionListener(mp -> stopPlayback());
        } catch (Exception e) {
            // isPlaying is set only after start, so it stays false when setup fails.
            hideLoading();
            Toast.makeText(this, 2131886252, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPlayback() {
        // Can run after destroy: the icon update is skipped when the UI is gone, but the player is
        // still released.
        isPlaying = false;
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(2131231420);
        }
        if (mediaPlayer != null) {
            try {
                // stop is called only while playing; release always runs.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception ignored) {}
            mediaPlayer = null;
        }
    }

    /**
     * Returns null when the provider has no row, no DISPLAY_NAME column, or the query throws;
     * processSelectedAudio then uses a generated name.
     */
    @Nullable
    private String getDisplayName(Uri uri) {
        try (Cursor c = getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) return c.getString(idx);
            }
        } catch (Exception ignored) {}
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the activity leaves the foreground.
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        // Deletes the private source copy and unregisters the listener; binding becomes null last
        // so queued runnables see isUiAlive as false.
        super.onDestroy();
        stopPlayback();
        if (audioFilePath != null) new File(audioFilePath).delete();
        if (binding != null && keyboardLayoutListener != null) {
            binding.getRoot().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
        binding = null;
    }
}
