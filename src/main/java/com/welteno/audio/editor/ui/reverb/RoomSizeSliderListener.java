/*
 * Slider callback for room size: each progress change is copied into the activity's roomSizeValue
 * and its percent label is refreshed, while the touch start and stop handling comes from
 * SliderListenerBase.
 */
package com.welteno.audio.editor.ui.reverb;

import android.widget.SeekBar;

class RoomSizeSliderListener extends ReverbActivity.SliderListenerBase {

    final ReverbActivity activity;

    /**
     * The activity.super() call is needed because SliderListenerBase is an inner class of
     * ReverbActivity and must be bound to this activity instance.
     */
    RoomSizeSliderListener(ReverbActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The stored value scales the echo delays in buildReverbFilter, but it takes effect only
        // when the next render or export starts.
        activity.roomSizeValue = progress;
        activity.updateRoomSizeLabel();
    }
}
