/*
 * Shows the chapter contents of a subject class in a RecyclerView and reacts to scrolling: the
 * toolbar background fades in, the status bar font switches, and a cover image follows the list or
 * zooms when it is pulled past its top. Loading and click handling go to SubjectClassPresenter,
 * which answers through the SubjectClassView methods here. The presenter is created and started at
 * the end of onCreate, after the adapter exists, resumed in onResume and stopped in onDestroy. The
 * animator field belongs to the activity but is created by the nested scroll listener, so
 * onDestroy can cancel any running zoom-back animation.
 */
package com.belvatia.activity.ui.subject.clazz

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.xxb.composition.R
import com.belvatia.activity.data.model.tools.SubjectClassContentBean
import com.belvatia.activity.data.model.tools.SubjectClassContentWrapper
import com.belvatia.activity.downloader.AppLauncher
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.widget.OverScrollLayout
import com.belvatia.activity.widget.dialog.MessageDialog
import kotlinx.android.synthetic.main.activity_subject_class.*

class SubjectClassActivity : BaseActivity(), SubjectClassView {

    companion object {
        /**
         * Does nothing when context is null. The extras are put under plain string keys, so any
         * reader must use the same spellings.
         */
        fun launch(context: Context?, subject: Int, bookId: Int, classId: Int, classTitle: String, subTitle: String) {
            context?.let {
                val intent = Intent(it, SubjectClassActivity::class.java)
                intent.putExtra("subject", subject)
                intent.putExtra("bookId", bookId)
                intent.putExtra("classId", classId)
                intent.putExtra("classTitle", classTitle)
                intent.putExtra("subTitle", subTitle)
                it.startActivity(intent)
            }
        }
    }

    // Stays null until the end of onCreate, so the ?. calls before then do nothing.
    private var presenter: SubjectClassPresenterContract? = null
    private var adapter: SubjectClassAdapter? = null
    // Records which toolbar style is applied, so the apply methods only reconfigure ImmersionBar
    // when the style actually changes, not on every scroll event.
    private var isDarkToolbar = false
    // Replaced by ActivityScrollListener on each release that needs a zoom-back. It is kept here
    // so later pulls and onDestroy can cancel it.
    private var animator : ValueAnimator? = null

    override fun enableMultiStatus(): Boolean {
        return true
    }

    override fun enableToolbar(): Boolean {
        return false
    }

    override fun enableLightStatusBar(): Boolean {
        return false
    }

