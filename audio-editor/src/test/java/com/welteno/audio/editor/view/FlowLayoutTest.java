/*
 * Checks one FlowLayout measuring rule: a MATCH_PARENT child takes the layout's exact width minus
 * the layout's padding and the child's own margins.
 */
package com.welteno.audio.editor.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void aFullWidthChildFillsTheWidthInsideThePaddingAndItsMargins() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        layout.setPadding(20, 0, 20, 0);
        ViewGroup.MarginLayoutParams params =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10);
        params.leftMargin = 5;
        params.rightMargin = 5;
        View child = new View(RuntimeEnvironment.getApplication());
        layout.addView(child, params);

        // The width is exactly 200; the height is left unspecified, so only the width constrains
        // the child.
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // 200 − 20 − 20 of padding − 5 − 5 of margin = 150.
        assertEquals(150, child.getMeasuredWidth());
    }
}
