/*
 * Wraps a nullable list of QuestionData as an exam response.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.course.QuestionData

class SubjectExamBean(var data: List<QuestionData>?) : BaseBean()
