/*
 * This view draws a course-action button in one of three ways: a lock bitmap, right-aligned text
 * with an optional chevron arrow, or a filled pill with centred text. setButtonStatus sets the
 * fill, rounding and lock icon from lockState. It then sends status to applyStatusText or
 * applyStatusStyle, depending on viewStyle, which set text and colours, and finally invalidates.
 * onDraw reads all of these private fields, plus rect and cornerRadius from onMeasure. The rounded
 * branch dereferences rect, so the view must be measured before it is drawn.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View

import androidx.core.content.ContextCompat

import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.R.styleable
import com.belvatia.xxb.composition.R

class StartCourseButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var width: Int = 0
    private var height: Int = 0
    /**
     * Picks the onDraw branch: true draws a filled pill, false draws bare text plus an arrow.
     */
    private var rounded: Boolean = false
    private var cornerRadius: Float = 0f
    private var fillColor: Int = 0
    /**
     * This is drawn only when text is null or empty, anchored to the bottom-right corner; while
     * text is non-empty it is ignored.
     */
    private var lockBitmap: Bitmap? = null
    private var text: String? = null
    private var rect: RectF? = null
    private var showArrow: Boolean = true
    private val scale: Float = 1.3f
    private val strokeWidth: Int = DimensionUtils.dpToPx(2f)
    private val displayMetrics: DisplayMetrics
    private var textColor: Int = Color.WHITE

    /**
     * Must be set before setButtonStatus, because it decides which status-to-text mapping is used;
     * any other value leaves text unchanged.
     */
    var viewStyle: Int = STYLE_NORMAL

    private var textSize: Int = 0
    private val paint: Paint

    companion object {
        /**
         * 正常样式
         */
        const val STYLE_NORMAL = 1
        /**
         * 纯色圆角矩形背景样式
         */
        const val STYLE_ROUNDED = 2
    }

    init {
        val resources = context.resources
        displayMetrics = resources.displayMetrics
        // Index 1 is the text size, defaulting to 15sp, and index 0 is the arrow flag, defaulting
        // to true.
        val ta = context.obtainStyledAttributes(attrs, styleable.StartCourseButton)
        textSize = ta.getDimensionPixelSize(1, DimensionUtils.spToPx(15f))
        showArrow = ta.getBoolean(0, true)
        ta.recycle()
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = textSize.toFloat()
        paint.typeface = Typeface.DEFAULT_BOLD
        val density = displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        val cWidth = measuredWidth
        val cHeight = measuredHeight
        // Empty text means a locked item: the bitmap's top-left is placed at (cWidth -
        // bitmapWidth, cHeight - bitmapHeight), so it sits in the corner.
        if (text.isNullOrEmpty()) {
            lockBitmap?.let {
                canvas.drawBitmap(it, (cWidth - it.width).toFloat(), (cHeight - it.height).toFloat(), paint)
            }
            return
        }
        paint.style = Paint.Style.FILL
        // In the non-rounded branch no background is filled; fillColor only colours the two arrow
        // strokes.
        paint.color = fillColor
        if (!rounded) {
            /*绘制文字和箭头*/
            //1.箭头
            var arrowHeight = 0
            paint.strokeWidth = strokeWidth.toFloat()
            paint.textSize = textSize.toFloat()
            // Arrow geometry scales with the line height. For example, if descent minus ascent is
            // 20px, textMarginBottom is 16 and arrowHeight is 0.57×16 = 9 after truncation.
            val textMarginBottom = ((paint.descent() - paint.ascent()) * 0.8f).toInt()
            if (showArrow) {
                arrowHeight = (textMarginBottom * 0.57f).toInt()
                // The two strokes form a right-pointing chevron. With textMarginBottom 16, they
                // run from (cWidth-9, cHeight-13.6) to (cWidth-1.6, about cHeight-7.9) and back
                // down to (cWidth-9, cHeight-1.6).
                canvas.drawLine((cWidth - arrowHeight).toFloat(), cHeight - textMarginBottom * 0.85f, (cWidth - textMarginBottom * 0.1f), cHeight - textMarginBottom * 0.493f, paint)
                canvas.drawLine((cWidth - textMarginBottom * 0.1f), cHeight - textMarginBottom * 0.513f, (cWidth - arrowHeight).toFloat(), cHeight - textMarginBottom * 0.1f, paint)
            }
            //2.文字
            val textMeasure = paint.measureText(text!!)
            // Right-aligns the text while leaving 1.5×arrowHeight of space for the chevron; with
            // arrowHeight 9, the text ends 13.5px from the right edge (or flush if showArrow is
            // false).
            val startX = (cWidth - textMeasure - arrowHeight * 1.5f).toInt()
            paint.color = textColor
            canvas.drawText(text!!, startX.toFloat(), (cHeight - textMarginBottom * 0.1f).toInt().toFloat(), paint)
        } else {
            /*绘制圆角矩形和文字*/
            paint.textSize = textSize.toFloat() - DimensionUtils.dpToPx(2f)
            canvas.drawRoundRect(rect!!, cornerRadius, cornerRadius, paint)
            val startX = (cWidth - paint.measureText(text!!)).toInt() / 2
            // Centres the text vertically: the baseline is the midpoint minus half of (ascent +
            // descent), which is negative for ascent-dominated fonts.
            val startY = (cHeight / 2 - (paint.ascent() + paint.descent()) / 2).toInt()
            paint.color = textColor
            canvas.drawText(text!!, startX.toFloat(), startY.toFloat(), paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var wMeasureMode = MeasureSpec.getMode(widthMeasureSpec)
        var wMeasureSize = MeasureSpec.getSize(widthMeasureSpec)
        var hMeasureMode = MeasureSpec.getMode(heightMeasureSpec)
        var hMeasureSize = MeasureSpec.getSize(heightMeasureSpec)
        // For wrap_content-style AT_MOST specs, the size is a fixed 76dp × 30dp; EXACTLY and
        // UNSPECIFIED specs use the given size unchanged.
        if (wMeasureMode == MeasureSpec.AT_MOST) {
            wMeasureSize = (76 * displayMetrics.density).toInt()
        }
        if (hMeasureMode == MeasureSpec.AT_MOST) {
            hMeasureSize = (30 * displayMetrics.density).toInt()
        }
        setMeasuredDimension(wMeasureSize, hMeasureSize)
        width = wMeasureSize
        height = hMeasureSize
        // A radius of half the height makes a full pill. For example, 30dp at density 2 is 60px
        // tall with a radius of 30.
        cornerRadius = height * 1.0f / 2
        rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    /**
     * A negative lockState gives a flat blue style, 0 gives a blue pill, and a positive value only
     * loads the lock icon, keeping the previous rounded and fill values. With STYLE_NORMAL and
     * lockState 2, status is replaced by 3, which falls to the else branch and clears the text, so
     * onDraw shows the lock.
     */
    @JvmOverloads
    fun setButtonStatus(status: Int, lockState: Int = 0) {
        if (lockState < 0) {
            rounded = false
            fillColor = ContextCompat.getColor(context, R.color.blue_main)
        } else if (lockState == 0) {
            rounded = true
            fillColor = ContextCompat.getColor(context, R.color.blue_main)
        } else {
            lockBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_sub_class_list_lock)
        }
        when (viewStyle) {
            STYLE_NORMAL -> {
                applyStatusText(if (lockState > 0) 3 else status)
            }
            STYLE_ROUNDED -> {
                applyStatusStyle(status, lockState)
            }
        }
        invalidate()
    }

    /**
     * Always reloads lockBitmap with a different lock icon, replacing the one setButtonStatus may
     * have set. Status 1 keeps the rounding and fill chosen from lockState, while 2, 4 and any
     * unlisted value force a pill. Status 6 clears the text so only the lock is drawn.
     */
    private fun applyStatusStyle(status: Int, lockState: Int) {
        lockBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_subject_class_item_lock)
        when (status) {
            1 -> {
                text = "去上课"
                textColor = Color.WHITE
            }
            2 -> {
                /*补课*/
                text = "补课"
                rounded = true
                fillColor = context.resources.getColor(R.color.blue_3b_6)
                textColor = ContextCompat.getColor(context, R.color.blue_3b)
            }
            4 -> {
                /*考试*/
                text = "考试"
                rounded = true
                // An exam is highlighted only when lockState is exactly 0; both negative and
                // positive lockState use the light blue style.
                if (lockState == 0) {
                    textColor = ContextCompat.getColor(context, R.color.white)
                    fillColor = ContextCompat.getColor(context, R.color.blue_main)
                } else {
                    textColor = ContextCompat.getColor(context, R.color.blue_3b)
                    fillColor = context.resources.getColor(R.color.blue_3b_6)
                }
            }
            6 -> {
                text = ""
            }
            else -> {
                /*提前学习*/
                text = "提前学习"
                rounded = true
                fillColor = ContextCompat.getColor(context, R.color.blue_3b_6)
                textColor = ContextCompat.getColor(context, R.color.blue_3b)
            }
        }
    }

    /**
     * Status 1 and 2 keep the rounding chosen from lockState, 4 forces a pill and 5 forces flat
     * text. Any other status, including the 3 substituted for locked items, empties the text so
     * the lock bitmap is drawn.
     */
    private fun applyStatusText(status: Int) {
        when (status) {
            1 -> {
                text = "去上课"
                textColor = Color.WHITE
            }
            2 -> {
                text = "补课"
                textColor = ContextCompat.getColor(context, R.color.blue_main)
            }
            4 -> {
                text = "考试"
                rounded = true
                textColor = if (rounded) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(context, R.color.blue_main)
            }
            5 -> {
                rounded = false
                text = "更新中..."
                textColor = ContextCompat.getColor(context, R.color.colorAccent)
            }
            else -> {
                text = ""
            }
        }
    }

}
