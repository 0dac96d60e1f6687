package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A sheet (this layout's first child) that slides over the content above it: its offset is the
 * distance its top sits below this layout's top. The user drags it between 0 and the locked bottom;
 * listeners hear every offset, so the content above can follow it.
 */
class NestedTouchScrollingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface SheetListener {
        /**
         * The sheet moved: scale is its offset in px, alpha how far it is open (1 at offset 0).
         */
        fun onDrag(scale: Float, alpha: Float)

        /**
         * The sheet came to rest at the lowest offset.
         */
        fun onClose(scale: Float)

        /**
         * The sheet came to rest at an offset, in state.
         */
        fun onOpen(scale: Float, state: Int)

        /**
         * The sheet starts moving to state.
         */
        fun onOpenStart(state: Int)
    }

    private val listeners = arrayListOf<SheetListener>()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * 2 means the sheet comes up from the bottom, the only direction the pages use.
     */
    private var direction = DIRECTION_BOTTOM
    private var offset = 0f
    private var openOffset = 0
    private var lockBottom = false
    private var bottomOffset = 0
    private var animator: ValueAnimator? = null
    private var downY = 0f
    private var downOffset = 0f
    private var dragging = false

    fun setSheetDirection(direction: Int) {
        this.direction = direction
    }

    fun addListener(listener: SheetListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: SheetListener) {
        listeners.remove(listener)
    }

    /**
     * Keeps the sheet from being dragged lower than bottom px while lock is on.
     */
    fun setLockBottom(lock: Boolean, bottom: Int) {
        lockBottom = lock
        bottomOffset = bottom
    }

    /**
     * Moves the sheet to offset px, over duration ms (0 moves it at once), and remembers that
     * offset as the one hide() goes back to.
     */
    fun open(offset: Int, listener: Animator.AnimatorListener?, duration: Int) {
        openOffset = offset
        moveTo(offset.toFloat(), STATE_OPEN, listener, duration.toLong())
    }

    /**
     * Puts the sheet back where open() last put it.
     */
    fun hide() {
        moveTo(openOffset.toFloat(), STATE_OPEN, null, ANIMATION_DURATION)
    }

    /**
     * Raises the sheet fully, over the content above it.
     */
    fun close() {
        moveTo(0f, STATE_EXPANDED, null, ANIMATION_DURATION)
    }

    private fun maxOffset(): Float {
        val limit = if (lockBottom) bottomOffset else height
        return limit.coerceAtLeast(0).toFloat()
    }

    private fun moveTo(target: Float, state: Int, listener: Animator.AnimatorListener?, duration: Long) {
        animator?.cancel()
        listeners.forEach { it.onOpenStart(state) }
        if (duration <= 0) {
            applyOffset(target)
            settle(state)
            return
        }
        animator = ValueAnimator.ofFloat(offset, target).apply {
            this.duration = duration
            addUpdateListener { applyOffset(it.animatedValue as Float) }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    settle(state)
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            listener?.let { addListener(it) }
            start()
        }
    }

    private fun applyOffset(value: Float) {
        offset = value
        if (childCount > 0) {
            getChildAt(0).translationY = if (direction == DIRECTION_BOTTOM) value else -value
        }
        val max = maxOffset()
        val alpha = if (max > 0) 1f - (value / max).coerceIn(0f, 1f) else 1f
        listeners.forEach { it.onDrag(value, alpha) }
    }

    private fun settle(state: Int) {
        if (lockBottom && offset >= maxOffset()) {
            listeners.forEach { it.onClose(offset) }
        } else {
            listeners.forEach { it.onOpen(offset, state) }
        }
    }

    /**
     * A sheet that leaves the window (its page destroyed mid-move) stops where it is, telling nobody.
     */
    override fun onDetachedFromWindow() {
        animator?.run { removeAllUpdateListeners(); removeAllListeners(); cancel() }
        animator = null
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.rawY
                downOffset = offset
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Only a drag that starts on the sheet's top strip moves the sheet; the pages in
                // it keep their own scrolling.
                if (!dragging && abs(ev.rawY - downY) > touchSlop && ev.y - offset < DRAG_STRIP * resources.displayMetrics.density) {
                    dragging = true
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    animator?.cancel()
                    applyOffset((downOffset + event.rawY - downY).coerceIn(0f, maxOffset()))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    settle(STATE_OPEN)
                }
            }
        }
        return true
    }

    companion object {
        const val DIRECTION_BOTTOM = 2
        const val STATE_OPEN = 0
        const val STATE_EXPANDED = 1
        private const val ANIMATION_DURATION = 250L
        private const val DRAG_STRIP = 48
    }
}
