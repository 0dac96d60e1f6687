/*
 * Lets the user drag its visible children within the screen, keeps no dropped position, and slides
 * each released child back to where it was picked up. Touch events go to a ViewDragHelper whose
 * callback clamps movement, records the start position on capture and starts the settle on
 * release. It also scales rich-text children up on capture and scales each released child back
 * down. computeScroll drives the settle frame by frame, and actionCallBack is told of each drag
 * step, capture and release.
 */
package com.belvatia.activity.widget.video.dragfillspanel

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.customview.widget.ViewDragHelper
import com.belvatia.activity.R
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.activity.widget.richtext.SimpleRichTextView

class DragFillsOptionLayout : ConstraintLayout {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?)
            : this(context, attrs, -1)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    var dragHelper: ViewDragHelper? = null

    init {
        // The callback reads maxX, maxY, lastLeft and actionCallBack only when touch events
        // arrive, after the property initializers declared below this block have run.
        dragHelper = ViewDragHelper.create(
            findViewById<DragFillsOptionLayout>(R.id.video_interact_drag_vdl), 0.5f,
            object : ViewDragHelper.Callback() {
                // Keeps the left edge within 0 to maxX. For example, a 1080 px screen and a 180 px
                // margin give maxX 900, so 950 becomes 900 and -5 becomes 0. onDragging fires on
                // every clamp call, including vertical ones.
                override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
                    actionCallBack?.onDragging(child)
                    var currentX = left
                    if (currentX <= 0) {
                        currentX = 0
                    } else if (currentX >= maxX) {
                        currentX = maxX
                    }
                    return currentX
                }

                override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
                    actionCallBack?.onDragging(child)
                    var currentY = top
                    if (currentY <= 0) {
                        currentY = 0
                    } else if (currentY >= maxY) {
                        currentY = maxY
                    }
                    return currentY
                }

                // Remembers where the child was picked up so the release can send it back there.
                override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
                    super.onViewCaptured(capturedChild, activePointerId)
                    lastLeft = capturedChild.left
                    lastTop = capturedChild.top
                    actionCallBack?.onPositionChanged()
                }

                // The settle only starts here; computeScroll moves the child step by step until it
                // arrives.
                override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                    // Slide the released view back to where it was captured
                    dragHelper?.settleCapturedViewAt(lastLeft, lastTop)
                    invalidate()
                    actionCallBack?.onReleased(releasedChild, xvel, yvel)
                    val scaleToUnit1X = ObjectAnimator.ofFloat(releasedChild, "ScaleX", 1.1f, 1f)
                    val scaleToUnit1Y = ObjectAnimator.ofFloat(releasedChild, "ScaleY", 1.1f, 1f)
                    aniSet = AnimatorSet()
                    aniSet?.playTogether(scaleToUnit1X, scaleToUnit1Y)
                    aniSet?.start()
                }

                // Only SimpleRichTextView children are raised and scaled up, but any visible child
                // can be captured. Each new animation replaces the one held in aniSet.
                override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                    if (child is SimpleRichTextView) {
                        child.bringToFront()
                        val scaleTo10Y = ObjectAnimator.ofFloat(child, "ScaleX", 1f, 1.1f)
                        val scaleTo10X = ObjectAnimator.ofFloat(child, "ScaleY", 1f, 1.1f)
                        aniSet = AnimatorSet()
                        aniSet?.playTogether(scaleTo10Y, scaleTo10X)
                        aniSet?.start()
                    }
                    return child.visibility == View.VISIBLE
                }
            }
    )
    }

    private var lastLeft = 0
    private var lastTop = 0
    private var edgeMargin = DimensionUtils.dpToPx(60f)
    private val maxX = ScreenUtils.getScreenWidth() - edgeMargin
    private val maxY = ScreenUtils.getScreenHeight() - edgeMargin
    var aniSet: AnimatorSet? = null
    var actionCallBack: DragFillsActionCallback? = null

    /**
     * continueSettling moves the child one step, and invalidate schedules the next computeScroll
     * until settling reports done.
     */
    override fun computeScroll() {
        if (dragHelper?.continueSettling(true) == true) {
            invalidate()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a running scale animation once the layout leaves the window.
        aniSet?.cancel()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // A null event falls back to the default interception.
        return ev?.let { dragHelper?.shouldInterceptTouchEvent(it) } ?: super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let { dragHelper?.processTouchEvent(it) }
        // Returning true keeps the later move and up events of the gesture coming to the drag
        // helper.
        return true
    }
}
