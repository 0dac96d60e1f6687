/*
 * Draws one row of weekday labels, each centred horizontally in its own seventh of the view's
 * width and vertically in its height. The constructor chain reads the styled attributes first,
 * which choose the label array and set the colour, the size in dp and bold. Only then does it
 * build the one Paint that onDraw reuses, because initPaint reads those fields. onMeasure uses a
 * fixed size in dp when the parent gives only an upper bound.
 */
package com.belvatia.activity.widget.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.belvatia.xxb.composition.R;

public class WeekdayTitle extends View{

    private Paint paint;
    private int textSize;
    private int textColor;
    private boolean bold;
    private String[] weekdayNames;
    private int weekdayStyle;
    private DisplayMetrics displayMetrics;

    public WeekdayTitle(Context context) {
        this(context, null);
    }

    public WeekdayTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekdayTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initPaint();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, com.belvatia.activity.R.styleable.WeekdayTitle);
        // attribute indices within the WeekdayTitle styleable
        textColor = array.getColor(2, Color.parseColor("#C5CAD5"));
        textSize = array.getInteger(3, 10);
        weekdayStyle = array.getInteger(0, 0);
        bold = array.getBoolean(1, false);
        // A style of 0 loads calendar_week; any other value loads calendar_week_simple.
        if (weekdayStyle == 0) {
            weekdayNames = context.getResources().getStringArray(R.array.calendar_week);
        } else {
            weekdayNames = context.getResources().getStringArray(R.array.calendar_week_simple);
        }
        // Recycle only after every attribute has been read; the array must not be touched
        // afterwards.
        array.recycle();
    }

    private void initPaint() {
        // Cached here for onMeasure, which runs after construction and needs the density.
        displayMetrics = getResources().getDisplayMetrics();
        paint = new Paint();
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        // The attribute is taken in dp: the default 10 at density 3 gives 30 px.
        paint.setTextSize(textSize * displayMetrics.density);
        if (bold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Integer division, so width % 7 pixels are left over at the right; entry i goes in column
        // i whatever the array length.
        int columnWidth = width / 7;
        for (int i = 0; i < weekdayNames.length; i++) {
            String text = weekdayNames[i];
            int textWidth = (int) paint.measureText(text);
            // Example: a width of 700 gives columns of 100, so a 40 px label in column 2 starts at
            // 200 + 30 = 230.
            int xPosition = i * columnWidth + (columnWidth - textWidth) / 2;
            // ascent is negative, so this centres the glyph box: height 60, ascent -20 and descent
            // 6 give a baseline of 30 + 7 = 37.
            int yPosition = (int) ((height / 2) - ((paint.ascent() + paint.descent()) / 2));
            canvas.drawText(text, xPosition, yPosition, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // AT_MOST ignores the bound and uses 300 dp wide and 30 dp tall; EXACTLY and UNSPECIFIED
        // use the spec size as given.
        int width = widthMode == MeasureSpec.AT_MOST ? (int) (300 * displayMetrics.density) : parentWidth;
        int height = heightMode == MeasureSpec.AT_MOST ? (int) (30 * displayMetrics.density) : parentHeight;
        setMeasuredDimension(width, height);
    }

}
