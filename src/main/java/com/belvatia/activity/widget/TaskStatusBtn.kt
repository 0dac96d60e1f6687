/*
 * Renders a task button whose text, text colour and background follow an integer status code, with
 * a fixed height of 44dp. Setting status re-renders it at once. A click reports the current status
 * to clickListener, and touches are ignored while enable is false.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R

class TaskStatusBtn(context: Context, attrs: AttributeSet) :
    AppCompatTextView(context, attrs) {

    /**
     * Only the codes 0, 1, 2, 10 and 11 change the appearance. Any other value keeps the previous
     * text and background.
     */
    var status = 0
        set(value) {
            field = value
            updateStatusView()
        }

    var enable = true

    private val activeColor = Color.WHITE
    private val disabledColor = Color.parseColor("#A9AFB3")

    var clickListener: OnStatusClickListener? = null

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false without calling super means the touch stream never reaches performClick,
        // so no status click fires.
        return if (enable) {
            super.onTouchEvent(event)
        } else {
            false
        }
    }

    override fun performClick(): Boolean {
        // The listener receives the status held at the moment of the click, before the normal
        // click handling runs.
        clickListener?.onStatusClick(status)
        return super.performClick()
    }

    /**
     * This block runs after the colour fields above it are initialised, which updateStatusView
     * needs when it renders the default status 0.
     */
    init {
        gravity = Gravity.CENTER_HORIZONTAL
        updateStatusView()
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        paint.typeface = Typeface.DEFAULT_BOLD
        setTextColor(ContextCompat.getColor(context, R.color.white))
    }

    private fun updateStatusView() {
        when (status) {
            0 -> {
                text = "去完成"
                setTextColor(activeColor)
                setBackgroundResource(R.drawable.bg_task_status_unfinished)
            }
            1 -> {
                text = "领取"
                setTextColor(activeColor)
                setBackgroundResource(R.drawable.bg_task_status_available)
            }
            2 -> {
                text = "已完成"
                setTextColor(disabledColor)
                setBackgroundResource(R.drawable.bg_task_status_unavailable)
            }
            10 -> {
                text = "去学习"
                setTextColor(activeColor)
                setBackgroundResource(R.drawable.bg_task_status_unfinished)
            }
            11 -> {
                text = "领取"
                setTextColor(activeColor)
                setBackgroundResource(R.drawable.bg_task_status_available)
            }
        }
        // The 10dp top padding, together with the horizontal-only centring, places the text near
        // the top of the 44dp height.
        val padding = DimensionUtils.dpToPx(10f)
        setPadding(0, padding, 0, 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width follows the size in the parent's measure spec, while height is always 44dp
        // whatever the spec says.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), DimensionUtils.dpToPx(44f))
    }

    interface OnStatusClickListener {
        fun onStatusClick(status: Int)
    }

}
