/*
 * Draws each exam record as a numbered grid cell whose background marks a right or wrong answer.
 */
package com.belvatia.activity.ui.result.subjectexam

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.tools.SubjectExamResultBean
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_subject_exam_result_item.view.*

class SubjectExamResultAdapter(records: List<SubjectExamResultBean.Record>)
    : BaseQuickAdapter<SubjectExamResultBean.Record, BaseViewHolder>(R.layout.layout_subject_exam_result_item, records) {
    override fun convert(helper: BaseViewHolder, item: SubjectExamResultBean.Record?) {
        // Numbers start at 1, so position 0 shows "1".
        helper.itemView.index.text = (helper.adapterPosition + 1).toString()
        // Only status 1 counts as right. Any other status or a null record gets the wrong
        // background.
        if (item?.status == 1) {
            helper.itemView.index.setBackgroundResource(R.drawable.bg_subject_preview_item_right)
        } else {
            helper.itemView.index.setBackgroundResource(R.drawable.bg_subject_preview_item_wrong)
        }
    }
}
