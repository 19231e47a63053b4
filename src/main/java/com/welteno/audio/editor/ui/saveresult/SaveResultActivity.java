/*
 * Shows the result of a save: one or two audio cards and a set of follow-up actions for the saved
 * file. onCreate reads the file paths from the intent, drops any that do not exist, then binds the
 * system bars, toolbar, cards and action buttons. The primary path lives in the filePath field and
 * every action reads it, so a successful rename updates that field and rebinds the cards. Share,
 * open-with and ringtone act on the primary file only; the editor shortcuts pass its URI on and
 * return a "close source" result before finishing.
 */
package com.welteno.audio.editor.ui.saveresult;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import com.welteno.audio.editor.MainActivity;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivitySaveResultBinding;
import com.welteno.audio.editor.databinding.ItemSaveResultActionLargeBinding;
import com.welteno.audio.editor.databinding.ItemSaveResultActionSmallBinding;
import com.welteno.audio.editor.ui.audioplayer.AudioPlayerActivity;
import com.welteno.audio.editor.ui.booster.VolumeBoosterActivity;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.ui.editor.AudioEditorActivity;
import com.welteno.audio.editor.ui.fade.FadeActivity;

import dialog.ConversionDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Locale;

import rating.RatingPrefs;
import app.files.FileUriHelper;
import app.files.MediaUtils;

public class SaveResultActivity extends AdAwareActivity {

    /**
     * Also used as the extra key when opening AudioPlayerActivity, so the same key carries a path
     * in both directions.
     */
    public static final String EXTRA_FILE_PATH = "save_result_file_path";
    public static final String EXTRA_SECOND_FILE_PATH = "save_result_second_file_path";
    /**
     * Sent back as a boolean in the RESULT_OK intent from openEditor.
     */
    public static final String EXTRA_CLOSE_SOURCE_ACTIVITY = "close_source_activity";
    public static final String EXTRA_SOURCE_ACTIVITY = "save_result_source_activity";
    public static final String EXTRA_AUDIO_URI = "audio_uri";

    private ActivitySaveResultBinding binding;
    /**
     * Mutable because renameFile replaces it, so later actions operate on the renamed file.
     */
    private String filePath;
    private String secondFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySaveResultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        // The primary file is required; finishing here, before any setup runs, lets every later
        // method assume filePath is non-null and existed at launch.
        if (filePath == null || !new File(filePath).exists()) {
            finish();
            return;
        }

        secondFilePath = getIntent().getStringExtra(EXTRA_SECOND_FILE_PATH);
        // The second file is optional; a stale path is cleared so setupInfo hides the second card
        // instead of binding a missing file.
        if (secondFilePath != null && !new File(secondFilePath).exists()) {
            secondFilePath = null;
        }

        setupSystemBars();
        setupToolbar();
        setupInfo();
        setupActions();

