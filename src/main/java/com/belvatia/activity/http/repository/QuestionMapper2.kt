/*
 * Maps a listening response to a NewQuestionListBean of converted audio questions and carries the
 * status across.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.NewQuestionListBean.Question
import com.belvatia.activity.data.model.tools.ListeningQuestionBean
import com.belvatia.activity.utils.QuestionConverter
import io.reactivex.functions.Function

internal object QuestionMapper2 : Function<ListeningQuestionBean, NewQuestionListBean> {
    override fun apply(t: ListeningQuestionBean): NewQuestionListBean {
        val list = arrayListOf<Question>()
        // Missing data leaves the list empty, and items that fail conversion are skipped.
        t.data?.mapNotNullTo(list) {
            QuestionConverter.toQuestionWithAudio(it)?.apply {
                // Each question is given questionType 4 and recordType 0 before it is added.
                questionType = 4
                recordType = 0
            }
        }
        return NewQuestionListBean(NewQuestionListBean.Data(list)).apply {
            status = t.status
        }
    }
}
