/*
 * Feeds the pager a fresh detail page for each position.
 */
package com.belvatia.activity.ui.chinesetexttool

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * pageCount is changed from outside; notifyDataSetChanged must be called afterwards for the pager
 * to see the new count.
 */
class PageAdapter(fm: FragmentManager, var pageCount: Int) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return ChineseTextToolDetailFragment.newInstance(position)
    }

    override fun getCount(): Int = pageCount
}
