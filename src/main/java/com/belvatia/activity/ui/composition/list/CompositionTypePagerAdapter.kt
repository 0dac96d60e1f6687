/*
 * Pager adapter that builds one material fragment per composition type, passing that type's typeId
 * as a string. getItem creates a new fragment on every call, which fits FragmentStatePagerAdapter
 * because it can destroy pages and request them again.
 */
package com.belvatia.activity.ui.composition.list

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.belvatia.activity.data.model.tools.CompositionHomeBean
import com.belvatia.activity.ui.composition.fragment.CompositionMaterialSingleFragment

class CompositionTypePagerAdapter(fm: FragmentManager, list : List<CompositionHomeBean.TypeData>) : FragmentStatePagerAdapter(fm) {

    private val types : List<CompositionHomeBean.TypeData> = list

    override fun getCount(): Int = types.size

    override fun getItem(position: Int): Fragment = CompositionMaterialSingleFragment.newInstance("${types[position].typeId}")
}
