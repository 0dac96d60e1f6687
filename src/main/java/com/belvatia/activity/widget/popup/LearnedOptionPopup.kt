/*
 * Holds an adapter for option buttons. Each bound OptionInfo sets the button text, plus a blue or
 * gray fill and text color chosen by isSelected. A tap reports the row's adapter position to
 * clickListener.
 */
package com.belvatia.activity.widget.popup

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.widget.CommonShapeButton
import com.belvatia.xxb.composition.R

class LearnedOptionPopup {

    class OptionAdapter protected constructor(): BaseQuickAdapter<OptionInfo, BaseViewHolder>(0) {

        var clickListener: ((position: Int) -> Unit)? = null

        override fun convert(helper: BaseViewHolder, item: OptionInfo?) {
            helper.itemView.apply {
                // A null item keeps the button's previous text and colors, but the click listener
                // below is still set.
                item?.apply {
                    findViewById<CommonShapeButton>(R.id.learned_option_item_csb).text = this.text
                    if (this.isSelected) {
                        findViewById<CommonShapeButton>(R.id.learned_option_item_csb).setFillColor(ContextCompat.getColor(context, R.color.blue_3b_10))
                        findViewById<CommonShapeButton>(R.id.learned_option_item_csb).setTextColor(ContextCompat.getColor(context, R.color.blue_3b))
                    } else {
                        findViewById<CommonShapeButton>(R.id.learned_option_item_csb).setFillColor(ContextCompat.getColor(context, R.color.gray_F6))
                        findViewById<CommonShapeButton>(R.id.learned_option_item_csb).setTextColor(ContextCompat.getColor(context, R.color.gray_99))
                    }
                }
                findViewById<CommonShapeButton>(R.id.learned_option_item_csb).setOnClickListener {
                    // The position is read at tap time rather than at bind time, so it follows
                    // later moves; it can be NO_POSITION (-1) while the row is being removed.
                    clickListener?.invoke(helper.adapterPosition)
                }

            }
        }

    }
}
