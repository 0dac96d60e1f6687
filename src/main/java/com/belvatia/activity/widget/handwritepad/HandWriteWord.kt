/*
 * Captures finger strokes two ways: as a smoothed path for display and as raw integer coordinates
 * for a handwriting engine, with recognition run after every stroke. Touch down, move and up call
 * startStroke, addPoint and endStroke, which share pointBuffer and pointCount. Each finished
 * stroke is closed with the pair (-1, 0), and recognize copies the buffer, appends (-1, -1) and
 * hands it to WWHandWrite. The engine must load its asset data first, and recognition is skipped
 * if that failed. clear() resets points, results and path, so the placeholder text shows again.
 */
package com.belvatia.activity.widget.handwritepad

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.belvatia.activity.showToast
import com.belvatia.activity.utils.DimensionUtils
import com.wwengine.hw.WWHandWrite

class HandWriteWord @JvmOverloads constructor(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var strokePath = Path()
    private val dataFileName = "hwdata.bin"
    private val maxPoints = 2048
    /**
     * Holds x, y pairs for all strokes since the last clear(). pointCount is the next free slot.
     */
    private var pointBuffer = ShortArray(maxPoints)
    private var pointCount = 0
    private var lastX = 0f
    private var lastY = 0f
    private var initialized = false

    private var textX = 0f
    private var textY = 0f

    /**
     * Pixels a finger must move on either axis before the drawn path is extended.
     */
    private val moveThreshold = 4f

    /**
     * Filled by the engine and passed to the listener as is. The same array is reused until
     * clear() replaces it.
     */
    private var resultChars = CharArray(50)

    var recognizeListener: OnRecognizeListener? = null

    init {
        strokePaint.run {
            isDither = true
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = DimensionUtils.dpToPx(4f).toFloat()
        }

        textPaint.run {
            isDither = true
            color = Color.parseColor("#20A9AFB3")
            style = Paint.Style.FILL
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            textSize = DimensionUtils.dpToPx(60f).toFloat()
        }

        val dataBuffer = context.assets.readAsset(dataFileName)
        if (dataBuffer != null) {
            WWHandWrite.apkBinding(context)
            // 初始化手写数据文件
            val result = WWHandWrite.hwInit(dataBuffer, 0)
            // Only a zero result marks the engine ready, and recognize() checks this flag.
            if (result == 0) {
                initialized = true
            }
        }
        if (!initialized) {
            context.showToast("初始化手写失败")
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startStroke(x, y)
            }
            MotionEvent.ACTION_MOVE -> {
                addPoint(x, y)
            }
            MotionEvent.ACTION_UP -> {
                endStroke()
            }
        }
        invalidate()
        // Returning true keeps the view receiving the MOVE and UP events that follow DOWN.
        return true
    }

    private fun startStroke(x: Float, y: Float) {
        strokePath.moveTo(x, y)
        lastX = x
        lastY = y
        // Stores a point only while at least five slots are free, which leaves room for the
        // end-of-stroke pair. Coordinates are truncated, so (10.7, 20.2) is stored as 10, 20.
        if (pointCount <= maxPoints - 5) {
            pointBuffer[pointCount++] = x.toInt().toShort()
            pointBuffer[pointCount++] = y.toInt().toShort()
        }
        // Asks every ancestor not to intercept, so scrolling parents do not take over the stroke.
        // endStroke releases this.
        var p = parent
        while (p != null) {
            p.requestDisallowInterceptTouchEvent(true)
            p = p.parent
        }
    }

    private fun addPoint(x: Float, y: Float) {
        val dx = Math.abs(x - lastX)
        val dy = Math.abs(y - lastY)
        if (dx >= moveThreshold || dy >= moveThreshold) {
            // Curves through the previous point to the midpoint to smooth the line. The raw point
            // below is stored even when the path is not extended.
            strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
            lastX = x
            lastY = y
        }
        if (pointCount <= maxPoints - 5) {
            pointBuffer[pointCount++] = x.toInt().toShort()
            pointBuffer[pointCount++] = y.toInt().toShort()
        }
    }

    private fun endStroke() {
        strokePath.lineTo(lastX, lastY)
        try {
            // Marks the end of the stroke. When the buffer is nearly full, the marker goes into
            // fixed slots and pointCount does not advance.
            if (pointCount <= maxPoints - 5) {
                pointBuffer[pointCount++] = (-1).toShort()
                pointBuffer[pointCount++] = 0.toShort()
            } else {
                pointBuffer[maxPoints - 4] = (-1).toShort()
                pointBuffer[maxPoints - 3] = 0.toShort()
            }
        } catch (exception: Exception) {
            pointCount = 0
            context.applicationContext.showToast("手写识别失败，请重试")
        }
        var p = parent
        while (p != null) {
            p.requestDisallowInterceptTouchEvent(false)
            p = p.parent
        }
        recognize()
    }

    private fun recognize() {
        if (!initialized) return
        // The copy gets two -1 terminators. For example, one stroke of two points gives 10, 20,
        // 30, 40, -1, 0, -1, -1.
        val recognizeData = ShortArray(if (pointCount <= maxPoints - 3) pointCount + 2 else maxPoints)
        System.arraycopy(pointBuffer, 0, recognizeData, 0, pointCount)
        if (pointCount <= maxPoints - 3) {
            recognizeData[pointCount] = (-1).toShort()
            recognizeData[pointCount + 1] = (-1).toShort()
        } else {
            recognizeData[maxPoints - 2] = (-1).toShort()
            recognizeData[maxPoints - 1] = (-1).toShort()
        }
        WWHandWrite.hwRecognize(recognizeData, resultChars, 50, 32774)
        recognizeListener?.onRecognized(resultChars)
    }

    fun clear() {
        pointCount = 0
        resultChars = CharArray(50)
        pointBuffer = ShortArray(maxPoints)
        strokePath = Path()
        invalidate()
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // An empty path means nothing has been drawn since clear(), so the placeholder is shown.
        if (strokePath.isEmpty) {
            canvas.drawText("手写区", textX, textY, textPaint)
        } else {
            canvas.drawPath(strokePath, strokePaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredHeight)
        textX = (measuredWidth - textPaint.measureText("手写区")) / 2f
        // Puts the text's vertical center at the view's middle. Ascent is negative: with height
        // 400, ascent -56 and descent 15, this gives 200 + 20.5 = 220.5.
        textY = (measuredHeight / 2) - ((textPaint.ascent() + textPaint.descent()) / 2f)
    }

    /**
     * Reads the whole asset in one read sized by available(). Returns null on any exception or an
     * empty asset.
     */
    private fun AssetManager.readAsset(name: String): ByteArray? {
        try {
            val inputStream = open(name)
            if (inputStream != null) {
                inputStream.available().let {
                    if (it > 0) {
                        val buffer = ByteArray(it)

                        if (inputStream.read(buffer, 0, it) != -1) {
                            inputStream.close()
                            return buffer
                        }
                    }
                }
            }
        } catch (exception: Exception) {

        }
        return null
    }

    interface OnRecognizeListener {
        fun onRecognized(words: CharArray)
    }
}
