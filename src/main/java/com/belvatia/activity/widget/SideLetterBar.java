/*
 * Draws a vertical index bar that splits its height evenly among a fixed list of labels and maps
 * the y position of a touch to one of those slots. All touch handling happens in
 * dispatchTouchEvent. When the finger enters a new slot and a listener is set, the listener
 * receives that label, the slot is stored so onDraw tints it, and an optional TextView overlay
 * shows the label. Lifting the finger clears the highlight and hides the overlay. The listener and
 * overlay are supplied through their setters before touches arrive.
 */
package com.belvatia.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvatia.xxb.composition.R;

public class SideLetterBar extends View {

    /**
     * Labels are in top-to-bottom order, with one non-letter label ahead of A to Z, so there are
     * 27 slots.
     */
    private static final String[] letters = new String[]{"定位", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Index of the highlighted slot, or -1 for none; onDraw compares each slot against it.
     */
    private int selectedIndex = -1;
    private OnLetterChangedListener listener;
    private Paint paint = new Paint();
    private TextView overlay;
    /**
     * True from ACTION_DOWN until ACTION_UP.
     */
    private boolean touching = false;

    public SideLetterBar(Context context) {
        super(context);
    }

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideLetterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldIndex = selectedIndex;
        final OnLetterChangedListener listener = this.listener;
        // The slot is the touch's fraction of the height times 27, truncated toward zero. For
        // example, with a height of 540 and y = 100, 100/540*27 = 5, which is "E". A y below the
        // bottom gives 27 or more and fails the range checks further down.
        final int c = (int) ((y / getHeight()) * letters.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Only a change of slot reports anything, so a finger held or moved within one
                // slot fires no repeats. The selected index is updated only when a listener is
                // set.
                if (oldIndex != c) {
                    if (letters.length > c && c >= 0 && listener != null) {
                        listener.onLetterChanged(letters[c]);
                        selectedIndex = c;
                        invalidate();
                        if (overlay != null) {
                            overlay.setVisibility(VISIBLE);
                            overlay.setText(letters[c]);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldIndex != c) {
                    if (null != listener && c >= 0 && c < letters.length) {
                        listener.onLetterChanged(letters[c]);
                        selectedIndex = c;
                        invalidate();
                        if (overlay != null) {
                            overlay.setVisibility(VISIBLE);
                            overlay.setText(letters[c]);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ending the gesture resets the highlight to none and redraws without it.
                touching = false;
                selectedIndex = -1;
                invalidate();
                if (overlay != null) {
                    overlay.setVisibility(GONE);
                }
                break;
        }
        // Every event is consumed, so this view keeps receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) {
            canvas.drawColor(Color.TRANSPARENT);
        }
        int height = getHeight();
        int width = getWidth();
        // Integer pixels per slot; for example 540 / 27 = 20. Any remainder is left empty below
        // the last label.
        int step = height / letters.length;
        for (int i = 0; i < letters.length; i++) {
            // Text size, colour and anti-aliasing are set again for each label because
            // paint.reset() at the end of the loop clears them.
            paint.setTextSize(getResources().getDimension(R.dimen.side_letter_bar_letter_size));
            paint.setColor(getResources().getColor(R.color.colorSecondaryText));
            paint.setAntiAlias(true);
            if (i == selectedIndex) {
                paint.setColor(getResources().getColor(R.color.gray));
            }
            // Centres the label horizontally. The baseline sits at the bottom of slot i, so with a
            // step of 20 the labels land on y = 20, 40, 60 and so on.
            float x = width / 2 - paint.measureText(letters[i]) / 2;
            float y = step * i + step;
            canvas.drawText(letters[i], x, y, paint);
            paint.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnLetterChangedListener(OnLetterChangedListener l) {
        this.listener = l;
    }

    public void setOverlay(TextView textView) {
        this.overlay = textView;
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }
}
