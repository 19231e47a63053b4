// Stand-in for com.jaygoo.widget.OnRangeChangedListener (RangeSeekBar 2.x, served only by JitPack): the callbacks
// of RangeSeekBar that the Mute, Remove and Advanced trim screens implement.
package com.jaygoo.widget;

public interface OnRangeChangedListener {

    /** Called for every change of either thumb, from a drag (isFromUser) or from setValue/setRange. */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
