/*
 * Draws a translucent mask over its parent with rounded transparent holes cut over one target view
 * or over several registered views, then draws a tip bitmap and optional frame bitmaps around
 * those holes. A global-layout listener recomputes the hole rects: singleViewRect in single mode,
 * and viewRects keyed by item id in multi mode. onDraw paints only from these rects, so the rects
 * must be filled before the first useful draw. A touch runs the matching click listener and then
 * dismiss(), which removes the view from parentView. Detaching stops the shared audio player and
 * cancels pending async work.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.utils.DimensionUtils

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.Deferred

class SuperScholarGuideView(context: Context) :
    View(context) {

    private companion object {
        const val DEFAULT_CORNER_RADIUS = 10f
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var singleViewRect = RectF()

    private var lastBitmap: Bitmap? = null
    private var firstBitmap: Bitmap? = null
    private var tipBitmap: Bitmap? = null

    private val lastBitmapRect = Rect()
    private val firstBitmapRect = Rect()
    private lateinit var targetView: View
    private var cornerRadius = DimensionUtils.dpToPx(DEFAULT_CORNER_RADIUS).toFloat()
    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private var highlightPadding: Int = 0
    private var horizontalPadding: Int = 0
    private var topOffset: Int = 0
    private var rightOffset: Int = 0
    private var bottomOffset: Int = 0
    private var windowOffset: Int = 0
    private var maskColor = Color.parseColor("#B8000000")
    private lateinit var parentView: ViewGroup
    private var targetClickListener: View.OnClickListener? = null
    private var outsideClickListener: View.OnClickListener? = null
    private var dismissListener: OnDismissListener? = null
    private val rxExoAudio = RxExoAudio.singleton
    private var disposable: Disposable? = null
    private var job: Deferred<Unit>? = null

    private var guideHelper = HandGuidePopup()

    private var singleViewHighlight = false

    private var guideType = 1

    init {
        // A software layer keeps the CLEAR xfermode used in onDraw erasing pixels of this view's
        // own mask, which leaves transparent holes rather than painting over them.
        this.setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * A value of (0, 0) counts as unset, and refreshSingleViewRect then measures targetView
     * itself.
     */
    private var anchorLocation = intArrayOf(0, 0)

    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            // Runs on every global layout, so the holes follow the target views when they move or
            // resize.
            override fun onGlobalLayout() {
                if (multiMode) {
                    refreshMultiViewRects()
                } else {
                    refreshSingleViewRect()
                }
                invalidate()
            }
        }

    /**
     * Hole rects keyed by item id. LinkedHashMap keeps insertion order, which the first, second
     * and last lookups below depend on.
     */
    private var viewRects: LinkedHashMap<Int, RectF> = LinkedHashMap()

    private var registeredViews: LinkedHashMap<Int, View> = LinkedHashMap()

    private var useCombinedRect = false
    private var highlightIndex: Int = -1

    private var multiMode = false

    private var onItemClickListener: ((itemId: Int) -> Unit)? = null

    private var tipPosition: Int = 1
    private var tipSpacing = DimensionUtils.dpToPx(10f)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // rxExoAudio is a shared singleton, so stopping it here also stops any audio another
        // caller started on it.
        rxExoAudio.stop()
        rxExoAudio.reset()
        disposable?.dispose()
        job?.cancel()
        // The layout listener is removed only in single mode, where targetView is known.
        if (!multiMode) {
            val viewTreeObserver = targetView.viewTreeObserver
            if (viewTreeObserver.isAlive) {
                targetView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The mask is drawn with no xfermode first; each hole drawn afterwards with CLEAR erases
        // its area back to transparent.
        paint.xfermode = null
        canvas?.drawColor(maskColor)

        paint.xfermode = clearXfermode
        if (multiMode) {
            viewRects.forEach { (t, u) ->
                canvas?.drawRoundRect(u, cornerRadius, cornerRadius, paint)
            }
        } else {
            canvas?.drawRoundRect(singleViewRect, cornerRadius, cornerRadius, paint)
        }

        // Combined mode centres the tip horizontally and puts it above the first hole when
        // tipPosition is 1, otherwise below it. For example, with a top of 500, spacing 30, bitmap
        // height 100 and topOffset 0, the tip is drawn at y 370.
        if (useCombinedRect) {
            tipBitmap?.let { bmp ->
                paint.xfermode = null
                val left = (width - bmp.width) / 2
                val highlightRect = getHighlightRect(true)
                val top: Float = if (tipPosition == 1) {
                    highlightRect.top - tipSpacing - bmp.height - topOffset
                } else {
                    highlightRect.bottom + tipSpacing + bottomOffset
                }

                canvas?.drawBitmap(
                    bmp,
                    left.toFloat(),
                    top,
                    paint
                )
            }
        } else {
            // Any tipPosition other than 1, 2 or 3 keeps the default, which is centred below the
            // single hole.
            tipBitmap?.let { bmp ->
                paint.xfermode = null
                var left: Float = (width - bmp.width) / 2.toFloat()
                var top: Float = singleViewRect.bottom + tipSpacing + bottomOffset

                when (tipPosition) {
                    1 -> {
                        top = singleViewRect.top - tipSpacing - bmp.height - topOffset
                    }

                    2 -> {
                        top = singleViewRect.bottom + tipSpacing + bottomOffset
                    }

                    // Position 3 aligns the tip's left edge with the hole's left edge, shifted
                    // left by horizontalPadding, and puts the tip below the hole.
                    3 -> {
                        left = singleViewRect.left - horizontalPadding
                        top = singleViewRect.bottom + tipSpacing + bottomOffset
                    }
                }

                canvas?.drawBitmap(
                    bmp,
                    left,
                    top,
                    paint
                )
            }
        }
        if (useCombinedRect) {
            paint.xfermode = null
            // firstBitmap is stretched over the first hole, widened by the padding and offset
            // fields on each side.
            firstBitmap?.let { bmp ->

                val secondRect = getHighlightRect(true)
                firstBitmapRect.left = (secondRect.left - horizontalPadding).toInt()
                firstBitmapRect.top = (secondRect.top - topOffset).toInt()
                firstBitmapRect.right = (secondRect.right + rightOffset).toInt()
                firstBitmapRect.bottom = (secondRect.bottom + bottomOffset).toInt()

                canvas?.drawBitmap(
                    bmp,
                    null,
                    firstBitmapRect,
                    paint
                )
            }
            // lastBitmap spans from the hole at insertion index 1 to the last hole. With exactly
            // two holes, both refer to the same rect.
            lastBitmap?.let { fBmp ->
                val firstRect = getSecondRect()
                val secondRect = getHighlightRect(false)
                lastBitmapRect.left = (firstRect.left - horizontalPadding).toInt()
                lastBitmapRect.top = (firstRect.top - topOffset).toInt()
                lastBitmapRect.right = (secondRect.right + rightOffset).toInt()
                lastBitmapRect.bottom = (secondRect.bottom + bottomOffset).toInt()

                canvas?.drawBitmap(
                    fBmp,
                    null,
                    lastBitmapRect,
                    paint
                )
            }
        } else {
            lastBitmap?.let { bmp ->
                paint.xfermode = null
                // In multi mode without combined drawing, one bitmap covers everything from the
                // first hole to the last one.
                if (!multiMode) {
                    lastBitmapRect.left = (singleViewRect.left - horizontalPadding).toInt()
                    lastBitmapRect.top = (singleViewRect.top - topOffset).toInt()
                    lastBitmapRect.right = (singleViewRect.right + rightOffset).toInt()
                    lastBitmapRect.bottom = (singleViewRect.bottom + bottomOffset).toInt()
                } else {
                    val firstRect = getHighlightRect(true)
                    val secondRect = getHighlightRect(false)
                    lastBitmapRect.left = (firstRect.left - horizontalPadding).toInt()
                    lastBitmapRect.top = (firstRect.top - topOffset).toInt()
                    lastBitmapRect.right = (secondRect.right + rightOffset).toInt()
                    lastBitmapRect.bottom = (secondRect.bottom + bottomOffset).toInt()
                }
                canvas?.drawBitmap(
                    bmp,
                    null,
                    lastBitmapRect,
                    paint
                )
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (multiMode) {
            if (event?.action == MotionEvent.ACTION_UP) {
                // Hit testing uses the rects from the last layout pass. A negative id means no
                // hole was hit, so a registered id below zero would also count as a miss.
                val touchedViewId = findTouchedViewId(event)
                if (touchedViewId >= 0) {
                    onItemClickListener?.invoke(touchedViewId)
                } else {
                    // No view was hit, so a freshly built TextView is passed as the clicked view.
                    outsideClickListener?.onClick(TextView(context))
                }
            }

        } else {
            if (event?.action == MotionEvent.ACTION_UP) {
                if (isInsideSingleRect(event)) {
                    targetClickListener?.onClick(targetView)
                } else {
                    outsideClickListener?.onClick(targetView)
                }
            }
        }
        // Every event that reaches this view ends in dismiss() and is reported as consumed.
        dismiss()
        return true
    }

    /**
     * Returns the first entry when isFirst is true and the last entry otherwise. The return inside
     * forEach exits the whole function. An empty map yields a zero-sized RectF.
     */
    private fun getHighlightRect(isFirst: Boolean): RectF {
        if (isFirst) {
            viewRects.entries.forEach {
                return it.value
            }
        } else {
            var viewIndex = -1
            viewRects.entries.forEach {
                ++viewIndex
                if (viewIndex == viewRects.size - 1) {
                    return it.value
                }
            }
        }
        return RectF()
    }

    /**
     * Returns the entry at insertion index 1, or a zero-sized RectF when fewer than two rects
     * exist.
     */
    private fun getSecondRect(): RectF {
        var viewIndex = -1
        viewRects.entries.forEach {
            ++viewIndex
            if (viewIndex == 1) {
                return it.value
            }
        }
        return RectF()
    }

    /**
     * A view at least as wide as the screen gets a hole inset from both screen edges, not one
     * matching its own bounds.
     */
    private fun isFullWidth(view: View) = view.width >= resources.displayMetrics.widthPixels

    private fun hasAnchorLocation() =
        anchorLocation.isNotEmpty() && (anchorLocation[0] != 0 || anchorLocation[1] != 0)

    private fun refreshMultiViewRects() {
        if (registeredViews.isEmpty()) {
            return
        }
        // With a single registered view, control switches to single mode using that view as
        // targetView.
        if (registeredViews.size == 1) {
            registeredViews.entries.forEach {
                targetView = it.value
            }
            refreshSingleViewRect()
            multiMode = false
            return
        }

        var lastHeightSatisfied = false
        registeredViews.forEach { (t, u) ->
            val locationOnScreen = intArrayOf(0, 0)
            val view = u
            view.getLocationInWindow(locationOnScreen)
            // Rects are in window coordinates shifted up by windowOffset. maxHeight leaves 52dp
            // free at the bottom of the screen.
            val bottomBtnHeight = DimensionUtils.dpToPx(52f)
            val maxHeight = resources.displayMetrics.heightPixels - bottomBtnHeight
            val rectF = RectF()
            rectF.top = locationOnScreen[1].toFloat() - windowOffset
            rectF.bottom = rectF.top + u.height
            if (isFullWidth(u)) {
                rectF.left = DimensionUtils.dpToPx(9f).toFloat()
                rectF.right = resources.displayMetrics.widthPixels - rectF.left
            } else {
                rectF.left = locationOnScreen[0].toFloat()
                rectF.right = rectF.left + u.width
            }
            // Clip the rect above the bottom button area and stop at the first clipped view
            if (rectF.bottom > maxHeight) {
                // An active highlightIndex lifts the clipped bottom a further 20dp. For example,
                // with maxHeight 1844 and 20dp equal to 60px, a bottom of 1900 becomes 1784.
                var offset = 0f
                if (highlightIndex != -1) {
                    offset = DimensionUtils.dpToPx(20f).toFloat()
                }
                rectF.bottom = maxHeight - offset
                lastHeightSatisfied = true
            }
            viewRects[t] = rectF
            if (lastHeightSatisfied) {
                // This return exits the whole function. Views after the clipped one get no new
                // rect and keep any rect stored earlier, because viewRects is never cleared.
                return
            }
        }
    }

    private fun refreshSingleViewRect() {
        if (hasAnchorLocation()) {
            // Padding extends the hole only upward and leftward. For example, a y of 400, height
            // 100 and padding 8 give a top of 392 and a bottom of 500.
            singleViewRect.top = anchorLocation[1].toFloat() - windowOffset - highlightPadding
            singleViewRect.bottom = singleViewRect.top + targetView.height + highlightPadding
            if (isFullWidth(targetView)) {
                singleViewRect.left = DimensionUtils.dpToPx(12f).toFloat()
                singleViewRect.right = resources.displayMetrics.widthPixels - singleViewRect.left
            } else {
                singleViewRect.left = anchorLocation[0].toFloat() - highlightPadding
                singleViewRect.right = singleViewRect.left + targetView.width + highlightPadding
            }
        } else {
            val locationOnScreen = intArrayOf(0, 0)
            targetView.getLocationInWindow(locationOnScreen)
            singleViewRect.top = locationOnScreen[1].toFloat() - windowOffset - highlightPadding
            singleViewRect.bottom = singleViewRect.top + targetView.height + highlightPadding
            if (isFullWidth(targetView)) {
                singleViewRect.left = DimensionUtils.dpToPx(12f).toFloat()
                singleViewRect.right = resources.displayMetrics.widthPixels - singleViewRect.left
            } else {
                singleViewRect.left = locationOnScreen[0].toFloat() - highlightPadding
                singleViewRect.right = singleViewRect.left + targetView.width + highlightPadding
            }
        }
        // Because this runs on every layout pass, showHandGuide is called again each time. A tap
        // on the hand guide is forwarded to the target's click listener.
        if (singleViewHighlight) {
            guideHelper.showHandGuide(context, targetView, guideType) {
                targetClickListener?.onClick(targetView)
            }
        }
    }

    private fun isInsideSingleRect(event: MotionEvent?): Boolean {
        if (event != null) {
            // Left and top edges count as inside; right and bottom edges do not.
            return event.x >= singleViewRect.left &&
                    event.x < singleViewRect.right &&
                    event.y >= singleViewRect.top &&
                    event.y < singleViewRect.bottom
        }
        return false
    }

    private fun findTouchedViewId(event: MotionEvent?): Int {
        if (event != null) {
            // When holes overlap, the earliest inserted one wins.
            viewRects.entries.forEach {
                val rectF = it.value
                if (event.x >= rectF.left && event.x < rectF.right && event.y >= rectF.top && event.y < rectF.bottom) {
                    return it.key
                }
            }
        }
        return -1
    }

    /**
     * Hides the hand guide, notifies the listener and then detaches from parentView, which must
     * already be initialised.
     */
    fun dismiss() {
        guideHelper.dismiss()
        dismissListener?.onDismiss()
        parentView.removeView(this)
    }

    interface OnDismissListener {
        fun onDismiss()
    }

}
