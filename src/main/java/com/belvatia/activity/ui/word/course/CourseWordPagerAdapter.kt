/*
 * Pages through a list of word questions, building one fragment per question and choosing the
 * fragment class by the question's numeric type. FragmentStatePagerAdapter decides when pages are
 * created or destroyed and keeps the saved state of pages that are removed.
 */
package com.belvatia.activity.ui.word.course

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.belvatia.activity.data.model.course.CourseWordBean2

class CourseWordPagerAdapter(fm: FragmentManager, private val questions: ArrayList<CourseWordBean2.WordQuestion>) : FragmentStatePagerAdapter(fm) {

    /**
     * Page count equals the list size, so an empty list shows no pages.
     */
    override fun getCount(): Int {
        return questions.size
    }

    override fun getItem(position: Int): Fragment {
        // Types 1 to 5 each map to their own fragment, which is built from the question. Any other
        // value, such as 0 or 6, yields a plain CourseWordUpgradeFragment that is never given the
        // question.
        return when (questions[position].type) {
            1 -> CourseWordPicChoiceFragment.newInstance(questions[position])
            2 -> CourseWordChooseFragment.newInstance(questions[position])
            3 -> CourseWordTranslateFragment.newInstance(questions[position])
            4 -> CourseWordWriteFragment.newInstance(questions[position])
            5 -> CourseWordSpeakFragment.newInstance(questions[position])
            else -> CourseWordUpgradeFragment()
        }
    }
}
