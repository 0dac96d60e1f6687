/*
 * Replaces a text range with an empty box whose size depends on the keyboard code, and reports the
 * box's on-screen rectangle to a listener instead of drawing anything. getSize reserves the width
 * and stretches the line's font metrics so a box of the style height fits, centred on the text;
 * draw then recomputes the box from the stored width and passes it on. Both act only for the call
 * whose start matches the span's own start, and getSize also needs a matching end and a non-null
 * context.
 */
package com.belvatia.activity.widget.richtext

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

class KeyboardSpan(private val context: Context?,
                   val keys: List<String>?,
                   val keyboard: String,
                   private val inputLength: Int,
                   private val maxLength: Int,
                   private val start: Int,
                   private val end: Int
) : ReplacementSpan() {

    /**
     * Dimensions here are in dp and are converted with dpToPx at each use.
     */
    private val style: InputRect

    private var top = 0
    private var bottom = 0

    var width = 0
        private set

    private var left = 0f
    private var right = 0f

    var rect = RectF()
        private set

    private var listener: RectChangeListener? = null

    init {
        // Code "2" works on a copy of wideRect, so growing its height or minWidth later never
        // changes the shared companion instance used by other spans.
        style = when (keyboard) {
            "1" -> InputRect.compactRect
            "2" -> {
                val wide = InputRect.wideRect
                InputRect(wide.paddingLeft,
                        wide.paddingRight,
                        wide.marginLeft,
                        wide.marginRight,
                        wide.height,
                        wide.minWidth)
                        .apply {
                            if (maxLength != 0 && maxLength > height) {
                                height = maxLength
                                dpToPx(height)
                            }
                        }
            }
            "3" -> InputRect.largeRect
            else -> InputRect.defaultRect
        }
    }

    private fun dpToPx(dp: Int) = (dp * (context?.resources?.displayMetrics?.density ?: 0f) + 0.5f).toInt()

    fun setListener(listener: RectChangeListener) {
        this.listener = listener
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int,
                      x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        if (start != this.start) return
        val metrics = paint.fontMetricsInt
        // Vertical centre of the text: with ascent -28 and descent 8, this is y + 8 - 18 = y - 10.
        val baseline = y + metrics.descent - (metrics.descent - metrics.ascent) / 2
        this.top = baseline - dpToPx(style.height) / 2
        this.bottom = baseline + dpToPx(style.height) / 2
        this.left = x + dpToPx(style.marginLeft)
        this.right = x + width - dpToPx(style.marginRight)
        rect = RectF(left, this.top.toFloat(), right, this.bottom.toFloat())
        listener?.onRectReady(rect)
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (context == null || start != this.start || end != this.end) return 0
        fm?.run {
            val metrics = paint.fontMetricsInt
            val textHeight = metrics.descent - metrics.ascent
            val height = dpToPx(style.height)
            // Centres a box of style height on the text centre; with ascent -28, descent 8 and a
            // height of 84 px, ascent becomes 18 - 28 - 42 = -52 and bottom 18 - 28 + 42 = 32,
            // both 42 px from -10.
            ascent = textHeight / 2 + metrics.ascent - height / 2
            top = ascent
            bottom = textHeight / 2 + metrics.ascent + height / 2
            descent = bottom
        }
        // keyboards "1" and "2" use their fixed width without the screen limit
        when {
            keyboard == "1" -> {
                width = dpToPx(style.minWidth)
                return width
            }
            keyboard == "2" -> {
                // inputLength is added to the dp paddings and margins; for example 80 + 48 = 128
                // exceeds 89, so minWidth becomes 128 and the width is 256 px at density 2.
                if (inputLength + style.marginLeft + style.marginRight + style.paddingLeft + style.paddingRight > style.minWidth) {
                    style.minWidth = inputLength + style.marginLeft + style.marginRight + style.paddingLeft + style.paddingRight
                }
                width = dpToPx(style.minWidth)
                return width
            }
            else -> {
                // Width fits the span's text plus an ellipsis and both paddings and margins, but
                // never falls below minWidth.
                val keyViewWidth = paint.measureText(text, this.start, this.end).toInt() +
                        paint.measureText("...", 0, 3).toInt() +
                        dpToPx(style.paddingLeft + style.marginLeft + style.paddingRight + style.marginRight)
                width = if (keyViewWidth < dpToPx(style.minWidth)) dpToPx(style.minWidth) else keyViewWidth
            }
        }
        // Capped so the box leaves at least 48dp of screen width.
        if (width > context.resources.displayMetrics.widthPixels - dpToPx(48)) {
            width =  context.resources.displayMetrics.widthPixels - dpToPx(48)
        }
        return width
    }

    interface RectChangeListener {
        fun onRectReady(rect: RectF)
    }

    data class InputRect(val paddingLeft: Int,
                         val paddingRight: Int,
                         val marginLeft: Int,
                         val marginRight: Int,
                         var height: Int,
                         var minWidth: Int
    ) {
        companion object {
            val defaultRect = InputRect(17, 17, 7, 7, 42, 89)
            val compactRect = InputRect(6, 6, 0, 0, 42, 42)
            val wideRect = InputRect(17, 17, 7, 7, 42, 89)
            val largeRect = InputRect(17, 17, 7, 7, 42, 89)
        }
    }
}
