/*
 * Screen operations the arithmetic result presenter calls: feedback and report text, next and
 * retry button state, the analysis list, and finishing with a result intent.
 */
package com.belvatia.activity.ui.result.arithmetic

import android.content.Intent

import com.belvatia.activity.ui.result.BaseResultView

interface ArithmeticResultView: BaseResultView{

    fun showCorrect(correctStr: String)

    fun hideCorrect()

    fun showReport(reportContent: String)

    fun showNextButton(nextStr: String)

    fun hideNextButton()

    fun showAnalysis(list: List<HomeArithmeticResultAdapter.AnalysisItem>)

    fun hideProgress()

    fun setResultAndFinish(result: Intent)

}
