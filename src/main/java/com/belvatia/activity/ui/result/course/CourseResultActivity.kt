package com.belvatia.activity.ui.result.course

import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.activity.data.model.course.SubSectionReportBean
import com.belvatia.activity.data.store.V6Store
import com.belvatia.activity.ui.result.BaseResultActivity
import com.belvatia.activity.widget.dialog.MessageDialog

/**
 * Course report of a sub-section: the stars, each module's result, the action button the presenter
 * picks (scholarship, next course, punch-in or done), and the like. The presenter reads the report
 * and the modules from this activity's intent.
 */
class CourseResultActivity : BaseResultActivity(), CourseResultView {

    private var presenter: CourseResultHost? = null

    private val adapter = CourseResultAdapter2(arrayListOf())

    private var actionTv: TextView? = null
    private var likeTv: TextView? = null
    private var likeCountTv: TextView? = null
    private var hintLl: View? = null
    private var hintIv: ImageView? = null
    private var hintTv: TextView? = null

    override fun getStarMode() = 1

    override fun startPresenter() {
        presenter = CourseResultPresenter(this, this).apply { start() }
    }

    override fun onCancel() {
        presenter?.finishPage()
        finish()
    }

    override fun createBottomView(parent: ViewGroup): View {
        return LayoutInflater.from(this).inflate(com.belvatia.xxb.composition.R.layout.layout_course_result_bottom, parent, false).apply {
            findViewById<RecyclerView>(R.id.course_result_rv).run {
                layoutManager = LinearLayoutManager(this@CourseResultActivity)
                adapter = this@CourseResultActivity.adapter
            }
            actionTv = findViewById<TextView>(R.id.course_result_action_tv).apply {
                setOnClickListener { presenter?.showLoading() }
            }
            likeTv = findViewById<TextView>(R.id.course_result_like_tv).apply {
                setOnClickListener { presenter?.hideLoading3() }
            }
            likeCountTv = findViewById(R.id.course_result_like_count_tv)
            hintLl = findViewById(R.id.course_result_hint_ll)
            hintIv = findViewById(R.id.course_result_hint_iv)
            hintTv = findViewById(R.id.course_result_hint_tv)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        presenter?.onWindowFocusChanged(hasFocus)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun showContent4(chineseTextList: List<SubSectionDetailBean2.Content>, dataBean: SubSectionReportBean.Data?) {
        adapter.replaceData(chineseTextList)
        dataBean?.subSectionTitle?.let { showTime(it) }
    }

    override fun showTitleIcon(color: Int, title: String, icon: Drawable?) {
        actionTv?.apply {
            text = title
            background = GradientDrawable().apply {
                setColor(color)
                cornerRadius = height / 2f
            }
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
    }

    override fun setPlayButtonEnabled(enable: Boolean) {
        actionTv?.isEnabled = enable
        actionTv?.alpha = if (enable) 1f else 0.5f
    }

    /**
     * Liked. enable is true when the like was just given, and the button then pops once.
     */
    override fun setShareEnabled(enable: Boolean) {
        likeTv?.isSelected = true
        likeTv?.text = "已喜欢"
        if (enable) {
            likeTv?.animate()?.scaleX(1.2f)?.scaleY(1.2f)?.setDuration(150)?.withEndAction {
                likeTv?.animate()?.scaleX(1f)?.scaleY(1f)?.setDuration(150)?.start()
            }?.start()
        }
    }

    /**
     * Feedback given instead of a like.
     */
    override fun showDefaultState() {
        likeTv?.isSelected = false
        likeTv?.text = "已反馈"
    }

    /**
     * Neither liked nor given feedback.
     */
    override fun showErrorState() {
        likeTv?.isSelected = false
        likeTv?.text = "喜欢"
    }

    override fun showScore(score: Int) {
        likeCountTv?.text = score.toString()
    }

    /**
     * The scholarship has been received: the button the presenter set stays, without its icon.
     */
    override fun showEmptyState() {
        actionTv?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    /**
     * Shows the bottom hint of the action (next course name, or the punch-in red packet).
     */
    override fun showHeaderImage(drawable: Drawable?, score: String) {
        hintLl?.visibility = View.VISIBLE
        hintTv?.text = score
        hintIv?.visibility = if (drawable == null) View.GONE else View.VISIBLE
        hintIv?.setImageDrawable(drawable)
    }

    /**
     * After the scholarship dialog: the bottom hint of the new action is shown again.
     */
    override fun showRetryView() {
        presenter?.onWindowFocusChanged(true)
    }

    override fun showVipPopup(subSectionBeanVipPopInfo: SubSectionReportBean.VipPopInfo?) {
        val info = subSectionBeanVipPopInfo ?: return
        if (!V6Store.instance.shouldShowReportPageVipPop()) return
        MessageDialog(this).apply {
            setTitle(info.title)
            setMessage(info.content)
            setHideLeft(true)
            setRightButton("知道了", null)
        }.show()
    }

    /**
     * A result-only report (extra exercise): no action button and no like.
     */
    override fun hideContent() {
        actionTv?.visibility = View.GONE
        likeTv?.visibility = View.GONE
        likeCountTv?.visibility = View.GONE
    }
}
