/*
 * Slider callback for wet/dry mix: each progress change is copied into the activity's mixValue and
 * its percent label is refreshed, while the touch start and stop handling comes from
 * SliderListenerBase.
 */
package com.welteno.audio.editor.ui.reverb;

import android.widget.SeekBar;

class MixSliderListener extends ReverbActivity.SliderListenerBase {

    final ReverbActivity activity;

    /**
     * The activity.super() call is needed because SliderListenerBase is an inner class and needs
     * an enclosing ReverbActivity instance.
     */
    MixSliderListener(ReverbActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Storing the value does not trigger a render; the render only happens when the touch
        // ends, in onStopTrackingTouch.
        activity.mixValue = progress;
        activity.updateMixLabel();
    }
}
