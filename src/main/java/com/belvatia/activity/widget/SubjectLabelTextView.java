/*
 * Shows a line of text led by drawn badges: a filled shape holding a white subject character, then
 * optionally an outlined box around a prefix string, then the body as plain text. setText(type,
 * prefix, body) builds a SpannableString, picks the badge colour from the type and attaches
 * ReplacementSpan subclasses to the leading characters. Those spans draw with the shared paint,
 * paths and sizes that the constructor computes once from styled attributes. The shapeType
 * attribute chooses a rounded rectangle (0) or a circle (any other value) for both badges.
 */
package com.belvatia.activity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.belvatia.activity.R;

public class SubjectLabelTextView extends AppCompatTextView {

    private DisplayMetrics displayMetrics;

    /**
     * Half the badge height; the constructor sets height to 2 * radius.
     */
    private float radius;
    private float height;
    /**
     * Horizontal gap after each badge, added to the width the span reserves.
     */
    private int margin;

    private int textSize;

    private int labelColor;
    private int cornerRadius;
    /**
     * Eight values, an x and y radius for each corner, all set to cornerRadius in the constructor.
     */
    private float[] cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Shared by both spans; each draw sets the style, colour and size it needs before drawing.
     */
    private Paint paint;
    private int shapeType;
    private Path strokePath;
    private Path fillPath;
    private Typeface typeface;

