/*
 * Rx consumer that passes the whole question-list bean, status included, unchanged to the success
 * callback.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.course.NewQuestionListBean
import io.reactivex.functions.Consumer

class QuestionListConsumer(private val success: (NewQuestionListBean) -> Unit) : Consumer<NewQuestionListBean> {

    override fun accept(bean: NewQuestionListBean) {
        success(bean)
    }
}
