package com.belvatia.activity.ui.word.exercise.base

import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.ui.base.BaseView

/**
 * exerciseType is 1, 2 or 3, chosen by the presenter from unitId and contentId.
 */
interface WordExerciseView : BaseView {
    /**
     * 显示题目
     * @param question 题目
     * @param last 是否是最后一页
     */
    fun showQuestion(question: CourseWordBean.Question, last: Boolean, exerciseType: Int)
}
