/*
 * Screen updates the presenter makes beyond BaseResultView: the question grid with its right and
 * wrong counts, and the page state.
 */
package com.belvatia.activity.ui.result.subjectexam

import com.belvatia.activity.data.model.tools.SubjectExamResultBean
import com.belvatia.activity.ui.result.BaseResultView

interface SubjectExamResultView: BaseResultView {

    fun showResult(records: List<SubjectExamResultBean.Record>, rightCount: Int, wrongCount: Int)

    fun showPageState(pageType: Int, contentId: Int)

}
