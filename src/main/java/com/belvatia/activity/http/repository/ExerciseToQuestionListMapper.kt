/*
 * Converts an exercise response into the shared question-list bean used by loadExerciseQuestions
 * and keeps the explanation-video list beside the questions. Unconvertible questions are dropped,
 * and the status is copied across.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.activity.utils.QuestionConverter
import io.reactivex.functions.Function

//课本管理-课本练习题结构
object ExerciseToQuestionListMapper : Function<SubjectExerciseBean, NewQuestionListBean> {

    override fun apply(it: SubjectExerciseBean): NewQuestionListBean {
        val list = arrayListOf<NewQuestionListBean.Question>()
        // Only questionData is null-checked here; a null list leaves the question list empty.
        it.data.questionData?.forEach { data ->
            QuestionConverter.toQuestion(data)?.let { question ->
                //习题练习题
                question.questionType = 6
                question.recordType = 0
                // The sensors id comes from fields.id here, not from sensorsQid as for exams, with
                // -1 for missing values.
                question.sensors = NewQuestionListBean.Question.QuestionSensors(
                    data.fields?.id ?: -1,
                    data.fields?.gradeCode ?: -1,
                    data.fields?.subject ?: -1, 1
                )
                list.add(question)
            }
        }
        return NewQuestionListBean(
            NewQuestionListBean.Data(list, videoDataList = it.data.videoDataList)
        ).also { listBean ->
            listBean.status = it.status
        }
    }
}