    // Filled subject badge drawn over the first character
    private class LabelPrefixSpan extends ReplacementSpan {
        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
            // The reserved width is the badge diameter plus the margin, whatever the span covers.
            // At density 3 the defaults give 54 + 9 = 63 px.
            return (int) (height + margin);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint spanPaint) {
            // The badge shrinks when the line is shorter than its height. For a 48 px line and a
            // 54 px badge, offset is -6, the radius drops from 27 to 24 and the badge becomes 48
            // square, starting at the line top. Taller lines keep the full size and centre the
            // badge vertically. left stays at 0, so this badge is drawn from the canvas's left
            // edge.
            float realRadius = radius;
            float realHeight = height;
            float left = 0;
            float bodyTop = top;
            float right = realRadius * 2 + 0;
            float bodyBottom;
            float lineHeight = bottom - top;
            if (lineHeight < height) {
                float offset = lineHeight - height;
                realRadius += offset / 2;
                realHeight += offset;
                bodyBottom = 2 * realRadius;
                right = x + bodyBottom;
            } else {
                float offset = (lineHeight - height) / 2;
                bodyBottom = bottom - offset;
                bodyTop = top + offset;
            }
            paint.setStyle(Paint.Style.FILL);
            String prefix = text.subSequence(start, end).toString();
            paint.setColor(labelColor);
            RectF rectF = new RectF(left, bodyTop, right, bodyBottom);
            // Shape 0 fills the rounded rectangle. Any other value fills a circle whose diameter
            // is the rectangle's width, placed at its top-left.
            if (shapeType == 0) {
                fillPath.reset();
                fillPath.addRoundRect(rectF, cornerRadii, Path.Direction.CW);
                canvas.drawPath(fillPath, paint);
            } else {
                float circleRadius = (rectF.right - rectF.left) / 2;
                canvas.drawCircle(rectF.left + circleRadius, rectF.top + circleRadius, circleRadius, paint);
            }
            paint.setTextSize(textSize);
            // The character is centred across the badge width. The baseline is placed so the
            // midpoint of ascent and descent, whose sum is negative, falls on the badge's vertical
            // centre.
            int xText = (int) (realHeight - paint.measureText(prefix)) / 2;
            int yText = (int) ((bodyBottom + bodyTop) / 2 - (paint.ascent() + paint.descent()) / 2);
            paint.setColor(Color.WHITE);
            canvas.drawText(prefix, xText, yText, paint);
        }
    }

    // Outlined box drawn around the optional prefix text
    private class LabelBodySpan extends ReplacementSpan {

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
            return (int) (height + margin);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint spanPaint) {
            // The rectangle is inset by half the 1 dp stroke so the outline stays inside the badge
            // area. It starts at x, after the subject badge.
            float realRadius = radius;
            float realHeight = height;
            float strokeWidth = dpToPx(1);
            float left = x + strokeWidth / 2;
            float bodyTop = strokeWidth / 2;
            float right = left + realRadius * 2 - strokeWidth;
            float bodyBottom;
            float lineHeight = bottom - top;
            // Same shrink rule as the filled badge, adjusted for the stroke inset.
            if (lineHeight < height) {
                float offset = lineHeight - height;
                realRadius += offset / 2;
                realHeight += offset;
                right = x + 2 * realRadius - strokeWidth / 2;
                bodyBottom = 2 * realRadius - strokeWidth / 2;
            } else {
                float offset = (lineHeight - height) / 2;
                bodyBottom = bottom - offset - strokeWidth / 2;
                bodyTop = top + offset + strokeWidth / 2;
            }

            String body = text.subSequence(start, end).toString();
            paint.setColor(labelColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            RectF rectF = new RectF(left, bodyTop, right, bodyBottom);
            if (shapeType == 0) {
                strokePath.reset();
                strokePath.addRoundRect(rectF, cornerRadii, Path.Direction.CW);
                canvas.drawPath(strokePath, paint);
            } else {
                float circleRadius = (rectF.right - rectF.left) / 2;
                canvas.drawCircle(rectF.left + circleRadius, rectF.top + circleRadius, circleRadius, paint);
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // The prefix text is drawn bold and centred within the badge width, offset by the
            // span's x position.
            int xText = (int) ((realHeight - paint.measureText(body)) / 2 + x);
            int yText = (int) ((bodyBottom + bodyTop) / 2 - (paint.ascent() + paint.descent()) / 2);
            canvas.drawText(body, xText, yText, paint);
        }
    }

    public SubjectLabelTextView(Context context) {
        this(context, null);
    }

    public SubjectLabelTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubjectLabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        displayMetrics = context.getResources().getDisplayMetrics();

        typeface = Typeface.createFromAsset(context.getAssets(), "font/FangzhengSimple.ttf");

        // Attributes are read by their index in the styleable: 0 margin, 1 radius, 2 shape, 3 text
        // size. These indices must match the styleable's declared order. The defaults are 3 dp, 9
        // dp, 0 and 14.7 sp.
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.SubjectLabelTextView);
        shapeType = types.getInt(2, 0);
        textSize = types.getDimensionPixelSize(3, (int) (14.7f * displayMetrics.scaledDensity));
        radius = types.getDimensionPixelSize(1, (int) (9 * displayMetrics.density));
        margin = types.getDimensionPixelSize(0, (int) (3 * displayMetrics.density));
        types.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);

        paint.setTextSize(textSize);

        // Every corner gets the same fixed 4 dp radius.
        cornerRadius = (int) (4 * displayMetrics.density);
        height = 2 * radius;
        fillPath = new Path();
        strokePath = new Path();
        cornerRadii[0] = cornerRadius;
        cornerRadii[1] = cornerRadius;
        cornerRadii[2] = cornerRadius;
        cornerRadii[3] = cornerRadius;
        cornerRadii[4] = cornerRadius;
        cornerRadii[5] = cornerRadius;
        cornerRadii[6] = cornerRadius;
        cornerRadii[7] = cornerRadius;
    }

    public void setText(int type, String body) {
        // Passing a null prefix puts the filled badge on the first character.
        setText(type, null, body);
    }

    public void setText(int type, String prefix, String body) {
        applyColors(type);

        StringBuilder builder = new StringBuilder();
        builder.append("");

        // Only types 1 to 3 put a subject character at index 0. Any other type puts the badge
        // span on the first character of the body when there is no prefix, and shows no badge
        // otherwise.
        if (type == 1) {
            builder.append("语");
        } else if (type == 2) {
            builder.append("数");
        } else if (type == 3) {
            builder.append("英");
        }
        // subjectEnd is 1 when a subject character was added and 0 otherwise.
        int subjectEnd = builder.length();

        // The literal string "null" counts as no prefix. For type 2, prefix "A" and body "xyz",
        // the text becomes "数Axyz", with the filled badge on [0,1) and the outlined box on [1,2).
        if (prefix != null && !prefix.equals("null")) {
            builder.append(prefix).append(body);
        } else {
            builder.append(body);
        }

        SpannableString spannableString = new SpannableString(builder);
        // For example, type 5 with prefix "A" gives subjectEnd 0 with a prefix present, so only
        // the outlined box is attached, over "A".
        if (subjectEnd > 0 || prefix == null || prefix.equals("null")) {
            spannableString.setSpan(new LabelPrefixSpan(), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if (prefix != null && !prefix.equals("null")) {
            // This covers the whole prefix, which starts right after any subject character.
            spannableString.setSpan(new LabelBodySpan(), subjectEnd, subjectEnd + prefix.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        setText(spannableString);
    }

    /**
     * Sets labelColor, which both spans use for their shapes. Any type other than 2 or 3 gets the
     * same colours as type 1.
     */
    private void applyColors(int type) {
        String colorLabel = "#FF7C64";
        String colorFont = "#ff395b";
        if (type == 1) {
            colorLabel = "#FF7C64";
            colorFont = "#ff395b";
        } else if (type == 2) {
            colorLabel = "#31BFFF";
            colorFont = "#00cf5c";
        } else if (type == 3) {
            colorLabel = "#A9DD38";
            colorFont = "#c658eb";
        }
        labelColor = Color.parseColor(colorLabel);
        int fontColor = Color.parseColor(colorFont);
    }

    /**
     * Rounds to the nearest pixel, so 1 dp at density 2.75 gives 2.75 + 0.5 = 3.25, truncated to
     * 3.
     */
    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework apply view alpha directly while drawing, without an
        // offscreen layer.
        return false;
    }
}
