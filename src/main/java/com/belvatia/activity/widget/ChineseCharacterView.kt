package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.svg.SvgPathFactory
import kotlin.math.hypot
import kotlin.math.min

/**
 * Draws a character from its stroke data and animates or practises it stroke by stroke.
 *
 * The data is in a 1024 x 1024 box: strokes are SVG path data of each stroke's outline, medians
 * the line along each stroke from where it starts to where it ends, as points (medians) or as a
 * string listing the points' x and y in order, such as "M 120 150 L 880 150" (oriMedians). Old
 * data (needShift) counts y upwards from a baseline at 900, so it is flipped into the box first.
 *
 * Animating fills the strokes in order along their medians, tells the listener each stroke as it
 * starts and the end, and starts over while animating stays on. Practising lets the user write the
 * strokes in order: a stroke counts when it starts and ends near the expected stroke's median.
 */
class ChineseCharacterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface StrokeListener {
        /**
         * Stroke index (zero-based) is the one now being drawn or to be written; 0 again means the
         * animation has started over.
         */
        fun onStrokeChanged(index: Int)

        /**
         * Every stroke has been drawn or written.
         */
        fun onComplete()
    }

    private var strokeListener: StrokeListener? = null

    private var strokeData: List<String> = emptyList()
    private var medianPoints: List<List<PointF>>? = null
    private var medianData: List<String>? = null
    private var needShift = false

    /**
     * Parsed from the data above on first use after any of it changes.
     */
    private var strokePaths: List<Path> = emptyList()
    private var medianLines: List<List<PointF>?> = emptyList()
    private var dirty = true

    private var animating = false
    private var practising = false
    private var showOutline = true

    /**
     * Strokes drawn in full. While animating, the stroke at this index is filled up to progress.
     */
    private var doneCount = 0
    private var progress = 0f

    private val userPoints = arrayListOf<PointF>()
    private val userPath = Path()

    private val toView = Matrix()
    private val toData = Matrix()

    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#E6E6E6")
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#343434")
    }
    private val revealPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#343434")
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = REVEAL_WIDTH
    }
    private val inkPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#3BA1FF")
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = DimensionUtils.dpToPx(6f).toFloat()
    }

    private val frame = object : Runnable {
        override fun run() {
            if (!animating) return
            prepare()
            if (doneCount >= strokePaths.size) return
            progress += FRAME_MS.toFloat() / STROKE_MS
            if (progress >= 1f) {
                progress = 0f
                doneCount++
                invalidate()
                if (doneCount >= strokePaths.size) {
                    strokeListener?.onComplete()
                    if (animating) postDelayed(restart, LOOP_DELAY_MS)
                } else {
                    strokeListener?.onStrokeChanged(doneCount)
                    postDelayed(this, STROKE_GAP_MS)
                }
                return
            }
            invalidate()
            postDelayed(this, FRAME_MS)
        }
    }

    private val restart = Runnable { if (animating) startAnimation() }

    fun setStrokeListener(listener: StrokeListener?) {
        strokeListener = listener
    }

    fun setStrokes(strokes: List<String>?) {
        strokeData = strokes ?: emptyList()
        dirty = true
        invalidate()
    }

    fun setMedians(medians: List<List<PointF>>?) {
        medianPoints = medians
        dirty = true
        invalidate()
    }

    fun setOriMedians(oriMedians: List<String>?) {
        medianData = oriMedians
        dirty = true
        invalidate()
    }

    fun setNeedShift(needShift: Boolean) {
        this.needShift = needShift
        dirty = true
        invalidate()
    }

    /**
     * On: the strokes are drawn again from the first, over and over. Off: the animation stops and
     * the whole character shows.
     */
    fun setAnimating(animating: Boolean) {
        stopCallbacks()
        practising = false
        this.animating = animating
        if (animating) {
            startAnimation()
        } else {
            prepare()
            doneCount = strokePaths.size
            progress = 0f
            invalidate()
        }
    }

    /**
     * Clears what was written and waits for the user to write the first stroke; showOutline draws
     * the character's outline as a guide to trace.
     */
    fun startPractice(showOutline: Boolean) {
        stopCallbacks()
        prepare()
        animating = false
        practising = true
        this.showOutline = showOutline
        doneCount = 0
        progress = 0f
        clearInk()
        invalidate()
    }

    /**
     * Shows the character as already written, with nothing left to animate or practise.
     */
    fun setInitIsCompleteStatus() {
        setAnimating(false)
    }

    /**
     * Width in pixels of what the user writes.
     */
    fun setInkWidth(width: Float) {
        inkPaint.strokeWidth = width
        invalidate()
    }

    fun setInkColor(color: Int) {
        inkPaint.color = color
        invalidate()
    }

    /**
     * Stops taking strokes (while something is read out, say), keeping what is written.
     */
    fun pausePractice() {
        practising = false
        clearInk()
        invalidate()
    }

    /**
     * Takes strokes again from the one now due, with the outline as the practice was started.
     */
    fun resumePractice() {
        stopCallbacks()
        prepare()
        animating = false
        practising = doneCount < strokePaths.size
        invalidate()
    }

    /**
     * Back to the first stroke with nothing written.
     */
    fun resetStrokes() {
        stopCallbacks()
        animating = false
        doneCount = 0
        progress = 0f
        clearInk()
        invalidate()
    }

    private fun startAnimation() {
        prepare()
        doneCount = 0
        progress = 0f
        clearInk()
        invalidate()
        if (strokePaths.isEmpty()) return
        strokeListener?.onStrokeChanged(0)
        postDelayed(frame, FRAME_MS)
    }

    private fun stopCallbacks() {
        removeCallbacks(frame)
        removeCallbacks(restart)
    }

    private fun clearInk() {
        userPoints.clear()
        userPath.reset()
    }

    private fun prepare() {
        if (!dirty) return
        dirty = false
        val shift = Matrix().apply {
            setScale(1f, -1f)
            postTranslate(0f, SHIFT_BASELINE)
        }
        strokePaths = strokeData.map { data ->
            SvgPathFactory.parseSvgPath(data).also { if (needShift) it.transform(shift) }
        }
        val points = medianPoints
        val data = medianData
        medianLines = strokePaths.indices.map { index ->
            val line = when {
                points != null && index < points.size -> points[index]
                data != null && index < data.size -> NUMBER.findAll(data[index]).map { it.value.toFloat() }
                    .chunked(2).filter { it.size == 2 }.map { PointF(it[0], it[1]) }.toList()
                else -> null
            }
            line?.takeIf { it.isNotEmpty() }?.map { if (needShift) PointF(it.x, SHIFT_BASELINE - it.y) else it }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val side = min(w, h).toFloat()
        val scale = side / BOX
        toView.setScale(scale, scale)
        toView.postTranslate((w - side) / 2f, (h - side) / 2f)
        toView.invert(toData)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopCallbacks()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        prepare()
        canvas.save()
        canvas.concat(toView)
        if (!practising || showOutline) {
            strokePaths.forEach { canvas.drawPath(it, outlinePaint) }
        }
        for (index in strokePaths.indices) {
            if (index < doneCount) {
                canvas.drawPath(strokePaths[index], strokePaint)
            } else if (index == doneCount && animating && progress > 0f) {
                drawPartialStroke(canvas, index)
            }
        }
        canvas.restore()
        if (practising) {
            canvas.drawPath(userPath, inkPaint)
        }
    }

    /**
     * Fills the stroke along its median up to progress; without a median it shows all at once.
     */
    private fun drawPartialStroke(canvas: Canvas, index: Int) {
        val median = medianLines.getOrNull(index)
        if (median == null) {
            canvas.drawPath(strokePaths[index], strokePaint)
            return
        }
        val lengths = median.zipWithNext { a, b -> hypot(b.x - a.x, b.y - a.y) }
        var left = lengths.sum() * progress
        val part = Path()
        part.moveTo(median[0].x, median[0].y)
        for (i in lengths.indices) {
            val a = median[i]
            val b = median[i + 1]
            if (left >= lengths[i]) {
                part.lineTo(b.x, b.y)
                left -= lengths[i]
            } else {
                val f = if (lengths[i] > 0f) left / lengths[i] else 0f
                part.lineTo(a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f)
                break
            }
        }
        canvas.save()
        canvas.clipPath(strokePaths[index])
        canvas.drawPath(part, revealPaint)
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!practising) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                clearInk()
                userPoints.add(PointF(event.x, event.y))
                userPath.moveTo(event.x, event.y)
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                userPoints.add(PointF(event.x, event.y))
                userPath.lineTo(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> {
                userPoints.add(PointF(event.x, event.y))
                parent?.requestDisallowInterceptTouchEvent(false)
                checkStroke()
                clearInk()
            }
            MotionEvent.ACTION_CANCEL -> clearInk()
        }
        invalidate()
        return true
    }

    /**
     * The stroke counts when its first and last points lie within TOLERANCE of the expected
     * stroke's median ends, so writing it backwards does not count. A stroke without a median
     * counts as soon as anything is written.
     */
    private fun checkStroke() {
        prepare()
        if (doneCount >= strokePaths.size || userPoints.isEmpty()) return
        val median = medianLines.getOrNull(doneCount)
        if (median != null) {
            val start = median.first()
            val end = median.last()
            val first = toDataPoint(userPoints.first())
            val last = toDataPoint(userPoints.last())
            if (hypot(first[0] - start.x, first[1] - start.y) > TOLERANCE ||
                hypot(last[0] - end.x, last[1] - end.y) > TOLERANCE
            ) {
                return
            }
        }
        doneCount++
        if (doneCount >= strokePaths.size) {
            practising = false
            strokeListener?.onComplete()
        } else {
            strokeListener?.onStrokeChanged(doneCount)
        }
    }

    private fun toDataPoint(point: PointF): FloatArray {
        val xy = floatArrayOf(point.x, point.y)
        toData.mapPoints(xy)
        return xy
    }

    private companion object {
        const val BOX = 1024f
        const val SHIFT_BASELINE = 900f
        const val REVEAL_WIDTH = 160f
        const val TOLERANCE = 220f
        const val FRAME_MS = 30L
        const val STROKE_MS = 600L
        const val STROKE_GAP_MS = 150L
        const val LOOP_DELAY_MS = 3000L
        val NUMBER = Regex("-?\\d+(\\.\\d+)?")
    }
}
