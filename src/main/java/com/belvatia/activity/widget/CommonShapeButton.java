/*
 * A text view made clickable and focusable whose background, once setFillColor is called, becomes
 * a newly built rounded rectangle in that colour; before that call fillColor reads 0 and the
 * background is whatever the style supplies.
 */
package com.belvatia.activity.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text button on a rounded shape; the fill colour is the colour the shape is filled with.
 */
public class CommonShapeButton extends AppCompatTextView {

    private static final float CORNER_RADIUS_DP = 8f;

    private int fillColor;

    public CommonShapeButton(Context context) {
        this(context, null);
    }

    public CommonShapeButton(Context context, AttributeSet attrs) {
        // Passing textViewStyle as the default style attribute gives it the look of a plain text
        // view.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CommonShapeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        // Each call builds a fresh drawable and replaces the whole background.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        // Converts the dp radius to pixels: at density 2 the corners get 16 px.
        shape.setCornerRadius(CORNER_RADIUS_DP * getResources().getDisplayMetrics().density);
        setBackground(shape);
    }
}
