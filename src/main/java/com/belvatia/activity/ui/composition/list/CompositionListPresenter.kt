/*
 * Drives the composition list screen. start reads the launching intent to pick a mode: hot-word
 * search when there is no title, title listing, or a type taken from an int extra. setLoading then
 * requests pages from CompositionRepository and pushes the results or errors to the view. type,
 * keyword, page and firstPage are shared between these calls. Requests go out only once keyword is
 * set, and setTitle supplies it in hot-word mode. The material mode makes no request and only
 * shows typeDataList.
 */
package com.belvatia.activity.ui.composition.list

import android.content.Context
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.tools.CompositionHomeBean
import com.belvatia.activity.data.model.tools.CompositionListBean
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.http.repository.CompositionRepository
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.mainScope
import com.belvatia.activity.showToast
import com.belvatia.activity.utils.GradeManager
import com.belvatia.activity.utils.NetworkUtils
import kotlinx.coroutines.launch

class CompositionListPresenter(private val context: Context?, private val view: CompositionSearchView) : CompositionTypeView {

    private var title: String? = null
    private var keyword: String? = null
    private var typeDataList: List<CompositionHomeBean.TypeData>? = null

    /**
     * Mode values compared with type; a type read from the intent that matches none of them makes
     * setLoading send no request.
     */
    private val TYPE_HOT_WORD = 1
    private val TYPE_TITLE = 2
    private val TYPE_MATERIAL = 3

    /**
     * The empty state is shown only when the first page of a fresh load comes back with no items.
     */
    private var firstPage = true
    /**
     * Next page to request; it goes up by one after each displayed result.
     */
    private var page = 1
    private var type = 2

    /**
     * In hot-word mode the key becomes the keyword and a fresh load starts from page 1; in
     * material mode only the type list is shown again; in title mode the key is only displayed.
     */
    override fun setTitle(key: String) {
        if (key.isEmpty()) {
            context?.showToast("搜索关键词为空")
            return
        }
        view.showSearchKey(key)
        if (type == TYPE_HOT_WORD) {
            this.keyword = key
            setLoading(false)
        }
        if (type == TYPE_MATERIAL) {
            setLoading(false)
        }
    }

    override fun getType(): Int {
        return type
    }

    override fun start() {
        // Visitors use the temporary grade instead of the account grade.
        GradeManager.grade = if (AppLike.instance.isVisitor) AppLike.instance.tempGrade else AppLike.instance.grade

        // If the view is not a CompositionListActivity, start sets no mode and loads nothing.
        val activity = view as? CompositionListActivity
        activity?.run {
            val titleExtra = intent.getStringExtra("title")
            this@CompositionListPresenter.title = titleExtra
            if (titleExtra.isNullOrEmpty()) {
                // Without a title, keyword stays null, so setLoading does nothing until setTitle
                // provides a key.
                page = 0
                type = TYPE_HOT_WORD
                loadHotWordList()
                view.showEmptyState()
                view.showContent()
            } else {
                page = 1
                type = TYPE_TITLE
                // The keyword comes from the title unless a "real_key" extra is present; for
                // example "成语故事" maps to "成语".
                keyword = getCategory(this@CompositionListPresenter.title!!)
                if (intent.getStringExtra("real_key") != null){
                    keyword = intent.getStringExtra("real_key")
                }
                var name = "范文赏析"
                // A nonzero "type" extra replaces TYPE_TITLE and changes the toolbar name.
                if (intent.getIntExtra("type", 0) != 0){
                    type = intent.getIntExtra("type", 0)
                    name = "写作素材"
                }
                view.setToolbarTitle(name)
                typeDataList = intent.getParcelableArrayListExtra("materialList")
                setLoading(false)
            }
        }
    }

    override fun getTypeList(): List<CompositionHomeBean.TypeData>? {
        return typeDataList
    }

    /**
     * The first match in this order wins, so "名人好词" gives "好词"; a title containing none of the
     * three words gives "哲理".
     */
    private fun getCategory(title: String): String {
        return when {
            title.contains("好词") -> "好词"
            title.contains("成语") -> "成语"
            title.contains("名人") -> "名人"
            else -> "哲理"
        }
    }

    private fun loadHotWordList() {
        mainScope(view as CompositionListActivity).launch {
            val resource = CompositionRepository.instance.getSearchHotWordList()
            if (resource.isSuccess()) {
                resource.value?.run {
                    view.showHotWords(this)
                }
            }
            // On failure the view receives null.
            resource.exception?.run {
                view.showHotWords(null)
            }
        }
    }

    /**
     * A false pullToRefresh starts a fresh load from page 1 with the loading state shown; a true
     * one requests the current page and passes the flag on to showCompositionList.
     */
    override fun setLoading(pullToRefresh: Boolean) {
        if (type == TYPE_MATERIAL) {
            view.showTypes(typeDataList)
            view.showContent()
            return
        }
        // With a null keyword nothing is requested and no loading state is shown.
        keyword?.run {
            val onSuccess: (CompositionListBean.CompositionListData) -> Unit = { compositions ->
                if (firstPage && isNullOrEmpty(compositions.itemList)) {
                    view.showEmpty()
                } else {
                    firstPage = false
                    page++
                    view.showContent()
                    view.showCompositionList(pullToRefresh, compositions)
                    view.showLoadError()
                }
            }

            val onError: (ApiException) -> Unit = {
                if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
                    view.showNetworkUnavailable()
                } else {
                    if (!pullToRefresh) {
                        view.showError()
                    } else {
                        view.showLoadError()
                    }
                }
            }

            // A fresh load resets firstPage, so an empty result can show the empty state again.
            if (!pullToRefresh) {
                firstPage = true
                view.showContentLoading()
            }
            // The when has no else branch, so any other type value sends no request.
            when (type) {
                TYPE_TITLE -> {
                    if (!pullToRefresh) {
                        page = 1
                    }
                    CompositionRepository.instance.getCompositions(
                            view as CompositionListActivity, this, page, onSuccess, onError)
                }
                TYPE_HOT_WORD -> {
                    if (!pullToRefresh) {
                        page = 1
                    }
                    CompositionRepository.instance.searchCompositions(
                            view as CompositionListActivity, this, page, onSuccess, onError)
                }
                TYPE_MATERIAL -> {
                    if (!pullToRefresh) {
                        page = 1
                    }
                    CompositionRepository.instance.getCompositionByMaterial(
                            view as CompositionListActivity, this, page, onSuccess, onError)
                }
            }
        }
    }
}
