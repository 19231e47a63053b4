/*
 * Routes taps on the More menu. The back view closes the screen through IMoreView. Each tool row
 * opens SelectActivity with its own module code and then reports the tap through MoreReporter. The
 * constructor reports the screen's creation once per presenter. onViewClicked is the single entry
 * point the view calls with the tapped view's id, and ids without a case are ignored.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.more.presenter;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.more.IMoreView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.MoreReporter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.SelectActivity;

public class MorePresenter {

    private IMoreView moreView;

    public MorePresenter(IMoreView moreView) {
        this.moreView = moreView;
        MoreReporter.reportMoreCreated();
    }

    public void onViewClicked(int viewId) {
        // Switching on R.id values needs them to be compile-time constants. Case order has no
        // effect, since each id maps to exactly one handler.
        switch (viewId) {
            case R.id.back_view:
                onBackClicked();
                break;
            case R.id.compress_audio_layout:
                onCompressAudioClicked();
                break;
            case R.id.mix_audio_layout:
                onMixAudioClicked();
                break;
            case R.id.mute_part_layout:
                onMutePartClicked();
                break;
            case R.id.remove_part_layout:
                onRemovePartClicked();
                break;
            case R.id.reverse_audio_layout:
                onReverseAudioClicked();
                break;
            case R.id.speed_editor_layout:
                onSpeedEditorClicked();
                break;
            case R.id.split_audio_layout:
                onSplitAudioClicked();
                break;
            case R.id.tag_editor_layout:
                onTagEditorClicked();
                break;
            case R.id.volume_booster_layout:
                onVolumeBoosterClicked();
                break;
            default:
                break;
        }
    }

    private void onBackClicked() {
        // The view closes itself; the presenter holds no state beyond the view reference, so there
        // is nothing else to release.
        moreView.doFinish();
    }

    // The second argument of SelectActivity.start is the code of the module that opens the selection.
    private void onMixAudioClicked() {
        // Each tool row passes a distinct value, from 10006 for mix through 10014 for volume
        // booster. Reusing a code would make two rows indistinguishable to SelectActivity.
        SelectActivity.start(moreView.getContext(), 10006);
        MoreReporter.reportMixClicked();
    }

    private void onCompressAudioClicked() {
        // Starting comes before reporting, so if startActivity throws, the report is skipped.
        SelectActivity.start(moreView.getContext(), 10007);
        MoreReporter.reportCompressClicked();
    }

    private void onTagEditorClicked() {
        SelectActivity.start(moreView.getContext(), 10008);
        MoreReporter.reportTagClicked();
    }

    private void onSplitAudioClicked() {
        SelectActivity.start(moreView.getContext(), 10009);
        MoreReporter.reportSplitClicked();
    }

    private void onReverseAudioClicked() {
        SelectActivity.start(moreView.getContext(), 10010);
        MoreReporter.reportReverseClicked();
    }

    private void onSpeedEditorClicked() {
        SelectActivity.start(moreView.getContext(), 10011);
        MoreReporter.reportSpeedClicked();
    }

    private void onRemovePartClicked() {
        SelectActivity.start(moreView.getContext(), 10012);
        MoreReporter.reportRemoveClicked();
    }

    private void onMutePartClicked() {
        SelectActivity.start(moreView.getContext(), 10013);
        MoreReporter.reportMuteClicked();
    }

    private void onVolumeBoosterClicked() {
        SelectActivity.start(moreView.getContext(), 10014);
        MoreReporter.reportVolumeClicked();
    }
}
