/*
 * Shows compositions either as a searchable, paged list or, when the presenter reports type 3, as
 * tabs over a ViewPager built from the presenter's type list. A CompositionListPresenter drives
 * the screen through callbacks. showEmptyState installs the search toolbar and the history and
 * hot-word panels, showCompositionList fills or extends the RecyclerView, showSearchKey records a
 * keyword, and showHotWords fills the hot tags. History is kept in AppKvStore as one string joined
 * by historySeparator, most recent first. Both tag panels are trimmed by measuring each tag's
 * pixel width against maxLineWidth inside a post on hold_item_tv.
 */
package com.belvatia.activity.ui.composition.list

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.data.model.tools.CompositionHomeBean
import com.belvatia.activity.data.model.tools.CompositionListBean
import com.belvatia.activity.data.model.tools.SearchHotWordBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.net.WebUrls
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.login.onestep.ShanyanLoginHelper
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.activity.utils.keyboard.KeyboardHelper2
import com.belvatia.activity.widget.HistorySearchItem
import com.belvatia.activity.widget.LoadingLayout
import com.belvatia.activity.widget.dialog.ClearSearchHistoryDialog
import com.belvatia.activity.widget.dialog.MessageDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.activity_composition_list.*
import kotlinx.android.synthetic.main.layout_toolbar_search_composition.*

class CompositionListActivity : BaseActivity(), CompositionSearchView, BaseQuickAdapter.RequestLoadMoreListener {
    // Declared as CompositionTypeView but assigned a CompositionListPresenter in onCreate; every
    // access uses ?. because it is null before that.
    private var presenter: CompositionTypeView? = null
    private var compositionAdapter: CompositionListAdapter? = null

    // Both tag adapters are created only in initSearchHoldLayout, so until then (and always for
    // type 3) their notifyDataChanged calls do nothing.
    private var historyAdapter: TagAdapter<String>? = null
    private var hotAdapter: TagAdapter<String>? = null
    // Running pixel width of the current tag line and the number of line wraps counted so far; the
    // history pair is reset in loadSearchHistory, while the hot pair is only ever increased here.
    private var historyLineWidth = 0
    private var historyLineCount = 0
    private var hotLineWidth = 0
    private var hotLineCount = 0
    // Backing list of historyAdapter: the leading part of historyKeywords that fits before the
    // second wrap. The adapter holds this list, so it is changed in place and never reassigned.
    val displayedHistory = ArrayList<String>()
    // joins the search history entries into one stored string
    private val historySeparator = "!&!L^&"
    // Full history in most-recent-first order, mirroring the stored string.
    private val historyKeywords = ArrayList<String>()
    // Backing list of hotAdapter, filled the same way as displayedHistory.
    val hotKeywords = ArrayList<String>()
    // Screen width minus 16dp on each side, fixed when the activity is constructed; e.g. 1080px at
    // density 3 gives 1080 - 48*2 = 984px.
    private val maxLineWidth = ScreenUtils.getScreenWidth() - DimensionUtils.dpToPx(16f) * 2

    companion object {
        /**
         * Does nothing for a null context; only the title extra is set.
         */
        fun start(context: Context?, title: String?) {
            if (context == null) return
            Intent(context, CompositionListActivity::class.java).apply {
                putExtra("title", title)
                context.startActivity(this)
            }
        }
        /**
         * The as? cast passes null for materialList when the given List is not an ArrayList.
         */
        fun startWithParams(context: Context?, title: String?, realId: String, type: Int?, materialList: List<CompositionHomeBean.TypeData>?) {
            if (context == null) return
            Intent(context, CompositionListActivity::class.java).apply {
                    putExtra("title", title)
                    putExtra("real_key", realId)
                    putExtra("type", type)
                    putExtra("materialList", materialList as? ArrayList<CompositionHomeBean.TypeData>)
                }.also { context.startActivity(it)}
        }
    }


    // The presenter is created and started before updateContentVisibility, which reads the
    // presenter's type to pick the visible container.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("作文列表页")
        getLoadingLayout()?.setEmptyImageRes(com.belvatia.xxb.composition.R.mipmap.practise_empty_search_ic)
        // Retry asks the presenter to load with false, where load-more passes true.
        getLoadingLayout()?.setRetryClickListener {
            presenter?.setLoading(false)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        presenter = CompositionListPresenter(this, this)
        presenter?.start()
        rv_composition.layoutManager = LinearLayoutManager(this)
        getLoadingLayout()?.setEmptyText("没有你要查询的内容，请重新搜索")
        updateContentVisibility()
    }

    override fun getLoadingLayout(): LoadingLayout? {
        return loadingLl
    }

    override fun onLoadMoreRequested() {
        presenter?.setLoading(true)
    }

