/*
 * Feeds the word pager one LearnSingleFragment per word. Each fragment receives the word, the unit
 * id, its 1-based position and the total count.
 */
package com.belvatia.activity.ui.word.learn

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.ui.word.learn.single.LearnSingleFragment

class WordPagerAdapter(fm: FragmentManager, private val words: MutableList<CourseWordBean.Word>, private val unitId: Long) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int {
        return words.size
    }

    override fun getItem(position: Int): Fragment {
        // Position is shifted to 1-based: for example, page 0 of 12 words is passed as 1 of 12.
        return LearnSingleFragment.newInstance(words[position], unitId, position + 1, words.size)
    }
}
