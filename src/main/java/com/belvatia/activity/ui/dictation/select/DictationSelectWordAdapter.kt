/*
 * Binds each dictation word to a list row and shows selection through the row's selected state and
 * text colour. Selected words are drawn in white. When showAnswerHint is true, unselected words
 * get a colour per character from the answer string; otherwise they use the primary text colour. A
 * done icon appears only for words scored 100.
 */
package com.belvatia.activity.ui.dictation.select

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.xxb.composition.R

class DictationSelectWordAdapter(
    list: List<DictationListBean.Word>?,
    private val showAnswerHint: Boolean? = false
) :
    BaseQuickAdapter<DictationListBean.Word, BaseViewHolder>(R.layout.layout_dictation_select_word_item, list) {

    override fun convert(helper: BaseViewHolder, item: DictationListBean.Word) {
        item.let {
            val wordTv = helper.getView<TextView>(R.id.tv_word)
            wordTv.isSelected = it.selected
            // Setting plain text first drops any spans left from an earlier bind of a recycled
            // row.
            helper.setText(R.id.tv_word, it.word)
            if (it.selected) {
                wordTv.setTextColor(AppLike.instance.resources.getColor(R.color.white))
            } else {
                if (showAnswerHint == true) {
                    val spannableString = SpannableString(it.word)
                    // The answer is split on "|" with one part per character; for example, word
                    // "abc" with answer "1|0|1" colours a and c secondary and b primary.
                    val ansStr = it.answer?.split("|")
                    ansStr?.let { list ->
                        for (index in 0 until it.word.length) {
                            // Characters beyond the number of answer parts keep the default
                            // colour, and a part that is not an integer makes toInt throw.
                            if (index >= list.size) continue
                            if (list[index].toInt() == 1) {
                                spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(wordTv.context, R.color.colorSecondaryText)), index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            } else {
                                spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(wordTv.context, R.color.colorPrimaryText)), index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            }
                        }
                    }
                    wordTv.text = spannableString
                } else {
                    wordTv.setTextColor(AppLike.instance.resources.getColor(R.color.colorPrimaryText))
                }
            }
            helper.itemView.let {
                val done = it.findViewById<ImageView>(com.belvatia.activity.R.id.done)
                // Visibility is set on every bind so recycled rows do not keep a stale icon.
                done.visibility = if (item.score == 100) View.VISIBLE else View.GONE
            }
        }
    }
}
