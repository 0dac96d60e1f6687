/*
 * Page that ExercisePresenter renders into: it binds one question with its saved log and display
 * flags, enables or disables submit, and switches between the normal and scratch layouts.
 */
package com.belvatia.activity.ui.exercise.base

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.activity.ui.base.BaseView

interface QuestionPageView : BaseView {

    /**
     * Returning true makes ExercisePresenter call onScoreUpdated with the current index and
     * question count.
     */
    fun bindQuestion(question: NewQuestionListBean.Question,
                     qLog: QLogBean?,
                     isLast: Boolean,
                     mode: Int,
                     isFromSyncClass: Boolean,
                     videoList: ArrayList<SubjectExerciseBean.ExplainVideo>?,
                     isToExam: Boolean): Boolean

    fun setSubmitEnabled(enabled: Boolean)

    fun showNormalView()

    fun showScratchView()
}
