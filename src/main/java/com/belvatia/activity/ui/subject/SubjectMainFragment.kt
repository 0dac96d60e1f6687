/*
 * Shows a subject's class list under a collapsing header, with a popup for switching grade, term
 * and edition. Vertical scrolling fades in a toolbar and moves the cover with the content. Pulling
 * past the top enlarges the cover, and releasing animates it back. onViewCreated creates and
 * starts the presenter and then loads data; the presenter answers through the SubjectView
 * callbacks below. The toolbar's alpha picks light or dark icons, and isDarkStyle tracks the
 * current set so the views change only when it switches.
 */
package com.belvatia.activity.ui.subject

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.xxb.composition.R
import com.belvatia.activity.data.model.course.CourseStructureBean
import com.belvatia.activity.data.model.tools.SubjectClassWrapper
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.setting.SettingActivity
import com.belvatia.activity.utils.AnimatorHelper
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.widget.LoadingLayout
import com.belvatia.activity.widget.OverScrollLayout
import com.belvatia.activity.widget.dialog.SwitchCoursePopup
import kotlinx.android.synthetic.main.activity_subject_main_new.*

class SubjectMainFragment : BaseFragment(), SubjectView {

    private var presenter: SubjectPresenter? = null
    private var animator: ValueAnimator? = null
    private var hideRunnable: Runnable? = null
    private var switchPopup: SwitchCoursePopup? = null
    // Holds the toolbar alpha saved before the popup forces the toolbar opaque; the popup's
    // dismiss listener restores it. Stays -1 until the popup is first shown.
    private var toolbarAlpha:Float = -1F
    private val handler = Handler()
    // Starts false, so the first applyLightTheme call changes nothing and the first applyDarkTheme
    // call swaps the icons.
    private var isDarkStyle = false

    override fun setToolbarTitle(title: String) = Unit

    private val scrollListener = object : NestedScrollView.OnScrollChangeListener {

        // Scroll distance over which the toolbar goes from fully transparent to opaque.
        private val scrollOffset = DimensionUtils.dpToPx(158F)

        override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {

            // Alpha is the scrolled fraction of scrollOffset, capped at 1. For example, with 158dp
            // equal to 474px, a scrollY of 237 gives 0.5, which switches to the dark theme.
            var alpha = Math.abs(scrollY) * 1F / scrollOffset
            if (alpha > 1) {
                alpha = 1F
            }
            applyToolbarAlpha(alpha)

            // Moves the cover up by the scrolled amount so it keeps pace with the content.
            cover.translationY = -scrollY.toFloat()
        }
    }

    private var coverAnimator: ValueAnimator? = null
    private var scaleAnimator: ValueAnimator? = null

