/*
 * Shows adapter items as tiles in a flowing layout and moves a tapped tile to a target rectangle.
 * onTouchEvent keeps a copy of the lifted-finger event, and performClick uses its position to find
 * the tapped tile. If the OptionClickListener returns a rectangle, the tile joins detachedViews
 * and slides there, and the remaining tiles repack and slide into their new slots. Tapping a
 * detached tile only resets its background and notifies the listener. Every move is a translation
 * from the spot recorded in positions during the first layout, looked up by child index.
 */
package com.belvatia.activity.widget.clicksetpanel;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ClickSetOptionLayout<T> extends FlowLayout implements FlowAdapter.AdapterObserver {


    public ClickSetOptionLayout(Context context) {
        this(context, null);
    }

    public ClickSetOptionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickSetOptionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Makes the view's own touch handling call performClick after a tap.
        setClickable(true);
    }

    private OptionClickListener optionClickListener;
    private CompleteListener completeListener;
    private MotionEvent upEvent;
    private RectF clickedRect;
    private FlowAdapter adapter;
    private boolean useRealHeight = true;//返回全高，还是返回0

    /**
     * Field initialisers run after the superclass constructor, so resources are available here; 10
     * dp is each tile's top and left margin and the first row's top gap in animateLayout.
     */
    private int itemMargin = dpToPx(10);
    private int itemPadding = dpToPx(2.5f);

    /**
     * Returns right after removing, so the for-each never continues over the changed row; a view
     * found in no row is left as it is.
     */
    private void moveOption(View option, boolean reflow) {
        for (int i = 0; i < rows.size(); i++) {
            currentRow = rows.get(i);
            for (View rowOption : currentRow) {
                if (rowOption == option) {
                    currentRow.remove(option);
                    detachedViews.add(option);
                    reflowRows(option, reflow);
                    return;
                }
            }
        }
    }

    /**
     * 关联的目标座位
     *
     * @param rect 座位矩形
     * @param view option view
     */
    public void setOptionToLoc(RectF rect, View view) {
        if (view == null) {
            return;
        }
        // Centres the view vertically in the rectangle: a rectangle height of 100 and a view
        // height of 60 give 20.
        float topOffset = (rect.bottom - rect.top - view.getHeight()) * 1f / 2;
        // Translation is measured from the first-layout position, so the target minus that
        // position lands the view on the rectangle.
        float left = rect.left - positions.get(childIndexOf(view)).getLeft();
        float top = rect.top - positions.get(childIndexOf(view)).getTop() + topOffset;
        view.animate()
                .translationX(left)
                .translationY(top)
                .setDuration(0)
                .start();
        // Rows are rebuilt without the view, but the other tiles are not animated here.
        moveOption(view, false);
    }

    /**
     * Rebuilds rows from the children that are not detached and slides each one to its slot. The
     * first row's top is itemMargin plus topPadding, and each later row adds the previous row's
     * height, e.g. 10 + 0, then 10 + 50.
     */
    private void animateLayout() {
        buildRows();
        float top = 0;
        for (int i = 0; i < rows.size(); i++) {
            currentRow = rows.get(i);
            if (i == 0) {
                top = itemMargin + topPadding;
            } else {
                top += rowHeights.get(i - 1);
            }
            float left = 0;
            for (int j = 0; j < currentRow.size(); j++) {
                View view = currentRow.get(j);

                MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
                float lastLeft = positions.get(childIndexOf(view)).getLeft();
                float lastTop = positions.get(childIndexOf(view)).getTop();
                float leftMove = left - lastLeft + layoutParams.leftMargin;
                float topMove = top - lastTop;
                // Advance by the tile's full width including both margins.
                left += (view.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin);

                view.animate()
                        .translationX(leftMove)
                        .translationY(topMove)
                        .setDuration(300)
                        .start();
            }
        }
    }


    /**
     * Greedily repacks the rows still held, which no longer include the option, by width inside
     * padding; the new lists replace the fields only at the end.
     */
    private void reflowRows(View option, boolean anim) {
        List<View> newRow = new ArrayList<>();
        List<List<View>> newRows = new ArrayList<>();
        List<Integer> newRowWidths = new ArrayList<>();
        List<Integer> newRowHeights = new ArrayList<>();
        // Slides the option to the rectangle the listener returned, over 300 ms.
        if (anim) {
            float left = clickedRect.left - positions.get(childIndexOf(option)).getLeft();
            float top = clickedRect.top - positions.get(childIndexOf(option)).getTop();
            option.animate()
                    .translationX(left)
                    .translationY(top)
                    .setDuration(300)
                    .start();
        }

        int rowWidth = 0;
        int rowHeight = 0;
        int availableWidth = this.getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < rows.size(); i++) {
            currentRow = rows.get(i);
            for (int j = 0; j < currentRow.size(); j++) {
                View view = currentRow.get(j);
                MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
                int viewWidth = view.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
                // A view that would pass availableWidth closes the current row and opens a new one
                // with its own height.
                if ((rowWidth + viewWidth) > availableWidth) {
                    //进入下一行
                    newRowWidths.add(rowWidth);
                    newRowHeights.add(rowHeight);
                    newRows.add(newRow);
                    //视图归零
                    newRow = new ArrayList<>();
                    rowHeight = view.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                    rowWidth = 0;
                }
                newRow.add(view);
                rowWidth += viewWidth;
                rowHeight = Math.max(rowHeight, view.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);

            }
        }

        // The last row is always added, so when no tiles remain there is one empty row of width
        // and height 0.
        newRows.add(newRow);
        newRowHeights.add(rowHeight);
        newRowWidths.add(rowWidth);
        rows = newRows;
        currentRow = newRow;
        rowWidths = newRowWidths;
        rowHeights = newRowHeights;
    }

    /**
     * Linear scan that returns -1 for a view that is not a child; callers index positions with the
     * result, so the view must be a child.
     */
    private int childIndexOf(View childView) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            if (child == childView) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Here "selected" means moved out of the flow.
     */
    private boolean isSelectedView(FlowView flowView) {
        return detachedViews.contains(flowView);
    }

    /**
     * getHitRect includes a child's translation, so moved tiles are hit where they are drawn; the
     * first match in child order wins.
     */
    private View findChildAt(int x, int y) {

        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            Rect rect = new Rect();
            child.getHitRect(rect);

            if (rect.contains(x, y)) {
                return child;
            }
        }

        return null;
    }

    private int dpToPx(float dp) {
        float density = this.getResources().getDisplayMetrics().density;
        // Rounds to nearest: 2.5 dp at density 3 gives 8 px.
        return (int) (dp * density + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Copied because the framework may reuse the original event after dispatch.
            upEvent = MotionEvent.obtain(event);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // With no stored lift, as for a click started from code, this falls back to the default
        // handling.
        if (upEvent == null) {
            return super.performClick();
        }

        int x = (int) upEvent.getX();
        int y = (int) upEvent.getY();

        // Cleared so the next click cannot reuse stale coordinates.
        upEvent = null;

        // The cast holds because fillFromAdapter wraps every item in a FlowView.
        FlowView view = (FlowView) findChildAt(x, y);
        if (null != view) {
            if (optionClickListener != null) {
                if (isSelectedView(view)) {
                    view.setSelected(false);
                    optionClickListener.onOptionDeselected(view);
                } else {
                    view.setSelected(true);
                    clickedRect = optionClickListener.onOptionSelected(view);
                    // A null rectangle keeps the selected background but skips the move and the
                    // complete listener.
                    if (clickedRect == null) {
                        return true;
                    }
                    // moveOption detaches the tile and sends it to clickedRect; animateLayout then
                    // slides the others.
                    moveOption(view, true);
                    animateLayout();
                }
            }
            if (null != completeListener) {
                completeListener.onComplete();
            }
        }
        return true;
    }

    public void setCompleteListener(CompleteListener listener) {
        this.completeListener = listener;
    }

    public void setOptionClickListener(OptionClickListener listener) {
        this.optionClickListener = listener;
    }

    /**
     * Moves the tiles to the new top at once, without a new layout pass.
     */
    public void setTopPaddingAndFly(int top) {
        this.topPadding = top;
        animateLayout();
    }

    public void setAdapter(FlowAdapter adapter) {
        this.adapter = adapter;
        fillFromAdapter();
    }

    private void fillFromAdapter() {
        // Old tiles are removed first; a null adapter leaves the layout empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        adapter.setObserver(this);


        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(this, i, adapter.getItem(i));
            FlowView flowView = new FlowView(getContext());
            // Each wrapper gets a 10 dp top and left margin, which row packing counts.
            MarginLayoutParams marginLayoutParams = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
            marginLayoutParams.setMargins(itemMargin, itemMargin, 0, 0);
            flowView.setLayoutParams(marginLayoutParams);

            // Reads the item's own layout params, so getView must return a view that has them; the
            // item keeps its size with 2.5 dp around it inside the wrapper.
            FrameLayout.LayoutParams flakeViewLayout = new FrameLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
            flakeViewLayout.setMargins(itemPadding, itemPadding, itemPadding, itemPadding);
            view.setLayoutParams(flakeViewLayout);
            flowView.addView(view);
            addView(flowView);
        }
    }

    /**
     * Sum of the row heights from the latest row build, without topPadding or view padding.
     */
    public int getRealHeight() {
        int height = 0;
        for (int i = 0; i < rowHeights.size(); i++) {
            height += rowHeights.get(i);
        }
        return useRealHeight ? height : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        // A wrapper whose item is GONE is hidden too, so it takes no space in measuring, row
        // building or layout.
        for (int i = 0; i < childCount; i++) {
            FlowView child = (FlowView) getChildAt(i);
            if (child.getVisibility() == GONE || child.getFlowView() == null) {
                continue;
            }
            if (child.getFlowView().getVisibility() == GONE) {
                child.setVisibility(GONE);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OptionClickListener {

        void onOptionDeselected(FlowView flowView);

        /**
         * Returns the target rectangle, or null to leave the tile in place.
         */
        RectF onOptionSelected(FlowView flakeView);
    }

    public interface CompleteListener {

        void onComplete();
    }
}
