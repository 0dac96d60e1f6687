/*
 * Converts an exam response into the shared question-list bean used by loadExamQuestions. Entries
 * that QuestionConverter turns into null are dropped. The rest get fixed type codes and analytics
 * fields, and the response status is copied onto the result.
 */
package com.belvatia.activity.http.repository

import com.google.gson.Gson
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.tools.SubjectExamBean
import com.belvatia.activity.utils.QuestionConverter
import io.reactivex.functions.Function

//课本管理-试卷Class
object ExamToQuestionListMapper : Function<SubjectExamBean, NewQuestionListBean> {

    override fun apply(it: SubjectExamBean): NewQuestionListBean {
        val list = arrayListOf<NewQuestionListBean.Question>()
        // A null data list gives an empty question list rather than an error.
        it.data?.let { questions ->
            // one Gson shared by all questions
            val gson = Gson()
            questions.forEach { data ->
                QuestionConverter.toQuestionWithLog(data, gson)?.let { question ->
                    //试卷Class题目
                    question.questionType = 7
                    question.recordType = 0
                    // Missing field values fall back to -1, so every converted question still gets
                    // a sensors record.
                    question.sensors = NewQuestionListBean.Question.QuestionSensors(
                        data.fields?.sensorsQid ?: -1,
                        data.fields?.gradeCode ?: -1,
                        data.fields?.subject ?: -1, 10
                    )
                    list.add(question)
                }
            }
        }
        return NewQuestionListBean(NewQuestionListBean.Data(list)).also { bean ->
            bean.status = it.status
        }
    }
}
