/*
 * Binds each exam record to a numbered cell whose label is the row's one-based position. The cell
 * is marked selected when the record's status is 0.
 */
package com.belvatia.activity.ui.result.course

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.tools.SubjectExamResultBean
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_course_exam_item.view.*

class CourseExamAdapter(list: List<SubjectExamResultBean.Record>) : BaseQuickAdapter<SubjectExamResultBean.Record, BaseViewHolder>(
    R.layout.layout_course_exam_item, list) {
    override fun convert(helper: BaseViewHolder, item: SubjectExamResultBean.Record?) {
        with(helper.itemView) {
            item?.apply {
                // layoutPosition starts at zero, so the third row shows 3.
                study_report_exam_tv.text = (helper.layoutPosition + 1).toString()
                study_report_exam_tv.isSelected = status == 0
            }
        }
    }
}
