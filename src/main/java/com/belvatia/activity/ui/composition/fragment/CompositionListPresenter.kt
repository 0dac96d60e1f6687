/*
 * Loads pages of compositions for one material key and passes the results to the fragment's list
 * view. start reads the key from the fragment's arguments and requests the first page.
 * setLoading(false) restarts at page 1 with a full-screen loading state, while setLoading(true)
 * asks for the next page. Each successful non-empty response advances page, so page holds the next
 * page to fetch.
 */
package com.belvatia.activity.ui.composition.fragment

import android.content.Context
import com.belvatia.activity.http.repository.CompositionRepository
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.ui.composition.list.CompositionSearchView
import com.belvatia.activity.ui.composition.list.CompositionTypeView
import com.belvatia.activity.utils.NetworkUtils

class CompositionListPresenter (private val context: Context?,
                                private val view: CompositionSearchView): CompositionTypeView {

    private var realKey: String? = null

    private var firstPage = true
    private var page = 1

    override fun getType(): Int {
        return 3
    }

    override fun start() {
        (view as? CompositionMaterialSingleFragment)?.arguments?.let {
            realKey = it.getString("real_key")
        }
        setLoading(false)
    }

    override fun setLoading(loadMore: Boolean) {
        // With no key nothing is requested, and the view stays in its previous state.
        realKey?.let {
            if (!loadMore) {
                view.showContentLoading()
                page = 1
            }
            CompositionRepository.instance.getCompositionByMaterial(view as CompositionMaterialSingleFragment, it, page,
                    { compositions ->
                        if (firstPage && compositions.itemList.isNullOrEmpty()) view.showEmpty()
                        else {
                            firstPage = false
                            page++
                            view.showContent()
                            view.showCompositionList(loadMore, compositions)
                            view.showLoadError()
                        }
                    }) { error ->
                if (context != null && !NetworkUtils.isNetworkAvailable(context))
                    view.showNetworkUnavailable()
                else if (!loadMore)
                    view.showError()
                else view.showLoadError()
            }
        }
    }

    override fun setTitle(key: String) {

    }
}
