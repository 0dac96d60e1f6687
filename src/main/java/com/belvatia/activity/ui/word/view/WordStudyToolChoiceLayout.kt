/*
 * Shows a multiple-choice question for one word. setData stores the word, the word list and the
 * mode, asks buildOptions for the answer texts, and adds one WordStudyToolChoiceItemView per
 * option. A click goes through checkAnswer, which compares the item's text with correctAnswer and
 * plays a sound, and the result reaches the ItemCheckListener after a delay. inputEnabled blocks
 * further clicks until a 500 ms callback clears the mark on the clicked item.
 */
package com.belvatia.activity.ui.word.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.belvatia.activity.data.model.course.WordStudyToolBean.WordInfo
import com.belvatia.activity.ui.word.wordstudytool.listener.ItemCheckListener
import com.belvatia.activity.utils.OperatorSoundUtils
import kotlin.random.Random

class WordStudyToolChoiceLayout(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {
    private var currentWord: WordInfo? = null
    /**
     * Pool for the other options; it may contain the current word, which buildOptions skips by
     * comparing word.
     */
    private var allWords: ArrayList<WordInfo> = ArrayList()
    private var options: MutableList<String> = arrayListOf()

    private var inputEnabled = true //是否可以点击
    private var selectedIndex: Int = 0
    private var selectedItem: WordStudyToolChoiceItemView? = null

    private var meaningMode: Boolean? = null
    private var correctAnswer = "vi.作答；作出反应；"
    /**
     * This is a field, so once it is lowered for a short list it stays lowered for later setData
     * calls on this view.
     */
    private var optionCount = 4

    init {
        orientation = VERTICAL
    }

    fun onFinish() {
    }

    fun setData(
        data: WordInfo,
        listener: ItemCheckListener?,
        isMeaningMode: Boolean,
        allList: ArrayList<WordInfo>
    ) {
        currentWord = data
        this.allWords = allList
        meaningMode = isMeaningMode
        removeAllViews()
        //创建选项
        buildOptions()
        //展示
        for (index in 0 until options.size) {
            val itemView = WordStudyToolChoiceItemView(context, View.OnClickListener {
                val item = it as? WordStudyToolChoiceItemView
                selectedIndex = index
                if (inputEnabled) {
                    val isCorrect = checkAnswer(item?.showContent ?: "", index)
                    // A right answer is reported after 500 ms and a wrong one at once; in both
                    // cases the mark is cleared and input is re-enabled after 500 ms.
                    val delay = if (isCorrect) 500L else 0L
                    // This is set after checkAnswer because checkAnswer calls resetChoices, which
                    // turns input back on.
                    inputEnabled = false
                    postDelayed(ChoiceResultRunnable(listener, index, isCorrect), delay)
                    val itemView = getChildAt(index) as? WordStudyToolChoiceItemView
                    postDelayed({
                        itemView?.clearResult()
                        inputEnabled = true
                    }, 500L)
                }
            })
            itemView.setData(options[index])
            addView(itemView)
        }
    }

    private fun buildOptions() {
        options.clear()
        //如果allList中小于需要选项数量(默认4个),那么就是数量
        if (allWords.size < optionCount) {
            // For example, three words in allWords give three options: the right one plus at most
            // two others.
            optionCount = allWords.size
        }
        //添加正确答案在索引0
        currentWord?.apply {
            // A null meaningMode is handled as word mode.
            if (meaningMode == true) {
                // Meaning mode reads only the first meaning, so meaningList must not be empty;
                // part of speech "n." and meaning "book" give "n.book".
                if (meaningList[0].partOfSpeech.isNullOrEmpty()) {
                    correctAnswer = "${meaningList[0].meaning}"
                    options.add("${meaningList[0].meaning}")
                } else {
                    correctAnswer = "${meaningList[0].partOfSpeech}${meaningList[0].meaning}"
                    options.add("${meaningList[0].partOfSpeech}${meaningList[0].meaning}")
                }

            } else {
                correctAnswer = word
                options.add(word)
            }

        }
        // The loop ends once optionCount entries that differ from each other and from the
        // current word's text have been added, or when the word list has no more such entries.
        for (item in allWords.shuffled(Random)) {
            if (options.size == optionCount) break
            if (item.word != currentWord?.word) {
                val word =
                    if (meaningMode == true) {
                        if (item.meaningList[0].partOfSpeech.isNullOrEmpty()) {
                            "${item.meaningList[0].meaning}"
                        } else {
                            "${item.meaningList[0].partOfSpeech}${item.meaningList[0].meaning}"
                        }

                    } else {
                        item.word
                    }
                // Options that render to the same text as an earlier option are dropped, so fewer
                // than optionCount options can result.
                if (!options.contains(word))
                    options.add(word)
            }
        }
        // The right answer sits at index 0 until this shuffle, which moves it to a random
        // position.
        options.shuffle()
    }


    /**
     * 检查答案
     */
    private fun checkAnswer(input: String, index: Int): Boolean {
        resetChoices()
        selectedItem = getChildAt(index) as? WordStudyToolChoiceItemView
        // The check matches on the child's showContent text, not on its position.
        if (correctAnswer == selectedItem?.showContent) {
            playFeedbackSound(true)
            selectedItem?.setResult(true)
            return true
        } else {
            playFeedbackSound(false)
            selectedItem?.setResult(false)
            return false
        }
    }


    /**
     * 播放正误结果音
     */
    private fun playFeedbackSound(isCurrect: Boolean) {
        if (isCurrect)
            OperatorSoundUtils.instance.playSound(OperatorSoundUtils.goodJobSoundId)
        else
            OperatorSoundUtils.instance.playSound(OperatorSoundUtils.selectSoundId)
    }

    /**
     * 回复默认颜色
     */
    fun resetChoices() {
        // Also public; calling it clears the marks on all children and allows clicks again.
        inputEnabled = true
        for (i in 0 until childCount) {
            val item = getChildAt(i) as? WordStudyToolChoiceItemView
            item?.clearResult()
        }
    }

    /**
     * Carries one click's index and result to the listener when the delayed post runs; with a null
     * listener it does nothing.
     */
    private class ChoiceResultRunnable(
        private val listener: ItemCheckListener?,
        private val index: Int,
        private val result: Boolean
    ) :
        Runnable {
        override fun run() {
            listener?.onItemChecked(index, result)
        }

    }
}
