/*
 * Extends BaseResultView with one operation that shows a report string.
 */
package com.belvatia.activity.ui.result.knowledge

import com.belvatia.activity.ui.result.BaseResultView

interface KnowledgeReportView : BaseResultView {

    fun showReport(report: String)
}
