/*
 * Binds feedback types into list rows with their selected state. A selected type that has subtypes
 * also gets a horizontal nested list, served by its own QuestionFeedbackSubtypeAdapter. That
 * list's click listener toggles a subtype's selected flag on the item object itself and redraws
 * just that cell.
 */
package com.belvatia.activity.ui.feedback.question

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.common.QuestionFeedBackTypeList
import com.belvatia.activity.extensions.setSafeOnItemClickListener
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_feedback_type_item.view.*

class QuestionFeedbackTypeAdapter(list: List<QuestionFeedBackTypeList.Type>):
    BaseQuickAdapter<QuestionFeedBackTypeList.Type, BaseViewHolder>(
        R.layout.layout_feedback_type_item,
        list
    ) {

    override fun convert(helper: BaseViewHolder, item: QuestionFeedBackTypeList.Type?) {
        helper.itemView.apply {
            feedback_type_name_tv.text = item?.name
            feedback_type_name_tv.isSelected = item?.selected ?: false
            feedback_type_selected_iv.isSelected = item?.selected ?: false
            // The subtype strip shows only for a selected type with a non-empty subList; otherwise
            // the else branch hides it again, because a recycled row may still show another type's
            // strip.
            if (item?.selected == true && !item.subList.isNullOrEmpty()) {
                feedback_subtype_ll.visibility = View.VISIBLE
                feedback_subtype_rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // A new adapter is built on each bind and wraps item.subList directly, so toggling
                // a subtype changes the Type's own sub-items rather than a copy.
                val adapter = QuestionFeedbackSubtypeAdapter(item.subList)
                adapter.setSafeOnItemClickListener(SubTypeClickListener(adapter))
                feedback_subtype_rv.adapter = adapter
            } else {
                feedback_subtype_ll.visibility = View.GONE
            }
        }
    }

    private class SubTypeClickListener(private val subtypeAdapter: QuestionFeedbackSubtypeAdapter): BaseQuickAdapter.OnItemClickListener {

        /**
         * Works through the captured subtypeAdapter, not the adapter argument; a position with no
         * item is ignored.
         */
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            subtypeAdapter.getItem(position)?.let {
                it.selected = !it.selected
                subtypeAdapter.notifyItemChanged(position)
            }
        }
    }
}
