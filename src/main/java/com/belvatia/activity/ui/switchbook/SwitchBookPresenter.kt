/*
 * Presenter contract: call start first, then loadBooks; book picks and tab changes come back here.
 */
package com.belvatia.activity.ui.switchbook

import com.belvatia.activity.data.model.tools.SwitchBookData
import com.belvatia.activity.ui.base.Startable

interface SwitchBookPresenter :Startable{
    fun loadBooks()
    fun selectBook(data: SwitchBookData?)
    fun updateSelection(type: Int, grade: Int, term: Int)
}
