/*
 * Draws a countdown as a row of boxes for days, hours, minutes, seconds and optional milliseconds.
 * Each box can have an outline, a fill, a horizontal divider and a suffix label after it.
 * initStyleAttr reads the styled values, initPaint builds paints from them, and measureSize grows
 * the box to fit the digit text. getContentWidth stores the day box width, and layoutContent then
 * computes the suffix baselines and the box rectangles that draw reads. These steps share state
 * only through fields, so draw relies on layout having run with the same visibility flags.
 * layoutBoxes and draw advance x by the same sum per unit: box width, suffix width, both suffix
 * margins and two border widths.
 */
package com.belvatia.activity.widget.countdownview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

class CountdownBoxPainter extends CountdownBase {

    /**
     * 填补功能开关
     */
    private boolean filled;
    /**
     * 填补内容的颜色
     */
    private int fillColor;

    /**
     * 单个盒子的圆角
     */
    private float cornerRadius;

    /**
     * 分隔线的visible
     */
    private boolean dividerVisible;
    /**
     * 分隔线颜色
     */
    private int dividerColor;
    /**
     * 分隔线宽度
     */
    private float dividerWidth;

    /**
     * 小盒子的尺寸
     */
    private float configuredBoxSize;
    /**
     * The size actually used for a box. It starts as configuredBoxSize, and measureSize may raise
     * it; configuredBoxSize keeps the styled value so that an unset (zero) size can still be
     * recognised.
     */
    private float boxSize;

    /**
     * 边框功能的开关，默认false
     */
    private boolean bordered;
    /**
     * 边框的宽度
     */
    private float borderWidth;
    /**
     * 边框的颜色，默认黑色
     */
    private int outlineColor;
    /**
     * 边框的圆角
     */
    private float outlineRadius;

    /**
     * 天数盒子的宽度
     */
    private float valueTextWidth;
    /**
     * The outer rectangles include the border and are built only when bordered. The inner box
     * rectangles are built for every unit that is shown. All of them are rebuilt by layoutBoxes.
     */
    private RectF firstOuterRect;
    private RectF firstBoxRect;
    private RectF secondOuterRect;
    private RectF secondBoxRect;
    private RectF thirdOuterRect;
    private RectF thirdBoxRect;
    private RectF fourthOuterRect;
    private RectF fourthBoxRect;
    private RectF fifthOuterRect;
    private RectF fifthBoxRect;
    /**
     * One digit baseline and one divider height serve every box. Both are set by
     * computeTextBaseline from the first box shown.
     */
    private float textY;
    private float dividerY;

    /*绘制components*/
    /**
     * 填充内容绘制paint
     */
    private Paint fillPaint;
    /**
     * Each is created only under bordered or dividerVisible respectively, and draw uses each only
     * under that same flag.
     */
    private Paint outlinePaint;
    private Paint dividerPaint;

