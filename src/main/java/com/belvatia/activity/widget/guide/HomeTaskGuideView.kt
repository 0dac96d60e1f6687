/*
 * Dims the whole view with a mask colour, erases a rounded hole over a target view's window
 * position, and can draw a hint bitmap, a stretched frame bitmap and a finger image around that
 * hole. A global layout listener recomputes the hole rectangle and redraws. Each onDraw also
 * repositions the finger, which is a separate ImageView in the parent container. Touch handling
 * consumes every event: on ACTION_UP it calls the target or outside listener, depending on where
 * the finger lifted, then dismisses. Detaching stops the shared audio player, disposes the Rx
 * subscription, cancels the deferred job and unregisters the layout listener.
 */
package com.belvatia.activity.widget.guide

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
import android.widget.FrameLayout
import android.widget.ImageView

import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.Deferred

/**
 * Dims the whole screen and cuts a rounded hole over the target view's bounds,
 * optionally drawing a hint bitmap, a frame bitmap and an animated finger.
 */
class HomeTaskGuideView(context: Context) : View(context) {

    interface OnDismissListener {
        fun onDismiss()
    }

    private lateinit var view: View

    private lateinit var parent: ViewGroup

    private var onTargetClickListener: OnClickListener? = null

    private var onOutsideClickListener: OnClickListener? = null

    private var dismissListener: OnDismissListener? = null

    private var frameBitmap: Bitmap? = null
    private var hintBitmap: Bitmap? = null

    private var marginLeft: Int = 0
    private var marginTop: Int = 0
    private var marginRight: Int = 0
    private var marginBottom: Int = 0

    private var windowOffsetY: Int = 0

    private var showFinger = false
    private var fingerView: ImageView? = null

    /**
     * A value of 1 places the hint bitmap above the hole; any other value places it below.
     */
    private var position: Int = 1
    private var hintGap: Int = DimensionUtils.dpToPx(10f)

    private var fingerOffsetX = DimensionUtils.dpToPx(30f)

    private var fingerOffsetY = DimensionUtils.dpToPx(30f)

    private var maskColor: Int = Color.parseColor("#B8000000")

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var highlightRect: RectF = RectF()

    private val frameRect = Rect()

    private var cornerRadius: Float = DimensionUtils.dpToPx(10f).toFloat()

    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    private val rxExoAudio = RxExoAudio.singleton

    init {
        // A software layer gives this view its own bitmap, so the CLEAR xfermode in onDraw leaves
        // transparent pixels through which the views underneath show.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Runs on each global layout of the tree it is registered with, so the hole follows the target
     * when it moves or resizes.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        computeHighlightRect()
        invalidate()
    }

    companion object

    /**
     * Converts the target's window coordinates into this view's space by subtracting
     * windowOffsetY. For example, a target at (40, 300) of size 200x80 with windowOffsetY 100
     * gives the rect (40, 200, 240, 280).
     */
    private fun computeHighlightRect() {
        val location = IntArray(2){0}
        this.view.getLocationInWindow(location)
        highlightRect.left = location[0].toFloat()
        highlightRect.top = location[1] - windowOffsetY.toFloat()
        highlightRect.right = highlightRect.left + this.view.width.toFloat()
        highlightRect.bottom = highlightRect.top + this.view.height.toFloat()
    }

    private fun updateFingerPosition() {
        if (!showFinger) return

        // The finger image is created and added to parent only once, 60 dp wide, with its height
        // following the image's aspect ratio through adjustViewBounds.
        if (fingerView == null) {
            val view = ImageView(context)
            view.adjustViewBounds = true
            parent.addView(view, ViewGroup.LayoutParams(DimensionUtils.dpToPx(60f), ViewGroup.LayoutParams.WRAP_CONTENT))
            this.fingerView = view

            XXBImageLoader.instance.displayLocalGif(context, R.drawable.ic_home_guide_finger, view)
        }

        fingerView?.let {
            // Margins are applied only under FrameLayout params. They put the finger's top-left
            // corner fingerOffsetX left of and fingerOffsetY above the hole's bottom-right corner,
            // so it overlaps that corner.
            if (it.layoutParams is FrameLayout.LayoutParams) {
                (it.layoutParams as FrameLayout.LayoutParams).setMargins((highlightRect.right - fingerOffsetX).toInt(),
                        (highlightRect.bottom - fingerOffsetY).toInt(), 0, 0)
            }
        }
    }

    private var disposable: Disposable? = null

    private var scope: Deferred<Unit>? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        rxExoAudio.stop()
        rxExoAudio.reset()
        disposable?.dispose()
        scope?.cancel()
        // Reading the lateinit view before it is assigned would throw, so cleanup stops here in
        // that case.
        if (!::view.isInitialized) return
        val treeObserver = view.viewTreeObserver
        if (treeObserver.isAlive) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)


        paint.xfermode = null
        canvas?.drawColor(maskColor)


        paint.xfermode = clearXfermode
        canvas?.drawRoundRect(highlightRect, cornerRadius, cornerRadius, paint)


        // The hint is centred horizontally on this view. With position 1, a 100 px tall bitmap,
        // hintGap 30, marginTop 0 and hole top 200, it is drawn at y 70.
        hintBitmap?.let {
            // The xfermode must be reset because the shared paint still holds CLEAR from drawing
            // the hole.
            paint.xfermode = null

            val left = (width - it.width) / 2
            val top = if (position == 1) highlightRect.top - hintGap - it.height - marginTop
            else highlightRect.bottom + hintGap + marginBottom

            canvas?.drawBitmap(it, left.toFloat(), top.toFloat(), paint)
        }

        frameBitmap?.let {
            paint.xfermode = null

            frameRect.left = (highlightRect.left - marginLeft).toInt()
            frameRect.top = (highlightRect.top - marginTop).toInt()
            frameRect.right = (highlightRect.right + marginRight).toInt()
            frameRect.bottom = (highlightRect.bottom + marginBottom).toInt()

            // A null source rect stretches the whole frame bitmap into the hole grown by the four
            // margins.
            canvas?.drawBitmap(it, null, frameRect, paint)
        }

        // Calling this from onDraw keeps the finger aligned each time the hole is recomputed and
        // redrawn.
        updateFingerPosition()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            if (isInsideHighlight(event)) {
                onTargetClickListener?.onClick(view)
            } else {
                onOutsideClickListener?.onClick(view)
            }
            dismiss()
        }

        // Returning true for every event keeps touches from reaching views beneath the mask.
        return true
    }

    fun dismiss() {
        // The listener runs before removal. The finger is removed from the same container as this
        // view because it was added to parent separately.
        dismissListener?.onDismiss()
        val container = if (::parent.isInitialized) parent else getParent() as? ViewGroup
        container?.removeView(this)
        fingerView?.let {
            container?.removeView(it)
        }
    }

    private fun isInsideHighlight(event: MotionEvent?): Boolean {
        if (event == null) return false
        val x = event.x
        val y = event.y

        // Right and bottom edges are exclusive, so a lift exactly on them counts as outside.
        return x >= highlightRect.left && x < highlightRect.right
                && y >= highlightRect.top && y < highlightRect.bottom
    }
}
