/*
 * Screen operations the presenter drives: tab and list setup, showing books, two empty messages,
 * the title, and returning the chosen book.
 */
package com.belvatia.activity.ui.switchbook

import android.content.Intent
import com.belvatia.activity.data.model.tools.SwitchBookData
import com.belvatia.activity.ui.base.BaseView

interface SwitchBookView:BaseView {
    fun  setupTab(type:Int?,grade:Int,term:Int)
    fun initRecyclerView()
    fun showBooks(bookList: List<SwitchBookData>?)
    fun finishWithResult(resultData: Intent)
    fun showNoBooksForGrade()
    fun showNoUnifiedBooks()
    fun setToolbarTitle(title: String)
}
