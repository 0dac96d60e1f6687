/*
 * Binds analysis items to list rows. Each row shows the question text with its spans, and a
 * wrong-answer row also shows the analysis text and the wrong icon. AnalysisItem holds one
 * question and its optional analysis, and two items are equal when both fields match.
 */
package com.belvatia.activity.ui.result.arithmetic

import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R

class HomeArithmeticResultAdapter(list: List<AnalysisItem>) :
        BaseQuickAdapter<HomeArithmeticResultAdapter.AnalysisItem, BaseViewHolder>(com.belvatia.xxb.composition.R.layout.layout_home_arithmetic_result_analysis_item, list) {

    override fun convert(helper: BaseViewHolder, item: AnalysisItem?) {
        with(helper.itemView) {
            findViewById<TextView>(R.id.analysisTv).text = "解析：${item?.analysis}"

            // No analysis means the answer was right
            findViewById<TextView>(R.id.analysisTv).visibility = if (item?.analysis.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.status).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_arithmetic_result_analysis_right)
                View.GONE
            }else {
                findViewById<ImageView>(R.id.status).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_arithmetic_result_analysis_wrong)
                View.VISIBLE
            }
            // The question keeps its colour span, so a wrong user answer stays highlighted.
            findViewById<TextView>(R.id.userAnswerTv).text = item?.question
        }
    }

    class AnalysisItem(val question: SpannableString, val analysis: String?) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AnalysisItem) return false

            if (question != other.question) return false
            if (analysis != other.analysis) return false

            return true
        }

        override fun hashCode(): Int {
            var result = question.hashCode()
            // The two fields are combined with factor 31 to match equals, and a null analysis adds
            // 0.
            result = 31 * result + (analysis?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Item(question=$question, analysis=$analysis)"
        }
    }

}
