/*
 * Centres the left compound drawable and the text together as one block. Layout measures the
 * block's width, then pushes the block to the left with zero left padding and a right padding that
 * fills the rest. onDraw then shifts the canvas right by half the spare width.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class DrawableCenterTextView : AppCompatTextView{
    private var contentWidth: Float = 0f
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context,
        attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun onDraw(canvas: Canvas) {
        if(contentWidth > 0){
            val left = (width - contentWidth) / 2
            canvas.translate(left, 0f)
        }
        super.onDraw(canvas)
    }

    /**
     * Only the left drawable counts; without one, contentWidth stays 0 and onDraw shifts nothing.
     * A width of 200 with text 60, icon 24 and padding 8 gives contentWidth 92, right padding 108
     * and a 54px shift.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val drawable = compoundDrawables[0]
        drawable?.let { icon ->
            val textWidth = paint.measureText(text.toString())
            val iconWidth = icon.intrinsicWidth
            val gap = compoundDrawablePadding
            contentWidth = textWidth + iconWidth + gap
            val paddingRight = (width - contentWidth).toInt()
            setPadding(0, paddingTop, paddingRight, paddingBottom)
        }
    }

    /**
     * Repeats the onLayout calculation so the same padding is applied again after the background
     * changes.
     */
    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
        val drawable = compoundDrawables[0]
        drawable?.let { icon ->
            val textWidth = paint.measureText(text.toString())
            val iconWidth = icon.intrinsicWidth
            val gap = compoundDrawablePadding
            contentWidth = textWidth + iconWidth + gap
            val paddingRight = (width - contentWidth).toInt()
            setPadding(0, paddingTop, paddingRight, paddingBottom)
        }
    }
}
