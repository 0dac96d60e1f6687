/*
 * What the presenter may call on the answer screen: show a subject, a loading dialog, the result
 * tallies with a restart flag, and a toolbar title.
 */
package com.belvatia.activity.ui.arithmetic.answer

import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SectionBean
import com.belvatia.activity.data.model.tools.SubjectArithmeticBean
import com.belvatia.activity.ui.base.BaseView

interface ArithmeticAnswerView : BaseView {

    fun showSubject(data: SubjectArithmeticBean.Data)

    fun showLoading2()

    fun showResult(correctCount: Int, wrongCount: Int, skippedCount: Int, qLog: List<QLogBean>, topics: List<SectionBean.TopicBean>, canRestart: Boolean, clazzTitle: Int)

    fun setToolbarTitle(title: String)
}
