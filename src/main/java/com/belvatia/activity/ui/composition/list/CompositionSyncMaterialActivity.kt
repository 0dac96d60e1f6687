/*
 * Shows a list of composition items in a RecyclerView, with a presenter doing the fetching and
 * calling back into this screen. The first call to showCompositionItems builds the adapter; later
 * calls replace or append rows. Tapping a row opens that item's composition page in
 * BrowserActivity, and scrolling to the end asks the presenter for more. Both retry buttons ask
 * for the list again, and the loading layout shows an empty state when there is nothing.
 */
package com.belvatia.activity.ui.composition.list

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvatia.activity.R
import com.belvatia.activity.net.WebUrls
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.activity.widget.LoadingLayout
import kotlinx.android.synthetic.main.activity_composition_sync_material.*

class CompositionSyncMaterialActivity: BaseActivity(), CompositionSyncMaterialView, BaseQuickAdapter.RequestLoadMoreListener {

    companion object

    private var presenter: CompositionSyncMaterialContract? = null
    private var adapter: CompositionSyncMaterialAdapter? = null

    // Drops non-breaking space entities, then script and style blocks with their contents, then
    // any other tag, then all whitespace, so "<p>a b</p>" becomes "ab".
    private fun String.stripHtml(): String {
        return replace("&nbsp;", "")
                .replace("<script[^>]*?>[\\s\\S]*?<\\/script>".toRegex(), "")
                .replace("<style[^>]*?>[\\s\\S]*?<\\/style>".toRegex(), "")
                .replace("<[^>]+>".toRegex(), "")
                .replace("\\s*|\t|\r|\n".toRegex(), "")
                .trim { it <= ' ' }
    }

    // The adapter and its listeners are set up only once and then reused. A false isRefresh clears
    // the old rows so the new list replaces them; true appends it.
    override fun showCompositionItems(isRefresh: Boolean, compositions: List<CompositionSyncMaterialAdapter.SyncMaterialItem>, hasTutor: Boolean, isLoadMoreEnd: Boolean) {
        if (adapter == null) {
            adapter = CompositionSyncMaterialAdapter(this, arrayListOf())
            adapter?.setOnItemClickListener { adapter, _, position ->
                (adapter?.data?.get(position) as? CompositionSyncMaterialAdapter.SyncMaterialItem)?.item?.let { item ->
                    BrowserActivity.start(this@CompositionSyncMaterialActivity, WebUrls.buildCompositionPageUrl(item.id.toString(), 1, this@CompositionSyncMaterialActivity))
                }
            }
            adapter?.urlClickListener = { _ ->
            }
            // Rebinds only the toggled row, so the list keeps its scroll position.
            adapter?.toggleListener = { _, position ->
                this.adapter?.notifyItemChanged(position)
            }
            adapter?.setOnLoadMoreListener(this, rv_composition)
            rv_composition.adapter = adapter
        }
        if (!isRefresh) {
            adapter?.data?.clear()
        }
        // Without a tutor, a page of fewer than 20 items ends load-more. With a tutor, load-more
        // is left as it was and only the height check runs.
        if (!hasTutor) {
            adapter?.setEnableLoadMore(compositions.size >= 20)
        } else {
            checkItemOverflow(compositions)
        }
        adapter?.addData(compositions)
    }

    override fun showLoadError() {
        // Only stops the load-more spinner, so the footer can start a new request.
        adapter?.loadMoreComplete()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("同步课作文页")
        setRetryClickListener(View.OnClickListener {
            presenter?.requestCompositions(false)
        })
        getLoadingLayout()?.setEmptyImageRes(com.belvatia.xxb.composition.R.mipmap.ic_empty_search)
        getLoadingLayout()?.setRetryClickListener(View.OnClickListener {
            presenter?.requestCompositions(false)
        })
        presenter = CompositionSyncMaterialPresenter(this, this)
        presenter?.start()
        // The adapter is attached later, when the first items arrive.
        rv_composition.layoutManager = LinearLayoutManager(this)
        getLoadingLayout()?.setEmptyText("老师正在抓紧录制中...")
    }

    // Checks only the first item that has a tutor. Its overflow flag is set when the image alone,
    // or the image plus the estimated text, is taller than the item's limit.
    private fun checkItemOverflow(list: List<CompositionSyncMaterialAdapter.SyncMaterialItem>?) {
        list?:return
        list.firstOrNull { it.tutor != null }
            ?.tutor?.let {
                val realHeight = it.imageRealHeight
                if (realHeight > it.itemLimitHeight) {
                    it.isOverItemLimitHeight = true
                    return
                }
                // Every line of text is assumed to be 20dp high.
                val lineHeight = DimensionUtils.dpToPx(20f)
                val des = it.tutor.stripHtml()
                // The width of one U+3000 ideographic space serves as the width of every
                // character. It is measured on a row of its own, as the list's rows may not be
                // bound yet.
                val oneWidth = layoutInflater.inflate(com.belvatia.xxb.composition.R.layout.layout_composition_sync_material_intro, null)
                    .findViewById<TextView>(R.id.sync_composition_item_des)?.paint?.measureText("\u3000")?.toInt()
                ?:0
                // estimated number of lines the description text takes
                val desLines = des.length * oneWidth / ScreenUtils.getScreenWidth()
                // Integer division drops the last partial line. For example, 60 characters at 40px
                // on a 1080px screen give 2400/1080 = 2 lines, or 120px at 3x density. With a
                // 300px image and a 400px limit, the total of 420 sets the flag. If the
                // measurement fails, the width is 0, so only the image counts.
                val textHeight = lineHeight * desLines
                val totalHeight = realHeight + textHeight
                if (totalHeight > it.itemLimitHeight) {
                    it.isOverItemLimitHeight = true
                }
            }
    }

    override fun provideLayout(): Int {
        return com.belvatia.xxb.composition.R.layout.activity_composition_sync_material
    }

    override fun enableMultiStatus() = false

    override fun enableShadow() = false
    override fun onLoadMoreRequested() {
        // The next page comes back through showCompositionItems.
        presenter?.requestSyncCompositionList(true, false)
    }

    override fun getLoadingLayout(): LoadingLayout? {
        // onCreate uses this layout to set the empty image, the empty text and the retry action.
        return loadingLl
    }
}
