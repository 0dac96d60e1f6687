/*
 * A FrameLayout that corrects its size to a width-to-height ratio. After a normal measure, it
 * adjusts one side and measures again with exact specs. resizeMode chooses which side changes: 1
 * derives height from width, 2 derives width from height, 3 turns correction off, and any other
 * value shrinks whichever side is too long.
 */
package com.belvatia.activity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belvatia.activity.R;

/**
 * desc   :根据设置的比例自动拉伸/压缩
 */
public final class AspectRatioFrameLayout extends FrameLayout {
    private int resizeMode = 0;
    /**
     * Holds width divided by height, and 0 or below disables correction. The one-argument
     * constructor leaves it at 0, while the XML constructor defaults it to 1.76.
     */
    private float aspectRatio;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (resizeMode == 3 || aspectRatio <= 0) {
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewRatio = width / (float) height;
        // Measures the relative mismatch between the target and measured ratios; within 1% the
        // first measure is kept.
        float aspectDeformation = aspectRatio / viewRatio - 1;

        if (Math.abs(aspectDeformation) <= 0.01f) {
            return;
        }

        switch (resizeMode) {
            case 1:
                height = (int) (width / aspectRatio);
                break;
            case 2:
                width = (int) (height * aspectRatio);
                break;
            default: {
                // For example, with ratio 1.76 and a 1000 x 1000 measure, deformation is 0.76, so
                // height becomes 1000 / 1.76 = 568 and width stays 1000.
                if (aspectDeformation > 0) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
            }
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Only a changed value triggers a new layout pass; the same holds for setResizeMode.
     */
    public void setAspectRatio(float widthHeightRatio) {
        if (this.aspectRatio != widthHeightRatio) {
            this.aspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout, 0, 0);
            try {
                resizeMode = a.getInt(1, 0);
                aspectRatio = a.getFloat(0, 1.76f);
            } finally {
                a.recycle();
            }
        }
    }


}
