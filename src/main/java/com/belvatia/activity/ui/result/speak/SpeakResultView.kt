/*
 * Screen operations the speaking presenter calls to set labels and the report, hide buttons and
 * end with a result intent.
 */
package com.belvatia.activity.ui.result.speak

import android.content.Intent
import com.belvatia.activity.ui.result.BaseResultView

interface SpeakResultView : BaseResultView {
    fun finishWithResult(result: Intent)
    fun setNextText(nextStr: String)
    fun setReportText(reportContent: String)
    fun setCorrectText(correctStr: String)
    fun hideNext()
    fun hideCorrect()
}
