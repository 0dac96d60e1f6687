/*
 * Runs one pass over a word group in random order, asking each word once and deciding from the
 * mode and the answers whether the explanation card drops in, leaves, or the next word follows.
 * start must run first to load the arguments. When the group is used up, the parent's callback is
 * told and the pass ends.
 */
package com.belvatia.activity.ui.word.wordstudytool.choice

import android.content.Context
import com.belvatia.activity.data.model.course.WordStudyToolBean
import com.belvatia.activity.ui.word.wordstudytool.listener.IWordStudyToolGroupListener
import kotlin.random.Random

class WordStudyChoicePresenterImpl(context: Context?, private val view: WordStudyChoiceView) :
    WordStudyChoicePresenter {

    private var words = arrayListOf<WordStudyToolBean.WordInfo>()
    private var allWords = arrayListOf<WordStudyToolBean.WordInfo>()
    private var currentWord: WordStudyToolBean.WordInfo? = null
    private var listener: IWordStudyToolGroupListener? = null
    private var studyModule = false
    private var wrongCount = 0
    private var mistakeLimitReached = false
    private var answeredCorrectly = false

    private fun showNextWord() {
        // The parent's onWordsExhausted moves it to its next step.
        if (words.size == 0) {
            listener?.onWordsExhausted()
            return
        }
        view.reset()
        // Picking a random index and then removing that entry gives each word exactly once per
        // pass.
        val index = Random.nextInt(words.size)
        currentWord = words[index]
        currentWord?.apply {
            view.setExplainData(this, studyModule)
            view.setChoiceData(this, studyModule, allWords)
            view.setCurrentWord(this)
        }
        words.removeAt(index)
        // Per-word state starts fresh for every new word.
        wrongCount = 0
        mistakeLimitReached = false
        answeredCorrectly = false
    }

    override fun start() {
        val fragment = view as? WordStudyChoiceFragment
        if (fragment != null) {
            // 获取参数
            fragment.arguments?.apply {
                words =
                    getParcelableArrayList<WordStudyToolBean.WordInfo>("words")
                        ?: arrayListOf()
                allWords =
                    getParcelableArrayList<WordStudyToolBean.WordInfo>("total_word_list")
                        ?: arrayListOf()
                studyModule = getBoolean("is_study_module")
                listener = getParcelable("listener")
            }
            showNextWord()
        }
    }

    /**
     * Closing without a correct answer slides the card up and keeps the same word for another try;
     * in study mode a correct close slides it right and moves on.
     */
    override fun onExplainClosed() {
        // 关闭解释
        if (!studyModule) {
            // 非学习模式
            if (answeredCorrectly) {
                // 回答正确关闭解释
                showNextWord()
            } else {
                // 收起解释
                view.animateExplain(false, false)
            }
        } else {
            // 学习模式
            // 关闭解释
            if (answeredCorrectly) {
                // 回答正确
                // 向右移出
                view.animateExplain(false, true)
                // 下一个词
                showNextWord()
            } else {
                // 回答错误
                // 收起解释
                view.animateExplain(false, false)
            }
        }
    }

    override fun onItemChecked(position: Int, isCorrect: Boolean) {
        if (!studyModule) {
            // 非学习模式
            if (isCorrect) {
                // 回答正确
                answeredCorrectly = true
                // 显示下一个词
                showNextWord()
            } else {
                // In non-study mode the first mistake already reveals the explanation.
                mistakeLimitReached = true
                // 展示解释
                view.animateExplain(true, false)
            }
        } else {
            // 学习模式
            if (isCorrect) {
                // 回答正确
                answeredCorrectly = true
                // After three mistakes the card was already shown, so a correct answer goes
                // straight on.
                if (mistakeLimitReached) {
                    // 本词已经有过错误，不出现解释，直接进入下一个
                    showNextWord()
                } else {
                    view.animateExplain(true, true)
                }
            } else {
                // 回答错误
                wrongCount++
                if (wrongCount > 2) {
                    // Reached on the third wrong answer: counts 1 and 2 only update the error
                    // display, while 3 exceeds 2 and drops the card; the display still shows 3.
                    mistakeLimitReached = true
                    // 展示解释
                    view.animateExplain(true, false)
                }
                view.showErrorCount(wrongCount)
            }
        }
    }
}
