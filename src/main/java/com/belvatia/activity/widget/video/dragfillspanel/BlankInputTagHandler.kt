/*
 * Turns each input tag met while HTML is parsed into a single placeholder character covered by a
 * DragFillsAnswerSpan. The opening tag records where the placeholder starts. The closing tag
 * numbers the blank, finds its answer and attaches the span. Because spanStart and blankIndex
 * carry over between the two calls, an opening tag must come before its closing one.
 */
package com.belvatia.activity.widget.video.dragfillspanel

import android.content.Context
import android.text.Editable
import android.text.Spanned
import android.util.SparseArray
import com.kniost.library.EnhancedHtml
import org.xml.sax.Attributes
import org.xml.sax.XMLReader

class BlankInputTagHandler(private val context: Context,
                           /* answer index list */
                           private val answerIndexes: List<Int>? = null,
                           private val listener: BlankFillListener? = null,
                           private var answerList: SparseArray<VideoInteractDragFillsPanel.DragFillAnswer>? = SparseArray(),
                           private var style: Int) : EnhancedHtml.d_2 {

    interface BlankFillListener {
        fun onBlankFilled(blankIndex: Int, answerId: Int, position: Int)
    }

    /**
     * Raised before each use, so the first blank gets 0; nothing resets it.
     */
    private var blankIndex = -1
    private var spanStart = 0
    private val placeholder = "占"

    override fun a(opening: Boolean, tag: String?, attributes: Attributes?, output: Editable, reader: XMLReader?) {
        if (opening) {
            if (tag.equals("input", true)) {
                if (output.isEmpty()) {
                    output.append(" ")
                }
                spanStart = output.length
                output.append(placeholder)
            }
        } else if (tag.equals("input", true) && output.isNotEmpty()) {
            blankIndex++
            val answerIndex = if (blankIndex >= 0 && blankIndex < (answerIndexes?.size ?: 0)) {
                answerIndexes?.get(blankIndex) ?: -1
            } else {
                -1
            }
            // A missing stored answer is replaced by a new one whose oid is that index.
            val dragFillAnswer = answerList?.get(answerIndex) ?: run {
                VideoInteractDragFillsPanel.DragFillAnswer().apply { oid = answerIndex }
            }
            val answerSpan = DragFillsAnswerSpan(context, spanStart, output.length, dragFillAnswer, style)
            output.setSpan(answerSpan, spanStart, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            answerSpan.setSpanListener(listener)
        }
    }
}
