/*
 * Pages a list of questions as ChoiceFragment instances, one per position, and funnels every
 * sub-choice selection into a single subChoiceListener callback. Each page's listener stamps the
 * selection with its page position and the question's qid and id before forwarding, so the
 * receiver can tell which sub-question was answered.
 */
package com.belvatia.activity.ui.questions.cloze

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.SubQuestionToHomeQuestionData
import com.belvatia.activity.ui.questions.choice.ChoiceFragment

class ClozeTestViewPageAdapter(
    fm: FragmentManager, private val showResult: Boolean, private val mode: Int,
    private val questions: List<NewQuestionListBean.Question>,
    private val useQlog: Boolean,
    private val highlightAnswers: Boolean
) :
    FragmentStatePagerAdapter(fm) {

    /**
     * Read when a choice is made, not when a page is built, so it may be set after pages exist;
     * while it is null, selections are dropped.
     */
    var subChoiceListener :((SubQuestionToHomeQuestionData) -> Unit)? = null

    override fun getCount(): Int {
        return questions.size
    }

    override fun getItem(position: Int): Fragment {
        val question  = questions[position]
        val itemListener = object : IClozeSubChoiceListener(){
            override fun onChoiceSelected(info: SubQuestionToHomeQuestionData) {
                info.currentChoicePosition = position
                info.qid = question.qid
                info.id = question.id
                subChoiceListener?.invoke(info)
            }
        }
        return ChoiceFragment.newInstance(
            question,
            when (mode) {
                // In mode 0 the saved log is passed only when useQlog is set; other modes always
                // pass question.qlog, which may still be null.
                0 -> if (!useQlog || question.qlog == null) null else question.qlog
                else -> question.qlog
            },
            showResult,
            mode,
            itemListener,
            true
        ).apply {
            // highlightAnswers decides whether every page is read-only.
            setReadOnly(highlightAnswers)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    }
}
