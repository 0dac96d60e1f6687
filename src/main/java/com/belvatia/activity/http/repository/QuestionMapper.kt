/*
 * Converts a listening response into a NewQuestionListBean, turning each item into a question with
 * audio and copying the response status.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.NewQuestionListBean.Question
import com.belvatia.activity.data.model.tools.ListeningQuestionBean
import com.belvatia.activity.utils.QuestionConverter
import io.reactivex.functions.Function

internal object QuestionMapper : Function<ListeningQuestionBean, NewQuestionListBean> {
    override fun apply(t: ListeningQuestionBean): NewQuestionListBean {
        val list = arrayListOf<Question>()
        // Null data gives an empty list. Items that the converter returns null for are dropped.
        t.data?.mapNotNullTo(list) {
            QuestionConverter.toQuestionWithAudio(it)?.apply {
                // Every kept question gets questionType 4 and recordType 0.
                questionType = 4
                recordType = 0
            }
        }
        return NewQuestionListBean(NewQuestionListBean.Data(list)).apply {
            status = t.status
        }
    }
}