    private void layoutBoxes(float top) {
        // baseline只计算一次：天数盒子仅在单独显示时使用，否则使用其后第一个显示的盒子
        boolean baselineComputed = false;
        // currX walks left to right through the shown units. For example, with boxSize 40, suffix
        // width 10, margins 2 and 2 and borderWidth 1, the next unit starts at currX + 40 + 10 + 4
        // + 2 = currX + 56.
        float currX;
        if (isShowDay) {
            if (bordered) {
                // The outer rect is the box grown by borderWidth on every side, and the inner box
                // is inset by it. With contentLeft 0, width 40 and border 1, the outer rect spans
                // x 0 to 42 and the inner box spans 1 to 41.
                firstOuterRect = new RectF(contentLeft, top, contentLeft + valueTextWidth + 2f * borderWidth, top + boxSize + 2f * borderWidth);
                firstBoxRect = new RectF(contentLeft + borderWidth, top + borderWidth, contentLeft + valueTextWidth + borderWidth, top + boxSize + borderWidth);
            } else {
                firstBoxRect = new RectF(contentLeft, top, contentLeft + valueTextWidth, top + boxSize);
            }
            currX = contentLeft + valueTextWidth + suffixDayTextWidth + suffixDayLeftMargin + suffixDayRightMargin + 2f * borderWidth;
            if (!isShowHour && !isShowMinute && !isShowSecond) {
                computeTextBaseline(firstBoxRect);
                baselineComputed = true;
            }
        } else {
            currX = contentLeft;
        }
        if (isShowHour) {
            if (bordered) {
                secondOuterRect = new RectF(currX, top, currX + boxSize + 2f * borderWidth, top + boxSize + 2f * borderWidth);
                secondBoxRect = new RectF(currX + borderWidth, top + borderWidth, currX + boxSize + borderWidth, top + boxSize + borderWidth);
            } else {
                secondBoxRect = new RectF(currX, top, currX + boxSize, top + boxSize);
            }
            currX = currX + boxSize + suffixHourTextWidth + suffixHourLeftMargin + suffixHourRightMargin + 2f * borderWidth;
            if (!baselineComputed) {
                computeTextBaseline(secondBoxRect);
                baselineComputed = true;
            }
        }
        if (isShowMinute) {
            if (bordered) {
                thirdOuterRect = new RectF(currX, top, currX + boxSize + 2f * borderWidth, top + boxSize + 2f * borderWidth);
                thirdBoxRect = new RectF(currX + borderWidth, top + borderWidth, currX + boxSize + borderWidth, top + boxSize + borderWidth);
            } else {
                thirdBoxRect = new RectF(currX, top, currX + boxSize, top + boxSize);
            }

            currX = currX + boxSize + suffixMinuteTextWidth + suffixMinuteLeftMargin + suffixMinuteRightMargin + 2f * borderWidth;
            if (!baselineComputed) {
                computeTextBaseline(thirdBoxRect);
                baselineComputed = true;
            }
        }
        if (isShowSecond) {
            if (bordered) {
                fourthOuterRect = new RectF(currX, top, currX + boxSize + 2f * borderWidth, top + boxSize + 2f * borderWidth);
                fourthBoxRect = new RectF(currX + borderWidth, top + borderWidth, currX + boxSize + borderWidth, top + boxSize + borderWidth);
            } else {
                fourthBoxRect = new RectF(currX, top, currX + boxSize, top + boxSize);
            }

            // The millisecond box is laid out only inside the seconds branch, so it never appears
            // without seconds.
            if (isShowMillisecond) {
                currX = currX + boxSize + suffixSecondTextWidth + suffixSecondLeftMargin + suffixSecondRightMargin + 2f * borderWidth;
                if (bordered) {
                    fifthOuterRect = new RectF(currX, top, currX + boxSize + 2f * borderWidth, top + boxSize + 2f * borderWidth);
                    fifthBoxRect = new RectF(currX + borderWidth, top + borderWidth, currX + boxSize + borderWidth, top + boxSize + borderWidth);
                } else {
                    fifthBoxRect = new RectF(currX, top, currX + boxSize, top + boxSize);
                }
            }
            // Used only when no earlier unit has set the baseline; the millisecond box is never
            // used for it.
            if (!baselineComputed) {
                computeTextBaseline(fourthBoxRect);
            }
        }
    }

