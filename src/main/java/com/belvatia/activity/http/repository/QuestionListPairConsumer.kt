/*
 * Rx consumer that splits a question-list bean into its question list and its optional
 * explanation-video list, the two arguments the success callback of loadExerciseQuestions expects.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import io.reactivex.functions.Consumer

internal class QuestionListPairConsumer(
    private val success: (List<NewQuestionListBean.Question>, List<SubjectExerciseBean.ExplainVideo>?) -> Unit
) : Consumer<NewQuestionListBean> {

    override fun accept(bean: NewQuestionListBean) {
        success(bean.data.list, bean.data.videoDataList)
    }
}
