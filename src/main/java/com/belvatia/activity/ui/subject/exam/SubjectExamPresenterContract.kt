/*
 * Declares the operations the exam screen asks of its presenter: reacting to page changes, loading
 * with the current index, answer and logs, saving progress, showing results and submitting, plus
 * running, pause, resume and stop controls on top of Startable.
 */
package com.belvatia.activity.ui.subject.exam

import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.base.Startable

/**
 * 同步教辅考试presenter
 */
interface SubjectExamPresenterContract : Startable {

    /**
     * 下一题
     */
    fun nextQuestion()

    /**
     * 显示结果
     */
    fun showResult()

    /**
     * 提交考试
     */
    fun submitExam()

    fun onPageSelected(position: Int)

    /**
     * 加载題目
     */
    fun loadExam(currentQuestionIndex: Int, isCorrect: Boolean, userAnswer: String, qLogs: List<QLogBean>?)

    /**
     *  保存進度
     */
    fun saveProgress()

    fun isRunning(): Boolean

    fun pause()

    fun resume()

    fun stop()
}
