/*
 * Binds a mixed list of grade, term and edition entries to rows and highlights the row whose
 * number matches selectedValue. A click reports the item through itemCallBack, stores its number
 * as the new selection and redraws the list.
 */
package com.belvatia.activity.ui.subject

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.course.CourseStructureBean
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_switch_course_item.view.*

class SwitchCourseAdapter(data: List<Any>, var selectedValue: Int) :
        BaseQuickAdapter<Any, BaseViewHolder>(R.layout.layout_switch_course_item, data) {

    // Must be assigned before any row is clicked, because reading an unset lateinit property
    // throws.
    lateinit var itemCallBack: (Any) -> Unit
    override fun convert(helper: BaseViewHolder, o: Any?) {
        if (o != null) {
            val itemView = helper.itemView
            // Each branch sets the label and yields the item's number; for example, a Term with
            // term 2 yields 2.
            val value = when (o) {
                is CourseStructureBean.Grade -> {
                    itemView.switch_course_tv.text = o.gradeName
                    o.grade
                }
                is CourseStructureBean.Term -> {
                    itemView.switch_course_tv.text = o.termName
                    o.term
                }
                is CourseStructureBean.Edition -> {
                    itemView.switch_course_tv.text = o.edition_name
                    o.edition
                }
                else -> {
                    // Any other type shows no text and counts as value 0, so it is highlighted
                    // when selectedValue is 0.
                    itemView.switch_course_tv.text = ""
                    0
                }
            }
            if (value == selectedValue) {
                itemView.switch_course_tv.isSelected = true
                itemView.switch_course_tv.setTextColor(Color.parseColor("#01AFFE"))
            } else {
                itemView.switch_course_tv.isSelected = false
                itemView.switch_course_tv.setTextColor(Color.parseColor("#2B333A"))
            }
            itemView.setOnClickListener {
                itemCallBack.invoke(o)
                selectedValue = value
                // Rebinding every row clears the highlight from the previously selected row.
                notifyDataSetChanged()
            }
        }
    }
}
