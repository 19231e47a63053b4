/*
 * Shows a saved video's name, duration, size, format and thumbnail, and offers share, open-with,
 * rename, play and home actions. The path comes from the "save_result_file_path" extra and is
 * checked once in onCreate. Every action reads filePath, and a successful rename replaces it and
 * reruns setupInfo so the card shows the renamed file. Duration and thumbnail are read on the main
 * thread with MediaMetadataRetriever, falling back to 0 ms and a generic icon when the file cannot
 * be read.
 */
package com.welteno.audio.editor.ui.videoresult;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import app.files.FileUriHelper;
import app.files.MediaUtils;

import com.welteno.audio.editor.MainActivity;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityVideoSaveResultBinding;
import com.welteno.audio.editor.databinding.ItemSaveResultActionLargeBinding;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.ui.videoplayer.VideoPlayerActivity;

import dialog.ConversionDialog;

import java.io.File;
import java.util.Locale;

public class VideoSaveResultActivity extends AdAwareActivity {

    private ActivityVideoSaveResultBinding binding;

    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVideoSaveResultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        filePath = getIntent().getStringExtra("save_result_file_path");
        // finish() is followed by return so the setup methods never run without a valid file.
        if (filePath == null || !new File(filePath).exists()) {
            finish();
            return;
        }

        setupSystemBars();
        setupToolbar();
        setupInfo();
        setupActions();
    }

    private void setupSystemBars() {
        // Dark background colour for both system bars
        getWindow().setStatusBarColor(0xFF121218);
        getWindow().setNavigationBarColor(0xFF121218);
        WindowInsetsControllerCompat insetsController =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> finish());
        binding.btnHome.setOnClickListener(v -> goHome());
    }

    private void setupInfo() {
        File file = new File(filePath);
        // Upper-cased for display, so "mp4" shows as "MP4".
        String format = MediaUtils.getExtension(filePath).toUpperCase(Locale.US);
        long durationMs = getVideoDuration(filePath);

        binding.tvFileName.setText(MediaUtils.getBaseName(filePath));
        // Produces text like "01:05 | size | MP4"; the duration shows 00:00 when the metadata
        // could not be read.
        binding.tvInfo.setText(
                formatDuration(durationMs)
                        + " | "
                        + MediaUtils.formatSize(file.length())
                        + " | "
                        + format
        );

        Bitmap thumbnail = loadVideoThumbnail(filePath);
        if (thumbnail != null) {
            binding.ivCover.setImageBitmap(thumbnail);
        } else {
            binding.ivCover.setImageResource(
                    com.welteno.audio.editor.R.drawable.ic_video
            );
        }

        // Both the card and the play button open the player with the current filePath, so after a
        // rename the player receives the new path.
        binding.videoCard.setOnClickListener(v -> openVideoPlayer());
        binding.btnPlay.setOnClickListener(v -> openVideoPlayer());
    }

    private void setupActions() {
        bindLarge(
                binding.actionShare,
                com.welteno.audio.editor.R.drawable.ic_share,
                getString(R.string.share),
                this::shareFile
        );

        bindLarge(
                binding.actionOpenWith,
                com.welteno.audio.editor.R.drawable.ic_open_with,
                getString(R.string.open_with),
                this::openWith
        );

        bindLarge(
                binding.actionRename,
                com.welteno.audio.editor.R.drawable.ic_rename,
                getString(R.string.rename),
                this::renameFile
        );
    }

    /**
     * Fills one reusable action item with an icon and label, and runs the given action on a tap
     * anywhere on the item.
     */
    private void bindLarge(
            ItemSaveResultActionLargeBinding actionBinding,
            int iconRes,
            String label,
            Runnable action
    ) {
        actionBinding.ivIcon.setImageResource(iconRes);
        actionBinding.tvLabel.setText(label);
        actionBinding.getRoot().setOnClickListener(v -> action.run());
    }

    private void shareFile() {
        Uri uri = getFileUri();
        if (uri == null) return;

        // SEND passes the file as a stream extra for sharing, while openWith uses VIEW with the
        // URI as data.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private void openWith() {
        Uri uri = getFileUri();
        if (uri == null) return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
    }

    private void openVideoPlayer() {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        // VideoPlayerActivity reads this exact key and finishes if it is missing.
        intent.putExtra("save_result_file_path", filePath);
        startActivity(intent);
    }

    private void renameFile() {
        // The dialog starts with the current base name, and the callback receives the entered
        // name.
        new ConversionDialog(
                this,
                MediaUtils.getBaseName(filePath),
                newName -> {
                    File oldFile = new File(filePath);
                    String extension = MediaUtils.getExtension(filePath);
                    // The target stays in the same folder and keeps the original extension; for
                    // example "clip:1" with "mp4" becomes "clip_1.mp4".
                    File newFile = new File(
                            oldFile.getParentFile(),
                            sanitizeFileBaseName(newName) + "." + extension
                    );

                    // A rename goes ahead when no file of that name exists, or when the new name
                    // differs from the old one only in letter case, so a case-only change is not
                    // blocked by exists(). renameTo must then return true, or a toast reports the
                    // failure.
                    if ((newFile.getName().equalsIgnoreCase(oldFile.getName()) || !newFile.exists())
                            && oldFile.renameTo(newFile)) {
                        // Later actions read filePath, so it has to point at the renamed file
                        // before setupInfo redraws the card.
                        filePath = newFile.getAbsolutePath();
                        setupInfo();
                    } else {
                        Toast.makeText(this, R.string.rename_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        ).show();
    }

    private Uri getFileUri() {
        try {
            return FileUriHelper.getUriForFile(this, new File(filePath));
        } catch (Exception exception) {
            Toast.makeText(this, R.string.cannot_open_file, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    private long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION
            );
            // The metadata value is in milliseconds; a missing value or a parse failure gives 0.
            return value != null ? Long.parseLong(value) : 0L;
        } catch (Exception exception) {
            return 0L;
        } finally {
            try {
                // Released in finally on both the success and the failure path; an exception from
                // release is ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private Bitmap loadVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Takes a frame at time 0, and any failure to read it returns null so the caller shows
            // the generic icon.
            return retriever.getFrameAtTime(0);
        } catch (Exception exception) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private String formatDuration(long millis) {
        // Same formatting as the player screen: 65,000 ms gives 01:05 and 3,725,000 ms gives
        // 01:02:05.
        long totalSeconds = Math.max(0, millis / 1000);

        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format(
                    Locale.US,
                    "%02d:%02d:%02d",
                    hours,
                    minutes,
                    seconds
            );
        }

        return String.format(
                Locale.US,
                "%02d:%02d",
                minutes,
                seconds
        );
    }

    // Replaces characters that are not allowed in file names
    private String sanitizeFileBaseName(String value) {
        String clean = value == null ? "" : value;
        // Replaces backslash, slash, colon, asterisk, question mark, double quote, angle brackets
        // and pipe with "_", then trims, so "a/b?" becomes "a_b_". A name that is null or blank
        // falls back to "video".
        clean = clean.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        return clean.isEmpty() ? "video" : clean;
    }

    private void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, these flags clear the activities above it and
        // reuse that instance; finish() then closes this screen.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding = null;
    }
}
