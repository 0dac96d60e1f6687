/*
 * Hands the question list from the mapped response to the success lambda and ignores its status.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.NewQuestionListBean.Question
import io.reactivex.functions.Consumer

internal class SuccessCallback2(private val success: (List<Question>) -> Unit) : Consumer<NewQuestionListBean> {
    override fun accept(t: NewQuestionListBean) {
        success(t.data.list)
    }

}
