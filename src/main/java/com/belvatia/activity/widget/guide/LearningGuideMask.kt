/*
 * Dims the whole view, erases a rounded hole over a target view, and can draw an arrow bitmap
 * carrying centred multi-line text plus a hint bitmap centred on the hole. The hole comes from the
 * target's window location, or from fixed window offsets when both are positive, adjusted by
 * per-edge insets. A global layout listener recomputes the hole and redraws. All touches are
 * consumed: ACTION_UP calls the target or outside listener, then dismisses. Detaching stops the
 * shared audio player, disposes the Rx subscription, cancels the deferred job and unregisters the
 * layout listener.
 */
package com.belvatia.activity.widget.guide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.utils.DimensionUtils

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.Deferred

import kotlin.math.abs

class LearningGuideMask(context: Context) : View(context) {

    private lateinit var view: View

    private lateinit var parent: ViewGroup

    /**
     * Size of the text area inside the arrow bitmap. Text is centred at half these values from the
     * arrow's top-left corner, then shifted by textOffsetX and textOffsetY.
     */
    private var textBoxWidth: Float = 0f
    private var textBoxHeight: Float = 0f

    private var textOffsetX: Float = 0f
    private var textOffsetY: Float = 0f


    private var onTargetClickListener: OnClickListener? = null

    private var onOutsideClickListener: OnClickListener? = null

    private var dismissListener: OnDismissListener? = null

    private var arrowBitmap: Bitmap? = null
    private var hintBitmap: Bitmap? = null

    private var hintGap: Float = 0f

    private var insetTop: Int = 0
    private var insetLeft: Int = 0
    private var insetRight: Int = 0
    private var insetBottom: Int = 0

    private var windowOffsetX: Int = 0
    private var windowOffsetY: Int = 0

    /**
     * A value of 1 puts the arrow above the hole and any other value below it; a value of 2 also
     * left-aligns the arrow with the hole.
     */
    private var position: Int = 1
    private var arrowGap: Int = DimensionUtils.dpToPx(10f)

    /**
     * -1 means no offset. Any other value places the arrow that far right of the hole's left edge,
     * overriding the position-based alignment.
     */
    private var arrowOffsetX: Float = -1f

    private var text: String = ""

    /**
     * A value of 1 puts the hint bitmap above the hole; any other value puts it below.
     */
    private var hintPosition: Int = 2

    private var maskColor: Int = Color.parseColor("#80000000")

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var highlightRect: RectF = RectF()

    private var cornerRadius: Float = DimensionUtils.dpToPx(10f).toFloat()

    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    private val rxExoAudio = RxExoAudio.singleton

    init {
        // A software layer lets the CLEAR xfermode in onDraw produce transparent pixels that show
        // the views underneath.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        // Text size and colour are set once here on the shared paint for drawMultilineText.
        paint.textSize = 14.dpToPx().toFloat()
        paint.color = Color.WHITE
    }

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        computeHighlightRect()
        invalidate()
    }

    companion object

    private fun computeHighlightRect() {
        val location = IntArray(2){0}
        this.view.getLocationInWindow(location)
        // Both offsets must be positive to replace the measured location; if only one is, both
        // measured coordinates are kept.
        if(windowOffsetX > 0 && windowOffsetY > 0){
            location[0] = windowOffsetX
            location[1] = windowOffsetY
        }
        // Each inset is added to its edge, so positive insetLeft and insetTop shrink the hole
        // while positive insetRight and insetBottom grow it. For example, location (50, 400), a
        // 100x40 view and all insets 8 give (58, 408, 158, 448).
        highlightRect.left = location[0].toFloat() + insetLeft
        highlightRect.top = location[1].toFloat() + insetTop
        highlightRect.right = location[0].toFloat() + this.view.width  + insetRight
        highlightRect.bottom = location[1].toFloat() + this.view.height  + insetBottom
    }


    private var disposable: Disposable? = null

    private var scope: Deferred<Unit>? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        rxExoAudio.stop()
        rxExoAudio.reset()
        disposable?.dispose()
        scope?.cancel()
        // Reading the lateinit view before it is assigned would throw, so listener removal is
        // skipped in that case.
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

        arrowBitmap?.let {
            paint.xfermode = null

            // Unless position is 2, the arrow's right edge sits 20 dp from this view's right edge.
            var left: Float = if(position == 2) highlightRect.left else (width-it.width-20.dpToPx()).toFloat()
            if(arrowOffsetX != -1f) left = highlightRect.left + arrowOffsetX
            val top: Float = if(position == 1) highlightRect.top-arrowGap-it.height else highlightRect.bottom+arrowGap

            canvas?.drawBitmap(it, left, top, paint)

            if (text.isNotEmpty()) {
                canvas?.save()
                // Moving the origin to the text box centre lets drawMultilineText lay lines out
                // around (0, 0). Save and restore undo the shift for the hint bitmap drawn next.
                canvas?.translate(left + textBoxWidth / 2 + textOffsetX, top + textBoxHeight / 2 + textOffsetY)

                drawMultilineText(canvas, text)


                canvas?.restore()
            }
        }

        hintBitmap?.let {
            paint.xfermode = null

            // Centres the hint on the hole's horizontal midpoint; for example, a hole from 58 to
            // 158 and a 60 px bitmap give left 78.
            val left = (highlightRect.left + highlightRect.right) / 2 - it.width / 2
            val top = if (hintPosition == 1) highlightRect.top - hintGap - it.height
            else highlightRect.bottom + hintGap

            canvas?.drawBitmap(it, left, top, paint)
        }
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
        // The view is removed from its actual current parent rather than from the parent field.
        dismissListener?.onDismiss()
        (getParent() as? ViewGroup)?.removeView(this)
    }

    private fun isInsideHighlight(event: MotionEvent?): Boolean {
        if (event == null) return false
        val x = event.x
        val y = event.y

        return x >= highlightRect.left && x < highlightRect.right
                && y >= highlightRect.top && y < highlightRect.bottom
    }

    /**
     * Lines are split on newlines. Each line is centred on x 0 by shifting it left by half its
     * measured width, and lines are spread one line height apart around y 0. With three lines of
     * height 20, the baselines sit at -20, 0 and 20 plus fontOffset.
     */
    private fun drawMultilineText(canvas: Canvas?, text: String) {
        val lines = text.split("\n")
        val fontMetrics = paint.fontMetrics
        val lineCount = lines.size
        val lineHeight = fontMetrics.bottom - fontMetrics.top // 行高
        val fontOffset = abs(paint.ascent() + paint.descent()) / 2 // 居中基线（文字中心为基线）垂直偏移

        for (i in 0 until lineCount) {
            // 逐行绘制文本 // 每一行纵坐标 = (行号 - (行数 - 1) / 2.0f) * 行高 + 基线偏移

            val offsetX = paint.measureText(lines[i])
            val offsetY = (i - (lineCount - 1) / 2.0f) * lineHeight + fontOffset
            canvas?.drawText(lines[i], -offsetX/2, offsetY, paint)
        }
    }

    interface OnDismissListener {
        fun onDismiss()
    }
}
