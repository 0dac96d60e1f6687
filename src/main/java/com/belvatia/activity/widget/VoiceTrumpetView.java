/*
 * Shows one of two indicator drawables, a still dot indicator or a bar wave indicator, and starts
 * or stops the current one's animation as setState moves between stopped, dot and bar. The view is
 * the drawable's callback: invalidateDrawable redraws its area, verifyDrawable accepts it, and
 * drawable state and hotspot changes are forwarded to it. Measuring clamps the drawable's
 * intrinsic size into a small dp range. onSizeChanged and setState fit the drawable inside the
 * padded area while keeping its aspect ratio. Starting is deferred: startAnimation only sets a
 * flag, and the next draw calls start on the drawable.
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
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvatia.activity.R;

public class VoiceTrumpetView extends View {

    /**
     * Last size passed to layoutIndicator. setState reuses it to refit a newly chosen drawable
     * without waiting for a size change.
     */
    private int indicatorWidth;

    private int indicatorHeight;

    private int minWidth;

    private int maxWidth;

    private int minHeight;

    private int maxHeight;

    /**
     * Set by startAnimation and cleared in drawIndicator once start has been called, so each
     * request leads to a single start call.
     */
    private boolean animating;

    private Drawable indicator;

    private StillIndicatorDrawable dotIndicator;

    private WaveIndicatorDrawable barIndicator;

    private float barWidth;

    private float barSpacing;

    private int dotColor;

    private int barColor;

    private Context context;

    // 0:stop 1:dot 2:bar
    private int state = 0;

    public VoiceTrumpetView(Context context) {
        this(context, null);
    }

    public VoiceTrumpetView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceTrumpetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initIndicators();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoiceTrumpetView);
        a.getDimensionPixelSize(1, dpToPx(3.7f));
        dotColor = a.getColor(0, Color.parseColor("#343434"));
        barColor = a.getColor(2, Color.parseColor("#343434"));
        barWidth = a.getDimensionPixelSize(4, dpToPx(1.7f));
        barSpacing = a.getDimensionPixelSize(3, dpToPx(1f));
        a.recycle();
    }

    private void initIndicators() {
        // The clamp range for the drawable's size is 14 to 16 dp, truncated to pixels; at density
        // 2 that is 28 to 32 px.
        minWidth = (int) (14 * getResources().getDisplayMetrics().density);
        maxWidth = (int) (16 * getResources().getDisplayMetrics().density);
        minHeight = (int) (14 * getResources().getDisplayMetrics().density);
        maxHeight = (int) (16 * getResources().getDisplayMetrics().density);
        dotIndicator = new StillIndicatorDrawable(dotColor);
        barIndicator = new WaveIndicatorDrawable(barColor, barWidth, barSpacing);
        // The bar indicator is shown from construction on, matching stopped state 0.
        setIndicator(barIndicator);
    }

    private void updateIndicatorState() {
        final int[] drawableState = getDrawableState();
        if (indicator != null && indicator.isStateful()) {
            indicator.setState(drawableState);
        }
    }

    /**
     * Only an Animatable drawable is stopped, but the redraw is posted either way.
     */
    void stopAnimation() {
        if (indicator != null && indicator instanceof Animatable) {
            ((Animatable) indicator).stop();
            animating = false;
        }

        postInvalidate();
    }

    @Override
    @TargetApi(21)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        if (indicator != null) {
            indicator.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateIndicatorState();
    }

    /**
     * drawIndicator translates by the padding, so the drawable's bounds are in padded content
     * coordinates. The dirty rectangle is therefore shifted by the left and top padding and by the
     * scroll before invalidating.
     */
    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        if (verifyDrawable(drawable)) {
            final Rect dirty = drawable.getBounds();
            final int scrollX = getScrollX() + getPaddingLeft();
            final int scrollY = getScrollY() + getPaddingTop();

            invalidate(dirty.left + scrollX, dirty.top + scrollY,
                    dirty.right + scrollX, dirty.bottom + scrollY);
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dw = 0;
        int dh = 0;

        final Drawable d = indicator;
        if (d != null) {
            // Intrinsic sizes are clamped between the min and max. At density 2, an intrinsic
            // width of 40 becomes 32, and -1 (no intrinsic size) becomes 28. Padding is added
            // after clamping.
            dw = Math.max(minWidth, Math.min(maxWidth, d.getIntrinsicWidth()));
            dh = Math.max(minHeight, Math.min(maxHeight, d.getIntrinsicHeight()));
        }
        updateIndicatorState();
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();

        // resolveSizeAndState lets an exact parent spec replace the desired size and an at-most
        // spec cap it.
        final int measuredWidth = View.resolveSizeAndState(dw, widthMeasureSpec, 0);
        final int measuredHeight = View.resolveSizeAndState(dh, heightMeasureSpec, 0);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutIndicator(w, h);
    }

    /**
     * Clearing the old drawable's callback and unscheduling it stops its pending frames from
     * redrawing this view. The identity check makes setting the same drawable again a no-op.
     */
    public void setIndicator(Drawable drawable) {
        if (indicator != drawable) {
            if (indicator != null) {
                indicator.setCallback(null);
                unscheduleDrawable(indicator);
            }
            indicator = drawable;
            if (indicator != null) {
                indicator.setCallback(this);
            }
            postInvalidate();
        }
    }

    /**
     *
     * @param state as indicator state
     */
    public void setState(int state) {
        // Unknown states are stored but change nothing. States 1 and 2 request animation only
        // through startAnimation, which requires the view to be visible.
        this.state = state;
        switch (state) {
            case 0:
                setIndicator(barIndicator);
                layoutIndicator(indicatorWidth, indicatorHeight);
                stopAnimation();
                break;
            case 1:
                setIndicator(dotIndicator);
                layoutIndicator(indicatorWidth, indicatorHeight);
                startAnimation();
                break;
            case 2:
                setIndicator(barIndicator);
                layoutIndicator(indicatorWidth, indicatorHeight);
                startAnimation();
                break;
            default:
                break;
        }
    }


    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    private void layoutIndicator(int w, int h) {
        indicatorWidth = w;
        indicatorHeight = h;
        // The drawable is fitted into the area inside the padding and centred along the axis where
        // the aspect ratios differ. With a 40 by 20 content area and a 16 by 16 drawable, the view
        // is wider, so the fitted width is 20 and the bounds run from 10 to 30 across and 0 to 20
        // down.
        int dw = w - (getPaddingRight() + getPaddingLeft());
        int dh = h - (getPaddingTop() + getPaddingBottom());

        int left = 0;
        int top = 0;
        int right = dw;
        int bottom = dh;

        final Drawable d = indicator;
        if (d != null) {
            final int drawableWidth = d.getIntrinsicWidth();
            final int drawableHeight = d.getIntrinsicHeight();
            final float drawableAspect = (float)drawableWidth / drawableHeight;
            final float viewAspect = (float)dw / dh;

            // Exact float comparison; when the aspects are equal, the drawable keeps the full
            // content area.
            if (drawableAspect != viewAspect) {
                if (viewAspect > drawableAspect) {
                    int dwt = (int) (dh * drawableAspect);
                    left = (dw - dwt) / 2;
                    right = left + dwt;
                } else {
                    int dht = (int) (dw * (1/drawableAspect));
                    top = (dh - dht) / 2;
                    bottom = top + dht;
                }
            }
            d.setBounds(left, top, right, bottom);
        }
    }

    void drawIndicator(Canvas canvas) {
        final Drawable d = indicator;
        if (d != null) {
            int saveCount = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            d.draw(canvas);
            canvas.restoreToCount(saveCount);
            // Starting here, after a draw with the fitted bounds, turns the flag from
            // startAnimation into a running animation. If the view never draws, the drawable is
            // never started.
            if (animating && d instanceof Animatable) {
                ((Animatable) d).start();
                animating = false;
            }
        }
    }

    void startAnimation() {
        // An invisible or gone view returns without setting the flag, so a later visibility change
        // does not start the animation by itself.
        if (getVisibility() != VISIBLE)
            return;

        if (indicator != null && indicator instanceof Animatable) {
            animating = true;
        }
        postInvalidate();
    }

    private int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        return (int)(dp * density);
    }

}
