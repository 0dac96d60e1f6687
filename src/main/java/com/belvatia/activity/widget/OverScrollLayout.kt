package com.belvatia.activity.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * Lets its scrolling child be pulled down past its top. The pull moves the content down by half
 * the finger's travel; on release it springs back. The listener hears the offset while pulling
 * (negative, like a scrollY above the top) and the pulled distance on release.
 */
class OverScrollLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface ScrollListener {
        fun onOverScroll(offset: Float)

        fun onScrollRelease(distance: Int)
    }

    private var scrollListener: ScrollListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var dragging = false
    private var releaseAnimator: ValueAnimator? = null

    fun setScrollListener(listener: ScrollListener?) {
        scrollListener = listener
    }

    /**
     * True while the child can still scroll towards its top, so the pull belongs to it.
     */
    private fun childCanScrollUp(): Boolean = getChildAt(0)?.canScrollVertically(-1) ?: false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = false
                if (releaseAnimator?.isRunning == true) {
                    releaseAnimator?.cancel()
                    // A pull during the spring-back carries on from where the content is.
                    dragging = scrollY < 0
                    downY = ev.y + scrollY * 2
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && ev.y - downY > touchSlop && !childCanScrollUp()) {
                    dragging = true
                    downY = ev.y
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> return dragging
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) return false
                val offset = -((event.y - downY) / 2).coerceAtLeast(0f)
                scrollTo(0, offset.toInt())
                scrollListener?.onOverScroll(offset)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) release()
                dragging = false
            }
        }
        return true
    }

    private fun release() {
        val distance = -scrollY
        scrollListener?.onScrollRelease(distance)
        if (distance <= 0) return
        releaseAnimator = ValueAnimator.ofInt(scrollY, 0).apply {
            duration = RELEASE_MS
            addUpdateListener { scrollTo(0, it.animatedValue as Int) }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseAnimator?.cancel()
    }

    private companion object {
        const val RELEASE_MS = 300L
    }
}
