/*
 * Grades one dictation word character by character. start must run first: it reads the word and a
 * last-word flag from the fragment's arguments. loadWord then shows the pinyin, sizes the
 * per-character result array and moves to the first character. Each submitInput grades the current
 * character by stroke count and by the written character, then advances. After the last character,
 * finishWord writes an answer string and a score into the word and shows the result. Drawings
 * saved per index through addPath and addBitmap are restored when a character is shown again.
 */
package com.belvatia.activity.ui.dictation.stage.multi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Path
import android.text.TextUtils
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.utils.Constants
import com.belvatia.activity.utils.NetworkUtils

class DefaultMultiStagePresenter(context: Context?, private val view: MultiStageView) : MultiStagePresenter {

    private var word: DictationListBean.Word? = null

    /**
     * Holds STATE_INPUT while characters are being written and STATE_DONE after finishWord. In the
     * done state, submitInput only offers a retry.
     */
    private var state = STATE_INPUT

    private var currentChar: Char? = null

    /**
     * Starts at -1 so that the first advanceChar in loadWord lands on index 0.
     */
    private var charIndex = -1

    /**
     * Holds 1 for a correct character and 0 otherwise; it grows past four slots for a longer
     * word.
     */
    private var charCorrect = IntArray(4)

    private var isLastWord = false

    private val bitmaps = mutableListOf<Bitmap?>()

    private val paths = mutableListOf<Path?>()

    override fun loadWord() {
        state = STATE_INPUT
        word?.let {
            val sp = it.pinyin.split(("|"))
            view.showPinyinList(sp)
            // copyOf keeps existing entries and pads with zeros, so a five-character word grows
            // four slots to five.
            if (it.word.length > charCorrect.size) charCorrect = charCorrect.copyOf(it.word.length)
            // Inserts one null bitmap slot and one null path slot per pinyin syllable, ahead of
            // any entries already in the lists.
            for (i in 0 until sp.size) {
                bitmaps.add(i, null)
                paths.add(i, null)
            }
            if (it.collected) {
                view.showCollected()
            } else {
                view.showUncollected()
            }
        }
        advanceChar()
    }

    override fun selectChar(index: Int) {
        // Reselecting the current character does nothing, so its canvas isn't cleared.
        if (index == charIndex) return
        word?.let {
            view.setNextButtonText(
                when (state) {
                    STATE_DONE -> {
                        if (isLastWord) "查看成绩" else "下一个"
                    }
                    else -> {
                        if (index < it.word.length - 1) "下一字" else "提交"
                    }
                }
            )
            charIndex = index
            currentChar = it.word[charIndex]
            view.clearCanvas()
            view.setPrevEnabled(charIndex != 0)
            // enableModify becomes true once the word has an answer string, and finishWord is what
            // sets one.
            view.showCharState(
                charIndex,
                !it.answer.isNullOrEmpty(),
                charCorrect[charIndex] == 1,
                it.isCorrect
            )
            view.showStroke(charIndex, bitmaps[charIndex], paths[charIndex])
        }
    }

    override fun start() {
        (view as? DictationMultiFragment)?.let {
            // If the view isn't a DictationMultiFragment, word stays null, and loadWord,
            // selectChar and submitInput then do nothing.
            word = it.arguments?.getParcelable("word")
            isLastWord = it.arguments?.getBoolean("last") ?: false
        }
    }

    override fun submitInput(strokeCount: Int, input: String?) {
        // After the word is finished, submitting no longer grades anything. It shows the retry
        // prompt, with a toast first when there is no network.
        if (state == STATE_DONE) {
            if (!NetworkUtils.isNetworkAvailable(AppLike.instance)) {
                view.toast("网络错误，请检查网络")
            }
            view.showRetry()
        } else {
            word?.let {
                // With null input, grading is skipped but advanceChar still runs, so the character
                // keeps whatever its slot already held.
                input?.let {
                    checkStroke(strokeCount, input)
                    view.showCharLabel(charIndex, "下一字")
                }
                advanceChar()
            }
        }
    }

    override fun stop() {

    }

