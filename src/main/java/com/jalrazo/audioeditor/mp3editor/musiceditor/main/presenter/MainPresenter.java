/*
 * Drives the home screen. On construction it refreshes permission state, counts app opens up to a
 * cap of 8 and reports that the screen was created. On each resume it may show a rating dialog.
 * Each tile click is routed by view id to a handler that checks storage permission before opening
 * the selection, creations or more screen and reporting the click. The selection and creations
 * screens get a distinct request code per feature.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.main.presenter;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.PermissionManager;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.PreferenceManager;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CreationActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.main.IMainView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.more.MoreActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.rating.RatingDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.MainReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;

public class MainPresenter {

    private IMainView mainView;

    public MainPresenter(IMainView mainView) {
        this.mainView = mainView;
        PermissionManager.refresh(mainView.getActivity());
        int appOpenCount = PreferenceManager.getInstance().getAppOpenCount();
        // The count stops growing at 8: a stored 7 becomes 8, and 8 stays 8.
        if (appOpenCount < 8) {
            PreferenceManager.getInstance().setAppOpenCount(++appOpenCount);
        }
        MainReporter.reportMainCreated();
    }

    public void onResume() {
        // Once the rating OK click is recorded, the dialog is never offered again from here.
        if (!PreferenceManager.getInstance().isRatingOkClicked()) {
            boolean firstProcess = PreferenceManager.getInstance().isFirstProcessFinish();
            long rateTime = PreferenceManager.getInstance().getRatingDialogShowTime();
            long nowTime = System.currentTimeMillis();
            // && binds tighter than ||. So the dialog shows when the first process is finished and
            // the stored show time is negative, or when a positive show time is more than
            // 86,400,000 ms (one day) old. A show time of exactly 0 matches neither branch.
            if (firstProcess && rateTime < 0
                    || rateTime > 0 && (nowTime - rateTime) > 1000 * 60 * 60 * 24) {
                RatingDialog ratingDialog = new RatingDialog(mainView.getActivity());
                ratingDialog.show();
            }
        }
    }

    public void onViewClicked(int viewID) {
        // Unknown ids fall to default and do nothing.
        switch (viewID) {
            case R.id.trim_audio_layout:
                onTrimAudioClicked();
                break;
            case R.id.merge_audio_layout:
                onMergeAudioClicked();
                break;
            case R.id.audio_converter_layout:
                onAudioConverterClicked();
                break;
            case R.id.video_to_audio_layout:
                onVideoToAudioClicked();
                break;
            case R.id.my_creations_layout:
                onMyCreationsClicked();
                break;
            case R.id.more_layout:
                onMoreClicked();
                break;
            default:
                break;
        }
    }

    private void onTrimAudioClicked() {
        // When the storage check fails, nothing opens and no click is reported. The report only
        // follows a started screen.
        if (!PermissionManager.checkStoragePermission(mainView.getActivity())) {
            return;
        }
        // 10002 is the request code passed for trim. Merge, converter and video-to-audio pass
        // 10003, 10004 and 10005.
        SelectActivity.start(mainView.getActivity(), 10002);
        MainReporter.reportTrimClicked();
    }

    private void onMergeAudioClicked() {
        if (!PermissionManager.checkStoragePermission(mainView.getActivity())) {
            return;
        }
        SelectActivity.start(mainView.getActivity(), 10003);
        MainReporter.reportMergeClicked();
    }

    private void onAudioConverterClicked() {
        if (!PermissionManager.checkStoragePermission(mainView.getActivity())) {
            return;
        }
        SelectActivity.start(mainView.getActivity(), 10004);
        MainReporter.reportConvertClicked();
    }

    private void onVideoToAudioClicked() {
        if (!PermissionManager.checkStoragePermission(mainView.getActivity())) {
            return;
        }
        SelectActivity.start(mainView.getActivity(), 10005);
        MainReporter.reportVideoToAudioClicked();
    }

    private void onMyCreationsClicked() {
        if (!PermissionManager.checkStoragePermission(mainView.getActivity())) {
            return;
        }
        CreationActivity.start(mainView.getActivity(), 10001);
        MainReporter.reportMyCreationsClicked();
    }

    private void onMoreClicked() {
        if (!PermissionManager.checkStoragePermission(mainView.getActivity())) {
            return;
        }
        // Unlike the other handlers, this one starts its screen without a request code.
        MoreActivity.start(mainView.getActivity());
        MainReporter.reportMoreClicked();
    }

}
