/*
 * Opens a VideoPlayDialog for a video on the Activity returned by the view, and closes it on
 * request. Each startPlay call with a non-null video builds and shows a new dialog and stores it
 * in the field, replacing any earlier reference. stopPlay dismisses the stored dialog only if it
 * is still showing, so calling it twice, or before any start, does nothing. A null video is
 * ignored by both startPlay forms.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.play.presenter;

import com.jalrazo.audioeditor.mp3editor.musiceditor.play.IVideoPlayView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.view.VideoPlayDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;

public class VideoPlayPresenter {

    private VideoPlayDialog videoPlayDialog;
    private IVideoPlayView videoPlayView;

    public VideoPlayPresenter(IVideoPlayView videoPlayView) {
        this.videoPlayView = videoPlayView;
    }

    public void startPlay(Video video) {
        // Without a given output format, the file's own extension is shown.
        if (video != null) {
            startPlay(video, video.getExtension());
        }
    }

    public void startPlay(Video video, String outputFormat) {
        if (video != null) {
            // The view must be able to return its Activity here, because the dialog is built on
            // it.
            videoPlayDialog = new VideoPlayDialog(videoPlayView.getActivity(), video, outputFormat);
            videoPlayDialog.show();
        }
    }

    public void stopPlay() {
        // Only the most recently created dialog is tracked and closed here.
        if (videoPlayDialog != null && videoPlayDialog.isShowing()) {
            videoPlayDialog.dismiss();
        }
    }
}
