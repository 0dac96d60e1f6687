/*
 * Rx consumer that unwraps an exam-result response and hands only its data payload to the success
 * callback.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.tools.SubjectExamResultBean
import io.reactivex.functions.Consumer

internal class ExamResultConsumer(private val success: (SubjectExamResultBean.Data) -> Unit) : Consumer<SubjectExamResultBean> {

    override fun accept(bean: SubjectExamResultBean) {
        success(bean.data)
    }
}
