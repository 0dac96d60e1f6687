/*
 * View contract that lets the tool presenter swap in the child fragment to show.
 */
package com.belvatia.activity.ui.word.knowcharacterstool.base

import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.BaseView

interface IKnowCharactersToolView : BaseView {
    fun showFragment(fragment: BaseFragment)
}