    /**
     * Builds the paint once; later calls return early and keep the first paint and its colour.
     */
    private void initOutlinePaint() {
        if (outlinePaint != null) {
            return;
        }
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(outlineColor);
        // When filled, the outline keeps the default FILL style. The outer rect is then painted
        // solid and the inner fill covers it, leaving a ring of borderWidth. Without a fill, it is
        // drawn as a stroke of borderWidth.
        if (!filled) {
            outlinePaint.setStrokeWidth(borderWidth);
            outlinePaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Built once, like the outline paint.
     */
    private void initDividerPaint() {
        if (dividerPaint != null) {
            return;
        }
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    /**
     * Reads this painter's attributes by index after the base class has read its own; each default
     * applies when the attribute is absent.
     */
    @Override
    public void initStyleAttr(Context context, TypedArray typedArray) {
        super.initStyleAttr(context, typedArray);

        fillColor = typedArray.getColor(33, 0xFF444444);
        cornerRadius = typedArray.getDimension(36, 0);

        dividerVisible = typedArray.getBoolean(8, true);
        dividerColor = typedArray.getColor(34, Color.parseColor("#30FFFFFF"));
        dividerWidth = typedArray.getDimension(35, CountdownUtils.dp2px(context, 0.5f));

        // A value of 0 means no size was configured, and measureSize then derives the size from
        // the text.
        configuredBoxSize = boxSize = typedArray.getDimension(37, 0);

        borderWidth = typedArray.getDimension(32, CountdownUtils.dp2px(context, 1f));
        outlineRadius = typedArray.getDimension(31, 0);
        outlineColor = typedArray.getColor(30, 0xFF000000);

        bordered = typedArray.getBoolean(7, false);

        // 设置了填充颜色或者没有边框时才进行填充
        filled = typedArray.hasValue(33) || !bordered;
    }


    @Override
    protected void initPaint() {
        super.initPaint();
        // Always created, but draw uses it only when filled.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);

        // 有边框功能的情况下，进行边框的初始化
        if (bordered) {
            initOutlinePaint();
        }

        // 有分隔线功能的情况下，进行分隔功能的初始化
        if (dividerVisible) {
            initDividerPaint();
        }
    }

    @Override
    protected void measureSize() {
        super.measureSize();
        // 用户未指定预期盒子尺寸或者指定的尺寸小于文字高度时，根据文字高度设置盒子尺寸
        if (configuredBoxSize == 0 || boxSize < timeTextHeight) {
            // Adds padding of 4 × dp2px(2). For example, text 30 px high where 2 dp is 4 px gives
            // a 46 px box. Because configuredBoxSize is kept separately, every measure recomputes
            // the size from the text height.
            boxSize = timeTextHeight + 4 * CountdownUtils.dp2px(context, 2f);
        }
    }

    /**
     * Returns the y baseline of a suffix label from the content top startY. Gravity 0 puts the
     * text top at startY; bounds.top is negative above the baseline. Gravity 1, and any unknown
     * value, centres the text on the box plus one border. Gravity 2 puts the text bottom at the
     * outer box bottom.
     */
    private float computeTextOffset(String text, float startY) {
        Rect bounds = new Rect();
        suffixTextPaint.getTextBounds(text, 0, text.length(), bounds);
        float startX = 0;
        switch (suffixGravity) {
            case 0:
                startX += startY - bounds.top;
                break;

            case 1:
                // bounds.height() / 2 is integer division. For example, startY 10, boxSize 40,
                // text height 13 and border 1 give 10 + 20 + 6 + 1 = 37.
                startX += startY + boxSize - boxSize / 2f + bounds.height() / 2 + borderWidth;
                break;

            case 2:
                startX += startY + boxSize - bounds.bottom + 2 * borderWidth;
                break;

            default:
                startX += startY + boxSize - boxSize / 2f + bounds.height() / 2 + borderWidth;
                break;
        }
        return startX;
    }

    /**
     * 计算baseline和分割线的位置
     */
    private void computeTextBaseline(RectF boxRect) {
        Paint.FontMetrics fontMetrics = timeTextPaint.getFontMetrics();
        // Centres the font's top-to-bottom span in the box, then shifts it up by
        // timeTextBaselineOffset. For a box from y 10 to 50 with font top −30 and bottom 8, the
        // result is 10 + (40 − 38) / 2 + 30 = 41 before the offset.
        textY = boxRect.top + (boxRect.bottom - boxRect.top - fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top - timeTextBaselineOffset;

        // The divider sits just below the box centre. It is offset by the full width when the
        // width equals the 0.5 dp default, and by half the width otherwise.
        dividerY = boxRect.centerY() + (dividerWidth == CountdownUtils.dp2px(context, 0.5f) ? dividerWidth : dividerWidth / 2);
    }


    /**
     * 计算内容顶部的Y坐标，并计算各后缀文字的baseline
     *
     * @param height        测试框的高度
     * @param suggestLow    上内边距
     * @param suggestHeight 下内边距
     * @param suggestWidth  内容的高度
     * @return 内容顶部的Y坐标
     */
    private float layoutTexts(int height, int suggestLow, int suggestHeight, int suggestWidth) {
        float startY;
        // layoutContent passes the parent's top and bottom padding and the original content
        // height. Unequal padding anchors the content at the top padding; equal padding centres
        // it. For example, height 100 and content height 46 give (100 − 46) / 2 = 27 by integer
        // division.
        if (suggestLow != suggestHeight) {
            startY = suggestLow;
        } else {
            startY = (height - suggestWidth) / 2;
        }
        if (isShowDay && suffixDayTextWidth > 0) {
            suffixDayTextBaseline = computeTextOffset(suffixDay, startY);
        }
        if (isShowHour && suffixHourTextWidth > 0) {
            suffixHourTextBaseline = computeTextOffset(suffixHour, startY);
        }
        if (isShowMinute && suffixMinuteTextWidth > 0) {
            suffixMinuteTextBaseline = computeTextOffset(suffixMinute, startY);
        }
        // Labels with zero measured width are skipped and keep their previous baselines.
        if (suffixSecondTextWidth > 0) {
            suffixSecondTextBaseline = computeTextOffset(suffixSecond, startY);
        }
        if (isShowMillisecond && suffixMillisecondTextWidth > 0) {
            suffixMillisecondTextBaseline = computeTextOffset(suffixMillisecond, startY);
        }
        return startY;
    }

    @Override
    public int getContentHeight() {
        // One box plus the border above and below, truncated to int. For example, 46 + 2 × 1 = 48.
        return (int) (boxSize + 2f * borderWidth);
    }

    @Override
    public void layoutContent(View parent, int width, int height, int orginalWidth, int orginalHeight) {
        // Must run before layoutBoxes, because it returns the content top that layoutBoxes builds
        // the rects from.
        float startTextY = layoutTexts(height, parent.getPaddingTop(), parent.getPaddingBottom(), orginalHeight);
        // Equal left and right padding centres the content. For example, width 300 and content
        // width 200 give 50; otherwise the content starts at the left padding.
        contentLeft = parent.getPaddingLeft() == parent.getPaddingRight() ? (width - orginalWidth) / 2 : parent.getPaddingLeft();
        layoutBoxes(startTextY);
    }

    @Override
    public int getContentWidth() {
        // The base width is measured from the outer box width. The day box is added afterwards
        // because its width can differ.
        float blw = measureBaseWidth(boxSize + 2f * borderWidth);

        if (isShowDay) {
            // Also stores valueTextWidth, which layoutBoxes and draw read, so this must run before
            // layout. When sized by text, the width is the bounds of the day digits plus 4 ×
            // dp2px(2).
            if (isDayWidthByText) {
                Rect bounds = new Rect();
                String dayText = String.valueOf(day);
                timeTextPaint.getTextBounds(dayText, 0, dayText.length(), bounds);
                valueTextWidth = bounds.width() + CountdownUtils.dp2px(context, 2f) * 4;
            } else {
                valueTextWidth = boxSize;
            }
            blw = blw + valueTextWidth + 2 * borderWidth;
        }
        // Rounded up so that a fractional width is never cut short.
        return (int) Math.ceil(blw);
    }

    @Override
    public void draw(Canvas canvas) {
        // Repeats the x walk of layoutBoxes to place dividers and suffix labels, while the digits
        // are centred on the stored box rects.
        float currX = contentLeft;
        if (isShowDay) {
            // Layers are painted in order, each over the one before: outline first, then fill,
            // then divider, then digits.
            if (bordered) {
                canvas.drawRoundRect(firstOuterRect, outlineRadius, outlineRadius, outlinePaint);
            }
            if (filled) {
                canvas.drawRoundRect(firstBoxRect, cornerRadius, cornerRadius, fillPaint);
                if (dividerVisible) {
                    // The divider spans the inner box width, starting one border in from the
                    // unit's left edge, and is drawn only on filled boxes.
                    canvas.drawLine(currX + borderWidth, dividerY, currX + valueTextWidth + borderWidth, dividerY, dividerPaint);
                }
            }
            canvas.drawText(CountdownUtils.formatNum(day), firstBoxRect.centerX(), textY, timeTextPaint);
            if (suffixDayTextWidth > 0) {
                canvas.drawText(suffixDay, currX + valueTextWidth + suffixDayLeftMargin + 2 * borderWidth, suffixDayTextBaseline, suffixTextPaint);
            }
            currX = currX + valueTextWidth + suffixDayTextWidth + suffixDayLeftMargin + suffixDayRightMargin + 2 * borderWidth;
        }


        if (isShowHour) {
            if (bordered) {
                canvas.drawRoundRect(secondOuterRect, outlineRadius, outlineRadius, outlinePaint);
            }
            if (filled) {
                canvas.drawRoundRect(secondBoxRect, cornerRadius, cornerRadius, fillPaint);

                if (dividerVisible) {
                    canvas.drawLine(currX + borderWidth, dividerY, currX + boxSize + borderWidth, dividerY, dividerPaint);
                }
            }
            canvas.drawText(CountdownUtils.formatNum(hour), secondBoxRect.centerX(), textY, timeTextPaint);

            if (suffixHourTextWidth > 0) {
                canvas.drawText(suffixHour, currX + boxSize + suffixHourLeftMargin + 2 * borderWidth, suffixHourTextBaseline, suffixTextPaint);
            }

            currX = currX + boxSize + suffixHourTextWidth + suffixHourLeftMargin + suffixHourRightMargin + 2 * borderWidth;
        }

        if (isShowMinute) {
            if (bordered) {
                canvas.drawRoundRect(thirdOuterRect, outlineRadius, outlineRadius, outlinePaint);
            }
            if (filled) {
                canvas.drawRoundRect(thirdBoxRect, cornerRadius, cornerRadius, fillPaint);
                if (dividerVisible) {
                    canvas.drawLine(currX + borderWidth, dividerY, currX + boxSize + borderWidth, dividerY, dividerPaint);
                }
            }
            canvas.drawText(CountdownUtils.formatNum(minute), thirdBoxRect.centerX(), textY, timeTextPaint);

            if (suffixMinuteTextWidth > 0) {
                canvas.drawText(suffixMinute, currX + boxSize + suffixMinuteLeftMargin + 2 * borderWidth, suffixMinuteTextBaseline, suffixTextPaint);
            }
            currX = currX + boxSize + suffixMinuteTextWidth + suffixMinuteLeftMargin + suffixMinuteRightMargin + 2 * borderWidth;
        }

        if (isShowSecond) {
            if (bordered) {
                canvas.drawRoundRect(fourthOuterRect, outlineRadius, outlineRadius, outlinePaint);
            }
            if (filled) {
                canvas.drawRoundRect(fourthBoxRect, cornerRadius, cornerRadius, fillPaint);
                if (dividerVisible) {
                    canvas.drawLine(currX + borderWidth, dividerY, currX + boxSize + borderWidth, dividerY, dividerPaint);
                }
            }
            canvas.drawText(CountdownUtils.formatNum(second), fourthBoxRect.centerX(), textY, timeTextPaint);

            if (suffixSecondTextWidth > 0) {
                canvas.drawText(suffixSecond, currX + boxSize + suffixSecondLeftMargin + 2 * borderWidth, suffixSecondTextBaseline, suffixTextPaint);
            }

            if (isShowMillisecond) {
                if (bordered) {
                    canvas.drawRoundRect(fifthOuterRect, outlineRadius, outlineRadius, outlinePaint);
                }
                // Moves past the seconds unit only after the millisecond outline has been drawn
                // from its stored rect, because the divider and suffix positions below need the
                // new x.
                currX = currX + boxSize + suffixSecondTextWidth + suffixSecondLeftMargin + suffixSecondRightMargin + 2 * borderWidth;
                if (filled) {
                    canvas.drawRoundRect(fifthBoxRect, cornerRadius, cornerRadius, fillPaint);
                    if (dividerVisible) {
                        canvas.drawLine(currX + borderWidth, dividerY, currX + boxSize + borderWidth, dividerY, dividerPaint);
                    }
                }
                canvas.drawText(CountdownUtils.formatMillisecond(millisecond), fifthBoxRect.centerX(), textY, timeTextPaint);

                if (suffixMillisecondTextWidth > 0) {
                    canvas.drawText(suffixMillisecond, currX + boxSize + suffixMillisecondLeftMargin + 2 * borderWidth, suffixMillisecondTextBaseline, suffixTextPaint);
                }
            }
        }
    }

}
