/*
 * Page view contract exposing the screen's answer logs to the presenter.
 */
package com.belvatia.activity.ui.exam

import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.exercise.base.QuestionPageView

interface ExamView : QuestionPageView {

    val qLogBeans: List<QLogBean>

}
