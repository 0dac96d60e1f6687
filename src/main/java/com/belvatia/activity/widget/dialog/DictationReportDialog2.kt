/*
 * Shows one dictation result: a word, an optional image and a right or wrong mark. Callers chain
 * setWord, setBitmap and setCorrect, which only store values. a() inflates the layout and caches
 * three views. b() then copies the stored values into those views, so the setters must run before
 * b() to take effect.
 */
package com.belvatia.activity.widget.dialog

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.flyco.dialog.d.b.a_2
import com.belvatia.xxb.composition.R

class DictationReportDialog2(context: Context): a_2<DictationReportDialog2>(context) {

    private var word: String? = null

    private var bitmap: Bitmap? = null

    /**
     * Defaults to false, so without setCorrect the wrong mark is shown.
     */
    private var correct = false


    private var wrongWordView: TextView? = null
    private var wordImage: ImageView? = null
    private var rightImage: ImageView? = null

    override fun a(): View {
        c(0.85f)
        b(d.b.a.b.a_2())
        a(d.b.a.c.a_2())
        val contentView = View.inflate(b_4, R.layout.layout_dialog_dictation_report_wrong_word, null)
        // These are cached for b(), which dereferences them with !!, so calling b() before a()
        // throws a NullPointerException.
        wrongWordView = contentView.findViewById(R.id.tv_wrong_word)
        wordImage = contentView.findViewById(R.id.iv_word)
        rightImage = contentView.findViewById(R.id.iv_right)
        return contentView
    }

    override fun b() {
        // If setWord was never called, word is null and the text view is set to null.
        wrongWordView!!.text = word
        // A null bitmap skips this call, so the image view keeps whatever the layout gives it.
        bitmap?.let {
            wordImage!!.setImageBitmap(it)
        }
        rightImage!!.setImageResource(if (correct) {
            R.mipmap.tools_ic_dictation_result_right
        } else {
            R.mipmap.tools_ic_dictation_result_wrong
        })
    }

    fun setWord(word: String): DictationReportDialog2 {
        this.word = word
        return this
    }

    fun setBitmap(bitmap: Bitmap?): DictationReportDialog2 {
        this.bitmap = bitmap
        return this
    }

    fun setCorrect(correct: Boolean): DictationReportDialog2 {
        this.correct = correct
        return this
    }
}
