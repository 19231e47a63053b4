/*
 * Handles the actions of the per-audio more dialog: share, delete one, delete all, show details,
 * and dismiss on a tap of the root layout. Each handler closes the more dialog after showing its
 * own chooser or dialog. Deletions go through a yes/no confirmation and then send an event
 * carrying the from value, which lets the owning list update. The position, audio and from given
 * at construction are kept unchanged.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.SizeFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.view.CommonDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.event.DeleteAllAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.event.DeleteAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.view.ICreationMoreView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.io.File;

public class CreationMorePresenter {

    private ICreationMoreView creationMoreView;
    private int               position;
    private int               from;
    private Audio             audio;

    /**
     * from is passed unchanged into the delete events, so receivers can tell which list the action
     * came from.
     */
    public CreationMorePresenter(ICreationMoreView creationMoreView, int position, Audio audio, int from){
        this.creationMoreView = creationMoreView;
        this.position = position;
        this.audio = audio;
        this.from = from;
    }

    /**
     * Routes a clicked view id to its handler; ids not listed here are ignored.
     */
    public void onViewClicked(int viewId){
        switch (viewId){
            case R.id.delete_all_view:
                onDeleteAllClicked();
                break;
            case R.id.delete_view:
                onDeleteClicked();
                break;
            case R.id.details_view:
                onDetailsClicked();
                break;
            case R.id.root_layout:
                onRootClicked();
                break;
            case R.id.share_view:
                onShareClicked();
                break;
        }
    }

    private void onRootClicked() {
        creationMoreView.doDismiss();
    }

    private void onShareClicked() {
        try {
            File cacheFile = new File(audio.getPath());
            //通过FileProvider创建一个content类型的Uri
            Uri shareFileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //7.0以上
                shareFileUri = FileProvider.getUriForFile(MusicEditorApplication.applicationContext(), MusicEditorApplication.applicationContext().getPackageName() + ".fileprovider", cacheFile);
            } else {
                //7.0以下
                shareFileUri = Uri.fromFile(cacheFile);
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            // Wraps the send intent in a chooser, titled from resources, so the user picks the
            // receiving app.
            creationMoreView.getActivity().startActivity(Intent.createChooser(shareIntent, MusicEditorApplication.applicationContext().getString(R.string.creation_share_title)));
        } catch (Exception e) {
            // Any failure is reported, such as FileProvider rejecting a path outside its
            // configured roots. The dialog is still dismissed below.
            CommonException.crash(e);
        }
        creationMoreView.doDismiss();
    }

    private void onDeleteClicked() {
        CommonDialog dialog = new CommonDialog(creationMoreView.getActivity());
        dialog.title(R.string.common_notice)
                .message(R.string.creation_delete_confirm_message)
                .cancelText(R.string.common_no)
                .okText(R.string.common_yes)
                .addOkClickListener(new CommonDialog.OKClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        // On confirmation, the file is deleted if present and the toast is shown.
                        // The event is sent even when the file was already gone, so the row still
                        // leaves the list.
                        if (audio != null){
                            File f = new File(audio.getPath());
                            if (f.exists()){
                                f.delete();
                            }
                            Toast.makeText(creationMoreView.getActivity(), R.string.creation_delete_success, Toast.LENGTH_LONG).show();
                            //通知列表移除该音频
                            DeleteAudioEvent event = new DeleteAudioEvent(position, from);
                            event.send();
                        }
                    }
                }).show();
        // The more dialog closes as soon as the confirmation appears, without waiting for the
        // user's answer. The confirmation's callback still uses this presenter's stored fields.
        creationMoreView.doDismiss();
    }

    private void onDeleteAllClicked() {
        CommonDialog dialog = new CommonDialog(creationMoreView.getActivity());
        dialog.title(R.string.common_notice)
                .message(R.string.creation_delete_all_confirm_message)
                .cancelText(R.string.common_no)
                .okText(R.string.common_yes)
                .addOkClickListener(new CommonDialog.OKClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        // This handler removes no files itself. It shows the toast and sends a
                        // DeleteAllAudioEvent with from, leaving any further work to the event's
                        // receivers.
                        Toast.makeText(creationMoreView.getActivity(), R.string.creation_delete_success, Toast.LENGTH_LONG).show();
                        //删除全部
                        DeleteAllAudioEvent event = new DeleteAllAudioEvent(from);
                        event.send();
                    }
                }).show();
        creationMoreView.doDismiss();
    }

    private void onDetailsClicked() {
        if (audio != null){
            // Each resource string is used as a format template filled with one value: the title,
            // the formatted duration, the formatted size, or the path.
            String title = MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_title);
            title = String.format(title, audio.getTitle());

            String duration = MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_duration);
            duration = String.format(duration, DurationFormatter.format(audio.getDuration()));

            String size = MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_size);
            size = String.format(size, SizeFormatter.format(audio.getSize()));

            String path = MusicEditorApplication.applicationContext().getString(R.string.common_audio_info_path);
            path = String.format(path, audio.getPath());

            // Each "\n \n" leaves a line holding a single space between two fields, so the four
            // entries appear separated by an empty-looking line.
            String message = new StringBuffer()
                    .append(title)
                    .append("\n \n")
                    .append(duration)
                    .append("\n \n")
                    .append(size)
                    .append("\n \n")
                    .append(path).toString();

            CommonDialog dialog = new CommonDialog(creationMoreView.getActivity());
            dialog.title(R.string.creation_details)
                    .message(message)
                    .cancelVisibility(View.GONE)
                    .show();
        }
        // Runs even when audio is null, so the more dialog closes on every path.
        creationMoreView.doDismiss();
    }

}
