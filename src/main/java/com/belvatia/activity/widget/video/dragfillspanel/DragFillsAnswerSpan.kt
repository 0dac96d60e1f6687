/*
 * Draws one blank of a fill-in sentence as a rounded box inside text, sized from the width given
 * at construction rather than from the replaced characters. getSize reserves the box width and
 * stretches the line height to match it. draw records the box edges, reports the box position to
 * an optional listener, then paints according to the answer's flags. The span only claims the
 * exact start and end indices it was built with.
 */
package com.belvatia.activity.widget.video.dragfillspanel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import androidx.core.content.ContextCompat
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R

class DragFillsAnswerSpan(private val context: Context, private val startIndex: Int, private val endIndex: Int,
                          private var answer: VideoInteractDragFillsPanel.DragFillAnswer,
                          contentWidth: Int)
    : ReplacementSpan() {
    private var textWidth = 0f
    private var left = 0f
    private var right = 0f
    private var top = 0
    private var bottom = 0
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var spanWidth = DimensionUtils.dpToPx(44f)
    private var contentWidth = DimensionUtils.dpToPx(40f)
    private val horizontalPadding = DimensionUtils.dpToPx(4f)
    private val borderWidth = DimensionUtils.dpToPx(2f)
    private val edgeOffset = DimensionUtils.dpToPx(1f)
    /**
     * The edges are still zero here; draw rebuilds each rectangle from the position it is given.
     */
    private var boundsBase = RectF(left, top * 1f, right, bottom * 1f)
    private var boundsFilled = RectF(left, top * 1f, right, bottom * 1f)
    private var boundsBorder = RectF(left, top * 1f, right, bottom * 1f)
    private var cornerRadius = DimensionUtils.dpToPx(8f) * 1f

    /**
     * Told the blank's position on every draw; it stays null until setSpanListener is called.
     */
    private var spanListener: BlankInputTagHandler.BlankFillListener? = null

    init {
        fillPaint.color = Color.parseColor("#FEFCE0")
        shadowPaint.color = Color.parseColor("#19000000")
        bodyPaint.color = ContextCompat.getColor(context, R.color.white)
        borderPaint.color = Color.parseColor("#00D0A9")
        borderPaint.strokeWidth = borderWidth * 1f
        borderPaint.style = Paint.Style.STROKE
        this.contentWidth = contentWidth
        // The box is the content width plus one padding; for example, 40 dp of content gives 44
        // dp, the same as the defaults above.
        this.spanWidth = this.contentWidth + horizontalPadding
    }

    fun setSpanListener(listener: BlankInputTagHandler.BlankFillListener?) {
        spanListener = listener
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // Any other range the layout asks about gets zero width.
        if (startIndex != start || endIndex != end) {
            return 0
        }
        textWidth = paint.measureText(text, start, end)
        val beforeWidth = paint.measureText(text, 0, start)
        // Stretch the line metrics so the blank is vertically centered at contentWidth height
        fm?.let {
            // For example, with ascent -24 and descent 6 the text height is 30. A contentWidth of
            // 60 gives an offset of 15, so the ascent becomes -39 and the descent 21, a 60-high
            // line. A contentWidth below the text height gives a negative offset and shrinks the
            // line.
            val textHeight = kotlin.math.ceil((fm.descent - fm.ascent).toDouble()).toInt()
            val offset = ((contentWidth - textHeight) * 1f / 2).toInt()
            fm.ascent -= offset
            fm.top = fm.ascent
            fm.descent += offset
            fm.bottom = fm.descent
        }
        // The reserved width is always spanWidth, whatever the measured text width is.
        return spanWidth
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        this.left = x + borderWidth
        this.right = x + contentWidth
        this.bottom = bottom
        this.top = top
        boundsBase = RectF(left, this.top * 1f, right + edgeOffset, (this.bottom - borderWidth) * 1f)
        // Gets the left edge plus padding and the baseline on every draw. This runs before the
        // answer check, so blanks already answered still report their position.
        spanListener?.onBlankFilled(answer.oid, (x + horizontalPadding).toInt(), y)
        // A right answer leaves the reserved space empty, because a replacement span draws no text
        // of its own.
        if (answer.answerRight) {
            return
        }
        // A highlighted blank gets a white box plus a stroked border whose top is inset by
        // edgeOffset.
        if (answer.highLight) {
            canvas.drawRoundRect(boundsBase, cornerRadius, cornerRadius, bodyPaint)
            boundsBorder = RectF(left, (this.top + edgeOffset) * 1f, right + edgeOffset, (this.bottom - borderWidth) * 1f)
            canvas.drawRoundRect(boundsBorder, cornerRadius, cornerRadius, borderPaint)
        } else {
            boundsFilled = RectF(left, this.top * 1f, right + edgeOffset, (this.bottom) * 1f)
            canvas.drawRoundRect(boundsFilled, cornerRadius, cornerRadius, shadowPaint)
            boundsBase = RectF(left, this.top * 1f, right + edgeOffset, (this.bottom - borderWidth) * 1f)
            canvas.drawRoundRect(boundsBase, cornerRadius, cornerRadius, fillPaint)
        }
    }
}
