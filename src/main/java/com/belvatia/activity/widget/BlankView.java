/*
 * A bold, centered text view in the main blue, used as the answer blank of an arithmetic question,
 * with fixed padding and a blank-shaped background. Its minimum width depends on blankType: 77 dp
 * for types 1 to 3, 120 dp for type 4, and none set here for any other type.
 */
package com.belvatia.activity.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.belvatia.activity.utils.DimensionUtils;
import com.belvatia.xxb.composition.R;

/**
 * desc   :数学关卡填空
 */
public class BlankView extends androidx.appcompat.widget.AppCompatTextView {

    private int textSize = 33;
    private int blankType;

    public BlankView(Context context, int blankType, int textSize) {
        super(context);
        this.blankType = blankType;
        this.textSize = textSize;
        // Uses the int overload, so the size is in sp, as in the question's own text views.
        setTextSize(textSize);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(ContextCompat.getColor(context, R.color.blue_main));
        switch (this.blankType) {
            case 1:
            case 2:
            case 3: {
                setMinWidth(DimensionUtils.Companion.dpToPx(77));
                break;
            }
            case 4: {
                setMinWidth(DimensionUtils.Companion.dpToPx(120));
                break;
            }
        }
        setGravity(Gravity.CENTER);
        setPadding(DimensionUtils.Companion.dpToPx(10), DimensionUtils.Companion.dpToPx(3),
                DimensionUtils.Companion.dpToPx(10), DimensionUtils.Companion.dpToPx(3));
        setBackgroundResource(R.drawable.tools_arithmetic_bg_blank_shape);
    }
}
