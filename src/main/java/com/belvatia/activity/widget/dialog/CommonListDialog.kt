/*
 * Holds a grade adapter that puts each string into a text cell and highlights the cell whose text
 * equals the stored selected grade.
 */
package com.belvatia.activity.widget.dialog

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R.id

/**
 * 列表弹窗
 */
class CommonListDialog {

    class GradeAdapter protected constructor() : BaseQuickAdapter<String, BaseViewHolder>(0) {
        private var selectedGrade: String? = null

        override fun convert(helper: BaseViewHolder, s: String?) {
            val itemView = helper.itemView
            val gradeTv = itemView.findViewById<TextView>(id.gradeTv)
            gradeTv.text = s
            // Matching uses string equality, so duplicate grade strings are highlighted together.
            gradeTv.isSelected = selectedGrade == s
        }
    }
}
