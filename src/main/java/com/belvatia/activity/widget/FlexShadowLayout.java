/*
 * A FrameLayout that paints its own background as a bitmap: a rounded rectangle filled
 * transparent, with a blurred shadow layer around it in the shadow color read from attributes.
 * Attribute reading sets the shadow radius, corner radius, color and four paddings, and those
 * paddings are also applied as the frame's real padding. On a size change, or on layout when
 * shadowDirty is set, refreshBackground draws a new ARGB_8888 bitmap at the full view size and
 * installs it as the background. Separately, a rotation "shake" animation can run when the view is
 * attached; it is cancelled and discarded on detach.
 */
package com.belvatia.activity.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.belvatia.activity.utils.AnimatorHelper;
import com.belvatia.xxb.composition.R;

public class FlexShadowLayout extends FrameLayout {
    private int shadowColor;
    private float shadowRadius;
    private float cornerRadius;
    private float paddingTop;
    private float paddingLeft;
    private float paddingRight;
    private float paddingBottom;

    /**
     * When true, every size change rebuilds the shadow bitmap. When false, a size change rebuilds
     * it only if there is no background yet or shadowDirty is set.
     */
    private boolean invalidateOnSizeChanged = true;
    /**
     * onLayout and onSizeChanged both consume this flag; whichever runs first clears it and
     * redraws the background.
     */
    private boolean shadowDirty = false;
    private boolean drawShadow = true;

    /**
     * The same Paint is reused for every rebuild; createShadowBitmap sets its color and shadow
     * layer each time.
     */
    Paint shadowPaint = new Paint();
    private ValueAnimator shakeAnimator;
    /**
     * Counts restarts after the first run; onAttachedToWindow resets it to 0, so exactly one
     * delayed repeat follows.
     */
    private int shakeCycles = 0;
    private boolean shakeOnAttach = false;

    public FlexShadowLayout(Context context) {
        super(context);
        initLayout(context, null);
    }

