/*
 * Supplies a ViewPager, through FragmentStatePagerAdapter, with one fragment per sub-question and
 * chooses the fragment class by question type. Each page gets the question's saved log depending
 * on practiceMode and reuseLogs. Choice and completion pages report selections through a callback.
 * The callback tags each selection with the page position and the question ids before passing it
 * on to listener.
 */
package com.belvatia.activity.ui.questions.reading

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.course.SubQuestionToHomeQuestionData
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.questions.base.BaseQuestionFragment
import com.belvatia.activity.ui.questions.big.BigFragment
import com.belvatia.activity.ui.questions.choice.ChoiceFragment
import com.belvatia.activity.ui.questions.clickset.ClickSetFragment
import com.belvatia.activity.ui.questions.cloze.IClozeSubChoiceListener
import com.belvatia.activity.ui.questions.completion.CompletionFragment
import com.belvatia.activity.ui.questions.linkline.LinkLineFragment

class ReadingViewPageAdapter(fm: FragmentManager, private val isReviewMode: Boolean, private val practiceMode: Int,
                             private val questions: List<NewQuestionListBean.Question>, private val reuseLogs: Boolean, private val showAnalysis: Boolean) : FragmentStatePagerAdapter(fm) {

    override fun getCount() = questions.size

    override fun getItem(position: Int): Fragment {
        // createFragment returns null for any type other than 1 to 5 and 13, and the following !!
        // then throws, so every question must have one of those types.
        val question = questions[position]
        // In practice mode 0 a saved log is reused only when reuseLogs is set, so pages start
        // blank otherwise; every other mode always passes question.qlog.
        return createFragment(question, when(practiceMode) {
            0 -> if (reuseLogs) question.qlog else null
            else -> question.qlog
        }, isReviewMode, practiceMode, object : IClozeSubChoiceListener() {
            override fun onChoiceSelected(info: SubQuestionToHomeQuestionData) {
                info.currentChoicePosition = position
                info.qid = question.qid
                info.id = question.id
                listener?.invoke(info)
            }
        })!!
    }

    // fragments are kept instead of being destroyed
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {

    }

    private fun createFragment(question: NewQuestionListBean.Question, log: QLogBean?, isReviewMode: Boolean, practiceMode: Int, listener: IClozeSubChoiceListener) : BaseFragment? {
        val fragment = when (question.type) {
            // Only choice and completion pages are given the selection callback; the other types
            // are built without it.
            1, 5 -> ChoiceFragment.newInstance(question, log, isReviewMode, practiceMode, listener)
            2 -> CompletionFragment.newInstance(question, log, isReviewMode, practiceMode, listener)
            3 -> LinkLineFragment.newInstance(question, log, isReviewMode, practiceMode)
            4 -> ClickSetFragment.newInstance(question, log, isReviewMode, practiceMode)
            13 -> BigFragment.newInstance(question, log, isReviewMode, practiceMode)
            else -> null
        }
        (fragment as? BaseQuestionFragment)?.apply {
            setReadOnly(showAnalysis)
        }
        return fragment
    }

    var listener: ((SubQuestionToHomeQuestionData) -> Unit)? = null
}
