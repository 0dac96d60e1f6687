/*
 * View contract through which the presenter swaps the displayed step fragment.
 */
package com.belvatia.activity.ui.word.wordstudytool.base

import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.BaseView

interface WordStudyToolView: BaseView {
    fun showFragment(fragment: BaseFragment)
}
