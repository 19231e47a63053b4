package com.welteno.audio.editor;

/**
 * Attribute arrays of the app's custom views. SemiCircularGaugeView reads index 0 as the progress
 * colour, 1 as the progress and 2 as the title: the order of its declare-styleable in attrs.xml.
 */
public final class StyleableIds {

    public static final int[] SemiCircularGaugeView = R.styleable.SemiCircularGaugeView;

    private StyleableIds() {}
}
