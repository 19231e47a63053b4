package com.jalrazo.audioeditor.mp3editor.musiceditor.select.presenter;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.ScreenManager;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.IAudioSelectedView;

/**
 * The drag handle above the selected-audio list folds the list away and opens it again.
 */
public class AudioSelectedPresenter {

    private IAudioSelectedView audioSelectedView;

    private boolean isExpanded;

    public AudioSelectedPresenter(IAudioSelectedView audioSelectedView) {
        this.audioSelectedView = audioSelectedView;
    }

    /**
     * The list starts open, so each pick shows up in it.
     */
    public void initData() {
        setExpanded(true);
    }

    public void onViewClicked(int id) {
        switch (id) {
            case R.id.drag_view:
                setExpanded(!isExpanded);
                break;
            default:
                break;
        }
    }

    /**
     * Open, the list takes a quarter of the screen height; folded, it has no height and only the
     * handle stays.
     */
    private void setExpanded(boolean expanded) {
        isExpanded = expanded;
        audioSelectedView.setAudioSelectedListHeight(expanded ? ScreenManager.getScreenHeight() / 4 : 0);
    }
}
