/*
 * Builds one question page per entry for a ViewPager, picking the fragment class from each
 * question's numeric type. FragmentStatePagerAdapter calls getItem when a page must be created,
 * and instantiateItem records whichever fragment it returns in a SparseArray keyed by position.
 * destroyItem drops that entry, so getFragment only answers for pages that are currently attached.
 * Questions and logs share the same index, and the page at count - 1 is flagged as the last one.
 */
package com.belvatia.activity.ui.subject.exam

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.questions.ISubjectExamToClozeAndReadingListener
import com.belvatia.activity.ui.questions.big.BigFragment
import com.belvatia.activity.ui.questions.choice.ChoiceFragment
import com.belvatia.activity.ui.questions.clickset.ClickSetFragment
import com.belvatia.activity.ui.questions.cloze.ClozeTestFragment
import com.belvatia.activity.ui.questions.completion.CompletionFragment
import com.belvatia.activity.ui.questions.linkline.LinkLineFragment
import com.belvatia.activity.ui.questions.listen.ListenFragment
import com.belvatia.activity.ui.questions.reading.ReadingComprehensionFragment

class SubjectExamPagerAdapter(
    private val questions: List<NewQuestionListBean.Question>,
    private val logs: List<QLogBean>?,
    private val parentIndex: Int?,
    fm: FragmentManager,
    private val listener: ISubjectExamToClozeAndReadingListener?
) : FragmentStatePagerAdapter(fm) {

    /**
     * Holds only the pages that are currently attached; entries are added in instantiateItem and
     * removed in destroyItem.
     */
    private val fragments = SparseArray<BaseFragment>()

    private fun createFragment(
        question: NewQuestionListBean.Question,
        bean: QLogBean?,
        isLast: Boolean
    ): BaseFragment {
        // Types 1 and 5 both map to ChoiceFragment, and only the cloze (6) and reading (14) pages
        // receive the listener; for any other type value the expression is null and the `!!`
        // throws a NullPointerException.
        return when (question.type) {
            1, 5 -> ChoiceFragment.newInstance(question, bean, isLast, parentIndex)
            13 -> BigFragment.newInstance(question, bean, isLast, parentIndex)
            11 -> ListenFragment.newInstance(question, bean, isLast, parentIndex)
            2 -> CompletionFragment.newInstance(question, bean, isLast, parentIndex)
            3 -> LinkLineFragment.newInstance(question, bean, isLast, parentIndex)
            4 -> ClickSetFragment.newInstance(question, bean, isLast, parentIndex)
            6 -> ClozeTestFragment.create(question, bean, isLast, parentIndex, listener)
            14 ->  ReadingComprehensionFragment.newInstance(question, bean, isLast, parentIndex, listener)
            else -> null
        }!!
    }

    fun getFragment(position: Int): BaseFragment? {
        return fragments[position]
    }

    /**
     * The entry is removed before the superclass tears the page down, so getFragment returns null
     * for that position from then on.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        fragments.remove(position)
        super.destroyItem(container, position, `object`)
    }

    override fun getCount(): Int {
        return questions.size
    }

    override fun getItem(position: Int): Fragment {
        // A non-null logs list is indexed by the same position, so it needs at least as many
        // entries as questions; with 10 questions, position 9 gets isLast = true.
        return createFragment(questions[position], logs?.get(position), position == count - 1)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass may hand back a fragment it restored from saved state instead of calling
        // getItem, so the map is filled here to cover both cases.
        val fragment = super.instantiateItem(container, position) as BaseFragment
        fragments.put(position, fragment)
        return fragment
    }
}
