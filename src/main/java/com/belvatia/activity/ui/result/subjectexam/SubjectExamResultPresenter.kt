/*
 * User actions the result screen forwards, on top of start.
 */
package com.belvatia.activity.ui.result.subjectexam

import com.belvatia.activity.ui.base.Startable

interface SubjectExamResultPresenter : Startable {

    fun restartExam()

    fun openQuestion(position: Int)

}
