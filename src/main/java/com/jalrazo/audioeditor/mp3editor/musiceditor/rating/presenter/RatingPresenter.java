/*
 * Handles the rating dialog. It records when the dialog was set up and reacts to its two buttons,
 * storing state through the PreferenceManager singleton.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.rating.presenter;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.PreferenceManager;
import com.jalrazo.audioeditor.mp3editor.musiceditor.rating.IRatingView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.rating.util.RatingUtils;

public class RatingPresenter {

    private IRatingView ratingView;

    public RatingPresenter(IRatingView ratingView) {
        this.ratingView = ratingView;
    }

    public void initData() {
        // Stores the wall-clock time in milliseconds. RatingDialog calls this from its
        // constructor, so the value marks creation rather than display.
        long currentTime = System.currentTimeMillis();
        PreferenceManager.getInstance().setRatingDialogShowTime(currentTime);
    }

    public void onViewClicked(int resId) {
        // Ids other than no_view and ok_view are ignored.
        if (resId == R.id.no_view) {
            onNoVewClicked();
        } else if (resId == R.id.ok_view) {
            onOkViewClicked();
        }
    }

    private void onNoVewClicked() {
        ratingView.doDismiss();
    }

    private void onOkViewClicked() {
        // Opens the store page for the app's own package name and then records the ok click. The
        // no button records nothing and only dismisses.
        RatingUtils.openGooglePlay(ratingView.getContext(), ratingView.getContext().getPackageName());
        PreferenceManager.getInstance().setRatingOkClicked(true);
        ratingView.doDismiss();
    }
}
