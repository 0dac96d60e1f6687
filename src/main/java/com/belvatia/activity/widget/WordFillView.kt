/*
 * Draws a word as a row of plain text segments and letter blanks, fills blanks left to right,
 * erases them right to left, and reports how far the word is filled. setContent keeps the segment
 * list and fits a text size off the main thread, then sets the paint and requests layout.
 * onMeasure and onDraw walk the same list, advancing by text width or blankWidth. A segment that
 * contains and ends with "#" is a blank: "#$#" is empty, "#x#" holds the letter x.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.belvatia.activity.extensions.dpToPx
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.math.max

/**
 * 字母填空
 */
class WordFillView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Shared with the caller: fillBlank and eraseLastLetter write into this same list.
     */
    private var splits: MutableList<String>? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val defaultTextSize = 34
    private var textSize = defaultTextSize
    /**
     * Side of a square blank in pixels; only fitTextSize sets it, and only when the list has an
     * empty blank, so otherwise it keeps its last value, 0 at first.
     */
    private var blankWidth = 0F
    var callback: WordFillCallback? = null

    interface WordFillCallback {
        fun onFillResult(fillState: Int, result: String?)
    }

    /**
     * Joins the segments, taking the character at index 1 of each blank; for ["c", "#a#", "t"] the
     * result is "cat".
     */
    private fun getCompleteResult(): String {
        var result = ""
        splits?.forEach {
            result += if (it.contains("#") && it.endsWith("#")) {
                it[1] //取中间那个字母
            } else {
                it
            }
        }
        return result
    }

    init {
        paint.typeface = Typeface.DEFAULT_BOLD
    }

    override fun onDraw(canvas: Canvas?) {
        var startX = 0F
        // Baseline sits below the vertical middle by a quarter of the text height plus textSize /
        // 10 as a whole number.
        val startY = measuredHeight / 2 + (paint.descent() - paint.ascent()) / 4 + textSize/10
        splits?.forEach {
            val textWidth = if (it.contains("#") && it.endsWith("#")) { //空
                paint.color = if ("#$#" == it) Color.parseColor("#F1F2F4") else Color.parseColor("#52B6FF")
                // A rounded rect inset 4dp on each side and centered vertically; empty and filled
                // blanks get different fill colors.
                canvas?.drawRoundRect(
                    RectF(
                        startX + 4.dpToPx(),
                        (measuredHeight - blankWidth) / 2 + 4.dpToPx(),
                        startX + blankWidth - 4.dpToPx(),
                        (measuredHeight / 2 + blankWidth / 2 - 4.dpToPx())
                    ), 8.dpToPx().toFloat(), 8.dpToPx().toFloat(), paint
                )
                if (it != "#$#") {
                    paint.color = Color.WHITE
                    val text = it.substring(1, 2)
                    canvas?.drawText(
                        text,
                        startX + (blankWidth - paint.measureText(text)) / 2,
                        startY,
                        paint
                    )
                }
                blankWidth
            } else { //非空
                paint.color = Color.parseColor("#1A1A1A")
                canvas?.drawText(it, startX, startY, paint)
                paint.measureText(it)
            }
            startX += textWidth
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Height comes only from blanks, so a list without blanks measures 0 tall.
        var width = 0F
        var height = 0F
        splits?.forEach {
            if (it.contains("#") && it.endsWith("#")) {
                width += blankWidth
                height = max(height, blankWidth)
            } else {
                width += paint.measureText(it)
            }
        }
        setMeasuredDimension(width.toInt(), height.toInt())
    }

    fun setContent(
        splits: MutableList<String>,
        maxWidth: Float
    ) {
        this.splits = splits
        // The fitted size is in dp and converted to pixels; on error 32 is used. Both paths run on
        // the main thread and request layout so onMeasure sees the new widths.
        fitTextSize(splits, maxWidth).subscribe({
            textSize = it
            paint.textSize = textSize.dpToPx().toFloat()
            requestLayout()
        }, {
            textSize = 32
            paint.textSize = textSize.dpToPx().toFloat()
            requestLayout()
        }, {})
    }

    private fun getFillState(): Int {
        var total = 0
        var filled = 0
        splits?.forEach {
            if (it.contains("#") && it.endsWith("#")) {
                total++
                if (it != "#$#") {
                    filled++
                }
            }
        }
        // 2 when every blank is filled, which also holds with no blanks at all, 1 when some are, 0
        // when none; for ["c", "#a#", "t", "#$#"] total is 2 and filled 1, giving 1.
        return when {
            total == filled -> {
                2
            }
            filled != 0 -> {
                1
            }
            else -> {
                0
            }
        }
    }

    private fun notifyCallback() {
        val fillState = getFillState()
        if (fillState == 2) {
            callback?.onFillResult(fillState, getCompleteResult())
        } else {
            callback?.onFillResult(fillState, null)
        }
    }

    fun fillBlank(letter: String): Boolean {
        var res = false
        // Fills the leftmost empty blank; returns false when none is left or no content is set,
        // but still redraws and notifies either way.
        for (i in splits?.indices ?: IntRange.EMPTY) {
            if (splits?.get(i) == "#$#") {
                splits?.set(i, "#$letter#")
                res = true
                break
            }
        }
        invalidate()
        notifyCallback()
        return res
    }

    fun eraseLastLetter(): String? {
        var last: String? = null
        // Scans from the end for the last filled blank, resets it to empty and returns its letter,
        // or null when no blank is filled.
        for (i in (splits?.size?.minus(1) ?: 0) downTo 0) {
            if (splits?.get(i)?.contains("#") == true && splits?.get(i)?.endsWith("#") == true && splits?.get(i) != "#$#") {
                last = splits?.get(i)?.substring(1, 2)
                splits?.set(i, "#$#")
                break
            }
        }
        invalidate()
        notifyCallback()
        return last
    }

    private fun fitTextSize(
        splits: List<String>,
        maxWidth: Float
    ): Observable<Int> {
        // The measuring loop runs on the computation scheduler and the size is delivered on the
        // main thread.
        return Observable.create<Int> { emitter ->
            var normalSize = defaultTextSize
            val paint = TextPaint()
            paint.typeface = Typeface.DEFAULT_BOLD
            paint.textSize = textSize.dpToPx().toFloat()
            var textWidth: Float
            do {
                textWidth = 0F
                // The size drops before the first measure, so the result is at most defaultTextSize - 1.
                // For defaultTextSize 34 the first try is 33.
                paint.textSize = (--normalSize).dpToPx().toFloat()
                for (string in splits) {
                    // An empty blank counts as text height plus 8dp, and that width is written to
                    // blankWidth as a side effect; filled blanks are measured here as plain text.
                    textWidth += if (string == "#$#") {
                        blankWidth = paint.descent() - paint.ascent() + 8.dpToPx()
                        blankWidth
                    } else {
                        paint.measureText(string)
                    }
                }
            } while (textWidth > maxWidth)
            emitter.onNext(normalSize)
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
