/*
 * Draws a fixed-length code entry as a row of boxes, with one character centred in each and the
 * next empty box highlighted and marked by a vertical line. The constructor reads box size,
 * spacing, drawable, line colour and length, and the length also caps input. onMeasure reserves
 * room for every box, onDraw paints the boxes and then the characters, and onTextChanged reports
 * when the text reaches codeLength. Context-menu actions and long clicks are turned off.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.belvatia.activity.R.styleable
import com.belvatia.activity.utils.DimensionUtils
import kotlin.math.max

class CodeEditText : AppCompatEditText {

    private var codeLength = 4
    private var itemSpacing = 20
    private var itemWidth = 0
    private var itemHeight = 0
    private var strokeDrawable: Drawable? = null
    private var strokeColor = Color.WHITE
    private var textBounds = Rect()
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val array = context.obtainStyledAttributes(attrs, styleable.CodeEditText)
        // Attribute indexes are 5 width, 2 height, 4 spacing, 1 drawable, 0 line colour and 3
        // length, with defaults of 48 dp, 48 dp, 16 dp and 4.
        itemWidth = array.getDimensionPixelSize(5, DimensionUtils.dpToPx(48f))
        itemHeight = array.getDimensionPixelSize(2, DimensionUtils.dpToPx(48f))
        itemSpacing = array.getDimensionPixelSize(4, DimensionUtils.dpToPx(16f))
        strokeDrawable = array.getDrawable(1)
        strokeColor = array.getColor(0, Color.parseColor("#01AFFE"))
        setMaxLength(array.getInt(3, 4))
        array.recycle()
        if (strokeDrawable == null) {
            // The box drawable is required; without it, construction fails.
            throw NullPointerException("stroke drawable not allowed to be null!")
        }
        isLongClickable = false
        setBackgroundColor(Color.TRANSPARENT)
        // The caret is hidden because drawBoxes draws its own marker in the next box.
        isCursorVisible = false
        strokePaint.color = strokeColor
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = DimensionUtils.dpToPx(2f).toFloat()
    }

    private fun drawBoxes(canvas: Canvas) {
        val bounds = textBounds
        val background = strokeDrawable
        bounds.left = 0
        bounds.top = 0
        bounds.right = itemWidth
        bounds.bottom = itemHeight
        // The count is taken before saving, so restoreToCount below undoes the outer save and
        // every per-box save in one step.
        var savedCount = canvas.saveCount
        canvas.save()
        for (i in 0 until codeLength) {
            background?.setBounds(bounds)
            background?.state = intArrayOf(android.R.attr.state_enabled)
            background?.draw(canvas)
            canvas.run {
                save()
                // Each box shifts the canvas right by itemWidth plus itemSpacing, so the same
                // bounds draw the next box.
                translate(itemSpacing + bounds.right.toFloat(), 0f)
            }
        }
        canvas.restoreToCount(savedCount)
        canvas.translate(0f, 0f)
        // The highlighted box sits at the index of the next character: with 2 characters, 144 px
        // boxes and 48 px spacing, it spans x 384 to 528.
        val index = max(0, editableText.length)
        bounds.left = index * itemWidth + index * itemSpacing
        bounds.right = bounds.left + itemWidth
        background?.state = intArrayOf(android.R.attr.state_focused)
        background?.bounds = bounds
        background?.draw(canvas)

        // The line sits at the box's horizontal centre, is 18 dp tall and is vertically centred:
        // for a 144 px box with 18 dp equal to 54 px, it runs from y 45 to 99.
        canvas.drawLine((bounds.left + itemWidth / 2).toFloat(), (bounds.bottom - DimensionUtils.dpToPx(
            18f
        )) * 1.0f / 2f, (bounds.left + itemWidth / 2).toFloat(), (bounds.bottom / 2 + DimensionUtils.dpToPx(18f) * 1.0f / 2f), strokePaint)

    }

    private fun drawCharacters(canvas: Canvas) {
        val savedCount = canvas.saveCount
        canvas.translate(0f, 0f)
        for (i in 0 until editableText.length) {
            val item = editableText[i].toString()
            val paint = paint
            paint.color = currentTextColor
            paint.getTextBounds(item, 0, 1, textBounds)
            canvas.drawText(
                item,
                (i * (itemWidth + itemSpacing) + itemWidth / 2 - textBounds.centerX()).toFloat(),
                (canvas.height / 2 + textBounds.height() / 2).toFloat(),
                paint
            )
        }
        canvas.restoreToCount(savedCount)
    }

    private fun setMaxLength(length: Int) {
        // A negative length removes all filters, so input is unlimited, while codeLength also
        // becomes negative and the box loops draw nothing.
        if (length >= 0) {
            filters = arrayOf(InputFilter.LengthFilter(length))
        } else {
            filters = arrayOfNulls(0)
        }
        codeLength = length
    }

    override fun onDraw(canvas: Canvas) {
        val color = currentTextColor
        setTextColor(Color.TRANSPARENT)
        setTextColor(color)
        drawBoxes(canvas)
        drawCharacters(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val measuredWidth = measuredWidth
        val measuredHeight = measuredHeight
        val tWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        val tHeightMode = MeasureSpec.getMode(heightMeasureSpec)

        val realTemHeight = if (measuredHeight < itemHeight) itemHeight else measuredHeight
        // The width is at least all boxes plus the gaps between them: 4 boxes of 144 px with 48 px
        // spacing need 720 px.
        val tTemW = codeLength * itemWidth + (codeLength - 1) * itemSpacing
        val realTemW = if (measuredWidth < tTemW) tTemW else measuredWidth

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(realTemW, tWidthMode), MeasureSpec.makeMeasureSpec(realTemHeight, tHeightMode))
    }

    interface InputFinishListener {
        fun onInputFinished(text: CharSequence, length: Int)
    }

    var inputFinishListener: InputFinishListener? = null

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

        // The listener fires on every text change that leaves exactly codeLength characters, not
        // only the first.
        if (editableText.length == codeLength) {
            inputFinishListener?.onInputFinished(editableText.toString(), codeLength)
        }
    }

    fun clearText() {
        setText("")
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // Returning false ignores every context-menu action, so cut, copy and paste have no
        // effect.
        return false
    }

}