        // Counting only when there is no saved state keeps a recreation, such as a rotation, from
        // counting the same save twice. Posting the rating check defers it until after onCreate
        // returns.
        if (savedInstanceState == null) {
            RatingPrefs.incrementAudioSaveCount(this);
            binding.getRoot().post(() -> RatingPrefs.maybeShowAfterAudioSave(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the view references so a late callback cannot reach views of a destroyed activity
        // through this field.
        binding = null;
    }

    private void setupSystemBars() {
        getWindow().setStatusBarColor(0xFF121218);
        getWindow().setNavigationBarColor(0xFF121218);
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        // False means dark bar backgrounds with light icons, matching the dark bar colour set
        // above.
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> finish());
        binding.btnHome.setOnClickListener(v -> goHome());
    }

    private void setupInfo() {
        bindAudioCard(filePath, false);

        // Also called again after a rename, so it must set the second card's visibility explicitly
        // each time rather than rely on the layout default.
        if (secondFilePath != null && !secondFilePath.isEmpty()) {
            binding.audioCardSecond.setVisibility(android.view.View.VISIBLE);
            bindAudioCard(secondFilePath, true);
        } else {
            binding.audioCardSecond.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Both cards show the same data under different view ids. The info line reads "duration | size
     * | EXT", for example "03:25 | … | MP3". The extension is upper-cased with Locale.US so the
     * result does not depend on the device language.
     */
    private void bindAudioCard(String path, boolean isSecond) {
        File file = new File(path);
        String name = MediaUtils.getBaseName(path);
        String ext = MediaUtils.getExtension(path).toUpperCase(Locale.US);
        long duration = MediaUtils.getDuration(this, Uri.fromFile(file));
        Bitmap cover = MediaUtils.loadAlbumArtFromPath(path);

        if (isSecond) {
            binding.tvFileNameSecond.setText(name);
            binding.tvInfoSecond.setText(
                    formatDuration(duration) + " | " +
                            MediaUtils.formatSize(file.length()) + " | " + ext
            );

            if (cover != null) {
                binding.ivCoverSecond.setImageBitmap(cover);
            } else {
                binding.ivCoverSecond.setImageResource(R.drawable.audio);
            }

            // The click handlers capture this card's own path, so after a rename, setupInfo must
            // rebind them or they would open the old path.
            binding.audioCardSecond.setOnClickListener(v -> openAudioPlayer(path));
            binding.btnPlayPauseSecond.setOnClickListener(v -> openAudioPlayer(path));
            return;
        }

        binding.tvFileName.setText(name);
        binding.tvInfo.setText(
                formatDuration(duration) + " | " +
                        MediaUtils.formatSize(file.length()) + " | " + ext
        );

        if (cover != null) {
            binding.ivCover.setImageBitmap(cover);
        } else {
            binding.ivCover.setImageResource(R.drawable.audio);
        }

        binding.audioCard.setOnClickListener(v -> openAudioPlayer(path));
        binding.btnPlayPause.setOnClickListener(v -> openAudioPlayer(path));
    }

    private void setupActions() {
        bindLarge(binding.actionShare, R.drawable.share, getString(R.string.share), this::shareFile);
        bindLarge(binding.actionRingtone, R.drawable.ringtone, getString(R.string.set_as_ringtone), this::setAsRingtone);
        bindLarge(binding.actionOpenWith, R.drawable.open_with, getString(R.string.open_with), this::openWith);
        bindLarge(binding.actionRename, R.drawable.rename, getString(R.string.rename), this::renameFile);

        bindSmall(binding.actionTrim, R.drawable.trim, getString(R.string.trim), () -> openEditor(AudioEditorActivity.class));
        bindSmall(binding.actionFade, R.drawable.fade, getString(R.string.fade), () -> openEditor(FadeActivity.class));
        bindSmall(binding.actionVolume, R.drawable.volume, getString(R.string.volume), () -> openEditor(VolumeBoosterActivity.class));
        bindSmall(binding.actionOther, R.drawable.other, getString(R.string.other), this::goHome);
    }

    private void bindLarge(ItemSaveResultActionLargeBinding item, int icon, String label, Runnable action) {
        item.ivIcon.setImageResource(icon);
        item.tvLabel.setText(label);
        item.getRoot().setOnClickListener(v -> action.run());
    }

    private void bindSmall(ItemSaveResultActionSmallBinding item, int icon, String label, Runnable action) {
        item.ivIcon.setImageResource(icon);
        item.tvLabel.setText(label);
        item.getRoot().setOnClickListener(v -> action.run());
    }

    /**
     * A null URI means getFileUri has already shown a toast. The read grant lets the receiving app
     * open the content URI.
     */
    private void shareFile() {
        Uri uri = getFileUri();
        if (uri == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private void openWith() {
        Uri uri = getFileUri();
        if (uri == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "audio/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
    }

    private void setAsRingtone() {
        try {
            // Changing the default ringtone needs the "modify system settings" permission
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                return;
            }

            File file = new File(filePath);
            // Each successful call inserts a new MediaStore row and copies the file into it, so
            // repeating the action creates another copy. RELATIVE_PATH exists only from Android Q.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.TITLE, MediaUtils.getBaseName(filePath));
            values.put(MediaStore.MediaColumns.MIME_TYPE, MediaUtils.getAudioMimeType(MediaUtils.getExtension(filePath)));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Ringtones");
            }

            Uri insertedUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            if (insertedUri == null) {
                // A failed insert is thrown into the shared catch below, so it gets the same
                // failure toast as any I/O error.
                throw new IllegalStateException();
            }

            try (OutputStream out = getContentResolver().openOutputStream(insertedUri);
                 FileInputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8 * 1024];
                int read;

                // read returns -1 at end of stream, which ends the loop; the bytes are copied in 8
                // KB chunks.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }

            // Set only after the copy has finished and both streams are closed, so the default
            // ringtone points at complete content.
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, insertedUri);
            Toast.makeText(this, getString(R.string.ringtone_set_success), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.file_operation_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void renameFile() {
        // The dialog starts with the current base name; the extension is always kept from the old
        // path.
        new ConversionDialog(this, MediaUtils.getBaseName(filePath), name -> {
            File oldFile = new File(filePath);
            String ext = MediaUtils.getExtension(filePath);
            String safeName = sanitizeFileBaseName(name);
            File newFile = new File(oldFile.getParentFile(), safeName + "." + ext);

            // An existing target is accepted only when it differs from the old name by letter case
            // alone. This allows "song.mp3" to become "Song.mp3" on storage where exists() reports
            // the old file, and blocks overwriting a different file.
            if ((!newFile.exists() || newFile.getName().equalsIgnoreCase(oldFile.getName()))
                    && oldFile.renameTo(newFile)) {
                filePath = newFile.getAbsolutePath();
                setupInfo();
            } else {
                Toast.makeText(this, getString(R.string.file_operation_failed), Toast.LENGTH_SHORT).show();
            }
        }).show();
    }

    /**
     * The editor is started before this screen finishes. RESULT_OK carrying the close flag lets
     * the screen that launched this one close itself too.
     */
    private void openEditor(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra(EXTRA_AUDIO_URI, Uri.fromFile(new File(filePath)).toString());
        startActivity(intent);

        Intent result = new Intent();
        result.putExtra(EXTRA_CLOSE_SOURCE_ACTIVITY, true);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the screens above it are removed and the
        // existing instance is reused instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns null after showing a toast, so callers only need to stop.
     */
    private Uri getFileUri() {
        try {
            return FileUriHelper.getUriForFile(this, new File(filePath));
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.file_access_failed), Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    private void openAudioPlayer(String path) {
        Intent intent = new Intent(this, AudioPlayerActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, path);
        startActivity(intent);
    }

    /**
     * Example: 3725000 ms gives 3725 s, so h=1, m=2, s=5 and "01:02:05"; 65000 ms gives "01:05".
     * Sub-second remainders are dropped, and negative input becomes "00:00".
     */
    private String formatDuration(long ms) {
        long totalSec = Math.max(0L, ms / 1000L);
        long h = totalSec / 3600L;
        long m = (totalSec % 3600L) / 60L;
        long s = totalSec % 60L;
        return h > 0L ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Replaces each of \ / : * ? " < > | with an underscore and then trims. For example, "a:b "
     * becomes "a_b". Null, empty or blank input falls back to "audio".
     */
    private String sanitizeFileBaseName(String raw) {
        String result = raw == null ? "" : raw;
        result = result.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        return result.isEmpty() ? "audio" : result;
    }
}
