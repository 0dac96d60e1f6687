/*
 * Draws a leading tag as a rounded, padded, colored box followed by plain text in one text view.
 * The init block reads the style values from XML attributes, keeping the dp defaults when an
 * attribute is absent. setTagText joins the tag and the text and covers the tag characters with a
 * TagSpan. TagSpan measures the tag with the shared textPaint in getSize, stores the width, and
 * draw later reads that stored width.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ReplacementSpan
import android.util.AttributeSet

import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.appcompat.widget.AppCompatTextView

import com.belvatia.activity.R
import com.belvatia.activity.utils.DimensionUtils

class CommonTagTextView(
        context: Context,
        attrs: AttributeSet
) : AppCompatTextView(context, attrs) {

    @ColorInt
    private var textColor: Int = Color.parseColor("#999999")

    @Px
    private var textSize: Int = DimensionUtils.dpToPx(10.0f)
    @ColorInt
    private var backgroundColor: Int = Color.parseColor("#F6F6F6")

    @Px
    private var paddingLeft: Int = DimensionUtils.dpToPx(4.0f)

    @Px
    private var paddingRight: Int = DimensionUtils.dpToPx(4.0f)

    @Px
    private var paddingTop: Int = DimensionUtils.dpToPx(2.0f)

    @Px
    private var paddingBottom: Int = DimensionUtils.dpToPx(2.0f)

    @Px
    private var marginStart: Int = DimensionUtils.dpToPx(4.0f)

    @Px
    private var cornerRadius: Int = DimensionUtils.dpToPx(4.0f)

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    init {
        // The typed array must be recycled once all values are read, which happens below.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTagTextView)

        // Indices into the CommonTagTextView styleable attribute array
        textColor = typedArray.getColor(8, textColor)
        // This size applies only to the tag's textPaint, not to the view's own text.
        textSize = typedArray.getDimensionPixelSize(9, textSize)

        backgroundColor = typedArray.getColor(0, backgroundColor)

        paddingLeft = typedArray.getDimensionPixelSize(5, paddingLeft)
        paddingTop = typedArray.getDimensionPixelSize(7, paddingTop)
        paddingRight = typedArray.getDimensionPixelSize(6, paddingRight)
        paddingBottom = typedArray.getDimensionPixelSize(4, paddingBottom)

        marginStart = typedArray.getDimensionPixelSize(2, marginStart)

        cornerRadius = typedArray.getDimensionPixelSize(1, cornerRadius)

        typedArray.recycle()

        // TagSpan derives its text height from this paint when it is constructed, so the size has
        // to be set before setTagText is called.
        textPaint.textSize = textSize.toFloat()
    }

    fun setTagText(tag: String, text: String) {
        // The tag fills indices 0 until tag.length. An empty tag gives a zero-length span.
        val builder = SpannableString(tag + text)
        // A fresh span is built on each call, so it snapshots the current style fields.
        builder.setSpan(
                TagSpan(
                        cornerRadius,
                        marginStart,
                        paddingLeft,
                        paddingTop,
                        paddingRight,
                        paddingBottom,
                        backgroundColor,
                        textColor
                ), 0, tag.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        setText(builder)
    }

    private inner class TagSpan(
            private val cornerRadius: Int,
            @Px private val marginStart: Int,
            @Px private val paddingLeft: Int,
            @Px private val paddingTop: Int,
            @Px private val paddingRight: Int,
            @Px private val paddingBottom: Int,
            @ColorInt private val backgroundColor: Int,
            @ColorInt private val textColor: Int
    ) : ReplacementSpan() {

        /**
         * Computed once from textPaint at construction. Later changes to the paint size do not
         * update it.
         */
        private val textHeight = textPaint.descent() - textPaint.ascent()
        private val boxHeight = textHeight + paddingTop + paddingBottom
        private val boxRect = RectF()
        /**
         * Written by getSize and read by draw, which relies on layout measuring the span before
         * drawing it.
         */
        private var width = 0

        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            // Measures with textPaint instead of the line's paint. For example, a 30 px tag with 4
            // px paddings and a 4 px margin gives 30 + 4 + 4 + 4 = 42.
            width = (textPaint.measureText(text.subSequence(start, end).toString())).toInt() + marginStart + paddingLeft + paddingRight
            return width
        }

        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            // For example, a 40 px line with a 20 px box gives centerV = 10, so the box spans 10 to
            // 30 within the line.
            val centerV = (bottom - top - boxHeight) / 2
            boxRect.left = x
            // Dropping marginStart leaves it as a gap after the box. With a width of 42 and a
            // margin of 4, the box is 38 px wide.
            boxRect.right = x + width - marginStart
            boxRect.top = top + centerV
            boxRect.bottom = bottom - centerV

            // The same paint fills the box and then draws the text, so the color is switched
            // between the two calls.
            textPaint.color = backgroundColor
            canvas.drawRoundRect(boxRect, cornerRadius.toFloat(), cornerRadius.toFloat(), textPaint)

            textPaint.color = textColor
            val tag = text.subSequence(start, end).toString()
            // The text starts paddingLeft inside the box. Its baseline sits paddingTop plus the
            // full text height below the box top.
            canvas.drawText(tag, boxRect.left + paddingLeft, boxRect.top + textHeight + paddingTop, textPaint)
        }

    }

}
