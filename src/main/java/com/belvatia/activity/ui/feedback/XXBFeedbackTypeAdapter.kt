/*
 * Lists the feedback types, marking the chosen one by setting the selected state on its name and
 * check icon.
 */
package com.belvatia.activity.ui.feedback

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R
import com.belvatia.activity.data.model.common.QuestionFeedBackTypeList

class XXBFeedbackTypeAdapter(list: MutableList<QuestionFeedBackTypeList.Type>) : BaseQuickAdapter<QuestionFeedBackTypeList.Type, BaseViewHolder>(com.belvatia.xxb.composition.R.layout.layout_xxb_feedback_type_item, list) {
    override fun convert(helper: BaseViewHolder, item: QuestionFeedBackTypeList.Type?) {
        helper.also {
            it.itemView.findViewById<TextView>(R.id.feedback_type_name_tv).text = item?.name
            // A null item or an unset selected shows as unselected, and one value drives both the
            // text and the icon so they stay in step.
            it.itemView.findViewById<TextView>(R.id.feedback_type_name_tv).isSelected = item?.selected ?: false
            it.itemView.findViewById<ImageView>(R.id.feedback_type_selected_iv).isSelected = item?.selected ?: false
        }
    }
}
