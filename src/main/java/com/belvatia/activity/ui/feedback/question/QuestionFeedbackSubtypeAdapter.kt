/*
 * Lists feedback subtypes as text rows and marks the selected one with both the view's selected
 * state and a bold typeface. The adapter only reads each SubType's selected field and never
 * changes it, so the data must be updated and the rows rebound for a new selection to show.
 */
package com.belvatia.activity.ui.feedback.question

import android.graphics.Typeface
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.common.QuestionFeedBackTypeList
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_feedback_subtype_item.view.*

class QuestionFeedbackSubtypeAdapter(list: List<QuestionFeedBackTypeList.SubType>)
    : BaseQuickAdapter<QuestionFeedBackTypeList.SubType, BaseViewHolder>(R.layout.layout_feedback_subtype_item, list) {

    override fun convert(helper: BaseViewHolder, type: QuestionFeedBackTypeList.SubType?) {
        helper.itemView.apply {
            feedback_subtype_name_tv.text = type?.subName
            feedback_subtype_name_tv.isSelected = type?.selected ?: false
            // A null type falls back to unselected and the default typeface, which also resets
            // recycled rows.
            if (type?.selected == true) feedback_subtype_name_tv.typeface = Typeface.DEFAULT_BOLD else feedback_subtype_name_tv.typeface = Typeface.DEFAULT
        }
    }
}
