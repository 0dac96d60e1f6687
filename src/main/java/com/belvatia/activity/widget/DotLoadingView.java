/*
 * Shows an animated dot indicator drawable, at least 40 by 10 dp in size, and ties its animation
 * to whether the view is attached to a window. The constructor reads a color, builds a
 * LoadingDotsDrawable with it and installs it through setIndicator. setIndicator makes this view
 * the drawable's callback, so the drawable's invalidations and scheduled work reach this view.
 * Attaching calls startAnimation, which only sets startPending and posts a redraw; drawIndicator
 * starts the drawable after its next draw. onSizeChanged sets the drawable's bounds to the padded
 * content area, and drawIndicator shifts the canvas by the padding before drawing.
 */
package com.belvatia.activity.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvatia.activity.R;

public class DotLoadingView extends View {
    private Drawable indicator;
    private LoadingDotsDrawable dotIndicator;

    private int minWidth;
    private int minHeight;

    private Context context;

    // Attributes
    private int indicatorColor;
    /**
     * startAnimation sets this, and drawIndicator or stopAnimation clears it, so an actual start
     * always waits for the next draw pass.
     */
    private boolean startPending;

    public DotLoadingView(Context context) {
        this(context, null);
    }

    public DotLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initIndicator();
    }

    private void readAttributes(Context c, @Nullable AttributeSet attrs) {
        this.context = c;
        TypedArray styledAttributes = c.obtainStyledAttributes(attrs, R.styleable.DotLoadingView);
        // Index 0 of the DotLoadingView styleable is the indicator color; without that attribute
        // the parsed hex blue is used.
        indicatorColor = styledAttributes.getColor(0,
                Color.parseColor("#3BA1FF"));
        styledAttributes.recycle();
    }

    private void initIndicator() {
        // Density turns the dp minimums into pixels: at density 2.0 they become 80 by 20 px, and
        // the int cast drops any fraction.
        minWidth = (int) (40 * getResources().getDisplayMetrics().density);
        minHeight = (int) (10 * getResources().getDisplayMetrics().density);
        dotIndicator = new LoadingDotsDrawable(indicatorColor);
        setIndicator(dotIndicator);
    }

    private void updateDrawableState() {
        final int[] state = getDrawableState();
        Drawable d;
        // Only a stateful drawable receives the view's current drawable state; both onMeasure and
        // drawableStateChanged route through here.
        if ((d = indicator) != null && d.isStateful()) {
            d.setState(state);
        }
    }

    /**
     * Stops an Animatable indicator and drops any pending start, then posts a redraw;
     * onDetachedFromWindow calls this.
     */
    void stopAnimation() {
        Drawable d = indicator;
        if (d instanceof Animatable) {
            ((Animatable) d).stop();
            startPending = false;
        }
        postInvalidate();
    }

    @TargetApi(21)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        Drawable d;
        if ((d = indicator) != null) {
            d.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateDrawableState();
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable dr) {
        // The drawable's bounds are relative to the padded content origin, so they are shifted by
        // padding and scroll before invalidating. For example, bounds (0,0,80,20) with paddingLeft
        // 8, paddingTop 4 and no scroll dirty (8,4,88,24). Any other drawable gets the default
        // handling.
        if (verifyDrawable(dr)) {
            final Rect dirty = dr.getBounds();
            final int scrollX = getScrollX() + getPaddingLeft();
            final int scrollY = getScrollY() + getPaddingTop();

            invalidate(dirty.left + scrollX, dirty.top + scrollY,
                    dirty.right + scrollX, dirty.bottom + scrollY);
        } else {
            super.invalidateDrawable(dr);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = indicator;

        int height = 0, width = 0;
        // The desired size is the larger of each minimum and the drawable's intrinsic size, plus
        // padding; with no drawable only the padding counts. resolveSizeAndState then fits it to
        // the parent's spec.
        if (d != null) {
            // Use the largest value for min width/height, so we never show a smaller drawable than
            // we should.
            width = Math.max(minWidth, d.getIntrinsicWidth());
            height = Math.max(minHeight, d.getIntrinsicHeight());
        }

        updateDrawableState();

        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateBounds(w, h);
    }

    /**
     * Swapping indicators removes the old drawable's callback and unschedules its work, so it can
     * no longer invalidate this view. Passing the current drawable again does nothing.
     */
    public void setIndicator(Drawable d) {
        if (indicator != d) {
            if (indicator != null) {
                indicator.setCallback(null);
                unscheduleDrawable(indicator);
            }

            indicator = d;

            if (d != null) {
                d.setCallback(this);
            }

            postInvalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // Accepting the indicator here lets invalidateDrawable and drawable scheduling treat it as
        // this view's own drawable.
        return who == indicator || super.verifyDrawable(who);
    }

    private void updateBounds(int w, int h) {
        // The bounds are the view size minus padding, anchored at 0,0, because drawIndicator
        // translates the canvas to the padding corner.
        final int right = w - (getPaddingRight() + getPaddingLeft());
        final int bottom = h - (getPaddingTop() + getPaddingBottom());

        Drawable d = indicator;
        if (d != null) {
            // Apply our new bounds to the indicator
            d.setBounds(0, 0, right, bottom);
        }
    }

    void drawIndicator(Canvas canvas) {
        Drawable d = indicator;
        if (d != null) {
            // save and restoreToCount keep the padding translation from affecting later drawing on
            // the same canvas.
            int saveCount = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());

            d.draw(canvas);
            canvas.restoreToCount(saveCount);

            // Starting only after a draw means the drawable already has bounds and has been shown
            // once before it animates.
            if (startPending && d instanceof Animatable) {
                ((Animatable) d).start();
                startPending = false;
            }
        }
    }

    void startAnimation() {
        // A view that is invisible or gone skips the start entirely.
        if (getVisibility() != VISIBLE) {
            return;
        }

        Drawable d = indicator;
        if (d instanceof Animatable) {
            startPending = true;
        }

        postInvalidate();
    }
}
