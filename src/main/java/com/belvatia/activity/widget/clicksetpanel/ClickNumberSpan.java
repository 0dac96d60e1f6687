/*
 * Replaces a run of text with a fixed-height slot: an underline across the span's width and, when
 * the replaced text is exactly "click", a circle holding the one-based index. getSize must run
 * before draw, because it stores the capped width in textWidth and draw reads that value to place
 * the slot; Android's text layout calls getSize first. draw measures with the text's own Paint but
 * paints with the span's private one. It also reports the slot rectangle to the BoundsListener on
 * every draw.
 */
package com.belvatia.activity.widget.clicksetpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ClickNumberSpan extends ReplacementSpan {
    private final Paint paint;
    private int index;
    private BoundsListener boundsListener;
    private Context context;
    private int textWidth;

    /**
     * Truncates toward zero: 13.5 dp at density 2 gives 27 px.
     */
    private int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public ClickNumberSpan(Context context, int index) {
        this.context = context;
        this.index = index;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(1));
        paint.setColor(Color.parseColor("#d0d0d0"));
        paint.setAntiAlias(true);
        // Sized in sp for the index number drawn inside the circle.
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBoundsListener(BoundsListener boundsListener) {
        this.boundsListener = boundsListener;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {

        Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
        // Vertical middle of the text: y 100, ascent -30 and descent 8 give 100 + 8 - 19 = 89.
        int baseLine = y + metricsInt.descent - ((metricsInt.descent - metricsInt.ascent) / 2);
        // 33 dp plus 4 dp above and below make 41 dp, the line height getSize asks for.
        int bottom1 = baseLine + dpToPx(33) / 2 + dpToPx(4);
        int top1 = baseLine - dpToPx(33) / 2 - dpToPx(4);

        // Inset 5 dp from both edges of the width getSize returned.
        float left = x + dpToPx(5);
        float right = x + textWidth - dpToPx(5);

        RectF rectF = new RectF(left, top1, right, bottom1);
        // Called on every draw with a new rectangle in canvas coordinates.
        if (boundsListener != null) {
            boundsListener.onBoundsReady(rectF);
        }

        // The underline sits on the slot's bottom and reaches 3 dp past each inset edge.
        canvas.drawLine(left - dpToPx(3), bottom1, right + dpToPx(3), bottom1, this.paint);

        if (text.subSequence(start, end).toString().equals("click")) {
            int centerX = (int)(left + (right - left) / 2f);
            // A 13.5 dp radius gives a 27 dp circle centred on the text middle.
            int radius = dpToPx(27f / 2);
            int circleTop = baseLine - radius;
            int circleBottom = baseLine + radius;
            int circleLeft = centerX - radius;
            int circleRight = centerX + radius;
            RectF circleRectF = new RectF(circleLeft, circleTop, circleRight, circleBottom);
            // Reset to stroke, since the previous draw left the paint in fill style for the
            // number.
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(dpToPx(1));
            canvas.drawArc(circleRectF, 0, 360, false, this.paint);
            // Index 0 is shown as 1.
            float numberTextWidth = this.paint.measureText(String.valueOf(index + 1));
            int xPos1 = (int) (centerX - numberTextWidth / 2);
            int yPos1 = (int) (baseLine - (this.paint.ascent() + this.paint.descent()) / 2) ;
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawText(String.valueOf(index + 1), xPos1 , yPos1, this.paint);

        }
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, @Nullable Paint.FontMetricsInt fm) {
        // Text width plus 44 dp: 60 px at density 2 gives 60 + 68 + 20 = 148.
        textWidth = (int) paint.measureText(text, start, end) + dpToPx(34) + dpToPx(10);
        int desiredHeight = dpToPx(41);
        // fm is null when only the width is wanted.
        if (fm != null) {
            Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
            // Text middle relative to the baseline: ascent -30 and descent 8 give -11, so at
            // density 2 the 82 px height yields ascent -52 and descent 30.
            int baseLine = metricsInt.ascent + (metricsInt.descent - metricsInt.ascent) / 2;
            fm.ascent = fm.top = baseLine - desiredHeight / 2;
            fm.bottom = fm.descent = baseLine + desiredHeight / 2;
        }

        // Capped to the screen width minus 48 dp, e.g. 1080 at density 3 gives 936; draw then uses
        // this capped width.
        if (textWidth > context.getResources().getDisplayMetrics().widthPixels - dpToPx(48)) {
            textWidth = context.getResources().getDisplayMetrics().widthPixels - dpToPx(48);
        }
        return textWidth;
    }

    public int getIndex() {
        return index;
    }

    public interface BoundsListener{
        void onBoundsReady(RectF rect);
    }
}
