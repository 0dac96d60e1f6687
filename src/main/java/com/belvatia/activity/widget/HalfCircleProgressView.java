/*
 * Draws a semicircular gauge: a full upper half-arc as the track and, on top of it, an arc whose
 * sweep is proportional to a progress value from 0 to 1. The view is measured as a square, and the
 * arc rectangle is inset by half the stroke width so the round-capped stroke stays inside it.
 */
package com.belvatia.activity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belvatia.activity.R;

public class HalfCircleProgressView extends View {

    private Paint paint;
    private RectF arcBounds;
    private int progressColor;
    private Float progress = 0f;
    private int backgroundColor;
    private int strokeWidth;

    public HalfCircleProgressView(Context context) {
        this(context, null);
    }

    public HalfCircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HalfCircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads from the CircleProgressView styleable: index 2 is the stroke width (default 6 px),
        // and indexes 1 and 0 are two colors with opaque red and opaque green as fallbacks.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        strokeWidth = array.getDimensionPixelSize(2, 6);
        progressColor = array.getColor(1, 0xFFFF0000);
        backgroundColor = array.getColor(0, 0xFF00FF00);
        array.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(progressColor);
        //draw background arc
        canvas.drawArc(arcBounds,180f, 180f,false, paint);
        //draw progress arc
        paint.setColor(backgroundColor);
        // Angles run clockwise from 3 o'clock, so a start of 180 puts the arc's start at 9 o'clock
        // and it sweeps over the top. Progress 0.5 gives a 90-degree sweep ending at 12 o'clock;
        // the int cast drops fractional degrees.
        canvas.drawArc(arcBounds, 180f, (int) (progress * 180f),false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Each side counts as 32 px when its mode is AT_MOST, or when it is EXACTLY and under 32;
        // otherwise it takes the spec size. The smaller side becomes the square's edge.
        int size = Math.min(widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY &&
                widthSize < 32 ? 32 : widthSize, heightMode == MeasureSpec.AT_MOST ||
                heightMode == MeasureSpec.EXACTLY && heightSize < 32 ? 32 : heightSize);

        // Integer division halves the stroke width: with size 100 and stroke 6, the arc rectangle
        // spans 3 to 97 on both axes.
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = size - strokeWidth / 2;
        arcBounds.bottom = size - strokeWidth / 2;
        setMeasuredDimension(size, size);
    }

    public void setProgress(Float progress) {
        // Values outside 0 to 1 are ignored, and the previous progress stays.
        if (progress < 0 || progress > 1) return;
        this.progress = progress;
        invalidate();
    }

    /**
     * Takes a color resource id, not a color value.
     */
    public void setProgressColor(int colorId) {
        this.progressColor = ContextCompat.getColor(getContext(), colorId);
        invalidate();
    }
}
