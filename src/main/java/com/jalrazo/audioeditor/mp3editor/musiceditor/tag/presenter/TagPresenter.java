/*
 * Loads an audio file's tags into the view and saves an edited copy. initData or
 * onTagSelectAudioEvent sets the current Audio and calls initAudio, whose ParseTagCommand writes a
 * text file that onParseSuccess reads into a Tag for the view. A picked gallery image is
 * compressed into a temporary folder and kept in coverPath and isCoverChanged, which onSaveClicked
 * hands to TagCommand along with the values read back from the view. The save flow shares
 * commandDone, timerDone and result between the command listener and the countdown, and onDestroy
 * empties the temporary parse and cover folders.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.tag.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.AudioPath;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DeviceManager;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.PhotoCompressor;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.view.LoadingDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.view.NameDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.view.ProcessingDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.TagReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.tag.ITagView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.tag.bean.Tag;
import com.jalrazo.audioeditor.mp3editor.musiceditor.tag.command.ParseTagCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.tag.command.TagCommand;
import com.jalrazo.audioeditor.mp3editor.musiceditor.tag.event.TagSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.tag.model.TagModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Drives the tag screen. It reads the current tags with ffmpeg into a temporary text file, then
 * writes an edited copy with TagCommand. The save outcome is shown once a fixed countdown has
 * ended and the command has reported back.
 */
public class TagPresenter {

    private ITagView tagView;
    private LoadingDialog loadingDialog;
    private ProcessingDialog processingDialog;
    private NameDialog nameDialog;

    /**
     * The file whose tags are shown and saved; it is replaced when another audio is selected.
     */
    private Audio audio;
    /**
     * Copied from audio when saving and used by the countdown to scale the progress text.
     */
    private float duration;
    /**
     * Output path of the save in progress, read in onFinish for the media scan.
     */
    private String savePath;
    /**
     * result holds the command outcome, and commandDone and timerDone each turn true once per run.
     * onFinish reports only when both flags are set, whichever side ends last.
     */
    private boolean result;
    private CountDownTimer countDownTimer;
    private boolean commandDone, timerDone;
    /**
     * Compressed cover file from a gallery pick, or an empty string after remove; TagCommand uses
     * it only when isCoverChanged is true.
     */
    private String coverPath;
    /**
     * Set by a successful pick or by remove and never set back to false, so every later save on
     * this screen rewrites the cover.
     */
    private boolean isCoverChanged;

    public TagPresenter(ITagView tagView) {
        this.tagView = tagView;
        loadingDialog = new LoadingDialog(tagView.getActivity());
        // Non-cancelable so the dialog stays up until the parse listener dismisses it.
        loadingDialog.setCancelable(false);
        TagReporter.reportTagCreated();
    }

    /**
     * Finishes the screen when the intent or its serialized AUDIO extra is missing; otherwise it
     * starts parsing that file.
     */
    public void initData(Intent intent) {
        if (intent == null) {
            tagView.doFinish();
            return;
        }
        audio = (Audio) intent.getSerializableExtra("AUDIO");
        if (audio == null) {
            tagView.doFinish();
            return;
        }
        initAudio();
    }

    /**
     * Parses the current audio's tags. It closes the screen if no save directory is available or
     * the Parse folder cannot be created. On a parse failure it only dismisses the loading dialog,
     * leaving the view's fields as they were.
     */
    private void initAudio() {
        String dirPath = AudioPath.getSaveDirBy(10008);
        if (TextUtils.isEmpty(dirPath)) {
            tagView.doFinish();
            return;
        }
        File outputDir = new File(dirPath, "Parse");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        if (!outputDir.exists()) {
            tagView.doFinish();
            return;
        }
        loadingDialog.show();
        // The timestamp keeps each parse output distinct. This local shadows the savePath field,
        // so parsing never touches the path used for saving.
        final String savePath = outputDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".txt";
        ParseTagCommand parseTagCommand = new ParseTagCommand(audio.getPath(), savePath);
        parseTagCommand.setListener(new BaseCommand.Listener() {
            @Override
            public void onSuccess() {
                onParseSuccess(savePath);
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }

            @Override
            public void onProgress(String content) {
            }

            @Override
            public void onStart() {
            }
        });
        parseTagCommand.execute();
    }

