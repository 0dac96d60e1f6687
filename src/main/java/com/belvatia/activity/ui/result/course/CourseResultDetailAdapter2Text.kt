/*
 * Shows a list of strings in the learn-text item layout, one string per row, written into
 * text_title_tv. A null item leaves the recycled row's text unchanged.
 */
package com.belvatia.activity.ui.result.course

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_course_result_learn_text_item.view.*

class CourseResultDetailAdapter2Text(list: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_course_result_learn_text_item, list) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.apply {
            itemView.apply {
                if (null != item) {
                    text_title_tv.text = item
                }
            }
        }
    }
}