    // For type 3 the list data is ignored and only the tabs are rebuilt. Otherwise the adapter is
    // created on the first call, the history panel is hidden, and items are added. When refresh is
    // false, the old items are cleared first; when it is true, the page is appended.
    override fun showCompositionList(refresh: Boolean, compositionListData: CompositionListBean.CompositionListData) {
        if (presenter?.getType() == 3) {
            setupCompositionTabs()
            return
        }
        if (compositionAdapter == null) {
            compositionAdapter = CompositionListAdapter(ArrayList())
            // Visitors get a loading view and the one-step login and nothing else. Locked items
            // for non-VIP users open a dialog leading to the VIP page, and the rest open the
            // composition page in BrowserActivity.
            compositionAdapter?.setOnItemClickListener { _, _, position ->
                if (AppLike.instance.isVisitor) {
                    showLoading()
                    ShanyanLoginHelper.instance.login(showLogo = false)
                    return@setOnItemClickListener
                }
                val item = compositionAdapter?.getItem(position) ?: return@setOnItemClickListener
                if (item.locked && !AppLike.instance.isVip) {
                    val messageDialog = MessageDialog(this)
                    messageDialog.setTitle("学习提醒")
                    messageDialog.setMessage("开通VIP会员，所有作文全部解锁")
                    messageDialog.setLeftButton("再考虑一下", null)
                    messageDialog.setRightButton("开通VIP") {
                        BrowserActivity.start(this, WebUrls.vipCenterUrl(4), null)
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    }
                    messageDialog.show()
                } else {
                    BrowserActivity.start(this, WebUrls.buildCompositionPageUrl(item.id.toString(), 1, this))
                }
            }
            // Registers this activity, so reaching the list's end calls onLoadMoreRequested and
            // then presenter.setLoading(true).
            compositionAdapter?.setOnLoadMoreListener(this, rv_composition)
            rv_composition.adapter = compositionAdapter
        }
        setHistoryVisible(false)
        if (!refresh) {
            compositionAdapter?.data?.clear()
        }
        compositionAdapter?.addData(compositionListData.itemList)
        // A page shorter than 10 items ends paging: e.g. 7 items switch load-more off, while 10
        // keep it on.
        compositionAdapter?.setEnableLoadMore(compositionListData.itemList.size >= 10)
        KeyboardHelper2.hideKeyboard(this)
    }

    // Returns unchanged when the presenter or its type list is null. setupWithViewPager creates
    // one tab per pager page, and each tab then gets a custom view named from types[tabIndex], so
    // the pager's page count must not exceed the type list size.
    private fun setupCompositionTabs() {
        val types = presenter?.getTypeList() ?: return
        composition_page?.adapter = CompositionTypePagerAdapter(supportFragmentManager, types)

        // 为TabLayout的tab设置title
        composition_tab?.setupWithViewPager(composition_page)
        composition_tab?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.let { setTabStyle(it, false) }
            }

