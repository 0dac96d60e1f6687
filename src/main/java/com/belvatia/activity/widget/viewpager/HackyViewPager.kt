/*
 * A ViewPager that turns IllegalArgumentException from touch interception into no interception,
 * and can fit its measured size to an aspect ratio. The ratio comes from the aspectRatio XML
 * attribute, so only the attribute constructor can set it. A pager built in code therefore
 * measures like a plain ViewPager.
 */
package com.belvatia.activity.widget.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.belvatia.activity.R
import com.belvatia.activity.utils.AspectRatio

open class HackyViewPager : ViewPager {
    private var aspectRatio: AspectRatio? = null

    constructor(context: Context) : super(context) {
        loadAspectRatio(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAspectRatio(attrs)
    }

    private fun loadAspectRatio(attrs: AttributeSet?) {
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.HackyViewPager)
            ta.getString(R.styleable.HackyViewPager_aspectRatio)?.let {rs ->
                if (rs.isNotEmpty()) {
                    aspectRatio = AspectRatio.parse(rs)
                }
            }
            // Recycle only after every attribute read.
            ta.recycle()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (x: IllegalArgumentException) {
            // ignore the error and don't intercept
            false
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio != null) {
            aspectRatio?.let {
                val width = measuredWidth
                val height = measuredHeight
                // Integer maths: at 16:9 in 1000x500, 1000*9/16 = 562 exceeds 500, so the size
                // becomes 888x500; otherwise height is cut to width*h/w.
                if (height < width * it.height / it.width) {
                    setMeasuredDimension(height * it.width / it.height, height)
                } else {
                    setMeasuredDimension(width, width * it.height / it.width)
                }
            }
        }
    }
}
