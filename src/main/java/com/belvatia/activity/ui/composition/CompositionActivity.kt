/*
 * Shows the composition home screen. It styles the status bar and wires the search, grade,
 * material and showcase entries. A CompositionPresenter, created at the end of onCreate, calls
 * back through CompositionView. showHomeData only keeps its bean for the material entry.
 * showNewHomeData sets the grade label and list rows, then reveals composition_cl. showGradeInfo
 * either asks the presenter to load grade data or opens a dialog whose choice goes back to the
 * presenter.
 */
package com.belvatia.activity.ui.composition

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.model.tools.CompositionHomeBean
import com.belvatia.activity.data.model.tools.CompositionNewHomeBean
import com.belvatia.activity.extensions.setSafeOnClickListener
import com.belvatia.activity.net.WebUrls
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.composition.list.CompositionListActivity
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.GradeManager
import com.belvatia.activity.widget.dialog.CompositionGradeSelectDialog
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_composition.*

/**
 * 作文工具首页
 */
class CompositionActivity : BaseActivity(), CompositionView {

    // Null until the end of onCreate, so every call goes through ?. and does nothing before then,
    // for example a retry tap.
    private var presenter: CompositionContract? = null

    // Set only by showHomeData; its typeData goes to the writing-material list, and null is passed
    // while it is unset.
    private var homeBean: CompositionHomeBean? = null

    // Current grade and term from showNewHomeData; used for the showcase list and as the grade
    // dialog's starting choice.
    private var gradeInfo: CompositionNewHomeBean.GradeInfo? = null

    private val adapter = CompositionHomeAdapter(arrayListOf())

    private fun toggleTitleSearch(show: Boolean) {
        if (show) {
            classTitleTv?.visibility = View.GONE
            top_search_ll?.visibility = View.VISIBLE
        } else {
            classTitleTv?.visibility = View.VISIBLE
            top_search_ll?.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("作文主页")
        val bar = ImmersionBar.with(this)
        bar.statusBarDarkFont(true, 0.2f)
        bar.init()
        setRetryClickListener(View.OnClickListener { presenter?.getHomeData() })
        // Moves the toolbar down by the status bar height so it sits below the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            val statusHeight = ImmersionBar.getStatusBarHeight(this)
            val toolParams = toolbarCl.layoutParams as ConstraintLayout.LayoutParams
            toolParams.setMargins(0, statusHeight, 0, 0)
        }
        // The top search bar replaces the title once the page is scrolled past this offset
        val threshold = DimensionUtils.dpToPx(70f)
        // Flips only when the offset is strictly greater, so at exactly the threshold the title
        // still shows.
        composition_nsv?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            toggleTitleSearch(scrollY > threshold)
        })

        backIv.setOnClickListener { finish() }
        content_search_ll?.setSafeOnClickListener(View.OnClickListener {
            SensorsTracker.track("a_click_composition_search")
            CompositionListActivity.start(this, null)
        })
        top_search_ll?.setSafeOnClickListener(View.OnClickListener {
            SensorsTracker.track("a_click_composition_search")
            CompositionListActivity.start(this, null)
        })
        grade_tv?.setSafeOnClickListener(View.OnClickListener {
            showGradeInfo()
        })
        writer_material_cl?.setSafeOnClickListener(View.OnClickListener {
            SensorsTracker.track("a_click_composition_material")
            CompositionListActivity.startWithParams(this, "写作素材", "", 3, homeBean?.data?.typeData)
        })
        model_cl?.setSafeOnClickListener(View.OnClickListener {
            SensorsTracker.track("a_click_composition_showcase")
            // The grade is passed as text; while gradeInfo is still null the template yields the
            // string "null".
            CompositionListActivity.startWithParams(this, "范文赏析", "${gradeInfo?.grade}", null, null)
        })
        composition_material_rlv.layoutManager = LinearLayoutManager(this)
        // Rows whose itemInfo is null ignore the tap; others open the page built from the item's
        // contentId.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.items[position]
            item?.itemInfo?.apply {
                BrowserActivity.start(
                    this@CompositionActivity,
                    WebUrls.buildCompositionPageUrl(this.contentId.toString(), 3, this@CompositionActivity)
                )
            }
        }
        val emptyView = LayoutInflater.from(this)
            .inflate(R.layout._loading_layout_empty_4_bg, null, false)
        adapter.setEmptyView(emptyView)
        composition_material_rlv.adapter = adapter
        // The list lays out inside composition_nsv, so its own nested scrolling is turned off and
        // the outer view does the scrolling.
        composition_material_rlv.isNestedScrollingEnabled = false
        // Started last, once the list, adapter and listeners exist, because the presenter's
        // callbacks write into them.
        presenter = CompositionPresenter(this, this)
        presenter?.start()
    }

    override fun enableMultiStatus(): Boolean = true

    override fun enableToolbar(): Boolean = false

    override fun provideLayout(): Int = R.layout.activity_composition

    override fun enableLightStatusBar(): Boolean = false

    override fun showHomeData(data: CompositionHomeBean) {
        homeBean = data
    }

    override fun showNewHomeData(data: CompositionNewHomeBean) {
        gradeInfo = data.data.gradeInfo
        data.data.gradeInfo?.apply {
            val gradeStr = GradeManager.getGradeName(this.grade)
            // Term 1 appends "上册" and any other term, including 0, appends "下册".
            val termStr = if (this.term == 1) "上册" else "下册"
            grade_tv?.text = gradeStr + termStr
        }
        val list = data.getList()
        adapter.replaceData(list)
        composition_cl?.visibility = View.VISIBLE
    }

    // With no cached grade data it only asks the presenter to load it and opens no dialog;
    // otherwise the dialog starts at the current grade and term, falling back to 1 and 1.
    override fun showGradeInfo() {
        val gradeBean = presenter?.getGradeBean()
        if (gradeBean == null) {
            presenter?.getGradeInfo(true)
        } else {
            val selected = CompositionGradeSelectDialog(gradeBean, gradeInfo?.grade ?: 1, gradeInfo?.term ?: 1)
            selected.setListener(object : CompositionGradeSelectDialog.OnGradeSelectedListener {
                override fun onSelected(
                    gradeName: String?,
                    termName: String?,
                    grade: Int?,
                    term: Int?
                ) {
                    // The label changes at once, but the presenter hears of it only when both
                    // grade and term are non-null; gradeInfo itself is not updated here.
                    grade_tv?.text = gradeName + termName
                    if (grade != null && term != null) {
                        presenter?.updateGradeChange(grade, term)
                    }
                }
            })
            selected.showIn(this)
        }
    }

    companion object {

    }
}