            @SensorsDataInstrumented
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.let { setTabStyle(it, true) }
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
            }
        })
        // The tab at index 0 starts styled as selected; later changes are restyled by the listener
        // above.
        for (tabIndex in 0 until composition_tab.tabCount) {
            composition_tab?.getTabAt(tabIndex)?.customView = createTabView(tabIndex,tabIndex==0,types[tabIndex].typeName)
        }
    }
    // Clicking the custom view's container switches the pager page directly, and the tab listener
    // then restyles the old and new tabs.
    private fun createTabView(position: Int, isSelected:Boolean,name:String): View {
        val tabView = LayoutInflater.from(this).inflate(com.belvatia.xxb.composition.R.layout.layout_composition_material_tab_item, null)
        tabView.findViewById<TextView>(R.id.composition_tab_item_tv)!!.text = name
        tabView.findViewById<ConstraintLayout>(R.id.composition_tab_item_cl)!!.setOnClickListener {
            composition_page?.setCurrentItem(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        setTabStyle(tabView,isSelected)
        return tabView
    }
//根据点击的tab设置style为选中、默认
    private fun setTabStyle(parent: View,isSelected:Boolean){
        var textSize = 16f
        var textColor = com.belvatia.xxb.composition.R.color.gray_99
        if(isSelected){
            textSize = 20f
            textColor = com.belvatia.xxb.composition.R.color.black_1a
            parent.findViewById<TextView>(R.id.composition_tab_item_tv)?.setTypeface(Typeface.DEFAULT_BOLD)
        }else{
            parent.findViewById<TextView>(R.id.composition_tab_item_tv)?.setTypeface(Typeface.DEFAULT)
        }
        parent.findViewById<TextView>(R.id.composition_tab_item_tv)!!.setTextColor(ContextCompat.getColor(this,textColor))
        parent.findViewById<TextView>(R.id.composition_tab_item_tv)!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize)
        parent.findViewById<View>(R.id.composition_tab_item_ind)!!.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
    }
    // Moves an existing key to the front or inserts a new one there, then rewrites the whole
    // stored string. E.g. [a, b, c] with key b becomes [b, a, c], stored as b, separator, a,
    // separator, c. A single entry is stored with no separator, and the list has no size cap here.
    override fun showSearchKey(key: String) {
        val contain = historyKeywords.contains(key)
        if (contain) {
            historyKeywords.remove(key)
            historyKeywords.add(0, key)
        } else {
            historyKeywords.add(0, key)
        }
        val sb = StringBuilder()
        historyKeywords.forEachIndexed { index, s ->
            sb.append(s)
            if (index < historyKeywords.size - 1) {
                sb.append(historySeparator)
            }
        }
        AppKvStore.setRecodeUserSearchCompositionWord(sb.toString())
    }

    // Only stops the load-more spinner; items already loaded stay.
    override fun showLoadError() {
        compositionAdapter?.loadMoreComplete()
    }
    override fun onResume() {
        super.onResume()
        // Clears the loading view shown before the visitor login when the user returns to this
        // screen.
        hideLoading()
    }
    // Null or empty data hides the hot panel. Otherwise each word is measured inside the post, and
    // words are added only while fewer than two wraps have been counted; words after the second
    // wrap are left out.
    override fun showHotWords(bean: SearchHotWordBean?) {
        if (bean?.data.isNullOrEmpty()) {
            search_hot_cl?.visibility = View.GONE
            return
        }
        hold_item_tv?.post {
            bean?.data?.forEach {
                calcHotItemWidth(it.keyWords, hold_item_tv?.paint)
                if (isHotMultiLine()) {
                    search_hot_cl?.visibility = View.VISIBLE
                    hotAdapter?.notifyDataChanged()
                } else {
                    hotKeywords.add(it.keyWords)
                }
            }
            hotAdapter?.notifyDataChanged()
            search_hot_cl?.visibility = View.VISIBLE
        }
    }

    // Item width is 2*4dp margin plus the text width plus 2*10dp padding. At density 3, a 100px
    // word gives 24 + 100 + 60 = 184px. A null paint counts the text as 0.
    private fun calcHotItemWidth(content: String, paint: Paint?): Int {
        // padding 10dp，左右两个10dp
        val hotContentWidth = DimensionUtils.dpToPx(10f) * 2
        // margin 4dp左右
        val hotMarginWidth = DimensionUtils.dpToPx(4f) * 2
        val hotItemContentWidth = paint?.measureText(content)?.toInt() ?: 0
        val hotItemWidth = hotMarginWidth + hotItemContentWidth + hotContentWidth
        // 计算是否是新的一行
        if (hotLineWidth + hotItemWidth >= maxLineWidth) {
            hotLineCount++
            hotLineWidth = 0
        } else {
            hotLineWidth += hotItemWidth
        }
        return hotItemWidth
    }

    // True after two wraps, i.e. once a third line would start.
    private fun isHotMultiLine(): Boolean {
        return hotLineCount >= 2
    }

    // For type 3 the whole panel is hidden and neither adapter is created.
    private fun initSearchHoldLayout() {
        if (presenter?.getType() == 3) {
            search_hold_cl?.visibility = View.GONE
            return
        }
        delete_search_history_iv?.setOnClickListener {
            val dialog = ClearSearchHistoryDialog(this)
            // After confirming, history is reloaded from AppKvStore, which hides the section when
            // the stored string is empty.
            dialog.onConfirm = {
                loadSearchHistory()
            }
            dialog.show()
            KeyboardHelper2.hideKeyboard(this)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        historyAdapter = object : TagAdapter<String>(displayedHistory){
            override fun getView(parent: FlowLayout?, position: Int, content: String?): View {
                return createHistoryTag(content)
            }
        }
        history_flow_ll?.adapter = historyAdapter
        // A tag click writes the word into et_search and clicks tv_search, so it follows the same
        // presenter.setTitle path as a typed search.
        history_flow_ll?.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                et_search?.setText(displayedHistory[position])
                tv_search?.performClick()
                KeyboardHelper2.hideKeyboard(this@CompositionListActivity)
                return true
            }
        })
        hotAdapter = object : TagAdapter<String>(hotKeywords){
            override fun getView(parent: FlowLayout?, position: Int, content: String?): View {
                return createHistoryTag(content)
            }
        }
        hot_flow_ll?.adapter = hotAdapter
        hot_flow_ll?.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                et_search?.setText(hotKeywords[position])
                tv_search?.performClick()
                KeyboardHelper2.hideKeyboard(this@CompositionListActivity)
                return true
            }
        })
    }

    // Builds the tag view used by both panels.
    private fun createHistoryTag(content: String?): View {
        val tagLp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val dp4 = DimensionUtils.dpToPx(4f)
        val dp10 = DimensionUtils.dpToPx(10f)
        tagLp.setMargins(dp4, 0, dp4, dp10)
        return HistorySearchItem(this).apply {
            setContent(content)
        }
    }

    // Showing the history hides the hot panel and reloads history; hiding only affects
    // search_hold_cl.
    private fun setHistoryVisible(visible: Boolean) {
        if (visible) {
            search_hold_cl?.visibility = View.VISIBLE
            search_hot_cl?.visibility = View.GONE
            loadSearchHistory()
        } else {
            search_hold_cl?.visibility = View.GONE
        }
    }

    private fun hasMultiLineHistory(): Boolean {
        return historyLineCount >= 2
    }

    private fun loadSearchHistory() {
        val recodeUserSearchCompositionWord = AppKvStore.getRecodeUserSearchCompositionWord()
        // When nothing is stored (e.g. after clearing), the history section is hidden and the kept
        // keywords go too, so a later search does not store them again.
        if (recodeUserSearchCompositionWord.isNullOrEmpty()) {
            historyKeywords.clear()
            search_history_cl?.visibility = View.GONE
            return
        }
        // Counters are reset so each reload measures from an empty first line.
        historyKeywords.clear()
        displayedHistory.clear()
        historyLineCount = 0
        historyLineWidth = 0
        // Splitting on the same separator used by showSearchKey restores the most-recent-first
        // order.
        historyKeywords.addAll(recodeUserSearchCompositionWord.split(historySeparator))
        // Uses the same rule as the hot words: only entries measured before the second wrap reach
        // displayedHistory.
        hold_item_tv?.post {
            historyKeywords.forEach {
                calcHistoryItemWidth(it, hold_item_tv?.paint)
                if (hasMultiLineHistory()) {
                    search_history_cl?.visibility = View.VISIBLE
                    historyAdapter?.notifyDataChanged()
                } else {
                    displayedHistory.add(it)
                }
            }
            search_history_cl?.visibility = View.VISIBLE
            historyAdapter?.notifyDataChanged()
        }
    }

    // Same width formula as calcHotItemWidth, but it updates the history counters.
    private fun calcHistoryItemWidth(content: String, paint: Paint?): Int {
        // padding 10dp，左右两个10dp
        val keywordPadding  = DimensionUtils.dpToPx(10f) * 2
        // margin 4dp左右
        val keywordMargin = DimensionUtils.dpToPx(4f) * 2
        val keywordContentWidth = paint?.measureText(content)?.toInt() ?: 0
        val showKeywordWidth = keywordMargin + keywordContentWidth + keywordPadding
        // 计算是否是新的一行
        if (historyLineWidth + showKeywordWidth >= maxLineWidth) {
            historyLineCount++
            historyLineWidth = 0
        } else {
            historyLineWidth += showKeywordWidth
        }
        return showKeywordWidth
    }

    override fun enableMultiStatus(): Boolean {
        return false
    }

    override fun enableShadow(): Boolean {
        return false
    }

    override fun provideLayout(): Int {
        return com.belvatia.xxb.composition.R.layout.activity_composition_list
    }

    // Only type 3 acts; the types argument is unused because the tabs read
    // presenter.getTypeList().
    override fun showTypes(types: List<CompositionHomeBean.TypeData>?) {
        if (presenter?.getType() == 3) {
            setupCompositionTabs()
        }
    }

    // Replaces the toolbar with the search layout; the search button and the keyboard's search
    // action both send the current text to presenter.setTitle.
    override fun showEmptyState() {
        val view = LayoutInflater.from(this).inflate(com.belvatia.xxb.composition.R.layout.layout_toolbar_search_composition, null)
        setCustomToolbarWithBack(view)
        tv_search.visibility = View.VISIBLE
        tv_search.setOnClickListener {
            presenter?.setTitle(et_search.text.toString())
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        et_search.setClickSearchBack {
            presenter?.setTitle(et_search.text.toString())
        }
        KeyboardHelper2.showKeyboard(et_search)
        // Must run before setHistoryVisible(true), so historyAdapter exists when loadSearchHistory
        // notifies it.
        initSearchHoldLayout()
        setHistoryVisible(true)
    }
    // Type 3 shows the pager container; otherwise the list container is shown and the pager
    // container is hidden.
    private fun updateContentVisibility(){
        if(presenter?.getType()==3){
            content_vp_cl?.visibility = View.VISIBLE
        }else{
            content_list_cl?.visibility = View.VISIBLE
            content_vp_cl?.visibility = View.GONE
        }
    }

}
