/*
 * Contract for a composition type screen. The type list is optional and returns null unless
 * overridden.
 */
package com.belvatia.activity.ui.composition.list

import com.belvatia.activity.data.model.tools.CompositionHomeBean
import com.belvatia.activity.ui.base.Startable

interface CompositionTypeView : Startable {
    fun getType(): Int
    fun getTypeList(): List<CompositionHomeBean.TypeData>? { return null }
    fun setTitle(title: String)
    fun setLoading(loading: Boolean)
}
