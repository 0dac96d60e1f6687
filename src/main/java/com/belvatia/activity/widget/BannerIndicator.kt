/*
 * Draws banner page dots. Every page gets a circle in normalColor, and the current page gets a
 * selectedColor pill, twice a circle's width, centred on its dot. onMeasure and onDraw use the
 * same step of normalWidth plus indicatorSpace, so the measured width exactly fits the pill at
 * either end. With one page or none, nothing is drawn and the base measurement stands.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import com.youth.banner.indicator.BaseIndicator

class BannerIndicator(context: Context) : BaseIndicator(context) {
    private var radius: Int = 0
    private val bounds = RectF()
    init {
        // bounds keeps top 0 and bottom 2 * radius; onDraw only moves left and right.
        radius = config.normalWidth / 2
        bounds.left = 0f
        bounds.top = 0f
        bounds.right = radius.toFloat() * 4
        bounds.bottom = radius.toFloat() * 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (config.indicatorSize <= 1) {
            return
        }
        mPaint.color = config.normalColor
        // Centres start at 2 * radius so the pill on the first dot starts at 0. With normalWidth
        // 10 (radius 5) and indicatorSpace 6, three dots sit at 10, 26 and 42.
        for (i in 0 until config.indicatorSize) {
            canvas.drawCircle(
                    (radius * 2 + (config.normalWidth + config.indicatorSpace) * i).toFloat(),
                    radius.toFloat(),
                    radius.toFloat(),
                    mPaint)
        }
        mPaint.color = config.selectedColor
        val cx = radius * 2 + (config.normalWidth + config.indicatorSpace) * config.currentPosition
        bounds.left = cx.toFloat() - radius * 2
        bounds.right = cx.toFloat() + radius * 2
        canvas.drawRoundRect(bounds, radius.toFloat(), radius.toFloat(), mPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (config.indicatorSize <= 1) {
            return
        }
        radius = config.normalWidth / 2
        // In the same example the width is 2 * 6 + (10 + 2 * 5) * 2 = 52 and the height is 10. The
        // pill on the last dot ends at 42 + 10, which is exactly 52.
        val width = ((config.indicatorSize - 1) * config.indicatorSpace + (radius * 2 + (config.indicatorSize - 1) * radius) * 2)
        setMeasuredDimension(width, radius * 2)
    }

}
