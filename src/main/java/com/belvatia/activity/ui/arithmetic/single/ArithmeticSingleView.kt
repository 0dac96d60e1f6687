/*
 * Screen operations the presenter drives: it pushes questions, input text, counts, stars,
 * animations and final results, and reads back the timer and question widgets to decide whether an
 * answer may be checked.
 */
package com.belvatia.activity.ui.arithmetic.single

import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SectionBean
import com.belvatia.activity.ui.base.BaseView
import com.belvatia.activity.widget.ArithmeticQuestion
import com.belvatia.activity.widget.TimerProgress

interface ArithmeticSingleView : BaseView {

    fun setInputText(input: String)

    fun showCompleteDialog()

    fun playWrongAnimation()

    fun showQuestion(currentQuestion: SectionBean.TopicBean)

    /**
     * fullScore receives the three-star count, and totalQuestions receives the topics answered so
     * far, in order.
     */
    fun showFinalResult(answeredCount: Int, correctCount: Int, fullScore: Int, qLogs: MutableList<QLogBean>, totalQuestions: List<SectionBean.TopicBean>)

    fun addLog(oneLog: QLogBean)

    fun setAnswerEnabled(enabled: Boolean)

    fun getTimerProgress(): TimerProgress

    fun getQuestionView(): ArithmeticQuestion

    fun playCorrectAnimation()

    fun setQuestionType(type: Int)

    fun setCorrectCount(correctCount: Int)

    fun setTimeLimit(timeLimit: Int)

    fun showStar(starCount: Int)
}
