/*
 * Draws one letter centered in a circular badge that fills the view's measured size. onMeasure
 * copies that size into bounds and onDraw reads it, so drawing follows the last measurement.
 * setLetter stores the text and requests a redraw. When enabled it draws a white disc with a thin
 * gray ring and dark text; when disabled, a gray disc with lighter text. A single shared paint has
 * its color and style reset before each shape.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.belvatia.activity.extensions.dpToPx

class WordWriteLetterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()
    private var letter: String? = null

    private val disabledTextColor = Color.parseColor("#999999")
    private val enabledTextColor = Color.parseColor("#1A1A1A")
    private val disabledBackgroundColor = Color.parseColor("#F1F2F4")


    init {
        paint.textSize = 32.dpToPx()
        paint.typeface = Typeface.DEFAULT_BOLD
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Centers the text horizontally; a null letter is drawn as an empty string. Example: a
        // 100px-wide view and a 20px-wide letter give x = 50 - 10 = 40.
        val fontX = bounds.right / 2 - paint.measureText(letter.orEmpty()) / 2
        // Puts the baseline a quarter of the font height below center. Example: height 100 and
        // descent - ascent = 40 give y = 50 + 10 = 60.
        val fontY = bounds.bottom / 2 + (paint.descent() - paint.ascent()) / 4
        if (isEnabled) {
            paint.color = Color.WHITE
            paint.style = Paint.Style.FILL
            canvas?.drawOval(bounds, paint)

            paint.color = Color.parseColor("#DEDFE3")
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1.dpToPx()
            // The stroke is centered on the circle path, so shrinking the radius by 1dp keeps the
            // whole 1dp ring inside the view.
            canvas?.drawCircle(bounds.right / 2, bounds.bottom / 2, bounds.right / 2 - 1.dpToPx(), paint)
            // Switches back to fill so the letter is drawn solid rather than outlined.
            paint.style = Paint.Style.FILL
            paint.color = enabledTextColor

        } else {
            paint.color = disabledBackgroundColor
            paint.style = Paint.Style.FILL
            canvas?.drawOval(bounds, paint)

            paint.color = disabledTextColor
        }
        canvas?.drawText(letter.orEmpty(), fontX, fontY, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        bounds.left = 0f
        bounds.top = 0f
        bounds.right = measuredWidth.toFloat()
        bounds.bottom = measuredHeight.toFloat()
    }

    fun setLetter(letter: String) {
        this.letter = letter
        invalidate()
    }

}
