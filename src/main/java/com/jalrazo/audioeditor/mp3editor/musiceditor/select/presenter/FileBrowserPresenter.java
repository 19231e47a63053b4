/*
 * Lets the user walk the shared storage folders and pick one file. initData must run first: it
 * reads the caller code, picks the video or audio extension list, sets the storage root as the
 * current folder and links a file list fragment to the private listener. A tapped folder becomes
 * the current folder. A tapped file is read with MediaMetadataRetriever and, if its duration
 * parses, becomes a Video or an Audio that is routed by the caller code. pressBack,
 * setUserVisibleHint and onDestroy work on the same fragment and current-folder fields.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select.presenter;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.FileListFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.IFileBrowserView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.util.SelectConstants;
import com.jalrazo.audioeditor.mp3editor.musiceditor.video.VideoToAudioActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.video.event.VideoSelectVideoEvent;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Backs the file browser tab: walks the folders of the shared storage, and turns a tapped file
 * into an Audio (a Video for the video tool) that goes where a tap in the audio or video list
 * would send it.
 */
public class FileBrowserPresenter {

    /**
     * Tag under which the list fragment is added, so initData can find it again after a
     * re-creation.
     */
    private static final String FILE_LIST_FRAGMENT = "FILE_LIST_FRAGMENT";

    private IFileBrowserView fileBrowserView;
    private FileListFragment fileListFragment;
    /**
     * Caller code read from the FROM argument; it chooses between video and audio and decides
     * where a picked file goes.
     */
    private int from;
    private File rootDir;
    private File currentDir;
    /**
     * Extensions handed to the list fragment with each folder; set once in initData.
     */
    private List<String> extensions;

    public FileBrowserPresenter(IFileBrowserView fileBrowserView) {
        this.fileBrowserView = fileBrowserView;
    }

    public void initData(Bundle arguments) {
        // A null bundle and a bundle without the FROM key both fall back to FROM_DEFAULT.
        from = arguments == null ? SelectConstants.FROM_DEFAULT : arguments.getInt("FROM", SelectConstants.FROM_DEFAULT);

        if (isForVideo()) {
            extensions = Arrays.asList(SelectConstants.EXTENSION_VIDEO_AVI, SelectConstants.EXTENSION_VIDEO_3GP,
                    SelectConstants.EXTENSION_VIDEO_MKV, SelectConstants.EXTENSION_VIDEO_FLV,
                    SelectConstants.EXTENSION_VIDEO_MP4, SelectConstants.EXTENSION_VIDEO_MOV,
                    SelectConstants.EXTENSION_VIDEO_OGG, SelectConstants.EXTENSION_VIDEO_RMVB,
                    SelectConstants.EXTENSION_VIDEO_WMV);
        } else {
            extensions = Arrays.asList(SelectConstants.EXTENSION_AUDIO_MP3, SelectConstants.EXTENSION_AUDIO_AAC,
                    SelectConstants.EXTENSION_AUDIO_WAV, SelectConstants.EXTENSION_AUDIO_M4A,
                    SelectConstants.EXTENSION_AUDIO_3GPP, SelectConstants.EXTENSION_AUDIO_AMR);
        }

        // The walk starts at the external storage root, and pressBack never goes above it.
        rootDir = Environment.getExternalStorageDirectory();
        currentDir = rootDir;

        // A list kept by the fragment manager across a re-creation is reused and linked again.
        FragmentManager fragmentManager = fileBrowserView.getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FILE_LIST_FRAGMENT);
        if (fragment instanceof FileListFragment) {
            fileListFragment = (FileListFragment) fragment;
        } else {
            fileListFragment = new FileListFragment();
            // commitAllowingStateLoss lets the add go through even after the host's state has been
            // saved, accepting that it may be lost on restore.
            fragmentManager.beginTransaction()
                    .replace(R.id.file_browser_layout, fileListFragment, FILE_LIST_FRAGMENT)
                    .commitAllowingStateLoss();
        }
        // Set on both paths, since a reused fragment was built for an earlier presenter and does
        // not hold this presenter's listener.
        fileListFragment.setListener(fileListListener);
        // Needs fileListFragment to be set above; it shows the storage root.
        showDir(currentDir);
    }

    private boolean isForVideo() {
        return from == SelectConstants.FROM_VIDEO_TO_AUDIO || from == SelectConstants.FROM_VIDEO_TO_AUDIO_FOR_ADD;
    }

    private void showDir(File dir) {
        currentDir = dir;
        // At the root the parent given to the list is null, so the list is offered no folder above
        // the storage root.
        fileListFragment.show(dir, dir.equals(rootDir) ? null : dir.getParentFile(), extensions);
    }

    /**
     * Files may have been added since the tab was last seen, so the folder is read again.
     */
    public void setUserVisibleHint() {
        // Guards a call that comes before initData has set the fragment and the folder.
        if (fileListFragment != null && currentDir != null) {
            showDir(currentDir);
        }
    }

    /**
     * Goes up one folder; false at the top, where back is left to the screen.
     */
    public boolean pressBack() {
        // Also false before initData, when no folder is set yet.
        if (currentDir == null || currentDir.equals(rootDir)) {
            return false;
        }
        showDir(currentDir.getParentFile());
        return true;
    }

    public void onDestroy() {
        if (fileListFragment != null) {
            // Drops the fragment's link to this listener so that taps after destroy no longer
            // reach the presenter.
            fileListFragment.setListener(null);
        }
    }

    private FileListFragment.Listener fileListListener = new FileListFragment.Listener() {
        @Override
        public void onFileClicked(File file) {
            if (file.isDirectory()) {
                showDir(file);
                return;
            }

            // Duration comes from the file itself; a file that cannot be read is not picked.
            int duration;
            String title = null;
            // The finally block below releases the retriever on every path, including the early
            // return after a read failure.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                // The duration key comes back as text in milliseconds, so "183000" gives 183000; a
                // null or non-numeric value throws and lands in the catch.
                duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            } catch (Exception e) {
                CommonException.crash(e);
                return;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    CommonException.crash(e);
                }
            }

            String name = file.getName();
            if (title == null || title.isEmpty()) {
                // With no title tag the file name up to its last dot is used: "live.take2.mp3"
                // gives "live.take2".
                title = name.substring(0, name.lastIndexOf("."));
            }
            // Text after the last dot, upper-cased: "clip.mp4" gives "MP4".
            String extension = name.substring(name.lastIndexOf(".") + 1).toUpperCase();

            if (isForVideo()) {
                Video video = new Video();
                video.setTitle(title);
                video.setPath(file.getAbsolutePath());
                video.setDuration(duration);
                video.setSize(file.length());
                video.setExtension(extension);
                onVideoClicked(video);
            } else {
                Audio audio = new Audio();
                audio.setTitle(title);
                audio.setPath(file.getAbsolutePath());
                audio.setDuration(duration);
                audio.setSize(file.length());
                audio.setExtension(extension);
                // the same routing as a tap in the audio list
                SelectAudioPresenter.onAudioPicked(from, audio, fileBrowserView::doFinish);
            }
        }
    };

    /**
     * Routes a picked video by caller code. One code opens the video-to-audio screen with it, and
     * the other sends it in a VideoSelectVideoEvent. Both then close this screen; any other code
     * does nothing.
     */
    private void onVideoClicked(Video video) {
        switch (from) {
            case 10005:
                VideoToAudioActivity.start(fileBrowserView.getActivity(), video);
                fileBrowserView.doFinish();
                break;
            case 20005:
                new VideoSelectVideoEvent(video).send();
                fileBrowserView.doFinish();
                break;
        }
    }
}
