/*
 * Presenter side of the answer screen: it loads the questions, saves each log and the final
 * tallies, and restarts or ends a practice. Its lists may be null.
 */
package com.belvatia.activity.ui.arithmetic.answer

import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SectionBean
import com.belvatia.activity.ui.base.Startable

interface ArithmeticAnswerContract : Startable {

    fun loadData()

    fun saveAnswers(correctCount: Int, wrongCount: Int, skippedCount: Int, duration: Int, logs: List<QLogBean>?, topics: List<SectionBean.TopicBean>?, clazzTitle: Int)

    fun restart()

    fun finishPractice()

    fun saveLog(qLog: QLogBean)
}
