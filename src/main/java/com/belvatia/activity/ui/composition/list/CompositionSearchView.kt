/*
 * Callbacks a composition search screen implements to show its results. Search key, hot words and
 * types have empty default bodies, so an implementer overrides only those it uses.
 */
package com.belvatia.activity.ui.composition.list

import com.belvatia.activity.data.model.tools.CompositionHomeBean
import com.belvatia.activity.data.model.tools.CompositionListBean
import com.belvatia.activity.data.model.tools.SearchHotWordBean
import com.belvatia.activity.ui.base.BaseView

interface CompositionSearchView : BaseView {

    fun showSearchKey(key : String){

    }

    fun showHotWords(bean : SearchHotWordBean?) {

    }

    fun showCompositionList(isFirstPage : Boolean, data :CompositionListBean.CompositionListData)

    fun showTypes(types : List<CompositionHomeBean.TypeData>?) {

    }

    fun showEmptyState()

    fun showLoadError()

    fun setToolbarTitle(title : String)
}
