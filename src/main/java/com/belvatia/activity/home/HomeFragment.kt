/*
 * Shows the composition home screen: a grade label, entry tiles, a banner carousel, an operation
 * dialog and a list of composition items, all filled from HomeFragmentViewModel's LiveData.
 * onViewCreated wires the views, then creates the view model and attaches observers, which starts
 * the first loads. After that, each visible event reloads home data. A sticky EventBus login event
 * reloads page info. Grade changes flow from the grade dialog to viewModel.updateGrade, and
 * results come back through newPageData.
 */
package com.belvatia.activity.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.extensions.defaultUiObserve
import com.belvatia.activity.extensions.setSafeOnClickListener
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.notify.LoginNotifyBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.composition.CompositionHomeAdapter
import com.belvatia.activity.ui.composition.list.CompositionListActivity
import com.belvatia.activity.ui.login.onestep.ShanyanLoginHelper
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.GradeManager
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.activity.net.WebUrls
import com.belvatia.activity.widget.BannerIndicator
import com.belvatia.activity.widget.dialog.CompositionGradeSelectDialog
import com.belvatia.activity.widget.dialog.HomeImageOperateDialog
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_home_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment() {

    companion object {
        /**
         * Passed to SyncTimeHelper.syncTime when the views are set up.
         */
        private const val TIME_TYPE_FOR_COMPOSITION_HOME = 4
    }

    private lateinit var viewModel: HomeFragmentViewModel
    /**
     * Kept so that a banner emission arriving while the dialog is showing does not stack a second
     * dialog.
     */
    private var operateDialog: HomeImageOperateDialog? = null

    /**
     * Starts empty; its contents are replaced on each newPageData emission.
     */
    private val adapter = CompositionHomeAdapter(arrayListOf())

    override fun provideLayout(): Int = R.layout.layout_home_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.setTitleBar(this, home_title_cl)
        initViews()
        observeViewModel()
        // Registered after observeViewModel so viewModel is set before a sticky login event, which
        // EventBus delivers on registration, reaches onLoginSuccess.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onVisible() {
        super.onVisible()
        hideLoading()
        // Home data reloads every time the fragment becomes visible, not only on first creation.
        viewModel.loadHomeData()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.white)
                .navigationBarDarkIcon(true, 0.2f)
                .init()
        SensorsTracker.track("main_tab_composition_page")
    }

    private fun initViews() {
        grade_tv?.setSafeOnClickListener {
            showGradeDialog()
        }
        content_search_ll?.setSafeOnClickListener {
            SensorsTracker.track("a_click_composition_search")
            CompositionListActivity.start(context, null)
        }
        writer_material_cl?.setSafeOnClickListener {
            SensorsTracker.track("a_click_composition_material")
            // typeData is null until pageInfo has loaded, and it is passed through as is.
            CompositionListActivity.startWithParams(
                    context,
                    "写作素材",
                    "",
                    3,
                    viewModel.pageInfo?.value?.data?.typeData
            )
        }
        model_cl?.setSafeOnClickListener {
            SensorsTracker.track("a_click_composition_showcase")
            val mData = viewModel.newPageData.value
            // Falls back to grade 1 when page data has not loaded yet.
            val mGrade = mData?.data?.gradeInfo?.grade ?: 1
            CompositionListActivity.startWithParams(context, "范文赏析", mGrade.toString(), null, null)
        }
        composition_material_rlv.layoutManager = LinearLayoutManager(context)
        adapter.setOnItemClickListener { _, _, position ->
            if (AppLike.instance.isVisitor) {
                showLoading()
                ShanyanLoginHelper.instance
                    .login(showLogo = false)
            } else {
                val item = adapter.data[position]
                // Items without itemInfo are ignored on tap.
                item?.itemInfo?.let {
                    BrowserActivity.start(
                            context,
                            WebUrls.buildCompositionPageUrl(it.contentId.toString(), 3, activity)
                    )
                }
            }
        }
        adapter.emptyView = LayoutInflater.from(context).inflate(R.layout._loading_layout_empty_4_bg, null, false)
        composition_material_rlv.adapter = adapter
        composition_material_rlv.isNestedScrollingEnabled = false
        SyncTimeHelper.singleton.syncTime(TIME_TYPE_FOR_COMPOSITION_HOME)
    }

    private fun observeViewModel() {
        viewModel = ViewModelProvider(this, HomeViewModelFactory(this))[HomeFragmentViewModel::class.java]
        defaultUiObserve(viewModel)
        viewModel.apply {
            banner.observe(this@HomeFragment, Observer {
                // Null emissions are skipped, and a new banner is dropped while the previous
                // dialog is still showing.
                if (it == null) {
                    return@Observer
                } else if (operateDialog != null && operateDialog!!.isShowing) {
                    return@Observer
                }
                // Assumes the host activity is a BaseActivity; the cast throws otherwise.
                operateDialog = HomeImageOperateDialog(activity as BaseActivity)
                operateDialog?.also { dialog ->
                    dialog.setBanner(it)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                }
            })
            midBanner.observe(this@HomeFragment, Observer {
                showBanners(it)
            })
            gradeUpdated.observe(this@HomeFragment, Observer {
                // Each gradeUpdated emission reopens the grade dialog.
                showGradeDialog()
            })
            newPageData.observe(this@HomeFragment, Observer { value ->
                value?.data?.let {
                    // Starts from the locally stored choice and is overridden by server gradeInfo
                    // when present. A term of 1 gives "上" and any other value gives "下", so grade
                    // 3 with term 2 shows that grade's name plus "下".
                    var mPO: String = GradeManager.getGradeName(AppKvStore.getRecodeUserChooseGrade()) ?: ""
                    var mSD: String = if (AppKvStore.getRecodeUserChooseTerm() == 1) "上" else "下"
                    it.gradeInfo?.let {
                        mPO = GradeManager.getGradeName(it.grade) ?: ""
                        mSD = if (it.term == 1) "上" else "下"
                    }
                    grade_tv?.text = "$mPO$mSD\n部编版"
                    adapter.replaceData(value.getList())
                }
            })
            // These loads run once, when the observers are attached; onVisible handles later
            // refreshes.
            loadPageInfo()
            loadHomeOneMinDialogShow()
            loadMidBanner()
        }
    }

    private fun showGradeDialog() {
        // The dialog opens only when gradeBean already exists. Otherwise the view model is asked
        // to load grade info, and nothing is shown in this call.
        viewModel.gradeBean?.let {
            val info = viewModel.newPageData.value?.data?.gradeInfo
            CompositionGradeSelectDialog(
                    it,
                    info?.grade ?: 1,
                    info?.term ?: 1
            ).apply {
                setListener(object : CompositionGradeSelectDialog.OnGradeSelectedListener {
                    override fun onSelected(title: String?, subTitle: String?, grade: Int?, term: Int?) {
                        // The label updates right away with the selected text. updateGrade runs
                        // only when both grade and term are non-null.
                        grade_tv?.text = "$title$subTitle\n部编版"
                        if (grade != null && term != null) {
                            viewModel.updateGrade(grade, term)
                        }
                    }
                })
                showIn(this@HomeFragment.activity)
            }
        } ?: viewModel.loadGradeInfo(true)
    }

    private fun showBanners(data: BannerImagesBean.Data?) {
        // An empty result hides the carousel. Once it is visible, later emissions are ignored, so
        // the running carousel is not rebuilt with new data.
        if (data == null || data.banners.isNullOrEmpty()) {
            single_banner.visibility = View.GONE
            return
        } else if (single_banner.visibility == View.VISIBLE) {
            return
        }
        // Returns silently when the fragment is not attached to a BaseActivity.
        val activity = activity as? BaseActivity ?: return
        val list = data.banners
        val urlList = arrayListOf<String>().apply {
            list.forEach { add(it.image.url) }
        }
        single_banner.visibility = View.VISIBLE
        // interval is multiplied by 1000 for the loop time, so an interval of 3 gives 3000.
        single_banner.setLoopTime(data.interval * 1000L)
            .setBannerRound(DimensionUtils.dpToPx(12.0f).toFloat())
            .setIndicator(BannerIndicator(activity))
            .setAdapter(ImageBannerAdapter(urlList))
            .setOnBannerListener(BannerClickListener(list, activity, this, data))
            .start()
    }

    /**
     * Sticky, so a login event posted before registration is still delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onLoginSuccess(loginNotify: LoginNotifyBean) {
        // Only status 1 triggers a reload; other statuses are ignored.
        if (loginNotify.status == 1) {
            viewModel.loadPageInfo()
        }
    }
}
