/*
 * Fills a grid of dictated words, coloring each by correctness. A fully correct word (score 100)
 * is drawn in the normal dark color. Any other word starts wholly in the wrong-answer color, and
 * its answer string, split on "|", then recolors its characters one at a time.
 */
package com.belvatia.activity.ui.dictation.result

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.xxb.composition.R

class DictationReportAdapter(data: MutableList<DictationListBean.Word>) : BaseQuickAdapter<DictationListBean.Word, BaseViewHolder>(R.layout.layout_dictation_report_list_item,
    data
) {

    override fun convert(helper: BaseViewHolder, item: DictationListBean.Word) {
        val tv = helper.getView<TextView>(R.id.tv_word)
        if (item.score == 100) {
            helper.setText(R.id.tv_word, item.word)
            tv.setTextColor(Color.parseColor("#2B333A"))
        } else {
            val word = item.word
            val spannable = SpannableString(word)
            val color = ContextCompat.getColor(tv.context, R.color.answer_wrong)
            spannable.setSpan(ForegroundColorSpan(color), 0, item.word.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // For word "abc" with answer "1|0|": 'a' is set dark, 'b' is set to the wrong color,
            // and 'c' keeps the base wrong color because its entry is empty.
            val split = item.answer?.split("|")
            if(!split.isNullOrEmpty()){
                var last = 0
                repeat(item.word.length) {
                    // Characters past the last answer entry keep the base color. Non-empty entries
                    // must be integers, or toInt() throws.
                    if (it < split.size) {
                        if (split[it].isNotEmpty()) {
                            if (split[it].toInt() == 1) {
                                val color = Color.parseColor("#2B333A")
                                spannable.setSpan(ForegroundColorSpan(color), last, it + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            } else {
                                //设置字色
                                val color = ContextCompat.getColor(tv.context, R.color.answer_wrong)
                                spannable.setSpan(ForegroundColorSpan(color), last, it + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            }
                        }
                        // Because last is set on every in-range index, it always equals the
                        // current index, so each span covers exactly one character.
                        last = it + 1
                    }
                }
            }
            tv.text = spannable
        }
    }
}
