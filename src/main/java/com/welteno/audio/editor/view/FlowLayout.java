/*
 * Arranges the visible children left to right in rows, starting a new row when the next child,
 * plus the horizontal spacing, would pass the content width. onMeasure measures every child with
 * its margins, breaks them into rows and sums the row heights and spacing to size the group.
 * onLayout repeats the same row-breaking rule on the measured sizes to place the children,
 * aligning each row by the row gravity. Both passes must break rows the same way, or the laid-out
 * rows will not match the measured height. The setters change spacing or gravity and request a new
 * layout.
 */
package com.welteno.audio.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    /**
     * Gap placed between neighbouring children in a row; it is never added before the first child
     * of a row.
     */
    private int mHorizontalSpacing = 0;
    private int mVerticalSpacing = 0;
    /**
     * Compared by equality against CENTER_HORIZONTAL and RIGHT only, so any other value, including
     * combined flags, puts rows at the left padding.
     */
    private int mRowGravity = Gravity.LEFT;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams layoutParams) {
        // Measure and layout cast every child's params to MarginLayoutParams, so only those pass;
        // other params are converted by generateLayoutParams.
        return layoutParams instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(-2, -2);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return new MarginLayoutParams(this.getContext(), attributeSet);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int paddingTop = this.getPaddingTop();
        int contentWidth = r - l - paddingLeft - paddingRight;
        int childCount = this.getChildCount();
        // i is the index of the first child of the current row; each outer pass places one row and
        // moves i to m.
        int i = 0;
        while (i < childCount) {
            int j = 0;
            int n = 0;
            // k marks that the row already holds a visible child, n is the row width so far, and
            // nextStart is the tallest child height in the row.
            int k = 0;
            int nextStart = k;
            int m = i;

            // Collect the children that fit into the current row
            while (m < childCount) {
                View childAt = this.getChildAt(m);
                if (childAt.getVisibility() == GONE) {
                    ++m;
                } else {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childAt.getLayoutParams();
                    int measuredWidth = childAt.getMeasuredWidth();
                    int measuredHeight = childAt.getMeasuredHeight();
                    measuredWidth += marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                    measuredHeight += marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                    int widthMeasureSize = 0;
                    if (k != 0) {
                        widthMeasureSize = mHorizontalSpacing;
                    }
                    // The first child of a row is always taken, even if wider than the content.
                    // For example, with contentWidth 100, spacing 10 and widths 40, 40, 30: 40
                    // fits, then 40+10+40=90 fits, then 90+10+30=130 breaks, so 30 starts the next
                    // row.
                    if (k != 0 && n + widthMeasureSize + measuredWidth > contentWidth) {
                        break;
                    }
                    n += widthMeasureSize + measuredWidth;
                    nextStart = Math.max(nextStart, measuredHeight);
                    k = 1;
                    ++m;
                }
            }
            // Only GONE children remain, so no further row can be placed.
            if (k == 0) {
                return;
            }

            // For example, with contentWidth 100, row width 90 and paddingLeft 8, a centred row
            // starts at 5+8=13 and a right-aligned row at 10+8=18.
            if (mRowGravity == Gravity.CENTER_HORIZONTAL) {
                j = (contentWidth - n) / 2 + paddingLeft;
            } else if (mRowGravity == Gravity.RIGHT) {
                j = contentWidth - n + paddingLeft;
            } else {
                j = paddingLeft;
            }
            boolean first = false;
            for(int index = i; index < m; ++index) {
                View childAt = this.getChildAt(index);
                if (childAt.getVisibility() == GONE) {
                    continue;
                } else {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams)
                            childAt.getLayoutParams();
                    int measuredWidth2 = childAt.getMeasuredWidth();
                    // Despite its name, measuredHeight here holds the child's width plus its
                    // horizontal margins, which is what j advances by.
                    int measuredHeight = measuredWidth2 + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                    int centerOffset = 0;
                    if (first) {
                        centerOffset = mHorizontalSpacing;
                    }

                    int children_left =  j + centerOffset + marginLayoutParams.leftMargin;
                    // Every child is top-aligned in its row; paddingTop holds the running top of
                    // the current row, not the padding alone.
                    int children_top = marginLayoutParams.topMargin + paddingTop;
                    childAt.layout(children_left, children_top, children_left + childAt.getMeasuredWidth(), children_top + childAt.getMeasuredHeight());
                    j += centerOffset + measuredHeight;
                    first = true;
                }
            }
            // The next row starts below the tallest child of this row plus the vertical spacing.
            paddingTop += nextStart + mVerticalSpacing;
            i = m;
        }
    }

    @Override
    protected void onMeasure(int i, int j) {
        int measuredSize = MeasureSpec.getSize(i);
        int contentSizeMode = MeasureSpec.getMode(i);
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int contentSize = 0;
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();
        int childContentSize = 0;

        // For UNSPECIFIED the rows may grow without limit; otherwise they are
        // limited to the width left after padding.
        if (contentSizeMode == MeasureSpec.UNSPECIFIED) {
            // With no width limit the wrap test never succeeds, so all children stay in one row.
            contentSize = Integer.MAX_VALUE;
        } else {
            contentSize = Math.max(0, measuredSize - paddingLeft - paddingRight);
        }

        // Children are measured at most as wide as the content area less their margins, with
        // unconstrained height; measureChildWithMargins takes off the padding and the margins.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(measuredSize, contentSizeMode == MeasureSpec.UNSPECIFIED ? 0 : Integer.MIN_VALUE);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int childCount = this.getChildCount();

        int childPadding = 0;
        int i2 = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        for (int index = 0; index < childCount; index++) {
            View childAt = this.getChildAt(index);
            if (childAt.getVisibility() == GONE) {
                continue;
            } else {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childAt.getLayoutParams();
                // get the available size of children:
                this.measureChildWithMargins(childAt, childWidthSpec, 0, childHeightSpec, 0);
                int childContentWidth = childAt.getMeasuredWidth();
                int childContentHeight = childAt.getMeasuredHeight();
                childContentWidth += marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                childContentHeight += marginLayoutParams.topMargin +
                        marginLayoutParams.bottomMargin;
                int widthSpec = 0;
                if (childPadding != 0) {
                    widthSpec = mHorizontalSpacing;
                }
                // Uses the same break rule as onLayout. The finished row's width and height are
                // recorded before a new row starts.
                if (childPadding != 0 && i2 + widthSpec + childContentWidth > contentSize) {
                    lineWidth = Math.max(lineWidth, i2);
                    lineHeight += childContentSize + mVerticalSpacing;
                    widthSpec = 0;
                    i2 = 0;
                    childContentSize = 0;
                }
                i2 += widthSpec + childContentWidth;
                childContentSize = Math.max(childContentSize, childContentHeight);
                childPadding = 1;
            }
        }

        // Adds the last, unfinished row. For example, rows 30 and 20 tall with spacing 5 give
        // lineHeight 30+5+20=55.
        if (childPadding != 0) {
            lineWidth = Math.max(lineWidth, i2);
            lineHeight += childContentSize;
        }

        // For any mode but 1073741824, the width comes from the widest row plus padding, capped by
        // the given size in the at-most mode.
        if (contentSizeMode != 1073741824) {
            if (contentSizeMode == Integer.MIN_VALUE) {
                measuredSize = Math.min(lineWidth + paddingLeft + paddingRight, measuredSize);
            } else {
                measuredSize = lineWidth + paddingLeft + paddingRight;
            }
        }
        // resolveSize reconciles both wanted sizes with the parent's specs; the height is the row
        // total plus the vertical padding.
        this.setMeasuredDimension(View.resolveSize(measuredSize, i), View.resolveSize(lineHeight + paddingTop + paddingBottom, j));
    }

    public void setHorizontalSpacing(int n) {
        this.mHorizontalSpacing = n;
        this.requestLayout();
    }

    public void setRowGravity(int n) {
        // A layout is requested only on a real change; the spacing setters always request one.
        if (this.mRowGravity != n) {
            this.mRowGravity = n;
            this.requestLayout();
        }
    }

    public void setVerticalSpacing(int n) {
        this.mVerticalSpacing = n;
        this.requestLayout();
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams layoutParams) {
        // Margins are copied when present; otherwise only the width and height carry over, with
        // zero margins.
        if (layoutParams instanceof MarginLayoutParams) {
            return new MarginLayoutParams(
                    (MarginLayoutParams) layoutParams);
        }
        return new MarginLayoutParams(layoutParams);
    }
}