    override fun addPath(path: Path) {
        // Only the first four characters keep their drawings
        if (charIndex > 3) return
        if (paths.size > charIndex) {
            paths[charIndex] = path
        } else {
            paths.add(path)
        }
    }

    override fun addBitmap(bitmap: Bitmap) {
        // Uses the same four-character limit as addPath. An existing slot is overwritten;
        // otherwise the bitmap is inserted at charIndex.
        if (charIndex > 3) return
        if (bitmaps.size > charIndex) {
            bitmaps[charIndex] = bitmap
        } else {
            bitmaps.add(charIndex, bitmap)
        }
    }

    private fun checkStroke(strokeCount: Int, input: String?): Boolean {
        var correct = false

        word?.let {
            // Stroke count is checked only when strokeNumList has an entry for this index. A
            // mismatch returns before charCorrect is written, so the slot keeps its earlier value.
            if (!it.strokeNumList.isNullOrEmpty() && it.strokeNumList!!.size > charIndex) {
                val requireCount = it.strokeNumList!![charIndex]

                if (strokeCount != requireCount) {
                    view.toast("笔画数错误")
                    return false
                }
            }
            correct = TextUtils.equals(input, currentChar.toString())
            // This tests the expected character, not the input. If that character appears in
            // Constants.symbols, it counts as correct whatever was written.
            if (isInVariantList(currentChar.toString())) {
                correct = true
            }
            if (charIndex in charCorrect.indices) {
                charCorrect[charIndex] = if (correct) 1 else 0
            }
        }
        return correct
    }

    private fun advanceChar() {
        word?.let {
            charIndex++
            if (charIndex >= it.word.length) {
                finishWord(it)
                // Here charIndex equals the word length, so the last character is at charIndex -
                // 1. It is redrawn only for multi-syllable pinyin.
                if (it.pinyin.contains("|")) {
                    val answer = it.answer
                    view.showCharState(
                        charIndex - 1,
                        !answer.isNullOrEmpty(),
                        charCorrect[charIndex - 1] == 1,
                        it.isCorrect
                    )
                }
            } else {
                showCurrentChar(it)
            }
        }
    }

    private fun showCurrentChar(word: DictationListBean.Word) {
        state = STATE_INPUT
        currentChar = word.word[charIndex]
        val isCorrect = charCorrect[charIndex] == 1
        view.clearCanvas()
        view.setPrevEnabled(charIndex != 0)
        view.showCharState(charIndex, false, isCorrect, this.word?.isCorrect ?: false)
        // A stored drawing is restored only when the index is below the last slot of the bitmap
        // list.
        if (charIndex < bitmaps.size - 1) {
            view.showStroke(charIndex, bitmaps[charIndex], paths[charIndex])
        }
        if (charIndex < word.word.length - 1) {
            view.setNextButtonText("下一字")
        } else {
            view.setNextButtonText("提交")
        }
    }

    private fun finishWord(word: DictationListBean.Word) {
        state = STATE_DONE
        // The score is all or nothing: a single slot that isn't 1 makes it 0.
        var isCorrect = true
        for (i in 0 until (word.word.length)) {
            if (charCorrect[i] != 1) {
                isCorrect = false
            }
        }
        // Per-character results joined by "|"
        var ans = ""

        // For three characters graded [1,1,0], ans becomes "1|1|0" and the score is 0.
        for (i in 0 until word.word.length) {
            if (i != 0) {
                ans += "|"
            }
            ans += charCorrect[i]
        }
        word.answer = ans
        word.score = if (isCorrect) 100 else 0
        view.showAnswers(charCorrect, isLastWord)
        view.setPrevEnabled(false)
        view.setNextButtonText(
            if (isLastWord) "查看成绩" else "下一个"
        )
        view.showResultPanel()
        view.showWordResult(isCorrect, bitmaps)
    }

    private fun isInVariantList(input: String): Boolean {
        for (i in Constants.symbols) {
            if (TextUtils.equals(i, input)) {
                return true
            }
        }
        return false
    }

    private companion object {
        /**
         * Plain values compared with ==, used only for the state field.
         */
        val STATE_INPUT = 1
        val STATE_DONE = 2
    }
}
