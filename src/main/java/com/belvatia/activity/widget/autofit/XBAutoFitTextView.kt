package com.belvatia.activity.widget.autofit

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * One-line text view that shrinks its text size until the text fits the width it is given, and
 * goes back up to the size set in the layout when the text gets shorter. It never goes below
 * minTextSize.
 */
class XBAutoFitTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val maxTextSize: Float = textSize

    private val minTextSize: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)

    init {
        maxLines = 1
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        fitText(width)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) fitText(w)
    }

    private fun fitText(viewWidth: Int) {
        val available = viewWidth - compoundPaddingLeft - compoundPaddingRight
        if (available <= 0) return
        val content = text?.toString() ?: return
        val measurePaint = android.text.TextPaint(paint)
        var size = maxTextSize
        measurePaint.textSize = size
        while (size > minTextSize && measurePaint.measureText(content) > available) {
            size -= 1f
            measurePaint.textSize = size
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size.coerceAtLeast(minTextSize))
    }
}
