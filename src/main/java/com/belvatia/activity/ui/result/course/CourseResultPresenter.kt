/*
 * Builds the course result screen from the launching intent and an optional report, picks one
 * main-button action, and handles clicks on that button in showLoading. start() must run first,
 * because it fills the shared fields (score, star, moduleList, the scholarship and next-course
 * flags) and sets `action`. showLoading, showBottomHint and the scholarship flow all read
 * `action`. Claiming the scholarship and changing the like status both run as coroutines in the
 * view's main scope. They call a repository, then update `action` or the report's likeCount and
 * userEvaluation and refresh the view.
 */
package com.belvatia.activity.ui.result.course

import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.activity.data.model.course.SubSectionReportBean
import com.belvatia.activity.data.model.scholar.TaskType
import com.belvatia.activity.data.source.ScoreCalculator
import com.belvatia.activity.data.store.V6Store
import com.belvatia.activity.extensions.mainScope
import com.belvatia.activity.http.repository.CourseRepository
import com.belvatia.activity.http.repository.TaskRepository
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.subject.exam.SubjectExamActivity
import com.belvatia.activity.utils.CalendarUtils
import com.belvatia.activity.utils.JumpUtils
import com.belvatia.activity.utils.ScholarshipDialogHelper
import com.belvatia.xxb.composition.R
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * `context` is nullable, and most paths that need it return early or use a safe call when it is
 * null.
 */
