/*
 * Decides whether a question wrapper is shown by checking its first question's type against a
 * fixed list of type codes.
 */
package com.belvatia.activity.widget.video

import com.belvatia.activity.data.model.course.CourseVideoBean.VideoQuestionWrapper

object QuestionTypeFilter {

    private val questionTypes: ArrayList<Int> = arrayListOf(1, 5, 12, 20, 3, 15, 16, 17, 18, 21, 22)

    fun isSupportedQuestion(question: VideoQuestionWrapper): Boolean {
        // An empty question list gives null, which is never in the list, so the wrapper counts as
        // unsupported.
        return question.questions.firstOrNull()?.type in questionTypes
    }
}
