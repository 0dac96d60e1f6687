/*
 * View contract through which the base activity gets its adapter, item rules and data start.
 */
package com.belvatia.activity.ui.index.base

import com.belvatia.activity.ui.base.BaseView

interface CatalogView<D, A>:BaseView {
    fun getHeaderConfig(): CatalogHeader
    fun initData()
    fun createAdapter(): A
    fun canOpenItem(item: D): Boolean
    fun openItem(item: D, position: Int)
}
