/*
 * Declares what the exam presenter can ask the screen to do: switch between loading, content,
 * empty and error states, set the title, hand over the question list with its logs, start index
 * and page type, show the question page or a page for a given time, report progress by position
 * and count, show messages, and show the end or the exit dialog.
 */
package com.belvatia.activity.ui.subject.exam

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.base.BaseView

/**
 * 同步教辅考试view
 */
interface SubjectExamView : BaseView {

    /**
     * 加载中
     */
    fun showLoading3()

    /**
     * 显示内容
     */
    fun showContent5()

    /**
     * 显示空页面
     */
    fun showEmpty3()

    /**
     * 显示错误页面
     */
    fun showError3()

    /**
     * 隐藏loading
     */
    fun hideLoading4()

    /**
     * 显示标题
     */
    fun showTitle(name: String)

    /**
     * 显示題目
     */
    fun showQuestions(
        questions: MutableList<NewQuestionListBean.Question>,
        logs: MutableList<QLogBean>,
        currentQuestionIndex: Int,
        pageType: Int
    )

    fun showQuestionPage()

    fun showPage(time: Int)

    /**
     * 显示消息
     */
    fun showMessage(message: String)

    /**
     * 更新進度
     */
    fun updateProgress(position: Int, questionCount: Int)

    /**
     *  显示结束
     */
    fun showEnd()

    /**
     *  显示退出对话框
     */
    fun showExitDialog()
}