    override fun provideLayout(): Int {
        return R.layout.activity_subject_class
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("同步教辅章节详情页")

        ImmersionBar.with(this).init()
        val statusHeight = ImmersionBar.getStatusBarHeight(this)

        // Grows the toolbar background by the status bar height and pushes the shadow, back button
        // and list below it. For example, if dpToPx(44f) gives 132 and the status bar is 72 px,
        // the background is 204 px tall and the shadow starts at 204.
        if (Build.VERSION.SDK_INT >= 19) {
            toolbarBg.layoutParams.height = DimensionUtils.dpToPx(44f) + statusHeight
            (shadow.layoutParams as FrameLayout.LayoutParams).setMargins(0, DimensionUtils.dpToPx(44f) + statusHeight, 0, 0)
            (subjectBack.layoutParams as FrameLayout.LayoutParams).setMargins(0, statusHeight, 0, 0)
            (overScrollLayout.layoutParams as FrameLayout.LayoutParams).setMargins(0, statusHeight, 0, 50.dpToPx().toInt())
        }

        // The button is made visible only when ConfigStore enables upgrade dialogs. Otherwise it
        // keeps the visibility set in the layout.
        if (ConfigStore.enableUpgradeDialog) {
            download_app.visibility = View.VISIBLE
        }
        download_app.setOnClickListener {
            AppLauncher.launchApp(this)
        }

        // Retry for the multi-status view turned on by enableMultiStatus. It simply asks the
        // presenter for the content again.
        setRetryClickListener {
            presenter?.requestContent()
        }

        subjectBack.setOnClickListener {
            onClickBack()
        }

        // Hides the network error layout before requesting again, so the list area is no longer
        // covered while loading.
        sb_retry.setOnClickListener {
            networkLayout.visibility = View.GONE
            presenter?.requestContent()
        }

        contentRecycler.layoutManager = LinearLayoutManager(this)
        contentRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Scroll distance over which the toolbar goes from transparent to fully opaque.
            private val scrollRange = DimensionUtils.dpToPx(195f)
            // Sum of every dy received since the listener was added. It serves as the list's
            // current vertical offset.
            private var scrolledY = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                scrolledY += dy
                // Worked example: if scrollRange is 585 px and scrolledY is 292, percent is about
                // 0.5 and the dark style is chosen. At 1000 px the ratio exceeds 1 and is clamped
                // to 1.
                val ratio = Math.abs(scrolledY) * 1f / scrollRange
                val percent = if (ratio > 1) 1f else ratio
                toolbarBg.alpha = percent
                shadow.alpha = percent
                // Below half opacity the toolbar is treated as see-through, so white icons and
                // light status text are used. From half upward the dark style is used.
                if (percent < 0.5f) {
                    applyLightToolbar()
                } else {
                    applyDarkToolbar()
                }
                // Moves the cover up by exactly the scrolled distance, so it appears to scroll
                // with the list.
                cover.translationY = -scrolledY.toFloat()
            }
        })
        overScrollLayout.setScrollListener(ActivityScrollListener(this))

        // Starts with an empty list, which showContentList later replaces. Video taps pass the
        // locked flag through to the presenter unchanged.
        adapter = SubjectClassAdapter(ArrayList(), object : SubjectClassAdapter.ContentClickListener {
            override fun onContentClick(locked: Boolean, content: SubjectClassContentBean.Content) {
                presenter?.onVideoClick(locked, content)
            }
        })
        adapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // getItem may yield null, in which case the click is dropped.
                this@SubjectClassActivity.adapter?.getItem(position)?.let {
                    presenter?.onItemClick(it)
                }
            }
        }
        contentRecycler.adapter = adapter
        // Created only after the adapter is attached, so a showContentList callback from start()
        // has an adapter to fill.
        presenter = SubjectClassPresenter(this, this)
        presenter?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the presenter and then cancels any zoom-back animation, so no update writes to the
        // cover after destruction.
        presenter?.stop()
        animator?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Gives the presenter a hook each time the screen returns to the foreground.
        presenter?.resume()
    }

    // Runs only on a change from light to dark: it swaps to the black back icon and asks
    // ImmersionBar for dark status bar text.
    private fun applyDarkToolbar() {
        if (!isDarkToolbar) {
            subjectBack.setImageResource(R.mipmap.ic_toolbar_back_black)
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .init()
            isDarkToolbar = true
        }
    }

    private fun applyLightToolbar() {
        if (isDarkToolbar) {
            subjectBack.setImageResource(R.mipmap.ic_toolbar_back_white)
            ImmersionBar.with(this)
                    .statusBarDarkFont(false)
                    .init()
            isDarkToolbar = false
        }
    }

    // Swaps the whole list for the given contents rather than appending to it.
    override fun showContentList(contents: List<SubjectClassContentWrapper>) {
        adapter?.replaceData(contents)
    }

    // Posts to the UI thread, so callers on any thread can request a redraw of one row.
    override fun refreshItem(position: Int) {
        runOnUiThread {
            contentRecycler.adapter?.notifyItemChanged(position)
        }
    }

    // Cannot be dismissed by back or an outside touch, so the user must choose a button. The left
    // button closes the dialog with no action.
    override fun showVideoLimit() {
        MessageDialog(this).apply {
            setTitle("观看次数已用尽")
            setMessage("下载正式版“学宝”APP\n观看更多AI动画课程")
            setLeftButton("放弃机会", null)
            setRightButton("马上下载") {
                AppLauncher.launchApp(this@SubjectClassActivity)
            }
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            show()
        }
    }

    // Checks the ConfigStore flag again, so a presenter request does nothing when upgrade prompts
    // are disabled.
    override fun showUpgradeDialog() {
        if (ConfigStore.enableUpgradeDialog) {
            MessageDialog(this).apply {
                setTitle("听写功能等你体验")
                setMessage("下载正式版“学宝”APP\n即可使用听写功能")
                setLeftButton("下次再说", null)
                setRightButton("立即下载") {
                    AppLauncher.launchApp(this@SubjectClassActivity)
                }
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                show()
            }
        }
    }

    // Zooms the cover while the list is pulled down and eases it back to normal size on release.
    private class ActivityScrollListener(private val activity: SubjectClassActivity) : OverScrollLayout.ScrollListener {

        /**
         * Pull distance that adds 2 to the scale. A pull of the full range gives a scale of 3.
         */
        private val scaleRange = DimensionUtils.dpToPx(238f)
        /**
         * Shared by drag updates and animation frames, so a release starts from whatever scale the
         * cover currently has.
         */
        private var currentScale = 1f

        /**
         * Writes each animated value back to currentScale, so a new pull or release during the
         * animation continues from the visible size.
         */
        private class ScaleUpdateListener(private val scrollListener: ActivityScrollListener) : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val scale = animation.animatedValue as Float
                scrollListener.currentScale = scale
                scrollListener.activity.cover.scaleX = scale
                scrollListener.activity.cover.scaleY = scale
            }
        }

        override fun onOverScroll(moveY: Float) {
            // Stops any zoom-back so the finger drives the scale directly.
            activity.animator?.takeIf { it.isRunning }?.cancel()
            // Only negative moveY zooms. For example, a moveY equal to half of scaleRange gives 1
            // + 2 × 0.5 = 2. Other values leave the scale unchanged.
            if (moveY < 0) {
                currentScale = 1 + (Math.abs(moveY) * 2f / scaleRange)
                activity.cover.scaleX = currentScale
                activity.cover.scaleY = currentScale
            }
        }

        override fun onScrollRelease(offset: Int) {
            activity.animator?.takeIf { it.isRunning }?.cancel()
            // There is nothing to animate when the cover is not enlarged.
            if (currentScale <= 1) return
            // Builds a fresh 500 ms eased animation from the current scale back to 1.
            activity.animator = ValueAnimator.ofFloat(currentScale, 1f)
            activity.animator?.duration = 500
            activity.animator?.interpolator = FastOutSlowInInterpolator()
            activity.animator?.addUpdateListener(ScaleUpdateListener(this))
            activity.animator?.start()
        }
    }
}
