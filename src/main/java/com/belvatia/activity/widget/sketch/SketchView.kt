/*
 * Turns finger gestures into StrokeRecord paths and paints them, keeping two stacks for history. A
 * stroke grows in current while the finger moves and joins the end of undoList when it lifts.
 * onDraw paints undoList oldest first, then the stroke still in progress. undo and redo move the
 * last record of one list onto the end of the other, and records and redoRecords hand out new
 * lists that addRecords can take back to restore the pad.
 */
package com.belvatia.activity.widget.sketch

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.belvatia.activity.utils.DimensionUtils

/**
 * Scratch pad: the finger draws strokes; undo takes the last stroke back, redo puts it again, clear
 * wipes the pad. The listener hears how many strokes can be undone and redone after every change.
 */
class SketchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface Listener {
        fun onHistoryChanged(undoNum: Int, redoNum: Int)
    }

    /**
     * Drawn strokes, oldest first; its last item is the one undo takes.
     */
    private val undoList = ArrayList<StrokeRecord>()
    private val redoList = ArrayList<StrokeRecord>()
    /**
     * The stroke under the finger, in neither list; null between gestures.
     */
    private var current: StrokeRecord? = null
    private var listener: Listener? = null
    private val strokeColor = Color.parseColor("#333333")
    private val strokeWidth = DimensionUtils.dpToPx(3f).toFloat()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /**
     * The strokes on the pad, oldest first.
     */
    val records: List<StrokeRecord>
        get() = ArrayList(undoList)

    /**
     * The strokes undone and not drawn again, the next one to redo last.
     */
    val redoRecords: List<StrokeRecord>
        get() = ArrayList(redoList)

    /**
     * Reports the counts at once, so a newly set listener starts from the pad's present state.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
        notifyHistory()
    }

    /**
     * Shows strokes kept from an earlier visit.
     */
    fun addRecords(undo: List<StrokeRecord>, redo: List<StrokeRecord>) {
        undoList.clear()
        undoList.addAll(undo)
        redoList.clear()
        redoList.addAll(redo)
        invalidate()
        notifyHistory()
    }

    fun undo() {
        if (undoList.isEmpty()) return
        // With three strokes and nothing undone, undo reports (2, 1) and a redo brings back (3,
        // 0).
        redoList.add(undoList.removeAt(undoList.size - 1))
        invalidate()
        notifyHistory()
    }

    fun redo() {
        if (redoList.isEmpty()) return
        undoList.add(redoList.removeAt(redoList.size - 1))
        invalidate()
        notifyHistory()
    }

    fun clear() {
        undoList.clear()
        redoList.clear()
        // Also drops a stroke in progress, so it is not drawn or added on lift.
        current = null
        invalidate()
        notifyHistory()
    }

    private fun notifyHistory() {
        listener?.onHistoryChanged(undoList.size, redoList.size)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each record keeps its own colour and width, which draw applies per record.
                current = StrokeRecord(strokeColor, strokeWidth).apply { start(event.x, event.y) }
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                current?.lineTo(event.x, event.y)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                current?.let {
                    it.lineTo(event.x, event.y)
                    undoList.add(it)
                    // A new stroke ends what could be redone.
                    redoList.clear()
                }
                current = null
                invalidate()
                // Fires even when no stroke was in progress.
                notifyHistory()
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture is dropped without touching history or the listener.
                current = null
                invalidate()
            }
        }
        // Claiming every event keeps MOVE and UP coming to this view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        undoList.forEach { draw(canvas, it) }
        current?.let { draw(canvas, it) }
    }

    private fun draw(canvas: Canvas, record: StrokeRecord) {
        // The one paint is shared, so colour and width are set again for every record.
        paint.color = record.color
        paint.strokeWidth = record.width
        canvas.drawPath(record.path, paint)
    }
}
