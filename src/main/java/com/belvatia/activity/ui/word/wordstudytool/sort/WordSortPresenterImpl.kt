/*
 * Drives the letter-sorting exercise by drawing random words from a list read out of the fragment
 * arguments and handing them to the view. Finished or overlong words are removed from the list,
 * each removal is reported to the group listener, and the listener is told when the list runs dry.
 * start must run first, since it fills words and picks the first one, and currentIndex marks the
 * word on screen.
 */
package com.belvatia.activity.ui.word.wordstudytool.sort

import android.content.Context
import com.belvatia.activity.data.model.course.WordStudyToolBean
import com.belvatia.activity.ui.word.wordstudytool.listener.IWordStudyToolGroupListener
import kotlin.random.Random

class WordSortPresenterImpl(
    context: Context?,
    private val view: WordSortView
) : WordSortPresenter {
    private var words: MutableList<WordStudyToolBean.WordInfo> = mutableListOf()
    private var currentWord: WordStudyToolBean.WordInfo? = null
    private var currentIndex = -1
    private var listener: IWordStudyToolGroupListener? = null

    private fun pickNextWord() {
        if (words.size == 0) {
            listener?.onWordsExhausted()
            return
        }
        currentIndex = Random.nextInt(words.size)
        currentWord = words[currentIndex]
        // Words of 18 or more characters are dropped rather than shown; a 20-letter word, for
        // example, is removed and another is drawn. A null word counts as length 0.
        if ((currentWord?.word?.length ?: 0) < 18) {
            currentWord?.run {
                view.reset()
                view.showWordInfo(this)
            }
        } else {
            words.removeAt(currentIndex)
            listener?.onCurrentWordRemoved()
            // The recursion ends when a short word is found or the list empties.
            pickNextWord()
        }
    }

    override fun onExplainClosed() {
        view.resetSortLayout()
        view.setExplainVisible(false)
    }

    override fun onWordDone() {
        if (currentIndex < words.size) {
            words.removeAt(currentIndex)
            listener?.onCurrentWordRemoved()
        }
        pickNextWord()
    }

    override fun onItemChecked(position: Int, checked: Boolean) {
        // Only an unchecked item opens the explanation; checking does nothing.
        if (!checked) {
            view.setExplainVisible(true)
        }
    }

    override fun start() {
        (view as? WordStudySortFragment)?.run {
            // Without arguments the list stays empty, so pickNextWord reports exhaustion at once.
            arguments?.let {
                words = it.getParcelableArrayList("words") ?: mutableListOf()
                listener = it.getParcelable("listener")
            }
            pickNextWord()
        }
    }
}
