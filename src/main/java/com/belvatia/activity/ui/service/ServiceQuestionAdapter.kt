/*
 * Binds each common question to a row with its title and answer; the answer starts hidden and
 * toggles on a tap. Null texts show as empty, and the open or closed state belongs to the row
 * view, not the data.
 */
package com.belvatia.activity.ui.service

import android.view.View
import android.widget.TextView
import com.belvatia.activity.R
import com.belvatia.activity.data.model.mine.ServiceQuestionData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The common questions; tapping a question shows or hides its answer.
 */
class ServiceQuestionAdapter(questions: MutableList<ServiceQuestionData>) :
    BaseQuickAdapter<ServiceQuestionData, BaseViewHolder>(com.belvatia.xxb.composition.R.layout.layout_service_center_item, questions) {

    override fun convert(helper: BaseViewHolder, item: ServiceQuestionData) {
        helper.setText(R.id.service_question_title_tv, item.title ?: "")
        helper.setText(R.id.service_question_content_tv, item.content ?: "")
        val content = helper.getView<TextView>(R.id.service_question_content_tv)
        // Every bind collapses the answer, so a recycled row never shows another question's answer
        // open, and a row scrolled away and back closes again.
        content.visibility = View.GONE
        helper.itemView.setOnClickListener {
            // Only this row's answer flips; other rows stay as they are.
            content.visibility = if (content.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }
}
