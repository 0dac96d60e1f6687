/*
 * This view draws a horizontal pill-shaped progress bar: a background pill, a filled pill whose
 * width is currentProgress/totalProgress of the canvas width, and an optional label over the
 * filled part. Colours and text size are read from XML once in initAttributes and copied into the
 * three paints there; onDraw uses only the paints. setProgress clamps the value, decides whether
 * to show the label and schedules a redraw.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.belvatia.activity.R.styleable
import com.belvatia.xxb.composition.R

/**
 * Title: StripProgressBar
 *
 *
 * Description: 长条状进度条
 */
class StripProgressBar @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = -1) :
        View(context, attrs, defStyleAttr) {

    private val bgPaint = Paint()
    private val schedulePaint = Paint()
    private val textPaint = Paint()
    var currentProgress: Int = 0
    /**
     * Defaults to 1 so that the fill-width division in onDraw has a non-zero divisor before
     * setProgress is called.
     */
    var totalProgress = 1

    /**
     * @param showText 是否显示进度文字，默认显示
     */
    var showText: Boolean = true
    /**
     * @param bgColor 背景颜色
     */
    var bgColor: Int = context?.resources?.getColor(R.color.gray) ?: 0
    /**
     * @param scheduleColor 进度颜色
     */
    var scheduleColor: Int = context?.resources?.getColor(R.color.gray) ?: 0
    /**
     * @param textSize 文字大小
     */
    var textSize: Float = 13f
    /**
     * @param textColor 文字颜色
     */
    var textColor: Int = context?.resources?.getColor(R.color.white) ?: 0
    /**
     * @param finishHint 已完成提示
     */
    var finishHint: String = "已完成"

    init {
        if (context != null) {
            initAttributes(context, attrs)
        }
    }

    /**
     * Each attribute falls back to the property's current value, so XML overrides only what it
     * specifies. Paints are configured here only, so later property changes do not reach them.
     */
    fun initAttributes(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, styleable.StripProgressBar)
        bgColor = ta.getColor(0, bgColor)
        scheduleColor = ta.getColor(2, scheduleColor)
        textSize = ta.getDimension(5, textSize)
        showText = ta.getBoolean(3, showText)
        textColor = ta.getColor(4, textColor)
        bgPaint.isAntiAlias = true
        bgPaint.color = bgColor
        bgPaint.style = Paint.Style.FILL
        schedulePaint.isAntiAlias = true
        schedulePaint.color = scheduleColor
        schedulePaint.style = Paint.Style.FILL
        textPaint.isAntiAlias = true
        textPaint.color = textColor
        textPaint.textSize = textSize
        ta.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            it.drawRoundRect(RectF(0f, 0f, it.width.toFloat(), it.height.toFloat()),
                    it.height / 2f, it.height / 2f, bgPaint)
            // For example, a 300px-wide canvas with progress 3 of 10 gives a fill width of
            // 300×3/10 = 90.
            val width = (it.width * currentProgress).toFloat() / totalProgress
            // The fill starts at -1 and gains 1px on the right when non-zero, so it slightly
            // overlaps the background's edges; at 0 progress it is a zero-width rectangle.
            it.drawRoundRect(RectF(-1f, 0f, width + if (width > 0) 1 else 0, it.height.toFloat()),
                    it.height / 2f, it.height / 2f, schedulePaint)
            if (showText) {
                val rect = Rect()
                // The label reads finishHint only when progress equals the total; otherwise it
                // shows a fraction such as "3/10".
                val progressText = if (currentProgress == totalProgress) {
                    finishHint
                } else {
                    "$currentProgress/$totalProgress"
                }
                textPaint.getTextBounds(progressText, 0, progressText.length, rect)
                val textWidth = rect.width() //获取文字宽度
                val metrics = textPaint.fontMetrics
                // baseLine is the height minus the font's full box height; halving it and
                // subtracting top centres that box vertically.
                val baseLine = measuredHeight - metrics.bottom + metrics.top
                val textY = baseLine / 2 - metrics.top
                // The label is centred on the middle of the filled part, not of the whole bar, so
                // it moves as progress grows.
                it.drawText(progressText, width / 2 - textWidth / 2f, textY, textPaint)
            }
        }
    }

    /**
     * @param progress      当前进度
     * @param totalProgress 总进度
     * @param isShowText    是否显示文字
     */
    fun setProgress(progress: Int, totalProgress: Int, isShowText: Boolean = true) {
        // Progress is clamped to the total. For example, 12 of 10 is stored as 10, so the label
        // shows finishHint.
        if (progress >= totalProgress) {
            this.currentProgress = totalProgress
        } else {
            this.currentProgress = progress
        }
        if (isShowText) {
            // The raw progress is tested, so 0 hides the label. When isShowText is false, showText
            // keeps its previous value rather than being turned off.
            showText = progress != 0
        }
        this.totalProgress = totalProgress
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate()
    }


}
