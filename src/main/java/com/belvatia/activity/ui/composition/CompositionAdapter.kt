/*
 * Binds rows of CompositionHomeBean.Item by their type: 1 for a title, 2 for a material name and 3
 * for a grade card with title, hint, count and image. Null items and other types are left unbound.
 * Title and material rows also set their margins from the adapter position.
 */
package com.belvatia.activity.ui.composition

import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.tools.CompositionHomeBean
import com.belvatia.xxb.composition.R
import com.makeramen.roundedimageview.RoundedImageView

class CompositionAdapter protected constructor() : BaseMultiItemQuickAdapter<CompositionHomeBean.Item, BaseViewHolder>(null) {

    override fun convert(helper: BaseViewHolder, item: CompositionHomeBean.Item?) {
        item?.apply {
            when(item.type) {
                1 -> {
                    bindTitleItem(helper, item)
                }
                2 -> {
                    bindMaterialItem(helper, item)
                }
                3 -> {
                    bindGradeItem(helper, item)
                }
            }
        }
    }

    private fun bindTitleItem(holder: BaseViewHolder, item: CompositionHomeBean.Item) {
        holder.setText(R.id.tv_material, item.titleName)
        val lp = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Every title row but the first gets a top margin of 30 pixels, so the list starts flush
        // with its top.
        lp.topMargin = if (holder.adapterPosition != 0) 30 else 0
    }

    private fun bindMaterialItem(holder: BaseViewHolder, item: CompositionHomeBean.Item) {
        holder.itemView.findViewById<TextView>(R.id.tv_composition_material).text =
            item.typeName
        val lp = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Positions 0, 3, 6 and so on get no right margin, and every other position gets 14; for
        // example, position 4 gets 14.
        lp.rightMargin = if (holder.adapterPosition % 3 == 0) 0 else 14
    }

    private fun bindGradeItem(holder: BaseViewHolder, item: CompositionHomeBean.Item) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.item_grade_title).text =
                item.gradeTitle
            findViewById<TextView>(R.id.item_grade_hint).text =
                item.gradeHint
            // The click count is followed by "人", so 120 shows as "120人".
            findViewById<TextView>(R.id.item_grade_count).text =
                (item.clickNum.toString() + "人")
            findViewById<RoundedImageView>(R.id.item_grade_img).setImageResource(item.gradeRes)
        }
    }
}