    /**
     * The animator is built lazily and reused until onDetachedFromWindow sets it to null.
     */
    private ValueAnimator getShakeAnimator() {
        if (shakeAnimator == null) {
            // Keyframes 0,1,0,-1,0 over 300 ms, with linear timing and 3 repeats, give four
            // left-right wobbles lasting 1.2 s in all.
            shakeAnimator = ValueAnimator.ofFloat(0, 1f,0, -1f,0);
            shakeAnimator.setDuration(300);
            shakeAnimator.setRepeatCount(3);
            shakeAnimator.setInterpolator(new LinearInterpolator());
            shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Scaling by 1.5 turns the keyframes into a rotation between -1.5 and 1.5
                    // degrees about the view's center. The pivot is set on every frame, so it
                    // follows size changes.
                    float fraction = (float) animation.getAnimatedValue() * 1.5f;
                    setPivotX(0.5f * getWidth());
                    setPivotY(0.5f * getHeight());
                    setRotation(fraction);
                }
            });
            shakeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // After the first full run the animator restarts once, with a 3000 ms delay.
                    // The increment makes the second end do nothing, so the shake plays twice per
                    // attach.
                    if (shakeCycles == 0) {
                        if (shakeAnimator != null) {
                            shakeAnimator.setStartDelay(3000);
                        }
                        getShakeAnimator().start();
                        shakeCycles++;
                    }
                }
            });
        }
        return shakeAnimator;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shakeOnAttach) {
            shakeCycles = 0;
            // The delay is reset to 0 because a reused animator may still carry the 3000 ms delay
            // from an earlier restart.
            if (shakeAnimator != null) shakeAnimator.setStartDelay(0);
            getShakeAnimator().start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shakeAnimator != null) {
            // Rotation goes back to 0 so a shake cancelled mid-tilt doesn't leave the view tilted.
            // The animator is dropped, so the next attach builds a new one.
            setRotation(0);
            AnimatorHelper.INSTANCE.cancelAnimator(shakeAnimator);
            shakeAnimator = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilds at the new layout size when a refresh was requested but onSizeChanged did not
        // handle it.
        if (shadowDirty) {
            shadowDirty = false;
            refreshBackground(right - left, bottom - top);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero-size views are skipped, since Bitmap.createBitmap rejects a width or height of 0.
        if (w > 0 && h > 0 && (getBackground() == null || invalidateOnSizeChanged || shadowDirty)) {
            shadowDirty = false;
            refreshBackground(w, h);
        }
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setInvalidateShadowOnSizeChanged(boolean invalidateShadowOnSizeChanged) {
        this.invalidateOnSizeChanged = invalidateShadowOnSizeChanged;
    }

    /**
     * Only stores the values that createShadowBitmap uses to place the shadow edges. Unlike the
     * int setPadding used in initLayout, it doesn't change the frame's layout padding, and it
     * triggers no redraw.
     */
    public void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    private void initPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

    }

    public FlexShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    public FlexShadowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context, attrs);
        initPaint();
    }

    /**
     * Returning 0 for both minimums keeps the background bitmap's size from enlarging the view
     * when it is measured.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return 0;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return 0;
    }

    public void setCornerRadius(float topLeft, float topRight, float bottomLeft, float bottomRight) {
    }

    private void initLayout(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        // The casts truncate, so a 12.7 px padding attribute becomes 12 px of layout padding,
        // while the float value is kept for the shadow edges.
        setPadding((int) paddingLeft, (int) paddingTop, (int) paddingRight, (int) paddingBottom);
    }

    private void refreshBackground(int width, int height) {
        // The fill color is transparent, so only the blurred shadow of the rounded rectangle
        // shows, not its body.
        Bitmap bitmap = createShadowBitmap(width, height, shadowRadius, shadowColor, Color.TRANSPARENT);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        setBackground(drawable);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = obtainAttributes(context, attrs, com.belvatia.activity.R.styleable.FlexShadowLayout);
        // With no TypedArray, every dimension and the shadow color keep their zero defaults.
        if (a == null) {
            return;
        }
        try {
            // Index 0 is the corner radius and 10 the shadow radius. Indexes 6, 8, 7 and 5 are the
            // left, top, right and bottom paddings, and 9 is the shadow color. The radius and
            // color defaults come from resources, and each padding defaults to 0.
            cornerRadius = a.getDimension(0, getResources().getDimension(R.dimen.default_corner_radius));
            a.getDimension(2, getResources().getDimension(R.dimen.default_corner_radius));
            a.getDimension(4, getResources().getDimension(R.dimen.default_corner_radius));
            a.getDimension(1, getResources().getDimension(R.dimen.default_corner_radius));
            a.getDimension(3, getResources().getDimension(R.dimen.default_corner_radius));
            shadowRadius = a.getDimension(10, getResources().getDimension(R.dimen.default_shadow_radius));
            paddingLeft = a.getDimension(6, 0);
            paddingTop = a.getDimension(8, 0);
            paddingRight = a.getDimension(7, 0);
            paddingBottom = a.getDimension(5, 0);
            shadowColor = a.getColor(9, getResources().getColor(R.color.default_shadow_color));
        } finally {
            // Recycling in finally returns the TypedArray even if a lookup throws.
            a.recycle();
        }
    }

    private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] attrsResId) {
        return context.obtainStyledAttributes(attrs, attrsResId, 0, 0);
    }

    private Bitmap createShadowBitmap(int width, int height, float shadowRadius, int shadowColor, int fillColor) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (drawShadow) {
            Canvas canvas = new Canvas(output);
            // The rectangle is inset by the shadow radius so the blur fits inside the bitmap. A
            // side with zero padding instead pushes its edge past the bitmap by the radius, so no
            // shadow shows on that side. For example, width 200, radius 10, paddingLeft 0 and a
            // nonzero paddingRight give left -10 and right 190.
            RectF rect = new RectF(shadowRadius, shadowRadius, width - shadowRadius, height - shadowRadius);
            if (paddingTop == 0) rect.top = -shadowRadius;
            if (paddingBottom == 0) rect.bottom = height + shadowRadius;
            if (paddingLeft == 0) rect.left = -shadowRadius;
            if (paddingRight == 0) rect.right = width + shadowRadius;

            shadowPaint.setColor(fillColor);
            // Edit mode skips the shadow layer, so the layout editor shows a transparent
            // background.
            if (!isInEditMode()) {
                shadowPaint.setShadowLayer(shadowRadius, 0.0f, 0.0f, shadowColor);
            }

            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint);
        }
        return output;
    }
}
