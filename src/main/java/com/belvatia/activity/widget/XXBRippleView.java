/*
 * Draws one circle at the view centre that grows and shrinks repeatedly, painted with a radial
 * gradient from transparent at the centre to the ripple color at the edge. Attributes set the
 * color, the step per frame, fill or stroke, fading and the minimum radius. Each onDraw advances
 * the circle by one step and invalidates again, so the animation moves one step per frame while
 * the view is visible.
 */
package com.belvatia.activity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.belvatia.activity.R;
import com.belvatia.activity.utils.DimensionUtils;

public class XXBRippleView extends View {

    private Paint paint;
    private RippleCircle circle;
    private float viewWidth, viewHeight;
    /**
     * False until onVisibilityChanged reports VISIBLE, so nothing is drawn before that callback.
     */
    private boolean visible;
    // 波纹大小 1:增大 2：减小
    private int phase = 1;

    private int rippleColor;
    private int rippleStep;
    private boolean filled;
    private boolean fadeWithRadius;
    /**
     * The ripple's smallest radius is half this value, and the circle also starts there; the 40 dp
     * default gives 20 dp.
     */
    private int maxRadius;

    public XXBRippleView(Context context) {
        this(context, null);
    }

    public XXBRippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XXBRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XXBRippleView);
        rippleColor = typedArray.getColor(0, Color.BLUE);
        rippleStep = typedArray.getInt(4, 1);
        filled = typedArray.getBoolean(2, false);
        fadeWithRadius = typedArray.getBoolean(1, false);
        maxRadius = typedArray.getDimensionPixelSize(3, DimensionUtils.Companion.dpToPx(40f));
        typedArray.recycle();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(rippleColor);
        paint.setStrokeWidth(DimensionUtils.Companion.dpToPx(1f));
        if (filled) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        // With fading on, alpha starts at 0 and is recomputed from the radius on each frame;
        // otherwise it stays at the color's own alpha.
        circle = new RippleCircle(maxRadius / 2, fadeWithRadius ? 0 : Color.alpha(rippleColor));
        // view background is transparent
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) {
            return;
        }
        drawRipple(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Any mode other than exact, including at-most, uses 120 dp for that side.
        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSize;
        } else {
            viewWidth = DimensionUtils.Companion.dpToPx(120f);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        } else {
            viewHeight = DimensionUtils.Companion.dpToPx(120f);
        }
        setMeasuredDimension((int) viewWidth, (int) viewHeight);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            visible = true;
        } else {
            visible = false;
        }
        invalidate();
    }

    /**
     * The radius moves by rippleStep per frame, growing until it passes half the width and then
     * shrinking until it reaches half of maxRadius or less. The phase flips after the step, so the
     * radius overshoots each limit by up to one step.
     */
    private void drawRipple(Canvas canvas) {
        if (phase == 1) {
            circle.radius += rippleStep;
        } else {
            circle.radius -= rippleStep;
        }

        if (phase == 1 && circle.radius > viewWidth / 2) {
            phase = 2;
        } else if (phase == 2 && circle.radius <= maxRadius / 2) {
            phase = 1;
        }

        if (fadeWithRadius) {
            // Alpha scales linearly with the radius and reaches 160 at half the width. For a 240
            // px wide view, radius 60 gives alpha 80 and radius 120 gives 160.
            circle.alpha = (int) (circle.radius * (160.0 / (viewWidth / 2.0)));
        }

        if (circle.radius > 0) {
            // A new gradient is built on each frame because its radius follows the circle.
            paint.setShader(new RadialGradient(viewWidth / 2, viewHeight / 2, circle.radius,
                    Color.TRANSPARENT, rippleColor, Shader.TileMode.CLAMP));
            paint.setAlpha(circle.alpha);
            // The circle is drawn one stroke width smaller than its radius.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, circle.radius - paint.getStrokeWidth(), paint);
        }
        // Invalidating from inside onDraw schedules the next frame, which keeps the ripple moving.
        // Drawing stops only while visible is false, when onDraw returns before reaching this
        // call.
        invalidate();
    }

    class RippleCircle {
        int radius;
        int alpha;

        RippleCircle(int radius, int alpha) {
            this.radius = radius;
            this.alpha = alpha;
        }
    }

}
