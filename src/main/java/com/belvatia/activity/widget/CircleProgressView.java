/*
 * Draws a ring: a full circle in the background color, then an arc in the progress color. The arc
 * starts at the top and sweeps clockwise in proportion to progress out of 100. onMeasure forces
 * the view to a square and also sizes arcBounds to it, so drawing depends on a measure pass having
 * happened first.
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

import com.belvatia.activity.R;

/**
 * desc   :  圆形进度控件
 */
public class CircleProgressView extends View {

    private int strokeWidth;
    private int backgroundColor;
    private int progressColor;
    private Paint paint;
    private RectF arcBounds;
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        // Defaults when an attribute is unset: a 6 px stroke, an opaque red background ring and
        // opaque green progress.
        strokeWidth = typedArray.getDimensionPixelSize(2, 6);
        backgroundColor = typedArray.getColor(1, 0xFFFF0000);
        progressColor = typedArray.getColor(0, 0xFF00FF00);

        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw background
        paint.setColor(backgroundColor);
        canvas.drawOval(arcBounds, paint);

        //draw progress
        paint.setColor(progressColor);
        // Uses integer math: progress 33 gives 11880 / 100 = 118 degrees, and 100 gives a full
        // 360.
        int sweepAngle = progress * 360 / 100;
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int minWidth = 32;
        int minHeight = 32;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // wrap_content (AT_MOST) always yields 32 px, as does an exact size below 32; unspecified
        // and larger exact sizes are kept.
        int width = (widthSpecMode == MeasureSpec.AT_MOST || (widthSpecMode == MeasureSpec.EXACTLY && widthSize < minWidth))
                ? minWidth : widthSize;
        int height = (heightSpecMode == MeasureSpec.AT_MOST || (heightSpecMode == MeasureSpec.EXACTLY && heightSize < minHeight))
                ? minHeight : heightSize;
        // Takes the smaller side so the ring stays circular; for example, an exact 100 x 80 gives
        // an 80 px square.
        int chosenWidth = Math.min(width, height);
        int chosenHeight = chosenWidth;
        // Insets the bounds by half the stroke so the stroke stays inside the view. With a 6 px
        // stroke and an 80 px side, the bounds run from 3 to 77.
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = chosenWidth - strokeWidth / 2;
        arcBounds.bottom = chosenHeight - strokeWidth / 2;
        setMeasuredDimension(chosenWidth,chosenHeight);
    }

    public void setProgress(int progress){
        // Values outside 0 to 100 are ignored, and the old progress stays drawn.
        if (progress >= 0 && progress <= 100) {
            this.progress = progress;
            invalidate();
        }
    }

}
