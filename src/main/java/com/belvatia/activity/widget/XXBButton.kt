/*
 * A bold button with white text whose background, top padding, height and text size come from the
 * XML attributes enable, color and size. Assigning enable or color at runtime reruns
 * updateBackground. When enabled it picks a drawable from color and size; when disabled it uses a
 * gray drawable chosen by size. While disabled, touches skip normal handling and go to
 * disableClickListener instead.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.belvatia.activity.R
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R as XxbR

class XXBButton(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    var enable = true
        set(value) {
            field = value
            updateBackground(field)
        }

    var color = 1 //1 blue 2 orange 3 red
        set(value) {
            field = value
            updateBackground(enable)
        }
    private var size = 1 //1 default 2 small size 14sp, red has no small style
    var disableClickListener: OnClickListener? = null

    init {
        // enable and color are assigned through their setters, which call updateBackground before
        // size has been read. That is why init calls updateBackground again once size is known.
        context.obtainStyledAttributes(attrs, R.styleable.XXBButton).apply {
            enable = getBoolean(R.styleable.XXBButton_enable, true)
            color = getInteger(R.styleable.XXBButton_color, 1)
            size = getInteger(R.styleable.XXBButton_size, 1)
            recycle()
        }
        gravity = Gravity.CENTER_HORIZONTAL
        updateBackground(enable)
        // A size of 1 gives 17sp; any other value gives 14sp.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, if (size == 1) 17f else 14f)
        paint.typeface = Typeface.DEFAULT_BOLD
        setTextColor(ContextCompat.getColor(context, XxbR.color.white))
    }

    private fun updateBackground(enable: Boolean) {
        if (enable) {
            when (color) {
                1 -> {
                    setBackgroundResource(if (size == 1) XxbR.drawable.bg_dictation_btn_blue else XxbR.drawable.bg_task_status_unfinished)
                }
                2 -> setBackgroundResource(if (size == 1) XxbR.drawable.bg_dictation_btn_orange else XxbR.drawable.bg_task_status_available)
                // Color 3 ignores size. A color value other than 1, 2 or 3 leaves the current
                // background unchanged.
                3 -> setBackgroundResource(XxbR.drawable.bg_btn_red)
            }
        } else {
            setBackgroundResource(if (size == 1) XxbR.drawable.bg_dictation_btn_gray_disable else XxbR.drawable.bg_task_status_unavailable)
        }
        // Only top padding is set: 15dp for size 1, otherwise 12dp. It positions the text
        // vertically inside the fixed height set in onMeasure.
        this.setPadding(0, DimensionUtils.dpToPx(if (size == 1) 15f else 12f), 0, 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width takes the size from the parent's spec. Height is forced to 60dp for size 1 or 50dp
        // otherwise, whatever the text measured.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), DimensionUtils.dpToPx(if (size == 1) 60f else 50f))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (enable) {
            super.onTouchEvent(event)
        } else {
            disableClickListener?.onClick(this)
            false
        }
    }

    companion object
}
