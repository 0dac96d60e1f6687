/*
 * Binds the composition home list shown by CompositionActivity. Type 1 items use the title layout,
 * and type 2 items are cards with a title, a rich-text intro and a circular image. The items list
 * is the one passed to the base adapter. isFollowedByHomeItem reads it to decide whether a card
 * shows its divider line and which background it gets.
 */
package com.belvatia.activity.ui.composition

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.tools.CompositionNewHomeBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.widget.richtext.SimpleRichTextView
import com.belvatia.xxb.composition.R

class CompositionHomeAdapter(val items: List<CompositionNewHomeBean.Item>) : BaseMultiItemQuickAdapter<CompositionNewHomeBean.Item, BaseViewHolder>(items) {

    /**
     * These codes pick the layout for each item's type value, the same values convert switches on.
     */
    init {
        addItemType(1, R.layout.layout_composition_title_item)
        addItemType(2, R.layout.layout_composition_home_item)
    }

    /**
     * Null items and types other than 1 and 2 are not bound.
     */
    override fun convert(helper: BaseViewHolder, item: CompositionNewHomeBean.Item?) {
        val view = helper.itemView
        item?.apply {
            when (item.type) {
                1 -> {
                    bindTitleItem(helper, item)
                }
                2 -> {
                    bindHomeItem(helper, item)
                }
            }
        }
    }

    private fun bindTitleItem(holder: BaseViewHolder, item: CompositionNewHomeBean.Item) {
        holder.setText(R.id.tv_material, item.title)
    }

    private fun bindHomeItem(holder: BaseViewHolder, item: CompositionNewHomeBean.Item) {
        val view = holder.itemView
        item.itemInfo?.apply {
            view.findViewById<TextView>(R.id.composition_home_item_title)!!.text =
                this.title
            val html1 = this.intro

            // Removes every "&nbsp;" and every plain space, including spaces between words. For
            // example, "a&nbsp;b c" becomes "abc".
            val cleanHtml = stripHtmlSpaces(html1)
            // Tags and other entities such as &amp; reach the rich-text view unchanged.
            view.findViewById<SimpleRichTextView>(R.id.composition_home_item_des)!!
                .setText(cleanHtml ?: "")
            XXBImageLoader.instance.displayCircleImage(
                view.context,
                this.intro_media,
                view.findViewById(R.id.composition_home_item_iv),
                R.mipmap.composition_empty_video_ic
            )
            // With items [title, card, card], position 1 is followed by a card and gets the
            // visible line and bg_no_r_mid_ffffff. Position 2 is last, so it gets an invisible
            // line and bg_r12_bottom_ffffff.
            if (isFollowedByHomeItem(holder.adapterPosition)) {
                view.findViewById<View>(R.id.composition_home_item_line)?.visibility = View.VISIBLE
                view.findViewById<ConstraintLayout>(R.id.composition_home_item_cl)
                    ?.setBackgroundResource(R.drawable.bg_no_r_mid_ffffff)
            } else {
                view.findViewById<View>(R.id.composition_home_item_line)?.visibility = View.INVISIBLE
                view.findViewById<ConstraintLayout>(R.id.composition_home_item_cl)
                    ?.setBackgroundResource(R.drawable.bg_r12_bottom_ffffff)
            }
        }
    }

    private fun isFollowedByHomeItem(position: Int): Boolean {
        if (position >= items.size - 1) return false
        val nextIndex = position + 1
        // Only matters for negative positions: a position of -1 passes the first check and reads
        // index 0.
        if (nextIndex >= 0 && items.size > nextIndex) {
            return items[nextIndex].type == 2
        }
        return false
    }

    private fun stripHtmlSpaces(src: String): String {
        return src.replace("&nbsp;", "").replace(" ", "") // 过滤&nbsp;
    }
}
