/*
 * Draws text with an outline by pairing this view with a hidden second TextView whose paint
 * strokes glyph edges. The companion gets this view's text in onMeasure, the same measure specs
 * and layout bounds, and onDraw paints it onto this view's canvas before the normal fill text.
 * Both views use a typeface loaded from a bundled font asset. setTextColor(int, int) sets the fill
 * and outline colours, and setTextStroke sets the outline width in dp.
 */
package com.belvatia.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.belvatia.activity.utils.DimensionUtils;

public class StrokeTextView extends AppCompatTextView {
    /**
     * The companion is never added to a view hierarchy; only this class measures, lays out and
     * draws it.
     */
    private TextView strokeView = null;

    public StrokeTextView(Context context) {
        super(context);
        strokeView = new TextView(context);
        applyStrokeStyle();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeView = new TextView(context, attrs);
        applyStrokeStyle();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeView = new TextView(context, attrs, defStyle);
        applyStrokeStyle();
    }

    /**
     * Every constructor calls this after creating strokeView. The outline starts 3 dp wide but
     * transparent until setTextColor(int, int) gives it a colour. Gravity is copied so the outline
     * lines up with the fill text.
     */
    public void applyStrokeStyle() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/FangzhengSimple.ttf");
        TextPaint tp = strokeView.getPaint();
        tp.setStrokeWidth(DimensionUtils.Companion.dpToPx(3.0F));
        tp.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(Color.TRANSPARENT);
        strokeView.setGravity(getGravity());
        tp.setTypeface(tf);
        setTypeface(tf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first so the fill text lands on top of it and covers the inner half
        // of each stroke.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The companion gets the same bounds, so its text wraps and aligns the same way.
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence curText = strokeView.getText();
        // Text is copied over here, not in setText, and only when it differs. postInvalidate then
        // schedules a redraw with the new outline.
        if (null == curText || !curText.equals(getText())) {
            strokeView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measuring the companion with the same specs keeps its line breaks matched to this
        // view's.
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    public void setTextColor(int inner, int stroke) {
        super.setTextColor(inner);
        strokeView.setTextColor(stroke);
    }

    public void setTextStroke(int strokeWidth) {
        TextPaint tp = strokeView.getPaint();
        // The width is given in dp and converted to pixels, so setTextStroke(2) gives a 2 dp
        // outline.
        tp.setStrokeWidth(DimensionUtils.Companion.dpToPx(strokeWidth));
        invalidate();
    }
}
