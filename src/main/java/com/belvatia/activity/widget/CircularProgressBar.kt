/*
 * Draws a ring-shaped progress indicator for an integer percentage, or a finish image when it is
 * exactly 100. The constructor reads colours, sizes and the text flag into fields and configures
 * the ring and text paints; onDraw reads progress and those paints on every pass. progress is a
 * plain field, so assigning it does not redraw by itself.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import com.belvatia.activity.R.styleable
import com.belvatia.xxb.composition.R

/**
 * [showText] 是否显示文字
 *
 * [strokeWidth] 绘制宽度
 */
class CircularProgressBar : View {

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : super(context, attrs, defStyleAttr) {
        // With a null context no attributes are read, and the paints keep their defaults.
        if (context != null) {
            initAttributes(context, attrs)
        }
    }

    private val textPaint = Paint()
    private val bgPaint = Paint()
    private val schedulePaint = Paint()
    private val imagePaint = Paint()

    var progress = 0
    var showText = true
    var bgColor = R.color.gray
    var scheduleColor = R.color.gray
    var textSize = 13f
    var textColor = R.color.white
    var strokeWidth = 4f

    fun initAttributes(context: Context, attrs: AttributeSet?) {
        // Values come from the StripProgressBar attribute set. Indexes 0 to 5 are background
        // colour, stroke width, progress colour, show-text flag, text colour and text size.
        val array = context.obtainStyledAttributes(attrs, styleable.StripProgressBar)
        bgColor = array.getColor(0, context.resources.getColor(R.color.gray))
        scheduleColor = array.getColor(2, context.resources.getColor(R.color.gray))
        textSize = array.getDimension(5, textSize)
        showText = array.getBoolean(3, showText)
        textColor = array.getColor(4, context.resources.getColor(R.color.white))
        strokeWidth = array.getDimension(1, strokeWidth)

        bgPaint.run {
            isAntiAlias = true
            color = bgColor
            style = Paint.Style.STROKE
            // The qualified this is needed because inside run the bare name would refer to Paint's
            // own strokeWidth.
            strokeWidth = this@CircularProgressBar.strokeWidth
        }

        schedulePaint.run {
            isAntiAlias = true
            color = scheduleColor
            style = Paint.Style.STROKE
            strokeWidth = this@CircularProgressBar.strokeWidth
        }

        textPaint.run {
            isAntiAlias = true
            color = textColor
            textSize = this@CircularProgressBar.textSize
        }

        imagePaint.run {
            isAntiAlias = true
        }
        array.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        if (progress == 100) {
            // At 100 the finish image is stretched over the whole canvas in place of the ring and
            // text.
            val bitmap = (context.resources.getDrawable(R.mipmap.ic_subclass_course_progress_finish) as BitmapDrawable).bitmap
            val src = Rect(0, 0, bitmap.width, bitmap.height)
            val dst = Rect(0, 0, canvas.width, canvas.height)
            canvas.drawBitmap(bitmap, src, dst, imagePaint)
        } else {
            val centerX = canvas.width / 2.0f
            val centerY = canvas.height / 2.0f
            // Subtracting half the stroke keeps the whole stroke inside the view; the arc's oval
            // is inset by the same amount.
            val radius = canvas.width / 2.0f - strokeWidth / 2
            canvas.drawCircle(centerX, centerY, radius, bgPaint)

            val oval = RectF(strokeWidth / 2, strokeWidth / 2, canvas.width - strokeWidth / 2, canvas.height - strokeWidth / 2)
            // Angle 90 is the bottom of the circle, and the sweep runs clockwise; progress 25
            // gives a 90° arc from the bottom to the left side.
            canvas.drawArc(oval, 90f, progress / 100f * 360, false, schedulePaint)

            if (showText) {
                val text = "$progress%"
                val rect = Rect()
                textPaint.getTextBounds(text, 0, text.length, rect)
                // Text is centred by its measured bounds: for bounds of 30×12 on a 100 px canvas,
                // it starts at x 35 with its baseline at y 56.
                canvas.drawText(text, canvas.width / 2f - (rect.width() / 2f), canvas.height / 2f + (rect.height() / 2f).toInt(), textPaint)
            }
        }

    }

}
