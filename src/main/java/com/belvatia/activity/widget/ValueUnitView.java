/*
 * Shows either one line of plain text or an integer value followed by a smaller unit string, each
 * with its own size, color and typeface. The constructor reads sizes, colors and a custom-font
 * flag from XML attributes. setNormalText and setValueAndUnit switch between the two modes,
 * measure the text with the shared paint to fix the view's size, and request layout. onDraw then
 * draws in whichever mode normalText selects, and onMeasure reports only the size the setters
 * computed, ignoring the parent's constraints.
 */
package com.belvatia.activity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belvatia.xxb.composition.R;

public class ValueUnitView extends View {

    private Paint paint;
    private float valueTextSize;
    private float unitTextSize;
    private float normalTextSize;
    private float defaultValueTextSize = 24f;
    private float defaultUnitTextSize = 14f;
    private float defaultNormalTextSize = 14f;
    private int value;
    private String unit;
    private int valueColor;
    private int unitColor;
    private Typeface valueTypeface = Typeface.DEFAULT;
    private Typeface unitTypeface = Typeface.DEFAULT;
    private float defaultPadding = 3f;
    private String normalText; // if set, normal text size will be used
    private float viewWidth, viewHeight;
    private boolean customFont;

    public ValueUnitView(Context context) {
        this(context, null);
    }

    public ValueUnitView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValueUnitView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.belvatia.activity.R.styleable.ValueUnitView);
        // Attribute indexes are positions in the styleable array. Each one falls back to a dp
        // default converted to pixels and truncated to an int.
        valueTextSize = typedArray.getDimensionPixelSize(3, (int)dpToPx(defaultValueTextSize));
        unitTextSize = typedArray.getDimensionPixelSize(5, (int)dpToPx(defaultUnitTextSize));
        normalTextSize = typedArray.getDimensionPixelSize(1, (int)dpToPx(defaultNormalTextSize));
        customFont = typedArray.getBoolean(0, true);
        valueColor = typedArray.getColor(2, ContextCompat.getColor(context, R.color.colorSecondaryText));
        unitColor = typedArray.getColor(4, ContextCompat.getColor(context, R.color.colorSecondaryText));
        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // When the custom-font flag is on, which is its default, both typefaces load the same
        // bundled asset font; otherwise both stay at the default typeface.
        if (customFont) {
            valueTypeface = Typeface.createFromAsset(context.getAssets(), "font/FangzhengSimple.ttf");
            unitTypeface = Typeface.createFromAsset(context.getAssets(), "font/FangzhengSimple.ttf");
        }
    }

    private float dpToPx(float dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        return dp * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bottom padding depends on the font. At density 2, the 3 dp default gives 6 px with the
        // custom font and 4 px without it.
        float padding;
        if (customFont) {
            padding = dpToPx(defaultPadding);
        } else {
            padding = dpToPx(defaultPadding) * 2 / 3;
        }
        if (!TextUtils.isEmpty(normalText)) {
            paint.setColor(valueColor);
            paint.setTextSize(normalTextSize);
            // Plain text uses whatever typeface was last set on the shared paint; setNormalText
            // sets the unit typeface.
            canvas.drawText(normalText, 0, getHeight() - padding, paint);
        } else {
            // draw value
            paint.setTextSize(valueTextSize);
            paint.setColor(valueColor);
            paint.setTypeface(valueTypeface);
            // The value baseline sits one padding above the bottom with the custom font and two
            // paddings above it otherwise. At density 2 and a height of 60, that is 54 or 52.
            float valueAlignBottom = getHeight();
            if (customFont) {
                valueAlignBottom = getHeight() - padding;
            } else {
                valueAlignBottom = getHeight() - padding * 2;
            }
            canvas.drawText(String.valueOf(value), 0, valueAlignBottom, paint);

            // draw unit
            paint.setTextSize(unitTextSize);
            paint.setColor(unitColor);
            paint.setTypeface(unitTypeface);
            // unit is drawn aligned to the end
            int endX = (int) (getMeasuredWidth() - paint.measureText(unit));
            canvas.drawText(unit, endX, getHeight() - padding * 2, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes only from the setters. Before either setter is called, both fields are 0 and
        // the view measures 0 by 0.
        setMeasuredDimension((int) viewWidth, (int) viewHeight);
    }

    public void setNormalText(String text, @ColorRes int resId) {
        valueColor = ContextCompat.getColor(getContext(), resId);
        paint.setColor(valueColor);
        normalText = text;
        paint.setTypeface(unitTypeface);
        paint.setTextSize(normalTextSize);
        viewWidth = paint.measureText(text);
        // The absolute value of descent plus ascent, where ascent is negative, plus 6 dp of
        // padding. With ascent -28, descent 7 and density 2, that is 21 + 12 = 33.
        viewHeight = Math.abs(paint.descent() + paint.ascent()) + dpToPx(defaultPadding*2);
        requestLayout();
    }

    public void setValueAndUnit(int value, String unit, @ColorRes int valueColor, @ColorRes int unitColor) {
        this.valueColor = ContextCompat.getColor(getContext(), valueColor);
        this.unitColor = ContextCompat.getColor(getContext(), unitColor);
        this.value = value;
        normalText = null;
        paint.setTypeface(valueTypeface);
        paint.setTextSize(valueTextSize);
        // Width is the value text at the value style plus the unit text at the unit style. Height
        // is taken from the value style only, before the paint switches, and the paint is left
        // holding the unit style.
        viewWidth = paint.measureText(String.valueOf(value));
        viewHeight = Math.abs(paint.descent() + paint.ascent()) + dpToPx(defaultPadding*2);
        this.unit = unit;
        paint.setTypeface(unitTypeface);
        paint.setTextSize(unitTextSize);
        viewWidth += paint.measureText(unit);
        requestLayout();
    }

    public void setValueAndUnitWithSize(int value, String unit, @ColorRes int valueColor, @ColorRes int unitColor, int valueSize, int unitSize) {
        // These sizes are in dp and are converted to pixels before setValueAndUnit measures with
        // them, whereas the constructor's attribute sizes already arrive in pixels.
        this.valueTextSize = dpToPx(valueSize);
        this.unitTextSize = dpToPx(unitSize);
        setValueAndUnit(value, unit, valueColor, unitColor);
    }

    public void setValueTextStyle(Typeface typeface) {
        // Only the field changes. No remeasure or redraw is requested, so the new typeface takes
        // effect at the next setter call or draw.
        valueTypeface = typeface;
    }


}