    /**
     * Reads the ffmetadata text line by line and copies the seven known keys into a new Tag, then
     * hands it to the view together with the audio path. Lines without '=' and unknown keys are
     * skipped, and the finally block dismisses the loading dialog whether reading succeeds or
     * throws.
     */
    private void onParseSuccess(String savePath) {
        FileInputStream fileInputStream = null;
        BufferedReader bufferedReader = null;
        try {
            fileInputStream = new FileInputStream(savePath);
            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            Tag tag = new Tag();
            String s;
            while ((s = bufferedReader.readLine()) != null) {
                if (TextUtils.isEmpty(s) || !s.contains("=")) {
                    continue;
                }
                // Only lines that split into exactly two parts are used. title=Song gives key
                // title and value Song. title=a=b gives three parts, and title= gives one because
                // split drops trailing empty strings, so both are skipped and the field stays
                // unset.
                String[] array = s.split("=");
                if (array.length != 2) {
                    continue;
                }
                String key = array[0];
                String value = array[1];
                if ("title".equals(key)) {
                    tag.setTitle(value);
                } else if ("artist".equals(key)) {
                    tag.setArtist(value);
                } else if ("album".equals(key)) {
                    tag.setAlbum(value);
                } else if ("composer".equals(key)) {
                    tag.setComposer(value);
                } else if ("date".equals(key)) {
                    // The date key fills the Tag's year field, and on save the year is written
                    // back under date.
                    tag.setYear(value);
                } else if ("disc".equals(key)) {
                    tag.setDisc(value);
                } else if ("track".equals(key)) {
                    tag.setTrack(value);
                }
            }
            tag.setPath(audio.getPath());
            tagView.onInitFinish(tag);
        } catch (Exception e) {
            CommonException.crash(e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    CommonException.crash(e);
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    CommonException.crash(e);
                }
            }
            loadingDialog.dismiss();
        }
    }

    /**
     * Switches the screen to another selected audio and re-parses it. A null event or an event
     * without audio is ignored, and the cover choice is kept as it was.
     */
    public void onTagSelectAudioEvent(TagSelectAudioEvent tagSelectAudioEvent) {
        if (tagSelectAudioEvent == null) {
            return;
        }
        Audio audio = tagSelectAudioEvent.getAudio();
        if (audio == null) {
            return;
        }
        this.audio = audio;
        initAudio();
    }

    /**
     * Dispatches clicks by view id. The gallery and preview views both open the image picker, and
     * ids not listed do nothing.
     */
    public void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.back_view:
                onBackClicked();
                break;
            case R.id.save_view:
                onSaveClicked();
                break;
            case R.id.gallery_view:
            case R.id.preview_view:
                onGalleryClicked();
                break;
            case R.id.remove_view:
                onRemoveClicked();
                break;
            case R.id.my_creations_view:
                onMyCreationsClicked();
                break;
            case R.id.select_audio_view:
                onSelectAudioClicked();
                break;
        }
    }

    private void onBackClicked() {
        tagView.doFinish();
    }

    /**
     * Asks for an output name and then runs the save. It returns early when the screen is
     * finishing or a name dialog is already showing, so repeated taps cannot open a second dialog.
     * It shows a failure toast if no save directory is available.
     */
    private void onSaveClicked() {
        TagReporter.reportTagSaveClicked();
        if (tagView.isFinishing()) {
            return;
        }
        if (nameDialog != null && nameDialog.isShowing()) {
            return;
        }
        final String dirPath = AudioPath.getSaveDirBy(10008);
        if (TextUtils.isEmpty(dirPath)) {
            Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed,
                    Toast.LENGTH_LONG).show();
            return;
        }
        File outputDir = new File(dirPath, "Audio");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        final String audioDir = outputDir.getAbsolutePath();
        // The audio's title is passed to the dialog, and the name returned in onOK becomes the
        // start of the output file name.
        nameDialog = new NameDialog(tagView.getActivity(), audio.getTitle());
        nameDialog.setListener(new NameDialog.Listener() {
            @Override
            public void onOK(String name) {
                String title = tagView.getName();
                String artist = tagView.getArtist();
                String album = tagView.getAlbum();
                String composer = tagView.getComposer();
                // The view returns Integer.MIN_VALUE for an unset number, and that becomes an
                // empty string here; for example a disc of 2 gives "2", and no disc gives "".
                String date = tagView.getYear() == Integer.MIN_VALUE ? "" : String.valueOf(tagView.getYear());
                String disc = tagView.getDisc() == Integer.MIN_VALUE ? "" : String.valueOf(tagView.getDisc());
                String track = tagView.getTrack() == Integer.MIN_VALUE ? "" : String.valueOf(tagView.getTrack());
                duration = audio.getDuration();
                // For a name of Mix and an extension of MP3 this builds audioDir/Mix_ followed by
                // the AudioPath.getSaveDate text and .mp3, since the extension is lowercased.
                savePath = audioDir + File.separator + name + "_" + AudioPath.getSaveDate() + "." +
                        audio.getExtension().toLowerCase();
                // Cleared before each run; one of the two listener callbacks then sets it before
                // onTagCommandDone.
                result = false;
                // The dialog starts before the command. The outcome is shown once the 8 s countdown
                // has ended and the command has reported back.
                mockProcessing();
                TagCommand tagCommand = new TagCommand(title, artist, album, composer, date, disc, track, coverPath,
                        audio.getPath(), savePath, isCoverChanged);
                tagCommand.setListener(new BaseCommand.Listener() {
                    @Override
                    public void onSuccess() {
                        result = true;
                        onTagCommandDone();
                    }

                    @Override
                    public void onFailure() {
                        result = false;
                        onTagCommandDone();
                    }

                    @Override
                    public void onProgress(String content) {
                    }

                    @Override
                    public void onStart() {
                    }
                });
                tagCommand.execute();
            }
        });
        nameDialog.show();
    }

    /**
     * Marks the command as finished. If the countdown has already ended, the timer will not fire
     * again, so this calls onFinish directly to report the result.
     */
    private void onTagCommandDone() {
        commandDone = true;
        if (timerDone) {
            countDownTimer.onFinish();
        }
    }

    // Shows a timed progress dialog and reports the command result once the countdown and the
    // command have both ended.
    private void mockProcessing() {
        // Both flags are cleared before a new run so that one save's state cannot complete the
        // next.
        commandDone = false;
        timerDone = false;
        // An earlier dialog that is still showing is dismissed before a new one replaces the
        // field.
        if (processingDialog != null && processingDialog.isShowing()) {
            try {
                processingDialog.dismiss();
            } catch (Exception e) {
                CommonException.crash(e);
            }
        }
        processingDialog = new ProcessingDialog(tagView.getActivity());
        String progress = MusicEditorApplication.applicationContext().getString(R.string.common_progress_default);
        processingDialog.setProgress(progress);
        processingDialog.setCancelable(false);
        processingDialog.show();
        TagReporter.reportTagSaveStart();
        // An 8 s countdown that ticks once a second drives the progress text. The text follows
        // elapsed time only, because the command's progress callback is empty.
        countDownTimer = new CountDownTimer(8000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks after the screen starts finishing, or after the dialog is gone, are
                // skipped.
                if (tagView.isFinishing()) {
                    return;
                }
                if (processingDialog == null) {
                    return;
                }
                if (!processingDialog.isShowing()) {
                    return;
                }
                // Progress is the elapsed share of 8000 ms as a percentage. With 6000 ms left it
                // is (8000 - 6000) / 8000 * 100 = 25, and for a duration of 200 the current
                // position is 200 * 0.25 = 50; both are then formatted by DurationFormatter.
                int progress = (int) ((8000.0f - millisUntilFinished * 1.0f) / 8000.0f * 100.0f);
                int current = (int) (duration * (progress * 0.01f));
                String total = DurationFormatter.format((int) duration);
                String text = DurationFormatter.format(current);
                String progressText = MusicEditorApplication.applicationContext().getString(R.string.common_progress_value);
                progressText = String.format(progressText, progress, text, total);
                processingDialog.setProgress(progressText);
            }

            @Override
            public void onFinish() {
                // Reached both from the timer and from onTagCommandDone. A caller that finds the
                // command unfinished returns, and the later of the two shows the result once.
                timerDone = true;
                if (!commandDone) {
                    return;
                }
                if (processingDialog != null && processingDialog.isShowing()) {
                    try {
                        processingDialog.dismiss();
                    } catch (Exception e) {
                        CommonException.crash(e);
                    }
                }
                // On success the new file goes to DeviceManager.scanMediaFile and the creations
                // screen opens; either way a toast and a report event follow.
                if (result) {
                    DeviceManager.scanMediaFile(10008, savePath);
                    CreationActivity.start(MusicEditorApplication.applicationContext(), 10008);
                    Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_successfully,
                            Toast.LENGTH_LONG).show();
                    TagReporter.reportTagSaveSuccess();
                } else {
                    Toast.makeText(MusicEditorApplication.applicationContext(), R.string.common_save_failed,
                            Toast.LENGTH_LONG).show();
                    TagReporter.reportTagSaveFailure();
                }
            }
        }.start();
    }

    /**
     * Opens an image picker, and request code 10001 ties the returned result to onActivityResult.
     */
    private void onGalleryClicked() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        tagView.getActivity().startActivityForResult(intent, 10001);
    }

    /**
     * Handles the picker result: it looks up the picked image's file path, then compresses it into
     * the Phone folder under a UUID-prefixed name so repeated picks of the same photo do not
     * collide. A missing path, file or folder ends the method silently. Cover state changes only
     * when compression succeeds, so a failed pick keeps the earlier cover choice.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == 10001 && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                TagModel tagModel = new TagModel();
                String photoPath = tagModel.queryPhotoPathBy(uri);
                if (!TextUtils.isEmpty(photoPath)) {
                    File photoFile = new File(photoPath);
                    if (!photoFile.exists()) {
                        return;
                    }
                    String dirPath = AudioPath.getSaveDirBy(10008);
                    if (TextUtils.isEmpty(dirPath)) {
                        return;
                    }
                    File outputDir = new File(dirPath, "Phone");
                    if (!outputDir.exists()) {
                        outputDir.mkdirs();
                    }
                    if (!outputDir.exists()) {
                        return;
                    }
                    String savePath = new File(outputDir, UUID.randomUUID() + photoFile.getName()).getAbsolutePath();
                    boolean result = PhotoCompressor.doCompress(photoPath, savePath, 300, 300);
                    if (result) {
                        isCoverChanged = true;
                        coverPath = savePath;
                        tagView.setCover(savePath);
                    }
                }
            }
        }
    }

    /**
     * Marks the cover as changed with an empty path, which makes the next TagCommand drop the
     * picture streams with -vn.
     */
    private void onRemoveClicked() {
        isCoverChanged = true;
        coverPath = "";
        tagView.removeCover();
    }

    private void onMyCreationsClicked() {
        CreationActivity.start(MusicEditorApplication.applicationContext(), 10008);
    }

    private void onSelectAudioClicked() {
        SelectActivity.start(MusicEditorApplication.applicationContext(), 20008);
    }

    /**
     * Deletes the files in the Parse and Phone folders, which hold parse outputs and compressed
     * covers, and keeps saved audio in the Audio folder. A delete that throws is passed to
     * CommonException.crash, and the loop goes on.
     */
    public void onDestroy() {
        String dirPath = AudioPath.getSaveDirBy(10008);
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        File file = new File(dirPath, "Parse");
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f.exists()) {
                        try {
                            f.delete();
                        } catch (Exception e) {
                            CommonException.crash(e);
                        }
                    }
                }
            }
        }
        file = new File(dirPath, "Phone");
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f.exists()) {
                        try {
                            f.delete();
                        } catch (Exception e) {
                            CommonException.crash(e);
                        }
                    }
                }
            }
        }
    }

}
