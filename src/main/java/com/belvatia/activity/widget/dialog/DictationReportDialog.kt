/*
 * Shows a dictation result for a word of up to four characters. Each character gets its own slot
 * with its text, a bitmap and a right or wrong icon. Callers chain setWord, setBitmaps and
 * setResults, and b() reads all three to fill the slots by index.
 */
package com.belvatia.activity.widget.dialog

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.flyco.dialog.d.b.a_2
import com.belvatia.activity.R.id
import com.belvatia.xxb.composition.R

class DictationReportDialog(context: Context) : a_2<DictationReportDialog>(context) {
    private var word: String? = null
    private var bitmaps: List<Bitmap>? = null
    private var results: IntArray? = null

    override fun a(): View? {
        c(0.85f)
        b(d.b.a.b.a_2())
        a(d.b.a.c.a_2())

        return View.inflate(b_4, R.layout.dialog_dictation_report_multi_word, null)
    }

    /**
     * Walks the word by index and routes character i to slot i; a null word runs no iterations,
     * and characters past index 3 fall into the empty else branch.
     */
    override fun b() {
        // bitmaps and results need at least as many entries as the characters shown, since get(i)
        // throws on a shorter list or array; a null list just passes null through.
        for (i in 0 until (word?.length ?: 0)) {
            when (i) {
                // A result of 1 means right, and any other value or a null results array shows the
                // wrong icon. For word "AB" with results [1, 0], slot one shows right and slot two
                // wrong.
                0 -> showFirstCharacter(word?.get(i), bitmaps?.get(i), results?.get(i) == 1)
                1 -> showSecondCharacter(word?.get(i), bitmaps?.get(i), results?.get(i) == 1)
                2 -> showThirdCharacter(word?.get(i), bitmaps?.get(i), results?.get(i) == 1)
                3 -> showFourthCharacter(word?.get(i), bitmaps?.get(i), results?.get(i) == 1)
                else->{}
            }
        }
    }

    private fun showFirstCharacter(text: Char?, bitmap: Bitmap?, isRight: Boolean) {
        findViewById<TextView>(id.tv_wrong_word)?.text = text.toString()
        findViewById<ImageView>(id.iv_word)?.setImageBitmap(bitmap)
        findViewById<ImageView>(id.iv_right)?.setImageResource(if (isRight) R.mipmap.tools_ic_dictation_result_right else R.mipmap.tools_ic_dictation_result_wrong)
    }

    private fun showSecondCharacter(text: Char?, bitmap: Bitmap?, isRight: Boolean) {
        findViewById<TextView>(id.tv_wrong_word_1)?.text = text.toString()
        findViewById<ImageView>(id.iv_word_1)?.setImageBitmap(bitmap)
        findViewById<ImageView>(id.iv_right_1)?.setImageResource(if (isRight) R.mipmap.tools_ic_dictation_result_right else R.mipmap.tools_ic_dictation_result_wrong)
    }

    private fun showThirdCharacter(text: Char?, bitmap: Bitmap?, isRight: Boolean) {
        findViewById<TextView>(id.tv_wrong_word_2)?.text = text.toString()
        findViewById<ImageView>(id.iv_word_2)?.setImageBitmap(bitmap)
        findViewById<ImageView>(id.iv_right_2)?.setImageResource(if (isRight) R.mipmap.tools_ic_dictation_result_right else R.mipmap.tools_ic_dictation_result_wrong)
        // Unlike the first two slots, the third and fourth are also set visible here.
        findViewById<TextView>(id.tv_wrong_word_2)?.visibility = View.VISIBLE
        findViewById<ImageView>(id.iv_word_2)?.visibility = View.VISIBLE
        findViewById<ImageView>(id.iv_right_2)?.visibility = View.VISIBLE
    }

    private fun showFourthCharacter(text: Char?, bitmap: Bitmap?, isRight: Boolean) {
        findViewById<TextView>(id.tv_wrong_word_3)?.text = text.toString()
        findViewById<ImageView>(id.iv_word_3)?.setImageBitmap(bitmap)
        findViewById<ImageView>(id.iv_right_3)?.setImageResource(if (isRight) R.mipmap.tools_ic_dictation_result_right else R.mipmap.tools_ic_dictation_result_wrong)
        findViewById<TextView>(id.tv_wrong_word_3)?.visibility = View.VISIBLE
        findViewById<ImageView>(id.iv_word_3)?.visibility = View.VISIBLE
        findViewById<ImageView>(id.iv_right_3)?.visibility = View.VISIBLE
    }

    fun setWord(word: String): DictationReportDialog {
        this.word = word
        return this
    }

    /**
     * Bitmaps are matched to characters by position in the list.
     */
    fun setBitmaps(bitmap: List<Bitmap>): DictationReportDialog {
        this.bitmaps = bitmap
        return this
    }

    fun setResults(result: IntArray): DictationReportDialog {
        this.results = result
        return this
    }
}
