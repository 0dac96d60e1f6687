/*
 * Shows a text lesson as a ViewPager that reveals one page at a time, using a ViewModel shared
 * with the host activity. onViewCreated reads the arguments into that ViewModel, resets the
 * finished-page flags, then starts the observers and the pager, in that order. When a page is
 * reported finished through scrollPageLiveData, it is flagged; if it is not the last page,
 * lastPageLiveData adds the next page after a short pause. Title and progress changes go to the
 * parent listener.
 */
package com.belvatia.activity.ui.chinesetexttool

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.belvatia.activity.data.model.course.ChineseTextBean
import com.belvatia.activity.mainScope
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_chinese_text_tool_main.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChineseTextToolFragment : BaseFragment() {

    companion object {}

    override fun provideLayout(): Int {
        return R.layout.fragment_chinese_text_tool_main
    }

    lateinit var pageModel: ChineseTextToolViewModel
    lateinit var pageAdapter: PageAdapter

    /**
     * Reports the title and 1-based progress for the selected page and publishes the 0-based
     * index. With two pages, position 2 fails the bounds check and nothing is reported.
     */
    private fun updatePage(pagePosition: Int) {
        val pages = pageModel.pageData.pageList
        if (pagePosition >= (pages?.size ?: 0)) {
            return
        }
        val title = pageModel.pageData.pageList?.get(pagePosition)?.courseTitle ?: ""
        pageModel.parentListener.onTitleChanged(title)
        pageModel.parentListener.onProgressChanged(pageModel.pageCount, pagePosition + 1)
        pageModel.currentPageLiveData.postValue(pagePosition)
    }

    private fun initObserve() {
        pageModel.lastPageLiveData.observe(viewLifecycleOwner, Observer<Int> { pageIndex ->

            if (pageIndex < 0) {
                return@Observer
            }

            // The finished flag is looked up by key, and resetFinishPageMap uses keys 0 to
            // pageCount-1.
            val page: Boolean = pageModel.finishPageMap[pageIndex]

            if (page) {
                // With pageCount 3 and page 0 finished, this grows the adapter from 1 to 2 pages,
                // moves to page index 1 and reports progress (3, 2). The overlay stays visible
                // during the pause before the page is added.
                mainScope.launch {
                    chinese_text_can_scroll_vp.visibility = View.VISIBLE
                    delay(1500L)
                    pageAdapter.pageCount++
                    pageAdapter.notifyDataSetChanged()
                    chinese_text_tool_vp?.currentItem = pageAdapter.pageCount - 1
                    pageModel.parentListener.onProgressChanged(pageModel.pageCount, pageAdapter.pageCount)
                    delay(500L)
                    chinese_text_can_scroll_vp?.visibility = View.GONE
                }.invokeOnCompletion {
                    chinese_text_can_scroll_vp?.visibility = View.GONE
                }
            }
        })
        pageModel.scrollPageLiveData.observe(viewLifecycleOwner, Observer<Int> { pageIndex ->

            if (pageIndex < 0) {
                return@Observer
            }

            val page = pageModel.finishPageMap[pageIndex]

            // Only the first report for a page counts, so repeated scroll events do not add extra
            // pages.
            if (page == false) {
                pageModel.finishPageMap.setValueAt(pageIndex, true)

                if (pageIndex < pageModel.pageCount - 1) {
                    pageModel.lastPageLiveData.postValue(pageIndex)
                } else if (pageModel.isAllPagesFinished()) {
                    pageModel.parentListener.onPageChanged(pageModel.pageCount)
                    pageModel.scrollPageLiveData.postValue(-1)
                    pageModel.lastPageLiveData.postValue(-1)
                }
            }
        })
        pageModel.audioFinishLiveData.observe(viewLifecycleOwner, Observer<Boolean> {
            if (it) {
                pageModel.parentListener.onPageChanged(pageModel.pageCount)
            }
        })

        pageModel.finishLiveData.observe(viewLifecycleOwner, Observer<Boolean> {
            // Nothing to do.
        })
    }

    private fun initData() {
        if (activity == null) return
        val bundle = arguments ?: return

        // Scoped to the activity, so this fragment and the pages it creates share one instance.
        pageModel = ViewModelProvider(activity!!)[ChineseTextToolViewModel::class.java]
        pageModel.pageData = bundle.getParcelable<ChineseTextBean.Data>("text_data")
        pageModel.parentListener = bundle.getParcelable<IChineseTextToolStatusListener>("listener")
        pageModel.contentMixId = bundle.getString("contentMixId")

        // pageCount must be set before resetFinishPageMap, which builds one flag per page.
        pageModel.pageCount = pageModel.pageData.totalNum ?: 0
        pageModel.currentPageLiveData

        pageModel.resetFinishPageMap()

        initObserve()
        initViewPager()
    }

    private fun initViewPager() {
        if (pageModel.pageCount <= 0) return

        // Starts with a single page; further pages are added as earlier ones finish.
        pageAdapter = PageAdapter(activity!!.supportFragmentManager, 1)

        // Keeping every page offscreen prevents already-opened pages from being destroyed and
        // recreated while swiping.
        chinese_text_tool_vp.offscreenPageLimit = pageModel.pageCount
        chinese_text_tool_vp.adapter = pageAdapter

        updatePage(0)
        // Runs after updatePage(0) has reported progress 1, so the last progress value reported at
        // start is 0.
        pageModel.parentListener.onProgressChanged(pageModel.pageData.totalNum ?: 0, 0)

        chinese_text_tool_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                updatePage(position)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