    private val overScrollListener = OverScrollHandler()

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(hideRunnable)
        AnimatorHelper.cancelAnimator(coverAnimator)
        AnimatorHelper.cancelAnimator(scaleAnimator)
        presenter?.stop()
        cancelAnimator()
    }

    // Listeners are removed before cancel() so no end or cancel callback touches views after the
    // fragment is destroyed.
    private fun cancelAnimator() {
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()
        animator?.cancel()
        animator = null
    }

    override fun onResume() {
        super.onResume()
        presenter?.resume()
    }

    override fun provideLayout(): Int = R.layout.activity_subject_main_new

    override fun enableMultiStatus(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Adds the status bar height to the toolbar (44dp), the header (210dp) and the back
        // button's top margin. For example, a 72px status bar plus 132px gives a 204px toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
            val toolbarHeight = statusBarHeight + DimensionUtils.dpToPx(44F)
            toolbarBg.layoutParams.height = toolbarHeight
            headCl.layoutParams.height = statusBarHeight + DimensionUtils.dpToPx(210F)

            val layoutParams = indexBack.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + statusBarHeight, layoutParams.rightMargin, layoutParams.bottomMargin)

        }

        loadingLayout?.setEmptyImageRes(R.mipmap.course_ic_course_list_empty)
        loadingLayout?.setEmptyText("别着急，课程正在准备哦～")
        setRetryClickListener(View.OnClickListener {
            presenter?.loadData()
        })
        indexBack.setOnClickListener {
            context?.run {
                startActivity(Intent(this, SettingActivity::class.java))
            }
        }
        indexSwitch.setOnClickListener {
            // When no popup is visible, asks the presenter to refresh; the popup itself is opened
            // by showCourseStructure. A second tap while it shows closes it instead.
            if (switchPopup == null || switchPopup?.isShowing == false) {
                presenter?.refreshData()
            } else {
                switchPopup?.clickCancel()
            }
        }
        // Keeps the list from scrolling on its own, so scrollView's scroll alone drives the
        // toolbar and cover.
        clazzRecycler.isNestedScrollingEnabled = false
        clazzRecycler.layoutManager = LinearLayoutManager(context)
        scrollView.setOnScrollChangeListener(scrollListener)
        overScrollLayout.setScrollListener(overScrollListener)
        // start() runs before the first loadData call.
        presenter = SubjectMainPresenter(context, this).apply {
            start()
        }
        presenter?.loadData()
    }

    private fun applyToolbarAlpha(alpha: Float) {
        toolbarBg.alpha = alpha
        toolbarShadow.alpha = alpha
        // The title appears only once the toolbar is fully opaque and is hidden below that. The
        // alpha checks skip redundant writes.
        if (alpha == 1F && toolbartitle.alpha != 1F) {
            toolbartitle.alpha = alpha
        } else if (alpha < 1F && toolbartitle.alpha != 0F) {
            toolbartitle.alpha = 0F
        }
        // The 0.5 threshold decides between white icons over the cover and dark icons over the
        // toolbar.
        if (alpha < 0.5F) {
            applyLightTheme()
        } else {
            applyDarkTheme()
        }
    }

    override fun showContent() {
        super.showContent()
        applyLightTheme()
    }

    override fun showContentLoading() {
        // Returns to the top before loading, so the toolbar state matches an unscrolled header.
        scrollView.scrollTo(0, 0)
        super.showContentLoading()
        applyDarkTheme()
    }

    override fun showEmptyView() {
      // Posts the refresh to the UI thread; it is skipped when the fragment has no activity.
      activity?.runOnUiThread {
          clazzRecycler.adapter?.notifyDataSetChanged()
      }
    }

    private fun applyLightTheme() {
        if (isDarkStyle) {
            indexBack.setImageResource(R.drawable.ic_main_menu_white)
            indexSwitch.setTextColor(Color.WHITE)
            isDarkStyle = false
        }
    }

    private fun applyDarkTheme() {
        // Returns when detached, because requireContext below would throw.
        context?:return
        if (!isDarkStyle) {
            indexBack.setImageResource(R.drawable.ic_main_menu_black)
            indexSwitch.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryText))
            isDarkStyle = true
        }
    }

    // Enlarges the header cover while the content is pulled down past its top
    inner class OverScrollHandler : OverScrollLayout.ScrollListener {

        /**
         * Scale grows by 2 per maxOffset pulled: a 105dp pull gives 1 + 2 × 0.5 = 2.0.
         */
        private val maxOffset = DimensionUtils.dpToPx(210F)

        var scale = 1F

        override fun onOverScroll(scrollY: Float) {
            // A new drag stops any release animation so the finger controls the scale again.
            if (coverAnimator?.isRunning == true) {
                coverAnimator?.cancel()
            }
            // Only a pull down (negative scrollY) changes the scale; positive values keep the last
            // scale.
            if (scrollY < 0) {
                scale = 1 + 2F * Math.abs(scrollY) / maxOffset
                cover.scaleX = scale
                cover.scaleY = scale
            }
        }

        override fun onScrollRelease(duration: Int) {
            if (coverAnimator?.isRunning == true) {
                coverAnimator?.cancel()
            }
            // Nothing to animate when the cover is already at its normal size.
            if (scale <= 1F) return

            // Animates from the current scale back to 1 over 500ms, slowing toward the end.
            coverAnimator = ValueAnimator.ofFloat(scale, 1F)
            coverAnimator?.duration = 500L
            coverAnimator?.interpolator = DecelerateInterpolator()
            coverAnimator?.addUpdateListener(ScaleUpdateListener())
            coverAnimator?.start()
        }

        inner class ScaleUpdateListener : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // Writes the animated value back into scale, so an interrupting pull or release
                // starts from where the cover is.
                scale = animation.animatedValue as Float
                cover.scaleX = scale
                cover.scaleY = scale
            }
        }
    }

    // Replaces the adapter on each call. Clicks select the class through the presenter and report
    // the events whose conditions hold.
    override fun showSubjectClasses(units: List<SubjectClassWrapper>) {
        clazzRecycler.adapter = SubjectMainAdapter(units).apply {
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    val item = getItem(position)
                    item?.let {
                        presenter?.selectSubjectClass(it)
                        if (it.latestRecord) {
                            CommonRepository.instance.reportEvent("O_E_LearnHereClick")
                        }
                        if (it.isRecommend) {
                            CommonRepository.instance.reportEvent("O_E_WantLearnClick")
                        }
                        // Reported when isLatestPosition holds for the position after the clicked
                        // item.
                        if (isLatestPosition(position + 1)) {
                            CommonRepository.instance.reportEvent("O_E_LearnHereNextClick")
                        }
                        if (isRecommendNear(position)) {
                            CommonRepository.instance.reportEvent("O_E_WantLearnMoreClick")
                        }
                    }
                }
            })
            // The adapter supplies a view, and the outer scroll view scrolls to that view's y.
            callToMove = {
                scrollView.smoothScrollTo(0, it.y.toInt())
            }
        }
    }

    // Looked up on each access; it is null when the fragment has no view.
    override val loadingLayout: LoadingLayout? get() = view?.findViewById(R.id.loadingLayout)

    override fun showSubjectInfo(cover: String, edition: String, subTitle: String) {
        bookCoverCl.setImageByUrl(cover)
        bookEdition.text = edition
        bookGrade.text = subTitle
        toolbartitle.text = subTitle
    }

    override fun showCourseStructure(
        data: CourseStructureBean,
        edition: Int,
        grade: Int,
        term: Int
    ) {
        // The popup is built once, with its selection bound at that time, and reused on later
        // calls.
        if (switchPopup == null) {
            switchPopup = SwitchCoursePopup(context!!).apply {
                bindSelection(data, edition, grade, term)
                // The listener receives grade, term, edition, in an order different from this
                // method's parameters.
                setConfirmListener { grade: Int, term: Int, edition: Int ->
                    presenter?.switchGradeTermEdition(grade, term, edition)
                }
                setOnDismissListener {
                    applyToolbarAlpha(toolbarAlpha)
                }
            }
        }
        // The alpha must be saved before it is forced to 1; otherwise dismissing the popup would
        // restore 1.
        toolbarAlpha = toolbarBg.alpha
        applyToolbarAlpha(1.0F)
        switchPopup?.showAsDropDown(toolbarBg)
    }

}
