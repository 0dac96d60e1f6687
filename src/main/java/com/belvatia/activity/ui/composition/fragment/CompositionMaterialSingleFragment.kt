/*
 * Shows a paged list of compositions for one material key and opens a chosen one in the in-app
 * browser. newInstance stores the key in the arguments. onViewCreated builds a
 * CompositionListPresenter, which reads that key and starts the first load, and the presenter then
 * calls back into showCompositionList, showLoadError and the loading-layout states. Scrolling to
 * the end triggers onLoadMoreRequested, and the retry button reloads from the first page. The
 * adapter is created on the first results and reused afterwards.
 */
package com.belvatia.activity.ui.composition.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.tools.CompositionListBean
import com.belvatia.activity.net.WebUrls
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.composition.list.CompositionListAdapter
import com.belvatia.activity.ui.composition.list.CompositionSearchView
import com.belvatia.activity.ui.composition.list.CompositionTypeView
import com.belvatia.activity.ui.login.onestep.ShanyanLoginHelper
import com.belvatia.activity.widget.LoadingLayout
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_composition_list.*

/**
 * @description 素材作文单独fragment
 **/
class CompositionMaterialSingleFragment: BaseFragment(),
        CompositionSearchView,
        BaseQuickAdapter.RequestLoadMoreListener {

    override val loadingLayout: LoadingLayout? get() = loadingLl

    override fun showEmptyState() {

    }

    private var presenter: CompositionTypeView ?= null

    private var adapter : CompositionListAdapter? = null

    override fun setToolbarTitle(title: String) {

    }

    // Both visibility changes clear the loading indicator that a visitor's item tap may have shown
    // before login.
    override fun onInvisible() {
        super.onInvisible()
        hideLoading()
    }

    override fun onLoadMoreRequested() {
        presenter?.apply {
            setLoading(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingLayout?.apply {
            setEmptyImageRes(R.mipmap.ic_empty_books)
        }

        loadingLayout?.apply {
            setRetryClickListener(View.OnClickListener {
                presenter?.apply {
                    setLoading(false)
                }
            })
        }

        //初始化
        presenter = CompositionListPresenter(context,this)
        // start reads the arguments set by newInstance, so the fragment has to be created through
        // newInstance for anything to load.
        presenter?.start()

        //初始化RV
        rv_composition.layoutManager = LinearLayoutManager(context)
        loadingLayout?.apply {
            setEmptyText("老师正在抓紧录制中...")
        }
    }

    override fun provideLayout(): Int {
        return R.layout.fragment_composition_list
    }

    override fun onVisible() {
        super.onVisible()
        hideLoading()
    }

    // The adapter and its click and load-more listeners are set up only once. A first-page result
    // (loadMore false) replaces the data, and a load-more result appends to it.
    override fun showCompositionList(loadMore: Boolean, compositions: CompositionListBean.CompositionListData) {
        if (adapter == null) {
            adapter = CompositionListAdapter(ArrayList())
            adapter?.apply {
                // Visitors are sent to one-step login instead of opening the item. Locked items
                // need VIP; any other item opens a URL built from its id.
                setOnItemClickListener { _, _, position ->
                    if (AppLike.instance.isVisitor) {
                        showLoading()
                        ShanyanLoginHelper.instance.login()
                    } else {
                        adapter?.getItem(position)?.let {
                            if (it.locked && !AppLike.instance.isVip) {
                                MessageDialog(context!!).apply {
                                    setTitle("学习提醒")
                                    setMessage("开通VIP会员，所有作文全部解锁")
                                    setLeftButton("再考虑一下", null)
                                    setRightButton("开通VIP",
                                            View.OnClickListener { BrowserActivity.start(this@CompositionMaterialSingleFragment.context, WebUrls.vipCenterUrl(4), null) }
                                    )
                                }.show()
                            } else {
                                BrowserActivity.start(context, WebUrls.buildCompositionListUrl(it.id, 2, activity))
                            }
                        }
                    }

                }
            }
            adapter?.setOnLoadMoreListener(this,rv_composition)
            rv_composition.adapter = adapter
        }
        if (!loadMore) adapter?.data?.clear()
        adapter?.addData(compositions.itemList)
        // Load-more stays on only while a page returns at least 10 items; for example, a page of 7
        // items ends paging.
        adapter?.setEnableLoadMore(compositions.itemList.size >= 10)
    }

    // Marks the current load-more as finished in the adapter, so scrolling can request another
    // one.
    override fun showLoadError() {
        adapter?.loadMoreComplete()
    }

    companion object {
        fun newInstance(realId: String): CompositionMaterialSingleFragment{
            val fragment = CompositionMaterialSingleFragment()
            val bundle = Bundle()
            bundle.putString("real_key", realId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
