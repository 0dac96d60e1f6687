/*
 * Binds each character item into a grid cell by showing its word and marking progress from its
 * score. A positive score shows the completion icon and blue text, and any other score hides the
 * icon and uses dark text.
 */
package com.belvatia.activity.ui.word.knowcharacterstool.characterslist

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R.id
import com.belvatia.activity.data.model.course.KnowCharactersListBean
import com.belvatia.xxb.composition.R

class KnowCharactersListAdapter(list: List<KnowCharactersListBean.ItemDetailBean>) :
    BaseQuickAdapter<KnowCharactersListBean.ItemDetailBean, BaseViewHolder>(
        R.layout.layout_know_characters_item, list
    ) {
    override fun convert(helper: BaseViewHolder, item: KnowCharactersListBean.ItemDetailBean?) {
        helper.itemView.run {
            item?.let {
                findViewById<TextView>(R.id.know_char_item_tv).text = item.word
                // Only a score above zero counts as completed. The else branch resets both the
                // icon and the colour, so a recycled cell never keeps the previous item's
                // completed look.
                if (item.score > 0) {
                    findViewById<ImageView>(R.id.know_char_complete_iv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.know_char_item_tv).setTextColor(Color.parseColor("#3BA1FF"))
                } else {
                    findViewById<ImageView>(R.id.know_char_complete_iv).visibility = View.GONE
                    findViewById<TextView>(R.id.know_char_item_tv).setTextColor(Color.parseColor("#1A1A1A"))
                }
            }
        }
    }
}
