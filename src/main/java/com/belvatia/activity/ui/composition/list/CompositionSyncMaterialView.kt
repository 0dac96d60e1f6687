/*
 * Screen side of the sync-material presenter: it takes prebuilt items, an append flag, a tutor
 * flag, load errors and a title.
 */
package com.belvatia.activity.ui.composition.list

import com.belvatia.activity.ui.base.BaseView
import com.belvatia.activity.ui.composition.list.CompositionSyncMaterialAdapter.SyncMaterialItem

interface CompositionSyncMaterialView : BaseView {
    fun showLoadError()

    fun showCompositionItems(isAppend: Boolean, items: List<SyncMaterialItem>, isFirstReq: Boolean, hasTutor:Boolean)
    fun setToolbarTitle(title:String)
}
