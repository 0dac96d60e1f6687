/*
 * Places children left to right and starts a new row when the next child would pass the width
 * inside padding. onMeasure sizes the group from that packing, and buildRows stores the rows and
 * each row's width and height in protected fields. onLayout places the children once and records
 * each placed child's top and left in positions. Children in detachedViews are skipped in all
 * three, so they take no space. topPadding is added above the first row and to the measured
 * height.
 */
package com.belvatia.activity.widget.clicksetpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays children out left to right, wrapping into rows; positions are recorded on the first layout only.
 */

public class FlowLayout extends ViewGroup {

    /**
     * Row being filled; subclasses also reuse it as a loop variable.
     */
    protected List<View> currentRow = new ArrayList<>();
    protected List<List<View>> rows = new ArrayList<>();
    /**
     * rowWidths and rowHeights run parallel to rows, with sizes that include margins.
     */
    protected List<Integer> rowWidths = new ArrayList<>();
    protected List<Integer> rowHeights = new ArrayList<>();
    /**
     * One entry per child placed in the first layout, in placement order; subclasses add
     * translations to these.
     */
    protected List<ChildPosition> positions = new ArrayList<>();
    /**
     * Children excluded from measuring, row building and layout.
     */
    protected List<View> detachedViews = new ArrayList<>();
    protected int topPadding;
    /**
     * Set after the first layout; later passes return early, so children keep their first bounds
     * and positions is filled once.
     */
    private boolean laidOut;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void buildRows() {

        currentRow.clear();
        rows.clear();
        rowWidths.clear();
        rowHeights.clear();

        int rowWidth = 0;
        int rowHeight = 0;

        // Uses the current width, so the rows are only meaningful once the view has been sized.
        int availableWidth = getWidth();
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            if (detachedViews.contains(child)) {
                continue;
            }

            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Example: with 300 available and 250 used, a child of 60 with 10 of margins gives
            // 320, so a new row starts; if the first child alone is too wide, an empty row of
            // width 0 is recorded before it.
            if ((childWidth + rowWidth + layoutParams.leftMargin + layoutParams.rightMargin) > (availableWidth - getPaddingLeft() - getPaddingRight())) {

                rowWidths.add(rowWidth);
                rowHeights.add(rowHeight);
                //begin in the next row
                rows.add(currentRow);

                rowHeight = layoutParams.topMargin + childHeight + layoutParams.bottomMargin;
                currentRow = new ArrayList<>();
                rowWidth = 0;

            }

            rowWidth += childWidth + layoutParams.leftMargin + layoutParams.rightMargin;
            rowHeight = Math.max(rowHeight, childHeight + layoutParams.topMargin + layoutParams.bottomMargin);

            currentRow.add(child);
        }

        // The last row is always added, so no children yields one empty row.
        rowWidths.add(rowWidth);
        rowHeights.add(rowHeight);

        rows.add(currentRow);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {

        if (laidOut) {
            return;
        }

        buildRows();

        // Start below the padding and the extra topPadding.
        int topOffset = getPaddingTop() + topPadding;
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            currentRow = rows.get(i);
            int rowHeight = rowHeights.get(i);

            int leftOffset = getPaddingLeft();

            int childCount = currentRow.size();
            for (int j = 0; j < childCount; j++) {
                View child = currentRow.get(j);

                if (child.getVisibility() == GONE) {
                    continue;
                }

                if (detachedViews.contains(child)) {
                    continue;
                }

                MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
                int childLeft = leftOffset + layoutParams.leftMargin;
                int childTop = topOffset + layoutParams.topMargin;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());

                // The arguments are top, then left.
                ChildPosition position = new ChildPosition(childTop, childLeft);
                positions.add(position);

                leftOffset += child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;

            }
            // The next row starts below this row's tallest child plus its margins.
            topOffset += rowHeight;
        }

        laidOut = true;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int childCount = this.getChildCount();

        int rowWidth = 0;
        int rowHeight = 0;

        int finalWidth = 0;
        int finalHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);

            if (child.getVisibility() == GONE) {
                // A GONE last child still folds the pending row's height into the total.
                if (i == childCount - 1) {
                    finalHeight += rowHeight;
                }
                continue;
            }

            if (detachedViews.contains(child)) {
                if (i == childCount - 1) {
                    // The last child is skipped here, so its row's size is added now instead of
                    // at the end-of-loop step.
                    finalWidth = Math.max(rowWidth, finalWidth);
                    finalHeight += rowHeight;
                }
                continue;
            }

            // measureChild takes the group's padding off the parent specs.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            int childHeight = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;

            // Same wrap rule as buildRows: the child starts a new row, and the finished row's
            // width and height are folded in.
            if ((rowWidth + childWidth) > widthSize - getPaddingLeft() - getPaddingRight()) {
                finalWidth = Math.max(finalWidth, rowWidth);
                finalHeight += rowHeight;
                rowWidth = childWidth;
                rowHeight = childHeight;
            } else {
                rowWidth += childWidth;
                rowHeight = Math.max(rowHeight, childHeight);
            }

            // The final row is folded in at the last child.
            if (i == childCount - 1) {
                finalWidth = Math.max(rowWidth, finalWidth);
                finalHeight += rowHeight;
            }
        }

        // For AT_MOST and UNSPECIFIED, the content size plus padding is used.
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = finalWidth + getPaddingLeft() + getPaddingRight();
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = finalHeight + getPaddingTop() + getPaddingBottom();
        }

        // topPadding is added in every mode, even EXACTLY.
        setMeasuredDimension(widthSize, heightSize + topPadding);
    }

    /**
     * Only stored; it applies at the next measure, and onLayout will not move children after the
     * first pass.
     */
    public void setTopPadding(int top) {
        this.topPadding = top;
    }

    /**
     * A child's top and left from the first layout, the base for later translations.
     */
    public class ChildPosition {
        int top, left;

        public ChildPosition(int top, int left) {
            this.top = top;
            this.left = left;
        }

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }
    }
}
