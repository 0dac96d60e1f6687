/*
 * Drives a word list through rounds of at most three words, each round passing through a fixed
 * step sequence: study-mode choice, non-study choice, speaking, then sorting. start loads the
 * words and a status listener from the host fragment's arguments and opens the first round. Each
 * child fragment gets a callback whose onWordsExhausted sets the next step and calls
 * updateFragment. At step 5 the finished group leaves words and the next round starts, until words
 * is empty and the status listener receives the total.
 */
package com.belvatia.activity.ui.word.wordstudytool.base

import android.content.Context
import com.belvatia.activity.data.model.course.WordStudyToolBean
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.IWordStudyToolStatusListener
import com.belvatia.activity.ui.word.wordstudytool.choice.WordStudyChoiceFragment
import com.belvatia.activity.ui.word.wordstudytool.listener.IWordStudyToolGroupListener
import com.belvatia.activity.ui.word.wordstudytool.sort.WordStudySortFragment
import com.belvatia.activity.ui.word.wordstudytool.speak.WordStudySpeckFragment

class WordStudyToolPresenter(context: Context?, private val view: WordStudyToolView) :
    WordStudyToolPresenterContract {

    // 剩余未完成的单词
    private var words = arrayListOf<WordStudyToolBean.WordInfo>()

    // 全部单词
    private var studiedWords = arrayListOf<WordStudyToolBean.WordInfo>()

    /**
     * Words of the running round; step 5 removes exactly these from words, so children only ever
     * get copies made by copyCurrentGroup and their removals cannot shrink this list.
     */
    private var currentGroup = arrayListOf<WordStudyToolBean.WordInfo>()

    private val groupSize = 3

    private var step = 0 // 0/1:学习模式选择 2:非学习模式选择 3:口语 4:拼词 5:本组完成

    private var statusListener: IWordStudyToolStatusListener? = null

    private var totalCount = 0

    private var completedCount = 0

    private fun updateFragment() {
        val fragment = when (step) {
            0, 1 -> {
                createChoiceFragment(true)
            }
            2 -> {
                createChoiceFragment(false)
            }
            3 -> {
                createSpeakFragment()
            }
            4 -> {
                createSortFragment()
            }
            5 -> {
                // With 7 words, the first finished group leaves 4, the nested startRound picks the
                // next group, and notifyProgress then reports onProgressChanged(4, 3).
                words.removeAll(currentGroup)
                startRound()
                notifyProgress(totalCount - words.size)
                null
            }
            else -> {
                null
            }
        }
        // When words ran out nothing is shown; otherwise a null result, as from step 5, falls back
        // to a study-mode choice fragment for the current group.
        if (words.size <= 0) {
            return
        }
        view.showFragment(fragment ?: createChoiceFragment(true))
    }

    private fun startRound() {
        step = 0
        pickGroup()
        updateFragment()
    }

    private fun copyAllWords(){
        for (word in words){
            studiedWords.add(word)
        }
    }

    private fun copyCurrentGroup(): ArrayList<WordStudyToolBean.WordInfo> {
        val newWords = arrayListOf<WordStudyToolBean.WordInfo>()
        for (word in currentGroup) {
            newWords.add(word)
        }
        return newWords
    }

    private fun pickGroup(): Boolean {
        // An empty list ends the session: the group is cleared and the status listener receives
        // totalCount.
        if (words.size <= 0) {
            currentGroup.clear()
            statusListener?.onStatusChanged(totalCount)
            return true
        } else if (words.size <= groupSize) {
            currentGroup.clear()
            currentGroup.addAll(words)
            return false
        }
        // Longer lists are shuffled and the first three taken; addAll copies them out of the
        // subList view before words is changed later.
        words.shuffle()
        val subList = words.subList(0, groupSize)
        currentGroup.clear()
        currentGroup.addAll(subList)
        return false
    }

    private fun createSortFragment(): BaseFragment {
        return WordStudySortFragment.newInstance(copyCurrentGroup(), object : IWordStudyToolGroupListener() {
            // Sorting is the last step, so finishing it counts one more completed word and moves
            // to step 5.
            override fun onWordsExhausted() {
                step = 5
                completedCount++
                updateFragment()
            }

            override fun onCurrentWordRemoved() {
                // Each removed word raises completedCount and reports remaining and completed,
                // e.g. 10 total with 4 done gives (6, 4).
                completedCount++
                statusListener?.onProgressChanged(totalCount - completedCount, completedCount)
            }
        })
    }

    private fun createSpeakFragment(): BaseFragment {
        return WordStudySpeckFragment.newInstance(
            copyCurrentGroup(),
            object : IWordStudyToolGroupListener() {
                override fun onWordsExhausted() {
                    step = 4
                    updateFragment()
                }

                override fun onCurrentWordRemoved() {

                }

            }
        )
    }

    private fun createChoiceFragment(isStudyModule: Boolean): BaseFragment {
        return WordStudyChoiceFragment.newInstance(copyCurrentGroup(), studiedWords, isStudyModule, object :
            IWordStudyToolGroupListener() {
            override fun onWordsExhausted() {
                // The study-mode pass leads to the non-study pass (step 2), which leads to
                // speaking (step 3).
                step = if (isStudyModule) 2 else 3
                updateFragment()
            }

            override fun onCurrentWordRemoved() {

            }
        })
    }

    private fun notifyProgress(progress: Int) {
        statusListener?.onProgressChanged(words.size, progress)
    }

    override fun start() {
        val fragment = view as? BaseWordStudyToolFragment
        if (fragment != null) {
            // 获取参数
            fragment.arguments?.apply {
                // Missing words fall back to an empty list, which makes the first round end the
                // session at once.
                words =
                    getParcelableArrayList<WordStudyToolBean.WordInfo>("words")
                        ?: arrayListOf()
                getString("content_id")
                getInt("type")
                statusListener = getParcelable("listener")
            }
            // studiedWords keeps the full list for every choice fragment, while words shrinks as
            // groups finish.
            copyAllWords()
            totalCount = words.size
            notifyProgress(0)
            startRound()
        }
    }
}
