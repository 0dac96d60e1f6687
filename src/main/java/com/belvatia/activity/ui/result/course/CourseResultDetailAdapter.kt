/*
 * Fills only the right and wrong tallies of a result row, always with the unit 道. The wrong tally
 * is count minus rightCount. The layout id passed to the base adapter is 0.
 */
package com.belvatia.activity.ui.result.course

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import kotlinx.android.synthetic.main.layout_course_result2_item.view.*

class CourseResultDetailAdapter protected constructor() : BaseQuickAdapter<SubSectionDetailBean2.Content, BaseViewHolder>(0) {
    override fun convert(helper: BaseViewHolder, item: SubSectionDetailBean2.Content?) {
        with(helper.itemView) {
            item?.apply {
                study_report_item_right_tv.text = "答对${rightCount}道"
                study_report_item_error_tv.text = "答错${count?.toInt()?.minus(rightCount)}道"
            }
        }
    }
}
