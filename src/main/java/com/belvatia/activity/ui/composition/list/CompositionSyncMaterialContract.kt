/*
 * Startable presenter contract with two requests: composition info, and a paged composition list.
 */
package com.belvatia.activity.ui.composition.list

import com.belvatia.activity.ui.base.Startable

interface CompositionSyncMaterialContract : Startable {
    fun requestCompositions(refresh: Boolean)
    fun requestSyncCompositionList(refresh: Boolean, isFirstReq : Boolean)
}
