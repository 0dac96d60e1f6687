/*
 * Binds each word into a grid cell with its text and a status icon chosen from its score. A score
 * of -1 shows no icon, 100 shows the right icon, and any other score shows the wrong icon.
 */
package com.belvatia.activity.ui.dictation.third

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_dictation_third_item.view.*

class DictationThirdWordAdapter(list: List<DictationListBean.Word>) : BaseQuickAdapter<DictationListBean.Word, BaseViewHolder>(R.layout.layout_dictation_third_item, list) {
    // A null word gets null text and falls through to the wrong icon.
    override fun convert(helper: BaseViewHolder, word: DictationListBean.Word?) {
        helper.itemView.let {
            it.word.text = word?.word
            if (word != null && word.score == -1) {
                // The drawable is cleared explicitly because a recycled cell could otherwise keep
                // a previous word's icon.
                it.status.setImageDrawable(null)
            } else if (word != null && word.score == 100) {
                it.status.setImageResource(R.mipmap.ic_dictation_third_right)
            } else {
                it.status.setImageResource(R.mipmap.ic_dictation_third_wrong)
            }
        }
    }
}