class CourseResultPresenter(private val context: Context?, private val view: CourseResultView) :
    CourseResultHost {

    /**
     * 默认动作
     */
    private var defaultAction: Int = 0
    /**
     * 查看学习报告
     */
    private val likeAction: Int = 2
    /**
     * 领取奖学金
     */
    private val receiveScholarAction: Int = 3

    /**
     * 每日推荐
     */
    private val dailyRecommendAction: Int = 4

    /**
     * 附加练习，只显示结果
     */
    private val resultOnlyAction: Int = 5

    /**
     * 学习下一课
     */
    private val nextCourseAction: Int = 6

    /**
     * 立即打卡
     */
    private val punchAction: Int = 7

    /**
     * Chosen when there is no scholarship to claim, no next course and no pending punch;
     * showLoading's else branch then just finishes the view.
     */
    private val finishAction: Int = 8

    // data
    private var modules: List<SubSectionDetailBean2.Content>? = null
    private var subject: Int = 1
    private var className = ""
    private var goodsId = -1
    private var subsectionId: Long = 0
    private var courseDate: String = ""
    private var todayCourse = false
    /**
     * Stays -1 until start() derives it from the modules or the report.
     */
    private var score = -1
    private var additionExercise = false
    private var star = 0
    /**
     * Modules shown on the page: the report's moduleList when a report was passed, otherwise a
     * copy of the intent modules made by prepareModules.
     */
    private var moduleList: List<SubSectionDetailBean2.Content>? = null
    private var exam = false
    private var receivedScholar = false
    private var scholarLimit: Boolean = false
    private var report: SubSectionReportBean.Data? = null
    /**
     * A non-null value selects the next-course action when the scholarship button is not shown.
     */
    private var nextCourseId: Long? = null
    private var nextCourseName: String? = null
    /**
     * Only an explicit false selects the punch action; null is treated like true.
     */
    private var signedToday: Boolean? = null
    /**
     * The current main-button action, set in start() and again after a successful scholarship
     * claim.
     */
    private var action: Int = defaultAction

    /**
     * Reads intent extras only when the view is CourseResultActivity; for any other view the
     * fields keep their defaults.
     */
    override fun start() {
        if (view is CourseResultActivity) {
            view.intent?.run {
                modules = getParcelableArrayListExtra("modules")
                subject = getIntExtra("subject", 1)
                className = getStringExtra("className") ?: ""
                getLongExtra("courseId", 0)
                subsectionId = getLongExtra("subsectionId", 0)
                getStringExtra("courseMixId")
                getStringExtra("subsectionMixId")
                todayCourse = getBooleanExtra("isTodayCourse", false)
                additionExercise = getBooleanExtra("isAdditionExercise", false)
                scholarLimit = getBooleanExtra("scholarLimit", false)
                receivedScholar = getBooleanExtra("receivedScholar", false)
                getBooleanExtra("hasEvaluated", true)
                getStringExtra("courseType")
                goodsId = getIntExtra("courseGoodsId", -1)
                courseDate = getStringExtra("courseDate") ?: ""
                report = getParcelableExtra("report")
                // A missing or empty date falls back to today, formatted yyyy-MM-dd.
                if (courseDate.isEmpty()) {
                    courseDate = CalendarUtils.now().toString("yyyy-MM-dd")
                }
            }
        }
        // Score and star come from the intent modules first; a report, if present, overrides both
        // just below.
        score = ScoreCalculator.calculateAverageScore(modules)
        star = ScoreCalculator.getGradeLevel(score)

        report?.let {
            score = it.subSectionScore
            star = it.subSectionStar
            moduleList = it.moduleList
            it.hasComment
            receivedScholar = it.hasReceived
            exam = it.isExam
            scholarLimit = it.limitScholar
            className = it.subSectionTitle ?: ""
            nextCourseId = it.nextCourseId
            it.nextSubsectionId
            nextCourseName = it.nextCourseName
            it.attendType
            it.nextCourseMixId
            it.nextSubsectionMixId
            signedToday = it.signedToday
            it.studyLength?.toInt()
        }
        // Must run after the report is read, because prepareModules copies the intent modules only
        // when there is no report.
        prepareModules()
        // An addition exercise forces result-only mode, which hides the content and skips choosing
        // the main button.
        if (additionExercise) {
            action = resultOnlyAction
        }

        // With no report, prepareModules always sets a list, so this block is skipped only when a
        // report carries a null moduleList.
        moduleList?.let { list ->
            if (context == null) {
                return@let
            }

            view.showContent4(list, report)
            // An exam passes the raw score (for example 85) to showStars; otherwise it passes the
            // star count (for example 3).
            val progress = if (exam) score else star
            view.showStars(progress)
            if (action == resultOnlyAction) {
                view.hideContent()
            } else {
                // Priority order: an unclaimed, unlimited scholarship first, then the next course,
                // then the punch when signedToday is false, otherwise finish.
                if (!receivedScholar && !scholarLimit) {
                    action = receiveScholarAction
                    val drawable = ContextCompat.getDrawable(context,
                        R.mipmap.result_share_red_icon
                    )
                    view.showTitleIcon(Color.parseColor("#FFC057"), "领取奖学金", drawable)
                } else if (nextCourseId != null) {
                    action = nextCourseAction
                    view.showTitleIcon(Color.parseColor("#3BA1FF"), "学习下一课", null)
                    SensorsTracker.track("a_show_report_next_course_btn")
                } else if (signedToday == false) {
                    action = punchAction
                    view.showTitleIcon(Color.parseColor("#FFC057"), "立即打卡", null)
                    SensorsTracker.track("a_show_report_punch_btn")
                } else {
                    action = finishAction
                    view.showTitleIcon(Color.parseColor("#3BA1FF"), "完成", null)
                }
                // When the scholarship is limited and not yet received, the play button is enabled
                // only for today's course.
                if (scholarLimit && !receivedScholar) {
                    view.setPlayButtonEnabled(todayCourse)
                }
            }
            report?.let {
                // The userEvaluation-to-view mapping here matches the final branch of
                // applyLikeStatus.
                when (it.userEvaluation) {
                    1 -> view.setShareEnabled(false)
                    2 -> view.showDefaultState()
                    else -> view.showErrorState()
                }
                view.showScore(it.likeCount)
            }
            val map = HashMap<String, String>(1)
            map["result"] = star.toString()
            MobclickAgent.onEvent(context, "H_S_ClassResult", map)

            val param = JSONObject().apply {
                put("nkecheng_goods_id", goodsId)
                put("sub_section_title", className)
            }
            SensorsTracker.track("view_sub_section_show_study_report_page", param)
        }
    }

    /**
     * Makes a fresh mutable copy of the intent modules, so a null `modules` gives an empty list.
     */
    private fun prepareModules() {
        if (report != null) return
        // 没有报告时使用传入的模块
        moduleList = mutableListOf<SubSectionDetailBean2.Content>().also { results ->
            modules?.forEach {
                results.add(it)
            }
        }
    }

    /**
     * When leaving with userEvaluation 2, tracks a cancel event and posts status 0 through
     * changeLikeStatus.
     */
    override fun finishPage() {
        report?.let {
            if (it.userEvaluation == 2) {
                val data = JSONObject().apply {
                    put("subsection_id_str", subsectionId)
                    put("type", "取消")
                }
                SensorsTracker.track("a_click_course_report_like", data)
                changeLikeStatus(0)
            }
        }
    }

    /**
     * Handles the main-button click according to the current `action`.
     */
    override fun showLoading() {
        when {
            action == receiveScholarAction -> {
                receiveScholar()
            }
            action == likeAction -> {
                // Either way this branch ends the click; a true result only means a visitor was
                // sent to login.
                if (onStudyReportClick()) return
            }

            action == dailyRecommendAction -> {
                val umMap = HashMap<String, String>(1).apply { put("Xbcamp", "课程报告页面入口") }
                MobclickAgent.onEvent(context, "H_E_DailyRecommend", umMap)
                jumpToRecommend()
            }

            action == punchAction -> {
                reportPunchClick()
            }

            action == nextCourseAction -> {
                // Returns quietly when there is no context or no next course, leaving the page
                // open.
                if (context == null || nextCourseId == null) return
                SensorsTracker.track("a_click_report_next_course_btn")
                report?.let {
                    if (it.preUpdate) {
                        it.jumpCourseIntro
                    }
                }
                // In the next-course case the click only tracks the event and finishes the view.
                view.finish()
            }
            else -> {
                view.finish()
            }
        }
    }

    /**
     * 返回false 代表没有处理过， 否则处理过了
     */
    private fun onStudyReportClick(): Boolean {
        // The click event is tracked before the login check, so visitors are counted too.
        val data = JSONObject().apply {
            put("nkecheng_goods_id", goodsId)
            put("sub_section_title", className)
        }
        SensorsTracker.track("click_show_study_report_button", data)
        // 需要先登录
        if (AppLike.instance.isVisitor) {
            view.openLoginPage()
            context?.showToast("请先登录")
            return true
        }
        return false
    }

    /**
     * Forwards the ids to SubjectExamActivity.launch, along with this page's subject and fixed
     * values for the other arguments.
     */
    override fun openResultPage(unitId: Int, sectionId: Int, examId: Int, mixId: String) {
        SubjectExamActivity.launch(
            context, examId, mixId, -1, sectionId, 1, unitId,
            subject, 0
        )
    }

    /**
     * Toggles the like. If userEvaluation is 1 it tracks a cancel and sends 0; otherwise,
     * including when there is no report, it tracks a like and sends 1.
     */
    override fun hideLoading3() {
        var res = 1
        if (report?.userEvaluation == 1) {
            val data = JSONObject().apply {
                put("subsection_id_str", subsectionId)
                put("type", "取消")
            }
            SensorsTracker.track("a_click_course_report_like", data)
            res = 0
        } else {
            val data = JSONObject().apply {
                put("subsection_id_str", subsectionId)
                put("type", "喜欢")
            }
            SensorsTracker.track("a_click_course_report_like", data)
        }
        changeLikeStatus(res)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Suppresses the bottom hint while a report VIP popup is due and the star count is 0 or
        // the scholarship is not yet received; otherwise the hint shows each time the window gains
        // focus.
        if (report?.vipPopInfo != null && V6Store.instance.shouldShowReportPageVipPop()) {
            if (report?.subSectionStar == 0 || !receivedScholar) {
                return
            }
        }
        if (hasFocus) {
            showBottomHint(context)
        }
    }

    /**
     * Passes the activity, or null when the view is not a CourseResultActivity, to JumpUtils.route
     * with fixed config values.
     */
    private fun jumpToRecommend() {
        JumpUtils.route(
            view as? CourseResultActivity,
            ConfigStore.subclassResultCampButton,
            4,
            ConfigStore.ConfigItem.studentHighlightCampButton.value,
            ConfigStore.subclassResultCampButtonWxExtra
        )
    }

    private fun reportPunchClick() {
        SensorsTracker.track("a_click_report_punch_btn")
    }

    /**
     * Visitors are sent to login with a toast, and nothing is requested.
     */
    private fun receiveScholar() {
        // 需要先登录
        if (AppLike.instance.isVisitor) {
            view.openLoginPage()
            context?.showToast("请先登录")
            return
        }

        context ?: return

        MobclickAgent.onEvent(context, "C_E_ClickScholarship")
        view.mainScope().launch {
            view.showLoading()

            // The task id depends on whether this is today's course or a make-up.
            val taskId = (if (todayCourse) TaskType.COMPLETE_ONE_CLASS else TaskType.MAKE_UP_CLASS_GET_COIN).id
            val watchBack =
                TaskRepository.instance.getSubSectionScholar(subsectionId, star, taskId)
            if (watchBack.isSuccess()) {
                // On success, picks the next action in the same order as start(), minus the
                // scholarship option, since it has just been claimed.
                watchBack.value?.let { bean ->
                    if (nextCourseId != null) {
                        action = nextCourseAction
                        view.showTitleIcon(Color.parseColor("#3BA1FF"), "学习下一课", null)
                        SensorsTracker.track("a_show_report_next_course_btn")
                    } else {
                        if (signedToday == false) {
                            action = punchAction
                            view.showTitleIcon(Color.parseColor("#FFC057"), "立即打卡", null)
                            SensorsTracker.track("a_show_report_punch_btn")
                        } else {
                            action = finishAction
                            view.showTitleIcon(Color.parseColor("#3BA1FF"), "完成", null)
                        }
                    }
                    // Only a BaseActivity view gets the dialog, the empty state and
                    // receivedScholar set to true; for other views the action still changes but
                    // the flag stays false.
                    if (view is BaseActivity) {
                        bean.data?.apply {
                            // When the dialog callback runs, it shows the retry view and then the
                            // report's VIP popup, if any.
                            ScholarshipDialogHelper.showScholarship(
                                view,
                                this.increaseScholarship,
                                this.totalScholarship,
                                this.vipMultiple,
                                this.scholarUntilWish
                            ) { view.showRetryView(); view.showVipPopup(report?.vipPopInfo) }
                        }
                        receivedScholar = true
                        view.showEmptyState()
                    }
                }
            }
            // The exception toast is checked separately from success, and hideLoading runs in
            // every case, pairing with the showLoading call above.
            watchBack.exception?.let {
                view.toast(it.msg)
            }
            view.hideLoading()
        }
    }

    /**
     *  @param res： 0 表示取消喜欢，1 表示喜欢
     */
    private fun changeLikeStatus(res: Int) {
        // The local like state is updated only when the request succeeds and returns a non-null
        // value.
        view.mainScope().launch {
            view.showLoading()

            val result = CourseRepository.instance.postCourseFeedback(subsectionId, res, null, null)
            if (result.isSuccess()) {
                result.value?.let {
                    applyLikeStatus(res)
                }
            }
            result.exception?.let {
                view.toast(it.msg)
            }
            view.hideLoading()
        }
    }

    /**
     * Example: with likeCount 10 and userEvaluation 1, status 0 gives 9 and status 1 gives 11;
     * from any other prior value, status 0 leaves the count unchanged.
     */
    private fun applyLikeStatus(status: Int) {
        report?.apply {
            if (status == 1) {
                likeCount += 1
            } else {
                if (userEvaluation == 1) {
                    likeCount -= 1
                }
            }
            // Status 0 (cancel) shows no toast.
            when (status) {
                1 -> view.toast("感谢你对课程的好评")
                2 -> view.toast("感谢你对课程的反馈")
            }
            // Set after the count change, because the decrement above reads the previous
            // evaluation.
            userEvaluation = status
            view.showScore(report?.likeCount ?: 0)
            //如果点了喜欢
            if (status == 1) {
                view.setShareEnabled(true)
            } else if (status == 2) {
                view.showDefaultState()
            } else {
                //这个是取消喜欢
                view.showErrorState()
            }
        }
    }

    /**
     * Shows a hint only for the next-course action (when its name is known) and the punch action;
     * other actions show nothing.
     */
    private fun showBottomHint(context: Context?) {
        context ?: return
        when {
            action == nextCourseAction -> {
                nextCourseName?.let { view.showHeaderImage(null, it) }
            }

            action == punchAction -> {
                view.showHeaderImage(
                    ContextCompat.getDrawable(context, R.mipmap.ic_course_result_bottom_alert_redpacket),
                    "打卡有红包奖励哦～"
                )
            }
        }
    }
}
